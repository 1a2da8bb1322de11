package dev.elide.lang.minecraft.polyglot.bridge;

import dev.elide.lang.minecraft.PolyglotDispatch;

import org.spongepowered.asm.mixin.Mixin;

/**
 * MIXIN — adds a fov warp hook to the camera.
 *
 * What it patches:
 *   net.minecraft.client.Camera  (private float warp_fov(float fov) NEW)
 *
 * The body dispatches to the Python script via PolyglotDispatch.
 */
@Mixin(targets = "net.minecraft.client.Camera")
public abstract class Camera_warp_fov {

    /**
     * NEW method — apply the warp to a fov value.
     *
     * Descriptor: (F)F  — in (raw fov) → returns (warped fov).
     */
    @SuppressWarnings("unused")
    private float warp_fov(float fov) {
        // Any numeric script result is accepted and narrowed to float. A null or non-numeric
        // return throws here, inside the camera code.
        return ((Number) PolyglotDispatch.call("python", "src/main/scripts/camera_fov.py", "warp_fov", this, fov)).floatValue();
    }
}
