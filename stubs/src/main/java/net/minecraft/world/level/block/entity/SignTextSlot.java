// Stand-in for Minecraft's SignTextSlot (net.minecraft.world.level.block.entity): the front or back side of a sign.
package net.minecraft.world.level.block.entity;

public enum SignTextSlot { FRONT, BACK }
