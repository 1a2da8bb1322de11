package dev.elide.lang.minecraft.polyglot.bridge;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * MIXIN — exposes the custom uniforms of a PostPass.
 *
 * What it patches:
 *   net.minecraft.client.renderer.PostPass  @Accessor("customUniforms") — read-only
 */
@Mixin(targets = "net.minecraft.client.renderer.PostPass")
public interface PostPass_spideysenses_customUniforms {
    /**
     * Only a getter is generated. The raw Map gives untyped keys and values, so callers cast them.
     */
    @Accessor("customUniforms")
    Map spideysenses_customUniforms();
}
