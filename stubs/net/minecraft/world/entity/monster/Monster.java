// Stand-in for Minecraft 26.1's Monster, the hostile mobs, not part of the mod.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

public class Monster extends LivingEntity {
}
