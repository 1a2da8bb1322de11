/*
 * Runs once extract has finished filling the lightmap state and forwards the extractor, that state
 * and the partial tick to a Python function.
 */
package dev.elide.lang.minecraft.polyglot.bridge;

import dev.elide.lang.minecraft.PolyglotDispatch;

import net.minecraft.client.renderer.state.LightmapRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * MIXIN — night-vision lightmap hook at the TAIL of
 * LightmapRenderStateExtractor.extract, dispatched to the Python script.
 */
@Mixin(targets = "net.minecraft.client.renderer.LightmapRenderStateExtractor")
public abstract class LightmapRenderStateExtractor_lift_night_vision {

    /**
     * The parameter list must match extract's own parameters followed by CallbackInfo, or Mixin
     * cannot bind the injection.
     */
    @Inject(method = "extract", at = @At("TAIL"), cancellable = true)
    private void lift_night_vision(
            LightmapRenderState lightmapState,
            float partialTick,
            CallbackInfo ci
    ) {
        // The result of call is discarded, so the script only has an effect through the objects
        // passed to it.
        PolyglotDispatch.call("python", "src/main/scripts/lightmap.py", "lift_night_vision", this, lightmapState, partialTick, ci);
    }
}
