package net.welneno.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * While a bot has the keyboard, say it's there: a thin strip across the top of the screen naming what
 * the bot is doing and reminding which key stops it.
 *
 * <p>It shows whenever one of the automated flows is running; the first running one found claims the
 * line. Pure overlay: no input, no state of its own.
 */
public final class BotBanner {

    /** The banner fill, {@code 0xD0100014}: a translucent near-black. */
    private static final int COLOUR_PANEL = 0xD0100014;
    /** The activity line, {@code 0xFFFFE08A}: a pale amber. */
    private static final int COLOUR_JOB = 0xFFFFE08A;
    /** The stop instruction, {@code 0xFF9090A0}: a dimmed grey. */
    private static final int COLOUR_HINT = 0xFF9090A0;

    private static final int PADDING = 4;
    private static final int TOP = 6;
    private static final int LINE_HEIGHT = 10;

    private BotBanner() {
    }

    /** What the bot has the keyboard for this tick, or null when no flow is running. */
    public static String job() {
        String calibrating = AutoCalibrator.INSTANCE.activity();
        if (calibrating != null) {
            return calibrating;
        }
        if (PlanExecutor.INSTANCE.isRunning()) {
            return "Running a plan";
        }
        if (AnvilCombiner.INSTANCE.isRunning()) {
            return "Combining at the anvil";
        }
        if (VillagerReroller.INSTANCE.isRunning()) {
            return "Rerolling a villager";
        }
        return null;
    }

    public static void render(GuiGraphicsExtractor graphics, Font font, int screenWidth) {
        String job = job();
        if (job == null) {
            return;
        }
        Component hint = Component.literal("Press ").append(WelneNoClient.planKeyName()).append(" to stop");

        int jobWidth = font.width(job);
        int hintWidth = font.width(hint);
        int width = Math.max(jobWidth, hintWidth);
        // Both lines are centred on the wider of the two.
        int left = (screenWidth - width) / 2;

        // The panel spans two lines plus PADDING on every side. With TOP 6, PADDING 4 and
        // LINE_HEIGHT 10, that is y 2 to 30.
        graphics.fill(left - PADDING, TOP - PADDING, left + width + PADDING, TOP + LINE_HEIGHT * 2 + PADDING, COLOUR_PANEL);
        graphics.text(font, job, left + (width - jobWidth) / 2, TOP, COLOUR_JOB);
        graphics.text(font, hint, left + (width - hintWidth) / 2, TOP + LINE_HEIGHT, COLOUR_HINT);
    }
}
