/*
 * Sets up a world with an anvil, a lectern, a librarian villager, books, lapis, an enchanted book
 * and 30 levels, then starts four jobs. It presses the plan key four times with a tick after each
 * press. Each press stops exactly the next job in the order of the running list, and the jobs
 * after it keep running. Every round checks that the banner names the expected job with the stop
 * hint and that a press never opens the plan screen. After the last press the hint is gone.
 */
package net.welneno.client;

import static net.minecraft.world.item.enchantment.Enchantments.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The plan key while jobs run: each press stops one, in a fixed order; the banner names what runs. */
class PlanKeyTest {

	@Test
	void eachPressStopsOneJobInOrderUnderTheBanner() {
		TestServer server = new TestServer(15, 1);
		server.level.setBlock(new BlockPos(3, 64, 4), Blocks.ANVIL.defaultBlockState());
		server.level.setBlock(new BlockPos(-3, 64, 6), Blocks.LECTERN.defaultBlockState());
		// A level-1 librarian that sells an emerald for 24 paper.
		Villager librarian = new Villager(new VillagerData(BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.LIBRARIAN), 1));
		librarian.setPos(-3.5, 64, 4.5);
		librarian.getOffers().add(new MerchantOffer(new ItemStack(Items.PAPER, 24), new ItemStack(Items.EMERALD)));
		server.level.addEntity(librarian);
		ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
		book.enchant(TestServer.enchantment(SHARPNESS), 1);
		server.give(0, new ItemStack(Items.DIAMOND_SWORD));
		server.give(9, new ItemStack(Items.BOOK, 16));
		server.give(10, new ItemStack(Items.LAPIS_LAZULI, 64));
		server.give(11, book);
		server.give(12, new ItemStack(Items.LECTERN));
		server.player.experienceLevel = 30;
		// One tick so the world and inventory are in place before any job begins.
		server.tick();

		// All four jobs start before any tick, and the first round checks that all four report
		// running, so starting one did not stop another.
		PlanExecutor.INSTANCE.begin(server.client, new ThrowPlanner.Plan(0, 0, 0, 2, 30, 4, 15,
				List.of(new EnchantmentInstance(TestServer.enchantment(SHARPNESS), 4))),
				server.player.getMainHandItem(), Items.BOOK, 1, null, 0);
		AutoCalibrator.INSTANCE.begin(server.client, Items.BOOK);
		AnvilCombiner.INSTANCE.begin(server.client);
		VillagerReroller.INSTANCE.begin(server.client,
				List.of(VillagerReroller.Goal.ofEnchant(TestServer.enchantment(MENDING), 1, "Mending")), 1, 64);
		// Indexed in press order: entry n is the job stopped by press n + 1.
		List<BooleanSupplier> running = List.of(PlanExecutor.INSTANCE::isRunning, AutoCalibrator.INSTANCE::isRunning, AnvilCombiner.INSTANCE::isRunning, VillagerReroller.INSTANCE::isRunning);
		// Calibrating claims the banner first, then the others in key order.
		List<String> banner = List.of("Calibrating", "Calibrating", "Combining at the anvil", "Rerolling a villager");

		// No screen is open, so the banner is the only text drawn.
		assertNull(server.client.gui.screen());
		assertEquals(List.of("Calibrating", "Press G to stop"), server.screenText());
		for (int job = 0; job < 4; job++) {
			// Jobs before the current index are already stopped and the rest still run; for
			// example, at job 2 the first two read false and the last two read true.
			for (int other = 0; other < 4; other++) assertEquals(other >= job, running.get(other).getAsBoolean());
			// Before the last press a guide screen is open, so the banner and the key must also
			// work over a screen.
			if (job == 3) server.client.gui.setScreen(new OracleGuideScreen(null));
			assertTrue(server.screenText().containsAll(List.of(banner.get(job), "Press G to stop")), server.screenText().toString());
			server.pressPlanKey();
			server.tick();
			assertFalse(running.get(job).getAsBoolean());
			// While a job runs, the key stops it instead of opening the plan screen.
			assertFalse(server.client.gui.screen() instanceof OraclePlanScreen);
		}
		// Once all four jobs have stopped, the stop hint is no longer drawn.
		assertFalse(String.join(" ", server.screenText()).contains("to stop"));
	}
}
