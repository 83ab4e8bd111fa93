package net.welneno.client;

import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/** What a new user does before a plan runs: gets ready, calibrates at the table, picks a row in the chooser. */
final class PlanRunUser {
	private PlanRunUser() {
	}

	/** The table and its shelves, a grindstone near; a player on foot holding an unenchanted sword. */
	static TestServer world(int shelves) {
		TestServer server = new TestServer(shelves, 7);
		server.parts.add(new Walker(server));
		server.level.setBlock(new BlockPos(-3, 64, 5), Blocks.GRINDSTONE.defaultBlockState());
		server.give(0, new ItemStack(Items.DIAMOND_SWORD));
		server.give(1, new ItemStack(Items.BOOK, 32));
		server.give(2, new ItemStack(Items.LAPIS_LAZULI, 64));
		server.give(3, new ItemStack(Items.COBBLESTONE, 64));
		server.give(21, new ItemStack(Items.COBBLESTONE, 64));
		return server;
	}

	/** Opens the table and enchants books in its first slot until the session is calibrated. */
	static void calibrate(TestServer server) {
		server.player.experienceLevel = 30;
		EnchantmentMenu menu = OracleTableUse.openTable(server);
		OracleTableUse.click(server, slotOf(menu, Items.LAPIS_LAZULI));
		for (int i = 0; i < 8; i++) {
			OracleTableUse.click(server, slotOf(menu, Items.BOOK));
			server.ticks(2);
			if (OracleSession.INSTANCE.isCalibrated()) break;
			server.client.gameMode.handleInventoryButtonClick(menu.containerId, 0);
			server.tick();
			OracleTableUse.click(server, 0);
		}
		server.player.closeContainer();
		server.player.experienceLevel = 30;
		if (!OracleSession.INSTANCE.isCalibrated()) throw new AssertionError("not calibrated: " + server.chat());
	}

	/** Plan key, "Choose outcome…", a click on the first row whose details line passes; the plan begun. */
	static ThrowPlanner.Plan choose(TestServer server, Predicate<String> details) {
		server.pressPlanKey();
		server.tick();
		server.client.gui.screen().clickButton("Choose outcome\u2026");
		for (int scrolled = 0; scrolled < 2000; scrolled++) {
			for (GuiGraphicsExtractor.Text text : server.client.render().texts()) {
				if (text.text().contains(" thrown") && details.test(text.text())) {
					server.client.gui.screen().mouseClicked(new MouseButtonEvent(text.x(), text.y(), 0), false);
					return PlanExecutor.INSTANCE.plan();
				}
			}
			server.client.gui.screen().mouseScrolled(200, 200, 0, -1);
		}
		throw new AssertionError("no such row");
	}

	static int slotOf(EnchantmentMenu menu, Item item) {
		int slot = 2;
		while (!menu.getSlot(slot).getItem().is(item)) slot++;
		return slot;
	}
}
