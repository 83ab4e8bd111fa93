package net.welneno.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Drives the anvil through a whole combine: loads the plan's inputs one press
 * at a time, waits for the anvil to show each result, and takes it.
 *
 * <p>After filling both slots the anvil's computed cost is checked against the
 * player's levels before the result is taken; if the anvil produces nothing
 * for a press the combine stops before that press is paid for.</p>
 *
 * <p>Items are re-found by signature every time rather than remembered by
 * slot, because the output of one press becomes the input of the next and its
 * location in the inventory changes as the server moves things around.</p>
 */
public final class AnvilCombiner {
	/**
	 * One shared instance, so only one combine runs at a time and its state carries from tick to
	 * tick.
	 */
	public static final AnvilCombiner INSTANCE = new AnvilCombiner();

	/**
	 * Anvil menu slot numbers. INPUT and ADDITIONAL also number the plan references for the held
	 * item and the first selected book.
	 */
	private static final int INPUT = 0;
	private static final int ADDITIONAL = 1;
	private static final int RESULT = 2;
	/**
	 * From this slot on the menu holds the player's inventory, so lookups never pick up a stack
	 * sitting in the anvil itself.
	 */
	private static final int FIRST_INVENTORY_SLOT = 3;

	/** A stage that has not progressed in this many ticks has hung. */
	private static final int STAGE_TIMEOUT = 200;

	/** Ticks to let the anvil settle before reading its cost. */
	private static final int COST_SETTLE_TICKS = 2;

	/**
	 * A combine moves OPENING, CLEARING, LOAD_INPUT, LOAD_ADDITION, WAIT_COST, TAKE_RESULT and
	 * back to CLEARING for each press. It rests in IDLE, DONE or ABORTED.
	 */
	private enum Stage {IDLE, OPENING, CLEARING, LOAD_INPUT, LOAD_ADDITION, WAIT_COST, TAKE_RESULT, DONE, ABORTED}

	/** What an ingredient is, in terms that survive the game moving it around. */
	private record Ref(Item item, String signature) {}

	private Stage stage = Stage.IDLE;
	private BlockPos anvil;
	private int stageTicks;

	private AnvilPlanner.Plan plan;
	/** Index of the step currently being executed. */
	private int stepIndex;
	/**
	 * Adds up the plan's cost for each press taken, not the cost the anvil showed.
	 */
	private int spent;

	/**
	 * What each plan reference is as an item. Inputs are the held item and the
	 * selected books; every intermediate is the stack the plan expects the
	 * anvil to produce for it.
	 */
	private final Map<Integer, Ref> refs = new HashMap<>();

	private AnvilCombiner() {}

	public boolean isRunning() {
		return stage != Stage.IDLE && stage != Stage.DONE && stage != Stage.ABORTED;
	}

	// --------------------------------------------------------------------- //
	// Starting

	/** Plans the combine from the player's held item and the books in inventory. */
	public void begin(Minecraft client) {
		if (client.player == null) return;

		ItemStack held = client.player.getMainHandItem();
		List<ItemStack> books = new ArrayList<>();
		Inventory inventory = client.player.getInventory();
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			ItemStack stack = inventory.getItem(slot);
			// Only books carrying at least one enchantment are counted, and never the held stack the
			// books go onto. They are copied so that later inventory moves leave the selection
			// unchanged.
			if (stack != held && stack.is(Items.ENCHANTED_BOOK) && !EnchantmentHelper.getEnchantmentsForCrafting(stack).isEmpty()) {
				books.add(stack.copy());
			}
		}
		begin(client, books);
	}

	/**
	 * Plans the combine from an explicit selection of books to put on the held
	 * item. Every selected book is used.
	 */
	public void begin(Minecraft client, List<ItemStack> selection) {
		if (client.player == null || client.level == null) return;

		ItemStack held = client.player.getMainHandItem();
		if (held.isEmpty()) {
			say(client, Component.literal("Hold the item you want to combine books onto.").withStyle(ChatFormatting.RED));
			return;
		}

		anvil = nearestBlock(client.level, client.player.blockPosition(),
				Blocks.ANVIL, Blocks.CHIPPED_ANVIL, Blocks.DAMAGED_ANVIL);
		if (anvil == null) {
			say(client, Component.literal("Stand next to an anvil to combine.").withStyle(ChatFormatting.RED));
			return;
		}

		if (selection == null || selection.isEmpty()) {
			say(client, Component.literal("No books selected to combine.").withStyle(ChatFormatting.YELLOW));
			return;
		}
		plan = AnvilPlanner.plan(held, selection);

		if (plan.isEmpty()) {
			say(client, Component.literal(plan.problem().isEmpty() ? "Nothing to combine." : plan.problem())
					.withStyle(ChatFormatting.RED));
			return;
		}

		// The dearest single press must be payable; levels accumulate across
		// presses but each is checked as it comes up.
		if (!client.player.hasInfiniteMaterials() && plan.worstStep() > client.player.experienceLevel) {
			say(client, Component.literal(
					"The dearest single press costs %d levels and you have %d — get more levels first."
							.formatted(plan.worstStep(), client.player.experienceLevel))
					.withStyle(ChatFormatting.RED));
			return;
		}

		// Reference 0 is the held item and 1..n are the books in selection order. This numbering
		// is taken to match the plan's.
		refs.clear();
		refs.put(INPUT, new Ref(held.getItem(), signature(held)));
		for (int i = 0; i < selection.size(); i++) {
			refs.put(ADDITIONAL + i, new Ref(Items.ENCHANTED_BOOK, signature(selection.get(i))));
		}
		// Walk the plan forwards once to learn what each intermediate looks
		// like.
		for (AnvilPlanner.Step step : plan.steps()) {
			// The result keeps the item of the press's input side.
			Item item = refs.get(step.input()).item();
			// Keyed by the plan's simulated result, so the lookup later succeeds only if the anvil
			// produced exactly these enchantments and levels.
			refs.put(step.output(), new Ref(item, signature(step.result())));
		}

		stepIndex = 0;
		spent = 0;
		stage = Stage.OPENING;
		stageTicks = 0;
		say(client, Component.literal("Combining onto your %s — %d press%s, %d levels%s."
				.formatted(held.getHoverName().getString(),
						plan.steps().size(), plan.steps().size() == 1 ? "" : "es",
						plan.totalCost(),
						plan.optimal() ? "" : " (order estimated — too many books to search exactly)"))
				.withStyle(ChatFormatting.AQUA));
	}

	/** Stops and closes the anvil screen. */
	public void abort(Minecraft client, String reason) {
		stage = Stage.ABORTED;
		if (client.player != null) client.player.closeContainer();
		say(client, Component.literal("Combine stopped: " + reason + " (after " + stepIndex + " press"
				+ (stepIndex == 1 ? "" : "es") + ")").withStyle(ChatFormatting.RED));
	}

	// --------------------------------------------------------------------- //
	// Ticking

	public void tick(Minecraft client) {
		if (!isRunning() || client.player == null) return;

		// Counted before dispatch, so a stage sees 1 on its first tick.
		stageTicks++;
		// The budget is per stage because advance() resets the counter. At the game's 20 ticks a
		// second this is ten seconds.
		if (stageTicks > STAGE_TIMEOUT) {
			abort(client, "stage " + stage + " timed out");
			return;
		}

		switch (stage) {
			case OPENING -> tickOpen(client);
			case CLEARING -> tickClear(client);
			// The input side is always loaded before the addition.
			case LOAD_INPUT -> tickLoad(client, current().input(), INPUT, Stage.LOAD_ADDITION);
			case LOAD_ADDITION -> tickLoad(client, current().addition(), ADDITIONAL, Stage.WAIT_COST);
			case WAIT_COST -> tickWaitCost(client);
			case TAKE_RESULT -> tickTakeResult(client);
			default -> {
			}
		}
	}

	/**
	 * Valid only while stepIndex is below the step count; TAKE_RESULT finishes before it can pass
	 * the end.
	 */
	private AnvilPlanner.Step current() {
		return plan.steps().get(stepIndex);
	}

	private void advance(Stage next) {
		stage = next;
		stageTicks = 0;
	}

	private void tickOpen(Minecraft client) {
		if (menu(client) != null) {
			advance(Stage.CLEARING);
			return;
		}
		// One right-click per attempt.
		if (stageTicks == 1) {
			Vec3 centre = Vec3.atCenterOf(anvil);
			// Clicks the top face at the block's centre.
			BlockHitResult hit = new BlockHitResult(centre, Direction.UP, anvil, false);
			client.gameMode.useItemOn(client.player, InteractionHand.MAIN_HAND, hit);
		}
	}

	private void tickClear(Minecraft client) {
		AnvilMenu menu = menu(client);
		// A closed screen sends the combine back to opening rather than stopping it. The later
		// stages do the same.
		if (menu == null) {
			advance(Stage.OPENING);
			return;
		}
		// Return anything left in the two input slots to the inventory first.
		Slot input = menu.getSlot(INPUT);
		// One move per tick; returning lets the next tick see the slot as the server left it.
		if (!input.getItem().isEmpty()) {
			client.gameMode.handleContainerInput(menu.containerId, INPUT, 0, ContainerInput.QUICK_MOVE, client.player);
			return;
		}
		Slot additional = menu.getSlot(ADDITIONAL);
		if (!additional.getItem().isEmpty()) {
			client.gameMode.handleContainerInput(menu.containerId, ADDITIONAL, 0, ContainerInput.QUICK_MOVE, client.player);
			return;
		}
		advance(Stage.LOAD_INPUT);
	}

	/** Ingredients go in through shift-click from the inventory. */
	private void tickLoad(Minecraft client, int ref, int intoSlot, Stage next) {
		AnvilMenu menu = menu(client);
		if (menu == null) {
			advance(Stage.OPENING);
			return;
		}
		// A filled slot counts as loaded whatever it holds. WAIT_COST sends it back to clearing if
		// a slot empties again.
		if (!menu.getSlot(intoSlot).getItem().isEmpty()) {
			advance(next);
			return;
		}
		// Looked up afresh each time because stacks move between presses.
		int fromSlot = findSlot(menu, refs.get(ref));
		if (fromSlot < 0) {
			abort(client, "couldn't find " + describeRef(ref) + " in your inventory");
			return;
		}
		// If the stack lands somewhere else, the next tick tries again until the stage times out.
		client.gameMode.handleContainerInput(menu.containerId, fromSlot, 0, ContainerInput.QUICK_MOVE, client.player);
	}

	private void tickWaitCost(Minecraft client) {
		AnvilMenu menu = menu(client);
		if (menu == null) {
			advance(Stage.OPENING);
			return;
		}
		Slot input = menu.getSlot(INPUT);
		Slot additional = menu.getSlot(ADDITIONAL);
		if (input.getItem().isEmpty() || additional.getItem().isEmpty()) {
			// Something was rejected on the way in.
			advance(Stage.CLEARING);
			return;
		}
		// With the counter starting at 1, the cost is first read on the second tick.
		if (stageTicks < COST_SETTLE_TICKS) return;

		int cost = menu.getCost();
		ItemStack result = menu.getSlot(RESULT).getItem();

		// Nothing has been taken at this point, so no levels have been paid.
		if (result.isEmpty() || cost <= 0) {
			// The simulator said this was fine and the game disagrees.
			abort(client, "the anvil produced nothing for press " + (stepIndex + 1)
					+ " — the plan and the game disagree, so nothing was spent");
			return;
		}
		// The cost is read from the game itself; stop before taking the result
		// if the player cannot pay it.
		if (!client.player.hasInfiniteMaterials() && cost > client.player.experienceLevel) {
			finish(client,
					"Not enough levels for press %d (needs %d, you have %d). Stopped with %d spent."
							.formatted(stepIndex + 1, cost, client.player.experienceLevel, spent),
					ChatFormatting.YELLOW);
			return;
		}
		advance(Stage.TAKE_RESULT);
	}

	private void tickTakeResult(Minecraft client) {
		AnvilMenu menu = menu(client);
		if (menu == null) {
			advance(Stage.OPENING);
			return;
		}
		ItemStack result = menu.getSlot(RESULT).getItem();
		// An empty result slot here means the previous tick's quick move took it, so the press
		// counts as done.
		if (result.isEmpty()) {
			// Already taken - the press is spent. Advance without taking anything.
			spent += current().cost();
			stepIndex++;
			if (stepIndex >= plan.steps().size()) {
				finish(client, "Combine done — %d press%s, %d levels spent."
						.formatted(plan.steps().size(), plan.steps().size() == 1 ? "" : "es", spent),
						ChatFormatting.GREEN);
			} else {
				advance(Stage.CLEARING);
			}
			return;
		}
		WelneNoClient.LOG.info("press {}/{} ({} levels): {}",
				stepIndex + 1, plan.steps().size(), current().cost(), describe(result).getString());
		// Moves the result into the inventory; the next tick finds the slot empty and counts the
		// press.
		client.gameMode.handleContainerInput(menu.containerId, RESULT, 0, ContainerInput.QUICK_MOVE, client.player);
	}

	private void finish(Minecraft client, String message, ChatFormatting colour) {
		stage = Stage.DONE;
		if (client.player != null) client.player.closeContainer();
		say(client, Component.literal(message).withStyle(colour));
	}

	// --------------------------------------------------------------------- //
	// Inventory lookup

	/** Finds a stack matching the reference by item and exact enchantment set. */
	private static int findSlot(AnvilMenu menu, Ref ref) {
		// An unknown reference counts as not found.
		if (ref == null) return -1;
		for (int slot = FIRST_INVENTORY_SLOT; slot < menu.slots.size(); slot++) {
			ItemStack stack = menu.getSlot(slot).getItem();
			if (stack.isEmpty()) continue;
			if (!stack.is(ref.item())) continue;
			// Only the enchantments identify the ingredient, never the repair
			// cost or custom name.
			if (signature(stack).equals(ref.signature())) return slot;
		}
		return -1;
	}

	private String describeRef(int ref) {
		Ref spec = refs.get(ref);
		return spec == null ? "an ingredient" : new ItemStack(spec.item()).getHoverName().getString();
	}

	/**
	 * Sorted so map order does not matter, e.g. "minecraft:sharpness:5;minecraft:unbreaking:3".
	 * Levels are part of it, so IV and V differ.
	 */
	private static String signature(ItemStack stack) {
		List<String> parts = new ArrayList<>();
		for (var entry : EnchantmentHelper.getEnchantmentsForCrafting(stack).entrySet()) {
			parts.add(entry.getKey().getRegisteredName() + ":" + entry.getIntValue());
		}
		parts.sort(null);
		return String.join(";", parts);
	}

	/**
	 * Must build the same format as the stack version, so planned results compare equal to real
	 * stacks.
	 */
	private static String signature(AnvilCost.State state) {
		List<String> parts = new ArrayList<>();
		state.enchants().forEach((holder, level) -> parts.add(holder.getRegisteredName() + ":" + level));
		parts.sort(null);
		return String.join(";", parts);
	}

	private static Component describe(ItemStack stack) {
		ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);
		Component result = null;
		for (var entry : enchantments.entrySet()) {
			Component part = Enchantment.getFullname(entry.getKey(), entry.getIntValue());
			result = result == null ? part.copy() : result.copy()
					.append(Component.literal(", ")).append(part);
		}
		return result == null ? Component.literal("(no enchantments)").withStyle(ChatFormatting.DARK_GRAY) : result;
	}

	// --------------------------------------------------------------------- //

	private static AnvilMenu menu(Minecraft client) {
		// Null whenever no screen, or a screen other than the anvil, is open.
		return client.gui.screen() instanceof AnvilScreen screen ? screen.getMenu() : null;
	}

	/**
	 * Finds the nearest anvil around the player rather than trusting they are
	 * looking at it.
	 */
	static BlockPos nearestBlock(Level level, BlockPos origin, Block... blocks) {
		BlockPos best = null;
		double bestDistance = Double.MAX_VALUE;
		// A cube of radius 6, which is 13 × 13 × 13 = 2197 positions checked.
		int r = 6;
		for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-r, -r, -r), origin.offset(r, r, r))) {
			BlockState state = level.getBlockState(pos);
			boolean match = false;
			for (Block b : blocks) {
				if (state.is(b)) {
					match = true;
					break;
				}
			}
			if (!match) continue;
			// Squared distance is enough to compare. On a tie the first position found is kept.
			double distance = pos.distToCenterSqr(Vec3.atCenterOf(origin));
			if (distance < bestDistance) {
				bestDistance = distance;
				// betweenClosed hands out one reused mutable position, so it must be copied to
				// keep it.
				best = pos.immutable();
			}
		}
		return best;
	}

	private static void say(Minecraft client, Component message) {
		if (client.player != null) client.player.sendSystemMessage(message);
	}
}
