package net.welneno.client;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Runs a throw plan at the nearest enchanting table.
 *
 * <h2>The target item is only enchanted once the rolled seed is confirmed.</h2>
 *
 * The seed is rolled on a dummy item. If the new seed doesn't show up on its
 * own, spare items are loaded into the table one at a time so their costs can
 * narrow it down. The target is enchanted only when the seed matches the
 * prediction and the bookshelf power still matches the plan.
 *
 * <h2>Flow</h2>
 * <ol>
 *   <li>Adjust bookshelves to the plan's power, returning borrowed items.</li>
 *   <li>Optionally pick up dropped bookshelves and books.</li>
 *   <li>Throw the planned number of throwaway items.</li>
 *   <li>Enchant the dummy, plus any extra dummy enchants the plan asks for.</li>
 *   <li>Load the target and confirm the rolled seed.</li>
 *   <li>Check shelf power and levels, then enchant the target.</li>
 *   <li>Put the target back where it came from and read the new seed.</li>
 *   <li>Optionally grind the enchanted dummies at a grindstone.</li>
 * </ol>
 */
public final class PlanExecutor {

    /**
     * Stages run roughly top to bottom. CLEARING_SLOT loops back to LOADING_DUMMY once per extra
     * dummy enchant, and VERIFYING can drop back to CLEARING_SLOT when a spare item is left in the
     * table.
     */
    public enum Stage {
        IDLE, ADJUSTING_SHELVES, COLLECTING_DROPS, THROWING, GRINDING,
        OPENING_FOR_DUMMY, LOADING_DUMMY, ENCHANTING_DUMMY,
        OPENING_FOR_TARGET, CLEARING_SLOT, LOADING_TARGET, VERIFYING,
        ENCHANTING_TARGET, RETURNING_ITEM, RESYNCING,
        DONE, ABORTED
    }

    /**
     * A single shared instance, so begin() has to reset every per-plan field before a new plan
     * starts.
     */
    public static final PlanExecutor INSTANCE = new PlanExecutor();

    private static final int TICKS_BETWEEN_THROWS = 1;
    private static final int STAGE_TIMEOUT = 200;
    /** Adjusting shelves gets a longer limit than the other stages. */
    private static final int SHELF_TIMEOUT = 800;
    /** Longest the drop collection may take before the plan carries on. */
    private static final int COLLECT_TIMEOUT = 900;
    private static final float THROW_PITCH = 90f;
    private static final int THROW_AIM_SETTLE = 3;
    /** Ticks to wait for thrown items to come back when the throw slot runs dry. */
    private static final int DROP_RETURN_WAIT = 320;
    /** Ticks to wait for the rolled seed to show up before reading it with spare items. */
    private static final int VERIFY_GRACE = 30;
    /** Longest the seed confirmation may take, counted from entering VERIFYING. */
    private static final int VERIFY_TIMEOUT = 500;
    /** Cap on time spent at the grindstone. */
    private static final int GRIND_TIMEOUT = 1200;
    /** Ticks each loaded spare item is given before moving on to the next. */
    private static final int READ_NARROW_GRACE = 10;

    private Stage stage = Stage.IDLE;

    private ThrowPlanner.Plan plan;
    private ItemStack target;
    private Item dummyItem;
    private int throwHotbarSlot;
    private Item throwItem;
    private BlockPos table;
    /** The seed we expect the dummy roll to produce. */
    private int predictedSeed;

    private int throwsRemaining;
    private int tickCounter;
    private int stageTicks;
    /** Seed just before the dummy roll, so the roll shows up as a change. */
    private int seedBeforeRoll;
    /** Where the target came from, so it can go back in the same slot. */
    private int targetOriginSlot = -1;
    /** Where the throw slot's previous item was moved, so it can be swapped back. */
    private int displacedSlot = -1;
    private boolean loggedOutcome;
    /** The rolled seed was confirmed before the target was enchanted. */
    private boolean seedVerifiedBeforeTarget;

    /** Spare items tried one at a time to read the seed after the enchant. */
    private List<Item> resyncItems = List.of();
    private int resyncIndex;
    private int resyncItemTicks;
    /** Spare items tried one at a time to confirm the rolled seed. */
    private List<Item> verifyItems = List.of();
    private int verifyIndex;
    private int verifyItemTicks;

    /** Player state captured at begin(), restored when the plan ends. */
    private float savedPitch;
    private float savedYaw;
    private int savedHotbarSlot;

    private BookshelfAdjuster shelfAdjuster;
    private DropCollector dropCollector;
    private Disenchanter disenchanter;
    /** Guards against recording the same throwaway into the ledger twice. */
    private boolean dummyRecorded;
    /** Extra dummy enchants completed toward the plan's requested count. */
    private int extrasDone;
    /** Ticks spent waiting for thrown items to come back for refilling. */
    private int waitingForDrops;
    /** Set once a tidy-up pass has been attempted, so abort() won't re-run it. */
    private boolean tidiedUp;

    private PlanExecutor() {}

    public Stage stage() {
        return stage;
    }

    public boolean isRunning() {
        // GRINDING counts as running, so a plan that was aborted but went on to the grindstone
        // tidy-up is running again until grinding ends.
        return stage != Stage.IDLE && stage != Stage.DONE && stage != Stage.ABORTED;
    }

    public ThrowPlanner.Plan plan() {
        return plan;
    }

    public void begin(Minecraft client, ThrowPlanner.Plan plan, ItemStack target,
                      Item dummyItem, int throwHotbarSlot, Item chosenThrowItem, int predictedSeed) {
        this.plan = plan;
        this.target = target.copy();
        this.dummyItem = dummyItem;
        this.throwHotbarSlot = throwHotbarSlot;
        this.predictedSeed = predictedSeed;
        this.throwsRemaining = plan.throwCount();
        this.tickCounter = 0;
        this.stageTicks = 0;
        this.targetOriginSlot = -1;
        this.displacedSlot = -1;
        this.loggedOutcome = false;
        this.dummyRecorded = false;
        this.extrasDone = 0;
        this.waitingForDrops = 0;
        this.tidiedUp = false;
        this.disenchanter = null;
        this.shelfAdjuster = null;
        this.seedVerifiedBeforeTarget = false;
        this.resyncItems = List.of();
        this.resyncIndex = 0;
        this.resyncItemTicks = 0;
        this.verifyItems = List.of();
        this.verifyIndex = 0;
        this.verifyItemTicks = 0;

        // Capture state before anything moves, so we can put it back.
        if (client.player != null) {
            this.savedPitch = client.player.getXRot();
            this.savedYaw = client.player.getYRot();
            this.savedHotbarSlot = client.player.getInventory().getSelectedSlot();
        }
        // The table is cleared before the early aborts, so a failed begin() never keeps the
        // previous plan's table.
        this.table = null;
        if (client.player == null || client.level == null) {
            abort(client, "no player");
            return;
        }
        this.table = TableSurvey.nearestTable(client.level, client.player);
        if (this.table == null) {
            abort(client, "no enchanting table within reach — stand next to one first");
            return;
        }

        // Put the throw item into the throw slot if it isn't there already.
        this.throwItem = null;
        if (this.throwsRemaining > 0) {
            client.player.getInventory().setSelectedSlot(throwHotbarSlot);
            this.throwItem = chosenThrowItem;
            if (!client.player.getInventory().getItem(throwHotbarSlot).is(this.throwItem)) {
                // A swap-back is only needed when the slot held something else. An empty slot had
                // nothing displaced.
                boolean snapBackNeeded = !client.player.getInventory().getItem(throwHotbarSlot).isEmpty();
                int from = TableAutomation.replenishThrowSlot(client, this.throwItem, throwHotbarSlot);
                // The slot's previous item went to `from`; remember it so the
                // swap can be undone once the plan ends.
                this.displacedSlot = snapBackNeeded ? from : -1;
            }
        }

        // An unreadable power reads as -1 and is compared like any other value.
        int currentShelves = TableSurvey.powerNear(client.level, client.player).orElse(-1);
        if (currentShelves != plan.power()) {
            this.shelfAdjuster = new BookshelfAdjuster(table, plan.power(), client.player.getDirection());
            this.stage = Stage.ADJUSTING_SHELVES;
        } else {
            // Nothing to do — skip straight to throwing.
            this.shelfAdjuster = null;
            this.stage = Stage.THROWING;
        }

        String shelfNote = shelfAdjuster == null
                ? "" : ", shelves %d → %d".formatted(currentShelves, plan.power());
        say(client, Component.literal("Going for %s (%d thrown%s)."
                .formatted(OracleSession.describe(plan.outcome()).getString(),
                        plan.throwCount(), shelfNote)).withStyle(ChatFormatting.AQUA));
    }

    public void abort(Minecraft client, String reason) {
        // Stop any running helpers, put the player back as they were, and
        // start the grindstone tidy-up if the user wants it.
        stage = Stage.ABORTED;
        if (dropCollector != null) {
            dropCollector.cancel(client);
            dropCollector = null;
        }
        if (disenchanter != null) {
            disenchanter.cancel(client);
            disenchanter = null;
        }
        // Return anything borrowed for the shelf adjustment.
        if (shelfAdjuster != null) {
            shelfAdjuster.returnBorrowed(client);
        }
        restorePlayer(client);
        say(client, Component.literal("Plan aborted: " + reason).withStyle(ChatFormatting.RED));
        // tidiedUp keeps a second abort from starting the grindstone pass again. Entering GRINDING
        // here moves the stage off ABORTED, so tick() keeps driving the disenchanter.
        if (!tidiedUp && OracleConfig.disenchantDummies() && !DummyLedger.isEmpty()) {
            tidiedUp = true;
            disenchanter = Disenchanter.create(client);
            if (disenchanter != null) {
                advance(Stage.GRINDING);
            }
        }
    }

    /** Put back aim, the throw slot's previous item, and the hotbar slot. */
    private void restorePlayer(Minecraft client) {
        if (client.player == null) return;
        restoreAim(client);
        // Undo the slot swap so the user's own item is back in the throw slot.
        undoThrowSwap(client);
        if (Inventory.isHotbarSlot(savedHotbarSlot)) {
            client.player.getInventory().setSelectedSlot(savedHotbarSlot);
        }
    }

    /** Swap the throw slot's previous item back into the throw slot. */
    private void undoThrowSwap(Minecraft client) {
        if (displacedSlot < 0) return;
        TableAutomation.swapSlots(client, displacedSlot, throwHotbarSlot);
        displacedSlot = -1;
    }

    private void restoreAim(Minecraft client) {
        if (client.player == null) return;
        client.player.setXRot(savedPitch);
        client.player.setYRot(savedYaw);
        client.player.setYHeadRot(savedYaw);
    }

    public void tick(Minecraft client) {
        if (!isRunning() || client.player == null) return;

        // The confirmation has its own, longer deadline.
        if (stage == Stage.VERIFYING && stageTicks > VERIFY_TIMEOUT) {
            abort(client, "couldn't confirm the rolled seed in time — stopped before touching your item");
            return;
        }

        // Grinding runs after the target is done or the plan was aborted, so running out of time
        // here ends quietly as DONE instead of aborting.
        if (stage == Stage.GRINDING && stageTicks > GRIND_TIMEOUT) {
            disenchanter.cancel(client);
            disenchanter = null;
            stage = Stage.DONE;
            if (!DummyLedger.isEmpty()) {
                say(client, Component.literal("Ran out of time at the grindstone — %d throwaway%s still enchanted."
                        .formatted(DummyLedger.size(), DummyLedger.size() == 1 ? "" : "s"))
                        .withStyle(ChatFormatting.GRAY));
            }
            return;
        }

        // The increment comes first in the condition, so it runs every tick whatever the stage.
        // The first tick in a stage sees stageTicks = 1.
        if (++stageTicks > STAGE_TIMEOUT
                && stage != Stage.THROWING && stage != Stage.ADJUSTING_SHELVES
                && stage != Stage.COLLECTING_DROPS && stage != Stage.VERIFYING
                && stage != Stage.GRINDING) {
            // Past ENCHANTING_TARGET an abort would report a failure for an item that was already
            // enchanted.
            if (stage == Stage.RETURNING_ITEM || stage == Stage.RESYNCING) {
                // The target is already enchanted — wind down instead of
                // aborting over a stalled return or an inconclusive seed read.
                concludeResync(client);
                return;
            }
            abort(client, "stage " + stage + " timed out — is the table blocked or the item missing?");
            return;
        }
        // Checked after the increment, so shelf adjustment gets 800 ticks instead of the general
        // 200.
        if (stage == Stage.ADJUSTING_SHELVES && stageTicks > SHELF_TIMEOUT) {
            abort(client, "bookshelf adjustment stalled — check tools and space around the table");
            return;
        }
        if (stage == Stage.COLLECTING_DROPS && stageTicks > COLLECT_TIMEOUT) {
            // A stuck sweep is not worth throwing the whole plan away — carry on.
            finishCollecting(client, "Drop collection took too long — carrying on.");
            return;
        }

        switch (stage) {
            case ADJUSTING_SHELVES -> tickAdjustShelves(client);
            case COLLECTING_DROPS -> tickCollectDrops(client);
            case THROWING -> tickThrowing(client);
            case GRINDING -> tickGrinding(client);
            case OPENING_FOR_DUMMY -> tickOpen(client, Stage.LOADING_DUMMY);
            case LOADING_DUMMY -> tickLoad(client, TableAutomation.isItem(dummyItem),
                    "dummy item", Stage.ENCHANTING_DUMMY);
            case ENCHANTING_DUMMY -> tickEnchantDummy(client);
            case OPENING_FOR_TARGET -> tickOpen(client, Stage.CLEARING_SLOT);
            case CLEARING_SLOT -> tickClearSlot(client);
            case LOADING_TARGET -> tickLoad(client, TableAutomation.sameItemAs(target),
                    target.getHoverName().getString(), Stage.VERIFYING);
            case VERIFYING -> tickVerifying(client);
            case ENCHANTING_TARGET -> tickEnchantTarget(client);
            case RETURNING_ITEM -> tickReturnItem(client);
            case RESYNCING -> tickResync(client);
            // IDLE/DONE/ABORTED: isRunning() returns false above.
            default -> {
            }
        }
    }

    private void advance(Stage next) {
        stage = next;
        stageTicks = 0;
    }

    private void tickAdjustShelves(Minecraft client) {
        BookshelfAdjuster.Result result = shelfAdjuster.tick(client);
        switch (result) {
            case DONE -> {
                shelfAdjuster.returnBorrowed(client);
                // Ensure throw slot is set for the next stage.
                if (throwsRemaining > 0) {
                    // Reselected so the throw stage drops from the throw slot whatever the
                    // adjustment left selected.
                    client.player.getInventory().setSelectedSlot(throwHotbarSlot);
                }
                // Pick up the dropped shelves and books before throwing anything.
                if (OracleConfig.collectDrops()) {
                    dropCollector = new DropCollector(client.player.position(),
                            stack -> stack.is(Items.BOOKSHELF) || stack.is(Items.BOOK));
                    advance(Stage.COLLECTING_DROPS);
                } else {
                    advance(Stage.THROWING);
                }
            }
            case FAILED -> {
                shelfAdjuster.returnBorrowed(client);
                abort(client, shelfAdjuster.failureReason());
            }
            default -> {}
        }
    }

    private void tickCollectDrops(Minecraft client) {
        DropCollector.Result result = dropCollector.tick(client);
        if (result == DropCollector.Result.WORKING) {
            return;
        }
        // A failed collection only leaves a note; the plan carries on.
        String note = result == DropCollector.Result.FAILED && !dropCollector.failureReason().isEmpty()
                ? dropCollector.failureReason() : null;
        int picked = dropCollector.collected();
        double away = dropCollector.distanceFromOrigin(client);
        // Drift under one block counts as staying put and only the pickup count is reported.
        if (away > 1.0) {
            // The collection moved the player away from where they started.
            say(client, Component.literal(
                    "Picked up %d, and you're %.1f blocks from where you started."
                            .formatted(picked, away))
                    .withStyle(ChatFormatting.YELLOW));
        } else if (picked > 0) {
            say(client, Component.literal("Picked up %d drop%s."
                    .formatted(picked, picked == 1 ? "" : "s"))
                    .withStyle(ChatFormatting.GRAY));
        }
        finishCollecting(client, note);
    }

    private void finishCollecting(Minecraft client, String note) {
        dropCollector = null;
        if (note != null) {
            say(client, Component.literal(note).withStyle(ChatFormatting.YELLOW));
        }
        // The collector may have turned the player. The aim from begin() is restored, and
        // tickThrowing then sets its own pitch.
        restoreAim(client);
        if (throwsRemaining > 0) {
            client.player.getInventory().setSelectedSlot(throwHotbarSlot);
        }
        advance(Stage.THROWING);
    }

    // --- throws -----------------------------------------------------------

    private void tickThrowing(Minecraft client) {
        if (throwsRemaining <= 0) {
            // Undoes the straight-down pitch used while throwing.
            restoreAim(client);
            advance(Stage.OPENING_FOR_DUMMY);
            return;
        }
        // Look straight down while throwing.
        client.player.setXRot(THROW_PITCH);

        // Give the aim a few ticks to settle before the first throw.
        if (stageTicks <= THROW_AIM_SETTLE) {
            return;
        }

        // With TICKS_BETWEEN_THROWS at 1, ++tickCounter is never below 1, so one item is thrown
        // every tick after the aim settles.
        if (++tickCounter < TICKS_BETWEEN_THROWS) {
            return;
        }
        tickCounter = 0;

        if (client.player.getInventory().getSelectedItem().isEmpty()) {
            // The throw slot is empty: refill it from the inventory, or wait
            // for thrown items to be picked back up.
            if (throwItem != null
                    && TableAutomation.replenishThrowSlot(client, throwItem, throwHotbarSlot) >= 0) {
                waitingForDrops = 0;
                return;
            }
            // Counted once per throw attempt. At one attempt per tick that allows 320 ticks for
            // thrown items to be picked back up before aborting.
            if (++waitingForDrops <= DROP_RETURN_WAIT) {
                return;
            }
            abort(client, "ran out of throwaway items (" + throwsRemaining + " left) — none came back either");
            return;
        }
        waitingForDrops = 0;

        // drop(false) drops a single item from the selected stack.
        if (client.player.drop(false)) {
            throwsRemaining--;
            OracleSession.INSTANCE.notifyThrow();
        } else {
            abort(client, "a throw was rejected with " + throwsRemaining + " left");
        }
    }

    // --- enchanting table interaction ------------------------------------

    private void tickOpen(Minecraft client, Stage next) {
        if (openMenu(client) != null) {
            advance(next);
            return;
        }
        // The table is opened only on the first tick of the stage. Later ticks just wait for the
        // screen, and the 200-tick stage timeout aborts if it never appears.
        if (stageTicks == 1) {
            TableAutomation.openTable(client, table);
        }
        // Opening can fail (blocked faces, obstructed); the stage timeout covers it.
    }

    /**
     * Empties the item slot, recording an enchanted dummy in the ledger once.
     * When the slot is empty, loops back to roll each planned extra dummy
     * enchant, then moves on to loading the target.
     */
    private void tickClearSlot(Minecraft client) {
        EnchantmentMenu menu = openMenu(client);
        if (menu == null) {
            advance(Stage.OPENING_FOR_TARGET);
            return;
        }
        // Slot 0 is the item slot. QUICK_MOVE is sent again every tick until the slot reads empty,
        // so dummyRecorded keeps one enchanted dummy from being recorded on each of those ticks.
        if (!menu.getSlot(0).getItem().isEmpty()) {
            if (!dummyRecorded && !EnchantmentHelper
                    .getEnchantmentsForCrafting(menu.getSlot(0).getItem()).isEmpty()) {
                DummyLedger.record(menu.getSlot(0).getItem());
                dummyRecorded = true;
            }
            client.gameMode.handleContainerInput(menu.containerId, 0, 0, ContainerInput.QUICK_MOVE, client.player);
        } else if (extrasDone < plan.extraEnchants()) {
            extrasDone++;
            dummyRecorded = false;
            advance(Stage.LOADING_DUMMY);
        } else {
            advance(Stage.LOADING_TARGET);
        }
    }

    /**
     * Loads lapis and the wanted item into the table, leaving either alone if
     * it is already there, and moves on once the costs are ready.
     */
    private void tickLoad(Minecraft client, Predicate<ItemStack> want,
                          String label, Stage next) {
        EnchantmentMenu menu = openMenu(client);
        if (menu == null) {
            // The table was closed, so this goes back to the opening stage that matches what is
            // being loaded.
            advance(stage == Stage.LOADING_DUMMY ? Stage.OPENING_FOR_DUMMY : Stage.OPENING_FOR_TARGET);
            return;
        }
        // If the slot is already filled the move is skipped. A move that reports -1 is followed by
        // a second look at the slot, and this aborts only when both show nothing.
        if (!TableAutomation.lapisSlotFilled(menu)
                && TableAutomation.quickMoveInto(client, menu, TableAutomation.isLapis()) < 0
                && !TableAutomation.lapisSlotFilled(menu)) {
            abort(client, "no lapis lazuli in inventory");
            return;
        }
        if (!TableAutomation.itemSlotHolds(menu, want)) {
            int from = TableAutomation.quickMoveInto(client, menu, want);
            if (from < 0 && !TableAutomation.itemSlotHolds(menu, want)) {
                abort(client, "no " + label + " in inventory");
                return;
            }
            // Remember where the target came from so it can be put back there.
            if (stage == Stage.LOADING_TARGET && from >= 0 && targetOriginSlot < 0) {
                targetOriginSlot = from;
            }
        }
        if (TableAutomation.itemSlotHolds(menu, want)
                && TableAutomation.lapisSlotFilled(menu)
                && costReady(menu)) {
            advance(next);
        }
    }

    /**
     * Whether the costs show the next click can be made: some usable slot for
     * the dummy, or a positive cost in the target's slot.
     */
    private boolean costReady(EnchantmentMenu menu) {
        if (stage == Stage.LOADING_DUMMY) {
            // Integer.MAX_VALUE ignores the player's levels, so any slot with a positive cost
            // means the dummy's costs have arrived.
            return dummySlotToClick(menu, Integer.MAX_VALUE) >= 0;
        }
        // The target needs a cost in the plan's own slot. A cost shown only in another slot does
        // not count.
        return menu.costs[plan.targetSlot()] > 0;
    }

    /**
     * The first slot whose cost is positive, no more than {@code levels}, and
     * whose level requirement (slot + 1) is met; -1 if there is none.
     */
    private static int dummySlotToClick(EnchantmentMenu menu, int levels) {
        for (int slot = 0; slot < 3; slot++) {
            // For example, with costs {0, 5, 12}: at 6 levels this returns slot 1, at 4 levels it
            // returns -1 because 5 is more than 4, and with MAX_VALUE it returns 1.
            if (menu.costs[slot] > 0 && menu.costs[slot] <= levels && levels >= slot + 1) {
                return slot;
            }
        }
        return -1;
    }

    private void tickEnchantDummy(Minecraft client) {
        EnchantmentMenu menu = openMenu(client);
        if (menu == null) {
            advance(Stage.OPENING_FOR_DUMMY);
            return;
        }
        int slot = dummySlotToClick(menu, client.player.experienceLevel);
        if (slot < 0) {
            // No costs at all: reopen and load again. Otherwise the player
            // simply lacks the levels.
            if (dummySlotToClick(menu, Integer.MAX_VALUE) < 0) {
                advance(Stage.OPENING_FOR_DUMMY);
                return;
            }
            if (plan.extraEnchants() > 0) {
                abort(client, "ran out of levels part-way through the throwaway rolls (%d of %d done)"
                        .formatted(extrasDone, plan.extraEnchants()));
            } else {
                abort(client, "not enough levels to roll the seed on the dummy");
            }
            return;
        }
        // Remember the seed so the roll shows up as a change.
        seedBeforeRoll = OracleSession.INSTANCE.currentSeed();
        client.gameMode.handleInventoryButtonClick(menu.containerId, slot);
        // The screen is usually still open, so OPENING_FOR_TARGET moves straight on to
        // CLEARING_SLOT, which takes the rolled dummy out.
        advance(Stage.OPENING_FOR_TARGET);
    }

    /**
     * Waits for the session to see the seed change after the dummy roll and
     * checks it against the prediction. If it hasn't shown up after a grace
     * period, spare items are loaded one at a time so their costs can narrow
     * the seed down.
     */
    private void tickVerifying(Minecraft client) {
        OracleSession session = OracleSession.INSTANCE;
        // Until the current seed differs from seedBeforeRoll, the session has not picked up the
        // roll, so it is not treated as a mismatch.
        if (session.isSolved() && session.currentSeed() != seedBeforeRoll) {
            // A wrong seed aborts here, before the target's button is ever clicked.
            if (session.currentSeed() != predictedSeed) {
                abort(client, driftExplanation(session,
                        "seed came out %08X, expected %08X".formatted(session.currentSeed(), predictedSeed)));
                return;
            }
            seedVerifiedBeforeTarget = true;
            // Confirmed: if a spare item is in the slot instead of the
            // target, clear it and load the target again.
            EnchantmentMenu menu = openMenu(client);
            // The spare-item reads below can leave a spare in the slot. It has to go before the
            // target is enchanted.
            if (menu != null && !TableAutomation.itemSlotHolds(menu, TableAutomation.sameItemAs(target))) {
                advance(Stage.CLEARING_SLOT);
                return;
            }
            advance(Stage.ENCHANTING_TARGET);
            return;
        }
        // Give the new seed a moment to show up before reading it with spare items.
        if (stageTicks < VERIFY_GRACE) return;

        EnchantmentMenu menu = openMenu(client);
        if (menu == null) {
            advance(Stage.OPENING_FOR_TARGET);
            return;
        }
        // The candidate list is built once per plan. If it comes back empty, the index check below
        // aborts on the same tick.
        if (verifyItems.isEmpty()) {
            verifyItems = InventoryScan.dummyCandidates(client.player.getInventory(), target);
            verifyIndex = 0;
            verifyItemTicks = 0;
        }
        if (verifyIndex >= verifyItems.size()) {
            // Every spare item was tried and the seed is still unknown;
            // continuing blind would risk the target.
            abort(client, "couldn't pin the rolled seed with anything in your inventory"
                    + " — stopped before touching your item"
                    + " (more varied spare enchantables would help)");
            return;
        }
        switch (loadForRead(client, menu, verifyItems.get(verifyIndex))) {
            case LOADED -> {
                // Each spare is held for 10 ticks after its costs appear, then the next one is
                // tried. For example, 5 spares take at least 50 ticks on top of loading, all
                // within the 500-tick limit.
                if (++verifyItemTicks >= READ_NARROW_GRACE) {
                    verifyIndex++;
                    verifyItemTicks = 0;
                }
            }
            case UNAVAILABLE -> {
                verifyIndex++;
                verifyItemTicks = 0;
            }
            case NO_LAPIS -> abort(client, "out of lapis before the seed could be confirmed"
                    + " — stopped before touching your item");
            default -> {
            } // WAITING: the slot is being emptied or the costs aren't in yet
        }
    }

    private static String driftExplanation(OracleSession session, String reason) {
        // A drift of zero or less means no experience gain is known to have moved the seed.
        if (session.lastDrift() <= 0) {
            return reason + " — nothing risked, your item is untouched";
        }
        return reason + " — something gave you experience mid-plan (%d draws), which moves the seed. "
                .formatted(session.lastDrift()) + "Calibration was kept, so just run the plan again";
    }

    private enum ReadLoad { LOADED, WAITING, UNAVAILABLE, NO_LAPIS }

    /**
     * One read: move any other item out of the slot, load lapis and the
     * wanted spare item, and report LOADED once at least one cost is shown.
     */
    private ReadLoad loadForRead(Minecraft client, EnchantmentMenu menu, Item want) {
        // Only one action per tick: a different item is moved out first and the next call
        // continues the loading.
        if (!menu.getSlot(0).getItem().isEmpty()
                && !TableAutomation.itemSlotHolds(menu, TableAutomation.isItem(want))) {
            client.gameMode.handleContainerInput(menu.containerId, 0, 0, ContainerInput.QUICK_MOVE, client.player);
            return ReadLoad.WAITING;
        }
        if (!TableAutomation.lapisSlotFilled(menu)
                && TableAutomation.quickMoveInto(client, menu, TableAutomation.isLapis()) < 0
                && !TableAutomation.lapisSlotFilled(menu)) {
            return ReadLoad.NO_LAPIS;
        }
        if (!TableAutomation.itemSlotHolds(menu, TableAutomation.isItem(want))
                && TableAutomation.quickMoveInto(client, menu, TableAutomation.isItem(want)) < 0) {
            return ReadLoad.UNAVAILABLE; // not in the inventory — try the next candidate
        }
        // No costs shown yet: wait for them.
        if (menu.costs[0] <= 0 && menu.costs[1] <= 0 && menu.costs[2] <= 0) {
            return ReadLoad.WAITING;
        }
        return ReadLoad.LOADED;
    }

    private void tickEnchantTarget(Minecraft client) {
        EnchantmentMenu menu = openMenu(client);
        if (menu == null) {
            advance(Stage.OPENING_FOR_TARGET);
            return;
        }
        // Rechecked on the click tick itself, since the cost seen while loading may have been
        // cleared since then.
        if (menu.costs[plan.targetSlot()] <= 0) {
            abort(client, "target slot lost its cost after confirming — stopped before enchanting");
            return;
        }
        // Don't enchant with stale shelf power — abort if it drifted.
        int shelves = TableSurvey.powerNear(client.level, client.player).orElse(-1);
        // Shelf power is read again just before the click, so a shelf changed during throwing or
        // verifying stops the enchant.
        if (shelves != plan.power()) {
            abort(client, "bookshelves are %d, plan needs %d — stopped before enchanting"
                    .formatted(shelves, plan.power()));
            return;
        }
        if (client.player.experienceLevel < menu.costs[plan.targetSlot()]) {
            abort(client, "not enough levels for the final enchant (need "
                    + menu.costs[plan.targetSlot()] + ")");
            return;
        }
        client.gameMode.handleInventoryButtonClick(menu.containerId, plan.targetSlot());
        // Let the session know an enchant was performed.
        OracleSession.INSTANCE.onEnchantPerformed();
        say(client, Component.literal("Done — your item now has: ")
                .withStyle(ChatFormatting.GREEN)
                .append(OracleSession.describe(plan.outcome())));
        advance(Stage.RETURNING_ITEM);
    }

    private void tickReturnItem(Minecraft client) {
        EnchantmentMenu menu = openMenu(client);
        if (menu == null) {
            // The table was closed; nothing left to return from it.
            stage = Stage.DONE;
            restorePlayer(client);
            return;
        }
        ItemStack inSlot = menu.getSlot(0).getItem();
        if (inSlot.isEmpty()) {
            advance(Stage.RESYNCING);
            return;
        }
        // Log the prediction check once, while the item is still in the slot.
        if (!loggedOutcome) {
            logOutcomeCheck(client, inSlot);
            loggedOutcome = true;
        }
        if (targetOriginSlot >= 0) {
            TableAutomation.returnItemToSlot(client, menu, targetOriginSlot);
        } else {
            // It was already in the slot when the plan started.
            client.gameMode.handleContainerInput(menu.containerId, 0, 0, ContainerInput.QUICK_MOVE, client.player);
        }
        // Repeats every tick until the slot reads empty.
    }

    /**
     * Gives up on reading the new seed, warning if the seed was never
     * confirmed, and winds the plan down.
     */
    private void concludeResync(Minecraft client) {
        if (!seedVerifiedBeforeTarget) {
            say(client, Component.literal("Couldn't confirm the new seed — re-calibrate before your next plan.")
                    .withStyle(ChatFormatting.RED));
        }
        finishResync(client);
    }

    private void tickResync(Minecraft client) {
        EnchantmentMenu menu = openMenu(client);
        if (menu == null) {
            stage = Stage.DONE;
            restorePlayer(client);
            return;
        }
        // The session has moved past the predicted seed: the new seed is known.
        OracleSession session = OracleSession.INSTANCE;
        // After the enchant, any solved seed other than the predicted one is the new seed, so no
        // read with spare items is needed.
        if (session.isSolved() && session.currentSeed() != predictedSeed) {
            finishResync(client);
            return;
        }
        if (resyncItems.isEmpty()) {
            // ItemStack.EMPTY is passed here because the target is back in the inventory by now.
            resyncItems = InventoryScan.dummyCandidates(client.player.getInventory(), ItemStack.EMPTY);
            resyncIndex = 0;
            resyncItemTicks = 0;
        }
        if (resyncIndex >= resyncItems.size()) {
            concludeResync(client);
            return;
        }
        switch (loadForRead(client, menu, resyncItems.get(resyncIndex))) {
            case LOADED -> {
                if (++resyncItemTicks >= READ_NARROW_GRACE) {
                    resyncIndex++;
                    resyncItemTicks = 0;
                }
            }
            case UNAVAILABLE -> {
                resyncIndex++;
                resyncItemTicks = 0;
            }
            // Running out of lapis only ends the read. The target is already enchanted, so there
            // is nothing to abort.
            case NO_LAPIS -> concludeResync(client);
            default -> { } // WAITING
        }
    }

    /** Empties the table, closes it, and starts the tidy-up if wanted. */
    private void finishResync(Minecraft client) {
        // Also reached from concludeResync, so the slot may still hold a spare item from the read.
        EnchantmentMenu menu = openMenu(client);
        if (menu != null && !menu.getSlot(0).getItem().isEmpty()) {
            // Move anything left in the slot back to the inventory.
            client.gameMode.handleContainerInput(menu.containerId, 0, 0, ContainerInput.QUICK_MOVE, client.player);
        }
        if (client.player != null) {
            client.player.closeContainer();
        }
        restorePlayer(client);
        // Grind the enchanted throwaways if the user wants it.
        if (OracleConfig.disenchantDummies()) {
            // Set even when no grindstone is found, so a later abort() won't try the tidy-up
            // again.
            tidiedUp = true;
            disenchanter = Disenchanter.create(client);
            if (disenchanter != null) {
                advance(Stage.GRINDING);
                return;
            }
            if (!DummyLedger.isEmpty()) {
                say(client, Component.literal("No grindstone nearby — left %d throwaway%s enchanted."
                        .formatted(DummyLedger.size(), DummyLedger.size() == 1 ? "" : "s"))
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        // Reached only when grinding did not start. Otherwise tickGrinding sets DONE when it
        // finishes.
        stage = Stage.DONE;
    }

    private void tickGrinding(Minecraft client) {
        Disenchanter.Result result = disenchanter.tick(client);
        // WORKING keeps the disenchanter running. Any other result ends the plan.
        if (result == Disenchanter.Result.WORKING) return;
        int cleared = disenchanter.cleared();
        if (cleared > 0) {
            say(client, Disenchanter.summary(cleared));
        } else if (result == Disenchanter.Result.FAILED && !disenchanter.failureReason().isEmpty()) {
            // Only report failures that come with a reason.
            say(client, Component.literal("Couldn't tidy up the throwaways: "
                            + disenchanter.failureReason())
                    .withStyle(ChatFormatting.GRAY));
        }
        disenchanter = null;
        stage = Stage.DONE;
        restorePlayer(client);
    }

    /** Compares the predicted outcome with what the item actually holds. */
    private void logOutcomeCheck(Minecraft client, ItemStack enchanted) {
        ItemEnchantments actual = EnchantmentHelper.getEnchantmentsForCrafting(enchanted);
        StringBuilder actualStr = new StringBuilder();
        actual.entrySet().forEach(e -> actualStr.append(e.getKey().value().description().getString())
                .append(' ').append(e.getIntValue()).append("; "));
        String predicted = OracleSession.describe(plan.outcome()).getString();
        // Only the number of enchantments is compared, not their kinds or levels.
        boolean sizeMatch = actual.size() == plan.outcome().size();
        WelneNoClient.LOG.info("outcome check seed={} predicted=[{}] actual=[{}] sizeMatch={}",
                "%08X".formatted(predictedSeed), predicted, actualStr.toString().trim(), sizeMatch);
        if (!sizeMatch) {
            WelneNoClient.LOG.warn("PREDICTION MISMATCH — please report this seed and item");
        }
    }

    // --- helpers ----------------------------------------------------------

    private static EnchantmentMenu openMenu(Minecraft client) {
        // The menu exists only while the enchanting screen is shown. A closed screen reads as
        // null, and every stage uses that to reopen or wind down.
        return client.gui.screen() instanceof EnchantmentScreen screen ? screen.getMenu() : null;
    }

    private static void say(Minecraft client, Component message) {
        if (client.player != null) {
            client.player.sendSystemMessage(message);
        }
    }
}
