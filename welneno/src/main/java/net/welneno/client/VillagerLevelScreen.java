/*
 * Offers one button per level of a single enchantment, from 1 up to its maximum, plus Cancel,
 * stacked in a block centred vertically on the screen. Pressing a level passes the holder and that
 * level to the planner's chooseEnchant and then reopens the planner; Cancel reopens it with
 * nothing changed. The title and the buttons are both placed from topY, so they stay aligned at
 * any screen height.
 */
package net.welneno.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Picks the minimum acceptable level once you have ticked an enchantment that has several levels.
 * Returns to the planner with the choice applied.
 */
public class VillagerLevelScreen extends Screen {
    private final VillagerPlanScreen parent;
    private final Holder<Enchantment> holder;
    private final String name;
    private final int maxLevel;

    VillagerLevelScreen(VillagerPlanScreen parent, Holder<Enchantment> holder, String name, int maxLevel) {
        super(Component.literal("Choose level"));
        this.parent = parent;
        this.holder = holder;
        this.name = name;
        this.maxLevel = maxLevel;
    }

    private static final int BUTTON_WIDTH = 150;
    private static final int ROW_HEIGHT = 24;
    private static final int TITLE_GAP = 20;
    private static final int CANCEL_GAP = 8;

    private int blockHeight() {
        // Title gap, one 24-pixel row per level, the cancel gap and the 20-pixel Cancel button;
        // maxLevel 3 gives 20 + 72 + 8 + 20 = 120.
        return TITLE_GAP + maxLevel * ROW_HEIGHT + CANCEL_GAP + 20;
    }

    private int topY() {
        // Centres the block but keeps it at least 10 pixels from the top; a 240-tall screen with a
        // 120-pixel block gives 60.
        return Math.max(10, (this.height - blockHeight()) / 2);
    }

    @Override
    protected void init() {
        int cx = this.width / 2;
        int top = topY();
        for (int level = 1; level <= maxLevel; level++) {
            // Copy of the loop variable, since the button lambda can only capture an effectively
            // final value.
            int lv = level;
            // The top level reads as an exact level and lower ones as minimums; for maximum 3 the
            // labels are "At least level I", "At least level II" and "Level III (max)".
            String label = level == maxLevel
                    ? "Level " + VillagerPlanScreen.roman(level) + " (max)"
                    : "At least level " + VillagerPlanScreen.roman(level);
            addRenderableWidget(Button.builder(Component.literal(label), b -> pick(lv))
                    .bounds(cx - BUTTON_WIDTH / 2, top + TITLE_GAP + (level - 1) * ROW_HEIGHT, BUTTON_WIDTH, 20).build());
        }
        // Cancel sits one gap below the last level button; with top 60 and maxLevel 3 it lands at
        // 60 + 20 + 72 + 8 = 160.
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> Minecraft.getInstance().gui.setScreen(this.parent))
                .bounds(cx - BUTTON_WIDTH / 2, top + TITLE_GAP + maxLevel * ROW_HEIGHT + CANCEL_GAP, BUTTON_WIDTH, 20).build());
    }

    private void pick(int level) {
        this.parent.chooseEnchant(this.holder, level);
        Minecraft.getInstance().gui.setScreen(this.parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        int cx = this.width / 2;
        Component title = Component.literal("Minimum level of " + this.name + " to accept");
        graphics.text(this.font, title, cx - this.font.width(title) / 2, topY(), 0xFFFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

}
