package net.welneno.client;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/**
 * Runs calibration at the nearest enchanting table by itself: it cycles
 * candidate items through the table's item slot to read offers, and rolls a
 * new seed by enchanting a dummy item whenever the readings don't pin the
 * session. Once calibrated it can hand leftover enchanted dummies to a
 * {@link Disenchanter}.
 */
public final class AutoCalibrator {
	/**
	 * Single shared instance; every field below is reset by begin or beginRepin, so only one
	 * calibration or re-pin runs at a time.
	 */
	public static final AutoCalibrator INSTANCE = new AutoCalibrator();

	private static final int STAGE_TIMEOUT = 200;   // ticks a single stage may last
	private static final int READ_GRACE = 8;        // ticks to wait for a reading to resolve
	private static final int MAX_ROLLS = 16;
	private static final int RECORD_GRACE = 3;
	private static final int GRIND_TIMEOUT = 1200;  // ticks for the whole grindstone pass (~60s)

	private enum Stage {
		IDLE, OPENING, LOAD_READ, READING, ROLL_LOAD, ROLL_ENCHANT, GRINDING, DONE, ABORTED
	}

	private Stage stage = Stage.IDLE;
	/** The item enchanted to roll a new seed. */
	private Item dummyItem;
	/** Candidate items to cycle through the table's item slot while narrowing. */
	private List<net.minecraft.world.item.Item> narrowItems = List.of();
	private int narrowIndex;
	private BlockPos table;
	private int stageTicks;
	private int rolls;
	/** The seed read before the last roll — the next reading must differ. */
	private int seedBeforeRoll;
	private boolean afterRoll;
	private boolean recordPending;
	private Disenchanter disenchanter;
	/** True while re-pinning after a grindstone pass — no grinding follows. */
	private boolean repinning;

	private AutoCalibrator() {}

	public boolean isRunning() {
		return stage != Stage.IDLE && stage != Stage.DONE && stage != Stage.ABORTED;
	}

	/**
	 * Start calibrating at the nearest enchanting table, narrowing with the
	 * inventory's candidate items and rolling new seeds with {@code dummyItem}.
	 */
	public void begin(Minecraft client, net.minecraft.world.item.Item dummyItem) {
		if (client.player == null || client.level == null) return;
		if (OracleSession.INSTANCE.isCalibrated()) {
			say(client, Component.literal("Already calibrated.").withStyle(ChatFormatting.GRAY));
			return;
		}
		table = TableSurvey.nearestTable(client.level, client.player);
		if (table == null) {
			say(client, Component.literal("Stand next to an enchanting table to auto-calibrate.")
					.withStyle(ChatFormatting.RED));
			return;
		}
		this.dummyItem = dummyItem;
		// Candidate items from the inventory, always including the dummy item.
		narrowItems = InventoryScan.dummyCandidates(client.player.getInventory(), ItemStack.EMPTY);
		// The dummy is appended after the inventory candidates, so it is the last item tried
		// before a roll.
		if (!narrowItems.contains(dummyItem)) narrowItems.add(dummyItem);
		narrowIndex = 0;
		rolls = 0;
		afterRoll = false;
		recordPending = false;
		disenchanter = null;
		repinning = false;
		stage = Stage.OPENING;
		stageTicks = 0;
		say(client, Component.literal("Calibrating…").withStyle(ChatFormatting.AQUA));
	}

	/**
	 * Re-pin an already calibrated session after a grindstone pass: starts by
	 * rolling a new seed and finishes on the first solved reading after it.
	 * Does nothing while running, when not calibrated or with no table nearby.
	 */
	public void beginRepin(Minecraft client, net.minecraft.world.item.Item dummyItem) {
		if (client.player == null || client.level == null || dummyItem == null) return;
		// A run already in progress is never restarted, and a re-pin needs an existing calibration
		// to go back to.
		if (isRunning() || !OracleSession.INSTANCE.isCalibrated()) return;
		table = TableSurvey.nearestTable(client.level, client.player);
		if (table == null) return;
		this.dummyItem = dummyItem;
		// Candidate items from the inventory, always including the dummy item.
		narrowItems = InventoryScan.dummyCandidates(client.player.getInventory(), ItemStack.EMPTY);
		if (!narrowItems.contains(dummyItem)) narrowItems.add(dummyItem);
		narrowIndex = 0;
		rolls = 0;
		afterRoll = false;
		recordPending = false;
		disenchanter = null;
		repinning = true;
		// With no table screen open, ROLL_LOAD falls back to OPENING and then LOAD_READ. A reading
		// taken there has afterRoll false, so it leads to a roll rather than ending the re-pin.
		stage = Stage.ROLL_LOAD;
		stageTicks = 0;
		WelneNoClient.LOG.info("re-pinning the generator after the grindstone pass");
	}

	public void abort(Minecraft client, String reason) {
		stage = Stage.ABORTED;
		// Read before clearing, because it decides between a log line and a chat message below.
		boolean quiet = repinning;
		repinning = false;
		if (disenchanter != null) {
			disenchanter.cancel(client);
			disenchanter = null;
		}
		if (client.player != null) client.player.closeContainer();
		if (quiet) {
			// A failed re-pin is only logged, not reported in chat.
			WelneNoClient.LOG.info("re-pin gave up: {}", reason);
			return;
		}
		say(client, Component.literal("Calibrate stopped: " + reason).withStyle(ChatFormatting.RED));
	}

	public void tick(Minecraft client) {
		if (!isRunning() || client.player == null) return;
		stageTicks++;
		// Grinding has its own, longer limit (GRIND_TIMEOUT) and skips both the stage timeout and
		// the calibrated check.
		if (stage == Stage.GRINDING) {
			tickGrinding(client);
			return;
		}
		if (stageTicks > STAGE_TIMEOUT) {
			if (repinning) {
				// A timed-out re-pin ends with a "couldn't re-sync" note instead of an abort.
				WelneNoClient.LOG.warn("re-pin timed out in stage {} — state left stale", stage);
				finishRepin(client, false);
			} else {
				abort(client, "stage " + stage + " timed out");
			}
			return;
		}
		// Reaching calibration ends a normal run at any stage. A re-pin skips this because the
		// session is already calibrated when it starts and would finish at once.
		if (!repinning && OracleSession.INSTANCE.isCalibrated()) {
			finish(client);
			return;
		}

		switch (stage) {
			case OPENING -> tickOpen(client);
			case LOAD_READ -> tickLoadRead(client);
			case READING -> tickReading(client);
			case ROLL_LOAD -> tickRollLoad(client);
			case ROLL_ENCHANT -> tickRollEnchant(client);
			default -> {
			}
		}
	}

	private void advance(Stage next) {
		stage = next;
		stageTicks = 0;
	}

	private void tickOpen(Minecraft client) {
		if (menu(client) != null) {
			advance(Stage.LOAD_READ);
		} else if (stageTicks == 1) {
			TableAutomation.openTable(client, table);
		}
		// Otherwise keep waiting for the menu to open.
	}

	/** Load lapis and the current narrowing candidate, then wait for offers. */
	private void tickLoadRead(Minecraft client) {
		EnchantmentMenu menu = menu(client);
		if (menu == null) {
			advance(Stage.OPENING);
			return;
		}
		// The rolled dummy must be recorded before slot 0 is touched, since the quick-move below
		// would shift the enchanted dummy out first.
		if (recordPending && !noteRolledDummy(menu)) return;
		// Only the current candidate may sit in slot 0 — anything else is
		// shifted back out first.
		if (!menu.getSlot(0).getItem().isEmpty()
				&& !TableAutomation.itemSlotHolds(menu, TableAutomation.isItem(currentNarrowItem()))) {
			client.gameMode.handleContainerInput(menu.containerId, 0, 0, ContainerInput.QUICK_MOVE, client.player);
			return;
		}
		// Top up lapis; give up only when none is in the slot and none could be moved in.
		if (!TableAutomation.lapisSlotFilled(menu)
				&& TableAutomation.quickMoveInto(client, menu, TableAutomation.isLapis()) < 0
				&& !TableAutomation.lapisSlotFilled(menu)) {
			abort(client, "no lapis lazuli");
			return;
		}
		// No more of this candidate to load: move on to the next one.
		if (!TableAutomation.itemSlotHolds(menu, TableAutomation.isItem(currentNarrowItem()))
				&& TableAutomation.quickMoveInto(client, menu, TableAutomation.isItem(currentNarrowItem())) < 0) {
			nextNarrowItemOrRoll(client);
			return;
		}
		// All three costs at zero means the offers haven't arrived yet, so the stage stays here
		// until they do or the stage times out.
		if (menu.costs[0] > 0 || menu.costs[1] > 0 || menu.costs[2] > 0) {
			advance(Stage.READING);
		}
	}

	private void tickReading(Minecraft client) {
		OracleSession session = OracleSession.INSTANCE;
		// After a roll, a solved reading that still shows the pre-roll seed is stale and is not
		// used.
		boolean fresh = !afterRoll || session.currentSeed() != seedBeforeRoll;
		if (session.isSolved() && fresh) {
			if (repinning && afterRoll) {
				// A re-pin only counts a solved reading taken after its roll.
				finishRepin(client, true);
				return;
			}
			// A solved reading that doesn't finish the run still leaves the seed unpinned, so
			// another roll follows.
			afterRoll = false;
			startRoll(client);
			return;
		}
		// Not resolved within the grace window: try the next candidate, or
		// roll a new seed once the list is spent.
		if (stageTicks >= READ_GRACE) nextNarrowItemOrRoll(client);
	}

	/** Move on to the next candidate, or roll when the list is spent. */
	private void nextNarrowItemOrRoll(Minecraft client) {
		narrowIndex++;
		if (narrowIndex < narrowItems.size()) {
			advance(Stage.LOAD_READ);
		} else {
			// The next pass over the candidates starts again from the first one.
			narrowIndex = 0;
			startRoll(client);
		}
	}

	private void startRoll(Minecraft client) {
		// The counter is bumped before the check, so at most MAX_ROLLS (16) rolls are made and the
		// 17th attempt aborts.
		if (++rolls > MAX_ROLLS) {
			abort(client, "couldn't pin the seed after " + MAX_ROLLS + " tries — try more varied items");
			return;
		}
		advance(Stage.ROLL_LOAD);
	}

	/** Load lapis and the dummy item to roll a new seed with. */
	private void tickRollLoad(Minecraft client) {
		EnchantmentMenu menu = menu(client);
		if (menu == null) {
			advance(Stage.OPENING);
			return;
		}
		if (!menu.getSlot(0).getItem().isEmpty()
				&& !TableAutomation.itemSlotHolds(menu, TableAutomation.isItem(dummyItem))) {
			// Shift out whatever else sits in the item slot.
			client.gameMode.handleContainerInput(menu.containerId, 0, 0, ContainerInput.QUICK_MOVE, client.player);
			return;
		}
		if (!TableAutomation.lapisSlotFilled(menu)
				&& TableAutomation.quickMoveInto(client, menu, TableAutomation.isLapis()) < 0
				&& !TableAutomation.lapisSlotFilled(menu)) {
			abort(client, "no lapis lazuli");
			return;
		}
		if (!TableAutomation.itemSlotHolds(menu, TableAutomation.isItem(dummyItem))
				&& TableAutomation.quickMoveInto(client, menu, TableAutomation.isItem(dummyItem)) < 0
				&& !TableAutomation.itemSlotHolds(menu, TableAutomation.isItem(dummyItem))) {
			abort(client, "ran out of dummy items to roll with — a stack of books works well");
			return;
		}
		if (menu.costs[0] > 0 || menu.costs[1] > 0 || menu.costs[2] > 0) {
			advance(Stage.ROLL_ENCHANT);
		}
	}

	/** Enchant the dummy at the cheapest affordable offer to roll a new seed. */
	private void tickRollEnchant(Minecraft client) {
		EnchantmentMenu menu = menu(client);
		if (menu == null) {
			advance(Stage.OPENING);
			return;
		}
		int slot = cheapestSlot(menu, client.player.experienceLevel);
		if (slot < 0) {
			abort(client, "not enough levels to roll another seed");
			return;
		}
		// Captured before the click so tickReading can tell the new seed from the old one.
		seedBeforeRoll = OracleSession.INSTANCE.currentSeed();
		afterRoll = true;
		narrowIndex = 0; // re-run the candidate list against the new seed
		recordPending = true;
		client.gameMode.handleInventoryButtonClick(menu.containerId, slot);
		// The rolled dummy is recorded at the start of the next LOAD_READ ticks.
		advance(Stage.LOAD_READ);
	}

	/**
	 * Record the freshly enchanted dummy in the {@link DummyLedger}.
	 * Returns false while still waiting for it, for up to RECORD_GRACE ticks.
	 */
	private boolean noteRolledDummy(EnchantmentMenu menu) {
		ItemStack inSlot = menu.getSlot(0).getItem();
		if (!inSlot.isEmpty() && !EnchantmentHelper.getEnchantmentsForCrafting(inSlot).isEmpty()) {
			DummyLedger.record(inSlot);
			recordPending = false;
			return true;
		}
		// stageTicks was reset on entering LOAD_READ, so the wait is three ticks from the click,
		// not from the first check.
		if (stageTicks >= RECORD_GRACE) {
			recordPending = false; // no enchanted item showed up — stop waiting
			return true;
		}
		return false;
	}

	private void finish(Minecraft client) {
		client.player.closeContainer();
		say(client, Component.literal("Calibrated — ready to plan.").withStyle(ChatFormatting.GREEN));
		if (OracleConfig.disenchantDummies()) {
			disenchanter = Disenchanter.create(client);
			if (disenchanter != null) {
				advance(Stage.GRINDING);
				return;
			}
			// No grindstone available: tell the player how many dummies stay enchanted.
			if (!DummyLedger.isEmpty()) {
				say(client, Component.literal("No grindstone nearby — left %d throwaway%s enchanted."
						.formatted(DummyLedger.size(), DummyLedger.size() == 1 ? "" : "s"))
						.withStyle(ChatFormatting.GRAY));
			}
		}
		stage = Stage.DONE;
	}

	private void tickGrinding(Minecraft client) {
		// After 1200 ticks the grindstone pass is cancelled quietly, and the run still counts as
		// calibrated.
		if (stageTicks > GRIND_TIMEOUT) {
			disenchanter.cancel(client);
			disenchanter = null;
			stage = Stage.DONE;
			return;
		}
		if (disenchanter.tick(client) == Disenchanter.Result.WORKING) return;
		if (disenchanter.cleared() > 0) {
			say(client, Disenchanter.summary(disenchanter.cleared()));
		}
		disenchanter = null;
		stage = Stage.DONE;
	}

	/** End a re-pin: close the table and report whether it re-synced. */
	private void finishRepin(Minecraft client, boolean measured) {
		repinning = false;
		stage = Stage.DONE;
		if (client.player != null) client.player.closeContainer();
		if (measured) {
			say(client, Component.literal("Re-synced — ready to plan.").withStyle(ChatFormatting.GREEN));
		} else {
			say(client, Component.literal("Couldn't re-sync — try again next to the table, "
					+ "with lapis and a spare book.").withStyle(ChatFormatting.YELLOW));
		}
	}

	private net.minecraft.world.item.Item currentNarrowItem() {
		// The index is clamped to the last entry. An empty list, as before any begin call, falls
		// back to the dummy item.
		return narrowItems.isEmpty() ? dummyItem : narrowItems.get(Math.min(narrowIndex, narrowItems.size() - 1));
	}

	/** First offer slot (0-based) the player can afford, -1 when none. */
	private static int cheapestSlot(EnchantmentMenu menu, int levelCap) {
		for (int slot = 0; slot < 3; slot++) {
			// A cost of zero means that slot has no offer. Slots are checked in order 0, 1, 2.
			if (menu.costs[slot] > 0 && menu.costs[slot] <= levelCap) return slot;
		}
		return -1;
	}

	private static EnchantmentMenu menu(Minecraft client) {
		// Null whenever the current screen isn't an enchanting table screen, including after the
		// container closes.
		return client.gui.screen() instanceof EnchantmentScreen screen ? screen.getMenu() : null;
	}

	private static void say(Minecraft client, Component message) {
		if (client.player != null) client.player.sendSystemMessage(message);
	}
}
