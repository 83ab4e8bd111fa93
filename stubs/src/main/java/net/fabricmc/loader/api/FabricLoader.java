// Plain stand-in for Fabric Loader's FabricLoader (host stand-in, see README).
package net.fabricmc.loader.api;

import java.nio.file.Path;

/** The loader: here it only knows the config folder. */
public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	private Path configDir = Path.of("config").toAbsolutePath();

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public Path getConfigDir() {
		return configDir;
	}

	/** Host side: where getConfigDir() points; by default config/ under the working directory. */
	public void setConfigDir(Path configDir) {
		this.configDir = configDir;
	}

	private FabricLoader() {
	}
}
