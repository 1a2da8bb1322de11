// Stand-in for Minecraft 26.1's DeltaTracker, not part of the mod.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
