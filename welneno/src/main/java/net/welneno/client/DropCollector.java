package net.welneno.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.ClientInput;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * Walks the player onto wanted item drops around an origin point, then back to the origin.
 *
 * <h2>Navigation is three pieces</h2>
 * <ol>
 *   <li><b>JUMP</b> when the next waypoint is a block higher and the player is on the ground
 *       ({@link #followRoute}).</li>
 *   <li><b>ROUTE AROUND</b> tiles that can't be stood on or are harmful ({@link #standable}), with a
 *       breadth-first search inside the leash ({@link #findRoute}).</li>
 *   <li><b>STEER</b> at the next waypoint, or the destination itself once the route is used up.</li>
 * </ol>
 *
 * Bounded while at it: stops on fire or in lava, below {@link #MIN_HEALTH}, past a few blocks beyond
 * {@link #MAX_RANGE} from the origin, or after {@link #TOTAL_TIMEOUT} ticks.
 *
 * <p>Any of those ending the phase means the collector <b>ends</b> early — it is not a pause.
 */
public final class DropCollector {

    public enum Result {
        WORKING, DONE, FAILED
    }

    /** Drops farther than this from the origin are not chased. */
    private static final double MAX_RANGE = 8.0;
    /** How close, flat, the player's feet must come to a destination to count as arrived. */
    private static final double ARRIVE = 0.8;
    /**
     * Counted per target from when it is picked. A drop that runs out of time is skipped for the
     * rest of the phase.
     */
    private static final int PER_DROP_TIMEOUT = 80;   // ~4 s to reach one drop
    /** Total chase budget — a hard stop so a collect can never loop the run. */
    private static final int TOTAL_TIMEOUT = 700;
    /**
     * Health points, two to a heart: below 8 means under four hearts.
     */
    private static final float MIN_HEALTH = 8.0f;
    /** Upper bound on tiles expanded by one route search. */
    private static final int MAX_SEARCH_NODES = 4000;
    /**
     * Flat distance to a tile centre at which that waypoint counts as passed, just over half a
     * block.
     */
    private static final double WAYPOINT_REACHED = 0.55;
    /** Ticks allowed to reach one waypoint before the route is dropped. */
    private static final int WAYPOINT_TIMEOUT = 40;

    private final Vec3 origin;
    private final Predicate<ItemStack> want;

    private Phase phase = Phase.COLLECTING;
    private String failureReason = "";
    private int totalTicks;
    private int dropTicks;
    /**
     * Entity id of the drop being chased; -1 when there is none.
     */
    private int targetId = -1;
    /** Drops skipped for the rest of the phase — unreachable, or not reached in time. */
    private final Set<Integer> skipped = new HashSet<>();
    /** Grounded tiles from here to the target, target last — empty when it is unreachable. */
    private List<BlockPos> route = List.of();
    private int routeIndex;
    private int waypointTicks;
    /** Targets that disappeared while being chased, counted as collected. */
    private int collected;
    /** The input the collector drives with, and the player's own input it replaced. */
    private BotInput botInput;
    /**
     * Null whenever the player's own input is in place.
     */
    private ClientInput savedInput;

    /**
     * @param origin the point drops are collected around and returned to afterwards
     * @param want which stacks to pick up
     */
    public DropCollector(Vec3 origin, Predicate<ItemStack> want) {
        this.origin = origin;
        this.want = want;
    }

    public String failureReason() {
        return failureReason;
    }

    public int collected() {
        return collected;
    }

    /** Flat distance of the player from the origin. */
    public double distanceFromOrigin(Minecraft client) {
        // 0 when there is no player.
        return client.player == null ? 0 : flatDistance(client.player.position(), origin);
    }

    public void cancel(Minecraft client) {
        release(client);
        phase = Phase.FINISHED;
    }

    public Result tick(Minecraft client) {
        if (client.player == null || client.level == null) {
            return stop(client, "no world");
        }
        // Counts ticks across both phases. Running out ends as DONE, not FAILED.
        if (++totalTicks > TOTAL_TIMEOUT) {
            return finish(client);
        }
        if (client.player.isInLava() || client.player.isOnFire()) {
            return stop(client, "walked into something hot — stopped collecting");
        }
        if (client.player.getHealth() < MIN_HEALTH) {
            return stop(client, "taking damage — stopped collecting");
        }
        // Measured in 3D, with 3 blocks of slack. Drops are chased only within 8 blocks and routes
        // stay within 9, so this fires only on drift beyond those.
        if (client.player.position().distanceTo(origin) > MAX_RANGE + 3.0) {
            return stop(client, "wandered too far from the table — stopped collecting");
        }
        return switch (phase) {
            case COLLECTING -> tickCollect(client);
            case RETURNING -> tickReturn(client);
            case FINISHED -> Result.DONE;
        };
    }

    private Result tickCollect(Minecraft client) {
        // Null whenever the entity is gone from the client level or dead, whatever the cause.
        ItemEntity target = targetId >= 0 ? aliveTarget(client) : null;
        if (target == null) {
            // The target is gone — most likely picked up; count it and move on to the next one.
            if (targetId >= 0 && !skipped.contains(targetId)) {
                collected++;
            }
            targetId = -1;
            dropTicks = 0;
            target = nextReachableDrop(client);
            if (target == null) {
                // Nothing left to chase: head back to the origin.
                phase = Phase.RETURNING;
                // Emptied so tickReturn searches a fresh route home.
                route = List.of();
                return Result.WORKING;
            }
            targetId = target.getId();
            route = findRoute(client.level, client.player.blockPosition(), target.blockPosition());
            routeIndex = 0;
            waypointTicks = 0;
        }
        // An empty route includes one dropped by a waypoint timeout in followRoute. That also
        // skips this drop, and no new search is made for it.
        if (++dropTicks > PER_DROP_TIMEOUT || route.isEmpty()) {
            // Out of time or out of route: skip this drop and move on. Release the input or we keep
            // walking forward.
            skipped.add(targetId);
            targetId = -1;
            route = List.of();
            release(client);
            return Result.WORKING;
        }
        followRoute(client, target.position());
        return Result.WORKING;
    }

    private Result tickReturn(Minecraft client) {
        Vec3 here = client.player.position();
        // Arrival ignores height.
        if (flatDistance(here, origin) <= ARRIVE) {
            return finish(client);
        }
        // Empty on entering RETURNING and after a waypoint timeout. Either way a new search starts
        // from the player's current tile.
        if (route.isEmpty()) {
            // No route home means finishing where we stand.
            route = findRoute(client.level, client.player.blockPosition(), BlockPos.containing(origin));
            routeIndex = 0;
            waypointTicks = 0;
            if (route.isEmpty()) {
                return finish(client);
            }
        }
        followRoute(client, origin);
        return Result.WORKING;
    }

    /**
     * Step along the route: skip waypoints already reached, face the next one (or the destination on
     * the last leg), walk forward, and jump when the next waypoint is higher.
     */
    private void followRoute(Minecraft client, Vec3 destination) {
        Vec3 here = client.player.position();

        // Skip every waypoint already within reach, so overshooting a tile does not turn the
        // player back to it. Each waypoint passed restarts the waypoint timer.
        while (routeIndex < route.size()
                && flatDistance(here, Vec3.atCenterOf(route.get(routeIndex))) <= WAYPOINT_REACHED) {
            routeIndex++;
            waypointTicks = 0;
        }
        boolean lastLeg = routeIndex >= route.size();
        // On the last leg, steer at the exact point rather than a tile centre.
        Vec3 aim = lastLeg ? destination : Vec3.atCenterOf(route.get(routeIndex));

        // Arrived: stand still.
        if (lastLeg && flatDistance(here, destination) <= ARRIVE) {
            release(client);
            return;
        }
        // Counted only between waypoints. The last leg is bounded by PER_DROP_TIMEOUT while
        // collecting and by TOTAL_TIMEOUT otherwise.
        if (!lastLeg && ++waypointTicks > WAYPOINT_TIMEOUT) {
            // A leg that took too long: drop the route so a new one is searched.
            route = List.of();
            release(client);
            return;
        }

        double dx = aim.x - here.x;
        double dz = aim.z - here.z;
        // Minecraft yaw 0 faces +Z and -90 faces +X, while atan2 measures from +X. Aiming due east
        // (dx 1, dz 0) gives 0 - 90 = -90; due south (dx 0, dz 1) gives 90 - 90 = 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        client.player.setYRot(yaw);
        client.player.setYHeadRot(yaw);

        // Jump when the next waypoint is above the feet and we are on the ground.
        boolean climbing = !lastLeg && route.get(routeIndex).getY() > Mth.floor(here.y);
        // Always walks forward; jump is held only while on the ground.
        input(client).press(true, climbing && client.player.onGround());
    }

    private BotInput input(Minecraft client) {
        if (botInput == null) {
            botInput = new BotInput();
        }
        // Swap only when the bot input is not already in place, so savedInput never ends up
        // holding the bot input itself.
        if (client.player.input != botInput) {
            savedInput = client.player.input;
            client.player.input = botInput;
        }
        return botInput;
    }

    /** Stop walking and hand the player's own input back. */
    private void release(Minecraft client) {
        if (botInput != null) {
            // forward(false) clears jump as well.
            botInput.forward(false);
        }
        // Restores at most once per swap, so calling release again is harmless.
        if (savedInput != null && client.player != null) {
            client.player.input = savedInput;
            savedInput = null;
        }
    }

    private Result finish(Minecraft client) {
        release(client);
        phase = Phase.FINISHED;
        return Result.DONE;
    }

    private Result stop(Minecraft client, String reason) {
        release(client);
        phase = Phase.FINISHED;
        failureReason = reason;
        return Result.FAILED;
    }

    private ItemEntity aliveTarget(Minecraft client) {
        Entity e = client.level.getEntity(targetId);
        return e instanceof ItemEntity item && item.isAlive() ? item : null;
    }

    /**
     * Nearest wanted drop that is alive, not skipped, within {@link #MAX_RANGE} of the origin, and
     * reachable by a route from the player's position.
     */
    private ItemEntity nextReachableDrop(Minecraft client) {
        // A cube reaching 8 blocks from the origin; the distance check below trims its corners.
        AABB box = new AABB(origin, origin).inflate(MAX_RANGE);
        BlockPos from = client.player.blockPosition();
        ItemEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (ItemEntity item : client.level.getEntitiesOfClass(ItemEntity.class, box)) {
            if (skipped.contains(item.getId()) || !item.isAlive() || !want.test(item.getItem())) {
                continue;
            }
            if (item.position().distanceTo(origin) > MAX_RANGE) {
                continue;                                          // outside the leash — not chased
            }
            double d = item.position().distanceToSqr(client.player.position());
            // Checked before the route search, so searches run only for candidates nearer than the
            // best so far. Farther ones are neither searched nor skipped.
            if (d >= bestDist) {
                continue;
            }
            // The chosen drop's route is searched again in tickCollect once it becomes the target.
            if (findRoute(client.level, from, item.blockPosition()).isEmpty()) {
                // No route to it: skip it for the rest of the phase.
                skipped.add(item.getId());
                continue;
            }
            bestDist = d;
            best = item;
        }
        return best;
    }

    /** The four walking directions — this search never uses a diagonal. */
    private static final Direction[] STEPS = { Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST };

    /**
     * Breadth-first grounded pathfinding through the leash: one-tile moves on level ground, one step
     * down, or one jump up where there is headroom, only onto {@link #standable} tiles. The route comes
     * back as the tiles after {@code from}, goal last; empty means none was found.
     */
    private List<BlockPos> findRoute(Level level, BlockPos from, BlockPos to) {
        BlockPos goal = groundedGoal(level, to);
        if (goal == null) {
            return List.of();                       // nowhere to stand near the drop inside the leash
        }
        // A one-element route keeps it non-empty, so the player steers straight at the drop.
        if (from.equals(goal)) {
            return List.of(goal);
        }
        Map<BlockPos, BlockPos> cameFrom = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // from maps to itself, which is where rebuild stops. from is never checked for being
        // standable.
        cameFrom.put(from, from);
        queue.add(from);

        int examined = 0;
        // Counts tiles taken off the queue. Past 4000 the search gives up and returns an empty
        // route, read as unreachable.
        while (!queue.isEmpty() && examined++ < MAX_SEARCH_NODES) {
            BlockPos current = queue.poll();
            for (Direction step : STEPS) {
                BlockPos side = current.relative(step);
                // Level ground first, then one down, then one up. A visited or unusable height
                // moves on to the next one; the first accepted height ends this direction.
                for (int dy : new int[] { 0, -1, 1 }) {
                    BlockPos next = side.above(dy);
                    if (cameFrom.containsKey(next) || !withinLeash(next) || !standable(level, next)) {
                        continue;
                    }
                    // A jump up also needs free space in the tile above the head at the current
                    // position.
                    if (dy > 0 && !passable(level, current.above(2))) {
                        continue;                   // no headroom to jump that with
                    }
                    cameFrom.put(next, current);
                    // Tested when queued; breadth-first order gives a route with the fewest moves.
                    if (next.equals(goal)) {
                        return rebuild(cameFrom, from, goal);
                    }
                    queue.add(next);
                    break;                          // first standable height per direction only
                }
            }
        }
        return List.of();
    }

    /**
     * Walks back from goal to from, leaving from out, then reverses so the goal comes last. goal
     * must be present in cameFrom.
     */
    private static List<BlockPos> rebuild(Map<BlockPos, BlockPos> cameFrom, BlockPos from, BlockPos goal) {
        List<BlockPos> out = new ArrayList<>();
        BlockPos at = goal;
        while (!at.equals(from)) {
            out.add(at);
            at = cameFrom.get(at);
        }
        Collections.reverse(out);
        return out;
    }

    /**
     * Where the route ends: the first standable tile inside the leash in the drop's column — same
     * height, one below, one above, then two below. Null if there is none.
     */
    private BlockPos groundedGoal(Level level, BlockPos at) {
        for (int dy : new int[] { 0, -1, 1, -2 }) {
            BlockPos candidate = at.above(dy);
            if (withinLeash(candidate) && standable(level, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /** Within one block more than {@link #MAX_RANGE} of the origin, measured from the block centre. */
    private boolean withinLeash(BlockPos pos) {
        // Nine blocks in 3D from the tile centre, one more than the chase range, so a tile under a
        // drop at the edge still fits.
        return Vec3.atCenterOf(pos).distanceTo(origin) <= MAX_RANGE + 1.0;
    }

    private static boolean passable(Level level, BlockPos pos) {
        // Only an empty collision shape counts. Fluids have none, so water counts as passable.
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    /**
     * A tile the player may stand in: a sturdy, harmless floor below, and two blocks of harmless space
     * without collision for the body.
     */
    private static boolean standable(Level level, BlockPos feet) {
        BlockPos floor = feet.below();
        BlockState floorState = level.getBlockState(floor);
        if (!floorState.isFaceSturdy(level, floor, Direction.UP)) {
            return false;
        }
        if (harmful(level, floorState, floor)) {
            return false;
        }
        for (BlockPos body : new BlockPos[] { feet, feet.above() }) {
            BlockState state = level.getBlockState(body);
            // Both body tiles need an empty collision shape and nothing harmful.
            if (!state.getCollisionShape(level, body).isEmpty()) {
                return false;
            }
            if (harmful(level, state, body)) {
                return false;
            }
        }
        return true;
    }

    /** Lava, fire, campfires, and a few blocks that hurt or trap on contact. */
    private static boolean harmful(Level level, BlockState state, BlockPos pos) {
        if (state.getFluidState().is(FluidTags.LAVA)) {
            return true;
        }
        if (state.is(BlockTags.FIRE) || state.is(BlockTags.CAMPFIRES)) {
            return true;
        }
        return state.is(Blocks.MAGMA_BLOCK) || state.is(Blocks.CACTUS) || state.is(Blocks.SWEET_BERRY_BUSH)
                || state.is(Blocks.POWDER_SNOW) || state.is(Blocks.WITHER_ROSE) || state.is(Blocks.LAVA_CAULDRON);
    }

    private static double flatDistance(Vec3 a, Vec3 b) {
        double dx = a.x - b.x;
        double dz = a.z - b.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Input driven by the collector: forward and jump as set by {@link #press}. {@link #tick} does
     * nothing, so the keyboard never overwrites it.
     */
    private static final class BotInput extends ClientInput {
        /**
         * The keyboard is never read, so only press() changes what the player does.
         */
        @Override
        public void tick() {
        }

        void press(boolean forward, boolean jump) {
            // (0, 1) is full forward with no strafe. keyPresses carries forward and jump in their
            // record positions.
            this.moveVector = forward ? new Vec2(0, 1) : Vec2.ZERO;
            this.keyPresses = new Input(forward, false, false, false, jump, false, false);
        }

        void forward(boolean hold) {
            press(hold, false);
        }
    }

    private enum Phase {
        COLLECTING, RETURNING, FINISHED
    }
}
