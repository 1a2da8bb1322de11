package com.example.spideysenses.mixin;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.util.Map;

import net.minecraft.client.renderer.PostPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Field accessor for a {@link PostPass}'s {@code customUniforms} buffers. */
@Mixin(PostPass.class)
public interface PostPassAccessor {
    /**
     * Keys are uniform block names; the returned map is the pass's own field.
     */
    @Accessor("customUniforms")
    Map<String, GpuBuffer> spideysenses$customUniforms();
}
