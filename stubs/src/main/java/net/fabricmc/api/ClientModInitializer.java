// Stand-in for Fabric Loader's client entrypoint type: the stand-in client calls it at start.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
