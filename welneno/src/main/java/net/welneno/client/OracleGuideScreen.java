package net.welneno.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * A plain-language walkthrough for someone who has never touched the mod.
 * A long-form explanation of what the mod does and how to use it, kept in its own screen
 * rather than crammed into a tooltip.
 */
public class OracleGuideScreen extends Screen {
    /**
     * This is the widest the text panel gets; narrower windows shrink it.
     */
    private static final int PANEL_WIDTH = 340;
    /**
     * This is the y of the first guide row, below the title drawn at y 18.
     */
    private static final int LIST_TOP = 44;

    /** A heading is one line; everything under it may wrap onto several. */
    private record Line(Component text, boolean heading) {}

    /**
     * The Back button returns to this screen.
     */
    private final Screen parent;
    /** Unwrapped source lines; {@link #flowed} holds them wrapped at the panel width. */
    private final List<Line> lines = new ArrayList<>();
    /** The wrapped rows, recomputed whenever the panel is laid out. */
    private final List<FormattedCharSequence> flowed = new ArrayList<>();
    /**
     * Per wrapped row: heading or body, so they can be coloured apart.
     * Runs parallel to flowed: entry i says whether row i is drawn in heading colour. Both lists
     * are cleared and filled together in flow(), so their sizes always match.
     */
    private final List<Boolean> flowedHeading = new ArrayList<>();

    /**
     * This is the index in flowed of the top visible row. It is kept between 0 and flowed.size() -
     * rowsVisible().
     */
    private int scroll;

    /**
     * Content is fixed, so it is built once here. Wrapping waits for init, where the font and
     * width are known.
     */
    public OracleGuideScreen(Screen parent) {
        super(Component.literal("Guide"));
        this.parent = parent;
        // The source lines are fixed once here. Wrapping them waits for init, and flow() clears
        // its output lists first, so repeated layouts never duplicate rows.
        build();
    }

    /**
     * Headings are styled aqua and flagged, which adds a spacer above them when wrapped and gives
     * them the heading draw colour.
     */
    private void heading(String text) {
        lines.add(new Line(Component.literal(text).withStyle(ChatFormatting.AQUA), true));
    }

    private void body(String text) {
        lines.add(new Line(Component.literal(text).withStyle(ChatFormatting.GRAY), false));
    }

    /**
     * Entries appear in the order they are added. Each heading after the first gets a blank row
     * above it in flow().
     */
    private void build() {
        heading("What this does");
        body("Minecraft picks your enchantments from a random number generator "
                + "whose state it accidentally shows you. This mod works out that "
                + "state, then tells you exactly what every slot will give \u2014 and "
                + "can drive the table for you to reach a chosen result.");

        heading("1. Calibrate (once per world)");
        body("Stand at an enchanting table with lapis, spare books and a few "
                + "levels, press G, and hit Auto-calibrate. It reads spare items "
                + "to find your seed, and enchants a junk book or two to step "
                + "forward. When it says Calibrated, planning is open.");
        body("If chat ever says it lost sync, calibrate again \u2014 something else "
                + "used your RNG.");

        heading("Stopping the bot");
        body("Whenever anything is running for you \u2014 calibrating, a plan, the "
                + "anvil, a villager \u2014 a panel sits at the top of the screen naming "
                + "the job and the key that stops it. That is the same G you "
                + "started with, so there is only ever one key to remember, and it "
                + "says whatever you have actually bound rather than assuming G.");
        body("Stopping is always safe. Nothing half-finished is left behind, "
                + "borrowed hotbar slots go back where they were, and calibrating "
                + "again later starts over rather than resuming.");

        heading("2. Plan an enchant");
        body("Hold the item you want enchanted and press G, then Choose "
                + "outcome. Search by name, and combine terms with + to demand "
                + "both: \"unbreaking + efficiency\".");
        body("Each row shows what it costs you: items thrown, levels, which "
                + "slot, and how many bookshelves it needs. A shelf count in "
                + "orange means the plan will rearrange your shelves to reach it.");
        body("Already-enchanted items have nothing to plan, so the enchant "
                + "options are hidden while you hold one. Un-enchant it at a "
                + "grindstone first if you want to roll it again.");

        heading("The max row, and percentages");
        body("Pinned in gold above the search box is the best this exact item "
                + "can come out of a table \u2014 worked out from its own "
                + "enchantability, not a fixed list, so a golden sword and a "
                + "netherite sword have different ceilings.");
        body("Every other row is scored against that ceiling and shows a "
                + "percentage. Type a number in the search box to find matches "
                + "near it: \"80\" pulls up everything around eight tenths of the "
                + "way to max.");
        body("The max row is the only one exempt from what you can afford, "
                + "because it is there to be aimed at rather than bought today.");

        heading("Switching between maxes");
        body("Most items have more than one ceiling, because some enchantments "
                + "refuse to share \u2014 Fortune and Silk Touch being the obvious "
                + "pair. The button under the gold row cycles through every "
                + "combination that cannot be improved on.");
        body("Switching is not just a relabel. Percentages are measured "
                + "against whichever max you have selected, so the whole list "
                + "re-scores and re-sorts. Pick Silk Touch and a Fortune III "
                + "result stops looking good, which is the point.");
        body("What is offered comes from the game's own rules about what each "
                + "item accepts and what conflicts with what, so modded or "
                + "updated enchantments are handled without changes here.");

        heading("What a plan costs you");
        body("Each row shows \"need\" and \"pay\", and they are not the same "
                + "thing. Need is the level total the table demands before it will "
                + "let you click \u2014 the big number on the offer. Pay is what "
                + "actually leaves you: one level for the top slot, two for the "
                + "middle, three for the bottom, and the same amount again in "
                + "lapis.");
        body("So a 30-level offer costs three levels, not thirty. Pay adds up "
                + "every throwaway roll the plan burns as well, which is why a "
                + "plan using extra books costs a little more.");

        heading("Why it throws items on the floor");
        body("Dropping an item is the cheapest way to advance your RNG by "
                + "exactly one step. That is how a plan walks the generator to "
                + "the seed that gives the result you picked, so the throw count "
                + "in a row is just how far away that result is.");
        body("Pick up drops (on by default) walks you round afterwards to "
                + "collect what was dropped, then brings you back to where you "
                + "started.");
        body("Some rows say \"+1 book\" or similar. Throwing moves the "
                + "generator four steps at a time, so a quarter of all seeds "
                + "cannot be reached by throwing alone. Enchanting a junk book "
                + "moves it exactly one step, which fills those gaps in \u2014 it is "
                + "why roughly four times as many results are reachable as would "
                + "otherwise be.");

        heading("How many throwaways you need");
        body("Choose the throwaway item at the top of the plan screen. It "
                + "defaults to cobblestone; anything you have a pile of works, as "
                + "long as it is not enchantable.");
        body("You do not need one item per throw. Drops come back to you while "
                + "you are still throwing, so past a certain stack the supply "
                + "loops forever and the budget just reads \"enough\". That "
                + "number is 128, and it is high for a reason: dropped items "
                + "merge into one pile, and every new item added resets the "
                + "whole pile's pickup timer, so a pile you keep feeding never "
                + "becomes collectable until it fills to 64.");
        body("Plans search up to 1024 throws. If you run out part way, the "
                + "bot waits for your drops to come back rather than abandoning "
                + "throws you have already paid for.");
        body("With less than that, rows you cannot afford are hidden. Tick "
                + "All to see them anyway.");

        heading("Un-enchant dummies");
        body("On by default. Rolling the seed enchants a junk book every time, "
                + "so after a plan \u2014 and after calibrating \u2014 the bot takes "
                + "those to a nearby grindstone and strips them back.");
        body("It only ever touches items it watched come out of the table "
                + "itself, matched on the exact enchantments that landed. Your "
                + "own enchanted gear and books are never eligible. With no "
                + "grindstone nearby it just leaves them alone.");

        heading("Anvil combining");
        body("With an item in hand, press G and choose Combine books onto held "
                + "item. Tick the books you want and it searches every merge "
                + "order \u2014 including fusing books together first \u2014 for the one "
                + "that costs the fewest levels.");
        body("Before you press Combine, the line above shows the total levels, "
                + "the dearest single press, and what you have. Red means you "
                + "cannot afford it yet: the anvil refuses any single press of 40 "
                + "levels or more, no matter how many levels you have.");

        heading("Villager rerolling");
        body("Stand near a novice villager that still has its job site and "
                + "press G, then Reroll a villager's trades. Tick the "
                + "enchantments or items you want and set a price range.");
        body("It breaks and replaces the workstation until a trade matches, "
                + "then stops. Your picks are saved: when one lands it is struck "
                + "off and the rest stay ticked, so you can start again for the "
                + "next one in a click.");
        body("Only novice villagers work. Any trade at all \u2014 buying or "
                + "selling \u2014 locks a villager's offers for good, so there is "
                + "nothing to reroll after that.");

        heading("Nothing has to be in your hotbar");
        body("Bookshelves for a shelf change, and the workstation and axe for "
                + "rerolling, are found anywhere in your inventory. They are "
                + "brought down to the hotbar for as long as they are needed and "
                + "swapped straight back afterwards.");
        body("An empty hotbar slot is used if there is one. With a full "
                + "hotbar something is displaced instead \u2014 never the slot you "
                + "are holding \u2014 and put back where it was when the job ends, "
                + "including if the job is cancelled.");

        heading("Experience moves your RNG");
        body("Every tick you stand in experience orbs costs one draw of the "
                + "same generator that decides your enchantments. A furnace, a "
                + "kill, a grindstone \u2014 any XP at all shifts where your next "
                + "seed lands.");
        body("The mod watches for this and counts it as it happens, so plans "
                + "stay correct. If some of it slips past, it works out how much "
                + "was missed and re-pins rather than making you calibrate "
                + "again. It will never enchant your item on a seed it could not "
                + "confirm.");
        body("Counting is not measuring, though, so after any XP the planner "
                + "asks for one re-sync roll before it will plan. That roll costs "
                + "a level and a book every time.");

        heading("Tip: bury your grindstone");
        body("Un-enchanting pays out XP, which is why you are asked to re-sync "
                + "after almost every plan. You can stop that entirely, because "
                + "orbs only cost you draws while one is physically inside a box "
                + "about one block around you \u2014 and orbs are stopped by solid "
                + "blocks.");
        body("Dig a one-wide hole three blocks down, put the grindstone at the "
                + "bottom, and fill the top back in. The hole walls seal four "
                + "sides, the ground seals the fifth, your cover seals the sixth. "
                + "The XP spawns inside the grindstone with nowhere to go and "
                + "never reaches you.");
        body("The bot can still open a fully buried grindstone, and standing "
                + "right on top of it is fine \u2014 three blocks of stone puts the "
                + "orbs well clear of your pickup range. Keep it within four "
                + "blocks though, or it drops out of reach and the bot cannot "
                + "open it.");
        body("With this built you calibrate once and keep that sync all "
                + "session: no re-sync roll, no level and no book spent per plan.");

        heading("Good to know");
        body("Everything runs on your client and reads what the server "
                + "already sent you. Nothing here changes the game's rules or "
                + "edits the world beyond mining and placing blocks you own.");
        body("Anything that can go wrong stops rather than guesses. If the "
                + "seed comes out different from what was predicted, a plan "
                + "aborts before touching your item.");
    }

    /**
     * Leaves at least 8 px each side. A 300 px wide screen gives a 284 px panel.
     */
    private int panelWidth() {
        // Narrow windows shrink the panel to leave an 8-pixel margin on each side. For example,
        // width 300 gives 284, while any width of 356 or more gives the full 340.
        return Math.min(PANEL_WIDTH, width - 16);
    }

    /**
     * Centres the panel but never starts it left of x 8. A width of 854 gives 427 - 170 = 257.
     */
    private int left() {
        return Math.max(8, width / 2 - panelWidth() / 2);
    }

    /**
     * 52 px at the bottom is kept for the button row. With height 480 and a 9 px line this gives
     * (480 - 52 - 44) / 9 = 42 rows. At least one row is always counted, so tiny windows still
     * show text.
     */
    private int rowsVisible() {
        // Rows that fit between the list top and a 52-pixel reserve at the bottom for the button
        // row. For example, height 240 with a 9-pixel line gives (240 - 52 - 44) / 9 = 16. The
        // floor of 1 stops the scroll maths from going negative on very short windows.
        int gap = height - ScreenLayout.BOTTOM_MARGIN - LIST_TOP;
        return Math.max(1, gap / font.lineHeight);
    }

    @Override
    protected void init() {
        // init runs again on every resize. flow() below re-wraps the text to the new width each
        // time.
        int left = left();
        // Back reopens the screen this guide was opened from, rather than closing to the game.
        addRenderableWidget(Button.builder(Component.literal("\u2190 Back"),
                        b -> Compat.setScreen(Minecraft.getInstance(), parent))
                .bounds(left, ScreenLayout.buttonRowY(this), 90, 20).build());
        // init runs again on every resize, so the text is re-wrapped for the new width each time
        // while the source lines from build() stay the same.
        flow();
    }

    /**
     * Rebuilds flowed and flowedHeading as two lists of equal length, indexed together.
     */
    private void flow() {
        flowed.clear();
        flowedHeading.clear();
        // Rows wrap 4 px narrower than the panel.
        // The 4-pixel inset keeps wrapped text clear of the scrollbar drawn along the panel's
        // edge.
        int width = panelWidth() - 4;
        boolean first = true;
        for (Line line : lines) {
            // A spacer row separates sections. It is marked as body, and none goes before the
            // first heading.
            // A blank spacer row goes before every heading except the first, so sections are
            // separated without a gap above the opening heading. The spacer is marked as
            // non-heading so it takes the body colour, which does not matter because it has no
            // text.
            if (line.heading() && !first) {
                flowed.add(FormattedCharSequence.EMPTY);
                flowedHeading.add(false);
            }
            first = false;
            // A single source line may wrap into several rows. Each row carries its line's heading
            // flag so the colour stays correct after wrapping.
            for (FormattedCharSequence row : font.split(line.text(), width)) {
                flowed.add(row);
                flowedHeading.add(line.heading());
            }
        }
        // A resize can shorten the list or show more rows, so the old scroll is pulled back into
        // range.
        // A resize can change both the row count and the number of visible rows. Re-clamping keeps
        // the saved offset inside the new range instead of pointing past the end.
        scroll = Math.clamp(scroll, 0, Math.max(0, flowed.size() - rowsVisible()));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY,
                                 double deltaX, double deltaY) {
        // When everything fits this is 0, and scrolling does nothing.
        int maxScroll = Math.max(0, flowed.size() - rowsVisible());
        // Each notch moves three rows whatever the delta's size. A positive deltaY moves the view
        // up, so scroll 10 becomes 7.
        // Only the sign of deltaY is used, so one notch moves exactly three rows however large the
        // delta is. Scrolling up (positive deltaY) lowers the offset toward the top.
        scroll = Math.clamp(scroll - (int) Math.signum(deltaY) * 3, 0, maxScroll);
        // The event is always reported as handled, even when the offset is already at a limit.
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // The world keeps ticking while the guide is open, so running jobs carry on.
        // In singleplayer the world keeps ticking while this guide is open.
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Background and the Back button are drawn first, with the text on top.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        int left = left();
        int rows = rowsVisible();
        graphics.text(font, Component.literal("WelneNo \u2014 guide"), left, 18, 0xFFFFFFFF);
        // Stops at the last visible row or the end of the text, whichever comes first.
        for (int i = 0; i < rows && i + scroll < flowed.size(); i++) {
            int index = i + scroll;
            // Heading rows are drawn in a light cyan, body and spacer rows in grey.
            graphics.text(font, flowed.get(index), left, LIST_TOP + i * font.lineHeight,
                    flowedHeading.get(index) ? 0xFF7FD8E8 : 0xFFC8C8D4);
        }
        // The track spans exactly the visible rows, with its size and position taken from the row
        // count and scroll.
        // The scrollbar covers exactly the visible rows, so its thumb size reflects rows shown
        // against the total wrapped rows.
        ScreenLayout.drawScrollbar(graphics, left, panelWidth(), LIST_TOP,
                LIST_TOP + rows * font.lineHeight, flowed.size(), rows, scroll);
    }
}
