// Stand-in for Minecraft 26.1's CommandEncoder, not part of the mod: a write copies the bytes into
// the buffer's memory.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;

public class CommandEncoder {
    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer source) {
        slice.buffer().data().put((int) slice.offset(), source, source.position(), source.remaining());
    }
}
