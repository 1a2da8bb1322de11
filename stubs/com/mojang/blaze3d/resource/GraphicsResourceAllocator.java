// Stand-in for Minecraft 26.1's GraphicsResourceAllocator, not part of the mod.
package com.mojang.blaze3d.resource;

public interface GraphicsResourceAllocator {
}
