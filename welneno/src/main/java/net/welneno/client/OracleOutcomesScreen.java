package net.welneno.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

/**
 * Lists every reachable outcome at the current loadout; you browse and pick one.
 *
 * <p>Typed text is read two ways: a number means a <em>roll quality</em> (a percentage of the
 * best possible), anything else narrows by what an enchantment is called. {@code +} or
 * {@code ,} ANDs the parts. {@link #variants} are the max values this item can reach, and the
 * {@link #perfect} banner shows the lowest-effort 100% for the selected one.
 */
public class OracleOutcomesScreen extends Screen {
  private static final int PANEL_WIDTH = 340;
  private static final int ROW_HEIGHT = 34;
  private static final int ROW_GAP = 3;

  /** Where the max-value ceiling text starts; it wraps to {@link #CEILING_MAX_LINES}, so the
   * perfect banner has to start below it or the two collide. */
  private static final int CEILING_TOP = 42;

  /** The most lines a ceiling is drawn with. */
  private static final int CEILING_MAX_LINES = 2;

  /** The max-value banner sits above the outcome list. */
  private static final int PERFECT_TOP = 62;
  private static final int PERFECT_HEIGHT = 24;

  /** Search sits under the perfect-roll banner. */
  private static final int SEARCH_TOP = 90;
  private static final int LIST_TOP = 114;

  private static final int VARIANT_BUTTON_WIDTH = 176;

  private static final int COLOUR_PERFECT = 0x40FFD700;
  private static final int COLOUR_PERFECT_HOVER = 0x70FFD700;
  private static final int BOTTOM_MARGIN = 52;
  private static final int COLOUR_ROW = 0x30FFFFFF;
  private static final int COLOUR_ROW_HOVER = 0x60FFFFFF;

  private final Screen parent;
  private final List<ThrowPlanner.Plan> options;
  private final int budget;
  private final int power;
  private final String targetName;
  private final Consumer<ThrowPlanner.Plan> onChoose;

  /** The max values this item can reach; the user picks one. */
  private final List<EnchantCeiling.Variant> variants;

  private int variantIndex;

  /** The lowest-effort outcome reaching the selected max, or null when there is none. */
  private ThrowPlanner.Plan perfect;

  /** Hidden by default. */
  private boolean showUnaffordable;

  private EditBox search;
  /**
   * The filtered, sorted view that rows, clicks and the scrollbar all index into.
   */
  private List<ThrowPlanner.Plan> shown = List.of();
  /**
   * Index of the first visible row into shown, kept within 0..shown.size() - rowsVisible(). Every
   * change to the filter resets it, since the new list may be shorter than the old offset.
   */
  private int scroll;

  /** How far, in percentage points, a roll may be from a typed percentage and still match. */
  private static final int PERCENT_TOLERANCE = 5;

  OracleOutcomesScreen(
      Screen parent,
      List<ThrowPlanner.Plan> options,
      int budget,
      int power,
      String targetName,
      List<EnchantCeiling.Variant> variants,
      Consumer<ThrowPlanner.Plan> onChoose) {
    super(Component.literal("Choose an outcome"));
    this.parent = parent;
    this.options = options;
    this.budget = budget;
    this.power = power;
    this.targetName = targetName;
    this.variants = variants;
    this.onChoose = onChoose;
  }

  private List<EnchantmentInstance> ceiling() {
    return variants.isEmpty() ? List.of() : variants.get(variantIndex).enchantments();
  }

  /** The lowest-effort outcome hitting the current max for every line it carries. */
  private void findPerfect() {
    List<EnchantmentInstance> target = ceiling();
    perfect = null;
    // An empty target would make grants() true for every plan, so no max means no perfect outcome.
    if (target.isEmpty()) return;
    for (ThrowPlanner.Plan option : options) {
      if (grants(option, target)
          && (perfect == null || ThrowPlanner.effort(option) < ThrowPlanner.effort(perfect))) {
        perfect = option;
      }
    }
  }

  /** Whether {@code plan} grants every line of {@code wanted} at least that level. */
  private static boolean grants(
      ThrowPlanner.Plan plan, List<EnchantmentInstance> wanted) {
    // Only the wanted enchantments are checked, each at its level or higher; extra lines on the
    // plan don't matter, and an empty wanted list passes.
    for (EnchantmentInstance want : wanted) {
      boolean found = false;
      for (EnchantmentInstance got : plan.outcome()) {
        if (got.enchantment().equals(want.enchantment()) && got.level() >= want.level()) {
          found = true;
          break;
        }
      }
      if (!found) return false;
    }
    return true;
  }

  private int left() {
    return width / 2 - PANEL_WIDTH / 2;
  }

  /** Rows the list area can hold, computed the same way the rows are painted. */
  private int rowsVisible() {
    // Example: height 300 gives (300 - 52 - 114) / 34 = 3 rows. The floor of 1 keeps the scroll
    // limit and rowAt sane on very short windows.
    return Math.max(1, (height - BOTTOM_MARGIN - LIST_TOP) / ROW_HEIGHT);
  }

  @Override
  protected void init() {
    int left = left();

    boolean switchable = variants.size() > 1;
    // With the switch button: 340 - 176 - 4 = 160 px of search, and the button starts 4 px after
    // it.
    int searchWidth = switchable ? PANEL_WIDTH - VARIANT_BUTTON_WIDTH - 4 : PANEL_WIDTH;
    search = new EditBox(font, left, SEARCH_TOP, searchWidth, 18, Component.literal("Search"));
    search.setHint(Component.literal("enchantment, or a % like 80"));
    // Any edit restarts at the top of the list.
    search.setResponder(
        text -> {
          scroll = 0;
          applyFilter(text);
        });
    addRenderableWidget(search);
    setInitialFocus(search);

    // Shown only when there is more than one max to cycle through.
    if (switchable) {
      addRenderableWidget(
          Button.builder(
                  variantLabel(),
                  b -> {
                    // Wraps back to the first max. findPerfect and applyFilter both read
                    // ceiling(), so they must run after the index changes.
                    variantIndex = (variantIndex + 1) % variants.size();
                    b.setMessage(variantLabel());
                    findPerfect();
                    scroll = 0;
                    applyFilter(search.getValue());
                  })
              .bounds(left + searchWidth + 4, SEARCH_TOP - 1, VARIANT_BUTTON_WIDTH, 20)
              .build());
    }

    findPerfect();

    int buttonY = ScreenLayout.buttonRowY(this);
    addRenderableWidget(
        Button.builder(
                Component.literal("← Back"),
                b -> Minecraft.getInstance().gui.setScreen(parent))
            .bounds(left, buttonY, 62, 20)
            .build());
    addRenderableWidget(
        Button.builder(
                collectLabel(),
                b -> {
                  OracleConfig.setCollectDrops(!OracleConfig.collectDrops());
                  b.setMessage(collectLabel());
                })
            .bounds(left + 66, buttonY, 100, 20)
            .build());
    addRenderableWidget(
        Button.builder(
                grindLabel(),
                b -> {
                  OracleConfig.setDisenchantDummies(!OracleConfig.disenchantDummies());
                  b.setMessage(grindLabel());
                })
            .bounds(left + 170, buttonY, 96, 20)
            .build());

    addRenderableWidget(
        Button.builder(
                unaffordableLabel(),
                b -> {
                  showUnaffordable = !showUnaffordable;
                  b.setMessage(unaffordableLabel());
                  scroll = 0;
                  applyFilter(search.getValue());
                })
            .bounds(left + 270, buttonY, 70, 20)
            .build());

    applyFilter(search.getValue());
  }

  /** The button names the value that will be targeted, with the position among the maxes. */
  private Component variantLabel() {
    if (variants.isEmpty()) return Component.literal("Max");
    String counter = " (%d/%d)".formatted(variantIndex + 1, variants.size());
    // Measured in pixels, not characters.
    int room = VARIANT_BUTTON_WIDTH - 8 - font.width(counter);
    String label = variants.get(variantIndex).label();
    // Levels go first so the enchantment names survive; only if it is still too wide is the text
    // cut.
    if (font.width(label) > room) label = stripLevels(label);
    // An ellipsis says the name continues.
    if (font.width(label) > room)
      label = font.plainSubstrByWidth(label, room - font.width("…")) + "…";
    return Component.literal(label + counter);
  }

  /** Drops trailing roman-numeral levels when they are what overflows. */
  private static String stripLevels(String label) {
    StringBuilder out = new StringBuilder();
    // Example: "Sharpness V, Looting III" becomes "Sharpness, Looting". A part with no space, or a
    // trailing word that isn't I/V/X/L/C letters, is kept whole.
    for (String part : label.split(", ")) {
      int space = part.lastIndexOf(' ');
      if (!out.isEmpty()) out.append(", ");
      out.append(space > 0 && isRomanNumeral(part.substring(space + 1)) ? part.substring(0, space) : part);
    }
    return out.toString();
  }

  private static boolean isRomanNumeral(String text) {
    // An empty word is not a numeral, so a part ending in a space is kept as is.
    if (text.isEmpty()) return false;
    for (int i = 0; i < text.length(); i++)
      if ("IVXLC".indexOf(text.charAt(i)) < 0) return false;
    return true;
  }

  private Component unaffordableLabel() {
    return Component.literal((showUnaffordable ? "[x] " : "[ ] ") + "All")
        .withStyle(showUnaffordable ? ChatFormatting.WHITE : ChatFormatting.GRAY);
  }

  private static Component collectLabel() {
    boolean on = OracleConfig.collectDrops();
    return Component.literal((on ? "[x] " : "[ ] ") + "Collect")
        .withStyle(on ? ChatFormatting.WHITE : ChatFormatting.GRAY);
  }

  private static Component grindLabel() {
    boolean on = OracleConfig.disenchantDummies();
    return Component.literal((on ? "[x] " : "[ ] ") + "Un-enchant")
        .withStyle(on ? ChatFormatting.WHITE : ChatFormatting.GRAY);
  }

  /**
   * Rebuilds {@link #shown} from the query.
   *
   * <p>Text matches anywhere in the outcome's description.
   *
   * <p>A number of up to three digits, with or without {@code %}, keeps outcomes within
   * {@link #PERCENT_TOLERANCE} points of that percentage of this item's max.
   *
   * <p>{@code +} or {@code ,} ANDs parts together.
   */
  private void applyFilter(String query) {
    // A null query yields no terms, so everything affordable passes. Splitting on + or , leaves
    // empty parts for input like "sharp+", and those are skipped below.
    String[] terms = query == null ? new String[0] : query.toLowerCase(Locale.ROOT).split("[+,]");

    List<ThrowPlanner.Plan> matches = new ArrayList<>();
    for (ThrowPlanner.Plan option : options) {
      // Over-budget outcomes drop out before any term is tested unless All is ticked.
      if (!showUnaffordable && option.throwCount() > budget) continue;

      String outcome = OracleSession.describe(option.outcome()).getString().toLowerCase(Locale.ROOT);
      boolean allPresent = true;
      for (String term : terms) {
        String t = term.trim();
        if (t.isEmpty()) continue;
        Integer wanted = asPercent(t);
        // Example: "80" or "80%" keeps outcomes scoring 75 to 85 against the selected max.
        boolean ok =
            wanted != null
                ? Math.abs(percentOf(option) - wanted) <= PERCENT_TOLERANCE
                : outcome.contains(t);
        if (!ok) {
          allPresent = false;
          break;
        }
      }
      if (allPresent) matches.add(option);
    }

    // Quality leads, then how many enchantments it puts on the item, and only then the effort.
    List<EnchantmentInstance> target = ceiling();
    // Strength descending, then number of enchantments descending, then effort ascending. Strength
    // is measured against the selected max, so switching maxes re-sorts.
    matches.sort(
        Comparator.comparingDouble((ThrowPlanner.Plan p) -> EnchantCeiling.strength(target, p.outcome()))
            .reversed()
            .thenComparing(
                Comparator.comparingInt((ThrowPlanner.Plan p) -> p.outcome().size()).reversed())
            .thenComparingInt(ThrowPlanner::effort));

    shown = matches;
  }

  /** Read as a percentage of this item's best roll, with or without the sign. */
  private static Integer asPercent(String term) {
    String digits = term.endsWith("%") ? term.substring(0, term.length() - 1).trim() : term;
    // Limiting to three digits keeps parseInt from overflowing. Longer numbers, and an empty or
    // bare "%", fall back to a text match.
    if (digits.isEmpty() || digits.length() > 3) return null;
    for (int i = 0; i < digits.length(); i++) if (!Character.isDigit(digits.charAt(i))) return null;
    return Integer.parseInt(digits);
  }

  private String details(ThrowPlanner.Plan option, boolean needsShelfChange) {
    String strength =
        ceiling().isEmpty() ? "" : "%d%% · ".formatted(percentOf(option));
    String shelves =
        needsShelfChange ? " · set %d shelves".formatted(option.power()) : "";
    // Example: "87% · 3 thrown · +1 book · need 30 lv · pay 3 · set 15 shelves".
    return "%s%d thrown%s · need %d lv · pay %d%s"
        .formatted(
            strength,
            option.throwCount(),
            extraLabel(option),
            option.targetCost(),
            option.levelCost(),
            shelves);
  }

  /** The extra books an outcome carries, as screen text. */
  private static String extraLabel(ThrowPlanner.Plan plan) {
    return plan.extraEnchants() == 0
        ? ""
        : " · +%d book".formatted(plan.extraEnchants()) + (plan.extraEnchants() == 1 ? "" : "s");
  }

  /** This outcome's strength as a percentage of {@link #ceiling()}; 100 means perfect. */
  private int percentOf(ThrowPlanner.Plan plan) {
    return EnchantCeiling.percentOfMax(ceiling(), plan.outcome());
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
    // Widgets take the click first, so the buttons and search box win over the banner and rows.
    if (super.mouseClicked(event, doubleClick)) return true;
    if (perfect != null && overPerfect(event.x(), event.y())) {
      onChoose.accept(perfect);
      return true;
    }
    int row = rowAt(event.x(), event.y());
    if (row >= 0) {
      // rowAt has already bounded row + scroll by shown.size().
      onChoose.accept(shown.get(row + scroll));
      return true;
    }
    return false;
  }

  private boolean overPerfect(double mouseX, double mouseY) {
    // The hit area includes the 2 px strip below the painted banner.
    return mouseX >= left()
        && mouseX <= left() + PANEL_WIDTH
        && mouseY >= PERFECT_TOP
        && mouseY < PERFECT_TOP + PERFECT_HEIGHT;
  }

  private int rowAt(double mouseX, double mouseY) {
    if (mouseX < left() || mouseX > left() + PANEL_WIDTH || mouseY < LIST_TOP) return -1;
    // Points above LIST_TOP are rejected first because the int cast truncates toward zero and
    // would map a fraction like -0.5 to row 0.
    int row = (int) ((mouseY - LIST_TOP) / ROW_HEIGHT);
    return (row >= 0 && row < rowsVisible() && row + scroll < shown.size()) ? row : -1;
  }

  @Override
  public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
    int max = Math.max(0, shown.size() - rowsVisible());
    // Math.clamp throws when its lower bound exceeds its upper, so max is floored at 0 for lists
    // shorter than the visible rows. Each wheel event moves exactly one row, whatever its
    // magnitude.
    scroll = Math.clamp(scroll - (int) Math.signum(deltaY), 0, max);
    return true;
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    super.extractRenderState(graphics, mouseX, mouseY, delta);
    int left = left();
    int rows = rowsVisible();
    graphics.text(font, Component.literal("Choose an outcome"), left, 18, 0xFFFFFFFF);
    graphics.text(font, subtitle(), left, 32, 0xFFB0B0C0);
    drawCeiling(graphics, left);
    drawPerfect(graphics, left, mouseX, mouseY);

    // Uses the same hit test as clicks so the highlight matches what a click picks.
    int hovered = rowAt(mouseX, mouseY);
    for (int row = 0; row < rows; row++) {
      int i = row + scroll;
      if (i >= shown.size()) break;
      ThrowPlanner.Plan option = shown.get(i);

      int y = LIST_TOP + row * ROW_HEIGHT;
      graphics.fill(
          left, y, left + PANEL_WIDTH, y + ROW_HEIGHT - ROW_GAP, row == hovered ? COLOUR_ROW_HOVER : COLOUR_ROW);

      // Wraps to at most two lines instead of running off the row.
      List<FormattedCharSequence> lines =
          font.split(OracleSession.describe(option.outcome()), PANEL_WIDTH - 8);
      int textY = y + 3;
      for (int line = 0; line < Math.min(2, lines.size()); line++) {
        graphics.text(font, lines.get(line), left + 4, textY, 0xFFE8E8FF);
        textY += font.lineHeight;
      }

      // Outcomes planned at a different bookshelf count are drawn amber and told how many shelves
      // to set.
      boolean needsShelfChange = option.power() != power;
      int detailColour = needsShelfChange ? 0xFFD9A441 : 0xFF8A8A9A;
      graphics.text(
          font,
          fitted(details(option, needsShelfChange), PANEL_WIDTH - 8),
          left + 4,
          y + ROW_HEIGHT - ROW_GAP - 10,
          detailColour);
    }

    ScreenLayout.drawScrollbar(graphics, left, PANEL_WIDTH, LIST_TOP, LIST_TOP + rows * ROW_HEIGHT, shown.size(), rows, scroll);
    if (shown.size() > rows) ScreenLayout.drawMoreHint(graphics, font, this, left, PANEL_WIDTH, shown.size());
  }

  /** Shows the selected max above the search. */
  private void drawCeiling(GuiGraphicsExtractor graphics, int left) {
    // CEILING_TOP plus two lines ends just above PERFECT_TOP, so more lines would overlap the
    // banner.
    if (ceiling().isEmpty()) return;
    List<FormattedCharSequence> lines =
        font.split(Component.literal("Max for this item: " + OracleSession.describe(ceiling()).getString()), PANEL_WIDTH);
    int y = CEILING_TOP;
    for (int i = 0; i < Math.min(CEILING_MAX_LINES, lines.size()); i++) {
      graphics.text(font, lines.get(i), left, y, 0xFF8FBF7F);
      y += font.lineHeight;
    }
  }

  /** The {@link #perfect} banner — a clickable shortcut to the answer, or the reason there is none. */
  private void drawPerfect(GuiGraphicsExtractor graphics, int left, int mouseX, int mouseY) {
    // Without variants perfect is always null, so no banner is drawn.
    if (variants.isEmpty()) return;
    boolean hovered = perfect != null && overPerfect(mouseX, mouseY);
    graphics.fill(left, PERFECT_TOP, left + PANEL_WIDTH, PERFECT_TOP + PERFECT_HEIGHT - 2,
        hovered ? COLOUR_PERFECT_HOVER : COLOUR_PERFECT);

    if (perfect == null) {
      graphics.text(
          font,
          Component.literal(
              "No 100%% roll for this max within %d throws".formatted(ThrowPlanner.DEFAULT_MAX_THROWS)),
          left + 4,
          PERFECT_TOP + 3,
          0xFFBDA45A);
      graphics.text(
          font,
          Component.literal("try the other maxes, or pick from the list below"),
          left + 4,
          PERFECT_TOP + 13,
          0xFF8A8A9A);
      return;
    }

    // An over-budget perfect outcome stays clickable. Example: 12 throws against a budget of 8
    // shows "need 4 more".
    boolean affordable = perfect.throwCount() <= budget;
    graphics.text(
        font,
        fitted("★ 100% — " + OracleSession.describe(perfect.outcome()).getString(), PANEL_WIDTH - 8),
        left + 4,
        PERFECT_TOP + 3,
        0xFFFFE87A);
    String cost = details(perfect, perfect.power() != power);
    graphics.text(
        font,
        fitted(
            affordable ? cost : cost + " · need %d more".formatted(perfect.throwCount() - budget),
            PANEL_WIDTH - 8),
        left + 4,
        PERFECT_TOP + 13,
        affordable ? 0xFF8A8A9A : 0xFFD9A441);
  }

  /** Truncates to the given width, ending in an ellipsis when cut. */
  private FormattedCharSequence fitted(String text, int width) {
    if (font.width(text) <= width) return Component.literal(text).getVisualOrderText();
    String cut = font.plainSubstrByWidth(text, width - font.width("…"));
    return Component.literal(cut + "…").getVisualOrderText();
  }

  /** The budget as the panel words it: a real count, or "enough" when unlimited. */
  private String budgetText() {
    // Integer.MAX_VALUE stands for an unlimited budget.
    return budget == Integer.MAX_VALUE ? "enough" : String.valueOf(budget);
  }

  private Component subtitle() {
    if (shown.isEmpty()) {
      // One specific answer, most specific first.
      String offTable = nonTableTermIn(search.getValue());
      if (offTable != null) {
        return Component.literal(
                capitalise(offTable) + " can't come from an enchanting table (only trades, loot, or fishing).")
            .withStyle(ChatFormatting.YELLOW);
      }
      // Counts over all options, ignoring the query and the All toggle.
      long affordable = options.stream().filter(p -> p.throwCount() <= budget).count();
      // With no options at all this falls through to the plain "Nothing matches" text rather than
      // blaming the budget.
      if (affordable == 0 && !options.isEmpty()) {
        return Component.literal(
                "%d outcomes reachable, but none within %s throwaway items — get more."
                    .formatted(options.size(), budgetText()))
            .withStyle(ChatFormatting.YELLOW);
      }
      return Component.literal(
              "Nothing matches. %d reachable at %d bookshelves."
                  .formatted(options.size(), power))
          .withStyle(ChatFormatting.GRAY);
    }
    return Component.literal(
            "%s  ·  %d shelves  ·  %d of %d shown  ·  budget %s"
                .formatted(targetName, power, shown.size(), options.size(), budgetText()))
        .withStyle(ChatFormatting.GRAY);
  }

  /** Enchantments the enchanting table never offers. */
  private static final String[] OFF_TABLE = {
    "mending", "frost walker", "soul speed", "swift sneak", "wind burst",
    "curse of binding", "curse of vanishing", "binding", "vanishing"
  };

  /** The off-table enchantment the query names, if any. Singular — see {@link #subtitle()}. */
  private static String nonTableTermIn(String query) {
    if (query == null) return null;
    String q = query.toLowerCase(Locale.ROOT);
    // The first hit in OFF_TABLE order wins, so the full curse names are listed before the bare
    // "binding" and "vanishing" and get reported when typed.
    for (String term : OFF_TABLE) if (q.contains(term)) return term;
    return null;
  }

  private static String capitalise(String s) {
    return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  @Override
  public boolean isPauseScreen() {
    // The game keeps running while this screen is open.
    return false;
  }
}
