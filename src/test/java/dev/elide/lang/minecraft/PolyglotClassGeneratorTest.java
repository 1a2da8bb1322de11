/*
 * Checks the bridge class bytecode in three ways. First, BuildTimeGenerator's output for every
 * metadata entry must match the compiled classes under target/classes. Second, generate must
 * refuse an unregistered name and an unresolved entry. Third, handlers of other kinds must pass
 * ASM's verifier and carry the expected annotation members. Classes are compared through describe,
 * a text of class flags, annotations, handler signatures and loaded constants that skips
 * constructors. render flattens annotations and nested lists into that text.
 */
package dev.elide.lang.minecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.analysis.Analyzer;
import org.objectweb.asm.tree.analysis.BasicVerifier;

class PolyglotClassGeneratorTest {
  /**
   * The metadata path is relative to the working directory, and the file holds six entries.
   */
  private static final Path METADATA = Path.of(".minecraft/polyglot-mixins.json");

  @Test
  void buildTimeGeneratorWritesEachBridgeClassAsJavacCompiledIt(@TempDir Path out) throws Exception {
    // The arguments are the metadata path and the output directory.
    BuildTimeGenerator.main(new String[] {METADATA.toString(), out.toString()});

    List<MixinEntry> entries = MixinEntry.parseMetadata(Files.readString(METADATA));
    assertEquals(6, entries.size());
    for (MixinEntry entry : entries) {
      String file = PolyglotClassGenerator.syntheticClassName(entry).replace('.', '/') + ".class";
      // The generated file must match the class under target/classes on everything describe
      // records.
      assertEquals(describe(Path.of("target/classes", file)), describe(out.resolve(file)), file);
    }
  }

  @Test
  void generateRefusesAnUnknownNameAndAnUnresolvedEntry() {
    // params stays null until resolved, so generate refuses this entry.
    MixinEntry unresolved = new MixinEntry("inject", "a.b.Missing", "run", "HEAD", null, "python", "s.py", "hook", -1, -1);
    PolyglotClassGenerator generator = new PolyglotClassGenerator();
    generator.register(List.of(unresolved));

    assertFalse(generator.generate(PolyglotClassGenerator.syntheticClassName(unresolved), new ClassNode()));
    // This name was never registered.
    assertFalse(generator.generate("dev.elide.lang.minecraft.polyglot.bridge.Missing_other", new ClassNode()));
  }

  @Test
  void otherKindsGiveVerifiableHandlersWithTheirAnnotationMembers() throws Exception {
    // Targets a class defined in SignatureResolverTest, so the resolver can find its methods on
    // the class path.
    String target = SignatureResolverTest.Target.class.getName();
    MixinEntry overwrite = new MixinEntry("overwrite", target, "scale", null, null, "python", "s.py", "rescale", -1, -1);
    MixinEntry condition = new MixinEntry("wrap_with_condition", target, "tick", "INVOKE",
        "Lcom/example/Other;apply(JZ)J", "python", "s.py", "allow", -1, 0);
    SignatureResolver resolver = new SignatureResolver(System.getProperty("java.class.path"));
    // resolve fills in the signature that generate needs.
    resolver.resolve(overwrite);
    resolver.resolve(condition);
    PolyglotClassGenerator generator = new PolyglotClassGenerator();
    generator.register(List.of(overwrite, condition));

    MethodNode scale = handler(generator, overwrite);
    // The overwrite handler takes the target method's name, not the export rescale.
    assertEquals("scale " + (Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC), scale.name + " " + scale.access);
    MethodNode allow = handler(generator, condition);
    // WrapWithCondition has no ordinal member, so ordinal 0 lands inside At. Its retention puts it
    // among the visible annotations, and no cancellable member is written.
    assertEquals("Lcom/llamalad7/mixinextras/injector/WrapWithCondition;[method, [tick], at, "
        + "[Lorg/spongepowered/asm/mixin/injection/At;[value, INVOKE, target, Lcom/example/Other;apply(JZ)J, ordinal, 0]]]",
        render(allow.visibleAnnotations.get(0)));
  }

  /** The generated handler, after its bytecode has passed ASM's verifier. */
  private static MethodNode handler(PolyglotClassGenerator generator, MixinEntry entry) throws Exception {
    ClassNode generated = new ClassNode();
    assertTrue(generator.generate(PolyglotClassGenerator.syntheticClassName(entry), generated));
    // COMPUTE_MAXS replaces the zero max stack and locals that generate leaves.
    ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
    generated.accept(writer);
    ClassNode node = new ClassNode();
    new ClassReader(writer.toByteArray()).accept(node, 0);
    // The only method, since generate writes no constructor.
    MethodNode method = node.methods.get(0);
    // BasicVerifier checks the operand types of every instruction and throws an AnalyzerException
    // on a mismatch.
    new Analyzer<>(new BasicVerifier()).analyze(node.name, method);
    return method;
  }

  /** The class's kind and annotations, and each handler's name, access, descriptor, annotations and constants. */
  private static String describe(Path classFile) throws Exception {
    ClassNode node = new ClassNode();
    new ClassReader(Files.readAllBytes(classFile)).accept(node, 0);
    StringBuilder text = new StringBuilder().append(node.access)
        .append(render(node.visibleAnnotations)).append(render(node.invisibleAnnotations));
    for (MethodNode method : node.methods) {
      // javac adds a constructor to abstract classes while generate writes none, so constructors
      // are left out of the comparison.
      if (method.name.equals("<init>")) continue;
      text.append('\n').append(method.name).append(' ').append(method.access).append(' ').append(method.desc)
          .append(render(method.visibleAnnotations)).append(render(method.invisibleAnnotations));
      for (AbstractInsnNode insn : method.instructions) {
        // Only LDC constants are recorded: the lang, script and export strings.
        if (insn instanceof LdcInsnNode ldc) text.append(' ').append(ldc.cst);
      }
    }
    return text.toString();
  }

  private static String render(Object value) {
    // Annotation values are a flat list of names and values, and nested annotations and arrays
    // render recursively.
    if (value instanceof AnnotationNode annotation) return annotation.desc + render(annotation.values);
    if (value instanceof List<?> list) return list.stream().map(PolyglotClassGeneratorTest::render).toList().toString();
    return String.valueOf(value);
  }
}
