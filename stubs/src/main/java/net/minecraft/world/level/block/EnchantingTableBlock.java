// Plain stand-in for Minecraft's EnchantingTableBlock (host stand-in, see README).
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;

/** The enchanting table, and where its bookshelves go. */
public class EnchantingTableBlock extends Block {
	/** The ring two blocks out from the table, at the table's level and one above: 32 offsets. */
	public static final List<BlockPos> BOOKSHELF_OFFSETS;

	static {
		List<BlockPos> offsets = new ArrayList<>();
		for (BlockPos p : BlockPos.betweenClosed(new BlockPos(-2, 0, -2), new BlockPos(2, 1, 2))) {
			if (Math.abs(p.getX()) == 2 || Math.abs(p.getZ()) == 2) offsets.add(p);
		}
		BOOKSHELF_OFFSETS = List.copyOf(offsets);
	}

	EnchantingTableBlock(Block.Properties properties) {
		super("enchanting_table", properties);
	}

	/** A power provider at the offset, and a transmitter halfway between it and the table. */
	public static boolean isValidBookShelf(Level level, BlockPos table, BlockPos offset) {
		return level.getBlockState(table.offset(offset)).is(BlockTags.ENCHANTMENT_POWER_PROVIDER)
				&& level.getBlockState(table.offset(offset.getX() / 2, offset.getY(), offset.getZ() / 2))
						.is(BlockTags.ENCHANTMENT_POWER_TRANSMITTER);
	}
}
