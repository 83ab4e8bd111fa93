/*
 * Builds a client menu whose widgets depend on the shared OracleSession state, checked in a fixed
 * order: not yet calibrated, then needing a re-sync after experience draws, then ready to plan for
 * an enchantable held item. In the ready state it surveys every shelf plan for the held item,
 * ranks them in rank, and stores the list in allOptions so that later init calls reuse it instead
 * of surveying again. Picking an outcome opens OracleOutcomesScreen with start as its callback.
 * start checks the inventory, predicts the seed the plan should reach, and passes everything to
 * PlanExecutor. The anvil and villager buttons sit beside this flow and do not need calibration.
 */
package net.welneno.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.welneno.crack.PlayerRng;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

/**
 * The Oracle's main screen. Calibrate, then pick an outcome for the held item;
 * the plan itself is carried out underneath.
 */
public class OraclePlanScreen extends Screen {
    /**
     * Upper bound only: panelWidth shrinks the panel on narrow windows.
     */
    private static final int PANEL_WIDTH = 300;

    private final ItemStack target;
    /**
     * Shelf power passed to the survey and the outcomes screen, and shown as "shelves" in the
     * subtitle.
     */
    private final int power;
    /**
     * Level limit passed straight to ThrowPlanner.surveyAllShelves.
     */
    private final int levelCap;
    /** Every plan the survey found, ranked for this screen's item. */
    private List<ThrowPlanner.Plan> allOptions = List.of();
    /**
     * Filled together with allOptions; its first entry serves as the ceiling that rank scores
     * against.
     */
    private List<EnchantCeiling.Variant> variants = List.of();

    private List<Item> dummyChoices = List.of();
    /**
     * Index into dummyChoices; cycled by the left button and read by dummyLabel and start.
     */
    private int dummyIndex;
    private Button dummyButton;

    private List<InventoryScan.ThrowChoice> throwChoices = List.of();
    /**
     * Index into throwChoices; also selects the count used by throwBudget and the subtitle.
     */
    private int throwIndex;
    private Button throwButton;

    public OraclePlanScreen(ItemStack target, int power, int levelCap) {
        super(Component.literal("WelneNo"));
        this.target = target;
        this.power = power;
        this.levelCap = levelCap;
    }

    private boolean canEnchantTarget() {
        return !target.isEmpty() && target.isEnchantable();
    }

    private int panelWidth() {
        // Leaves 8 pixels on each side when the window is narrow, e.g. width 250 gives min(300,
        // 234) = 234.
        return Math.min(PANEL_WIDTH, this.width - 16);
    }

    private int left() {
        // Centres the panel but never closer than 8 to the left edge: width 400 gives 200 - 150 =
        // 50, width 250 gives max(8, 125 - 117) = 8.
        return Math.max(8, this.width / 2 - panelWidth() / 2);
    }

    @Override
    protected void init() {
        OracleSession session = OracleSession.INSTANCE;
        int left = left();
        int width = panelWidth();
        // Assumes a player exists, which holds while this screen is open in a world.
        Inventory inventory = Minecraft.getInstance().player.getInventory();
        dummyChoices = InventoryScan.dummyCandidates(inventory, target);
        throwChoices = InventoryScan.throwCandidates(inventory);
        // The candidate lists are rebuilt on every init, so both indexes go back to 0; an old
        // index could point past a shorter list.
        dummyIndex = 0;
        throwIndex = 0;

        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                .bounds(left + width - 80, 208, 80, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Guide"),
                        b -> Minecraft.getInstance().gui.setScreen(new OracleGuideScreen(this)))
                .bounds(left, 208, 80, 20).build());

        // Anvil planning works on any held item and needs no calibration.
        if (!target.isEmpty()) {
            addRenderableWidget(Button.builder(
                            Component.literal("Combine books onto held item (anvil)\u2026"),
                            b -> Minecraft.getInstance().gui.setScreen(new AnvilPlanScreen(target)))
                    .bounds(left, 156, width, 20).build());
        }

        addRenderableWidget(Button.builder(Component.literal("Reroll a villager's trades\u2026"),
                        b -> Minecraft.getInstance().gui.setScreen(new VillagerPlanScreen(this)))
                .bounds(left, 180, width, 20).build());

        // Only one of the three branches adds widgets, so the middle row shows either calibration
        // controls, a re-sync button, or the planning controls.
        if (!session.isCalibrated()) {
            dummyButton = Button.builder(dummyLabel(), b -> {
                        if (!dummyChoices.isEmpty()) {
                            // Wraps around, e.g. with 3 dummies an index of 2 becomes 0; the label
                            // is built once, so it is reset by hand on the next line.
                            dummyIndex = (dummyIndex + 1) % dummyChoices.size();
                            b.setMessage(dummyLabel());
                        }
                    })
                    .bounds(left, 70, width / 2 - 4, 20).build();
            addRenderableWidget(dummyButton);
            addRenderableWidget(Button.builder(Component.literal("Auto-calibrate"), b -> {
                        if (dummyChoices.isEmpty()) {
                            Minecraft.getInstance().player.sendSystemMessage(
                                    Component.literal("Need spare enchantable items (a stack of books works).")
                                            .withStyle(ChatFormatting.RED));
                            return;
                        }
                        // Calibration continues outside this screen, which is closed as soon as
                        // the calibrator is started.
                        AutoCalibrator.INSTANCE.begin(Minecraft.getInstance(), dummyChoices.get(dummyIndex));
                        onClose();
                    })
                    .bounds(left + width / 2 + 4, 70, width / 2 - 4, 20).build());
        } else if (session.needsResync()) {
            addRenderableWidget(Button.builder(Component.literal("Re-sync RNG (you gained XP)"), b -> {
                        Minecraft client = Minecraft.getInstance();
                        // Scans the inventory again at click time instead of using dummyChoices,
                        // and always takes the first candidate.
                        List<Item> dummies = InventoryScan.dummyCandidates(client.player.getInventory(), target);
                        if (dummies.isEmpty()) {
                            client.player.sendSystemMessage(
                                    Component.literal("Need a spare enchantable item to re-sync (a book works).")
                                            .withStyle(ChatFormatting.RED));
                            return;
                        }
                        AutoCalibrator.INSTANCE.beginRepin(client, dummies.get(0));
                        // beginRepin may decline to start; isRunning tells whether it did, and the
                        // message assumes the cause is distance from a table.
                        if (!AutoCalibrator.INSTANCE.isRunning()) {
                            client.player.sendSystemMessage(
                                    Component.literal("Stand next to an enchanting table to re-sync.")
                                            .withStyle(ChatFormatting.RED));
                            return;
                        }
                        onClose();
                    })
                    .bounds(left, 100, width, 20).build());
        } else if (canEnchantTarget()) {
            dummyButton = Button.builder(dummyLabel(), b -> {
                        if (!dummyChoices.isEmpty()) {
                            dummyIndex = (dummyIndex + 1) % dummyChoices.size();
                            b.setMessage(dummyLabel());
                        }
                    })
                    .bounds(left, 70, width / 2 - 4, 20).build();
            addRenderableWidget(dummyButton);
            throwButton = Button.builder(throwLabel(), b -> {
                        if (!throwChoices.isEmpty()) {
                            throwIndex = (throwIndex + 1) % throwChoices.size();
                            b.setMessage(throwLabel());
                        }
                    })
                    .bounds(left + width / 2 + 4, 70, width / 2 - 4, 20).build();
            addRenderableWidget(throwButton);
            // Resizing the window calls init again; the check keeps the survey from running twice
            // with the same state.
            if (allOptions.isEmpty()) {
                // The survey is run once per screen and ranked for this screen's item.
                RegistryAccess access = Minecraft.getInstance().level.registryAccess();
                variants = EnchantCeiling.variants(access, target);
                // The survey starts from projectedState, which already counts the throws and orb
                // draws since the last seed.
                allOptions = rank(ThrowPlanner.surveyAllShelves(access, session.currentSeed(),
                        session.projectedState(), target, power, levelCap, ThrowPlanner.DEFAULT_MAX_THROWS));
            }
            addRenderableWidget(Button.builder(Component.literal("Choose outcome\u2026"),
                            b -> openOutcomes())
                    .bounds(left, 100, width, 20).build());
        }
    }

    private void openOutcomes() {
        // Passes the current throw budget and this::start, so the outcome picked there comes back
        // through start.
        Minecraft.getInstance().gui.setScreen(new OracleOutcomesScreen(this, allOptions,
                throwBudget(), power, target.getHoverName().getString(), variants, this::start));
    }

    private Component dummyLabel() {
        String name = dummyChoices.isEmpty()
                ? "none" : new ItemStack(dummyChoices.get(dummyIndex)).getHoverName().getString();
        return Component.literal("Dummy: " + name);
    }

    private Component throwLabel() {
        if (throwChoices.isEmpty()) {
            return Component.literal("Throw: none");
        }
        InventoryScan.ThrowChoice choice = throwChoices.get(throwIndex);
        return Component.literal("Throw: %s (%d)".formatted(
                new ItemStack(choice.item()).getHoverName().getString(), choice.totalCount()));
    }

    private int throwBudget() {
        if (throwChoices.isEmpty()) {
            return 0;
        }
        // The total of the selected throw item, e.g. 64 gives a budget of 64 and 200 is treated as
        // unlimited.
        int count = throwChoices.get(throwIndex).totalCount();
        // 128 or more items count as an unlimited budget.
        return count >= 128 ? Integer.MAX_VALUE : count;
    }

    /**
     * Put the best outcome for this screen's item first: strongest against the
     * item's best variant, then the most enchantments, then the least effort.
     */
    private List<ThrowPlanner.Plan> rank(List<ThrowPlanner.Plan> options) {
        // With no variants the ceiling is empty, so ranking falls back to the other two keys.
        List<EnchantmentInstance> ceiling = variants.isEmpty() ? List.of() : variants.getFirst().enchantments();
        List<ThrowPlanner.Plan> sorted = new ArrayList<>(options);
        // Strength is reversed so higher comes first; ties go to the plan with more enchantments
        // (also reversed), then to the lower effort. For two plans of equal strength with 3 and 2
        // enchantments, the 3-enchantment plan sorts first whatever its effort.
        sorted.sort(Comparator
                .comparingDouble((ThrowPlanner.Plan p) -> EnchantCeiling.strength(ceiling, p.outcome()))
                .reversed()
                .thenComparing(Comparator
                        .comparingInt((ThrowPlanner.Plan p) -> p.outcome().size()).reversed())
                .thenComparingInt(ThrowPlanner::effort));
        return sorted;
    }

    void start(ThrowPlanner.Plan option) {
        OracleSession session = OracleSession.INSTANCE;
        Minecraft client = Minecraft.getInstance();
        // A dummy is required even when the plan throws nothing.
        if (dummyChoices.isEmpty()) {
            client.player.sendSystemMessage(
                    Component.literal("No dummy item in inventory (need a spare enchantable).")
                            .withStyle(ChatFormatting.RED));
            return;
        }
        // A throw item is needed only when the plan actually throws.
        if (option.throwCount() > 0 && throwChoices.isEmpty()) {
            client.player.sendSystemMessage(Component.literal("No item in your hotbar to throw.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        Item dummy = dummyChoices.get(dummyIndex);
        InventoryScan.ThrowChoice throwChoice = throwChoices.isEmpty() ? null : throwChoices.get(throwIndex);
        // Slot 0 and a null item are placeholders used only when no throw item exists, which the
        // check above allows only for zero-throw plans.
        int throwSlot = throwChoice == null ? 0 : throwChoice.hotbarSlot();

        Item throwItem = throwChoice == null ? null : throwChoice.item();

        // Each throw consumes four draws and each extra enchant one.
        int predicted = PlayerRng.seedAfterDraws(session.projectedState(),
                option.throwCount() * PlayerRng.DRAWS_PER_THROW + option.extraEnchants());
        PlanExecutor.INSTANCE.begin(client, option, target, dummy, throwSlot, throwItem, predicted);
        // Closing the screen hands control to PlanExecutor, which carries out the plan in the
        // world.
        client.gui.setScreen(null);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        int left = left();
        graphics.text(this.font, Component.literal("WelneNo"), left, 18, 0xFFFFFFFF);
        // Text wraps to the panel width so long status lines stay inside the panel.
        ScreenLayout.wrapped(graphics, this.font, subtitle(), left, 32, panelWidth(), 0xFFB0B0C0);
    }

    private Component subtitle() {
        OracleSession session = OracleSession.INSTANCE;
        // Checks follow the same order as init, so the message always matches the buttons on
        // screen.
        if (!session.isCalibrated()) {
            return Component.literal(
                    "Not calibrated — pick a dummy and press Auto-calibrate (needs books + lapis + levels).")
                    .withStyle(ChatFormatting.YELLOW);
        }
        if (session.needsResync()) {
            // The drift shown is the orb-draw count OracleSession has collected, not a measured
            // value.
            return Component.literal("Experience moved your RNG (about %d draws). "
                            .formatted(session.estimatedDrift())
                            + "One roll re-measures it — nothing else is lost.")
                    .withStyle(ChatFormatting.YELLOW);
        }
        if (target.isEmpty()) {
            return Component.literal("Hold the item you want to enchant, then press the key again.")
                    .withStyle(ChatFormatting.YELLOW);
        }
        if (!target.isEnchantable()) {
            String reason = target.isEnchanted()
                    ? "%s is already enchanted — a table will not take it. "
                            .formatted(target.getHoverName().getString())
                            + "You can still combine books onto it at an anvil."
                    : ("%s cannot be enchanted at a table. Hold a tool, weapon, armour piece "
                            + "or book.").formatted(target.getHoverName().getString());
            return Component.literal(reason).withStyle(ChatFormatting.YELLOW);
        }
        // Shows the raw item count, so 200 items display as 200 even though throwBudget treats
        // them as unlimited.
        int held = throwChoices.isEmpty() ? 0 : throwChoices.get(throwIndex).totalCount();
        return Component.literal("%s  ·  %d shelves  ·  %d outcomes  ·  budget %d".formatted(
                target.getHoverName().getString(), power, allOptions.size(), held)).withStyle(ChatFormatting.GRAY);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running, so orbs and other game events keep
        // happening while the screen is open.
        return false;
    }
}
