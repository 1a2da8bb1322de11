/*
 * Runs a named function from a script file inside a GraalVM polyglot context, keeping one context
 * per language until shutdown. call takes a per-language lock, creates the context on first use,
 * evaluates each script path once, then looks the function up in the language bindings and
 * executes it with the given arguments. Parsed sources are cached by path, and shutdown closes the
 * contexts and clears every cache except the locks.
 */
package dev.elide.lang.minecraft;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.PolyglotException;
import org.graalvm.polyglot.Source;
import org.graalvm.polyglot.Value;

public final class PolyglotDispatch {

  private static final Logger LOGGER = Logger.getLogger("elide/polyglot-mixin");

  /**
   * Contexts and locks are keyed by language name; sourceCache and evaledScripts by script path.
   */
  private static final ConcurrentHashMap<String, Context> contexts = new ConcurrentHashMap<>();
  private static final ConcurrentHashMap<String, ReentrantLock> locks = new ConcurrentHashMap<>();
  private static final ConcurrentHashMap<String, Source> sourceCache = new ConcurrentHashMap<>();
  private static final ConcurrentHashMap<String, Boolean> evaledScripts = new ConcurrentHashMap<>();

  private static final String PYTHON_LIBS_DIR = ".minecraft/python-libs";

  private PolyglotDispatch() {}

  public static Object call(String language, String scriptPath, String functionName, Object... args) {
    // Holding the lock for the whole call keeps context creation, evaluation and execution to one
    // thread at a time per language; different languages can run in parallel.
    ReentrantLock lock = locks.computeIfAbsent(language, k -> new ReentrantLock());
    lock.lock();
    try {
      Context ctx = contexts.computeIfAbsent(language, PolyglotDispatch::createContext);
      // putIfAbsent marks the path before eval runs, so only the first caller for a path evaluates
      // it.
      if (evaledScripts.putIfAbsent(scriptPath, true) == null) {
        ctx.eval(resolveSource(language, scriptPath));
      }
      Value bindings = ctx.getBindings(language);
      Value fn = bindings.getMember(functionName);
      if (fn == null || !fn.canExecute()) {
        throw new IllegalStateException(
            "Polyglot mixin: function '" + functionName + "' not found or not callable in " + scriptPath);
      }
      Value result = fn.execute(args);
      // A guest null becomes Java null; other values are converted with as(Object.class).
      return result.isNull() ? null : result.as(Object.class);
    } catch (PolyglotException e) {
      LOGGER.log(Level.SEVERE, "Polyglot mixin error in " + language + " " + scriptPath + "::" + functionName, e);
      throw new RuntimeException(
          "[elide] Polyglot mixin error (" + language + ") in " + functionName + ": " + e.getMessage(), e);
    } finally {
      lock.unlock();
    }
  }

  public static void shutdown() {
    for (Map.Entry<String, Context> entry : contexts.entrySet()) {
      try {
        entry.getValue().close();
      } catch (Exception e) {
        LOGGER.log(Level.WARNING, "Failed to close " + entry.getKey() + " context", e);
      }
    }
    // The locks map is kept, so a later call reuses its lock and builds a fresh context.
    contexts.clear();
    sourceCache.clear();
    evaledScripts.clear();
  }

  private static Context createContext(String language) {
    LOGGER.info("Creating polyglot context for language: " + language);

    Context.Builder builder = Context.newBuilder(language).allowAllAccess(true);

    if ("python".equals(language)) {
      File libsDir = new File(PYTHON_LIBS_DIR);
      // The python-libs directory is resolved against the working directory and added to the
      // Python path only when it exists.
      if (libsDir.isDirectory()) {
        builder.option("python.PythonPath", libsDir.getAbsolutePath());
      }
    }

    return builder.build();
  }

  private static Source resolveSource(String language, String scriptPath) {
    return sourceCache.computeIfAbsent(scriptPath, path -> {
      try {
        return Source.newBuilder(language, new File(path)).cached(true).build();
      } catch (IOException e) {
        throw new RuntimeException("Polyglot mixin: failed to load script " + path, e);
      }
    });
  }
}
