// Stand-in for Fabric API's FabricClientCommandSource (net.fabricmc.fabric.api.client.command.v2): the source of a client command.
package net.fabricmc.fabric.api.client.command.v2;

public interface FabricClientCommandSource {
}
