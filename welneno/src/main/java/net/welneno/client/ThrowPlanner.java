package net.welneno.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.welneno.crack.EnchantCosts;
import net.welneno.crack.EnchantLcg;
import net.welneno.crack.PlayerRng;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

/**
 * Plans how to reach a wanted enchantment outcome by advancing the player rng: a number of
 * throws (four draws each), a dummy enchant on the current seed, and optionally extra dummy
 * enchants before the target enchant.
 */
public final class ThrowPlanner {
    /** The default search ceiling for {@link #findPlan} and {@link #survey}. */
    public static final int DEFAULT_MAX_THROWS = 1024;
    /** The most extra dummy enchants layered on before the target enchant. */
    public static final int MAX_EXTRA_ENCHANTS = 3;
    /** How many throws one extra dummy enchant counts as when ranking plans. */
    private static final int EXTRA_ENCHANT_WEIGHT = 8;
    /** The highest bookshelf power swept by {@link #surveyAllShelves}. */
    public static final int MAX_POWER = 15;

    /**
     * One feasible plan.
     *
     * @param throwCount number of throws before enchanting
     * @param extraEnchants how many extra dummy enchants precede the target enchant
     * @param dummySlot the slot used for the first dummy enchant on the current seed
     * @param targetSlot the slot whose rolled enchants land on the target
     * @param targetCost the menu cost of the target slot
     * @param levelCost total levels charged for the dummies and the target enchant
     * @param power the bookshelf power the plan was computed for
     * @param outcome the predicted enchantments
     */
    public record Plan(int throwCount, int extraEnchants, int dummySlot, int targetSlot, int targetCost,
                       int levelCost, int power, List<EnchantmentInstance> outcome) {
    }

    /** Enchanting in slot {@code slot} (0/1/2) charges {@code slot + 1} levels. */
    private static int chargeFor(int slot) {
        // For example, slot 2 charges 3 levels whatever its displayed cost.
        return slot + 1;
    }

    private ThrowPlanner() {
    }

    /**
     * Searches throw counts {@code 0..maxThrows} for the plan with the least {@link #effort} whose outcome
     * satisfies all {@code goals}. For each throw count, up to {@link #MAX_EXTRA_ENCHANTS} extra dummy enchants are
     * tried while levels allow. Returns empty if no slot on the current seed is affordable within
     * {@code levelCap}, or no plan is found.
     */
    public static Optional<Plan> findPlan(RegistryAccess access, int currentSeed, long rngState,
                                          ItemStack target, int power, int levelCap,
                                          List<Goal> goals, int maxThrows) {
        EnchantLcg lcg = new EnchantLcg();
        int[] costs = new int[3];
        int[] dummyCosts = new int[3];
        // The dummy costs come from the current seed and stay the same for every throw count, so
        // they are computed once.
        EnchantCosts.compute(lcg, currentSeed, power, dummyCosts);

        // This is the first slot in order 0..2 with a positive cost within levelCap. It is the
        // lowest index, not necessarily the lowest cost.
        int dummySlot = cheapestUsableSlot(dummyCosts, levelCap);
        if (dummySlot < 0) return Optional.empty();

        Plan best = null;
        for (int throwCount = 0; throwCount <= maxThrows; throwCount++) {
            // Levels and spending reset for each throw count. The first dummy is always charged.
            int levels = levelCap - chargeFor(dummySlot);
            int spentOnDummies = chargeFor(dummySlot);
            for (int extra = 0; extra <= MAX_EXTRA_ENCHANTS; extra++) {
                // each throw draws four rng values; each extra dummy enchant draws one more
                int rolledSeed = PlayerRng.seedAfterDraws(rngState, throwCount * PlayerRng.DRAWS_PER_THROW + extra);
                EnchantCosts.compute(lcg, rolledSeed, power, costs);
                // take the first affordable slot whose outcome meets the goals
                for (int s = 0; s < 3; s++) {
                    // A cost of 0 marks a slot with no enchant offered. The cost must also fit
                    // within the levels left after the dummies.
                    if (costs[s] <= 0 || costs[s] > levels) continue;
                    List<EnchantmentInstance> outcome = EnchantPredictor.outcome(access, target, rolledSeed, s, costs[s]);
                    if (outcome.isEmpty() || !satisfies(access, outcome, goals)) continue;
                    Plan candidate = new Plan(throwCount, extra, dummySlot, s, costs[s], spentOnDummies + chargeFor(s), power, outcome);
                    // Only the lowest-index matching slot is kept per extra count. A higher slot
                    // with the same effort is never seen.
                    if (best == null || effort(candidate) < effort(best)) best = candidate;
                    break;
                }
                // The next extra dummy uses the first usable slot on this rolled seed. If none
                // fits the remaining levels, no more extras are tried for this throw count.
                int nextSlot = cheapestUsableSlot(costs, levels);
                if (nextSlot < 0) break;
                levels -= chargeFor(nextSlot);
                spentOnDummies += chargeFor(nextSlot);
            }
            // a later throw count can never have less effort than the best found so far
            if (best != null && effort(best) <= throwCount) break;
        }
        return Optional.ofNullable(best);
    }

    /** Ranking cost of a plan in throw-equivalents. */
    public static int effort(Plan plan) {
        // For example, 5 throws and 2 extra enchants rank as 21.
        return plan.throwCount() + plan.extraEnchants() * EXTRA_ENCHANT_WEIGHT;
    }

    /** The first slot with a positive cost no higher than {@code levelCap}, or -1. */
    private static int cheapestUsableSlot(int[] dummyCosts, int levelCap) {
        for (int s = 0; s < 3; s++) {
            if (dummyCosts[s] > 0 && dummyCosts[s] <= levelCap) return s;
        }
        return -1;
    }

    /**
     * Each goal needs some instance with the same id at or above its minimum level; one instance
     * may serve several goals. An empty goal list is always satisfied.
     */
    private static boolean satisfies(RegistryAccess access, List<EnchantmentInstance> outcome, List<Goal> goals) {
        for (Goal g : goals) {
            boolean met = false;
            for (EnchantmentInstance inst : outcome) {
                if (EnchantPredictor.idOf(access, inst.enchantment()) == g.enchantmentId()
                        && inst.level() >= g.minLevel()) {
                    met = true;
                    break;
                }
            }
            if (!met) return false;
        }
        return true;
    }

    /**
     * A wanted enchantment: a registry enchantment id at a minimum level.
     *
     * @param enchantmentId {@link EnchantPredictor#idOf} value for the enchantment
     * @param minLevel lowest acceptable level
     */
    public record Goal(int enchantmentId, int minLevel) {
        public static Goal of(RegistryAccess access, Holder<Enchantment> enchantment, int minLevel) {
            return new Goal(EnchantPredictor.idOf(access, enchantment), minLevel);
        }
    }

    /**
     * Every plan with a non-empty outcome for this item and power up to {@code maxThrows} throws, in seed
     * order, with no goal filtering and no pruning.
     */
    public static List<Plan> survey(RegistryAccess access, int currentSeed, long rngState,
                                    ItemStack target, int power, int levelCap, int maxThrows) {
        List<Plan> found = new ArrayList<>();
        EnchantLcg lcg = new EnchantLcg();
        int[] costs = new int[3];
        int[] dummyCosts = new int[3];
        EnchantCosts.compute(lcg, currentSeed, power, dummyCosts);
        int firstDummySlot = cheapestUsableSlot(dummyCosts, levelCap);
        if (firstDummySlot < 0) return found;
        for (int throwCount = 0; throwCount <= maxThrows; throwCount++) {
            int levels = levelCap - chargeFor(firstDummySlot);
            int spentOnDummies = chargeFor(firstDummySlot);
            // extra dummy enchants as in findPlan, while levels remain
            for (int extra = 0; extra <= MAX_EXTRA_ENCHANTS && levels > 0; extra++) {
                // Unlike findPlan, every qualifying slot is recorded for each extra count, so one
                // throw count can add up to three plans per extra.
                int rolledSeed = PlayerRng.seedAfterDraws(rngState, throwCount * PlayerRng.DRAWS_PER_THROW + extra);
                EnchantCosts.compute(lcg, rolledSeed, power, costs);
                for (int slot = 0; slot < 3; slot++) {
                    if (costs[slot] <= 0 || costs[slot] > levels) continue;
                    List<EnchantmentInstance> outcome = EnchantPredictor.outcome(access, target, rolledSeed, slot, costs[slot]);
                    // Empty outcomes are dropped, but outcomes are not filtered against any goals.
                    if (!outcome.isEmpty()) {
                        found.add(new Plan(throwCount, extra, firstDummySlot, slot, costs[slot], spentOnDummies + chargeFor(slot), power, outcome));
                    }
                }
                int nextSlot = cheapestUsableSlot(costs, levels);
                if (nextSlot < 0) break;
                levels -= chargeFor(nextSlot);
                spentOnDummies += chargeFor(nextSlot);
            }
        }
        return found;
    }

    /**
     * {@link #survey} across every power from 0 to {@link #MAX_POWER}, keeping the cheapest plan per distinct
     * outcome. The current power is searched to {@code maxThrows}; other powers to at most 96 throws.
     */
    public static List<Plan> surveyAllShelves(RegistryAccess access, int currentSeed, long rngState,
                                              ItemStack target, int currentPower, int levelCap, int maxThrows) {
        // Outcomes keep the order in which they were first seen, sweeping power from 0 upward. A
        // replaced plan keeps its key's position.
        Map<String, Plan> best = new LinkedHashMap<>();
        for (int power = 0; power <= MAX_POWER; power++) {
            // full depth on the current power, shallower elsewhere
            int depth = power == currentPower ? maxThrows : Math.min(maxThrows, 96);
            for (Plan plan : survey(access, currentSeed, rngState, target, power, levelCap, depth)) {
                // Outcomes are keyed by their rendered description, so two outcomes that describe
                // identically merge.
                String key = OracleSession.describe(plan.outcome()).getString();
                Plan incumbent = best.get(key);
                if (incumbent == null || cheaper(plan, incumbent, currentPower)) best.put(key, plan);
            }
        }
        return new ArrayList<>(best.values());
    }

    /** Whether {@code candidate} should displace {@code incumbent} as the cheapest plan for its outcome. */
    private static boolean cheaper(Plan candidate, Plan incumbent, int currentPower) {
        // Ties go first to fewer extra enchants, then to the current power, which needs no shelf
        // change. Otherwise the incumbent, from a lower power, stays.
        if (effort(candidate) != effort(incumbent)) return effort(candidate) < effort(incumbent);
        if (candidate.extraEnchants() != incumbent.extraEnchants()) return candidate.extraEnchants() < incumbent.extraEnchants();
        boolean candKeeps = candidate.power() == currentPower;
        boolean incKeeps = incumbent.power() == currentPower;
        return candKeeps && !incKeeps;
    }
}
