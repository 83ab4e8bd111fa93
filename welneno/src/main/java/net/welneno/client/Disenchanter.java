package net.welneno.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.GrindstoneScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Grinds down the enchanted throwaways recorded in {@link DummyLedger}, one at a time, at a nearby
 * grindstone. Each ledger entry is matched against the open menu's inventory slots with
 * {@link DummyLedger#matches} and quick-moved into the grindstone's input.
 *
 * <p>Stages, all timed out: <b>open</b> — right-click the grindstone until the menu is up; <b>load</b>
 * — find the next ledger entry's twin in the player's inventory slots of the menu and quick-move it
 * into the input; <b>take</b> — once the grindstone has produced the output, quick-move it out and
 * retire the ledger entry; then back to load for the next, until the ledger is empty. The menu is then
 * closed and the run waits for orb draws to go quiet before reporting done.
 *
 * <p>The grindstone is sought in a 6-block box around the player. One boxed in on every side wins
 * over an open one; among equals, the nearest wins.
 */
public final class Disenchanter {

    public enum Result {
        WORKING, DONE, FAILED
    }

    /**
     * FINISHED ends both success and failure; once in it, tick() returns DONE.
     */
    private enum Stage {
        OPENING, LOADING, TAKING, SETTLING, FINISHED
    }

    /**
     * The grindstone's own slots are 0 to 2: two inputs, then the result. The player's inventory
     * follows from 3, as findSlot assumes. Only the first input is ever loaded or checked.
     */
    private static final int INPUT = 0;
    /**
     * Slot 1 is the second grindstone input and is never used here.
     */
    private static final int RESULT = 2;
    private static final int SEARCH_RADIUS = 6;
    /**
     * Ticks allowed in OPENING before giving up. The use is sent once, on the first tick, and the
     * remaining ticks only wait for the screen.
     */
    private static final int OPEN_TIMEOUT = 60;
    /** Ticks to wait after loading before reading the result slot. */
    private static final int SETTLE_TICKS = 2;
    /** Ticks to wait for a result before pulling the input back out. */
    private static final int STAGE_TIMEOUT = 100;
    /**
     * How long no new orb draw must be seen before the run ends, and the hard limit on that wait.
     * Orb draws are counted by {@link OracleSession#totalOrbDraws}.
     */
    private static final int ORB_QUIET_TICKS = 20;       // 1 game second
    /**
     * Caps the settle wait at 200 ticks, even if orbs keep arriving.
     */
    private static final int ORB_SETTLE_TIMEOUT = 200;   // 10 game seconds

    /** Current stage, and ticks spent in it. */
    private Stage stage = Stage.OPENING;
    private int stageTicks;
    /**
     * Successful takes, including one whose input was already in place when loading began.
     */
    private int cleared;
    private String failureReason = "";
    /** The entry whose twin is on its way through the grindstone, retired on a successful take. */
    private DummyLedger.Entry pending;

    // Settle-wait: the orb draw count last seen, and for how long nothing new has come.
    private int lastOrbDraws;
    private int quietTicks;

    private final BlockPos grindstone;

    private Disenchanter(BlockPos grindstone) {
        this.grindstone = grindstone;
    }

    /** Null when there is nothing to grind or no grindstone near the player. */
    public static Disenchanter create(Minecraft client) {
        if (client.player == null || client.level == null || DummyLedger.isEmpty()) {
            return null;
        }
        BlockPos found = nearestGrindstone(client.level, client.player.blockPosition());
        return found == null ? null : new Disenchanter(found);
    }

    public int cleared() {
        return cleared;
    }

    public String failureReason() {
        return failureReason;
    }

    /**
     * Once FINISHED, whether by finishing, failing or cancel, every later tick returns DONE.
     */
    public Result tick(Minecraft client) {
        if (client.player == null || client.level == null) {
            return fail("no world");
        }
        // Counted before dispatch, so the first tick after advance() sees 1. The single use in
        // tickOpen and the settle wait in tickTake rely on that.
        stageTicks++;
        return switch (stage) {
            case OPENING -> tickOpen(client);
            case LOADING -> tickLoad(client);
            case TAKING -> tickTake(client);
            case SETTLING -> tickSettle(client);
            case FINISHED -> Result.DONE;
        };
    }

    private Result tickOpen(Minecraft client) {
        if (menu(client) != null) {
            return advance(Stage.LOADING);
        }
        // A stage that falls back to OPENING because the screen closed starts again at 1, so each
        // reopen sends exactly one use.
        if (stageTicks == 1) {
            // Uses the grindstone's centre from above, sent only on the first tick.
            client.gameMode.useItemOn(client.player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(grindstone), Direction.UP, grindstone, false));
        } else if (stageTicks > OPEN_TIMEOUT) {
            return fail("couldn't open the grindstone");
        }
        return Result.WORKING;
    }

    /** Put one ledgered throwaway in, or finish when none of them are here any more. */
    private Result tickLoad(Minecraft client) {
        GrindstoneMenu menu = menu(client);
        if (menu == null) {
            return advance(Stage.OPENING);
        }
        // Something already sits in the input, so wait for its result instead of loading another.
        // pending may be null then; the take still counts it but retires no entry.
        if (!menu.getSlot(INPUT).getItem().isEmpty()) {
            return advance(Stage.TAKING);
        }
        // entries() is a copy, so removing entries inside this loop does not disturb it. Entries
        // are tried in the order they were recorded.
        // Entries without a matching stack are dropped. The first one that is found gets loaded,
        // one per visit to LOADING.
        for (DummyLedger.Entry entry : DummyLedger.entries()) {
            int slot = findSlot(menu, entry);
            if (slot < 0) {
                // The twin is no longer in the inventory — nothing will match it here, so stop
                // waiting on it.
                DummyLedger.remove(entry);
                continue;
            }
            pending = entry;
            // Quick-moving from a player slot sends the stack into the grindstone's input.
            client.gameMode.handleContainerInput(menu.containerId, slot, 0,
                    ContainerInput.QUICK_MOVE, client.player);
            return advance(Stage.TAKING);
        }
        // Reached only when every remaining entry had no twin and was removed, so the ledger is
        // empty here.
        return done(client);
    }

    /** One dummy in: take the result — or move the input back out if no result shows in time. */
    private Result tickTake(Minecraft client) {
        GrindstoneMenu menu = menu(client);
        if (menu == null) {
            return advance(Stage.OPENING);
        }
        // With SETTLE_TICKS at 2, the result slot is first read on the second TAKING tick.
        if (stageTicks < SETTLE_TICKS) {
            return Result.WORKING;
        }
        if (!menu.getSlot(RESULT).getItem().isEmpty()) {
            client.gameMode.handleContainerInput(menu.containerId, RESULT, 0,
                    ContainerInput.QUICK_MOVE, client.player);
            // The entry leaves the ledger only once its result has been taken.
            if (pending != null) {
                DummyLedger.remove(pending);
                pending = null;
            }
            cleared++;
            return advance(Stage.LOADING);
        }
        // Fires on the 101st tick in TAKING. The entry is retired either way, so it is not tried
        // again.
        // After 100 ticks with no result, the input goes back to the inventory and its entry is
        // dropped, so it is not retried.
        if (stageTicks > STAGE_TIMEOUT) {
            // The grindstone refused the input. Pull it back out so the next entry can go in — losing
            // one entry is better than stalling the whole run on it.
            if (!menu.getSlot(INPUT).getItem().isEmpty()) {
                client.gameMode.handleContainerInput(menu.containerId, INPUT, 0,
                        ContainerInput.QUICK_MOVE, client.player);
            }
            if (pending != null) {
                DummyLedger.remove(pending);
                pending = null;
            }
            return advance(Stage.LOADING);
        }
        return Result.WORKING;
    }

    /**
     * Close the menu, then wait for orb draws to go quiet before the run is allowed to end.
     * Closes the grindstone and starts the settle wait, using the current orb draw count as the
     * baseline.
     */
    private Result done(Minecraft client) {
        if (client.player != null) {
            client.player.closeContainer();
        }
        // Snapshot the count now, so only draws after the menu closed reset the quiet wait.
        stageTicks = 0;
        quietTicks = 0;
        lastOrbDraws = OracleSession.INSTANCE.totalOrbDraws();
        stage = Stage.SETTLING;
        return Result.WORKING;
    }

    /** Wait until the orb draw count has stayed unchanged long enough, or the settle timeout passes. */
    private Result tickSettle(Minecraft client) {
        int draws = OracleSession.INSTANCE.totalOrbDraws();
        if (draws != lastOrbDraws) {
            lastOrbDraws = draws;
            quietTicks = 0;
        } else {
            quietTicks++;
        }
        // Ends after 20 straight ticks with an unchanged count, or on tick 201 of settling at the
        // latest.
        if (quietTicks < ORB_QUIET_TICKS && stageTicks <= ORB_SETTLE_TIMEOUT) {
            return Result.WORKING;
        }
        stage = Stage.FINISHED;
        return Result.DONE;
    }

    private Result advance(Stage next) {
        stage = next;
        stageTicks = 0;
        return Result.WORKING;
    }

    /**
     * Stage is set to FINISHED so that later ticks report DONE instead of resuming.
     */
    private Result fail(String reason) {
        failureReason = reason;
        stage = Stage.FINISHED;
        return Result.FAILED;
    }

    /** Close the menu if open and stand down, keeping whatever was finished. */
    public void cancel(Minecraft client) {
        if (client.player != null && menu(client) != null) {
            client.player.closeContainer();
        }
        stage = Stage.FINISHED;
    }

    /**
     * The menu slot holding the ledger entry's twin, searched among the player inventory slots that
     * follow the grindstone's own three; -1 if none matches.
     */
    private static int findSlot(GrindstoneMenu menu, DummyLedger.Entry entry) {
        // Starts past the grindstone's three slots. The first matching slot in menu order wins.
        for (int i = 3; i < menu.slots.size(); i++) {
            ItemStack stack = menu.getSlot(i).getItem();
            if (DummyLedger.matches(entry, stack)) {
                return i;
            }
        }
        return -1;
    }

    private static GrindstoneMenu menu(Minecraft client) {
        // Any other screen, or none, counts as the menu being closed.
        return client.gui.screen() instanceof GrindstoneScreen screen ? screen.getMenu() : null;
    }

    /**
     * The grindstone within a cube around {@code origin}: one boxed in on every side beats an open
     * one, then nearest.
     */
    private static BlockPos nearestGrindstone(Level level, BlockPos origin) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        boolean bestSealed = false;
        int r = SEARCH_RADIUS;
        // A cube 13 blocks on each edge, 2197 positions. betweenClosed hands back one reused
        // mutable position, hence immutable() when one is kept.
        // Scans a 13-block cube centred on the player.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-r, -r, -r), origin.offset(r, r, r))) {
            if (!level.getBlockState(pos).is(Blocks.GRINDSTONE)) {
                continue;
            }
            boolean isSealed = sealed(level, pos);
            // Squared distance between block centres; comparing squares keeps the same order.
            double dist = pos.distToCenterSqr(Vec3.atCenterOf(origin));
            // When sealedness differs, the candidate wins only if it is sealed. Otherwise it must
            // be strictly nearer, so on a tie the first one found stays. The starting values let
            // the first grindstone of either kind win.
            // A sealed grindstone beats an unsealed one at any distance. Within the same kind, the
            // nearer one wins, and ties keep the first found.
            if (isSealed != bestSealed ? isSealed : dist < bestDist) {
                bestSealed = isSealed;
                bestDist = dist;
                // Copied because betweenClosed reuses a single mutable position while it iterates.
                best = pos.immutable();
            }
        }
        return best;
    }

    /**
     * True when every side of the block is a full collision cube.
     */
    private static boolean sealed(Level level, BlockPos pos) {
        // All six sides, above and below included.
        for (Direction side : Direction.values()) {
            BlockPos neighbour = pos.relative(side);
            // All six faces must be full blocks. Air, a slab or any partial block leaves it
            // unsealed.
            if (!level.getBlockState(neighbour).isCollisionShapeFullBlock(level, neighbour)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Singular only for exactly 1; zero reads as "throwaways".
     */
    static Component summary(int cleared) {
        return Component
                .literal("Ground down " + cleared + " enchanted throwaway" + (cleared == 1 ? "" : "s")
                        + " at the grindstone.")
                .withStyle(ChatFormatting.GRAY);
    }
}
