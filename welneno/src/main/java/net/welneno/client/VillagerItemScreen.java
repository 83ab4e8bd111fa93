/*
 * Lets the player search every item in the game's item registry by display name and hands the
 * clicked item to the planner screen that opened it. init builds a name-sorted list of all items,
 * then each edit of the search box resets scrolling and rebuilds the shown subset through
 * applyFilter. Clicks, wheel scrolling and rendering all map rows of that subset through the same
 * scroll offset, so the row drawn under the mouse is the row a click picks.
 */
package net.welneno.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Full-registry item search. The list stays empty until something is typed; clicking an item adds it
 * as an item-trade goal via {@code addItem} and returns to the planner.
 */
public class VillagerItemScreen extends Screen {
    private static final int PANEL_WIDTH = 320;
    private static final int ROW_HEIGHT = 18;
    private static final int ROW_GAP = 1;
    private static final int LIST_TOP = 74;
    private static final int BOTTOM_MARGIN = 52;
    private static final int COLOUR_ROW = 0x30FFFFFF;
    private static final int COLOUR_ROW_HOVER = 0x60FFFFFF;

    /**
     * Pairs an item with a display name computed once, so filtering and sorting reuse the string
     * instead of rebuilding it.
     */
    private record Row(Item item, String name) {}

    private final VillagerPlanScreen parent;
    private final List<Row> all = new ArrayList<>();
    /**
     * Filtered rows currently listed; scroll and row indexes point into this list, not into all.
     */
    private List<Row> shown = List.of();
    private EditBox search;
    /**
     * Index in shown of the first visible row.
     */
    private int scroll;

    VillagerItemScreen(VillagerPlanScreen parent) {
        super(Component.literal("Add an item trade"));
        this.parent = parent;
    }

    private int left() {
        return this.width / 2 - PANEL_WIDTH / 2;
    }

    /**
     * Rows that fit between LIST_TOP and the bottom margin, never fewer than one; a 240-pixel-tall
     * screen gives (240 - 52 - 74) / 18 = 6.
     */
    private int rowsVisible() {
        return Math.max(1, (this.height - BOTTOM_MARGIN - LIST_TOP) / ROW_HEIGHT);
    }

    @Override
    protected void init() {
        // The registry is read only when the list is still empty, so a later init on the same
        // instance, such as after a resize, reuses it.
        if (this.all.isEmpty()) {
            Registry<Item> registry = Minecraft.getInstance().level.registryAccess().lookupOrThrow(Registries.ITEM);
            registry.listElements().forEach(ref -> {
                Item item = ref.value();
                // The name comes from a default stack of the item, and the whole list is sorted on
                // it ignoring case.
                String name = new ItemStack(item).getHoverName().getString();
                this.all.add(new Row(item, name));
            });
            this.all.sort((a, b) -> a.name().compareToIgnoreCase(b.name()));
        }

        int left = left();
        this.search = new EditBox(this.font, left, 48, PANEL_WIDTH, 18, Component.literal("Search"));
        this.search.setHint(Component.literal("paper, bookshelf, map, glass…"));
        // Every edit resets scroll to 0, so an offset left over from a longer list does not start
        // the new list part-way down or past its end.
        this.search.setResponder(text -> {
            this.scroll = 0;
            applyFilter(text);
        });
        addRenderableWidget(this.search);
        setInitialFocus(this.search);

        addRenderableWidget(Button.builder(Component.literal("← Back"), b -> Minecraft.getInstance().gui.setScreen(this.parent))
                .bounds(left, ScreenLayout.buttonRowY(this), 90, 20).build());

        // Starts with no rows, because an empty query matches nothing here.
        applyFilter("");
    }

    private void applyFilter(String query) {
        // The query is lowercased and trimmed, so "  Glass " keeps every row whose lowercased name
        // contains "glass".
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT).trim();
        List<Row> matches = new ArrayList<>();
        // An empty query deliberately yields no rows rather than the whole registry.
        if (!q.isEmpty()) {
            for (Row r : this.all) if (r.name().toLowerCase(Locale.ROOT).contains(q)) matches.add(r);
        }
        this.shown = matches;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets get the click first, so a click on the search box or Back is not also read as a
        // row click.
        if (super.mouseClicked(event, doubleClick)) return true;
        int row = rowAt(event.x(), event.y());
        if (row >= 0) {
            // rowAt has already checked that row + scroll lies inside shown, so this lookup stays
            // in range.
            this.parent.addItem(this.shown.get(row + this.scroll).item());
            Minecraft.getInstance().gui.setScreen(this.parent);
            return true;
        }
        return false;
    }

    private int rowAt(double mouseX, double mouseY) {
        int left = left();
        if (mouseX < left || mouseX > left + PANEL_WIDTH) return -1;
        // floor keeps points just above the list negative: mouseY 70 gives floor(-4 / 18) = -1 and
        // is rejected, where a plain cast would give row 0; mouseY 100 gives floor(26 / 18) = row
        // 1.
        int row = (int) Math.floor((mouseY - LIST_TOP) / ROW_HEIGHT);
        return row >= 0 && row < rowsVisible() && row + this.scroll < this.shown.size() ? row : -1;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // The offset is clamped so the last page stays full; with 30 matches and 6 visible rows it
        // ranges 0 to 24, and each wheel step moves one row, up for positive deltaY.
        int max = Math.max(0, this.shown.size() - rowsVisible());
        this.scroll = Math.clamp(this.scroll - (int) Math.signum(deltaY), 0, max);
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        int left = left();
        int rows = rowsVisible();

        graphics.text(this.font, Component.literal("Add an item trade goal"), left, 18, 0xFFFFFFFF);
        graphics.text(this.font, Component.literal("Type to search — click an item to add it as a goal.")
                .withStyle(ChatFormatting.GRAY), left, 32, 0xFFB0B0C0);

        int hovered = rowAt(mouseX, mouseY);
        for (int row = 0; row < rows && row + this.scroll < this.shown.size(); row++) {
            Row r = this.shown.get(row + this.scroll);
            int y = LIST_TOP + row * ROW_HEIGHT;
            // Each fill is ROW_HEIGHT - ROW_GAP tall, leaving a one-pixel gap between rows; the
            // hovered row uses the lighter colour.
            graphics.fill(left, y, left + PANEL_WIDTH, y + ROW_HEIGHT - ROW_GAP, row == hovered ? COLOUR_ROW_HOVER : COLOUR_ROW);
            graphics.text(this.font, Component.literal(ScreenLayout.fit(this.font, r.name(), PANEL_WIDTH - 8)), left + 4, y + 4, 0xFFE8E8FF);
        }
        ScreenLayout.drawScrollbar(graphics, left, PANEL_WIDTH, LIST_TOP, LIST_TOP + rows * ROW_HEIGHT,
                this.shown.size(), rows, this.scroll);
        // The "more" hint is drawn only when the matches overflow the visible rows.
        if (this.shown.size() > rows) {
            ScreenLayout.drawMoreHint(graphics, this.font, this, left, PANEL_WIDTH, this.shown.size());
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

}
