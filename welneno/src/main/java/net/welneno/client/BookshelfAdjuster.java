package net.welneno.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EnchantingTableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Brings the number of bookshelves powering an enchanting table to an exact
 * target by mining shelves or placing bookshelves into empty ring slots.
 *
 * Shelves are counted with {@link EnchantingTableBlock#isValidBookShelf}.
 * Only one block change is in flight at a time; the world is re-read every
 * tick to see whether it has landed.
 */
public final class BookshelfAdjuster {
	/** Max distance in blocks from the eye to a slot's centre. */
	private static final double REACH = 4.3;
	/** Ticks to wait for a placement to show up before giving up on that slot. */
	private static final int PLACE_CONFIRM_TICKS = 12;

	public enum Result { WORKING, DONE, FAILED }

	private final BlockPos table;
	private final int target;
	private final Direction facing;
	private final List<BlockPos> rankedOffsets; // non-corners first, then farthest in front, lower rows first

	private String failureReason = "";

	/** The shelf being mined / slot being filled (absolute). Null when idle. */
	private BlockPos mining;
	private BlockPos placing;
	private int placeTicks;
	/** Slots whose placement never took (missing face, etc.) — excluded so we can't loop on them. */
	private final Set<Long> unplaceable = new HashSet<>();
	/** Bookshelves borrowed into the hotbar; given back by {@link #returnBorrowed}. */
	private HotbarLoan loan;

	public BookshelfAdjuster(BlockPos table, int target, Direction facing) {
		this.table = table;
		this.target = target;
		// Ranking needs a horizontal forward vector, so an up or down facing is treated as north.
		this.facing = facing.getAxis().isHorizontal() ? facing : Direction.NORTH;
		this.rankedOffsets = rankOffsets(this.facing);
	}

	public String failureReason() {
		return failureReason;
	}

	/** Work one step toward the target count; call once per client tick. */
	public Result tick(Minecraft client) {
		Level level = client.level;
		if (level == null || client.player == null) return fail("no world");

		int current = countShelves(level);
		// The count is re-read from the world every tick, so shelves changed by others are picked
		// up too.
		if (current == target) return Result.DONE;
		return current > target ? removeOne(client, level) : addOne(client, level);
	}

	private Result removeOne(Minecraft client, Level level) {
		if (mining != null) {
			// A started break is kept up each tick until the block is no longer a shelf. Only then
			// is the next one chosen.
			if (!isShelf(level, mining)) {        // the server says it broke
				mining = null;
				return Result.WORKING;
			}
			client.gameMode.continueDestroyBlock(mining, faceToward(client, mining));
			return Result.WORKING;
		}

		// Remove shelves in reverse rank order, taking the first one in reach.
		BlockPos shelf = firstReachable(client, reversed(validShelves(level)));
		if (shelf == null) {
			return fail("can't reach a bookshelf to remove — stand closer to the table");
		}
		selectBestMiningTool(client, level.getBlockState(shelf));
		mining = shelf;
		client.gameMode.startDestroyBlock(shelf, faceToward(client, shelf));
		return Result.WORKING;
	}

	private Result addOne(Minecraft client, Level level) {
		// Runs every tick, so the bookshelf stays selected even if the player changes slot.
		// Borrowing is tried only when the hotbar has none.
		if (!selectHotbar(client, s -> s.is(Items.BOOKSHELF))
				&& !borrowBookshelves(client)) {
			return fail("no bookshelves anywhere in your inventory to place");
		}

		if (placing != null) {
			if (isShelf(level, placing)) {        // the place landed
				placing = null;
				return Result.WORKING;
			}
			// A placement gets PLACE_CONFIRM_TICKS (12) ticks to show up in the world before its
			// slot is written off.
			if (++placeTicks < PLACE_CONFIRM_TICKS) return Result.WORKING;
			// The placement never showed up — skip that slot so it can't stall the rest.
			WelneNoClient.LOG.warn("Bookshelf place at {} never took — skipping that slot", placing);
			// Written-off slots stay excluded for the life of this adjuster.
			unplaceable.add(placing.asLong());
			placing = null;
		}

		BlockPos spot = firstReachable(client, placeableSlots(level));
		if (spot == null) {
			return fail("nowhere reachable to place a bookshelf — clear the ring or stand closer");
		}

		// Click the first sturdy face of a neighbouring block; with none, skip the slot.
		for (Direction toNeighbour : PLACE_ORDER) {
			BlockPos neighbour = spot.relative(toNeighbour);
			// The neighbour's face pointing back at the slot must be sturdy to place against.
			if (!level.getBlockState(neighbour).isFaceSturdy(level, neighbour, toNeighbour.getOpposite())) continue;

			// This is the centre of the shared face. For a slot at (10,64,5) and DOWN it gives
			// (10.5,64.0,5.5).
			Vec3 faceCentre = Vec3.atCenterOf(spot).add(Vec3.atLowerCornerOf(toNeighbour.getUnitVec3i()).scale(0.5));
			BlockHitResult hit = new BlockHitResult(faceCentre, toNeighbour.getOpposite(), neighbour, false);
			client.gameMode.useItemOn(client.player, InteractionHand.MAIN_HAND, hit);
			placing = spot;
			placeTicks = 0;
			WelneNoClient.LOG.info("Placing bookshelf at {} against {} face of {}",
					spot, toNeighbour.getOpposite(), neighbour);
			return Result.WORKING;
		}
		WelneNoClient.LOG.warn("No solid face to place against at {} — skipping", spot);
		// Returning WORKING lets the next tick pick the next ranked slot.
		unplaceable.add(spot.asLong());
		return Result.WORKING;
	}

	/** Neighbour directions to try placing against, in order. */
	private static final Direction[] PLACE_ORDER = {
			Direction.DOWN, Direction.NORTH, Direction.EAST,
			Direction.SOUTH, Direction.WEST, Direction.UP
	};

	/**
	 * Non-corner slots first, then farthest in the facing direction, lower rows
	 * first, then nearest the centre line.
	 */
	private static List<BlockPos> rankOffsets(Direction facing) {
		Vec3i fwd = facing.getUnitVec3i();
		Vec3i right = facing.getClockWise().getUnitVec3i();
		List<BlockPos> offsets = new ArrayList<>(EnchantingTableBlock.BOOKSHELF_OFFSETS);
		// Corners sort last. Negating forward distance puts the farthest-in-front first. Mirror
		// slots are ordered by absolute side distance, then left (negative) before right.
		offsets.sort(Comparator
				.<BlockPos>comparingInt(o -> isCorner(o) ? 1 : 0)
				.thenComparingInt(o -> -forwardDist(o, fwd))
				.thenComparingInt(Vec3i::getY)
				.thenComparingInt(o -> Math.abs(rightDist(o, right)))
				.thenComparingInt(o -> rightDist(o, right)));
		return offsets;
	}

	private static boolean isCorner(BlockPos o) {
		// Only ring offsets with |x| = 2 and |z| = 2 are corners.
		return Math.abs(o.getX()) == 2 && Math.abs(o.getZ()) == 2;
	}

	/** Positive = in the facing direction. */
	private static int forwardDist(BlockPos o, Vec3i fwd) {
		// Horizontal dot product with the facing vector. Facing north (0,0,-1), offset (1,0,-2)
		// gives 2.
		return o.getX() * fwd.getX() + o.getZ() * fwd.getZ();
	}

	private static int rightDist(BlockPos o, Vec3i right) {
		return o.getX() * right.getX() + o.getZ() * right.getZ();
	}

	private int countShelves(Level level) {
		int n = 0;
		for (BlockPos offset : EnchantingTableBlock.BOOKSHELF_OFFSETS) {
			if (EnchantingTableBlock.isValidBookShelf(level, table, offset)) n++;
		}
		return n;
	}

	/** Absolute positions of shelves currently powering the table, in ranked order. */
	private List<BlockPos> validShelves(Level level) {
		List<BlockPos> out = new ArrayList<>();
		for (BlockPos offset : rankedOffsets) {
			if (EnchantingTableBlock.isValidBookShelf(level, table, offset)) {
				out.add(table.offset(offset));
			}
		}
		return out;
	}

	/** Replaceable slots with a clear path to the table, not written off, in ranked order. */
	private List<BlockPos> placeableSlots(Level level) {
		List<BlockPos> out = new ArrayList<>();
		for (BlockPos offset : rankedOffsets) {
			BlockPos pos = table.offset(offset);
			if (unplaceable.contains(pos.asLong())) continue;
			// Integer division halves the offset toward the table. (2,1,-1) gives (1,1,0), and
			// (-2,0,2) gives (-1,0,1).
			BlockPos inner = table.offset(offset.getX() / 2, offset.getY(), offset.getZ() / 2);
			boolean emptyShelfSpot = level.getBlockState(pos).canBeReplaced();
			boolean transmitterClear = level.getBlockState(inner).is(BlockTags.ENCHANTMENT_POWER_TRANSMITTER);
			if (emptyShelfSpot && transmitterClear) out.add(pos);
		}
		return out;
	}

	private BlockPos firstReachable(Minecraft client, List<BlockPos> candidates) {
		Vec3 eye = client.player.getEyePosition();
		for (BlockPos pos : candidates) {
			// REACH (4.3) is measured from the eye to the block centre.
			if (eye.distanceTo(Vec3.atCenterOf(pos)) <= REACH) return pos;
		}
		return null;
	}

	private static List<BlockPos> reversed(List<BlockPos> list) {
		List<BlockPos> out = new ArrayList<>(list);
		Collections.reverse(out);
		return out;
	}

	private boolean isShelf(Level level, BlockPos pos) {
		// Only checks the block itself, not the gap to the table that countShelves also requires.
		return level.getBlockState(pos).is(BlockTags.ENCHANTMENT_POWER_PROVIDER);
	}

	private static Direction faceToward(Minecraft client, BlockPos pos) {
		// This is the vector from the block to the eye, so the nearest direction is the face
		// turned toward the player.
		Vec3 delta = client.player.getEyePosition().subtract(Vec3.atCenterOf(pos));
		return Direction.getApproximateNearest(delta.x, delta.y, delta.z);
	}

	/**
	 * Select the hotbar item best suited to breaking a shelf: silk touch first,
	 * then mining speed. Leaves the selection alone when nothing beats a bare hand.
	 */
	private void selectBestMiningTool(Minecraft client, BlockState shelfState) {
		Holder.Reference<Enchantment> silk = client.level.registryAccess()
				.lookupOrThrow(Registries.ENCHANTMENT)
				.getOrThrow(Enchantments.SILK_TOUCH);
		Inventory inventory = client.player.getInventory();
		int bestSlot = -1;
		boolean bestSilk = false;
		// Starts at bare-hand speed (1.0), so a non-silk item must be strictly faster to be
		// chosen.
		float bestSpeed = 1.0f;
		for (int slot = 0; slot < Inventory.getSelectionSize(); slot++) {
			ItemStack stack = inventory.getItem(slot);
			if (stack.isEmpty()) continue;
			boolean slotSilk = EnchantmentHelper.getItemEnchantmentLevel(silk, stack) > 0;
			float speed = stack.getDestroySpeed(shelfState);
			// && binds tighter than ||, so silk touch wins over any speed, and speed only decides
			// between items of equal silk status.
			if (slotSilk && !bestSilk || slotSilk == bestSilk && speed > bestSpeed) {
				// Only silk-touch items or ones faster than a hand count.
				if (slotSilk || speed > 1.0f) {
					bestSlot = slot;
					bestSilk = slotSilk;
					bestSpeed = speed;
				}
			}
		}
		if (bestSlot >= 0) inventory.setSelectedSlot(bestSlot);
	}

	private boolean borrowBookshelves(Minecraft client) {
		// One loan is kept for the whole adjustment and is not re-borrowed each tick.
		if (loan != null) return true;
		loan = HotbarLoan.borrow(client, s -> s.is(Items.BOOKSHELF));
		return loan != null;
	}

	public void returnBorrowed(Minecraft client) {
		loan = HotbarLoan.giveBack(client, loan);
	}

	private boolean selectHotbar(Minecraft client, Predicate<ItemStack> want) {
		Inventory inventory = client.player.getInventory();
		for (int slot = 0; slot < Inventory.getSelectionSize(); slot++) {
			if (want.test(inventory.getItem(slot))) {
				inventory.setSelectedSlot(slot);
				return true;
			}
		}
		return false;
	}

	private Result fail(String reason) {
		failureReason = reason;
		return Result.FAILED;
	}
}
