// Plain stand-in for Minecraft's Villager (host stand-in, see README).
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffers;

/** A villager; the host sets its profession, level and offers. */
public class Villager extends Entity {
	private VillagerData data;
	private MerchantOffers offers = new MerchantOffers();

	public Villager(VillagerData data) {
		super(0.6f, 1.95f);
		this.data = data;
	}

	public VillagerData getVillagerData() {
		return data;
	}

	/** Host side. */
	public void setVillagerData(VillagerData data) {
		this.data = data;
	}

	/** The offers its merchant screen opens with; the host may change this list. */
	public MerchantOffers getOffers() {
		return offers;
	}

	/** Host side. */
	public void setOffers(MerchantOffers offers) {
		this.offers = offers;
	}
}
