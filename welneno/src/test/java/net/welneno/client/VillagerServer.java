package net.welneno.client;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ServerboundSelectTradePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.Blocks;

/**
 * The villager's part of the tests' server: a librarian by its lectern east of the player. It
 * loses its profession while no lectern stands near it and takes it again, with new novice offers
 * drawn from {@link #rng}, when one is placed; drops near the player are picked up; a merchant
 * menu shows the selected offer's result once the payment covers it, and taking it pays the costs.
 */
final class VillagerServer {
	final TestServer server;
	final BlockPos lectern = new BlockPos(1, 64, 3);
	final Villager villager;
	final Random rng;
	/** The offers its next employment brings; null: drawn from {@link #rng}. */
	MerchantOffers next;
	int employments;
	/** Ticks the lectern must stay gone before the librarian loses its job; put back sooner, it keeps job and offers. */
	int lag;
	private int gone;
	private MerchantOffer sold;

	VillagerServer(TestServer server, long seed, int level) {
		this.server = server;
		rng = new Random(seed);
		server.level.setBlock(lectern, Blocks.LECTERN.defaultBlockState());
		villager = new Villager(new VillagerData(profession(VillagerProfession.LIBRARIAN), level));
		villager.setPos(2.5, 64, 3.5);
		villager.setOffers(offers());
		server.level.addEntity(villager);
		server.parts.add(this::serve);
	}

	static Holder<VillagerProfession> profession(ResourceKey<VillagerProfession> key) {
		return BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(key);
	}

	private void serve() {
		boolean employed = VillagerProfession.LIBRARIAN.equals(villager.getVillagerData().profession().unwrapKey().orElse(null));
		boolean station = false;
		for (BlockPos p : BlockPos.betweenClosed(villager.blockPosition().offset(-4, -4, -4), villager.blockPosition().offset(4, 4, 4))) {
			station |= server.level.getBlockState(p).is(Blocks.LECTERN);
		}
		gone = station ? 0 : gone + 1;
		if (employed && gone > lag) {
			villager.setVillagerData(new VillagerData(profession(VillagerProfession.NONE), 1));
			villager.setOffers(new MerchantOffers());
		} else if (!employed && station) {
			villager.setVillagerData(new VillagerData(profession(VillagerProfession.LIBRARIAN), 1));
			villager.setOffers(next != null ? new MerchantOffers(next) : offers());
			employments++;
		}
		for (ItemEntity item : server.level.getEntitiesOfClass(ItemEntity.class, server.player.getBoundingBox().inflate(1.0, 0.5, 1.0))) {
			if (server.player.getInventory().add(item.getItem())) item.discard();
		}
		if (server.player.containerMenu instanceof MerchantMenu menu) trade(menu);
		else sold = null;
	}

	/** Two of the librarian's three novice trades; the book holds one random enchantment. */
	private MerchantOffers offers() {
		List<Holder.Reference<Enchantment>> all = server.level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
				.listElements().toList();
		Holder<Enchantment> enchant = all.get(rng.nextInt(all.size()));
		int level = 1 + rng.nextInt(enchant.value().getMaxLevel());
		ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
		book.enchant(enchant, level);
		int price = Math.min(64, 2 + rng.nextInt(5 + level * 10) + 3 * level);
		List<MerchantOffer> kinds = new java.util.ArrayList<>(List.of(
				new MerchantOffer(new ItemStack(Items.PAPER, 24), new ItemStack(Items.EMERALD)),
				new MerchantOffer(new ItemStack(Items.EMERALD, price), new ItemStack(Items.BOOK), book),
				new MerchantOffer(new ItemStack(Items.EMERALD, 9), new ItemStack(Items.BOOKSHELF))));
		kinds.remove(rng.nextInt(3));
		return new MerchantOffers(kinds);
	}

	private void trade(MerchantMenu menu) {
		ItemStack result = menu.getSlot(2).getItem();
		if (sold != null && result.isEmpty()) {
			menu.getSlot(0).getItem().shrink(sold.getCostA().getCount());
			menu.getSlot(1).getItem().shrink(sold.getCostB().getCount());
			sold = null;
		}
		int selected = server.client.connection.sent.stream().filter(p -> p instanceof ServerboundSelectTradePacket)
				.mapToInt(p -> ((ServerboundSelectTradePacket) p).offerIndex()).reduce((a, b) -> b).orElse(-1);
		if (sold != null || selected < 0 || selected >= menu.getOffers().size()) return;
		MerchantOffer offer = menu.getOffers().get(selected);
		if (covers(menu.getSlot(0).getItem(), offer.getCostA()) && covers(menu.getSlot(1).getItem(), offer.getCostB())) {
			sold = offer;
			menu.getSlot(2).set(offer.getResult().copy());
		}
	}

	private static boolean covers(ItemStack paid, ItemStack cost) {
		return cost.isEmpty() || paid.is(cost.getItem()) && paid.getCount() >= cost.getCount();
	}

	/** A librarian's offer list of one enchanted book. */
	static MerchantOffers bookOffer(ResourceKey<Enchantment> key, int level, int price) {
		ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
		book.enchant(TestServer.enchantment(key), level);
		return new MerchantOffers(List.of(new MerchantOffer(new ItemStack(Items.EMERALD, price), new ItemStack(Items.BOOK), book)));
	}
}
