// Stand-in for Minecraft 26.1's GpuDevice, not part of the mod.
package com.mojang.blaze3d.systems;

public class GpuDevice {
    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }
}
