package net.welneno.client;

import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Container moves used around the enchanting table: opening it, shift-clicking items and lapis
 * in, taking the item back out, and swapping stacks into a hotbar slot. All moves go through
 * {@link net.minecraft.client.multiplayer.MultiPlayerGameMode#handleContainerInput}.
 */
public final class TableAutomation {

    /** Slots 0 and 1 of an {@link EnchantmentMenu} are item and lapis; everything after is the player inventory. */
    private static final int FIRST_INVENTORY_SLOT = 2;

    private TableAutomation() {
    }

    /** Opens the enchanting table at {@code table} by using it with the main hand. */
    public static void openTable(Minecraft client, BlockPos table) {
        Vec3 centre = Vec3.atCenterOf(table);
        // The hit is placed at the block centre on the top face.
        BlockHitResult hit = new BlockHitResult(centre, Direction.UP, table, false);
        // client.gameMode and client.player are dereferenced unchecked, so this needs a loaded
        // world.
        client.gameMode.useItemOn(client.player, InteractionHand.MAIN_HAND, hit);
    }

    /**
     * Shift-clicks the first inventory stack matching {@code want} into the menu.
     *
     * @return the moved menu slot id, or -1 when nothing matching is in the inventory
     */
    public static int quickMoveInto(Minecraft client, EnchantmentMenu menu, Predicate<ItemStack> want) {
        int slot = findInventorySlot(menu, want);
        if (slot < 0) return -1;
        // Button 0 with QUICK_MOVE is a shift-click, and the menu's own rules decide where the
        // stack lands. The returned id is the source inventory slot, not the destination.
        client.gameMode.handleContainerInput(menu.containerId, slot, 0, ContainerInput.QUICK_MOVE, client.player);
        return slot;
    }

    /**
     * Picks the item out of slot 0 and puts it down in {@code destinationMenuSlot}, a pair of PICKUP
     * clicks. Does nothing when slot 0 is empty or the destination is not an inventory slot.
     */
    public static void returnItemToSlot(Minecraft client, EnchantmentMenu menu, int destinationMenuSlot) {
        // Ids below FIRST_INVENTORY_SLOT are the item and lapis slots. Allowing them would move
        // the item within the table instead of back to the inventory.
        if (menu.getSlot(0).getItem().isEmpty() || destinationMenuSlot < FIRST_INVENTORY_SLOT) return;
        // The first click lifts the stack onto the cursor and the second puts it down. If the
        // destination holds a different item, the second click swaps it and leaves that stack on
        // the cursor.
        client.gameMode.handleContainerInput(menu.containerId, 0, 0, ContainerInput.PICKUP, client.player);
        client.gameMode.handleContainerInput(menu.containerId, destinationMenuSlot, 0, ContainerInput.PICKUP, client.player);
    }

    /** Whether the item slot holds a stack matching {@code want}. */
    public static boolean itemSlotHolds(EnchantmentMenu menu, Predicate<ItemStack> want) {
        ItemStack inSlot = menu.getSlot(0).getItem();
        // The predicate is never called with an empty stack.
        return !inSlot.isEmpty() && want.test(inSlot);
    }

    /** Whether the lapis slot holds anything. */
    public static boolean lapisSlotFilled(EnchantmentMenu menu) {
        return !menu.getSlot(1).getItem().isEmpty();
    }

    private static int findInventorySlot(EnchantmentMenu menu, Predicate<ItemStack> want) {
        // Menu slots are scanned in order and the first match wins. The item and lapis slots are
        // never searched.
        for (int i = FIRST_INVENTORY_SLOT; i < menu.slots.size(); i++) {
            Slot slot = menu.getSlot(i);
            ItemStack stack = slot.getItem();
            if (!stack.isEmpty() && want.test(stack)) return i;
        }
        return -1;
    }

    public static Predicate<ItemStack> isLapis() {
        return stack -> stack.is(Items.LAPIS_LAZULI);
    }

    /** Matches stacks of the same item as {@code reference}, ignoring count and components. */
    public static Predicate<ItemStack> sameItemAs(ItemStack reference) {
        // Only the item type is compared; count, damage and components are ignored.
        // reference.getItem() is read on every test.
        return stack -> stack.is(reference.getItem());
    }

    /** Matches stacks of {@code item} that can still be enchanted, so never an already enchanted copy. */
    public static Predicate<ItemStack> isItem(Item item) {
        return stack -> stack.is(item) && stack.isEnchantable() && !stack.isEnchanted();
    }

    /** Sums {@code item}'s count across the whole player inventory. */
    public static int totalCount(Inventory inventory, Item item) {
        int total = 0;
        // Every index the inventory reports is counted, not only the hotbar and main grid.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(item)) total += stack.getCount();
        }
        return total;
    }

    /**
     * Refills hotbar slot {@code throwHotbarSlot} by swapping in a stack of {@code throwItem} from
     * elsewhere in the inventory, via a SWAP click on the player's inventory menu. Returns the
     * inventory slot index the stack came from, or -1 when no other matching stack exists.
     */
    public static int replenishThrowSlot(Minecraft client, Item throwItem, int throwHotbarSlot) {
        if (client.player == null) return -1;
        InventoryMenu menu = client.player.inventoryMenu;
        Inventory inventory = client.player.getInventory();
        // Menu slot indices differ from inventory container slots. The slot is matched by
        // container identity and container slot, and menu index i is what the click sends.
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            if (slot.container == inventory
                    && slot.getContainerSlot() != throwHotbarSlot
                    && slot.getItem().is(throwItem)) {
                // SWAP with button = hotbar slot exchanges the stack in menu slot i with that
                // hotbar slot. The return is the container slot, not i.
                client.gameMode.handleContainerInput(
                        menu.containerId, i, throwHotbarSlot, ContainerInput.SWAP, client.player);
                return slot.getContainerSlot();
            }
        }
        return -1;
    }

    /**
     * Swaps the stack in player-inventory slot {@code inventorySlot} with hotbar slot
     * {@code hotbarSlot}, via the same SWAP click.
     */
    public static void swapSlots(Minecraft client, int inventorySlot, int hotbarSlot) {
        if (client.player == null) return;
        InventoryMenu menu = client.player.inventoryMenu;
        Inventory inventory = client.player.getInventory();
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            // If no menu slot maps to inventorySlot, no click is sent.
            if (slot.container == inventory && slot.getContainerSlot() == inventorySlot) {
                client.gameMode.handleContainerInput(
                        menu.containerId, i, hotbarSlot, ContainerInput.SWAP, client.player);
                return;
            }
        }
    }
}
