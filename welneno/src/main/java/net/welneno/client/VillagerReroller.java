package net.welneno.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundSelectTradePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Automates villager trade rerolling: breaking a novice villager's workstation and placing it
 * again reshuffles its trades, so this is repeated until it offers a wanted trade.
 *
 * A small state machine driven by the client tick:
 * <ol>
 *   <li>{@code OPENING} — interacts with the villager until its trade screen opens;</li>
 *   <li>{@code READING} — checks the offers; if none match, closes the screen;</li>
 *   <li>{@code BREAKING} / {@code PLACING} — breaks the workstation and places it again;</li>
 *   <li>{@code REEMPLOY} waits for the villager to have a rerollable profession again;</li>
 *   <li>repeats until a wanted offer appears (or the attempt cap is reached), then stops and
 *       leaves the trade screen open;</li>
 *   <li>with auto-buy on, {@code BUYING} then takes the result of the matched trade.</li>
 * </ol>
 *
 * Needs a placeable copy of the workstation in the inventory.
 */
public final class VillagerReroller {
    public static final VillagerReroller INSTANCE = new VillagerReroller();

    /** The merchant menu's result slot. */
    private static final int MERCHANT_RESULT_SLOT = 2;

    /** A wanted trade — either an enchanted book with a level floor, or an item the villager sells or buys. */
    public record Goal(Holder<Enchantment> enchant, int minLevel, Item item,
            boolean villagerBuys, String label) {
        public static Goal ofEnchant(Holder<Enchantment> enchant, int minLevel, String label) {
            return new Goal(enchant, minLevel, null, false, label);
        }
        // ofItem matches an offer's result; ofItemBought matches an item the villager takes as payment
        public static Goal ofItem(Item item, String label) {
            return new Goal(null, 0, item, false, label);
        }
        public static Goal ofItemBought(Item item, String label) {
            return new Goal(null, 0, item, true, label);
        }
    }

    private enum Stage { IDLE, OPENING, READING, BREAKING, PLACING, REEMPLOY, BUYING, DONE, ABORTED }

    private Stage stage = Stage.IDLE;
    private List<Goal> goals = List.of();
    private int minPrice, maxPrice;
    /** the villager and its workstation — both found automatically by {@link #begin}. */
    private Villager villager;
    private WorkstationCatalog.Station station;
    private BlockPos site;
    private int attempts;
    private int stageTicks;
    /** index of the matched offer being bought, or -1. */
    private int boughtIndex = -1;
    /** name of the taken result; set once it has been clicked out of the result slot. */
    private Component boughtName;

    private VillagerReroller() {}

    public boolean isRunning() {
        // IDLE, DONE and ABORTED are the resting stages. begin doesn't check this, so a begin that
        // passes its checks mid-run restarts with the new goals.
        return stage != Stage.IDLE && stage != Stage.DONE && stage != Stage.ABORTED;
    }

    /** Finds the nearest rerollable villager and its workstation, then starts rerolling. */
    public void begin(Minecraft client, List<Goal> goals, int minPrice, int maxPrice) {
        if (client.player == null || client.level == null) return;
        // An empty goal list never starts a run; nothing below would ever match.
        if (goals.isEmpty()) { say(client, Component.literal("Pick at least one thing to reroll for.").withStyle(net.minecraft.ChatFormatting.RED)); return; }

        // Find the nearest villager with a rerollable profession, and the workstation it uses.
        villager = nearestRerollable(client.level, client.player.position());
        if (villager == null) { say(client, Component.literal("No novice villager with a job site nearby.").withStyle(net.minecraft.ChatFormatting.RED)); return; }
        // nearestRerollable ignores level, so if the nearest villager is past novice the run stops
        // here rather than trying the next one.
        if (villager.getVillagerData().level() > 1) {
            say(client, Component.literal("That villager is past novice — its trades are locked and can't be rerolled.").withStyle(net.minecraft.ChatFormatting.RED));
            return;
        }
        station = WorkstationCatalog.forProfession(professionKey(villager));
        if (station == null) { say(client, Component.literal("That villager's profession has no rerollable workstation.").withStyle(net.minecraft.ChatFormatting.RED)); return; }
        site = nearestBlock(client.level, villager.blockPosition(), station.block());
        if (site == null) { say(client, Component.literal("Can't find the " + station.professionName() + "'s workstation within reach.").withStyle(net.minecraft.ChatFormatting.RED)); return; }
        // a spare workstation is needed to place it again after breaking
        if (!hasAnywhere(client, station.item())) {
            say(client, Component.literal("Put a " + new ItemStack(station.item()).getHoverName().getString() + " in your inventory so I can re-place it.").withStyle(net.minecraft.ChatFormatting.RED));
            return;
        }

        // Copied so later changes to the caller's list don't reach a running reroll.
        this.goals = List.copyOf(goals);
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        attempts = 0;
        boughtIndex = -1; boughtName = null;
        stage = Stage.OPENING;
        stageTicks = 0;
        say(client, Component.literal("Rerolling " + station.professionName() + " for " + goalSummary()
                + " (" + priceSummary() + ")…").withStyle(net.minecraft.ChatFormatting.AQUA));
    }

    /**
     * Borrowed items come back on the next tick, through tick.
     */
    public void abort(Minecraft client, String reason) {
        stage = Stage.ABORTED;
        if (client.player != null) client.player.closeContainer();
        say(client, Component.literal("Reroll stopped: " + reason + " (tried " + attempts + ")").withStyle(net.minecraft.ChatFormatting.RED));
    }

    /** Called once per client tick while running. */
    public void tick(Minecraft client) {
        // Borrowed items are given back only here, on ticks after the run has ended. Abort and
        // DONE leave them in place until the next tick, and they stay while there is no player or
        // another menu (the trade screen DONE leaves open) is open, since the swaps go to the
        // player's own inventory menu.
        if (!isRunning() || client.player == null || client.level == null) {
            // return anything borrowed once the run ends
            if (client.player != null && client.player.containerMenu == client.player.inventoryMenu
                    && (toolLoan != null || stationLoan != null)) returnBorrowed(client);
            return;
        }
        stageTicks++;
        if (villager != null && !villager.isAlive()) { abort(client, "the villager is gone"); return; }
        // This runs before the stage handler, and attempts grows only when an offer list is read.
        // So up to 401 lists get read: the 401st still gets its match check, and the abort comes
        // on the tick after.
        if (attempts > MAX_ATTEMPTS) { abort(client, "gave up after 400 rolls — is that trade/price possible here?"); return; }

        switch (stage) {
            case OPENING -> tickOpen(client);
            case READING -> tickRead(client);
            case BREAKING -> tickBreak(client);
            case PLACING -> tickPlace(client);
            case REEMPLOY -> tickReemploy(client);
            case BUYING -> tickBuy(client);
            default -> { }
        }
    }

    private void advance(Stage next) { stage = next; stageTicks = 0; }

    /** Right-click the villager until its trade screen opens, then read it. */
    private void tickOpen(Minecraft client) {
        if (menu(client) != null) { advance(Stage.READING); return; }
        // The screen check comes first, so a screen opened by the server advances at once. The
        // villager is interacted with only once, and the stage gives up after OPEN_TIMEOUT ticks.
        if (stageTicks == 1) {
            EntityHitResult hit = new EntityHitResult(villager, villager.position());
            client.gameMode.interact(client.player, villager, hit, InteractionHand.MAIN_HAND);
        } else if (stageTicks > OPEN_TIMEOUT) {
            abort(client, "couldn't open the villager");
        }
    }

    private void tickRead(Minecraft client) {
        MerchantMenu menu = menu(client);
        // If the screen was closed while reading, it is opened again without counting a roll.
        if (menu == null) { advance(Stage.OPENING); return; }
        List<MerchantOffer> offers = menu.getOffers();
        // the trade list may arrive after the screen opens — wait, and break the workstation if
        // it stays empty.
        if (offers.isEmpty()) {
            // Waits 60 ticks (three seconds at 20 ticks a second). An empty list doesn't count as
            // an attempt.
            if (stageTicks > 60) { client.player.closeContainer(); advance(Stage.BREAKING); }
            return;
        }
        // Counted only once a non-empty list is seen, so attempts is the number of rolls actually
        // checked.
        attempts++;
        Match match = matchingOffer(offers);
        if (match != null) {
            // Gives "1 try" or "3 tries".
            say(client, Component.literal("Got it after " + attempts + " tr" + (attempts == 1 ? "y" : "ies") + " — ")
                    .withStyle(net.minecraft.ChatFormatting.GREEN).append(describeOffer(match.offer))
                    .append(Component.literal(". Trade locked in.").withStyle(net.minecraft.ChatFormatting.GREEN)));
            VillagerGoals.satisfied(match.goal);
            // A wanted trade was found: stop rerolling, and optionally buy it.
            int left = VillagerGoals.size();
            if (left > 0) say(client, Component.literal("Still on the list: " + left
                    + " more — reopen the reroll screen and hit Start.").withStyle(net.minecraft.ChatFormatting.GRAY));
            // Goals where the villager buys are never auto-bought; for those the run stops with
            // the trade screen open.
            if (OracleConfig.autoBuy() && !match.goal.villagerBuys()) {
                // indexOf finds the first offer equal to the match. tickBuy re-checks the index
                // against the list before using it.
                boughtIndex = offers.indexOf(match.offer);
                advance(Stage.BUYING);
            } else stage = Stage.DONE;
        } else {
            WelneNoClient.LOG.info("reroll try {}: {}", attempts, describeOffers(offers).getString());
            client.player.closeContainer();
            advance(Stage.BREAKING);
        }
    }

    /** Mine the workstation block with the right tool, until it's air. */
    private void tickBreak(Minecraft client) {
        Level level = client.level;
        if (level.getBlockState(site).isAir()) { advance(Stage.PLACING); return; }
        // if the site no longer holds the workstation, look for it near the villager
        if (!level.getBlockState(site).is(station.block())) {
            BlockPos found = nearestBlock(level, villager.blockPosition(), station.block());
            if (found == null) { advance(Stage.PLACING); return; }   // none found — place ours
            site = found;
        }
        // Tool choice and startDestroyBlock happen only on the first tick. Later ticks continue
        // the same mining, aimed at the top face.
        if (stageTicks == 1) {
            selectTool(client, station.toolTag());
            client.gameMode.startDestroyBlock(site, Direction.UP);
        } else {
            client.gameMode.continueDestroyBlock(site, Direction.UP);
        }
        // 200 ticks is ten seconds.
        if (stageTicks > BREAK_TIMEOUT) abort(client, "couldn't break the workstation (need a better tool?)");
    }

    /** Places a spare workstation back on the cleared site, then hands off to {@link #tickReemploy}. */
    private void tickPlace(Minecraft client) {
        Level level = client.level;
        if (level.getBlockState(site).is(station.block())) { advance(Stage.REEMPLOY); return; }   // already placed
        // stageTicks is already 1 on the first tick of this stage, so placing is held back by
        // PLACE_SETTLE - 1 ticks.
        if (stageTicks < PLACE_SETTLE) return;   // let the freed site register before we use it
        if (!selectPlaceable(client, station.item())) {
            abort(client, "ran out of " + new ItemStack(station.item()).getHoverName().getString() + " to place");
            return;
        }
        BlockPos below = site.below();
        // The click hits the top face of the block under site (y = site.getY() is that face), so
        // the item lands in site itself. It is retried every tick until the block shows up or 200
        // ticks pass, and made only once the villager shows it lost the job: placed sooner, it
        // keeps the job and its trades, and REEMPLOY would take the old profession for a new one.
        Vec3 hitVec = new Vec3(site.getX() + 0.5, site.getY(), site.getZ() + 0.5);
        BlockHitResult hit = new BlockHitResult(hitVec, Direction.UP, below, false);
        if (WorkstationCatalog.forProfession(professionKey(villager)) == null) {
            client.gameMode.useItemOn(client.player, InteractionHand.MAIN_HAND, hit);
        }
        if (stageTicks > 200) abort(client, "couldn't place the workstation");
    }

    /** Waits until the villager has a rerollable profession again. */
    private void tickReemploy(Minecraft client) {
        // Only checks that the profession is in the catalog; the next OPENING reads whatever
        // trades the villager has then.
        ResourceKey<VillagerProfession> key = professionKey(villager);
        if (key != null && WorkstationCatalog.forProfession(key) != null) {
            advance(Stage.OPENING); return;     // employed again — roll
        }
        if (stageTicks > REEMPLOY_TIMEOUT) abort(client, "villager didn't re-employ (is the workstation reachable?)");
    }

    /** Buys the matched offer: selects it, takes the result and stores it in the player's inventory. */
    private void tickBuy(Minecraft client) {
        MerchantMenu menu = menu(client);
        // Goes to DONE if the screen was closed or the stored index no longer fits the offer list.
        if (menu == null || boughtIndex < 0 || boughtIndex >= menu.getOffers().size()) { stage = Stage.DONE; return; }
        if (stageTicks == 1) {
            // select the offer and move its cost into the payment slots, then tell the server
            menu.setSelectionHint(boughtIndex);
            menu.tryMoveItems(boughtIndex);
            // The selection is sent to the server as well, so its menu picks the same trade. The
            // result slot is looked at from the next tick on.
            client.getConnection().send(new ServerboundSelectTradePacket(boughtIndex));
            return;
        }
        // Put down whatever is carried into a free inventory slot.
        if (!menu.getCarried().isEmpty()) {
            int free = freeSlot(menu, menu.getCarried());
            if (free < 0) {
                // No room to hold the result. It is bought all the same, and a result slot takes
                // nothing back, so closing the screen drops it at the player's feet.
                say(client, Component.literal("Bought it — ").withStyle(net.minecraft.ChatFormatting.YELLOW).append(boughtName)
                        .append(Component.literal(", but there's no room to hold it: dropped at your feet.").withStyle(net.minecraft.ChatFormatting.YELLOW)));
                client.player.closeContainer();
                stage = Stage.DONE;
                return;
            }
            click(client, menu, free);
            return;
        }
        // result taken and stored — done.
        if (boughtName != null) {
            say(client, Component.literal("Bought it — ").withStyle(net.minecraft.ChatFormatting.GREEN).append(boughtName));
            client.player.closeContainer();
            stage = Stage.DONE;
            return;
        }
        ItemStack result = menu.getSlot(MERCHANT_RESULT_SLOT).getItem();
        if (!result.isEmpty()) {
            boughtName = result.getHoverName();
            // The hover name is captured before the click, since the slot empties once the stack
            // is picked up.
            click(client, menu, MERCHANT_RESULT_SLOT);   // take the whole stack into the carried slot
        } else if (stageTicks > BUY_TIMEOUT) {
            // couldn't afford / no result — leave the trade for a manual buy.
            say(client, Component.literal("Couldn't buy it automatically (not enough emeralds?) — the trade is locked in, buy it yourself.").withStyle(net.minecraft.ChatFormatting.YELLOW));
            stage = Stage.DONE;
        }
    }

    /** One vanilla PICKUP click on a menu slot. */
    private static void click(Minecraft client, MerchantMenu menu, int slot) {
        // Button 0 with PICKUP is a left click: it picks up the slot's stack or puts the carried
        // stack down.
        client.gameMode.handleContainerInput(menu.containerId, slot, 0, ContainerInput.PICKUP, client.player);
    }

    /** First player-inventory slot that can take all of {@code carried}, or -1. */
    private static int freeSlot(MerchantMenu menu, ItemStack carried) {
        // Starts past the three trade slots (0–2). An empty slot is taken at once. A partly filled
        // slot is taken only if the whole carried stack fits, so 40 + 20 of a 64-stack fits but 50
        // + 20 is passed over.
        for (int i = FIRST_INVENTORY_SLOT; i < menu.slots.size(); i++) {
            ItemStack stack = menu.getSlot(i).getItem();
            if (stack.isEmpty()) return i;
            if (ItemStack.isSameItemSameComponents(stack, carried)
                    && stack.getCount() + carried.getCount() <= stack.getMaxStackSize()) return i;
        }
        return -1;
    }

    /** The offer to buy, and the goal it satisfies. */
    private record Match(MerchantOffer offer, Goal goal) {}

    /** The first offer satisfying any goal, if its cost sits in the requested price band. */
    private Match matchingOffer(List<MerchantOffer> offers) {
        // Offers are scanned in list order, and goals in list order inside each offer, so the
        // earliest qualifying offer wins, not the earliest goal. The price band is inclusive at
        // both ends and uses costA's count for every kind of goal.
        for (MerchantOffer offer : offers) {
            int price = offer.getCostA().getCount();
            if (price < minPrice || price > maxPrice) continue;
            ItemStack result = offer.getResult();
            for (Goal g : goals) {
                if (g.enchant() != null) {
                    if (result.is(Items.ENCHANTED_BOOK) && bookHas(result, g.enchant(), g.minLevel())) return new Match(offer, g);
                } else if (g.villagerBuys()) {
                    // we SELL it to them — matches when it's a cost item, not the result
                    if (offer.getCostA().is(g.item()) || offer.getCostB().is(g.item())) return new Match(offer, g);
                } else if (result.is(g.item())) return new Match(offer, g);
            }
        }
        return null;
    }

    private static boolean bookHas(ItemStack book, Holder<Enchantment> target, int minLevel) {
        // For an enchanted book this reads its stored enchantments. Any level at or above minLevel
        // counts.
        for (var entry : EnchantmentHelper.getEnchantmentsForCrafting(book).entrySet())
            if (entry.getKey().equals(target) && entry.getIntValue() >= minLevel) return true;
        return false;
    }

    /** e.g. "Lure III, Silk Touch I for 5 emeralds" — enchantments if it's a book, else item + count. */
    private static Component describeOffer(MerchantOffer offer) {
        ItemStack result = offer.getResult();
        Component what;
        if (result.is(Items.ENCHANTED_BOOK)) {
            what = describeBook(result);
        } else {
            what = Component.literal(result.getCount() + "× ").append(result.getHoverName());
        }
        // A villager that buys takes the player's item, not emeralds.
        ItemStack cost = offer.getCostA();
        return what.copy().append(Component.literal(" for " + cost.getCount()
                + (cost.is(Items.EMERALD) ? " emeralds" : "× " + cost.getHoverName().getString())));
    }

    /** A compact read-out of every offer, for the console (e.g. "Aqua Affinity I (5e), Lure III (5e)"). */
    private static Component describeOffers(List<MerchantOffer> offers) {
        Component out = null;
        for (MerchantOffer offer : offers) {
            ItemStack result = offer.getResult();
            Component part = result.is(Items.ENCHANTED_BOOK) ? describeBook(result) : result.getHoverName().copy();
            ItemStack cost = offer.getCostA();
            part = part.copy().append(Component.literal(" (" + cost.getCount() + (cost.is(Items.EMERALD) ? "e" : " " + cost.getHoverName().getString()) + ")"));
            // copy() gives a mutable component to append to, so the hover names and enchantment
            // names used as parts aren't changed in place.
            out = (out == null) ? part.copy() : out.copy().append(Component.literal(", ")).append(part);
        }
        return out == null ? Component.literal("(no trades)") : out;
    }

    private static Component describeBook(ItemStack book) {
        Component out = null;
        for (var entry : EnchantmentHelper.getEnchantmentsForCrafting(book).entrySet()) {
            Component part = Enchantment.getFullname(entry.getKey(), entry.getIntValue());
            out = (out == null) ? part.copy() : out.copy().append(Component.literal(", ")).append(part);
        }
        return out == null ? Component.literal("book") : out;
    }

    private String goalSummary() {
        if (goals.size() == 1) return goals.get(0).label();
        return "any of " + goals.size() + " picks";
    }

    private String priceSummary() {
        // For example, 0..64 gives "any price", 0..10 gives "≤ 10 emeralds" and 5..20 gives "5–20
        // emeralds". A min above 0 always prints both ends, as in "5–64 emeralds".
        if (minPrice <= 0 && maxPrice >= 64) return "any price";
        if (minPrice <= 0) return "≤ " + maxPrice + " emeralds";
        return minPrice + "–" + maxPrice + " emeralds";
    }

    private static final int MAX_ATTEMPTS = 400;
    /** search radius around the player for villagers. */
    private static final int SEARCH_RADIUS = 8;
    /** ticks to give up on opening the villager's trade screen. */
    private static final int OPEN_TIMEOUT = 60;
    /** ticks to break the workstation with the right tool. */
    private static final int BREAK_TIMEOUT = 200;
    /** ticks to wait for the villager to re-employ. */
    private static final int REEMPLOY_TIMEOUT = 300;
    /** ticks to wait before trying to place the workstation. */
    private static final int PLACE_SETTLE = 1;
    /** ticks to wait for the trade result before giving up on buying it. */
    private static final int BUY_TIMEOUT = 40;
    /** the player's first inventory slot in the menu (slots 0–2 are the trade input/output). */
    private static final int FIRST_INVENTORY_SLOT = 3;

    // ─── borrowing a tool / a spare workstation into the hotbar, when the hotbar lacks them ───
    /** tool swapped in to break the workstation, restored once the run ends. */
    private HotbarLoan toolLoan;
    /** spare station item swapped in to place the workstation, restored once the run ends. */
    private HotbarLoan stationLoan;

    /** Selects a held {@code tag} tool, or borrows one into the hotbar. */
    private void selectTool(Minecraft client, TagKey<Item> tag) {
        Inventory inv = client.player.getInventory();
        int best = -1; float bestSpeed = 0f;
        // Only hotbar slots are looked at. A tool elsewhere is borrowed instead, and only while no
        // tool loan is held.
        for (int i = 0; i < Inventory.getSelectionSize(); i++) {
            ItemStack s = inv.getItem(i);
            // fastest tool against the workstation; the first slot wins on equal speed
            if (s.is(tag)) {
                float sp = s.getDestroySpeed(client.level.getBlockState(site));
                if (best < 0 || sp > bestSpeed) { best = i; bestSpeed = sp; }
            }
        }
        if (best >= 0) inv.setSelectedSlot(best);
        else if (toolLoan == null) toolLoan = HotbarLoan.borrow(client, s -> s.is(tag));
    }

    /**
     * Selects a hotbar copy of {@code item}, borrowing one into the hotbar if there is none.
     * Returns false when none could be found, so the caller can abort.
     */
    private boolean selectPlaceable(Minecraft client, Item item) {
        Inventory inv = client.player.getInventory();
        for (int i = 0; i < Inventory.getSelectionSize(); i++) {
            if (inv.getItem(i).is(item)) { inv.setSelectedSlot(i); return true; }
        }
        // No copy is left in the hotbar, so a loan from an earlier cycle is spent: it goes back,
        // and the next spare is borrowed.
        stationLoan = HotbarLoan.giveBack(client, stationLoan);
        stationLoan = HotbarLoan.borrow(client, s -> s.is(item));
        return stationLoan != null;                     // null = none available to borrow
    }

    /** Puts back anything still borrowed. */
    private void returnBorrowed(Minecraft client) {
        toolLoan = HotbarLoan.giveBack(client, toolLoan);
        stationLoan = HotbarLoan.giveBack(client, stationLoan);
    }

    private static boolean hasAnywhere(Minecraft client, Item item) {
        Inventory inv = client.player.getInventory();
        // Slots 0–35 are the hotbar and main inventory; armor and offhand aren't checked.
        for (int i = 0; i < 36; i++) if (inv.getItem(i).is(item)) return true;
        return false;
    }

    private static ResourceKey<VillagerProfession> professionKey(Villager v) {
        // Null when the profession holder has no registry key; callers treat that as not
        // rerollable.
        return v.getVillagerData().profession().unwrapKey().orElse(null);
    }

    /** the nearest villager whose profession has a rerollable workstation, within {@link #SEARCH_RADIUS}. */
    private static Villager nearestRerollable(Level level, Vec3 origin) {
        // The box reaches SEARCH_RADIUS (8) blocks each way from the player. A villager in a
        // corner, about 13.9 blocks away, still counts; the nearest is chosen by squared distance.
        AABB box = new AABB(origin, origin).inflate(SEARCH_RADIUS);
        Villager best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Villager v : level.getEntitiesOfClass(Villager.class, box)) {
            ResourceKey<VillagerProfession> key = professionKey(v);
            if (key == null || WorkstationCatalog.forProfession(key) == null) continue;
            double d = v.position().distanceToSqr(origin);
            if (d < bestDistance) { bestDistance = d; best = v; }
        }
        return best;
    }

    /**
     * Searches a 9×9×9 cube (r = 4 each way, 729 positions) and keeps the one closest to the
     * origin block's center; on a tie the first visited stays. immutable() is needed because
     * betweenClosed hands out one reused mutable position.
     */
    private static BlockPos nearestBlock(Level level, BlockPos origin, Block block) {
        int r = 4;
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(origin.offset(-r, -r, -r), origin.offset(r, r, r))) {
            if (!level.getBlockState(p).is(block)) continue;
            double d = p.distToCenterSqr(Vec3.atCenterOf(origin));
            if (d < bestDistance) { bestDistance = d; best = p.immutable(); }
        }
        return best;
    }

    private static MerchantMenu menu(Minecraft client) {
        return client.gui.screen() instanceof MerchantScreen screen ? screen.getMenu() : null;
    }

    private static void say(Minecraft client, Component message) {
        if (client.player != null) client.player.sendSystemMessage(message);
    }
}
