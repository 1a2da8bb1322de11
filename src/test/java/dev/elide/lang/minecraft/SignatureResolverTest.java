/*
 * Checks that SignatureResolver fills in a MixinEntry's handler descriptor for each mixin kind,
 * resolving against the nested Target class. Each table row builds one entry and resolves it in
 * place. The test then renders params, returnType and isStatic as one string, with null params
 * shown as unresolved. The resolver gets the test JVM's own class path, so it can find Target.
 */
package dev.elide.lang.minecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SignatureResolverTest {
  private static final String CI = "Lorg/spongepowered/asm/mixin/injection/callback/CallbackInfo;";
  private static final String CIR = "Lorg/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable;";
  private static final String OPERATION = "Lcom/llamalad7/mixinextras/injector/wrapoperation/Operation;";
  /**
   * An at-target in owner;name(descriptor) form, where apply takes an int and a boolean and
   * returns a long. The redirect row therefore expects the owner first, (Lcom/example/Other;IZ)J,
   * and modify_arg index 1 picks Z.
   */
  private static final String CALL = "Lcom/example/Other;apply(IZ)J";

  /** The target class that the entries resolve against. */
  @SuppressWarnings("unused")
  static class Target {
    /**
     * Read only by the accessor rows: count and getCount both expect ()I, while setActive and
     * isActive expect (Z)V and ()Z from active.
     */
    private int count;
    private boolean active;

    void tick(int ticks, float partialTick) {
    }

    String name(long id) {
      return null;
    }

    /**
     * Static, so every row that targets scale expects the static prefix, as in static (D)D for
     * overwrite.
     */
    static double scale(double value) {
      return value;
    }
  }

  @Test
  void eachKindResolvesItsHandlerSignature() {
    // type, method, atTarget, index, ordinal, the resolved descriptor (or "unresolved")
    Object[][] cases = {
        {"inject", "tick", null, -1, -1, "(IF" + CI + ")V"},
        {"inject", "name", null, -1, -1, "(J" + CIR + ")V"},
        {"inject", "scale", null, -1, -1, "static (D" + CIR + ")V"},
        {"redirect", "tick", CALL, -1, -1, "(Lcom/example/Other;IZ)J"},
        {"overwrite", "scale", null, -1, -1, "static (D)D"},
        {"modify_arg", "tick", CALL, 1, -1, "(Z)Z"},
        {"modify_arg", "tick", CALL, 2, -1, "unresolved"},
        {"modify_args", "tick", CALL, -1, -1, "(Lorg/spongepowered/asm/mixin/injection/invoke/arg/Args;)V"},
        {"modify_variable", "tick", null, -1, 1, "(F)F"},
        {"modify_variable", "tick", null, -1, 5, "(Ljava/lang/Object;)Ljava/lang/Object;"},
        {"modify_constant", "tick", null, -1, -1, "(I)I"},
        {"modify_return_value", "name", null, -1, -1, "(Ljava/lang/String;)Ljava/lang/String;"},
        {"modify_expression_value", "tick", "Lcom/example/Other;size:I", -1, -1, "(I)I"},
        {"wrap_operation", "tick", CALL, -1, -1, "(Lcom/example/Other;IZ" + OPERATION + ")J"},
        {"wrap_with_condition", "tick", CALL, -1, -1, "(Lcom/example/Other;IZ)Z"},
        {"wrap_method", "tick", null, -1, -1, "(IF" + OPERATION + ")V"},
        {"modify_variable", "scale", null, -1, 0, "static (D)D"},
        {"modify_return_value", "scale", null, -1, -1, "static (D)D"},
        {"wrap_method", "scale", null, -1, -1, "static (D" + OPERATION + ")D"},
        {"accessor", "count", null, -1, -1, "()I"},
        {"accessor", "getCount", null, -1, -1, "()I"},
        {"accessor", "setActive", null, -1, -1, "(Z)V"},
        {"accessor", "isActive", null, -1, -1, "()Z"},
        {"invoker", "name", null, -1, -1, "(J)Ljava/lang/String;"},
        {"redirect", "tick", "Lcom/example/Other;apply", -1, -1, "unresolved"},
        {"redirect", "tick", "no-owner", -1, -1, "unresolved"},
        {"inject", "missing", null, -1, -1, "unresolved"},
    };
    SignatureResolver resolver = new SignatureResolver(System.getProperty("java.class.path"));
    for (Object[] c : cases) {
      // Only kind, method, at-target, index and ordinal vary between rows; the other arguments are
      // the same for every case.
      MixinEntry entry = new MixinEntry((String) c[0], Target.class.getName(), (String) c[1], "HEAD",
          (String) c[2], "python", "s.py", "hook", (int) c[3], (int) c[4]);
      resolver.resolve(entry);
      // For inject on tick, params I, F and CI with return type V render as (IF + CI + )V, with no
      // prefix since tick is an instance method.
      String resolved = entry.params == null ? "unresolved"
          : (entry.isStatic ? "static " : "") + "(" + String.join("", entry.params) + ")" + entry.returnType;
      // The message names the row's kind, method and at-target, and the first failing row ends the
      // loop.
      assertEquals(c[5], resolved, c[0] + " " + c[1] + " " + c[2]);
    }
  }
}
