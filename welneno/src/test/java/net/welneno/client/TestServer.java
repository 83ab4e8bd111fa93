package net.welneno.client;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EnchantingTableBlock;
import net.minecraft.world.phys.AABB;

/**
 * The tests' small server: builds a world around an enchanting table, starts the mod through the
 * stand-in's loader, and answers what the game's server decides (the table's offer for the
 * player's seed, an enchant click, throws and orbs drawing from the player's generator, the
 * grindstone's result). Each test class runs in its own JVM (surefire reuseForks=false).
 */
public final class TestServer {
	final Minecraft client = Minecraft.getInstance();
	final ClientLevel level = new ClientLevel();
	final LocalPlayer player;
	final BlockPos table = new BlockPos(0, 64, 0);
	/** The player's 48-bit generator, as the server holds it. */
	final Random rng;
	/** The player's 32-bit enchantment seed S. */
	int seed;
	/** False: the table shows nothing (a server that never answers). */
	boolean offers = true;
	/** False: the grindstone refuses every input. */
	boolean grinds = true;
	/** Further server parts a test adds (moving the player, pickups ...), run each tick after the throws are seen. */
	final List<Runnable> parts = new ArrayList<>();
	private final Set<Entity> seenThrows = new HashSet<>();
	private ItemStack grindOffered = ItemStack.EMPTY;

	/** A floor, the table with {@code shelves} bookshelves, the player three blocks south of it. */
	TestServer(int shelves, long rngSeed) {
		for (int x = -8; x <= 8; x++) {
			for (int z = -8; z <= 8; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
		}
		level.setBlock(table, Blocks.ENCHANTING_TABLE.defaultBlockState());
		setShelves(shelves);
		player = new LocalPlayer(level);
		player.setPos(0.5, 64, 3.5);
		rng = new Random(rngSeed);
		seed = rng.nextInt();
		client.level = level;
		client.player = player;
		client.gameMode = new MultiPlayerGameMode();
		client.connection = new ClientPacketListener();
		client.gameMode.server = call -> {
			if (call.name().equals("handleInventoryButtonClick")) enchant((Integer) call.args().get(1));
			if (call.name().equals("handleContainerInput")) serveMenus();
		};
		try {
			FabricLoader.getInstance().setConfigDir(Files.createTempDirectory("welneno-config"));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		StandInLoader.startClient();
	}

	/** Bookshelves at the first {@code n} ring spots, lower row first; the rest air. */
	void setShelves(int n) {
		int placed = 0;
		for (int y = 0; y <= 1; y++) {
			for (BlockPos offset : EnchantingTableBlock.BOOKSHELF_OFFSETS) {
				if (offset.getY() != y) continue;
				level.setBlock(table.offset(offset), placed++ < n
						? Blocks.BOOKSHELF.defaultBlockState() : Blocks.AIR.defaultBlockState());
			}
		}
	}

	int power() {
		int n = 0;
		for (BlockPos offset : EnchantingTableBlock.BOOKSHELF_OFFSETS) {
			if (EnchantingTableBlock.isValidBookShelf(level, table, offset)) n++;
		}
		return Math.min(n, 15);
	}

	void give(int slot, ItemStack stack) {
		player.getInventory().setItem(slot, stack);
	}

	/** One game tick: the server's part, then the client tick. */
	void tick() {
		serveWorld();
		parts.forEach(Runnable::run);
		serveMenus();
		client.tick();
		serveMenus();
	}

	void ticks(int n) {
		for (int i = 0; i < n; i++) tick();
	}

	/** Ticks until {@code done} holds; fails after {@code max} ticks. */
	void tickUntil(BooleanSupplier done, int max) {
		for (int i = 0; i < max; i++) {
			if (done.getAsBoolean()) return;
			tick();
		}
		if (!done.getAsBoolean()) throw new AssertionError("not reached in " + max + " ticks; chat: " + chat());
	}

	void pressPlanKey() {
		KeyMappingHelper.keyMappings().stream().filter(k -> k.getName().equals("key.welneno.plan"))
				.findFirst().orElseThrow().press();
	}

	List<String> chat() {
		return player.chat.stream().map(Component::getString).toList();
	}

	boolean chatHas(String part) {
		return chat().stream().anyMatch(line -> line.contains(part));
	}

	/** Everything the current frame draws, as text lines. */
	List<String> screenText() {
		return client.render().texts().stream().map(GuiGraphicsExtractor.Text::text).toList();
	}

	/** Throws draw four times each from the player's generator; an orb in the pickup box draws once a tick. */
	private void serveWorld() {
		for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, new AABB(
				new net.minecraft.world.phys.Vec3(-64, 0, -64), new net.minecraft.world.phys.Vec3(64, 320, 64)))) {
			if (item.thrower == player && seenThrows.add(item)) {
				for (int i = 0; i < 4; i++) rng.nextInt();
			}
		}
		if (!level.getEntitiesOfClass(ExperienceOrb.class, player.getBoundingBox().inflate(1.0, 0.5, 1.0)).isEmpty()) {
			rng.nextInt();
		}
	}

	/** The open table shows the offer for S; the open grindstone shows its result. */
	void serveMenus() {
		if (player.containerMenu instanceof EnchantmentMenu menu) offer(menu);
		if (player.containerMenu instanceof GrindstoneMenu menu) grind(menu);
	}

	private void offer(EnchantmentMenu menu) {
		ItemStack item = menu.getSlot(0).getItem();
		menu.setEnchantmentSeed(seed & 0xFFFF);
		int[] costs = offers && !item.isEmpty() && item.isEnchantable() ? costs(seed, power()) : new int[3];
		for (int slot = 0; slot < 3; slot++) {
			menu.costs[slot] = costs[slot];
			menu.enchantClue[slot] = -1;
			menu.levelClue[slot] = -1;
			if (costs[slot] == 0) continue;
			RandomSource random = RandomSource.create();
			List<EnchantmentInstance> rolled = roll(random, item, slot, costs[slot]);
			if (rolled.isEmpty()) continue;
			EnchantmentInstance clue = rolled.get(random.nextInt(rolled.size()));
			menu.enchantClue[slot] = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
					.asHolderIdMap().getId(clue.enchantment());
			menu.levelClue[slot] = clue.level();
		}
	}

	/** The table's costs for seed S at a power, drawn with java.util.Random. */
	public static int[] costs(int seed, int power) {
		Random random = new Random(seed);
		int p = Math.min(power, 15);
		int[] out = new int[3];
		for (int slot = 0; slot < 3; slot++) {
			int base = 1 + random.nextInt(8) + p / 2 + random.nextInt(p + 1);
			int cost = slot == 0 ? Math.max(base / 3, 1) : slot == 1 ? base * 2 / 3 + 1 : Math.max(base, p * 2);
			out[slot] = cost < slot + 1 ? 0 : cost;
		}
		return out;
	}

	/** What the table gives {@code item} at a slot: the stand-in's selection seeded with S + slot. */
	List<EnchantmentInstance> roll(RandomSource random, ItemStack item, int slot, int cost) {
		random.setSeed(seed + slot);
		var pool = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
				.get(EnchantmentTags.IN_ENCHANTING_TABLE).orElseThrow();
		List<EnchantmentInstance> rolled = EnchantmentHelper.selectEnchantment(random, item, cost, pool.stream());
		if (item.is(Items.BOOK) && rolled.size() > 1) rolled.remove(random.nextInt(rolled.size()));
		return rolled;
	}

	/** An enchant click: the item takes the slot's roll, levels and lapis are paid, S rolls on. */
	private void enchant(int slot) {
		if (!(player.containerMenu instanceof EnchantmentMenu menu)) return;
		ItemStack item = menu.getSlot(0).getItem();
		ItemStack lapis = menu.getSlot(1).getItem();
		int cost = menu.costs[slot];
		if (cost <= 0 || item.isEmpty() || player.experienceLevel < cost
				|| !lapis.is(Items.LAPIS_LAZULI) || lapis.getCount() < slot + 1) return;
		ItemStack result = item.is(Items.BOOK) ? new ItemStack(Items.ENCHANTED_BOOK) : item.copy();
		for (EnchantmentInstance e : roll(RandomSource.create(), item, slot, cost)) {
			result.enchant(e.enchantment(), e.level());
		}
		menu.getSlot(0).set(result);
		lapis.shrink(slot + 1);
		player.experienceLevel -= slot + 1;
		seed = rng.nextInt();
		offer(menu);
	}

	/** The grindstone strips an enchanted input; taking the result uses the inputs up. */
	private void grind(GrindstoneMenu menu) {
		ItemStack input = menu.getSlot(0).getItem();
		ItemStack result = menu.getSlot(2).getItem();
		if (!grindOffered.isEmpty() && (result.isEmpty() || input.isEmpty())) {
			if (result.isEmpty()) menu.getSlot(0).set(ItemStack.EMPTY);
			menu.getSlot(2).set(ItemStack.EMPTY);
			grindOffered = ItemStack.EMPTY;
		} else if (grindOffered.isEmpty() && grinds && (input.isEnchanted() || input.is(Items.ENCHANTED_BOOK))) {
			grindOffered = input.is(Items.ENCHANTED_BOOK) ? new ItemStack(Items.BOOK) : new ItemStack(input.getItem());
			menu.getSlot(2).set(grindOffered.copy());
		}
	}

	static Holder<Enchantment> enchantment(net.minecraft.resources.ResourceKey<Enchantment> key) {
		return Minecraft.getInstance().level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
	}
}
