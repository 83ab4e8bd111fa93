// Plain stand-in for Minecraft's Enchantable (host stand-in, see README).
package net.minecraft.world.item.enchantment;

/** An item's enchantability. */
public record Enchantable(int value) {
}
