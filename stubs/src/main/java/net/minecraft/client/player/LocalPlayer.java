// Plain stand-in for Minecraft's LocalPlayer (host stand-in, see README).
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * The player: inventory, levels, rotation, health and state flags (the host sets them), the
 * open menu, and the chat it was sent.
 */
public class LocalPlayer extends Entity {
	private static final double EYE_HEIGHT = 1.62;

	private final ClientLevel level;
	private final Inventory inventory = new Inventory();
	public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
	public AbstractContainerMenu containerMenu = inventoryMenu;
	public ClientInput input = new ClientInput();
	public int experienceLevel;
	/** Every system message sent to the player, in order. */
	public final List<Component> chat = new ArrayList<>();

	/** Host-set state. */
	public float health = 20.0f;
	public boolean onGround = true;
	public boolean inLava;
	public boolean onFire;
	public boolean spectator;

	private float xRot;
	private float yRot;
	private float yHeadRot;

	public LocalPlayer(ClientLevel level) {
		super(0.6f, 1.8f);
		this.level = level;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public ItemStack getMainHandItem() {
		return inventory.getSelectedItem();
	}

	public void sendSystemMessage(Component message) {
		chat.add(message);
	}

	/** Gives the open menu's inputs back, goes back to the inventory menu and closes the screen. */
	public void closeContainer() {
		if (containerMenu != inventoryMenu) containerMenu.removed(this);
		containerMenu = inventoryMenu;
		Minecraft.getInstance().gui.setScreen(null);
	}

	/** Throws one item of the selected stack (all of it with {@code fullStack}). */
	public boolean drop(boolean fullStack) {
		ItemStack selected = inventory.getSelectedItem();
		if (selected.isEmpty()) return false;
		drop(selected.split(fullStack ? selected.getCount() : 1));
		if (selected.isEmpty()) inventory.setItem(inventory.getSelectedSlot(), ItemStack.EMPTY);
		return true;
	}

	/** The stack becomes an ItemEntity just below the eyes. */
	public void drop(ItemStack stack) {
		Vec3 eye = getEyePosition();
		ItemEntity thrown = new ItemEntity(eye.x, eye.y - 0.3, eye.z, stack);
		thrown.thrower = this;
		level.addEntity(thrown);
	}

	public boolean hasInfiniteMaterials() {
		return false;
	}

	public float getHealth() {
		return health;
	}

	public boolean isSpectator() {
		return spectator;
	}

	public boolean isInLava() {
		return inLava;
	}

	public boolean isOnFire() {
		return onFire;
	}

	public boolean onGround() {
		return onGround;
	}

	public Vec3 getEyePosition() {
		return position().add(new Vec3(0, EYE_HEIGHT, 0));
	}

	public float getXRot() {
		return xRot;
	}

	public float getYRot() {
		return yRot;
	}

	public float getYHeadRot() {
		return yHeadRot;
	}

	public void setXRot(float xRot) {
		this.xRot = xRot;
	}

	public void setYRot(float yRot) {
		this.yRot = yRot;
	}

	public void setYHeadRot(float yHeadRot) {
		this.yHeadRot = yHeadRot;
	}

	/** The horizontal direction the yaw faces: 0 south, 90 west, 180 north, -90 east. */
	public Direction getDirection() {
		return Direction.fromYRot(yRot);
	}
}
