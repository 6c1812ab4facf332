// Stand-in for Minecraft's CommandBuildContext (net.minecraft.commands): the registries commands are built against.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public interface CommandBuildContext extends HolderLookup.Provider {
}
