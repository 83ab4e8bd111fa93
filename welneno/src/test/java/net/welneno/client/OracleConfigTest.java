/*
 * Checks how OracleConfig reads welneno.properties when the class starts fresh. Each read uses a
 * new class loader that defines net.welneno classes itself, so OracleConfig's static setup runs
 * again against the chosen config folder.
 */
package net.welneno.client;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

/** The saved settings as a fresh start reads welneno.properties. */
class OracleConfigTest {

	/** Collect, Un-enchant and auto-buy as read from {@code dir} by a new copy of OracleConfig. */
	static List<Boolean> freshStart(Path dir) throws Exception {
		// Set before the class is loaded, because the new copy reads the folder when it starts.
		FabricLoader.getInstance().setConfigDir(dir);
		URL classes = OracleConfig.class.getProtectionDomain().getCodeSource().getLocation();
		try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, OracleConfig.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Other classes come from the parent, so Minecraft and Fabric state (including the
				// config folder set above) is shared with the new copy.
				if (!name.startsWith("net.welneno.")) return super.loadClass(name, resolve);
				// Reuses a class this loader already defined, since defining the same name twice
				// in one loader throws LinkageError.
				Class<?> loaded = findLoadedClass(name);
				return loaded != null ? loaded : findClass(name);
			}
		}) {
			Class<?> config = loader.loadClass(OracleConfig.class.getName());
			// Confirms the settings come from a new copy and not from the one the other tests
			// already loaded.
			assertNotSame(OracleConfig.class, config);
			// Reflection is needed because the new class is a different type from OracleConfig and
			// cannot be cast to it.
			return List.of((Boolean) config.getMethod("collectDrops").invoke(null),
					(Boolean) config.getMethod("disenchantDummies").invoke(null), (Boolean) config.getMethod("autoBuy").invoke(null));
		}
	}

	@Test
	void missingFileKeepsDefaultsAndNonTrueReadsFalse() throws Exception {
		// An empty folder has no file, so all three settings keep their default of true.
		assertEquals(List.of(true, true, true), freshStart(Files.createTempDirectory("welneno-none")));
		Path dir = Files.createTempDirectory("welneno-odd");
		// "yes" reads false while "TRUE" reads true, so the check ignores case. disenchantDummies
		// is absent from the file and stays true.
		Files.writeString(dir.resolve("welneno.properties"), "collectDrops=yes\nautoBuy=TRUE\n");
		assertEquals(List.of(false, true, true), freshStart(dir));
	}
}
