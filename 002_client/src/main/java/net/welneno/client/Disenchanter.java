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
 * Grinds the ledgered calibration dummies down at a nearby grindstone, preferring an enclosed one, then
 * waits for the XP orbs from the pass to settle.
 */
public final class Disenchanter {

    /** Grindstone menu slots (vanilla {@code GrindstoneMenu}). */
    private static final int INPUT = 0;
    /**
     * Slot 1 is the second grindstone input and is never used here.
     */
    private static final int RESULT = 2;
    private static final int SEARCH_RADIUS = 6;
    private static final int OPEN_TIMEOUT = 60;
    /**
     * The result is read no earlier than the second tick in TAKING.
     */
    private static final int SETTLE_TICKS = 2;
    private static final int STAGE_TIMEOUT = 100;
    /** The pass settles once no new XP orb draws have been seen for this many ticks. */
    private static final int ORB_QUIET_TICKS = 20;
    /**
     * Caps the settle wait at 200 ticks, even if orbs keep arriving.
     */
    private static final int ORB_SETTLE_TIMEOUT = 200;

    public enum Result {WORKING, DONE, FAILED}

    private enum Stage {OPENING, LOADING, TAKING, SETTLING, FINISHED}

    private final BlockPos grindstone;

    private Stage stage = Stage.OPENING;
    private int stageTicks;
    private int cleared;
    private String failureReason = "";
    /** The entry whose copy is currently in the input slot, if we loaded one. */
    private DummyLedger.Entry pending;
    private int lastOrbDraws;
    private int quietTicks;

    private Disenchanter(BlockPos grindstone) {
        this.grindstone = grindstone;
    }

    /** Null when there's no player or world, the ledger is empty, or no grindstone is in range. */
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
        if (stageTicks == 1) {
            // Uses the grindstone's centre from above, sent only on the first tick.
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(grindstone), Direction.UP, grindstone, false);
            client.gameMode.useItemOn(client.player, InteractionHand.MAIN_HAND, hit);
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
        // Something is already in the input — grind it first.
        if (!menu.getSlot(INPUT).getItem().isEmpty()) {
            return advance(Stage.TAKING);
        }
        // Entries without a matching stack are dropped. The first one that is found gets loaded,
        // one per visit to LOADING.
        for (DummyLedger.Entry entry : DummyLedger.entries()) {
            int slot = findSlot(menu, entry);
            if (slot < 0) {
                DummyLedger.remove(entry);  // gone — consumed elsewhere, or never arrived
                continue;
            }
            pending = entry;
            client.gameMode.handleContainerInput(menu.containerId, slot, 0, ContainerInput.QUICK_MOVE, client.player);
            return advance(Stage.TAKING);
        }
        return done(client);
    }

    /** One dummy in: take the result — or move the input back out if no result shows in time. */
    private Result tickTake(Minecraft client) {
        GrindstoneMenu menu = menu(client);
        if (menu == null) {
            return advance(Stage.OPENING);
        }
        if (stageTicks < SETTLE_TICKS) {
            return Result.WORKING;  // give the result slot a moment to fill
        }
        ItemStack result = menu.getSlot(RESULT).getItem();
        if (!result.isEmpty()) {
            client.gameMode.handleContainerInput(menu.containerId, RESULT, 0, ContainerInput.QUICK_MOVE, client.player);
            // The entry leaves the ledger only once its result has been taken.
            if (pending != null) {
                DummyLedger.remove(pending);
                pending = null;
            }
            cleared++;
            return advance(Stage.LOADING);
        }
        // After 100 ticks with no result, the input goes back to the inventory and its entry is
        // dropped, so it is not retried.
        if (stageTicks > STAGE_TIMEOUT) {
            // No result — clear the slot rather than wedge the loop.
            if (!menu.getSlot(INPUT).getItem().isEmpty()) {
                client.gameMode.handleContainerInput(menu.containerId, INPUT, 0, ContainerInput.QUICK_MOVE, client.player);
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
     * Closes the grindstone and starts the settle wait, using the current orb draw count as the
     * baseline.
     */
    private Result done(Minecraft client) {
        if (client.player != null) {
            client.player.closeContainer();
        }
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
        // Settling ends after 20 straight ticks with no new draws, or once stageTicks passes 200.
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

    /** Close the grindstone if it's open and stop the pass. */
    public void cancel(Minecraft client) {
        if (client.player != null && menu(client) != null) {
            client.player.closeContainer();
        }
        stage = Stage.FINISHED;
    }

    private static int findSlot(GrindstoneMenu menu, DummyLedger.Entry entry) {
        // Indices from 3 onward are the player inventory slots, after the two inputs and the
        // result.
        for (int i = 3; i < menu.slots.size(); i++) {
            ItemStack stack = menu.getSlot(i).getItem();
            if (DummyLedger.matches(entry, stack)) {
                return i;
            }
        }
        return -1;
    }

    private static GrindstoneMenu menu(Minecraft client) {
        return Compat.screen(client) instanceof GrindstoneScreen screen ? screen.getMenu() : null;
    }

    private static BlockPos nearestGrindstone(Level level, BlockPos origin) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        boolean bestSealed = false;
        int r = SEARCH_RADIUS;
        // Scans a 13-block cube centred on the player.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-r, -r, -r), origin.offset(r, r, r))) {
            if (!level.getBlockState(pos).is(Blocks.GRINDSTONE)) {
                continue;
            }
            boolean isSealed = sealed(level, pos);
            double distance = pos.distToCenterSqr(Vec3.atCenterOf(origin));
            // A sealed grindstone beats an unsealed one at any distance. Within the same kind, the
            // nearer one wins, and ties keep the first found.
            if (isSealed != bestSealed ? isSealed : distance < bestDistance) {
                bestDistance = distance;
                bestSealed = isSealed;
                // Copied because betweenClosed reuses a single mutable position while it iterates.
                best = pos.immutable();
            }
        }
        return best;
    }

    /** True when every neighbour is a full block; enclosed grindstones are preferred. */
    private static boolean sealed(Level level, BlockPos pos) {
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

    /** The chat line for a finished pass. */
    static Component summary(int cleared) {
        return Component.literal("Ground down " + cleared + " enchanted throwaway"
                + (cleared == 1 ? "" : "s") + " at the grindstone.").withStyle(ChatFormatting.GRAY);
    }
}
