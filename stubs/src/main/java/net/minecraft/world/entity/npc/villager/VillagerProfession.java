// Plain stand-in for Minecraft's VillagerProfession (host stand-in, see README).
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** A villager profession; each is registered in the profession registry. */
public record VillagerProfession(String name) {
	public static final ResourceKey<VillagerProfession> NONE = register("none");
	public static final ResourceKey<VillagerProfession> ARMORER = register("armorer");
	public static final ResourceKey<VillagerProfession> BUTCHER = register("butcher");
	public static final ResourceKey<VillagerProfession> CARTOGRAPHER = register("cartographer");
	public static final ResourceKey<VillagerProfession> CLERIC = register("cleric");
	public static final ResourceKey<VillagerProfession> FARMER = register("farmer");
	public static final ResourceKey<VillagerProfession> FISHERMAN = register("fisherman");
	public static final ResourceKey<VillagerProfession> FLETCHER = register("fletcher");
	public static final ResourceKey<VillagerProfession> LEATHERWORKER = register("leatherworker");
	public static final ResourceKey<VillagerProfession> LIBRARIAN = register("librarian");
	public static final ResourceKey<VillagerProfession> MASON = register("mason");
	public static final ResourceKey<VillagerProfession> NITWIT = register("nitwit");
	public static final ResourceKey<VillagerProfession> SHEPHERD = register("shepherd");
	public static final ResourceKey<VillagerProfession> TOOLSMITH = register("toolsmith");
	public static final ResourceKey<VillagerProfession> WEAPONSMITH = register("weaponsmith");

	/**
	 * This stub registers each profession, holding just its name, when the class first loads,
	 * unlike Minecraft, which only creates the keys here and registers full professions in a
	 * separate bootstrap step.
	 */
	private static ResourceKey<VillagerProfession> register(String name) {
		ResourceKey<VillagerProfession> key = BuiltInRegistries.VILLAGER_PROFESSION.keyOf(name);
		BuiltInRegistries.VILLAGER_PROFESSION.register(key, new VillagerProfession(name));
		return key;
	}
}
