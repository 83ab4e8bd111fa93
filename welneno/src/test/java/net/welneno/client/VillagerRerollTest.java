/*
 * Runs the villager reroller end to end against the test villager, which loses its job when its
 * lectern is gone and takes it again with fresh novice offers. The main test picks goals through
 * the planner screens, lets the run break and replace the lectern until an offer matches, then
 * checks the purchase, the emerald and book counts, and which goals remain. The other tests cover
 * the edge cases: the run ending with the trade screen still open, running out of spare lecterns,
 * a job-loss lag, a butcher's smoker, and a buy with a full inventory. Several tests start the
 * reroller directly with begin instead of going through the screens.
 */
package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Job 2: Start reroll breaks and replaces the lectern until an offer meets a goal, then buys it. */
class VillagerRerollTest {

	@Test
	void rerollsUntilAGoalIsOfferedAndBuysIt() {
		TestServer server = new TestServer(0, 1);
		// Seed 7 makes the offers drawn at each employment repeat from run to run.
		VillagerServer villager = new VillagerServer(server, 7, 1);
		// With the hotbar full of dirt, the axe and lectern can only come from backpack slots 20
		// and 21; the last checks expect them back there.
		for (int slot = 0; slot < 9; slot++) server.give(slot, new ItemStack(Items.DIRT));
		server.give(10, new ItemStack(Items.EMERALD, 64));
		server.give(11, new ItemStack(Items.BOOK, 8));
		server.give(20, new ItemStack(Items.IRON_AXE));
		server.give(21, new ItemStack(Items.LECTERN));

		Screen plan = VillagerPlanTest.open(server);
		plan.type("unbr");
		VillagerPlanTest.clickRow(plan, 144, 18, 0);
		server.client.gui.screen().clickButton("At least level II");
		plan.clickButton("What this librarian can offer\u2026");
		server.client.gui.screen().clickButton("Search any item instead\u2026");
		server.client.gui.screen().type("map");
		VillagerPlanTest.clickRow(server.client.gui.screen(), 74, 18, 0);
		assertTrue(plan.clickButton("Start reroll"));
		// The two picks are Unbreaking II and Map; with the price boxes untouched, the band is 1
		// to 64.
		assertTrue(server.chatHas("Rerolling Librarian for any of 2 picks (1\u201364 emeralds)\u2026"), server.chat().toString());

		server.tickUntil(() -> server.chatHas("Bought it"), 3000);
		server.ticks(2);
		List<String> chat = server.chat();
		// The offers read at construction count as the first try and do not add to employments, so
		// tries is employments + 1.
		String got = "Got it after " + (villager.employments + 1) + " tries \u2014 Unbreaking ";
		assertTrue(chat.stream().anyMatch(l -> l.startsWith(got) && l.endsWith(" emeralds. Trade locked in.")), chat.toString());
		assertTrue(chat.contains("Bought it \u2014 Enchanted Book"), chat.toString());
		assertTrue(villager.employments > 1);

		Inventory inv = server.player.getInventory();
		// Searches the 36 main inventory slots for the bought book.
		ItemStack book = java.util.stream.IntStream.range(0, 36).mapToObj(inv::getItem).filter(s -> s.is(Items.ENCHANTED_BOOK)).findFirst().orElseThrow();
		assertTrue(EnchantmentHelper.getEnchantmentsForCrafting(book).getLevel(TestServer.enchantment(Enchantments.UNBREAKING)) >= 2);
		// Takes the digits just before " emeralds" in the success line as the price paid.
		int price = Integer.parseInt(chat.stream().filter(l -> l.startsWith(got)).findFirst().orElseThrow().replaceAll(".* for (\\d+) emeralds.*", "$1"));
		// A single stack of 64 was given, so 64 - price must be left.
		assertEquals(64 - price, count(inv, Items.EMERALD));
		// The book trade takes one book as its second cost, so 8 becomes 7.
		assertEquals(7, count(inv, Items.BOOK));
		// The goal is struck off, the other stays; the axe and the spare lectern are back in their slots.
		assertTrue(VillagerGoals.enchants.isEmpty());
		// Map stays because the test librarian never sells a map; its offers are paper, enchanted
		// books and bookshelves.
		assertEquals(List.of(Items.MAP), VillagerGoals.items);
		assertTrue(inv.getItem(20).is(Items.IRON_AXE) && inv.getItem(21).is(Items.LECTERN));
		// The lectern block must stand again where the villager works.
		assertTrue(server.level.getBlockState(villager.lectern).is(Blocks.LECTERN));
		assertFalse(VillagerReroller.INSTANCE.isRunning());
		assertEquals(null, server.client.gui.screen());
	}

	/** A novice librarian, the hotbar full, an axe and {@code spares} lecterns in the backpack; the planner open, no picks. */
	private static Screen librarian(TestServer server, int spares) {
		// Same seed 7 as the main test, so the drawn offers match.
		new VillagerServer(server, 7, 1);
		for (int slot = 0; slot < 9; slot++) server.give(slot, new ItemStack(Items.DIRT));
		server.give(20, new ItemStack(Items.IRON_AXE));
		for (int i = 0; i < spares; i++) server.give(21 + i, new ItemStack(Items.LECTERN));
		Screen plan = VillagerPlanTest.open(server);
		// Picks persist between planner openings, so they are cleared before each test adds its
		// own.
		plan.clickButton("Clear picks");
		return plan;
	}

	@Test
	void loansComeBackOnceTheTradeScreenLeftOpenCloses() {
		TestServer server = new TestServer(0, 1);
		// One spare lectern and no emeralds or books.
		Screen plan = librarian(server, 1);
		plan.type("unbr");
		VillagerPlanTest.clickRow(plan, 144, 18, 0);
		server.client.gui.screen().clickButton("At least level II");
		assertTrue(plan.clickButton("Start reroll"));
		// No emeralds: the run ends with the trade screen open.
		server.tickUntil(() -> !VillagerReroller.INSTANCE.isRunning(), 3000);
		server.ticks(2);
		// The run ends asking the player to buy by hand, with the merchant menu still open.
		assertTrue(server.chatHas("buy it yourself") && server.player.containerMenu instanceof MerchantMenu, server.chat().toString());
		// Only closing the menu should bring the borrowed axe and lectern back to their slots.
		server.player.closeContainer();
		server.ticks(2);
		Inventory inv = server.player.getInventory();
		assertTrue(inv.getItem(20).is(Items.IRON_AXE) && inv.getItem(21).is(Items.LECTERN));
	}

	@Test
	void aSpentSpareIsGivenBackAndTheNextBorrowedUntilNoneIsLeft() {
		TestServer server = new TestServer(0, 1);
		// Two spares, slots 21 and 22.
		Screen plan = librarian(server, 2);
		// Out of pickup reach of the broken lectern's drop.
		server.player.setPos(-2.5, 64, 3.5);
		plan.clickButton("What this librarian can offer\u2026");
		server.client.gui.screen().clickButton("Search any item instead\u2026");
		server.client.gui.screen().type("map");
		VillagerPlanTest.clickRow(server.client.gui.screen(), 74, 18, 0);
		assertTrue(plan.clickButton("Start reroll"));
		server.tickUntil(() -> !VillagerReroller.INSTANCE.isRunning(), 3000);
		// The dropped lecterns are never picked up, so only the two spares can be placed; the run
		// ends after 3 tries.
		assertTrue(server.chatHas("Reroll stopped: ran out of Lectern to place (tried 3)"), server.chat().toString());
	}

	@Test
	void theLecternGoesBackOnlyOnceTheLibrarianShowsItLostItsJob() {
		TestServer server = new TestServer(0, 1);
		VillagerServer villager = new VillagerServer(server, 7, 1);
		// The lectern must stay gone for more than 5 ticks before the job is lost; put back
		// sooner, the villager keeps its job and its paper offers.
		villager.lag = 5;
		// The paper trade meets no Mending goal, so the first read fails.
		villager.villager.setOffers(VillagerRulesTest.PAPER);
		villager.next = VillagerServer.bookOffer(Enchantments.MENDING, 1, 10);
		server.give(21, new ItemStack(Items.LECTERN));
		VillagerReroller.INSTANCE.begin(server.client, List.of(mending()), 1, 64);
		server.tickUntil(() -> server.chatHas("Got it"), 200);
		// Exactly 2 tries: a lectern put back within the lag would leave the paper offers in
		// place, and reading them would count as another try.
		assertTrue(server.chatHas("Got it after 2 tries"), server.chat().toString());
		// The reroller is one shared instance, so the plan key stops whatever is still running
		// before the next test.
		server.pressPlanKey();
		server.tick();
	}

	@Test
	void aButchersSmokerIsMinedWithAPickaxe() {
		TestServer server = new TestServer(0, 1);
		BlockPos smoker = new BlockPos(1, 64, 3);
		// The smoker stands where the lectern would, next to the butcher.
		server.level.setBlock(smoker, Blocks.SMOKER.defaultBlockState());
		Villager butcher = new Villager(new VillagerData(VillagerServer.profession(VillagerProfession.BUTCHER), 1));
		butcher.setPos(2.5, 64, 3.5);
		// The paper offers don't match Mending, so the run has to break the smoker.
		butcher.setOffers(VillagerRulesTest.PAPER);
		server.level.addEntity(butcher);
		server.give(0, new ItemStack(Items.IRON_AXE));
		server.give(1, new ItemStack(Items.IRON_PICKAXE));
		server.give(2, new ItemStack(Items.SMOKER));
		VillagerReroller.INSTANCE.begin(server.client, List.of(mending()), 1, 64);
		// Waits up to 100 ticks for the smoker block to be gone.
		server.tickUntil(() -> server.level.getBlockState(smoker).isAir(), 100);
		// The pickaxe in slot 1, not the axe in slot 0, must be held to mine it.
		assertTrue(server.player.getInventory().getSelectedItem().is(Items.IRON_PICKAXE));
		server.pressPlanKey();
		server.tick();
	}

	@Test
	void aBuyWithNoRoomToHoldItSaysItWasBoughtAndDropsIt() {
		TestServer server = new TestServer(0, 1);
		VillagerServer villager = new VillagerServer(server, 7, 1);
		villager.villager.setOffers(VillagerServer.bookOffer(Enchantments.MENDING, 1, 10));
		server.give(10, new ItemStack(Items.EMERALD, 64));
		server.give(11, new ItemStack(Items.BOOK, 8));
		server.give(21, new ItemStack(Items.LECTERN));
		// The inventory fills up while the result shows.
		server.parts.add(() -> {
			// Acts only while the merchant result slot holds an item.
			if (!(server.player.containerMenu instanceof MerchantMenu menu) || menu.getSlot(2).getItem().isEmpty()) return;
			// Filling every empty main slot with dirt leaves no room for the bought book.
			for (int i = 0; i < 36; i++) if (server.player.getInventory().getItem(i).isEmpty()) server.give(i, new ItemStack(Items.DIRT));
		});
		VillagerReroller.INSTANCE.begin(server.client, List.of(mending()), 1, 64);
		server.tickUntil(() -> !VillagerReroller.INSTANCE.isRunning(), 200);
		assertTrue(server.chatHas("Bought it \u2014 Enchanted Book, but there's no room to hold it: dropped at your feet."), server.chat().toString());
		// Exactly one enchanted book lies within 2 blocks of the player.
		assertEquals(1, server.level.getEntitiesOfClass(ItemEntity.class, server.player.getBoundingBox().inflate(2))
				.stream().filter(e -> e.getItem().is(Items.ENCHANTED_BOOK)).count());
	}

	private static VillagerReroller.Goal mending() {
		// Level 1, so any Mending book meets it.
		return VillagerReroller.Goal.ofEnchant(TestServer.enchantment(Enchantments.MENDING), 1, "Mending");
	}

	static int count(Inventory inv, net.minecraft.world.item.Item item) {
		int n = 0;
		// Adds the stack sizes over the 36 main slots, so stacks split across slots are all
		// counted.
		for (int i = 0; i < 36; i++) if (inv.getItem(i).is(item)) n += inv.getItem(i).getCount();
		return n;
	}
}
