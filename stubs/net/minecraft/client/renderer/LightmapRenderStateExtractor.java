// Stand-in for Minecraft 26.1's LightmapRenderStateExtractor, not part of the mod: the stand-in's
// player has no night vision effect and its light never changes.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.LightmapRenderState;

public class LightmapRenderStateExtractor {
    public void extract(LightmapRenderState state, float partialTick) {
        state.nightVisionEffectIntensity = 0.0f;
        state.needsUpdate = false;
    }
}
