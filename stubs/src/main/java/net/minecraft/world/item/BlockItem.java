// Plain stand-in for Minecraft's BlockItem (host stand-in, see README).
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.world.level.block.Block;

/** An item that places a block. */
public class BlockItem extends Item {
	private final Block block;

	BlockItem(String path, Block block) {
		super(path, 64, 0, Set.of(), null, 1.0f);
		this.block = block;
		mapBlock(block, this);
	}

	public Block getBlock() {
		return block;
	}
}
