// Stand-in for Minecraft 26.1's LivingEntity, not part of the mod.
package net.minecraft.world.entity;

public class LivingEntity extends Entity {
}
