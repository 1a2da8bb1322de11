/*
 * Fills in the handler signature of a MixinEntry (parameter descriptors, return descriptor and
 * static flag) by reading compiled target classes with ASM. resolve picks one resolver per mixin
 * kind from entry.type. Kinds that need the target method load its class through loadClass, which
 * searches the classpath entries in order and keeps each parsed ClassNode in a per-instance cache.
 * Kinds that work from entry.atTarget instead take owner, name and descriptor from parseAtTarget
 * without loading any class. Resolvers write the entry's fields in place, and any exception they
 * throw is logged by resolve rather than passed on.
 */
package dev.elide.lang.minecraft;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Logger;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Resolves mixin method signatures by analyzing classpath target classes via ObjectWeb ASM.
 */
public final class SignatureResolver {
  private static final Logger LOGGER = Logger.getLogger("elide/polyglot-mixin");

  // Mixin callback types
  private static final String CALLBACK_INFO = "Lorg/spongepowered/asm/mixin/injection/callback/CallbackInfo;";
  /**
   * Used instead of CALLBACK_INFO when the injected target returns a value; it is written as a raw
   * descriptor with no generic argument.
   */
  private static final String CALLBACK_INFO_RETURNABLE = "Lorg/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable;";
  private static final String ARGS_TYPE = "Lorg/spongepowered/asm/mixin/injection/invoke/arg/Args;";
  private static final String OPERATION_TYPE = "Lcom/llamalad7/mixinextras/injector/wrapoperation/Operation;";

  /**
   * Keyed by slash-separated internal name, so "a.b.C" and "a/b/C" share one slot; entries are
   * never evicted, and the HashMap is unsynchronized, so one instance should not be used from
   * several threads at once.
   */
  private final Map<String, ClassNode> classCache = new HashMap<>();
  private final String[] classpathEntries;

  public SignatureResolver(String classpath) {
    // Entries are split on the platform separator (':' on Unix, ';' on Windows) and kept in order,
    // because findClassBytes returns the first entry that holds a class.
    this.classpathEntries = classpath.split(File.pathSeparator);
  }

  /**
   * Resolve and auto-complete signature fields on a {@link MixinEntry}.
   *
   * <p>Populates {@code params}, {@code returnType}, and {@code isStatic} based on
   * the mixin type and target class analysis.
   */
  public void resolve(MixinEntry entry) {
    // Every resolver writes the entry only after its lookups and checks succeed, so a thrown
    // exception leaves params, returnType and isStatic with the values they had before.
    try {
      switch (entry.type) {
        case "inject":
          resolveInject(entry);
          break;
        case "redirect":
          resolveRedirect(entry);
          break;
        case "overwrite":
          resolveOverwrite(entry);
          break;
        case "modify_arg":
          resolveModifyArg(entry);
          break;
        case "modify_args":
          resolveModifyArgs(entry);
          break;
        case "modify_variable":
          resolveModifyVariable(entry);
          break;
        case "modify_constant":
          resolveModifyConstant(entry);
          break;
        case "modify_return_value":
          resolveModifyReturnValue(entry);
          break;
        case "modify_expression_value":
          resolveModifyExpressionValue(entry);
          break;
        case "wrap_operation":
          resolveWrapOperation(entry);
          break;
        case "wrap_with_condition":
          resolveWrapWithCondition(entry);
          break;
        case "wrap_method":
          resolveWrapMethod(entry);
          break;
        case "accessor":
          resolveAccessor(entry);
          break;
        case "invoker":
          resolveInvoker(entry);
          break;
        default:
          // An unknown type is only logged, and the entry is left unchanged.
          LOGGER.warning("Unknown mixin type for signature resolution: " + entry.type);
      }
    } catch (Exception e) {
      LOGGER.severe("Failed to resolve signature for " + entry + ": " + e.getMessage());
    }
  }

  // -- @Inject ----------------------------------------------------------------

  private void resolveInject(MixinEntry entry) throws Exception {
    // Example: a target (ILjava/lang/String;)V yields params {I, Ljava/lang/String;,
    // CallbackInfo}, while a target (I)Z yields {I, CallbackInfoReturnable}.
    MethodNode targetMethod = findTargetMethod(entry.target, entry.method);
    Type[] argumentTypes = Type.getArgumentTypes(targetMethod.desc);
    Type returnType = Type.getReturnType(targetMethod.desc);

    // ASM hands back the shared VOID_TYPE constant for a V return, so an identity comparison is
    // enough here.
    String cbType = (returnType == Type.VOID_TYPE)
      ? CALLBACK_INFO
      : CALLBACK_INFO_RETURNABLE;

    String[] params = new String[argumentTypes.length + 1];
    for (int i = 0; i < argumentTypes.length; i++) {
      params[i] = argumentTypes[i].getDescriptor();
    }
    params[argumentTypes.length] = cbType;

    entry.params = params;
    // The inject handler returns void whatever the target returns; a value is passed back through
    // CallbackInfoReturnable.
    entry.returnType = "V";
    entry.isStatic = (targetMethod.access & Opcodes.ACC_STATIC) != 0;
  }

  // -- @Redirect --------------------------------------------------------------

  private void resolveRedirect(MixinEntry entry) throws Exception {
    // Example: "Lnet/x/Foo;bar(I)Z" gives params {Lnet/x/Foo;, I} and return Z; no class is loaded
    // for this kind.
    AtTargetRef ref = parseAtTarget(entry.atTarget);
    Type[] argumentTypes = Type.getArgumentTypes(ref.desc);
    Type returnType = Type.getReturnType(ref.desc);

    // Params: target instance + original args
    String[] params = new String[argumentTypes.length + 1];
    // The owner type is always placed first, whatever the access of the invoked member, since the
    // descriptor alone does not show it.
    params[0] = "L" + ref.owner + ";";
    int paramIdx = 1;

    for (Type argType : argumentTypes) {
      params[paramIdx] = argType.getDescriptor();
      paramIdx++;
    }

    entry.params = params;
    entry.returnType = returnType.getDescriptor();
    entry.isStatic = false;
  }

  // -- @Overwrite -------------------------------------------------------------

  private void resolveOverwrite(MixinEntry entry) throws Exception {
    // The handler takes exactly the target's argument descriptors and returns its return
    // descriptor.
    MethodNode targetMethod = findTargetMethod(entry.target, entry.method);
    Type[] argumentTypes = Type.getArgumentTypes(targetMethod.desc);
    Type returnType = Type.getReturnType(targetMethod.desc);

    String[] params = new String[argumentTypes.length];
    for (int i = 0; i < argumentTypes.length; i++) {
      params[i] = argumentTypes[i].getDescriptor();
    }

    entry.params = params;
    entry.returnType = returnType.getDescriptor();
    // @Overwrite and the injectors that read the target method copy its static flag, since a
    // handler for a static target must be static too; every other kind sets isStatic to false.
    entry.isStatic = (targetMethod.access & Opcodes.ACC_STATIC) != 0;
  }

  // -- @ModifyArg -------------------------------------------------------------

  private void resolveModifyArg(MixinEntry entry) throws Exception {
    AtTargetRef ref = parseAtTarget(entry.atTarget);
    Type[] argumentTypes = Type.getArgumentTypes(ref.desc);

    // The index is zero-based over the invoked method's arguments, e.g. with desc (IF)V, index 1
    // gives params {F} and return F, while index 2 or -1 throws and resolve logs it.
    int argIndex = entry.index;
    if (argIndex < 0 || argIndex >= argumentTypes.length) {
      throw new IllegalArgumentException("@ModifyArg index "
        + argIndex
        + " out of range for "
        + entry.atTarget
        + " (has "
        + argumentTypes.length
        + " params)");
    }

    String argType = argumentTypes[argIndex].getDescriptor();
    entry.params = new String[]{argType};
    entry.returnType = argType;
    entry.isStatic = false;
  }

  // -- @ModifyArgs ------------------------------------------------------------

  private void resolveModifyArgs(MixinEntry entry) {
    // No lookup is needed because every argument arrives through a single Args object.
    entry.params = new String[]{ARGS_TYPE};
    entry.returnType = "V";
    entry.isStatic = false;
  }

  // -- @ModifyVariable --------------------------------------------------------

  private void resolveModifyVariable(MixinEntry entry) throws Exception {
    MethodNode targetMethod = findTargetMethod(entry.target, entry.method);
    Type[] argumentTypes = Type.getArgumentTypes(targetMethod.desc);

    // The ordinal indexes the target's declared arguments, not its local variable slots, so "this"
    // is not counted: for (ZJ)V, ordinal 1 gives J.
    int ordinal = entry.ordinal;
    if (ordinal >= 0 && ordinal < argumentTypes.length) {
      String varType = argumentTypes[ordinal].getDescriptor();
      entry.params = new String[]{varType};
      entry.returnType = varType;
    } else {
      // A negative ordinal, or one past the last argument, falls back to Object for both the
      // parameter and the return.
      entry.params = new String[]{"Ljava/lang/Object;"};
      entry.returnType = "Ljava/lang/Object;";
    }
    entry.isStatic = (targetMethod.access & Opcodes.ACC_STATIC) != 0;
  }

  // -- @ModifyConstant --------------------------------------------------------

  private void resolveModifyConstant(MixinEntry entry) {
    // Int is used for every entry, whatever the type of constant being modified.
    entry.params = new String[]{"I"};
    entry.returnType = "I";
    entry.isStatic = false;
  }

  // -- @ModifyReturnValue -----------------------------------------------------

  private void resolveModifyReturnValue(MixinEntry entry) throws Exception {
    MethodNode targetMethod = findTargetMethod(entry.target, entry.method);
    // The handler receives the target's return value and returns a value of the same descriptor,
    // e.g. a target ()Ljava/lang/String; gives params {Ljava/lang/String;}.
    Type returnType = Type.getReturnType(targetMethod.desc);

    String returnDesc = returnType.getDescriptor();
    entry.params = new String[]{returnDesc};
    entry.returnType = returnDesc;
    entry.isStatic = (targetMethod.access & Opcodes.ACC_STATIC) != 0;
  }

  // -- @ModifyExpressionValue -------------------------------------------------

  private void resolveModifyExpressionValue(MixinEntry entry) throws Exception {
    AtTargetRef ref = parseAtTarget(entry.atTarget);
    // For the field form "Lnet/x/Foo;count:I", parseAtTarget yields desc "()I", so the expression
    // type resolves to I.
    Type returnType = Type.getReturnType(ref.desc);

    String returnDesc = returnType.getDescriptor();
    entry.params = new String[]{returnDesc};
    entry.returnType = returnDesc;
    entry.isStatic = false;
  }

  // -- @WrapOperation ---------------------------------------------------------

  private void resolveWrapOperation(MixinEntry entry) throws Exception {
    AtTargetRef ref = parseAtTarget(entry.atTarget);
    // Example: "Lnet/x/Foo;bar(I)Z" gives params {Lnet/x/Foo;, I, Operation} and return Z; the
    // array holds two more slots than there are arguments.
    Type[] argumentTypes = Type.getArgumentTypes(ref.desc);
    Type returnType = Type.getReturnType(ref.desc);

    // Handler gets: target instance + original args + Operation
    String[] params = new String[argumentTypes.length + 2];
    params[0] = "L" + ref.owner + ";";
    int paramIdx = 1;

    for (Type argType : argumentTypes) {
      params[paramIdx] = argType.getDescriptor();
      paramIdx++;
    }
    // Operation parameter is last
    params[params.length - 1] = OPERATION_TYPE;

    entry.params = params;
    entry.returnType = (returnType == Type.VOID_TYPE) ? "V" : returnType.getDescriptor();
    entry.isStatic = false;
  }

  // -- @WrapWithCondition -----------------------------------------------------

  private void resolveWrapWithCondition(MixinEntry entry) throws Exception {
    AtTargetRef ref = parseAtTarget(entry.atTarget);
    Type[] argumentTypes = Type.getArgumentTypes(ref.desc);

    // Params: target instance + original args
    String[] params = new String[argumentTypes.length + 1];

    // Always inject target param for wrap_with_condition (instance context)
    params[0] = "L" + ref.owner + ";";
    int paramIdx = 1;

    for (Type argType : argumentTypes) {
      params[paramIdx] = argType.getDescriptor();
      paramIdx++;
    }

    entry.params = params;
    // The handler returns a boolean, which MixinExtras uses to decide whether the wrapped call
    // runs.
    entry.returnType = "Z";
    entry.isStatic = false;
  }

  // -- @WrapMethod ------------------------------------------------------------

  private void resolveWrapMethod(MixinEntry entry) throws Exception {
    MethodNode targetMethod = findTargetMethod(entry.target, entry.method);
    // Example: a target (I)Ljava/lang/String; gives params {I, Operation} and return
    // Ljava/lang/String;.
    Type[] argumentTypes = Type.getArgumentTypes(targetMethod.desc);
    Type returnType = Type.getReturnType(targetMethod.desc);

    // WrapMethod: original args + Operation
    String[] params = new String[argumentTypes.length + 1];
    for (int i = 0; i < argumentTypes.length; i++) {
      params[i] = argumentTypes[i].getDescriptor();
    }
    params[argumentTypes.length] = OPERATION_TYPE;

    entry.params = params;
    entry.returnType = returnType.getDescriptor();
    entry.isStatic = (targetMethod.access & Opcodes.ACC_STATIC) != 0;
  }

  // -- @Accessor --------------------------------------------------------------

  private void resolveAccessor(MixinEntry entry) throws Exception {
    // entry.method is first tried as an exact field name, then as a getter or setter name with the
    // prefix removed.
    ClassNode classNode = loadClass(entry.target);
    FieldNode field = findField(classNode, entry.method);

    if (field != null) {
      entry.params = new String[]{};
      entry.returnType = field.desc;
      // A direct field match always gives the getter shape, with no params and the field type as
      // the return, and isStatic is false even for a static field.
      entry.isStatic = false;
    } else {
      // Example: "getHealth" and "setHealth" become "health", and "isDead" becomes "dead". A name
      // that is exactly "get", "set" or "is" makes charAt throw, and resolve logs the exception.
      String inferred = entry.method;
      if (inferred.startsWith("get") || inferred.startsWith("set")) {
        inferred = Character.toLowerCase(inferred.charAt(3)) + inferred.substring(4);
      } else if (inferred.startsWith("is")) {
        inferred = Character.toLowerCase(inferred.charAt(2)) + inferred.substring(3);
      }

      FieldNode inferredField = findField(classNode, inferred);
      // If the inferred name also matches no field, params and returnType keep their earlier
      // values and only isStatic is written.
      if (inferredField != null) {
        // The setter shape takes the field type and returns void; "get" and "is" names take the
        // getter shape.
        if (entry.method.startsWith("set")) {
          entry.params = new String[]{inferredField.desc};
          entry.returnType = "V";
        } else {
          entry.params = new String[]{};
          entry.returnType = inferredField.desc;
        }
      }
      entry.isStatic = false;
    }
  }

  // -- @Invoker ---------------------------------------------------------------

  private void resolveInvoker(MixinEntry entry) throws Exception {
    // This has the same shape as @Overwrite, except that isStatic is always false.
    MethodNode targetMethod = findTargetMethod(entry.target, entry.method);
    Type[] argumentTypes = Type.getArgumentTypes(targetMethod.desc);
    Type returnType = Type.getReturnType(targetMethod.desc);

    String[] params = new String[argumentTypes.length];
    for (int i = 0; i < argumentTypes.length; i++) {
      params[i] = argumentTypes[i].getDescriptor();
    }

    entry.params = params;
    entry.returnType = returnType.getDescriptor();
    entry.isStatic = false;
  }

  // -- Helpers ----------------------------------------------------------------

  private MethodNode findTargetMethod(String className, String methodName) throws Exception {
    // Matching is by name only, so for an overloaded target the first declaration in the class
    // file is used; constructors are named "<init>".
    ClassNode classNode = loadClass(className);
    MethodNode method = findMethod(classNode, methodName);
    if (method == null) {
      throw new IllegalArgumentException("Method '" + methodName + "' not found on " + className);
    }
    return method;
  }

  /**
   * Accepts either dotted or slash-separated class names.
   */
  private ClassNode loadClass(String className) throws Exception {
    // Convert dots to slashes for internal name
    String internalName = className.replace('.', '/');

    ClassNode cached = classCache.get(internalName);
    if (cached != null) {
      return cached;
    }

    byte[] classBytes = findClassBytes(internalName);
    if (classBytes == null) {
      throw new ClassNotFoundException("Class not found on classpath: " + className);
    }

    ClassReader reader = new ClassReader(classBytes);
    ClassNode classNode = new ClassNode();
    // Method bodies and debug data (line numbers, local variable names) are skipped, because only
    // declarations, descriptors and access flags are read.
    reader.accept(classNode, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG);

    // Only successful loads are cached; a missing class throws before this point, so it is
    // searched for again on each call.
    classCache.put(internalName, classNode);
    return classNode;
  }

  /**
   * Directory entries are looked up by relative path, and file entries are opened only if their
   * name ends in ".jar"; other files are skipped.
   */
  private byte[] findClassBytes(String internalName) {
    String entryName = internalName + ".class";

    for (String entry : classpathEntries) {
      File file = new File(entry);
      // Entries that do not exist on disk are skipped silently.
      if (!file.exists()) continue;

      if (file.isDirectory()) {
        File classFile = new File(file, entryName);
        if (classFile.isFile()) {
          try {
            // A read error falls through to the next classpath entry, as does the jar branch
            // below.
            return Files.readAllBytes(classFile.toPath());
          } catch (IOException e) {
            // continue
          }
        }
      } else if (entry.endsWith(".jar")) {
        // The second argument turns off signature verification, and the jar is reopened for every
        // lookup.
        try (JarFile jarFile = new JarFile(file, false)) {
          JarEntry jarEntry = jarFile.getJarEntry(entryName);
          if (jarEntry != null) {
            try (InputStream in = jarFile.getInputStream(jarEntry)) {
              return in.readAllBytes();
            }
          }
        } catch (IOException e) {
          // continue
        }
      }
    }
    // A null result makes loadClass throw ClassNotFoundException.
    return null;
  }

  /**
   * A linear scan over the methods declared in the class file only; inherited methods are not
   * searched.
   */
  private static MethodNode findMethod(ClassNode classNode, String name) {
    for (MethodNode method : classNode.methods) {
      if (method.name.equals(name)) {
        return method;
      }
    }
    return null;
  }

  /**
   * A linear scan over declared fields only, returning the first one whose name matches.
   */
  private static FieldNode findField(ClassNode classNode, String name) {
    for (FieldNode field : classNode.fields) {
      if (field.name.equals(name)) {
        return field;
      }
    }
    return null;
  }

  // -- @At target parsing -----------------------------------------------------

  static class AtTargetRef {
    /**
     * Holds an internal owner name with no leading L or trailing ';'; desc is always in
     * method-descriptor form, even for field targets.
     */
    final String owner;
    final String name;
    final String desc;

    AtTargetRef(String owner, String name, String desc) {
      this.owner = owner;
      this.name = name;
      this.desc = desc;
    }
  }

  /**
   * Parse an {@code at_target} string into owner, method name, and descriptor.
   * Supports "Lowner;name(desc)ReturnType" and "Lowner;name:Type" formats.
   */
  static AtTargetRef parseAtTarget(String atTarget) {
    if (atTarget == null || atTarget.isEmpty()) {
      throw new IllegalArgumentException("at_target is required but was null/empty");
    }

    String rest = atTarget;
    // The leading L is optional, so "net/x/Foo;bar()V" parses the same as "Lnet/x/Foo;bar()V".
    if (rest.startsWith("L")) {
      rest = rest.substring(1);
    }

    // The first ';' ends the owner, e.g. "Lnet/x/Foo;bar(I)Z" gives owner net/x/Foo and member
    // part bar(I)Z.
    int semicolon = rest.indexOf(';');
    if (semicolon < 0) {
      throw new IllegalArgumentException("Invalid at_target format: " + atTarget);
    }

    String owner = rest.substring(0, semicolon);
    String memberPart = rest.substring(semicolon + 1);

    // Method: <name>(<desc>)<ret> or <name>:<Type>
    int openParen = memberPart.indexOf('(');
    if (openParen < 0) {
      // Field form: the field descriptor becomes the return of a method descriptor with no
      // arguments, so Type.getReturnType on it yields the field type and getArgumentTypes yields none.
      int colon = memberPart.indexOf(':');
      if (colon >= 0) {
        String name = memberPart.substring(0, colon);
        String typeDesc = memberPart.substring(colon + 1);
        return new AtTargetRef(owner, name, "()" + typeDesc);
      }
      // A member part with neither '(' nor ':' cannot be classified and is rejected.
      throw new IllegalArgumentException("Cannot parse at_target: " + atTarget);
    }

    String name = memberPart.substring(0, openParen);
    // The descriptor runs from '(' to the end of the string, including the return type, e.g.
    // bar(I)Z gives name bar and desc (I)Z.
    String desc = memberPart.substring(openParen);
    return new AtTargetRef(owner, name, desc);
  }
}
