/*
 * Lists the enchanted books in the player's inventory that can go onto the held stack, lets the
 * player tick rows, and shows what combining the ticked books would cost. The books are gathered
 * once in init, and selections are stored as indices into that list. Each tick or untick calls
 * toggle, which then calls requote. Requote stores an AnvilPlanner plan in quote, and subtitle
 * reads it on every frame. "Combine selected" passes the ticked stacks to AnvilCombiner in the
 * order they were ticked, then closes the screen.
 */
package net.welneno.client;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * The anvil table. Enchanted books are taken from the inventory, showing only those that can
 * go on the target item. Ticking books shows what combining them costs in levels, and the
 * selection can then be handed to the combiner.
 */
public class AnvilPlanScreen extends Screen {
	private static final int PANEL_WIDTH = 340;
	private static final int ROW_HEIGHT = 24;
	private static final int ROW_GAP = 2;
	private static final int LIST_TOP = 60;
	private static final int BOTTOM_MARGIN = 52;
	/**
	 * Row fills in priority order: selected beats hovered, hovered beats plain, as chosen in
	 * extractRenderState.
	 */
	private static final int COLOUR_ROW = 0x30FFFFFF;
	private static final int COLOUR_ROW_HOVER = 0x60FFFFFF;
	private static final int COLOUR_ROW_SEL = 0x4055C070;

	/**
	 * Compared by reference in init, so the held stack itself is never listed even when it is an
	 * enchanted book.
	 */
	private final ItemStack target;
	/** The table's books, collected from the inventory when the screen is initialised. */
	private final List<BookRow> books = new ArrayList<>();
	/** Selection by row index into {@link #books} — indices stay put while you tick. */
	private final Set<Integer> selected = new LinkedHashSet<>();

	/**
	 * Index of the first visible book, kept between 0 and books.size() minus rowsVisible() by
	 * mouseScrolled.
	 */
	private int scroll;
	/**
	 * Null while nothing is ticked; otherwise the plan for the current selection, replaced after
	 * every toggle.
	 */
	private AnvilPlanner.Plan quote;

	AnvilPlanScreen(final ItemStack target) {
		super(Component.literal("Combine books"));
		this.target = target;
	}

	/**
	 * Centres the panel, e.g. width 480 gives 240 - 170 = 70.
	 */
	private int left() {
		return this.width / 2 - PANEL_WIDTH / 2;
	}

	/**
	 * E.g. height 300 gives (300 - 52 - 60) / 24 = 7 rows; never fewer than 1 on tiny windows.
	 */
	private int rowsVisible() {
		return Math.max(1, (this.height - BOTTOM_MARGIN - LIST_TOP) / ROW_HEIGHT);
	}

	@Override
	protected void init() {
		// init runs again when the window resizes; collecting only once keeps the indices in
		// selected pointing at the same books.
		if (this.books.isEmpty()) {
			final Inventory inventory = Minecraft.getInstance().player.getInventory();
			final boolean heldIsBook = this.target.is(Items.ENCHANTED_BOOK);

			for (int i = 0; i < inventory.getContainerSize(); i++) {
				final ItemStack book = inventory.getItem(i);
				// The held stack is what the books go onto, never one of them.
				if (book == this.target || !book.is(Items.ENCHANTED_BOOK)) {
					continue;
				}

				final ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(book);
				if (enchantments.isEmpty()) {
					continue;
				}

				// A book is usable when one of its enchantments supports the held item. When the
				// held item is itself a book, every other book is usable.
				final List<Holder<Enchantment>> which = new ArrayList<>();
				// Starts true when the held item is a book, so the per-enchantment check below
				// only matters for other items.
				boolean usable = heldIsBook;
				Component label = null;
				for (final Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
					which.add(entry.getKey());
					if (!usable && entry.getKey().value().isSupportedItem(this.target)) {
						usable = true;
					}
					final Component part = Enchantment.getFullname(entry.getKey(), entry.getIntValue());
					// Builds one label such as "A I, B II" from every enchantment on the book.
					label = label == null ? part.copy() : label.copy().append(Component.literal(", ")).append(part);
				}

				if (usable) {
					this.books.add(new BookRow(book, which, label == null ? "" : label.getString()));
				}
			}
		}

		final int left = left();
		// Returns to the oracle screen, using 0 as the power when TableSurvey.powerNear finds
		// none, and the player's current level.
		this.addRenderableWidget(Button.builder(
				Component.literal("← Back"),
				b -> Minecraft.getInstance().gui.setScreen(
						new OraclePlanScreen(this.target, TableSurvey.powerNear(Minecraft.getInstance().level,
								Minecraft.getInstance().player).orElse(0), Minecraft.getInstance().player.experienceLevel)))
				.bounds(left, ScreenLayout.buttonRowY(this), 90, 20)
				.build());

		this.addRenderableWidget(Button.builder(
				Component.literal("Combine selected"),
				b -> {
					// An empty selection is refused with a chat message and the screen stays open.
					if (this.selected.isEmpty()) {
						Minecraft.getInstance().player.sendSystemMessage(
								Component.literal("Tick at least one book first.").withStyle(ChatFormatting.YELLOW));
						return;
					}

					AnvilCombiner.INSTANCE.begin(Minecraft.getInstance(), this.picked());
					Minecraft.getInstance().gui.setScreen(null);
				})
				.bounds(left + PANEL_WIDTH - 130, ScreenLayout.buttonRowY(this), 130, 20)
				.build());
	}

	@Override
	public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
		// Buttons get the click first, so pressing one never also toggles a row.
		if (super.mouseClicked(event, doubleClick)) {
			return true;
		}

		final int row = this.rowAt(event.x(), event.y());
		if (row >= 0) {
			// rowAt gives a visible row, and adding scroll turns it into an index into books.
			this.toggle(row + this.scroll);
			return true;
		}

		return false;
	}

	/**
	 * Selecting is never refused: ticking a book turns off every ticked book that conflicts
	 * with it, and says which ones.
	 */
	private void toggle(final int index) {
		if (this.selected.contains(index)) {
			this.selected.remove(index);
			this.requote();
			return;
		}

		// Before the candidate is added, every ticked book that conflicts with it is removed and
		// its label collected for the message.
		final BookRow candidate = this.books.get(index);
		final List<String> turnedOff = new ArrayList<>();
		this.selected.removeIf(sel -> {
			if (conflicts(this.books.get(sel), candidate)) {
				turnedOff.add(this.books.get(sel).label());
				return true;
			}
			return false;
		});

		this.selected.add(index);
		if (!turnedOff.isEmpty()) {
			Minecraft.getInstance().player.sendSystemMessage(Component.literal(
					"Incompatible — turned off " + String.join(", ", turnedOff))
					.withStyle(ChatFormatting.YELLOW));
		}

		this.requote();
	}

	private void requote() {
		// AnvilPlanner solves up to 10 books exactly and plans greedily above that, which marks
		// the quote as estimated.
		this.quote = this.selected.isEmpty() ? null : AnvilPlanner.plan(this.target, this.picked());
	}

	/**
	 * LinkedHashSet keeps tick order, so the planner and combiner see the books in the order they
	 * were ticked.
	 */
	private List<ItemStack> picked() {
		final List<ItemStack> out = new ArrayList<>();
		for (final int i : this.selected) {
			out.add(this.books.get(i).stack());
		}
		return out;
	}

	// A pair of books conflicts when any of their enchantments are incompatible with each other.
	private static boolean conflicts(final BookRow a, final BookRow b) {
		for (final Holder<Enchantment> x : a.enchants()) {
			for (final Holder<Enchantment> y : b.enchants()) {
				// Two books that share an enchantment are not counted as a conflict here; only
				// distinct, incompatible pairs are.
				if (!x.equals(y) && !Enchantment.areCompatible(x, y)) {
					return true;
				}
			}
		}
		return false;
	}

	private int rowAt(final double mouseX, final double mouseY) {
		final int left = left();
		if (mouseX < left || mouseX > left + PANEL_WIDTH) {
			return -1;
		}
		// E.g. mouseY 100 gives floor(40 / 24) = 1, the second visible row. The 2-pixel gap below
		// a drawn row counts as part of that row.
		final int row = (int) Math.floor((mouseY - LIST_TOP) / ROW_HEIGHT);
		// Gives -1 outside the panel's width, above the list, below the last visible row, or past
		// the last book.
		return row >= 0 && row < this.rowsVisible() && row + this.scroll < this.books.size() ? row : -1;
	}

	@Override
	public boolean mouseScrolled(final double mouseX, final double mouseY, final double deltaX, final double deltaY) {
		final int max = Math.max(0, this.books.size() - this.rowsVisible());
		// Moves one row per wheel notch whatever its size; scrolling up (positive deltaY) lowers
		// scroll. E.g. 12 books and 7 visible rows cap scroll at 5.
		this.scroll = Math.clamp(this.scroll - (int) Math.signum(deltaY), 0, max);
		return true;
	}

	@Override
	public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);

		final int left = left();
		final int rows = this.rowsVisible();

		graphics.text(this.font,
				Component.literal(ScreenLayout.fit(this.font,
						"Combine books onto " + this.target.getHoverName().getString(), PANEL_WIDTH)),
				left, 18, 0xFFFFFFFF);
		ScreenLayout.wrapped(graphics, this.font, this.subtitle(), left, 32, PANEL_WIDTH, 0xFFB0B0C0);

		// A visible-row index, so it is compared with row rather than i below.
		final int hovered = this.rowAt(mouseX, mouseY);

		for (int row = 0; row < rows && row + this.scroll < this.books.size(); row++) {
			final int i = row + this.scroll;
			final BookRow book = this.books.get(i);
			final int y = LIST_TOP + row * ROW_HEIGHT;
			final int background = this.selected.contains(i) ? COLOUR_ROW_SEL
					: row == hovered ? COLOUR_ROW_HOVER : COLOUR_ROW;

			graphics.fill(left, y, left + PANEL_WIDTH, y + ROW_HEIGHT - ROW_GAP, background);

			// Checkbox.
			final int boxX = left + 4;
			// Centres the 12-pixel box in the 22-pixel drawn row: (24 - 2 - 12) / 2 = 5.
			final int boxY = y + (ROW_HEIGHT - ROW_GAP - 12) / 2;
			graphics.fill(boxX, boxY, boxX + 12, boxY + 12, 0xFF20202A);
			if (this.selected.contains(i)) {
				graphics.fill(boxX + 2, boxY + 2, boxX + 10, boxY + 10, 0xFF5FD08A);
			}

			graphics.text(this.font,
					Component.literal(ScreenLayout.fit(this.font, book.label(), PANEL_WIDTH - 28)),
					left + 22, y + 6,
					0xFFE8E8FF);
		}

		ScreenLayout.drawScrollbar(graphics, left, PANEL_WIDTH, LIST_TOP,
				LIST_TOP + rows * ROW_HEIGHT, this.books.size(), rows, this.scroll);
		// The hint only appears when there are more books than visible rows.
		if (this.books.size() > rows) {
			ScreenLayout.drawMoreHint(graphics, this.font, this, left, PANEL_WIDTH, this.books.size());
		}
	}

	private Component subtitle() {
		if (this.books.isEmpty()) {
			return Component.literal("No applicable enchanted books in your inventory for this item.")
					.withStyle(ChatFormatting.YELLOW);
		}
		if (this.quote == null) {
			return Component.literal(
					"%d applicable · tick books to see what they cost".formatted(this.books.size()))
					.withStyle(ChatFormatting.GRAY);
		}
		// An empty plan means no order was found; the planner's reason is shown in red.
		if (this.quote.isEmpty()) {
			return Component.literal(this.quote.problem()).withStyle(ChatFormatting.RED);
		}

		final int levels = Minecraft.getInstance().player.experienceLevel;
		final String text = "%d selected · %d levels total · dearest press %d · you have %d%s".formatted(
				this.selected.size(), this.quote.totalCost(), this.quote.worstStep(), levels,
				this.quote.optimal() ? "" : " · order estimated");
		// Red when even one press costs more than the player has, yellow when only the total does,
		// and green otherwise.
		final ChatFormatting colour = this.quote.worstStep() > levels ? ChatFormatting.RED
				: this.quote.totalCost() > levels ? ChatFormatting.YELLOW : ChatFormatting.GREEN;
		return Component.literal(text).withStyle(colour);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	/**
	 * stack is the inventory's own stack, and it is what picked() hands on. enchants feeds
	 * conflicts, and label is shown in the row and in conflict messages.
	 */
	private record BookRow(ItemStack stack, List<Holder<Enchantment>> enchants, String label) {
	}
}
