/*
 * Builds the bytecode of one bridge mixin class per registered metadata entry into an ASM
 * ClassNode. register keys each entry by its synthetic class name, and generate looks that name
 * up, so register must run first; both share the entries map. generate loads the annotation class
 * for the entry's kind and declares an abstract class or interface annotated @Mixin with the
 * entry's target. It then adds a single method. annotate writes the kind's annotation using only
 * the members that annotation class declares, found by reflection. For class kinds, dispatch
 * writes a body that boxes the arguments into an Object array, calls PolyglotDispatch.call, and
 * unboxes or casts the result.
 */
package dev.elide.lang.minecraft;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;

/**
 * Writes the bridge mixin class of each metadata entry: an accessor or invoker interface, or an
 * abstract class whose one handler passes its arguments to {@link PolyglotDispatch}.
 */
public final class PolyglotClassGenerator {

  /**
   * Prefix of every synthetic class name; it ends in a dot so the simple name can be appended
   * directly.
   */
  private static final String BRIDGE_PACKAGE = "dev.elide.lang.minecraft.polyglot.bridge.";
  /**
   * Internal name of the class whose static call method every generated body invokes.
   */
  private static final String DISPATCH = "dev/elide/lang/minecraft/PolyglotDispatch";
  /**
   * Descriptor of call(String, String, String, Object[]) returning Object, matching the three
   * constants and the argument array that dispatch pushes.
   */
  private static final String DISPATCH_DESC =
      "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;";
  /**
   * Descriptor of the At annotation nested in a handler's at member.
   */
  private static final String AT = "Lorg/spongepowered/asm/mixin/injection/At;";

  /** The annotation of each mixin kind that SignatureResolver resolves. */
  private static final Map<String, String> ANNOTATIONS = Map.ofEntries(
      Map.entry("inject", "org.spongepowered.asm.mixin.injection.Inject"),
      Map.entry("redirect", "org.spongepowered.asm.mixin.injection.Redirect"),
      Map.entry("overwrite", "org.spongepowered.asm.mixin.Overwrite"),
      Map.entry("modify_arg", "org.spongepowered.asm.mixin.injection.ModifyArg"),
      Map.entry("modify_args", "org.spongepowered.asm.mixin.injection.ModifyArgs"),
      Map.entry("modify_variable", "org.spongepowered.asm.mixin.injection.ModifyVariable"),
      Map.entry("modify_constant", "org.spongepowered.asm.mixin.injection.ModifyConstant"),
      Map.entry("modify_return_value", "com.llamalad7.mixinextras.injector.ModifyReturnValue"),
      Map.entry("modify_expression_value", "com.llamalad7.mixinextras.injector.ModifyExpressionValue"),
      Map.entry("wrap_operation", "com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation"),
      Map.entry("wrap_with_condition", "com.llamalad7.mixinextras.injector.WrapWithCondition"),
      Map.entry("wrap_method", "com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod"),
      Map.entry("accessor", "org.spongepowered.asm.mixin.gen.Accessor"),
      Map.entry("invoker", "org.spongepowered.asm.mixin.gen.Invoker"));

  /** Box classes by ASM sort, from BOOLEAN to DOUBLE. */
  private static final String[] BOXES = {null, "java/lang/Boolean", "java/lang/Character", "java/lang/Byte",
      "java/lang/Short", "java/lang/Integer", "java/lang/Float", "java/lang/Long", "java/lang/Double"};

  /**
   * Keyed by syntheticClassName, so two entries with the same target simple name and export share
   * a key, and the one registered later replaces the earlier.
   */
  private final Map<String, MixinEntry> entries = new HashMap<>();

  /** The bridge package, the target's simple name, an underscore and the export. */
  public static String syntheticClassName(MixinEntry entry) {
    // The simple name follows the last dot or slash, so dotted and internal target names both
    // work; with neither, lastIndexOf gives -1 and the whole target is kept. Example:
    // net.minecraft.client.Camera with export warp_fov gives
    // dev.elide.lang.minecraft.polyglot.bridge.Camera_warp_fov.
    int lastSeparator = Math.max(entry.target.lastIndexOf('.'), entry.target.lastIndexOf('/'));
    return BRIDGE_PACKAGE + entry.target.substring(lastSeparator + 1) + "_" + entry.export;
  }

  public void register(List<MixinEntry> list) {
    for (MixinEntry entry : list) {
      entries.put(syntheticClassName(entry), entry);
    }
  }

  /**
   * Fills the node with the mixin class of the named entry; false for a name never registered or an
   * entry whose signature was not resolved.
   */
  public boolean generate(String className, ClassNode node) {
    MixinEntry entry = entries.get(className);
    // params is null while the signature is unresolved, and such an entry yields false just as an
    // unregistered name does.
    if (entry == null || entry.params == null) return false;
    Class<?> annotation;
    try {
      // The entry's type must be a key of ANNOTATIONS; the annotation class is loaded so that
      // annotate can read its members and retention reflectively.
      annotation = Class.forName(ANNOTATIONS.get(entry.type));
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException("Mixin is not on the class path", e);
    }
    // Accessor and invoker kinds become interfaces with one abstract method; every other kind
    // becomes an abstract class with a concrete handler.
    boolean isInterface = entry.type.equals("accessor") || entry.type.equals("invoker");

    // Class version 17; ACC_SUPER is set only on classes, since the JVM forbids it on interfaces,
    // and the name is turned into internal form.
    node.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT
        | (isInterface ? Opcodes.ACC_INTERFACE : Opcodes.ACC_SUPER),
        className.replace('.', '/'), null, "java/lang/Object", null);
    // @Mixin is written as not runtime-visible, with targets holding the target as a one-element
    // array of strings rather than class literals.
    AnnotationVisitor mixin = node.visitAnnotation("Lorg/spongepowered/asm/mixin/Mixin;", false);
    AnnotationVisitor targets = mixin.visitArray("targets");
    targets.visit(null, entry.target);
    targets.visitEnd();
    mixin.visitEnd();

    // Descriptor built from the resolved parameter and return descriptors; for example, params [F,
    // Z] with return V give (FZ)V.
    String desc = "(" + String.join("", entry.params) + ")" + entry.returnType;
    // An overwrite handler takes the target method's own name, while other kinds are named after
    // the export.
    String name = entry.type.equals("overwrite") ? entry.method : entry.export;
    // Interface methods are public abstract; handlers are private, and static when the entry is
    // marked static.
    int access = isInterface ? Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT
        : Opcodes.ACC_PRIVATE | (entry.isStatic ? Opcodes.ACC_STATIC : 0);
    MethodVisitor method = node.visitMethod(access, name, desc, null, null);
    annotate(method, annotation, entry, isInterface);
    // Only class handlers get a body; the interface methods of accessors and invokers stay
    // abstract for Mixin to implement.
    if (!isInterface) {
      dispatch(method, entry, desc);
    }
    method.visitEnd();
    node.visitEnd();
    return true;
  }

  /** Writes the kind's annotation with the members that it takes and the entry sets. */
  private static void annotate(MethodVisitor method, Class<?> annotation, MixinEntry entry, boolean isInterface) {
    Retention retention = annotation.getAnnotation(Retention.class);
    // Visibility follows the annotation's own retention: RUNTIME makes it visible, and anything
    // else, including no @Retention at all, writes it invisible.
    boolean visible = retention != null && retention.value() == RetentionPolicy.RUNTIME;
    AnnotationVisitor handler = method.visitAnnotation(Type.getDescriptor(annotation), visible);
    // Accessor and Invoker name their target in value, while handler kinds take a one-element
    // method array.
    if (isInterface) {
      handler.visit("value", entry.method);
    } else if (hasMember(annotation, "method")) {
      AnnotationVisitor methods = handler.visitArray("method");
      methods.visit(null, entry.method);
      methods.visitEnd();
    }
    // This is written only when the entry has an injection point and the annotation declares at.
    // Some kinds declare at as an array of At and others as a single At, so the member's reflected
    // type picks the form.
    if (entry.at != null && hasMember(annotation, "at")) {
      boolean array = memberType(annotation, "at").isArray();
      AnnotationVisitor atArray = array ? handler.visitArray("at") : null;
      AnnotationVisitor at = array ? atArray.visitAnnotation(null, AT) : handler.visitAnnotation("at", AT);
      at.visit("value", entry.at);
      if (entry.atTarget != null) at.visit("target", entry.atTarget);
      // The ordinal goes inside At only when the handler annotation has no ordinal member of its
      // own; otherwise it is written on the handler below.
      if (entry.ordinal >= 0 && !hasMember(annotation, "ordinal")) at.visit("ordinal", entry.ordinal);
      at.visitEnd();
      if (array) atArray.visitEnd();
    }
    // Metadata defaults index and ordinal to -1, and a negative value writes nothing.
    if (entry.index >= 0 && hasMember(annotation, "index")) handler.visit("index", entry.index);
    if (entry.ordinal >= 0 && hasMember(annotation, "ordinal")) handler.visit("ordinal", entry.ordinal);
    // Every kind that declares cancellable gets it set to true.
    if (hasMember(annotation, "cancellable")) handler.visit("cancellable", true);
    handler.visitEnd();
  }

  /** Straight-line body: PolyglotDispatch.call(lang, script, export, [this,] args...), then the result. */
  private static void dispatch(MethodVisitor method, MixinEntry entry, String desc) {
    // The three strings are pushed as constants, then the Object array; call consumes all four and
    // leaves its result.
    method.visitCode();
    method.visitLdcInsn(entry.lang);
    method.visitLdcInsn(entry.script);
    method.visitLdcInsn(entry.export);
    Type[] args = Type.getArgumentTypes(desc);
    // An instance handler has this in local slot 0 and at array index 0, so arguments start at 1
    // in both.
    int first = entry.isStatic ? 0 : 1;
    // BIPUSH carries a signed byte, so this plus the argument count must stay at or below 127.
    method.visitIntInsn(Opcodes.BIPUSH, first + args.length);
    method.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object");
    if (!entry.isStatic) {
      // DUP keeps the array reference under each AASTORE, which consumes the array, the index and
      // the value.
      method.visitInsn(Opcodes.DUP);
      method.visitIntInsn(Opcodes.BIPUSH, 0);
      method.visitVarInsn(Opcodes.ALOAD, 0);
      method.visitInsn(Opcodes.AASTORE);
    }
    // local tracks the JVM slot, which advances by 2 for long and double, while the array index
    // advances by 1. Example for an instance method (JZ): J loads from slot 1 into index 1, and Z
    // loads from slot 3 into index 2.
    int local = first;
    for (int i = 0; i < args.length; i++) {
      method.visitInsn(Opcodes.DUP);
      method.visitIntInsn(Opcodes.BIPUSH, first + i);
      // getOpcode turns ILOAD into the load for the type: LLOAD for J, FLOAD for F, ALOAD for
      // objects and arrays.
      method.visitVarInsn(args[i].getOpcode(Opcodes.ILOAD), local);
      // Sorts below ARRAY are the primitives, VOID never being an argument, and they are boxed
      // through the wrapper's static valueOf. BOXES is indexed by sort, so INT, sort 5, uses
      // Integer.
      if (args[i].getSort() < Type.ARRAY) {
        String box = BOXES[args[i].getSort()];
        method.visitMethodInsn(Opcodes.INVOKESTATIC, box, "valueOf", "(" + args[i].getDescriptor() + ")L" + box + ";", false);
      }
      method.visitInsn(Opcodes.AASTORE);
      local += args[i].getSize();
    }
    method.visitMethodInsn(Opcodes.INVOKESTATIC, DISPATCH, "call", DISPATCH_DESC, false);

    Type result = Type.getReturnType(desc);
    int sort = result.getSort();
    if (sort == Type.VOID) {
      // A void handler drops the returned Object.
      method.visitInsn(Opcodes.POP);
    } else if (sort == Type.BOOLEAN || sort == Type.CHAR) {
      method.visitTypeInsn(Opcodes.CHECKCAST, BOXES[sort]);
      method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, BOXES[sort], result.getClassName() + "Value", "()" + result.getDescriptor(), false);
    } else if (sort < Type.ARRAY) {
      method.visitTypeInsn(Opcodes.CHECKCAST, "java/lang/Number");
      method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Number", result.getClassName() + "Value", "()" + result.getDescriptor(), false);
    } else {
      method.visitTypeInsn(Opcodes.CHECKCAST, result.getInternalName());
    }
    // The return matching the type: IRETURN, LRETURN, FRETURN, DRETURN, ARETURN, or plain RETURN
    // for void.
    method.visitInsn(result.getOpcode(Opcodes.IRETURN));
    // Zero placeholders; real limits come from a writer that computes them, such as a ClassWriter
    // with COMPUTE_MAXS.
    method.visitMaxs(0, 0);
  }

  private static boolean hasMember(Class<?> annotation, String member) {
    return memberType(annotation, member) != null;
  }

  /**
   * The member's type is the return type of the annotation interface's public method of that name,
   * or null when there is no such member.
   */
  private static Class<?> memberType(Class<?> annotation, String member) {
    try {
      return annotation.getMethod(member).getReturnType();
    } catch (NoSuchMethodException e) {
      return null;
    }
  }
}
