// Stand-in for Fabric Loader's KnotClassLoader (net.fabricmc.loader.impl.launch): defines game and mod classes after Mixin transforms them.
package net.fabricmc.loader.impl.launch;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import java.io.IOException;
import java.io.InputStream;

final class KnotClassLoader extends ClassLoader {
    static { registerAsParallelCapable(); }

    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "org.spongepowered.", "org.objectweb.asm.",
            "com.google.", KnotClassLoader.class.getPackageName() + "."};

    volatile IMixinTransformer transformer;

    KnotClassLoader(ClassLoader parent) { super("knot", parent); }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) if (name.startsWith(prefix)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = transform(name, originalBytes(name));
                if (bytes == null) return super.loadClass(name, resolve);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private byte[] transform(String name, byte[] bytes) {
        if (transformer == null) throw new IllegalStateException("Mixin is not ready; cannot load " + name);
        return transformer.transformClassBytes(name, name, bytes);
    }

    /** The class file as found on the classpath, untransformed; null if there is none. */
    private byte[] originalBytes(String name) throws ClassNotFoundException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
