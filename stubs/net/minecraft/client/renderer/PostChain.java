// Stand-in for Minecraft 26.1's PostChain, not part of the mod: its passes.
package net.minecraft.client.renderer;

import java.util.List;

public class PostChain {
    private final List<PostPass> passes;

    public PostChain(List<PostPass> passes) {
        this.passes = passes;
    }

    /** The first uniform value that a pass of the chain reads, or null. */
    public Float firstUniform() {
        for (PostPass pass : passes) {
            Float value = pass.firstUniform();
            if (value != null) return value;
        }
        return null;
    }
}
