package com.example.spideysenses.mixin;

import com.example.spideysenses.SpideySensesClient;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Widens the camera FOV during a Spider-Sense activation, scaling it by up to
 * {@link #MAX_FOV_GAIN} at the peak of the FOV envelope.
 */
@Mixin(Camera.class)
public class CameraMixin {

    /**
     * Maximum additional FOV as a fraction of the current FOV at peak envelope.
     * 0.12 → max +12 % FOV.
     */
    private static final float MAX_FOV_GAIN = 0.12f;

    @ModifyReturnValue(method = "calculateFov", at = @At("RETURN"))
    private float spideysenses$warpFov(float fov, float partialTick) {
        float env = SpideySensesClient.fovEnvelope(partialTick);
        // Near-zero envelopes return the input untouched, so the FOV is left exactly as is while
        // the sense is idle.
        if (env <= SpideySensesClient.ACTIVE_THRESHOLD) return fov;

        // With env at its peak of 1.0, a 70 degree FOV becomes 70 * 1.12 = 78.4; with env at 0.5
        // it becomes 74.2.
        return fov * (1.0f + MAX_FOV_GAIN * env);
    }
}
