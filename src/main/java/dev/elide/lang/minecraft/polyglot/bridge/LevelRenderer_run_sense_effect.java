/*
 * Hooks the end of the level renderer's renderLevel and hands the renderer instance, every
 * renderLevel argument and the callback info to the run_sense_effect function of a Python script
 * through PolyglotDispatch. Because the hook sits at TAIL, it runs after the method's own
 * rendering work for the frame. The Java side does nothing but forward.
 */
package dev.elide.lang.minecraft.polyglot.bridge;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import dev.elide.lang.minecraft.PolyglotDispatch;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4fc;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * MIXIN — Spider-Sense screen effect hook.
 *
 * What it patches:
 *   net.minecraft.client.renderer.LevelRenderer  (TAIL inject on renderLevel)
 *
 * The dispatch runs at TAIL of LevelRenderer.renderLevel and forwards all
 * arguments to the Python script.
 */
@Mixin(targets = "net.minecraft.client.renderer.LevelRenderer")
public abstract class LevelRenderer_run_sense_effect {

    /**
     * Inject at the TAIL of renderLevel.
     */
    @Inject(method = "renderLevel", at = @At("TAIL"), cancellable = true)
    private void run_sense_effect(
            GraphicsResourceAllocator graphicsResourceAllocator,
            DeltaTracker deltaTracker,
            boolean renderBlockOutline,
            CameraRenderState cameraState,
            Matrix4fc modelViewMatrix,
            GpuBufferSlice terrainFog,
            Vector4f fogColor,
            boolean shouldRenderSky,
            ChunkSectionsToRender chunkSectionsToRender,
            CallbackInfo ci
    ) {
        // The arguments keep renderLevel's parameter order, with this first and ci last, and the
        // script receives them by position, so reordering parameters here changes what it sees.
        // The returned value is ignored.
        PolyglotDispatch.call("python", "src/main/scripts/level_renderer.py", "run_sense_effect", this, graphicsResourceAllocator, deltaTracker, renderBlockOutline, cameraState, modelViewMatrix, terrainFog, fogColor, shouldRenderSky, chunkSectionsToRender, ci);
    }
}
