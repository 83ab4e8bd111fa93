// Plain stand-in for Minecraft's EnchantmentMenu (host stand-in, see README).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The enchanting table: slot 0 takes one enchantable item (a book is one), slot 1 lapis only,
 * then the player's slots. The host sets the costs, clues and seed, and what a click yields.
 */
public class EnchantmentMenu extends AbstractContainerMenu {
	/** Level cost per slot; 0 means nothing offered. */
	public final int[] costs = new int[3];
	/** Clue enchantment id per slot; -1 means none. */
	public final int[] enchantClue = {-1, -1, -1};
	/** Clue level per slot; -1 means none. */
	public final int[] levelClue = {-1, -1, -1};
	private int enchantmentSeed;

	public EnchantmentMenu(int containerId, Inventory inventory) {
		super(containerId, 2);
		addSlot(new Slot(inputs, 0) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return stack.isEnchantable();
			}

			@Override
			public int getMaxStackSize() {
				return 1;
			}
		});
		addSlot(new Slot(inputs, 1) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return stack.is(Items.LAPIS_LAZULI);
			}
		});
		addInventorySlots(inventory);
	}

	public int getEnchantmentSeed() {
		return enchantmentSeed;
	}

	/** Host side. */
	public void setEnchantmentSeed(int seed) {
		enchantmentSeed = seed;
	}
}
