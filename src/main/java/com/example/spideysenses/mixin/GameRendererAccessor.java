package com.example.spideysenses.mixin;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker for {@link GameRenderer}'s {@code setPostEffect(Identifier)}.
 *
 * <p>The method is prefixed on the mixin side so it does not clash with any other
 * mod's mixin on the same target.
 */
@Mixin(GameRenderer.class)
public interface GameRendererAccessor {

    /**
     * The target name must match the vanilla method exactly; only the prefixed local name is free
     * to change.
     */
    @Invoker("setPostEffect")
    void spideysenses$setPostEffect(Identifier id);
}
