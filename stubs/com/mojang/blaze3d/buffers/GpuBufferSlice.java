// Stand-in for Minecraft 26.1's GpuBufferSlice, not part of the mod.
package com.mojang.blaze3d.buffers;

public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}
