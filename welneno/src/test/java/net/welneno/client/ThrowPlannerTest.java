package net.welneno.client;

import static net.minecraft.world.item.enchantment.Enchantments.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Random;

import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

import net.welneno.client.ThrowPlanner.Goal;
import net.welneno.client.ThrowPlanner.Plan;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The planner over a calibrated session, checked against what the server's table then gives. */
class ThrowPlannerTest {
	static final TestServer server = new TestServer(15, 1);
	static final ItemStack PICKAXE = new ItemStack(Items.DIAMOND_PICKAXE);
	static RegistryAccess access;
	static int seed;
	static long state;

	@BeforeAll
	static void calibrated() {
		PlannerScreenTest.calibrate(server);
		access = server.level.registryAccess();
		seed = OracleSession.INSTANCE.currentSeed();
		state = OracleSession.INSTANCE.projectedState();
	}

	/** As plans are to be weighed: an extra book counts as eight throws. */
	static int effort(Plan plan) {
		return plan.throwCount() + 8 * plan.extraEnchants();
	}

	static boolean goal(Plan plan) {
		String outcome = OracleSession.describe(plan.outcome()).getString();
		return outcome.contains("Efficiency IV") && outcome.contains("Fortune III");
	}

	/** What the server's table gives after the plan's throws (4 draws each) and extra enchants (1 each); it keeps that seed. */
	static List<EnchantmentInstance> served(Plan plan) {
		Random rng = new Random(1); // the server's: 2 draws so far (first seed, calibration's enchant)
		for (int i = 0; i < 2 + plan.throwCount() * 4 + plan.extraEnchants(); i++) rng.nextInt();
		server.seed = rng.nextInt();
		assertEquals(plan.targetCost(), TestServer.costs(server.seed, plan.power())[plan.targetSlot()], plan.toString());
		return server.roll(RandomSource.create(), PICKAXE, plan.targetSlot(), plan.targetCost());
	}

	@Test
	void findPlanGivesTheLeastEffortPlanForTheGoals() {
		Plan plan = ThrowPlanner.findPlan(access, seed, state, PICKAXE, 13, 30, List.of(
				Goal.of(access, TestServer.enchantment(EFFICIENCY), 4),
				Goal.of(access, TestServer.enchantment(FORTUNE), 3)), 1024).orElseThrow();
		assertTrue(goal(plan));
		assertEquals(plan.outcome(), served(plan));
		List<Plan> meeting = ThrowPlanner.survey(access, seed, state, PICKAXE, 13, 30, 64).stream().filter(ThrowPlannerTest::goal).toList();
		// Some need fewer throws but an extra book, which weighs more.
		assertTrue(meeting.stream().allMatch(p -> effort(p) >= effort(plan)) && meeting.stream().anyMatch(p -> p.throwCount() < plan.throwCount()));
		assertTrue(ThrowPlanner.findPlan(access, seed, state, new ItemStack(Items.DIAMOND_SWORD), 15, 30,
				List.of(Goal.of(access, TestServer.enchantment(SILK_TOUCH), 1)), 64).isEmpty());
		assertEquals(EnchantCeiling.variants(access, PICKAXE).getFirst().enchantments(), EnchantCeiling.forItem(access, PICKAXE));
	}

	@Test
	void plansFitTheLevelCapAndGetWhatTheTableRolls() {
		// At 15 shelves no slot costs under 2 levels: with 1 the dummy can't be rolled.
		assertTrue(ThrowPlanner.findPlan(access, seed, state, PICKAXE, 15, 1, List.of(), 64).isEmpty());
		List<Plan> plans = ThrowPlanner.survey(access, seed, state, PICKAXE, 15, 12, 24);
		assertTrue(plans.stream().anyMatch(p -> p.extraEnchants() > 0) && plans.stream().anyMatch(p -> p.throwCount() > 0));
		for (Plan plan : plans) {
			assertEquals(plan.outcome(), served(plan), plan.toString());
			assertTrue(TestServer.costs(seed, 15)[plan.dummySlot()] <= 12 && plan.extraEnchants() <= 3);
			// The dummies are paid for before the target's cost is asked.
			assertTrue(plan.levelCost() - plan.targetSlot() - 1 + plan.targetCost() <= 12
					&& plan.levelCost() >= plan.dummySlot() + plan.extraEnchants() + plan.targetSlot() + 2, plan.toString());
		}
	}

	@Test
	void eachOutcomeKeepsItsCheapestPlanAcrossShelfCounts() {
		List<Plan> kept = ThrowPlanner.surveyAllShelves(access, seed, state, PICKAXE, 12, 30, 16);
		// Ties go to fewer books, then to the current power, then to the lower power.
		for (int power = 0; power <= 15; power++) {
			for (Plan other : ThrowPlanner.survey(access, seed, state, PICKAXE, power, 30, 16)) {
				String outcome = OracleSession.describe(other.outcome()).getString();
				Plan best = kept.stream().filter(p -> OracleSession.describe(p.outcome()).getString().equals(outcome)).findFirst().orElseThrow();
				int byEffort = Integer.compare(effort(best), effort(other)), byBooks = Integer.compare(best.extraEnchants(), other.extraEnchants());
				assertTrue(byEffort < 0 || byEffort == 0 && (byBooks < 0 || byBooks == 0
						&& (best.power() == 12 || other.power() != 12 && best.power() <= other.power())), best + " vs " + other);
			}
		}
	}
}
