// Stand-in for Minecraft 26.1's LightmapRenderState, not part of the mod.
package net.minecraft.client.renderer.state;

import org.joml.Vector3f;

public class LightmapRenderState {
    public float nightVisionEffectIntensity;
    public Vector3f nightVisionColor;
    public boolean needsUpdate;
}
