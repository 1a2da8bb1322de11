// Stand-in for Minecraft 26.1's LevelRenderer, not part of the mod: it draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4fc;
import org.joml.Vector4f;

public class LevelRenderer {
    /**
     * The body is empty in this stub, unlike Minecraft's, which renders the level's sky, terrain
     * and entities.
     */
    public void renderLevel(GraphicsResourceAllocator graphicsResourceAllocator, DeltaTracker deltaTracker,
            boolean renderBlockOutline, CameraRenderState cameraState, Matrix4fc modelViewMatrix,
            GpuBufferSlice terrainFog, Vector4f fogColor, boolean shouldRenderSky,
            ChunkSectionsToRender chunkSectionsToRender) {
    }
}
