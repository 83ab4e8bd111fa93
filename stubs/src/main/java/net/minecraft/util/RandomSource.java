// Plain stand-in for Minecraft's RandomSource (host stand-in, see README).
package net.minecraft.util;

import java.util.Random;

/** A random source over java.util.Random. */
public interface RandomSource {
	static RandomSource create() {
		Random random = new Random();
		return new RandomSource() {
			@Override
			public void setSeed(long seed) {
				random.setSeed(seed);
			}

			@Override
			public int nextInt(int bound) {
				return random.nextInt(bound);
			}

			@Override
			public float nextFloat() {
				return random.nextFloat();
			}
		};
	}

	void setSeed(long seed);

	int nextInt(int bound);

	float nextFloat();
}
