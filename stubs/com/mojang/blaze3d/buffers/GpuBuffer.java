// Stand-in for Minecraft 26.1's GpuBuffer, not part of the mod: the buffer's bytes live in memory.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GpuBuffer {
    private final ByteBuffer data;

    public GpuBuffer(int size) {
        data = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, data.capacity());
    }

    /** The stand-in's memory of the buffer. */
    public ByteBuffer data() {
        return data;
    }
}
