package com.example.spideysenses.mixin;

import com.example.spideysenses.SpideySensesClient;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Raises the night vision scale towards full bright while Spider-Sense is active.
 */
@Mixin(GameRenderer.class)
public class GameRendererNightVisionMixin {

    /**
     * Returns the larger of the given night vision scale and the current Spider-Sense
     * envelope, or the scale unchanged when the sense is inactive.
     */
    @ModifyReturnValue(method = "getNightVisionScale", at = @At("RETURN"))
    private static float spideysenses$boostForSense(float value, LivingEntity entity, float partialTick) {
        float env = SpideySensesClient.envelope(partialTick);
        // Below this threshold the sense counts as inactive and the vanilla scale passes through.
        if (env <= SpideySensesClient.ACTIVE_THRESHOLD) {
            return value;
        }
        // Max means an existing night vision effect stronger than the envelope is kept, never
        // dimmed.
        return Math.max(value, env);
    }
}
