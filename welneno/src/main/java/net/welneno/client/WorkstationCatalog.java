/*
 * Maps each vanilla villager profession key to its job-site block, matching item, tool tag and
 * display name. The map is filled once in a static initialiser and read through forProfession.
 * Thirteen professions are registered, and any other key, such as the nitwit's, has no entry.
 */
package net.welneno.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The workstation block, item and tool for each vanilla villager profession, so that one
 * profession pick determines all three.
 */
public final class WorkstationCatalog {

    /**
     * @param block the profession's job-site block
     * @param item the matching item
     * @param toolTag the tool family used for the block
     * @param professionName shown in the UI
     */
    public record Station(Block block, Item item, TagKey<Item> toolTag, String professionName) {}

    /**
     * Written only while the class initialises; afterwards it is only read.
     */
    private static final Map<ResourceKey<VillagerProfession>, Station> STATIONS = new HashMap<>();

    static {
        // Block and item are passed separately so both stay paired under one key. The tool tag is
        // pickaxes or axes, depending on the station.
        put(VillagerProfession.ARMORER, Blocks.BLAST_FURNACE, Items.BLAST_FURNACE, ItemTags.PICKAXES, "Armorer");
        put(VillagerProfession.BUTCHER, Blocks.SMOKER, Items.SMOKER, ItemTags.PICKAXES, "Butcher");
        put(VillagerProfession.CARTOGRAPHER, Blocks.CARTOGRAPHY_TABLE, Items.CARTOGRAPHY_TABLE, ItemTags.AXES, "Cartographer");
        put(VillagerProfession.CLERIC, Blocks.BREWING_STAND, Items.BREWING_STAND, ItemTags.PICKAXES, "Cleric");
        put(VillagerProfession.FARMER, Blocks.COMPOSTER, Items.COMPOSTER, ItemTags.AXES, "Farmer");
        put(VillagerProfession.FISHERMAN, Blocks.BARREL, Items.BARREL, ItemTags.AXES, "Fisherman");
        put(VillagerProfession.FLETCHER, Blocks.FLETCHING_TABLE, Items.FLETCHING_TABLE, ItemTags.AXES, "Fletcher");
        put(VillagerProfession.LEATHERWORKER, Blocks.CAULDRON, Items.CAULDRON, ItemTags.PICKAXES, "Leatherworker");
        put(VillagerProfession.LIBRARIAN, Blocks.LECTERN, Items.LECTERN, ItemTags.AXES, "Librarian");
        put(VillagerProfession.MASON, Blocks.STONECUTTER, Items.STONECUTTER, ItemTags.PICKAXES, "Mason");
        put(VillagerProfession.SHEPHERD, Blocks.LOOM, Items.LOOM, ItemTags.AXES, "Shepherd");
        put(VillagerProfession.TOOLSMITH, Blocks.SMITHING_TABLE, Items.SMITHING_TABLE, ItemTags.AXES, "Toolsmith");
        put(VillagerProfession.WEAPONSMITH, Blocks.GRINDSTONE, Items.GRINDSTONE, ItemTags.PICKAXES, "Weaponsmith");
        // Nitwit has no job site.
    }

    /**
     * Holds static lookups only, so it is never instantiated.
     */
    private WorkstationCatalog() {}

    private static void put(ResourceKey<VillagerProfession> profession, Block block, Item item,
            TagKey<Item> toolTag, String name) {
        // A repeated profession key would replace the earlier Station.
        STATIONS.put(profession, new Station(block, item, toolTag, name));
    }

    /**
     * Returns null for any profession not registered above, so callers must handle a missing
     * station.
     */
    public static Station forProfession(ResourceKey<VillagerProfession> profession) {
        return STATIONS.get(profession);
    }
}
