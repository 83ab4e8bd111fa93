package net.welneno.client;

import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** What the oracle tests' user does at the table: opens it, moves items in and out, clicks an offer. */
final class OracleTableUse {
	private OracleTableUse() {
	}

	/** Right-clicks the table with {@code item} in hotbar slot 0 and lapis in slot 1, then shift-clicks both in. */
	static EnchantmentMenu open(TestServer server, ItemStack item) {
		server.give(0, item);
		server.give(1, new ItemStack(Items.LAPIS_LAZULI, 64));
		EnchantmentMenu menu = openTable(server);
		click(server, 29 + 1);
		click(server, 29);
		return menu;
	}

	/** Takes the table's item back and shift-clicks {@code item} (put in hotbar slot 2) in. */
	static void swap(TestServer server, ItemStack item) {
		click(server, 0);
		server.give(2, item);
		click(server, 29 + 2);
	}

	/** Clicks the offer at {@code slot}, as the enchanting screen's button does. */
	static void enchant(TestServer server, int slot) {
		server.client.gameMode.handleInventoryButtonClick(server.player.containerMenu.containerId, slot);
	}

	/** Right-clicks the table. */
	static EnchantmentMenu openTable(TestServer server) {
		server.client.gameMode.useItemOn(server.player, InteractionHand.MAIN_HAND,
				new BlockHitResult(Vec3.atCenterOf(server.table), Direction.UP, server.table, false));
		return (EnchantmentMenu) server.player.containerMenu;
	}

	/** Shift-clicks menu slot {@code menuSlot} of the open menu. */
	static void click(TestServer server, int menuSlot) {
		server.client.gameMode.handleContainerInput(server.player.containerMenu.containerId, menuSlot, 0,
				ContainerInput.QUICK_MOVE, server.player);
	}
}
