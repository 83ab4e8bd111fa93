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
 * Drives calibration end-to-end from the table: load a dummy item and lapis, read the three enchant
 * slots, and roll the seed by enchanting throwaways until the session reports itself calibrated. Each
 * roll clicks the cheapest affordable slot, then waits for a fresh read before checking again.
 *
 * Runs calibration at the nearest enchanting table by itself: it cycles
 * candidate items through the table's item slot to read offers, and rolls a
 * new seed by enchanting a dummy item whenever the readings don't pin the
 * session. Once calibrated it can hand leftover enchanted dummies to a
 * {@link Disenchanter}.
 */
public final class AutoCalibrator {

    /**
     * The single instance that the banner and the key handlers share.
     * Single shared instance; every field below is reset by begin or beginRepin, so only one
     * calibration or re-pin runs at a time.
     */
    public static final AutoCalibrator INSTANCE = new AutoCalibrator();

    /**
     * The first-time flow is OPENING, LOAD_READ and READING, then ROLL_LOAD and ROLL_ENCHANT, then
     * back to LOAD_READ, with GRINDING after it calibrates. IDLE, DONE and ABORTED are the stopped
     * states.
     */
    private enum Stage {IDLE, OPENING, LOAD_READ, READING, ROLL_LOAD, ROLL_ENCHANT, GRINDING, DONE, ABORTED}

    private static final int STAGE_TIMEOUT = 200;   // per-stage watchdog, catches a stuck container
    private static final int READ_GRACE = 8;        // ticks to wait for a fresh read before changing items
    /**
     * startRoll increments before it compares, so 16 clicks are allowed and the 17th request
     * aborts.
     */
    private static final int MAX_ROLLS = 16;        // give up if the seed isn't pinning after this many
    private static final int RECORD_GRACE = 3;      // ticks to see the roller's result before giving up on recording it
    private static final int GRIND_TIMEOUT = 1200;  // limit for the grindstone pass after calibrating

    private Stage stage = Stage.IDLE;
    /** The held item; also what the rolls enchant. */
    private Item dummyItem;
    /** Items tried for the solve, in order — the inventory's throwaway candidates, plus the held item if missing. */
    private List<Item> narrowItems = List.of();
    /** Index into {@link #narrowItems} of the item currently loaded. */
    private int narrowIndex;
    private BlockPos table;
    private int stageTicks;
    private int rolls;
    /** Seed at the moment a roll was clicked — distinguishes a fresh read from a stale one. */
    private int seedBeforeRoll;
    /** Whether a roll has been clicked this cycle (after which only a fresh seed counts as solved). */
    private boolean afterRoll;
    /** True between rolling an enchanted dummy and harvesting it into the ledger. */
    private boolean recordPending;
    private Disenchanter disenchanter;

    /**
     * True for a mid-game re-pin rather than a first-time calibration — no grindstone pass, and an
     * automatic give-up only logs instead of chatting.
     */
    private boolean repinning;

    private AutoCalibrator() {}

    /**
     * DONE and ABORTED count as stopped, so begin and beginRepin can start again from either.
     */
    public boolean isRunning() {
        return stage != Stage.IDLE && stage != Stage.DONE && stage != Stage.ABORTED;
    }

    /**
     * What the bot is doing right now as a short present-tense line for the {@link BotBanner} overlay,
     * or {@code null} while idle.
     */
    public String activity() {
        if (!isRunning()) {
            return null;
        }
        if (repinning) {
            return "Re-syncing";
        }
        if (stage == Stage.GRINDING) {
            return "Tidying up throwaways";
        }
        // rolls counts startRoll calls, so this shows "Calibrating" until the first roll and "roll
        // 3 of 16" on the third.
        return rolls > 0 ? "Calibrating (roll " + rolls + " of " + MAX_ROLLS + ")" : "Calibrating";
    }

    /**
     * Start calibrating at a table with {@code dummyItem} (the held item) in hand.
     * Start calibrating at the nearest enchanting table, narrowing with the
     * inventory's candidate items and rolling new seeds with {@code dummyItem}.
     */
    public void begin(Minecraft client, Item dummyItem) {
        if (client.player == null || client.level == null) {
            return;
        }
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
        // The inventory's throwaway candidates, with the held item added if it isn't among them, so a
        // read that doesn't narrow the seed cleanly can be retried with another item.
        narrowItems = InventoryScan.dummyCandidates(client.player.getInventory(), ItemStack.EMPTY);
        // The dummy is appended after the inventory candidates, so it is the last item tried
        // before a roll.
        if (!narrowItems.contains(dummyItem)) {
            narrowItems.add(dummyItem);
        }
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
     * Re-pin the generator seed mid-game with the same roll loop. Only runs at a nearby table, once
     * already calibrated, and while nothing else here is running.
     * Re-pin an already calibrated session after a grindstone pass: starts by
     * rolling a new seed and finishes on the first solved reading after it.
     * Does nothing while running, when not calibrated or with no table nearby.
     */
    public void beginRepin(Minecraft client, Item dummyItem) {
        // A run already in progress is never restarted, and a re-pin needs an existing calibration
        // to go back to.
        if (client.player == null || client.level == null || dummyItem == null || isRunning()) {
            return;
        }
        if (!OracleSession.INSTANCE.isCalibrated()) {
            return;
        }
        table = TableSurvey.nearestTable(client.level, client.player);
        if (table == null) {
            return;
        }
        this.dummyItem = dummyItem;
        // Candidate items from the inventory, always including the dummy item.
        narrowItems = InventoryScan.dummyCandidates(client.player.getInventory(), ItemStack.EMPTY);
        if (!narrowItems.contains(dummyItem)) {
            narrowItems.add(dummyItem);
        }
        narrowIndex = 0;
        rolls = 0;
        afterRoll = false;
        recordPending = false;
        disenchanter = null;
        repinning = true;
        // With no table screen open, ROLL_LOAD falls back to OPENING and then LOAD_READ. A reading
        // taken there has afterRoll false, so it leads to a roll rather than ending the re-pin.
        stage = Stage.ROLL_LOAD;  // we're calibrated, so skip the first-open read and go straight to rolling
        stageTicks = 0;
        WelneNoClient.LOG.info("re-pinning the generator after the grindstone pass");
    }

    /** Cancel a running bot: the calibrate roll loop, a re-pin, or the grindstone dummy-grind pass. */
    public void cancel(Minecraft client) {
        if (!isRunning()) {
            return;
        }
        // Captured first because abort resets repinning to false.
        boolean wasRepin = repinning;
        abort(client, "cancelled by keypress");
        if (wasRepin) {
            // A deliberate stop gets acknowledged — unlike an automatic give-up, which stays silent.
            say(client, Component.literal("Re-sync stopped.").withStyle(ChatFormatting.YELLOW));
        }
    }

    public void abort(Minecraft client, String reason) {
        stage = Stage.ABORTED;
        // Read before clearing, because it decides between a log line and a chat message below.
        boolean quiet = repinning;  // a failed background re-pin only logs
        repinning = false;
        // Stop the grindstone pass before closing the container, so it doesn't act on a screen it
        // no longer owns.
        if (disenchanter != null) {
            disenchanter.cancel(client);
            disenchanter = null;
        }
        if (client.player != null) {
            client.player.closeContainer();
        }
        if (quiet) {
            // A failed re-pin is only logged, not reported in chat.
            WelneNoClient.LOG.info("re-pin gave up: {}", reason);
            return;
        }
        say(client, Component.literal("Calibrate stopped: " + reason).withStyle(ChatFormatting.RED));
    }

    public void tick(Minecraft client) {
        if (!isRunning() || client.player == null) {
            return;
        }
        // Counted before any check, so a stage's first tick sees 1. tickOpen relies on this to
        // send the open request exactly once.
        stageTicks++;
        // Grinding returns before the STAGE_TIMEOUT watchdog and the calibrated check. It is
        // bounded by GRIND_TIMEOUT instead.
        // Grinding has its own, longer limit (GRIND_TIMEOUT) and skips both the stage timeout and
        // the calibrated check.
        if (stage == Stage.GRINDING) {
            tickGrinding(client);
            return;
        }
        // With 200 as the limit, a stage that is still unfinished on its 201st tick gives up.
        if (stageTicks > STAGE_TIMEOUT) {
            if (repinning) {
                // A re-pin gives up through finishRepin rather than aborting.
                // A timed-out re-pin ends with a "couldn't re-sync" note instead of an abort.
                WelneNoClient.LOG.warn("re-pin timed out in stage {} — state left stale", stage);
                finishRepin(client, false);
            } else {
                abort(client, "stage " + stage + " timed out");
            }
            return;
        }
        // Any stage ends as soon as the session reports calibrated, even partway through a roll. A
        // re-pin starts out calibrated, so it is excluded here and ends through finishRepin.
        // Reaching calibration ends a normal run at any stage. A re-pin skips this because the
        // session is already calibrated when it starts and would finish at once.
        if (!repinning && OracleSession.INSTANCE.isCalibrated()) {
            finish(client);  // a re-pin never reaches here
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

    /**
     * Every grace period and timeout counts from the moment its stage is entered.
     */
    private void advance(Stage next) {
        stage = next;
        stageTicks = 0;
    }

    /** Wait for the menu to open. */
    private void tickOpen(Minecraft client) {
        if (menu(client) != null) {
            advance(Stage.LOAD_READ);
        } else if (stageTicks == 1) {
            TableAutomation.openTable(client, table);
        }
        // Otherwise keep waiting for the menu to open.
    }

    /** Menu is open: ensure dummy + lapis are in and read the enchant costs. */
    private void tickLoadRead(Minecraft client) {
        EnchantmentMenu menu = menu(client);
        // The menu has closed: start again from OPENING, which sends a fresh open request.
        if (menu == null) {
            advance(Stage.OPENING);
            return;
        }
        // Note the dummy the roller just made, the moment it shows in the slot — and hold off loading the
        // next one until then, so a rolled item can never be filed as a read target.
        // The rolled dummy must be recorded before slot 0 is touched, since the quick-move below
        // would shift the enchanted dummy out first.
        if (recordPending && !noteRolledDummy(menu)) {
            return;
        }
        // Clear anything in the item slot that isn't the current target (a leftover dummy from an earlier
        // item, or an enchanted roll output), so a different item can load.
        if (!menu.getSlot(0).getItem().isEmpty()
                && !TableAutomation.itemSlotHolds(menu, TableAutomation.isItem(currentNarrowItem()))) {
            // Return after the quick-move so the next tick re-reads the slot before it loads
            // anything.
            client.gameMode.handleContainerInput(menu.containerId, 0, 0, ContainerInput.QUICK_MOVE, client.player);
            return;
        }
        // Top up lapis; give up only when none is in the slot and none could be moved in.
        // A failed move only counts when the lapis slot is still empty afterwards.
        if (!TableAutomation.lapisSlotFilled(menu)
                && TableAutomation.quickMoveInto(client, menu, TableAutomation.isLapis()) < 0 && !TableAutomation.lapisSlotFilled(menu)) {
            abort(client, "no lapis lazuli");
            return;
        }
        // No more of this candidate to load: move on to the next one.
        if (!TableAutomation.itemSlotHolds(menu, TableAutomation.isItem(currentNarrowItem()))
                && TableAutomation.quickMoveInto(client, menu, TableAutomation.isItem(currentNarrowItem())) < 0) {
            // The current candidate couldn't be loaded — try the next one, or roll when they're used up.
            nextNarrowItemOrRoll(client);
            return;
        }
        // Any non-zero cost means the table has shown its offers. All zeros means no read yet, so
        // the stage keeps waiting.
        // All three costs at zero means the offers haven't arrived yet, so the stage stays here
        // until they do or the stage times out.
        if (menu.costs[0] > 0 || menu.costs[1] > 0 || menu.costs[2] > 0) {
            advance(Stage.READING);
        }
    }

    /** Costs are up: once a fresh read solves, roll (or finish a re-pin); after a grace period, rotate in the next candidate. */
    private void tickReading(Minecraft client) {
        OracleSession session = OracleSession.INSTANCE;
        // Before any roll, every solve counts. After a roll, only a seed that differs from
        // seedBeforeRoll counts, so a solve left over from before the click is not taken for the
        // new one.
        boolean fresh = !afterRoll || session.currentSeed() != seedBeforeRoll;
        if (session.isSolved() && fresh) {
            if (repinning && afterRoll) {
                // A re-pin only counts a solved reading taken after its roll.
                finishRepin(client, true);  // fresh solve after a rolled dummy — re-pin done
                return;
            }
            // In a first-time calibration a solve only leads to another roll. It is the
            // isCalibrated check in tick that ends the loop.
            // A solved reading that doesn't finish the run still leaves the seed unpinned, so
            // another roll follows.
            afterRoll = false;
            startRoll(client);  // roll another dummy
            return;
        }
        // After 8 ticks in READING without a fresh solve, move on to the next candidate.
        // Not resolved within the grace window: try the next candidate, or
        // roll a new seed once the list is spent.
        if (stageTicks >= READ_GRACE) {
            nextNarrowItemOrRoll(client);
        }
    }

    /** Try the next item in the narrow list; if exhausted, fall through to rolling. */
    private void nextNarrowItemOrRoll(Minecraft client) {
        narrowIndex++;
        if (narrowIndex < narrowItems.size()) {
            advance(Stage.LOAD_READ);
        } else {
            // Once the list is used up, the index wraps to 0, so every full pass through the
            // candidates costs one roll.
            narrowIndex = 0;
            startRoll(client);
        }
    }

    /** Begin another roll, or give up after {@link #MAX_ROLLS}. */
    private void startRoll(Minecraft client) {
        // The counter is bumped before the check, so at most MAX_ROLLS (16) rolls are made and the
        // 17th attempt aborts.
        rolls++;
        if (rolls > MAX_ROLLS) {
            abort(client, "couldn't pin the seed after " + MAX_ROLLS + " tries — try more varied items");
            return;
        }
        advance(Stage.ROLL_LOAD);
    }

    /** Load a fresh dummy + lapis into the menu, then move on to clicking a slot once costs show. */
    private void tickRollLoad(Minecraft client) {
        EnchantmentMenu menu = menu(client);
        if (menu == null) {
            advance(Stage.OPENING);
            return;
        }
        // Rolls always enchant the held dummyItem, never the current narrow candidate.
        if (!menu.getSlot(0).getItem().isEmpty() && !TableAutomation.itemSlotHolds(menu, TableAutomation.isItem(dummyItem))) {
            // Shift out whatever else sits in the item slot.
            client.gameMode.handleContainerInput(menu.containerId, 0, 0, ContainerInput.QUICK_MOVE, client.player);
            return;
        }
        if (!TableAutomation.lapisSlotFilled(menu)
                && TableAutomation.quickMoveInto(client, menu, TableAutomation.isLapis()) < 0 && !TableAutomation.lapisSlotFilled(menu)) {
            abort(client, "no lapis lazuli");
            return;
        }
        // The move can report failure and still fill the slot, so this aborts only when the slot
        // still lacks the dummy.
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

    /** Click the cheapest affordable slot (re-rolls the seed), then wait for the new read. */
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
        // These are set before the click, so the next read can be judged fresh and the enchanted
        // output gets recorded.
        // Captured before the click so tickReading can tell the new seed from the old one.
        seedBeforeRoll = OracleSession.INSTANCE.currentSeed();
        afterRoll = true;
        narrowIndex = 0;  // re-try from the first narrow candidate
        recordPending = true;
        client.gameMode.handleInventoryButtonClick(menu.containerId, slot);
        // LOAD_READ first waits for the enchanted output through noteRolledDummy, then clears it
        // out and loads the first candidate.
        advance(Stage.LOAD_READ);
    }

    /**
     * After rolling, wait for the enchanted output to show in the slot, then file it into the ledger.
     * Returns true once it's safe to move on (recorded, or gave up on ever seeing it).
     * Record the freshly enchanted dummy in the {@link DummyLedger}.
     * Returns false while still waiting for it, for up to RECORD_GRACE ticks.
     */
    private boolean noteRolledDummy(EnchantmentMenu menu) {
        ItemStack inSlot = menu.getSlot(0).getItem();
        // Only an enchanted stack counts as the roll's output, so an unenchanted dummy still in
        // the slot is never filed.
        if (!inSlot.isEmpty() && !EnchantmentHelper.getEnchantmentsForCrafting(inSlot).isEmpty()) {
            DummyLedger.record(inSlot);
            recordPending = false;
            return true;
        }
        // RECORD_GRACE is counted from entry into LOAD_READ, so after 3 ticks the output stops
        // being waited for.
        // stageTicks was reset on entering LOAD_READ, so the wait is three ticks from the click,
        // not from the first check.
        if (stageTicks >= RECORD_GRACE) {
            recordPending = false;
            return true;  // can't see the roller's result — fall through rather than stall forever
        }
        return false;
    }

    /**
     * Only reached by a first-time calibration. A re-pin ends in finishRepin.
     */
    private void finish(Minecraft client) {
        client.player.closeContainer();
        say(client, Component.literal("Calibrated — ready to plan.").withStyle(ChatFormatting.GREEN));
        if (OracleConfig.disenchantDummies()) {
            disenchanter = Disenchanter.create(client);
            // create also returns null when the ledger is empty, so the message below fires only
            // when there are throwaways but no grindstone.
            if (disenchanter != null) {
                advance(Stage.GRINDING);  // the grind runs on over the following ticks
                return;
            }
            // No grindstone available: tell the player how many dummies stay enchanted.
            if (!DummyLedger.isEmpty()) {
                say(client, Component.literal("No grindstone nearby — left %d throwaway%s enchanted."
                                .formatted(DummyLedger.size(),
                                        DummyLedger.size() == 1 ? "" : "s"))
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        stage = Stage.DONE;
    }

    /** Tick the grindstone pass until it finishes or times out, then report how many were cleared. */
    private void tickGrinding(Minecraft client) {
        // A grind that hits the 1200-tick limit ends silently, without a summary.
        // After 1200 ticks the grindstone pass is cancelled quietly, and the run still counts as
        // calibrated.
        if (stageTicks > GRIND_TIMEOUT) {
            disenchanter.cancel(client);
            disenchanter = null;
            stage = Stage.DONE;
            return;
        }
        Disenchanter.Result result = disenchanter.tick(client);
        if (result == Disenchanter.Result.WORKING) {
            return;
        }
        // Both DONE and FAILED end the pass, and whatever was cleared so far is still reported.
        if (disenchanter.cleared() > 0) {
            say(client, Disenchanter.summary(disenchanter.cleared()));
        }
        disenchanter = null;
        stage = Stage.DONE;
    }

    /** Wrap up a re-pin: close the table and say whether it re-synced. */
    private void finishRepin(Minecraft client, boolean measured) {
        repinning = false;
        stage = Stage.DONE;
        if (client.player != null) {
            client.player.closeContainer();
        }
        if (measured) {
            say(client, Component.literal("Re-synced — ready to plan.").withStyle(ChatFormatting.GREEN));
        } else {
            say(client, Component.literal("Couldn't re-sync — try again next to the table, with lapis and a spare book.")
                    .withStyle(ChatFormatting.YELLOW));
        }
    }

    /** The current item to load — from the narrow list, or the held dummy if the list is empty. */
    private Item currentNarrowItem() {
        // The index is clamped to the last candidate so it can never throw. An empty list falls
        // back to the held item.
        // The index is clamped to the last entry. An empty list, as before any begin call, falls
        // back to the dummy item.
        return narrowItems.isEmpty() ? dummyItem : narrowItems.get(Math.min(narrowIndex, narrowItems.size() - 1));
    }

    /**
     * Scans slots 0 to 2 and takes the first one whose cost is above zero and within the player's
     * level. Returns -1 when none is affordable.
     */
    private static int cheapestSlot(EnchantmentMenu menu, int levelCap) {
        for (int i = 0; i < 3; i++) {
            // A cost of zero means that slot has no offer. Slots are checked in order 0, 1, 2.
            if (menu.costs[i] > 0 && menu.costs[i] <= levelCap) {
                return i;
            }
        }
        return -1;
    }

    private static EnchantmentMenu menu(Minecraft client) {
        // Null whenever the enchanting screen isn't the current screen. The stages take that to
        // mean the table has closed.
        return Compat.screen(client) instanceof EnchantmentScreen screen ? screen.getMenu() : null;
    }

    private static void say(Minecraft client, Component message) {
        if (client.player != null) {
            client.player.sendSystemMessage(message);
        }
    }
}
