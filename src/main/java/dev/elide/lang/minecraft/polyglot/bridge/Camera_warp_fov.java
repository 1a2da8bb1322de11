package dev.elide.lang.minecraft.polyglot.bridge;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.elide.lang.minecraft.PolyglotDispatch;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * MIXIN — fov warp hook on the camera.
 *
 * What it patches:
 *   net.minecraft.client.Camera  (return value of calculateFov)
 *
 * The body dispatches to the Python script via PolyglotDispatch.
 */
@Mixin(targets = "net.minecraft.client.Camera")
public abstract class Camera_warp_fov {

    /**
     * Applies the warp to the fov that calculateFov returns.
     *
     * Descriptor: (F)F  — in (raw fov) → returns (warped fov).
     */
    @ModifyReturnValue(method = "calculateFov", at = @At("RETURN"))
    private float warp_fov(float fov) {
        // Any numeric script result is accepted and narrowed to float. A null or non-numeric
        // return throws here, inside the camera code.
        return ((Number) PolyglotDispatch.call("python", "src/main/scripts/camera_fov.py", "warp_fov", this, fov)).floatValue();
    }
}
