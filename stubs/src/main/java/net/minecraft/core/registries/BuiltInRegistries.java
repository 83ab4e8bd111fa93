// Plain stand-in for Minecraft's BuiltInRegistries (host stand-in, see README).
package net.minecraft.core.registries;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * The stand-in's registries, filled when Items, Enchantments and VillagerProfession load, and
 * {@link #ACCESS}, the registry access every level hands out.
 */
public final class BuiltInRegistries {
	public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM);
	/**
	 * Minecraft keeps enchantments in a data-driven registry, not a built-in one; here they are
	 * built in.
	 */
	public static final MappedRegistry<Enchantment> ENCHANTMENT = new MappedRegistry<>(Registries.ENCHANTMENT);
	public static final MappedRegistry<VillagerProfession> VILLAGER_PROFESSION = new MappedRegistry<>(Registries.VILLAGER_PROFESSION);

	private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = Map.of(
			Registries.ITEM, ITEM, Registries.ENCHANTMENT, ENCHANTMENT, Registries.VILLAGER_PROFESSION, VILLAGER_PROFESSION);

	public static final RegistryAccess ACCESS = new RegistryAccess() {
		@Override
		@SuppressWarnings("unchecked")
		public <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
			Registry<?> registry = BY_KEY.get(key);
			// Only these three registries are found; block, fluid and any other key throw.
			if (registry == null) throw new IllegalStateException("Missing registry " + key);
			return (Registry<E>) registry;
		}
	};

	static {
		// Loading these classes fills the registries above.
		for (Class<?> type : List.of(Items.class, Enchantments.class, VillagerProfession.class)) {
			try {
				MethodHandles.lookup().ensureInitialized(type);
			} catch (IllegalAccessException e) {
				throw new ExceptionInInitializerError(e);
			}
		}
	}

	private BuiltInRegistries() {
	}
}
