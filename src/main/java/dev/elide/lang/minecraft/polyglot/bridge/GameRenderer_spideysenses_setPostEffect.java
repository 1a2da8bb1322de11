package dev.elide.lang.minecraft.polyglot.bridge;

import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker mixin — calls GameRenderer.setPostEffect directly.
 *
 * What it patches:
 *   net.minecraft.client.renderer.GameRenderer  (interface, no code gen)
 */
@Mixin(targets = "net.minecraft.client.renderer.GameRenderer")
public interface GameRenderer_spideysenses_setPostEffect {
    /**
     * The string must match the target's method name. The prefixed Java name keeps it from
     * clashing with setPostEffect itself.
     */
    @Invoker("setPostEffect")
    void spideysenses_setPostEffect(Identifier id);
}
