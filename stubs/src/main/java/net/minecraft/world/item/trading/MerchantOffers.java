// Plain stand-in for Minecraft's MerchantOffers (host stand-in, see README).
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import java.util.Collection;

/** A villager's offers, in order. */
public class MerchantOffers extends ArrayList<MerchantOffer> {
	public MerchantOffers() {
	}

	public MerchantOffers(Collection<MerchantOffer> offers) {
		super(offers);
	}
}
