// Plain stand-in for Minecraft's VillagerData (host stand-in, see README).
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;

/** A villager's profession and level (1 is novice). */
public record VillagerData(Holder<VillagerProfession> profession, int level) {
}
