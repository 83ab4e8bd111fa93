// Plain stand-in for Fabric Loader's ClientModInitializer (host stand-in, see README).
package net.fabricmc.api;

/** A mod's client entrypoint, named under "entrypoints.client" in fabric.mod.json. */
public interface ClientModInitializer {
	void onInitializeClient();
}
