package net.welneno.client;

import java.util.OptionalInt;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EnchantingTableBlock;
import net.welneno.crack.EnchantCosts;

/** Finds the enchanting table within the player's reach and reads its bookshelf power. */
final class TableSurvey {
	/** A table more than four blocks from the player is out of reach. */
	private static final int REACH = 4;

	private TableSurvey() {
	}

	/** The nearest enchanting table within reach, or null. */
	static BlockPos nearestTable(Level level, LocalPlayer player) {
		BlockPos table = AnvilCombiner.nearestBlock(level, player.blockPosition(), Blocks.ENCHANTING_TABLE);
		return table != null && table.distToCenterSqr(player.position()) <= REACH * REACH ? table : null;
	}

	/** The nearest table's bookshelf power, counted as the table counts it and capped at 15; empty with no table. */
	static OptionalInt powerNear(Level level, LocalPlayer player) {
		BlockPos table = nearestTable(level, player);
		if (table == null) return OptionalInt.empty();
		int shelves = 0;
		for (BlockPos offset : EnchantingTableBlock.BOOKSHELF_OFFSETS) {
			if (EnchantingTableBlock.isValidBookShelf(level, table, offset)) shelves++;
		}
		return OptionalInt.of(Math.min(shelves, EnchantCosts.MAX_POWER));
	}
}
