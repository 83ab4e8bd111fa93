/*
 * Shows one profession's novice trades as a fixed, unscrolled list of clickable rows under a
 * wrapped header, with Back and item-search buttons below. The trades are fetched once when the
 * screen is built. Each click and each frame reads the parent screen's goals, so a click toggles
 * an item there and the row colour follows on the next frame. Drawing and hit-testing use the same
 * row geometry, so the two must change together.
 */
package net.welneno.client;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Lists every novice trade a villager of the picked profession can offer; clicking one toggles it
 * as a goal on the parent screen.
 */
public class VillagerTradeScreen extends Screen {

    /**
     * These are GUI-pixel layout values. rowAt and extractRenderState both derive row positions
     * from them, so changing one moves the drawn rows and the click targets together.
     */
    private static final int PANEL_WIDTH = 340;
    private static final int ROW_HEIGHT = 20;
    private static final int ROW_GAP = 2;
    private static final int LIST_TOP = 74;
    private static final int BOTTOM_MARGIN = 52;

    /**
     * These ARGB fills have low alpha so the rows stay translucent. A selected row keeps
     * COLOUR_ROW_SEL even while hovered.
     */
    private static final int COLOUR_ROW = 0x30FFFFFF;
    private static final int COLOUR_ROW_HOVER = 0x60FFFFFF;
    private static final int COLOUR_ROW_SEL = 0x4055C070;

    private final VillagerPlanScreen parent;
    private final String professionName;
    private final List<TradeCatalog.Trade> trades;

    VillagerTradeScreen(VillagerPlanScreen parent, ResourceKey<VillagerProfession> profession,
            String professionName) {
        super(Component.literal("Novice trades"));
        this.parent = parent;
        this.professionName = professionName;
        // Fetched once, so the list and its order stay fixed while the screen is open and a row
        // index maps straight to a trade.
        this.trades = TradeCatalog.novice(profession);
    }

    /**
     * Centres the panel; for example, width 400 gives 200 - 170 = 30.
     */
    private int left() { return width / 2 - PANEL_WIDTH / 2; }

    /**
     * Counts the whole rows that fit between LIST_TOP and the bottom margin, never fewer than one:
     * height 240 gives (240 - 52 - 74) / 20 = 5.
     */
    private int rowsVisible() {
        return Math.max(1, (height - BOTTOM_MARGIN - LIST_TOP) / ROW_HEIGHT);
    }

    @Override
    protected void init() {
        int left = left();
        int y = ScreenLayout.buttonRowY(this);
        addRenderableWidget(Button.builder(Component.literal("← Back"),
                        b -> Minecraft.getInstance().gui.setScreen(parent))
                .bounds(left, y, 90, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Search any item instead…"),
                        b -> Minecraft.getInstance().gui.setScreen(new VillagerItemScreen(parent)))
                .bounds(left + PANEL_WIDTH - 170, y, 170, 20).build());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Buttons get the click first, so clicking one never also toggles a row behind it.
        if (super.mouseClicked(click, doubled)) return true;
        int row = rowAt(click.x(), click.y());
        if (row >= 0) {
            TradeCatalog.Trade trade = trades.get(row);
            if (trade.enchantedBook()) {
                // The enchantment for the book is picked on the parent screen.
                Minecraft.getInstance().gui.setScreen(parent);
                return true;
            }
            // A trade where the villager buys is keyed by the item it wants with flag true; any
            // other trade is keyed by the item it gives with flag false. extractRenderState checks
            // the same pair to decide the highlight.
            if (trade.isBuyingFromPlayer()) {
                parent.toggleItem(trade.wants(), true);
            } else {
                parent.toggleItem(trade.gives(), false);
            }
            return true;
        }
        return false;
    }

    private int rowAt(double mouseX, double mouseY) {
        int left = left();
        if (mouseX < left || mouseX > left + PANEL_WIDTH) return -1;
        // Math.floor, not an int cast, so a point just above LIST_TOP gives -1 instead of rounding
        // to row 0. For example, mouseY 100 gives floor(26 / 20) = 1.
        int row = (int) Math.floor((mouseY - LIST_TOP) / ROW_HEIGHT);
        // Rows past the visible count can't be clicked, even when more trades exist.
        if (row < 0 || row >= rowsVisible() || row >= trades.size()) return -1;
        return row;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        int left = left();

        graphics.text(font, Component.literal(professionName + " — novice trades"), left, 14, 0xFFFFFFFF);
        ScreenLayout.wrapped(graphics, font, Component.literal(
                        "A novice offers 2 of these " + trades.size() + ". "
                                + "Click one to add it as a goal; prices shift a little with demand and reputation.")
                .withStyle(ChatFormatting.GRAY), left, 28, PANEL_WIDTH, 0xFFB0B0C0);

        int hovered = rowAt(mouseX, mouseY);
        int rows = rowsVisible();
        for (int row = 0; row < rows && row < trades.size(); row++) {
            TradeCatalog.Trade trade = trades.get(row);
            boolean picked = trade.isBuyingFromPlayer()
                    ? parent.hasItem(trade.wants(), true)
                    : parent.hasItem(trade.gives(), false);
            int y = LIST_TOP + row * ROW_HEIGHT;
            int bg = picked ? COLOUR_ROW_SEL : (row == hovered ? COLOUR_ROW_HOVER : COLOUR_ROW);
            // The fill stops ROW_GAP pixels short of the next row, leaving a visible gap between
            // rows.
            graphics.fill(left, y, left + PANEL_WIDTH, y + ROW_HEIGHT - ROW_GAP, bg);
            graphics.text(font, Component.literal(ScreenLayout.fit(font, describe(trade), PANEL_WIDTH - 8)),
                    left + 4, y + 5, 0xFFE8E8FF);
        }
        // The offset is always 0 because the list is drawn from its first trade.
        ScreenLayout.drawScrollbar(graphics, left, PANEL_WIDTH, LIST_TOP, LIST_TOP + rows * ROW_HEIGHT,
                trades.size(), rows, 0);
    }

    /**
     * Builds a label such as "20 × Paper  →  Emerald  (villager buys)". The wanted count appears
     * only when positive, and the given count only when above 1.
     */
    private static String describe(TradeCatalog.Trade trade) {
        StringBuilder sb = new StringBuilder();
        sb.append(trade.wantsCount() > 0 ? trade.wantsCount() + " × " : "")
                .append(new ItemStack(trade.wants()).getHoverName().getString());
        if (trade.alsoWants() != null) {
            sb.append(" + ").append(new ItemStack(trade.alsoWants()).getHoverName().getString());
        }
        sb.append("  →  ");
        if (trade.givesCount() > 1) sb.append(trade.givesCount()).append(" × ");
        sb.append(new ItemStack(trade.gives()).getHoverName().getString());
        if (trade.enchantedBook()) {
            sb.append("  (pick the enchantment on the previous screen)");
        } else if (trade.gives() == Items.EMERALD) {
            sb.append("  (villager buys)");
        }
        return sb.toString();
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while this screen is open.
        return false;
    }
}
