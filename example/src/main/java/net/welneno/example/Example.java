package net.welneno.example;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EnchantingTableBlock;

/**
 * The host's part of one start, and no more: builds a small world, loads WelneNo through its
 * fabric.mod.json, runs client ticks, presses the plan key once and prints what comes back.
 */
public final class Example {

	public static void main(String[] args) {
		Minecraft client = Minecraft.getInstance();
		ClientLevel level = new ClientLevel();
		BlockPos table = new BlockPos(0, 64, 0);
		// A 9 by 11 stone floor at y 63, from x -4 to 4 and z -4 to 6, lies under the table and
		// the player's spot at (0.5, 3.5).
		for (int x = -4; x <= 4; x++) {
			for (int z = -4; z <= 6; z++) {
				level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
			}
		}
		level.setBlock(table, Blocks.ENCHANTING_TABLE.defaultBlockState());
		// Fifteen of the ring's shelf spots, on the table's own level.
		int shelves = 0;
		for (BlockPos offset : EnchantingTableBlock.BOOKSHELF_OFFSETS) {
			// Only offsets with y 0 are used, and the counter stops after 15.
			if (offset.getY() == 0 && shelves < 15) {
				level.setBlock(table.offset(offset), Blocks.BOOKSHELF.defaultBlockState());
				shelves++;
			}
		}

		LocalPlayer player = new LocalPlayer(level);
		player.setPos(0.5, 64, 3.5);
		player.getInventory().setItem(0, new ItemStack(Items.DIAMOND_SWORD));
		player.getInventory().setItem(1, new ItemStack(Items.COBBLESTONE, 64));
		player.getInventory().setItem(9, new ItemStack(Items.BOOK, 16));
		player.getInventory().setItem(10, new ItemStack(Items.LAPIS_LAZULI, 32));
		player.experienceLevel = 30;
		client.level = level;
		client.player = player;
		client.gameMode = new MultiPlayerGameMode();
		client.connection = new ClientPacketListener();

		StandInLoader.startClient();
		for (int i = 0; i < 5; i++) client.tick();
		// orElseThrow throws NoSuchElementException when no registered mapping has this name.
		KeyMapping planKey = KeyMappingHelper.keyMappings().stream()
				.filter(key -> key.getName().equals("key.welneno.plan")).findFirst().orElseThrow();
		// press only queues a click; the following tick runs the END_CLIENT_TICK listeners, which
		// can consume it once.
		planKey.press();
		client.tick();

		System.out.println("--- screen: " + (client.gui.screen() == null ? "none" : client.gui.screen().getTitle().getString()));
		print(client.render());
		// With no screen open, render draws the registered HUD elements instead.
		client.gui.setScreen(null);
		System.out.println("--- HUD");
		print(client.render());
		System.out.println("--- chat");
		for (Component line : player.chat) System.out.println(line.getString());
	}

	private static void print(GuiGraphicsExtractor graphics) {
		// Only texts are printed; recorded fills are ignored.
		for (GuiGraphicsExtractor.Text text : graphics.texts()) System.out.println(text.text());
	}

	private Example() {
	}
}
