package net.welneno.client;

import java.util.function.Consumer;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Blocks;

/**
 * The anvil as the game's server answers it, after each container input: once both inputs are in,
 * the merged item and its cost (the game's merge rules, written out here); taking the result uses
 * the inputs up and charges the levels. An anvil is placed two blocks east of the player.
 */
final class AnvilServer {
	/** False: the anvil produces nothing for any input. */
	boolean works = true;
	private final LocalPlayer player;
	private AnvilMenu menu;
	private boolean offered;

	AnvilServer(TestServer server) {
		player = server.player;
		server.level.setBlock(new BlockPos(2, 64, 3), Blocks.ANVIL.defaultBlockState());
		Consumer<MultiPlayerGameMode.Call> before = server.client.gameMode.server;
		server.client.gameMode.server = call -> {
			before.accept(call);
			if (player.containerMenu instanceof AnvilMenu open) serve(open);
		};
	}

	/** An enchanted book storing one enchantment. */
	static ItemStack book(ResourceKey<Enchantment> key, int level) {
		ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
		book.enchant(BuiltInRegistries.ENCHANTMENT.getOrThrow(key), level);
		return book;
	}

	private void serve(AnvilMenu open) {
		offered &= open == menu;
		menu = open;
		if (offered && menu.getSlot(2).getItem().isEmpty()) {
			player.experienceLevel -= menu.getCost();
			menu.getSlot(0).set(ItemStack.EMPTY);
			menu.getSlot(1).set(ItemStack.EMPTY);
			menu.setCost(0);
			offered = false;
			return;
		}
		ItemStack left = menu.getSlot(0).getItem();
		ItemStack right = menu.getSlot(1).getItem();
		menu.setCost(0);
		ItemStack result = works && !left.isEmpty() && !right.isEmpty() ? merge(left, right) : ItemStack.EMPTY;
		menu.getSlot(2).set(result);
		offered = !result.isEmpty();
	}

	/** The addition's enchantments onto the input: equal levels rise, capped; conflicts cost one each. */
	private ItemStack merge(ItemStack left, ItemStack right) {
		boolean fromBook = right.is(Items.ENCHANTED_BOOK);
		if (!fromBook && !left.is(right.getItem())) return ItemStack.EMPTY;
		ItemEnchantments merged = EnchantmentHelper.getEnchantmentsForCrafting(left);
		int price = 0;
		boolean anyFits = false;
		boolean anyRefused = false;
		for (var entry : EnchantmentHelper.getEnchantmentsForCrafting(right).entrySet()) {
			Holder<Enchantment> added = entry.getKey();
			int current = merged.getLevel(added);
			int level = current == entry.getIntValue() ? current + 1 : Math.max(current, entry.getIntValue());
			boolean fits = left.is(Items.ENCHANTED_BOOK) || added.value().canEnchant(left);
			for (var had : merged.entrySet()) {
				if (!had.getKey().equals(added) && !Enchantment.areCompatible(added, had.getKey())) {
					fits = false;
					price++;
				}
			}
			if (!fits) {
				anyRefused = true;
				continue;
			}
			anyFits = true;
			level = Math.min(level, added.value().getMaxLevel());
			merged = merged.with(added, level);
			price += (fromBook ? Math.max(1, added.value().getAnvilCost() / 2) : added.value().getAnvilCost()) * level;
		}
		if (anyRefused && !anyFits) return ItemStack.EMPTY;
		int leftRepair = left.getOrDefault(DataComponents.REPAIR_COST, 0);
		int rightRepair = right.getOrDefault(DataComponents.REPAIR_COST, 0);
		menu.setCost(leftRepair + rightRepair + price);
		if (price <= 0 || menu.getCost() >= 40) return ItemStack.EMPTY;
		ItemStack result = left.copy();
		result.set(left.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS, merged);
		result.set(DataComponents.REPAIR_COST, Math.max(leftRepair, rightRepair) * 2 + 1);
		return result;
	}
}
