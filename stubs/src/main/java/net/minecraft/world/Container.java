// Plain stand-in for Minecraft's Container (host stand-in, see README).
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Numbered stacks. */
public interface Container {
	int getContainerSize();

	ItemStack getItem(int slot);

	void setItem(int slot, ItemStack stack);
}
