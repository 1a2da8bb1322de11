// Stand-in for Minecraft 26.1's ChunkSectionsToRender, not part of the mod.
package net.minecraft.client.renderer.chunk;

public class ChunkSectionsToRender {
}
