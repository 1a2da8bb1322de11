package com.example.spideysenses.mixin;

import com.example.spideysenses.SpideySensesClient;

import net.minecraft.client.renderer.LightmapRenderStateExtractor;
import net.minecraft.client.renderer.state.LightmapRenderState;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects into {@link LightmapRenderStateExtractor#extract} to write the Spider-Sense
 * envelope into {@code nightVisionEffectIntensity} on the {@link LightmapRenderState}.
 *
 * <p>The {@code needsUpdate} flag is set whenever the sense is active so the lightmap
 * is rebuilt even though no light level has changed.
 */
@Mixin(LightmapRenderStateExtractor.class)
public class LightmapRenderStateExtractorMixin {

    /**
     * One shared instance is assigned by reference to every state, so it must never be mutated.
     */
    private static final Vector3f NIGHT_VISION_WHITE = new Vector3f(1f, 1f, 1f);

    @Inject(
            method = "extract",
            at = @At("TAIL")
    )
    private void spideysenses$liftNightVision(
            LightmapRenderState state,
            float partialTick,
            CallbackInfo ci
    ) {
        float env = SpideySensesClient.envelope(partialTick);
        // An inactive sense leaves the extracted state exactly as vanilla produced it.
        if (env <= SpideySensesClient.ACTIVE_THRESHOLD) return;

        // Only override when the envelope is stronger than any existing night vision.
        if (env > state.nightVisionEffectIntensity) {
            state.nightVisionEffectIntensity = env;
            // The color is replaced only together with the intensity, so a weaker potion's color
            // is not left paired with the sense's intensity.
            state.nightVisionColor = NIGHT_VISION_WHITE;
        }
        // Set every frame while active, even if intensity was not raised, so the lightmap follows
        // the changing envelope.
        state.needsUpdate = true;
    }
}
