// Stand-in for Minecraft 26.1's PostPass, not part of the mod: its uniform blocks' buffers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.util.Map;

public class PostPass {
    private final Map<String, GpuBuffer> customUniforms;

    public PostPass(Map<String, GpuBuffer> customUniforms) {
        this.customUniforms = customUniforms;
    }

    /** What the pass's shader reads first: the first float of its first uniform block, or null. */
    public Float firstUniform() {
        return customUniforms.isEmpty() ? null : customUniforms.values().iterator().next().data().getFloat(0);
    }
}
