/*
 * Build-time step that reads mixin metadata JSON, resolves each entry's signature against the
 * running classpath, and writes one synthetic class file per entry into an output classes
 * directory. Entries come from MixinEntry.parseMetadata, pass through SignatureResolver, are all
 * registered with one PolyglotClassGenerator, and only then are generated one by one. Each class
 * name comes from syntheticClassName, the same call the runtime plugin uses to build its mixin
 * list.
 */
package dev.elide.lang.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.ClassNode;

public final class BuildTimeGenerator {

  public static void main(String[] args) throws IOException {
    if (args.length < 2) {
      System.err.println("Usage: BuildTimeGenerator <polyglot-mixins.json> <output-classes-dir>");
      System.exit(1);
    }

    String metadataPath = args[0];
    String outputDir = args[1];

    List<MixinEntry> entries = MixinEntry.parseMetadata(Files.readString(Path.of(metadataPath)));
    if (entries.isEmpty()) {
      System.out.println("[polyglot-bridge] No mixin entries found, nothing to generate.");
      return;
    }

    // Resolution uses this tool's own classpath, so the target classes must be on it when the
    // generator runs.
    String classPath = System.getProperty("java.class.path");
    SignatureResolver resolver = new SignatureResolver(classPath);
    for (MixinEntry entry : entries) {
      resolver.resolve(entry);
      if (entry.params != null) {
        System.out.println("[polyglot-bridge] Resolved " + entry.type + " " + entry.export
            + " \u2192 (" + String.join("", entry.params) + ")" + entry.returnType);
      }
    }

    PolyglotClassGenerator generator = new PolyglotClassGenerator();
    generator.register(entries);

    int generatedCount = 0;
    for (MixinEntry entry : entries) {
      String className = PolyglotClassGenerator.syntheticClassName(entry);
      // A name such as a.b.C becomes a/b/C.class under the output directory.
      String resourcePath = className.replace('.', '/');
      ClassNode node = new ClassNode();
      if (generator.generate(className, node)) {
        // COMPUTE_MAXS has ASM fill in max stack and max locals; stack map frames are not computed
        // here.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        byte[] classBytes = writer.toByteArray();

        Path path = Path.of(outputDir, resourcePath + ".class");
        Files.createDirectories(path.getParent());
        Files.write(path, classBytes);
        generatedCount++;
        System.out.println("[polyglot-bridge] Generated: " + className + " (" + classBytes.length + " bytes)");
      } else {
        System.err.println("[polyglot-bridge] Generator returned false for: " + className);
      }
    }

    System.out.println("[polyglot-bridge] Generated " + generatedCount + " synthetic mixin class(es).");
  }
}
