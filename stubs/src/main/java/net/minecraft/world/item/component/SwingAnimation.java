// Stand-in for Minecraft's SwingAnimation (net.minecraft.world.item.component): how the arm swings when an item is used.
package net.minecraft.world.item.component;

public record SwingAnimation(Type type, int duration) {
    public static final SwingAnimation DEFAULT = new SwingAnimation(Type.WHACK, 6);

    public enum Type { NONE, WHACK, STAB }
}
