// Stand-in for Minecraft 26.1's LocalPlayer, not part of the mod.
package net.minecraft.client.player;

import net.minecraft.world.entity.LivingEntity;

public class LocalPlayer extends LivingEntity {
}
