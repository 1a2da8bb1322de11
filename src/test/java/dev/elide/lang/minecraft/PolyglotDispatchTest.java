/*
 * Checks PolyglotDispatch.call against Python scripts written to a temporary directory. It shows
 * that a loaded script is reused, even after its file changes, until shutdown. It also shows how a
 * missing function and a raising script are reported.
 */
package dev.elide.lang.minecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PolyglotDispatchTest {

  @Test
  void callRunsTheScriptOnceUntilShutdown(@TempDir Path dir) throws Exception {
    Path script = dir.resolve("double.py");
    Files.writeString(script, "def double(x):\n    return x * 2\n");
    // The first call loads the script: 21 × 2.
    assertEquals(42, ((Number) PolyglotDispatch.call("python", script.toString(), "double", 21)).intValue());

    // The file now triples, yet the result is still 42, because the first load is reused.
    Files.writeString(script, "def double(x):\n    return x * 3\n");
    assertEquals(42, ((Number) PolyglotDispatch.call("python", script.toString(), "double", 21)).intValue());

    PolyglotDispatch.shutdown();
    // After shutdown, the next call reloads the file: 21 × 3 = 63.
    assertEquals(63, ((Number) PolyglotDispatch.call("python", script.toString(), "double", 21)).intValue());
  }

  @Test
  void aMissingFunctionAndAFailingScriptRaise(@TempDir Path dir) throws Exception {
    Path script = dir.resolve("failing.py");
    Files.writeString(script, "def explode():\n    raise ValueError('boom')\n");

    // An absent export raises IllegalStateException.
    assertThrows(IllegalStateException.class, () -> PolyglotDispatch.call("python", script.toString(), "absent"));
    RuntimeException failure = assertThrows(RuntimeException.class,
        () -> PolyglotDispatch.call("python", script.toString(), "explode"));
    // A script error arrives as exactly RuntimeException, not a subclass, and carries the Python
    // message in its text.
    assertEquals(RuntimeException.class, failure.getClass());
    assertTrue(failure.getMessage().contains("boom"), failure.getMessage());
  }
}
