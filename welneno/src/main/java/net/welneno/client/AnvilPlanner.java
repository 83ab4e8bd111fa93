package net.welneno.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

/**
 * Plans a whole trip to the anvil: which books to combine, in what order, and what that
 * costs in levels.
 *
 * <p>Up to {@link #MAX_EXACT} books are solved exactly by dynamic programming over every way
 * of splitting them into two piles. Larger selections are planned greedily.
 */
public final class AnvilPlanner {
	/** The largest selection the planner solves exactly. */
	public static final int MAX_EXACT = 10;

	/** Row index of the held item. */
	public static final int BASE = 0;

	private AnvilPlanner() {
	}

	/**
	 * One press of the anvil.
	 *
	 * @param input       index of the piece pressed onto: {@link #BASE} for the held item,
	 *                    {@code 1..n} for books, higher for results of earlier presses
	 * @param addition    index of the piece sacrificed
	 * @param output      index the result gets
	 * @param cost        the levels it costs
	 * @param result      what it produces
	 */
	public record Step(int input, int addition, int output, int cost, AnvilCost.State result) {
	}

	/**
	 * A complete plan.
	 *
	 * @param steps     the presses, in order
	 * @param totalCost the sum of {@link Step#cost}
	 * @param worstStep the dearest single press
	 * @param optimal   whether {@code totalCost} is the exact minimum
	 * @param problem   why there is no plan, when {@link #isEmpty}
	 */
	public record Plan(List<Step> steps, int totalCost, int worstStep, boolean optimal, String problem) {
		public boolean isEmpty() {
			return this.steps.isEmpty();
		}
	}

	/** A combined piece: total levels spent, its resulting state, the presses, and its index. */
	private record Fused(int cost, AnvilCost.State state, List<Step> steps, int rootIndex) {
	}

	/**
	 * Plans putting {@code books} onto {@code base}, searching every combining order when
	 * there are at most {@link #MAX_EXACT} books.
	 */
	public static Plan plan(final ItemStack base, final List<ItemStack> books) {
		final int n = books.size();
		if (n == 0) {
			return new Plan(List.of(), 0, 0, true, "No books selected.");
		}
		// The exact search walks pairs of disjoint subsets, about 3^n of them. That is 59,049 at n
		// = 10, and three times as many for each extra book.
		if (n > MAX_EXACT) {
			return greedy(base, books);
		}

		final AnvilCost.State baseState = AnvilCost.State.of(base);
		final List<AnvilCost.State> bookStates = new ArrayList<>();
		for (final ItemStack book : books) {
			bookStates.add(AnvilCost.State.of(book));
		}

		// fused[S] = ways to combine the books in S into one piece, pruned to those where no
		// cheaper way ends with an equal or lower repair cost.
		final Map<Integer, List<Fused>> fused = new HashMap<>();
		// Root indices: 0 is the item, 1..n are the books. Sub-trees take n+1 upwards.
		final int[] nextIndex = {1 + n};

		for (int i = 0; i < n; i++) {
			// A lone book needs no press, so it has cost 0 and no steps, and its root index is its
			// position plus one.
			fused.put(1 << i, List.of(new Fused(0, bookStates.get(i), List.of(), 1 + i)));
		}

		// Every proper subset of mask is numerically smaller, so both halves are already solved by
		// the time mask is reached.
		for (int mask = 1; mask < 1 << n; mask++) {
			if (Integer.bitCount(mask) < 2) {
				continue;
			}
			final List<Fused> front = new ArrayList<>();
			// Every partition of mask into two non-empty halves. Anchoring the lowest bit in the
			// first half counts each split once rather than twice.
			final int lowest = Integer.lowestOneBit(mask);
			// This walks every non-empty proper subset of mask, largest first.
			for (int sub = (mask - 1) & mask; sub > 0; sub = (sub - 1) & mask) {
				if ((sub & lowest) == 0) {
					continue;
				}
				final int other = mask ^ sub;
				if (other == 0) {
					continue;
				}
				final List<Fused> a = fused.get(sub);
				final List<Fused> b = fused.get(other);
				// A half is missing when every way of fusing it was impossible, so splits that use
				// it are skipped.
				if (a == null || b == null) {
					continue;
				}
				for (final Fused x : a) {
					for (final Fused y : b) {
						// Either half can be the target.
						addPress(front, x, y, nextIndex);
						addPress(front, y, x, nextIndex);
					}
				}
			}
			if (!front.isEmpty()) {
				fused.put(mask, prune(front));
			}
		}

		// onItem[S] = ways the item has absorbed exactly the books in S.
		final Map<Integer, List<Fused>> onItem = new HashMap<>();
		onItem.put(0, List.of(new Fused(0, baseState, List.of(), BASE)));

		final int full = (1 << n) - 1;
		// mask | sub is always greater than mask, so every entry merged ahead is complete before
		// the loop reaches it.
		for (int mask = 0; mask <= full; mask++) {
			final List<Fused> here = onItem.get(mask);
			if (here == null) {
				continue;
			}
			// A group to add must be disjoint from what the item already has.
			final int remaining = full ^ mask;
			for (int sub = remaining; sub > 0; sub = (sub - 1) & remaining) {
				final List<Fused> group = fused.get(sub);
				if (group == null) {
					continue;
				}
				for (final Fused item : here) {
					for (final Fused book : group) {
						// Presses onto the item pass the held stack, while book-on-book presses in
						// addPress pass ItemStack.EMPTY.
						final AnvilCost.Press press = AnvilCost.press(item.state(), book.state(), base);
						if (!press.possible()) {
							continue;
						}
						// The group's own presses come after the item's history and before this
						// press, since the group must exist before it is sacrificed.
						final List<Step> steps = new ArrayList<>(item.steps());
						steps.addAll(book.steps());

						final int index = nextIndex[0]++;
						steps.add(new Step(item.rootIndex(), book.rootIndex(), index, press.cost(), press.result()));

						final Fused next = new Fused(
								item.cost() + book.cost() + press.cost(), press.result(), steps, index);
						// Each new route for the same set of books is pruned against the routes
						// already found.
						onItem.merge(mask | sub, List.of(next), (oldList, added) -> {
							final List<Fused> merged = new ArrayList<>(oldList);
							merged.addAll(added);
							return prune(merged);
						});
					}
				}
			}
		}

		final List<Fused> finished = onItem.get(full);
		if (finished == null || finished.isEmpty()) {
			return new Plan(List.of(), 0, 0, true,
					"No anvil route fits all of those — every order hits \"Too Expensive!\". Try fewer books.");
		}
		// Among the kept routes only total cost decides now, since no press follows the last one.
		final Fused best = finished.stream().min(Comparator.comparingInt(Fused::cost)).orElseThrow();
		return finish(best.steps(), true, "");
	}

	private static void addPress(final List<Fused> front, final Fused target, final Fused sacrifice, final int[] nextIndex) {
		final AnvilCost.Press press = AnvilCost.press(target.state(), sacrifice.state(), ItemStack.EMPTY);
		if (!press.possible()) {
			return;
		}
		final List<Step> steps = new ArrayList<>(target.steps());
		steps.addAll(sacrifice.steps());
		final int index = nextIndex[0]++;
		steps.add(new Step(target.rootIndex(), sacrifice.rootIndex(), index, press.cost(), press.result()));
		front.add(new Fused(target.cost() + sacrifice.cost() + press.cost(), press.result(), steps, index));
	}

	/**
	 * Keeps, in order of cost, only the candidates whose repair cost is lower than that of
	 * every cheaper candidate; the rest are dominated.
	 */
	private static List<Fused> prune(final List<Fused> front) {
		// A dearer piece is kept only if its lower repair cost can still pay off in later presses.
		final List<Fused> sorted = new ArrayList<>(front);
		sorted.sort(Comparator.comparingInt(Fused::cost));
		// With (cost, repair) pairs (5,3), (6,3), (7,1), this keeps (5,3) and (7,1). The second
		// pair costs more without lowering repair.
		final List<Fused> kept = new ArrayList<>();
		int bestRepair = Integer.MAX_VALUE;
		for (final Fused f : sorted) {
			final int repair = f.state().repairCost();
			if (repair < bestRepair) {
				bestRepair = repair;
				kept.add(f);
			}
		}
		return kept;
	}

	/**
	 * More than {@link #MAX_EXACT} books: press them onto the item one at a time, books with
	 * fewer enchantments first, skipping any that cannot be applied.
	 */
	private static Plan greedy(final ItemStack base, final List<ItemStack> books) {
		final List<Integer> order = new ArrayList<>();
		for (int i = 0; i < books.size(); i++) {
			order.add(i);
		}
		// The sort is stable, so books with equal enchantment counts keep their tick order.
		order.sort(Comparator.comparingInt(i -> AnvilCost.State.of(books.get(i)).enchantCount()));

		AnvilCost.State state = AnvilCost.State.of(base);
		final List<Step> steps = new ArrayList<>();
		// current is the index of the piece now holding the item: BASE first, then each press's
		// output.
		int current = BASE;
		int index = 1 + books.size();

		for (final int i : order) {
			final AnvilCost.Press press = AnvilCost.press(state, AnvilCost.State.of(books.get(i)), base);
			if (!press.possible()) {
				continue;
			}
			steps.add(new Step(current, 1 + i, index, press.cost(), press.result()));
			state = press.result();
			current = index++;
		}

		// Skipped books leave no step and no message, and the plan is marked not optimal either
		// way.
		return finish(steps, false, steps.isEmpty() ? "None of those books can go on that item." : "");
	}

	private static Plan finish(final List<Step> steps, final boolean optimal, final String problem) {
		int total = 0;
		int worst = 0;
		for (final Step s : steps) {
			total += s.cost();
			worst = Math.max(worst, s.cost());
		}
		// The plan gets an unmodifiable copy of the steps.
		return new Plan(List.copyOf(steps), total, worst, optimal, problem);
	}
}
