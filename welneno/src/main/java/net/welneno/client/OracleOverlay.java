/*
 * Draws a text panel beside the enchanting screen showing the predicted enchantments for each of
 * the three slots, plus any status text from the shared OracleSession singleton. It reads the
 * GUI's position through the container accessor, picks the side with usable room, wraps each
 * slot's text to fit, sizes the panel to the widest wrapped line, and then paints the background
 * before the text.
 */
package net.welneno.client;

import java.util.ArrayList;
import java.util.List;

import net.welneno.client.mixin.ContainerScreenAccessor;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * What the Oracle predicted for each slot, drawn in a panel beside the enchanting screen.
 */
public final class OracleOverlay {
  private static final int GUI_WIDTH = 176;
  private static final int GAP = 6;
  private static final int PADDING = 4;
  private static final int LINE_HEIGHT = 10;

  /** Below this much room beside the GUI the panel is not drawn at all. */
  private static final int MIN_PANEL_WIDTH = 70;
  private static final int MAX_PANEL_WIDTH = 170;

  private static final int COLOUR_TEXT = 0xFFE8E8FF;
  private static final int COLOUR_LABEL = 0xFF7DD3FC;
  private static final int COLOUR_DIM = 0xFF9090A0;
  private static final int COLOUR_PANEL = 0xD0100014;

  private OracleOverlay() {}

  public static void render(EnchantmentScreen screen, GuiGraphicsExtractor graphics, Font font) {
    OracleSession session = OracleSession.INSTANCE;
    ContainerScreenAccessor origin = (ContainerScreenAccessor) screen;
    int guiLeft = origin.welneno$leftPos();
    int top = origin.welneno$topPos();

    // Free width to the right, after the GUI's right edge, the gap, and an 8-pixel screen margin.
    int roomRight = screen.width - (guiLeft + GUI_WIDTH + GAP) - 8;
    int roomLeft = guiLeft - GAP - 8;
    // Right is preferred whenever it fits; otherwise the wider side wins. For example, right 50
    // and left 40 picks right, and the next check then hides the panel because 50 is below 70.
    boolean onRight = roomRight >= MIN_PANEL_WIDTH || roomRight >= roomLeft;
    int room = onRight ? roomRight : roomLeft;
    if (room < MIN_PANEL_WIDTH) return;

    // A room of 300 wraps at 170.
    int textWidth = Math.min(room, MAX_PANEL_WIDTH);
    List<FormattedCharSequence> lines = new ArrayList<>();
    List<Integer> colours = new ArrayList<>();
    // Until the session is solved, each slot shows a grey "?" after its 1-based number.
    for (int slot = 0; slot < 3; slot++) {
      Component body =
          session.isSolved()
              ? OracleSession.describe(session.predictionFor(slot))
              : Component.literal("?").withStyle(ChatFormatting.DARK_GRAY);
      Component labelled =
          Component.literal((slot + 1) + "  ").withStyle(ChatFormatting.AQUA).append(body);
      for (FormattedCharSequence line : font.split(labelled, textWidth)) {
        lines.add(line);
        // Colours run parallel to lines, so index i styles line i.
        colours.add(COLOUR_TEXT);
      }
    }
    String status = session.status();
    if (!status.isEmpty()) {
      for (FormattedCharSequence line : font.split(Component.literal(status), textWidth)) {
        lines.add(line);
        colours.add(COLOUR_DIM);
      }
    }
    if (lines.isEmpty()) return;

    int panelWidth = 0;
    // The panel fits its widest line, so on the left side it sits flush against the gap.
    for (FormattedCharSequence line : lines) panelWidth = Math.max(panelWidth, font.width(line));

    // Placed just below the GUI's top edge.
    int left = onRight ? guiLeft + GUI_WIDTH + GAP : guiLeft - GAP - panelWidth;
    int height = lines.size() * LINE_HEIGHT;
    graphics.fill(left - PADDING, top + 8 - PADDING, left + panelWidth + PADDING,
        top + 8 + height + PADDING, COLOUR_PANEL);

    int y = top + 8;
    for (int i = 0; i < lines.size(); i++) {
      graphics.text(font, lines.get(i), left, y, colours.get(i));
      y += LINE_HEIGHT;
    }
  }
}
