/*
 * Gathers reroll goals for a nearby villager and starts the reroller with them. Ticked
 * enchantments, wanted offered items and wanted bought items live in the static VillagerGoals
 * collections, so picks persist across instances of this screen and the item, trade and level
 * screens change them through addItem, toggleItem, hasItem and chooseEnchant. init loads the
 * enchantment registry, prunes stale picks, detects the closest catalogued villager and builds the
 * widgets; clicks and scrolling then act on the filtered enchantment list. startReroll turns every
 * pick into a goal, parses the price range and hands control to VillagerReroller.
 */
package net.welneno.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.phys.AABB;

/**
 * Planner for rerolling a nearby villager: tick enchantments or add item trades as goals, set a price
 * range and whether to buy automatically, then start the reroll.
 */
public class VillagerPlanScreen extends Screen {
    private static final int PANEL_WIDTH = 340;
    private static final int ROW_HEIGHT = 18;
    private static final int ROW_GAP = 2;
    private static final int PROFESSION_Y = 26;
    private static final int PRICE_ROW_Y = 62;      // min/max price + auto-buy
    private static final int OPTION_ROW_Y = 84;     // trade / item picker button
    private static final int LIST_HEADING_Y = 108;
    private static final int SEARCH_ROW_Y = 120;
    private static final int LIST_TOP = 144;
    private static final int BOTTOM_MARGIN = 52;

    private static final int COLOUR_ROW = 0x30FFFFFF;
    private static final int COLOUR_ROW_HOVER = 0x60FFFFFF;
    private static final int COLOUR_ROW_SEL = 0x4055C070;

    /**
     * Display name and maximum level are read once at load, so the list can be filtered and
     * labelled without going back to the registry.
     */
    private record Ench(Holder<Enchantment> holder, String name, int maxLevel) {}

    private final List<Ench> allEnchants = new ArrayList<>();
    private List<Ench> shown = List.of();
    // What to buy. Ticked enchantments plus chosen item trades; the first match stops the reroll.
    private final Map<Holder<Enchantment>, Integer> chosenEnchants = VillagerGoals.enchants;
    /**
     * Package-private so the item and trade screens can reach the same offered-item picks.
     */
    final List<Item> chosenItems = VillagerGoals.items;
    /**
     * Items wanted on the buying side; they become "buys …" goals.
     */
    final List<Item> chosenBought = VillagerGoals.bought;

    // Search filters the enchantment list by name.
    private EditBox search;
    private EditBox minPrice;
    private EditBox maxPrice;
    /**
     * Index in shown of the first visible enchantment row.
     */
    private int scroll;
    private String professionLine = "";
    /**
     * Profession of the closest catalogued villager, or null when none was found; it decides which
     * picker the trades button opens.
     */
    private ResourceKey<VillagerProfession> detectedProfession;
    /**
     * Taken from the workstation catalog; keeps its previous value when detection finds no
     * villager.
     */
    private String detectedName = "villager";

    /** The parent is ignored; Back always opens the oracle planner. */
    VillagerPlanScreen(Screen ignoredParent) {
        super(Component.literal("Reroll a villager"));
    }

    public VillagerPlanScreen() {
        this(null);
    }

    private int left() {
        return this.width / 2 - PANEL_WIDTH / 2;
    }

    /**
     * With LIST_TOP at 144, a 240-pixel-tall screen fits only (240 - 52 - 144) / 18 = 2 rows, and
     * never fewer than one.
     */
    private int rowsVisible() {
        return Math.max(1, (this.height - BOTTOM_MARGIN - LIST_TOP) / ROW_HEIGHT);
    }

    @Override
    protected void init() {
        Minecraft client = Minecraft.getInstance();
        // The registry is read only while the list is empty, so a re-init of the same instance
        // keeps it.
        if (this.allEnchants.isEmpty()) {
            Registry<Enchantment> registry = client.level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            registry.listElements().forEach(ref -> {
                Holder<Enchantment> holder = ref;
                // The regex strips a trailing space and Roman-numeral letters from the level-1
                // full name, so "Sharpness I" becomes "Sharpness".
                String name = Enchantment.getFullname(holder, 1).getString().replaceAll(" [IVXLC]+$", "");
                this.allEnchants.add(new Ench(holder, name, holder.value().getMaxLevel()));
            });
            this.allEnchants.sort((a, b) -> a.name().compareToIgnoreCase(b.name()));
        }
        // Drop saved picks whose enchantment is no longer in the registry.
        this.chosenEnchants.keySet().removeIf(h -> this.allEnchants.stream().noneMatch(e -> e.holder().equals(h)));

        // Runs on every init, so reopening the planner detects the closest villager again.
        this.professionLine = detectProfession(client);

        // Search box filters the enchantment list.
        int left = left();
        this.search = new EditBox(this.font, left, SEARCH_ROW_Y, PANEL_WIDTH, ROW_HEIGHT, Component.literal("Search"));
        this.search.setHint(Component.literal("mending, unbreaking, efficiency…"));
        this.search.setResponder(text -> {
            this.scroll = 0;
            applyFilter(text);
        });
        addRenderableWidget(this.search);
        setInitialFocus(this.search);

        // Price filter + auto-buy.
        this.minPrice = numberBox(left, PRICE_ROW_Y, 40, VillagerGoals.minPrice);
        // Responders store the raw text in VillagerGoals as typed; it is parsed only when the
        // reroll starts.
        this.minPrice.setResponder(t -> VillagerGoals.minPrice = t);
        this.maxPrice = numberBox(left + 46, PRICE_ROW_Y, 40, VillagerGoals.maxPrice);
        this.maxPrice.setResponder(t -> VillagerGoals.maxPrice = t);
        addRenderableWidget(this.minPrice);
        addRenderableWidget(this.maxPrice);
        // Flips the shared config flag and relabels this same button, so its checkbox text follows
        // the stored value.
        addRenderableWidget(Button.builder(autoBuyLabel(), b -> {
            OracleConfig.setAutoBuy(!OracleConfig.autoBuy());
            b.setMessage(autoBuyLabel());
        }).bounds(left + 96, PRICE_ROW_Y, PANEL_WIDTH - 96, ROW_HEIGHT).build());

        // With a detected villager, show its profession's offers; otherwise the full item search.
        Component tradesLabel = this.detectedProfession != null
                ? Component.literal("What this " + this.detectedName.toLowerCase(Locale.ROOT) + " can offer…")
                : Component.literal("Pick a goal item…");
        // The target screen is chosen at click time from detectedProfession as set by the last
        // init.
        addRenderableWidget(Button.builder(tradesLabel, b -> {
            if (this.detectedProfession != null) {
                client.gui.setScreen(new VillagerTradeScreen(this, this.detectedProfession, this.detectedName));
            } else {
                client.gui.setScreen(new VillagerItemScreen(this));
            }
        }).bounds(left, OPTION_ROW_Y, PANEL_WIDTH, ROW_HEIGHT).build());

        // The bottom button row comes from ScreenLayout, the same helper the item screen uses.
        int buttonY = ScreenLayout.buttonRowY(this);
        // Back always builds a new oracle planner from the held item, the bookshelf power of the
        // table near the player (0 with none) and the current experience level.
        addRenderableWidget(Button.builder(Component.literal("← Back"),
                        b -> client.gui.setScreen(new OraclePlanScreen(client.player.getInventory().getSelectedItem(),
                                TableSurvey.powerNear(client.level, client.player).orElse(0), client.player.experienceLevel)))
                .bounds(left, buttonY, 90, 20).build());
        // The list and heading read the VillagerGoals collections every frame, so cleared picks
        // disappear on the next render.
        addRenderableWidget(Button.builder(Component.literal("Clear picks"), b -> VillagerGoals.clear())
                .bounds(left + 96, buttonY, 90, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Start reroll"), b -> startReroll(client))
                .bounds(left + PANEL_WIDTH - 110, buttonY, 110, 20).build());

        applyFilter(this.search == null ? "" : this.search.getValue());
    }

    private EditBox numberBox(int x, int y, int w, String initial) {
        EditBox box = new EditBox(this.font, x, y, w, ROW_HEIGHT, Component.literal("n"));
        // Three characters cap a price at 999.
        box.setMaxLength(3);
        box.setValue(initial);
        return box;
    }

    private void applyFilter(String query) {
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT).trim();
        List<Ench> matches = new ArrayList<>();
        for (Ench e : this.allEnchants) {
            // Unlike the item search, an empty query keeps every enchantment.
            if (!q.isEmpty() && !e.name().toLowerCase(Locale.ROOT).contains(q)) continue;
            matches.add(e);
        }
        this.shown = matches;
    }

    /**
     * Overwrites any level chosen earlier for the same enchantment.
     */
    void chooseEnchant(Holder<Enchantment> holder, int level) {
        this.chosenEnchants.put(holder, level);
    }

    void addItem(Item item) {
        // Adds only if absent, so repeated picks from the item screen keep one entry in insertion
        // order.
        if (!this.chosenItems.contains(item)) this.chosenItems.add(item);
    }

    /** Tick a buy or sell item off/on — the same item can be both. */
    void toggleItem(Item item, boolean villagerBuys) {
        java.util.List<Item> list = villagerBuys ? this.chosenBought : this.chosenItems;
        // remove returns false when the item is absent, so this removes it if present and adds it
        // otherwise.
        if (!list.remove(item)) list.add(item);
    }

    boolean hasItem(Item item, boolean villagerBuys) {
        return (villagerBuys ? this.chosenBought : this.chosenItems).contains(item);
    }

    private static Component autoBuyLabel() {
        boolean on = OracleConfig.autoBuy();
        return Component.literal((on ? "[x] " : "[ ] ") + "Buy it automatically")
                .withStyle(on ? ChatFormatting.WHITE : ChatFormatting.GRAY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;

        // Enchantment pool — ticking multi-level opens the level picker.
        int row = rowAt(event.x(), event.y());
        if (row >= 0) {
            Ench e = this.shown.get(row + this.scroll);
            // A ticked row is always unticked on click, whatever its level, without reopening the
            // level picker.
            if (this.chosenEnchants.containsKey(e.holder())) {
                this.chosenEnchants.remove(e.holder());
            } else if (e.maxLevel() > 1) {
                // The level screen records the choice through chooseEnchant and then returns here.
                Minecraft.getInstance().gui.setScreen(new VillagerLevelScreen(this, e.holder(), e.name(), e.maxLevel()));
            } else {
                chooseEnchant(e.holder(), 1);
            }
            return true;
        }

        return false;
    }

    private int rowAt(double mouseX, double mouseY) {
        int left = left();
        if (mouseX < left || mouseX > left + PANEL_WIDTH) return -1;
        int row = (int) Math.floor((mouseY - LIST_TOP) / ROW_HEIGHT);
        // floor keeps clicks above the list out: mouseY 140 gives floor(-4 / 18) = -1, while
        // mouseY 150 gives row 0.
        return row >= 0 && row < rowsVisible() && row + this.scroll < this.shown.size() ? row : -1;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Scroll the enchantment pool.
        int max = Math.max(0, this.shown.size() - rowsVisible());
        // Each wheel step moves one row, clamped between 0 and the count that keeps the last page
        // full.
        this.scroll = Math.clamp(this.scroll - (int) Math.signum(deltaY), 0, max);
        return true;
    }

    private void startReroll(Minecraft client) {
        List<VillagerReroller.Goal> goals = new ArrayList<>();
        for (Map.Entry<Holder<Enchantment>, Integer> entry : this.chosenEnchants.entrySet()) {
            // The label is found by matching the holder in the loaded list, falling back to
            // "enchant".
            String label = this.allEnchants.stream().filter(e -> e.holder().equals(entry.getKey())).findFirst()
                    .map(Ench::name).orElse("enchant");
            // A level above 1 is appended as a numeral, so Efficiency at 4 becomes "Efficiency
            // IV", while level 1 keeps the bare name.
            goals.add(VillagerReroller.Goal.ofEnchant(entry.getKey(), entry.getValue(),
                    label + (entry.getValue() > 1 ? " " + roman(entry.getValue()) : "")));
        }
        for (Item item : this.chosenItems) {
            goals.add(VillagerReroller.Goal.ofItem(item, new ItemStack(item).getHoverName().getString()));
        }
        for (Item item : this.chosenBought) {
            goals.add(VillagerReroller.Goal.ofItemBought(item, "buys " + new ItemStack(item).getHoverName().getString()));
        }
        // With no picks at all the player gets a yellow chat message and the screen stays open.
        if (goals.isEmpty()) {
            client.player.sendSystemMessage(Component.literal("Tick at least one enchantment or add an item trade.")
                    .withStyle(ChatFormatting.YELLOW));
            return;
        }
        // Blank or non-numeric fields fall back to 1 and 64, and reversed bounds are swapped, so
        // "50" and "10" become the range 10 to 50.
        int min = parse(this.minPrice.getValue(), 1);
        int max = parse(this.maxPrice.getValue(), 64);
        if (max < min) { int t = min; min = max; max = t; }

        VillagerReroller.INSTANCE.begin(client, goals, min, max);
        // Closes every screen once the reroller has its goals.
        client.gui.setScreen(null);
    }

    private static int parse(String s, int fallback) {
        try { return (s == null || s.isEmpty()) ? fallback : Integer.parseInt(s); } catch (NumberFormatException e) { return fallback; }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        int left = left();
        int rows = rowsVisible();

        graphics.text(this.font, Component.literal("Reroll a villager"), left, 14, 0xFFFFFFFF);
        ScreenLayout.wrapped(graphics, this.font, Component.literal(this.professionLine).withStyle(ChatFormatting.GRAY),
                left, PROFESSION_Y, PANEL_WIDTH, 0xFFB0B0C0);
        graphics.text(this.font, Component.literal("Price range (emeralds):").withStyle(ChatFormatting.DARK_GRAY),
                left, 51, 0xFF8A8A9A);

        // Section heading with live counts.
        int chosen = this.chosenEnchants.size() + this.chosenItems.size() + this.chosenBought.size();
        // The count covers item trades as well as ticked enchantments.
        graphics.text(this.font, Component.literal(ScreenLayout.fit(this.font,
                "Enchantments — tick any (stops on the first match):  " + chosen + " picked", PANEL_WIDTH))
                .withStyle(ChatFormatting.GRAY), left, LIST_HEADING_Y, 0xFF9A9AAA);

        // Enchantment pool (scrollable).
        int hovered = rowAt(mouseX, mouseY);
        for (int row = 0; row < rows && row + this.scroll < this.shown.size(); row++) {
            int index = row + this.scroll;
            Ench e = this.shown.get(index);
            boolean sel = this.chosenEnchants.containsKey(e.holder());
            int y = LIST_TOP + row * ROW_HEIGHT;
            // Selection colour wins over hover colour.
            int bg = sel ? COLOUR_ROW_SEL : (row == hovered ? COLOUR_ROW_HOVER : COLOUR_ROW);
            graphics.fill(left, y, left + PANEL_WIDTH, y + ROW_HEIGHT - ROW_GAP, bg);
            int boxX = left + 4, boxY = y + 3;
            graphics.fill(boxX, boxY, boxX + 11, boxY + 11, 0xFF20202A);
            if (sel) graphics.fill(boxX + 2, boxY + 2, boxX + 9, boxY + 9, 0xFF5FD08A);
            // A ticked row shows its chosen level as a numeral, or a check mark for level 1; an
            // unticked row shows "max" and its maximum, or "single" for one-level enchantments.
            String right = sel
                    ? (this.chosenEnchants.get(e.holder()) > 1 ? roman(this.chosenEnchants.get(e.holder())) : "✓")
                    : (e.maxLevel() > 1 ? "max " + roman(e.maxLevel()) : "single");
            // The name's width leaves room for the right-hand tag plus 32 pixels for the checkbox
            // and padding, so the two never overlap.
            graphics.text(this.font, Component.literal(ScreenLayout.fit(this.font, e.name(), PANEL_WIDTH - 32 - this.font.width(right))),
                    left + 20, y + 5, 0xFFE8E8FF);
            graphics.text(this.font, Component.literal(right).withStyle(ChatFormatting.DARK_GRAY),
                    left + PANEL_WIDTH - 6 - this.font.width(right), y + 5, 0xFF8A8A9A);
        }
        ScreenLayout.drawScrollbar(graphics, left, PANEL_WIDTH, LIST_TOP, LIST_TOP + rows * ROW_HEIGHT,
                this.shown.size(), rows, this.scroll);
        // drawMoreHint returns an x that bounds the status line; without the hint the panel's
        // right edge is used.
        int hintX = this.shown.size() > rows
                ? ScreenLayout.drawMoreHint(graphics, this.font, this, left, PANEL_WIDTH, this.shown.size())
                : left + PANEL_WIDTH;

        // Status line: summary of the chosen item trades, fitted beside the "more" hint.
        if (!this.chosenItems.isEmpty() || !this.chosenBought.isEmpty()) {
            StringBuilder sb = new StringBuilder("Item trades: ");
            for (Item item : this.chosenItems) sb.append(new ItemStack(item).getHoverName().getString()).append("  ");
            for (Item item : this.chosenBought) sb.append("buys ").append(new ItemStack(item).getHoverName().getString()).append("  ");
            // The summary is clipped to end 8 pixels before hintX.
            graphics.text(this.font, Component.literal(ScreenLayout.fit(this.font, sb.toString(), hintX - left - 8))
                    .withStyle(ChatFormatting.AQUA), left, ScreenLayout.statusY(this), 0xFF80D0D0);
        }
    }

    /**
     * Finds the nearest villager within 8 blocks whose profession has a known workstation, records its
     * profession and returns a status line describing it.
     */
    private String detectProfession(Minecraft client) {
        // The search box is a cube reaching 8 blocks along each axis, so its corners lie farther
        // than 8 blocks in a straight line.
        AABB box = new AABB(client.player.position(), client.player.position()).inflate(8);
        Villager best = null;
        double bestDistance = Double.MAX_VALUE;
        for (var v : client.level.getEntitiesOfClass(Villager.class, box)) {
            // Villagers with no profession key or no catalog entry are skipped.
            var key = v.getVillagerData().profession().unwrapKey().orElse(null);
            if (key == null || WorkstationCatalog.forProfession(key) == null) continue;
            // Squared distance is enough to compare which villager is closest.
            double d = v.position().distanceToSqr(client.player.position());
            if (d < bestDistance) { bestDistance = d; best = v; }
        }
        if (best == null) {
            // Clearing the profession makes the trades button fall back to the full item search.
            this.detectedProfession = null;
            return "No rerollable villager nearby — stand near one (novice, with its job site).";
        }
        var key = best.getVillagerData().profession().unwrapKey().orElse(null);
        WorkstationCatalog.Station s = WorkstationCatalog.forProfession(key);
        this.detectedProfession = key;
        this.detectedName = s.professionName();
        int lvl = best.getVillagerData().level();
        String block = new ItemStack(s.item()).getHoverName().getString();
        // Any tool tag other than pickaxes is described as an axe.
        String tool = s.toolTag() == ItemTags.PICKAXES ? "pickaxe" : "axe";
        // A villager above level 1 gets a warning that it is locked.
        String lvlNote = lvl > 1 ? "  ·  NOT novice (locked!)" : "";
        return s.professionName() + "  ·  break the " + block + " with an " + tool + lvlNote;
    }

    static String roman(int n) {
        // Only 1 to 5 become numerals; any other value is printed in decimal, so roman(7) is "7".
        return switch (n) { case 1 -> "I"; case 2 -> "II"; case 3 -> "III"; case 4 -> "IV"; case 5 -> "V"; default -> Integer.toString(n); };
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

}
