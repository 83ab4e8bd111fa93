package net.welneno.client;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Shared layout maths for the Enchant Oracle screens: where the button row and the status line
 * sit, plus small drawing helpers for hints, scrollbars and wrapped text.
 */
final class ScreenLayout {

    /** Height reserved at the screen bottom for the button row and status line. */
    static final int BOTTOM_MARGIN = 52;

    /**
     * BUTTON_GUTTER 8 plus BUTTON_HEIGHT 20 puts the button row top 28 px above the screen bottom.
     * The status line is STATUS_GAP 14 above that, at height - 42, so both fit inside
     * BOTTOM_MARGIN 52.
     */
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_GUTTER = 8;
    private static final int STATUS_GAP = 14;

    private ScreenLayout() {
    }

    /** Top edge of the button row. */
    static int buttonRowY(Screen screen) {
        return screen.height - BUTTON_GUTTER - BUTTON_HEIGHT;
    }

    /** Y of the status line: a fixed gap above the button row. */
    static int statusY(Screen screen) {
        return buttonRowY(screen) - STATUS_GAP;
    }

    /** Draws the scroll-for-more hint right-aligned at the status line. Returns its left x. */
    static int drawMoreHint(GuiGraphicsExtractor graphics, Font font, Screen screen, int left, int panelWidth, int total) {
        String more = "scroll for more (%d)".formatted(total);
        // The hint's right edge meets the panel's right edge. Callers use the returned x to keep
        // other status text to the left of it.
        int x = left + panelWidth - font.width(more);
        graphics.text(font, Component.literal(more).withStyle(ChatFormatting.DARK_GRAY), x, statusY(screen), 0xFF707080);
        return x;
    }

    /** A slim scrollbar just right of the panel (left + panelWidth + 3), shown only when the list overflows. */
    static void drawScrollbar(GuiGraphicsExtractor graphics, int left, int panelWidth, int listTop, int listBottom, int total, int visible, int scroll) {
        if (total <= visible) return;
        int x = left + panelWidth + 3;
        int width = 4;
        // The floor of 1 keeps the track height positive when listBottom is at or above listTop.
        int trackHeight = Math.max(1, listBottom - listTop);
        graphics.fill(x, listTop, x + width, listBottom, 0x40FFFFFF);
        // The thumb is sized by the visible fraction, with a 12 px minimum. For example, a track
        // of 100 with 10 of 40 visible gives 25. total > visible here, so total is never zero.
        int thumbHeight = Math.max(12, trackHeight * visible / total);
        int maxScroll = total - visible;
        int travel = trackHeight - thumbHeight;
        // scroll is capped at maxScroll so the thumb never runs past the track end. For example,
        // travel 75, scroll 15 and maxScroll 30 put the thumb 37 px below listTop.
        int thumbY = listTop + (maxScroll <= 0 ? 0 : travel * Math.min(scroll, maxScroll) / maxScroll);
        graphics.fill(x, thumbY, x + width, thumbY + thumbHeight, 0xC0C8C8E0);
    }

    /** Truncates {@code text} to fit {@code maxWidth} pixels with an ellipsis. */
    static String fit(Font font, String text, int maxWidth) {
        // A non-positive width returns the text unchanged rather than reducing it to a bare
        // ellipsis.
        if (maxWidth <= 0 || font.width(text) <= maxWidth) return text;
        // One character is dropped at a time until text plus ellipsis fits. If even the ellipsis
        // alone is too wide, the result is just the ellipsis.
        String out = text;
        while (!out.isEmpty() && font.width(out + "\u2026") > maxWidth) out = out.substring(0, out.length() - 1);
        return out + "\u2026";
    }

    /** Draws a wrapped text block; returns the y just below it. */
    static int wrapped(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, int width, int colour) {
        List<FormattedCharSequence> lines = font.split(text, width);
        int cursor = y;
        for (FormattedCharSequence line : lines) {
            graphics.text(font, line, x, cursor, colour);
            // Lines are spaced lineHeight + 1, and the returned y includes that gap after the last
            // line. When split yields no lines, y is returned unchanged.
            cursor += font.lineHeight + 1;
        }
        return cursor;
    }

}
