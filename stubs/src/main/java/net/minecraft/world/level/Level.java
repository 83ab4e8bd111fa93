// Plain stand-in for Minecraft's Level (host stand-in, see README).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Blocks by position (air where none is set) and the entities the host added. */
public abstract class Level {
	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	private final Map<Integer, Entity> entities = new LinkedHashMap<>();

	protected Level() {
	}

	public BlockState getBlockState(BlockPos pos) {
		return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
	}

	/** Host side (and the game mode): puts a block; air clears the position. */
	public void setBlock(BlockPos pos, BlockState state) {
		if (state.isAir()) blocks.remove(pos);
		else blocks.put(pos.immutable(), state);
	}

	/** Host side: adds an entity; it stays until it is discarded. */
	public void addEntity(Entity entity) {
		entities.put(entity.getId(), entity);
	}

	/** The entities of that type, not removed, whose box meets {@code box}. */
	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
		List<T> out = new ArrayList<>();
		for (Entity e : entities.values()) {
			if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) out.add(type.cast(e));
		}
		return out;
	}

	/** Null when there is no such entity or it was removed. */
	public Entity getEntity(int id) {
		Entity e = entities.get(id);
		return e == null || e.isRemoved() ? null : e;
	}

	public RegistryAccess registryAccess() {
		return BuiltInRegistries.ACCESS;
	}
}
