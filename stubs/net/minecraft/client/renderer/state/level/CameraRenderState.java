// Stand-in for Minecraft 26.1's CameraRenderState, not part of the mod.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
