package net.welneno.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.OptionalInt;

import net.welneno.crack.PlayerRng;
import net.welneno.crack.SeedCracker;
import net.welneno.crack.TableReading;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.phys.AABB;

/**
 * Everything the oracle has learned about the current world, shared between the
 * enchanting-table menu (which observes) and the planner (which acts).
 *
 * The generator's position is the seed we last measured plus the draws we have
 * watched happen since: four per throw and one per experience-orb draw.
 */
public final class OracleSession {
    public static final OracleSession INSTANCE = new OracleSession();

    private final SeedCracker cracker = new SeedCracker();
    private int lastSignature;
    private boolean hasSignature;
    private int lastSeed;
    private boolean hasLastSeed;

    /** Surviving generator states while calibrating. */
    private long[] rngStates;

    /** The generator's exact position as of {@link #lastSeed}, once known. */
    private long pinnedState;

    private boolean calibrated;
    private int throwsSinceLastSeed;

    /** Experience-orb draws counted since the last seed. */
    private int orbDraws;

    /** Experience-orb draws counted over the whole session. */
    private int totalOrbDraws;

    /** Extra draws found when the latest seed was re-pinned, or 0. */
    private int lastDrift;

    /** How far past the counted draws a seed is searched for before giving up. */
    private static final int MAX_DRIFT_DRAWS = 512;

    public boolean isCalibrated() {
        return calibrated;
    }

    public int lastDrift() {
        return lastDrift;
    }

    /** True when experience orbs near the player may have advanced the generator. */
    public boolean needsResync() {
        return calibrated && orbDraws > 0;
    }

    public int estimatedDrift() {
        return orbDraws;
    }

    public int totalOrbDraws() {
        return totalOrbDraws;
    }

    public long rngState() {
        return pinnedState;
    }

    /** The generator state now — a prediction until it is verified at the next seed. */
    public long projectedState() {
        return PlayerRng.advanceDraws(pinnedState, drawsSinceLastSeed());
    }

    private int drawsSinceLastSeed() {
        return throwsSinceLastSeed * PlayerRng.DRAWS_PER_THROW + orbDraws;
    }

    /** Counts one draw per call while experience orbs are within the player's pickup area. */
    public void watchWorld(Minecraft client) {
        LocalPlayer player = client.player;
        if (player == null || client.level == null || player.getHealth() <= 0.0F || player.isSpectator()) {
            return;
        }
        Entity vehicle = player.getVehicle();
        AABB pickupArea = player.isPassenger() && vehicle != null && !vehicle.isRemoved()
                ? player.getBoundingBox().minmax(vehicle.getBoundingBox()).inflate(1.0, 0.0, 1.0)
                : player.getBoundingBox().inflate(1.0, 0.5, 1.0);
        if (!client.level.getEntitiesOfClass(ExperienceOrb.class, pickupArea).isEmpty()) {
            orbDraws++;
            totalOrbDraws++;
        }
    }

    public int throwsSinceLastSeed() {
        return throwsSinceLastSeed;
    }

    /** The latest seed, read from the table or predicted after our own enchant. */
    public int currentSeed() {
        return lastSeed;
    }

    /** Record that a throw happened since the last enchant. */
    public void notifyThrow() {
        throwsSinceLastSeed++;
    }

    /** Move the pinned state forward now that our enchant has re-rolled the seed. */
    public void onEnchantPerformed() {
        if (!calibrated) {
            return;
        }
        lastSeed = PlayerRng.seedAfterDraws(pinnedState, drawsSinceLastSeed());
        pinnedState = PlayerRng.stateAfterDrawsAndEnchant(pinnedState, drawsSinceLastSeed());
        throwsSinceLastSeed = 0;
        orbDraws = 0;
    }

    private void trackSeed(Minecraft client, int seed) {
        int draws = drawsSinceLastSeed();
        if (calibrated) {
            int predicted = PlayerRng.seedAfterDraws(pinnedState, draws);
            if (predicted == seed) {
                pinnedState = PlayerRng.stateAfterDrawsAndEnchant(pinnedState, draws);
                lastDrift = 0;
            } else {
                int drift = PlayerRng.findDrift(pinnedState, draws, seed, MAX_DRIFT_DRAWS);
                if (drift > 0) {
                    pinnedState = PlayerRng.stateAfterDrawsAndEnchant(pinnedState, draws + drift);
                    lastDrift = drift;
                    WelneNoClient.LOG.info("RNG drifted {} draws past the {} accounted for — re-pinned, calibration kept",
                            drift, draws);
                } else {
                    calibrated = false;
                    rngStates = null;
                    lastDrift = 0;
                    WelneNoClient.LOG.warn("RNG desync: predicted {} got {} after {} draws",
                            "%08X".formatted(predicted), "%08X".formatted(seed), draws);
                    say(client, Component.literal("Lost RNG sync — recalibrating. Did something else roll your RNG?")
                            .withStyle(ChatFormatting.YELLOW));
                }
            }
        } else if (hasLastSeed) {
            long[] states = rngStates != null ? rngStates : PlayerRng.statesAfterSeed(lastSeed);
            long[] survivors = PlayerRng.filterByObservation(states, draws, seed);
            long[] advanced = new long[survivors.length];
            for (int i = 0; i < survivors.length; i++) {
                advanced[i] = PlayerRng.stateAfterDrawsAndEnchant(survivors[i], draws);
            }
            if (advanced.length == 1) {
                calibrated = true;
                pinnedState = advanced[0];
                rngStates = null;
                say(client, Component.literal("RNG calibrated — planning is available.")
                        .withStyle(ChatFormatting.GREEN));
            } else {
                rngStates = advanced.length == 0 ? null : advanced;
                if (advanced.length > 1) {
                    WelneNoClient.LOG.info("calibrating: {} generator states left", advanced.length);
                }
            }
        }
        lastSeed = seed;
        hasLastSeed = true;
        throwsSinceLastSeed = 0;
        orbDraws = 0;
    }

    private final List<List<EnchantmentInstance>> predictions = new ArrayList<>(List.of(List.of(), List.of(), List.of()));
    private String status = "";
    private boolean solved;

    private OracleSession() {
    }

    /** What the table will roll for the clue at {@code slot}, or empty. */
    public List<EnchantmentInstance> predictionFor(int slot) {
        return predictions.get(slot);
    }

    public String status() {
        return status;
    }

    public boolean isSolved() {
        return solved;
    }

    public void reset() {
        cracker.reset();
        hasSignature = false;
        solved = false;
        status = "";
        clearPredictions();
    }

    private void clearPredictions() {
        predictions.set(0, List.of());
        predictions.set(1, List.of());
        predictions.set(2, List.of());
    }

    /**
     * Reads the table's offer and narrows the seed. Cheap to call repeatedly:
     * work reruns only when the item or offer signature changes.
     */
    public void update(Minecraft client, EnchantmentMenu menu) {
        if (client.level == null || client.player == null) {
            return;
        }
        ItemStack stack = menu.getSlot(0).getItem();
        int leaked = menu.getEnchantmentSeed();
        int[] costs = menu.costs.clone();
        int[] clueIds = menu.enchantClue.clone();
        int[] clueLevels = menu.levelClue.clone();
        int signature = signature(stack, leaked, costs, clueIds, clueLevels);
        if (hasSignature && signature == lastSignature) {
            return;
        }
        lastSignature = signature;
        hasSignature = true;

        if (stack.isEmpty() || (costs[0] == 0 && costs[1] == 0 && costs[2] == 0)) {
            clearPredictions();
            status = solved ? status : "waiting for an item";
            return;
        }

        RegistryAccess access = client.level.registryAccess();
        long start = System.nanoTime();

        OptionalInt bookshelves = TableSurvey.powerNear(client.level, client.player);
        if (bookshelves.isPresent()) {
            cracker.observe(new TableReading(leaked, bookshelves.getAsInt(), costs));
        } else {
            cracker.seedAll(leaked);
        }

        int remaining = cracker.retainIf(seed ->
                EnchantPredictor.cluesMatch(access, stack, seed, costs, clueIds, clueLevels));

        // If the local shelf count rules out every seed, retry without it.
        if (remaining == 0 && bookshelves.isPresent()) {
            cracker.seedAll(leaked);
            remaining = cracker.retainIf(seed ->
                    EnchantPredictor.cluesMatch(access, stack, seed, costs, clueIds, clueLevels));
            if (remaining > 0) {
                WelneNoClient.LOG.warn("Bookshelf count {} disagreed with the server; ignoring it",
                        bookshelves.getAsInt());
            }
        }

        long elapsedMicros = (System.nanoTime() - start) / 1000;
        WelneNoClient.LOG.info("candidates={} in {}us power={} leaked={} costs={} clues={} levels={}",
                remaining, elapsedMicros,
                bookshelves.isPresent() ? bookshelves.getAsInt() : -1, "%04X".formatted(leaked & 0xFFFF),
                Arrays.toString(costs), Arrays.toString(clueIds), Arrays.toString(clueLevels));

        if (remaining == 1) {
            int seed = cracker.crackedSeed();
            // Only a new seed advances the tracked generator state.
            if (!hasLastSeed || seed != lastSeed) {
                trackSeed(client, seed);
            }
            for (int slot = 0; slot < 3; slot++) {
                predictions.set(slot, EnchantPredictor.outcome(access, stack, seed, slot, costs[slot]));
            }
            WelneNoClient.LOG.info("predict seed={} item={} costs={} -> [1] {} | [2] {} | [3] {}",
                    "%08X".formatted(seed), stack.getItem(), Arrays.toString(costs),
                    OracleSession.describe(predictions.get(0)).getString(),
                    OracleSession.describe(predictions.get(1)).getString(),
                    OracleSession.describe(predictions.get(2)).getString());
            status = "seed %08X".formatted(seed);
            if (!solved) {
                solved = true;
                say(client, Component.literal("Seed found: ").withStyle(ChatFormatting.GREEN)
                        .append(Component.literal("%08X".formatted(seed)).withStyle(ChatFormatting.WHITE)));
                if (seed == 0) {
                    say(client, Component.literal(
                                    "0 is the never-enchanted default — enchant once and check again.")
                            .withStyle(ChatFormatting.YELLOW));
                }
            }
        } else if (remaining == 0) {
            clearPredictions();
            solved = false;
            status = "no seed fits — resetting";
            cracker.reset();
        } else {
            clearPredictions();
            solved = false;
            status = remaining + " candidates — swap the item to narrow";
        }
    }

    private static int signature(ItemStack stack, int leaked, int[] costs, int[] clueIds, int[] clueLevels) {
        int hash = leaked;
        hash = 31 * hash + Arrays.hashCode(costs);
        hash = 31 * hash + Arrays.hashCode(clueIds);
        hash = 31 * hash + Arrays.hashCode(clueLevels);
        hash = 31 * hash + stack.getItem().hashCode();
        hash = 31 * hash + stack.getCount();
        return hash;
    }

    /** Render an outcome as a comma-separated list of enchantment names. */
    public static Component describe(List<EnchantmentInstance> outcome) {
        if (outcome.isEmpty()) {
            return Component.literal("nothing").withStyle(ChatFormatting.DARK_GRAY);
        }
        Component line = null;
        for (EnchantmentInstance instance : outcome) {
            Component part = Enchantment.getFullname(instance.enchantment(), instance.level());
            line = line == null ? part.copy() : line.copy().append(Component.literal(", ")).append(part);
        }
        return line;
    }

    private static void say(Minecraft client, Component message) {
        if (client.player != null) {
            client.player.sendSystemMessage(message);
        }
    }
}
