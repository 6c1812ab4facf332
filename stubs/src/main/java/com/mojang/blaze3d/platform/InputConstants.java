// Stand-in for Blaze3D's InputConstants (com.mojang.blaze3d.platform): input device kinds.
package com.mojang.blaze3d.platform;

public class InputConstants {
    private InputConstants() {}

    public enum Type {
        KEYBOARD("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;

        Type(String prefix) { this.prefix = prefix; }

        @Override public String toString() { return prefix; }
    }
}
