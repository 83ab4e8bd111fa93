package net.welneno.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The server's part for a player on foot: moves it by its input (0.2 a tick along its yaw, a block up on a jump,
 * down onto the floor) and picks up the drops in its pickup box after their delay (40 ticks for its throws, else 10).
 */
final class Walker implements Runnable {
	private final TestServer server;
	private final Map<ItemEntity, Integer> ages = new HashMap<>();

	Walker(TestServer server) {
		this.server = server;
	}

	@Override
	public void run() {
		LocalPlayer player = server.player;
		ClientInput input = player.input;
		double yaw = Math.toRadians(player.getYRot()), forward = input.moveVector.y * 0.2, strafe = input.moveVector.x * 0.2;
		Vec3 at = player.position();
		double x = at.x - Math.sin(yaw) * forward + Math.cos(yaw) * strafe, z = at.z + Math.cos(yaw) * forward + Math.sin(yaw) * strafe;
		BlockPos feet = BlockPos.containing(new Vec3(x, at.y, z));
		if (!free(feet) || !free(feet.above())) {
			feet = feet.above();
			if (!input.keyPresses.jump() || !free(player.blockPosition().above(2)) || !free(feet) || !free(feet.above())) feet = null;
		}
		if (feet != null) {
			while (free(feet.below()) && feet.getY() > 0) feet = feet.below();
			player.setPos(x, feet.getY(), z);
		}
		AABB reach = player.getBoundingBox().inflate(1.0, 0.5, 1.0);
		for (ItemEntity item : server.level.getEntitiesOfClass(ItemEntity.class, new AABB(-64, 0, -64, 64, 320, 64))) {
			if (ages.merge(item, 1, Integer::sum) > (item.thrower == player ? 40 : 10)
					&& item.getBoundingBox().intersects(reach) && player.getInventory().add(item.getItem())) {
				item.discard();
			}
		}
	}

	private boolean free(BlockPos pos) {
		return server.level.getBlockState(pos).getCollisionShape(server.level, pos).isEmpty();
	}
}
