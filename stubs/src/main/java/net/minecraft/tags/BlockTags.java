// Plain stand-in for Minecraft's BlockTags (host stand-in, see README).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;

/** Block tags; which blocks carry them is stated in Blocks. */
public final class BlockTags {
	/**
	 * This stub declares only these seven block tags, while Minecraft's BlockTags declares many
	 * more.
	 */
	public static final TagKey<Block> ENCHANTMENT_POWER_PROVIDER = TagKey.of(Registries.BLOCK, "enchantment_power_provider");
	public static final TagKey<Block> ENCHANTMENT_POWER_TRANSMITTER = TagKey.of(Registries.BLOCK, "enchantment_power_transmitter");
	public static final TagKey<Block> FIRE = TagKey.of(Registries.BLOCK, "fire");
	public static final TagKey<Block> CAMPFIRES = TagKey.of(Registries.BLOCK, "campfires");
	public static final TagKey<Block> MINEABLE_WITH_PICKAXE = TagKey.of(Registries.BLOCK, "mineable/pickaxe");
	public static final TagKey<Block> MINEABLE_WITH_AXE = TagKey.of(Registries.BLOCK, "mineable/axe");
	public static final TagKey<Block> MINEABLE_WITH_SHOVEL = TagKey.of(Registries.BLOCK, "mineable/shovel");

	private BlockTags() {
	}
}
