// Stand-in for Minecraft's Identifier (net.minecraft.resources): a namespaced id like "minecraft:oak_log".
package net.minecraft.resources;

public final class Identifier implements Comparable<Identifier> {
    private final String namespace, path;

    private Identifier(String namespace, String path) {
        // Bad characters throw IllegalArgumentException here, while Minecraft throws its own
        // identifier exception, which is not an IllegalArgumentException, so a handler for one
        // misses the other.
        if (!valid(namespace, false)) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of id: " + namespace + ":" + path);
        if (!valid(path, true)) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of id: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    private static boolean valid(String s, boolean slash) {
        if (s.isEmpty() && !slash) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || slash && c == '/')) return false;
        }
        return true;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) { return new Identifier(namespace, path); }

    public static Identifier withDefaultNamespace(String path) { return new Identifier("minecraft", path); }

    public static Identifier parse(String s) {
        int i = s.indexOf(':');
        return i < 0 ? new Identifier("minecraft", s) : new Identifier(i == 0 ? "minecraft" : s.substring(0, i), s.substring(i + 1));
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    @Override public boolean equals(Object o) {
        return o instanceof Identifier i && i.namespace.equals(namespace) && i.path.equals(path);
    }

    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override public String toString() { return namespace + ":" + path; }

    @Override public int compareTo(Identifier o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
