package net.welneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;

import org.junit.jupiter.api.Test;

/** Job 2: the panel beside the enchanting screen: "?" while unsolved, then each slot's roll, "nothing", the status. */
class OraclePanelTest {

	@Test
	void panelBesideTheTableListsEachSlotsRollOnceSolved() {
		TestServer server = new TestServer(0, 35);
		EnchantmentMenu menu = OracleTableUse.open(server, new ItemStack(Items.BOOK));
		server.tick();
		List<GuiGraphicsExtractor.Text> texts = server.client.render().texts();
		// Right of the 176-wide GUI, 6 px off, at the accessor's leftPos (480 wide window: 152).
		GuiGraphicsExtractor.Text first = texts.stream().filter(t -> t.text().equals("1  ?")).findFirst().orElseThrow();
		assertEquals(152 + 176 + 6, first.x());
		String unsolved = panel(server);
		assertTrue(unsolved.matches(".*1  \\? 2  \\? 3  \\? \\d+ candidates — swap the item to narrow"), unsolved);

		OracleTableUse.swap(server, new ItemStack(Items.DIAMOND_SWORD));
		server.tick();
		ItemStack sword = menu.getSlot(0).getItem();
		assertEquals(0, menu.costs[2]);
		StringBuilder want = new StringBuilder();
		for (int slot = 0; slot < 2; slot++) {
			want.append(slot + 1).append("  ").append(server.roll(RandomSource.create(), sword, slot, menu.costs[slot]).stream()
					.map(e -> Enchantment.getFullname(e.enchantment(), e.level()).getString())
					.collect(Collectors.joining(", "))).append(' ');
		}
		String solved = panel(server);
		assertEquals(want + "3  nothing seed " + "%08X".formatted(server.seed), solved.substring(solved.indexOf("1  ")));
	}

	/** The frame's text, lines joined by spaces (the panel wraps at spaces). */
	private static String panel(TestServer server) {
		return String.join(" ", server.screenText());
	}
}
