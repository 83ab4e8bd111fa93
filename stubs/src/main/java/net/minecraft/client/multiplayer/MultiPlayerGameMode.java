// Plain stand-in for Minecraft's MultiPlayerGameMode (host stand-in, see README).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.client.gui.screens.inventory.GrindstoneScreen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/**
 * The player's actions. Each call is applied with its plain client-side effect on the client's
 * level and the player, then recorded in {@link #calls} and handed to {@link #server}, where a
 * host may answer as the server would.
 */
public class MultiPlayerGameMode {
	/** One call: the method name and its arguments, the player left out. */
	public record Call(String name, List<Object> args) {
	}

	public final List<Call> calls = new ArrayList<>();
	/** Host side: sees each call after its effect. */
	public Consumer<Call> server = call -> {
	};
	private int lastContainerId;

	/** A click on the open menu; ignored by the menu when the id is not the open menu's. */
	public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input, LocalPlayer player) {
		if (player.containerMenu.containerId == containerId) player.containerMenu.clicked(slotId, button, input, player);
		record("handleContainerInput", containerId, slotId, button, input);
	}

	/** Only recorded: what an enchanting button does is the server's. */
	public void handleInventoryButtonClick(int containerId, int buttonId) {
		record("handleInventoryButtonClick", containerId, buttonId);
	}

	/** Opens an enchanting table, anvil or grindstone; on other blocks places the held block item. */
	public void useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
		Minecraft client = Minecraft.getInstance();
		BlockState state = client.level.getBlockState(hit.getBlockPos());
		if (state.is(Blocks.ENCHANTING_TABLE)) {
			EnchantmentMenu menu = new EnchantmentMenu(nextContainerId(), player.getInventory());
			open(player, menu);
			client.gui.setScreen(new EnchantmentScreen(menu));
		} else if (state.is(Blocks.ANVIL) || state.is(Blocks.CHIPPED_ANVIL) || state.is(Blocks.DAMAGED_ANVIL)) {
			AnvilMenu menu = new AnvilMenu(nextContainerId(), player.getInventory());
			open(player, menu);
			client.gui.setScreen(new AnvilScreen(menu));
		} else if (state.is(Blocks.GRINDSTONE)) {
			GrindstoneMenu menu = new GrindstoneMenu(nextContainerId(), player.getInventory());
			open(player, menu);
			client.gui.setScreen(new GrindstoneScreen(menu));
		} else if (player.getMainHandItem().getItem() instanceof BlockItem item) {
			// Into the clicked block when it is replaceable (not air, which can't be clicked), else
			// next to the clicked face.
			BlockPos target = state.canBeReplaced() && !state.isAir() ? hit.getBlockPos() : hit.getBlockPos().relative(hit.getDirection());
			if (client.level.getBlockState(target).canBeReplaced()) {
				client.level.setBlock(target, item.getBlock().defaultBlockState());
				player.getMainHandItem().shrink(1);
				if (player.getMainHandItem().isEmpty()) {
					player.getInventory().setItem(player.getInventory().getSelectedSlot(), ItemStack.EMPTY);
				}
			}
		}
		record("useItemOn", hand, hit);
	}

	public void startDestroyBlock(BlockPos pos, Direction face) {
		destroy(pos);
		record("startDestroyBlock", pos, face);
	}

	public void continueDestroyBlock(BlockPos pos, Direction face) {
		destroy(pos);
		record("continueDestroyBlock", pos, face);
	}

	/** A villager opens its merchant screen with its offers. */
	public void interact(LocalPlayer player, Entity entity, EntityHitResult hit, InteractionHand hand) {
		if (entity instanceof Villager villager) {
			MerchantMenu menu = new MerchantMenu(nextContainerId(), player.getInventory());
			menu.setOffers(new MerchantOffers(villager.getOffers()));
			open(player, menu);
			Minecraft.getInstance().gui.setScreen(new MerchantScreen(menu));
		}
		record("interact", entity, hit, hand);
	}

	/** A menu opens over the one open before, which is closed first: its inputs go back to the player. */
	private static void open(LocalPlayer player, AbstractContainerMenu menu) {
		if (player.containerMenu != player.inventoryMenu) player.containerMenu.removed(player);
		player.containerMenu = menu;
	}

	/** The block breaks at once and drops its item. */
	private void destroy(BlockPos pos) {
		Minecraft client = Minecraft.getInstance();
		BlockState state = client.level.getBlockState(pos);
		if (state.isAir()) return;
		client.level.setBlock(pos, Blocks.AIR.defaultBlockState());
		if (state.getBlock().asItem() != Items.AIR) {
			client.level.addEntity(new ItemEntity(pos.getX() + 0.5, pos.getY() + 0.25, pos.getZ() + 0.5,
					new ItemStack(state.getBlock().asItem())));
		}
	}

	private int nextContainerId() {
		lastContainerId = lastContainerId % 100 + 1;
		return lastContainerId;
	}

	private void record(String name, Object... args) {
		Call call = new Call(name, List.of(args));
		calls.add(call);
		server.accept(call);
	}
}
