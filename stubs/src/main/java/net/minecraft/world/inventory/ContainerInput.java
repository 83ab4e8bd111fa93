// Plain stand-in for Minecraft's ContainerInput (host stand-in, see README).
package net.minecraft.world.inventory;

/** How a menu slot is clicked. */
public enum ContainerInput {
	/** Click: pick the slot's stack up, or put the carried stack down (swapping when they differ). */
	PICKUP,
	/** Shift-click: move the stack between the menu's own slots and the player's. */
	QUICK_MOVE,
	/** Number key: swap the stack with a hotbar slot (the button is the hotbar slot). */
	SWAP
}
