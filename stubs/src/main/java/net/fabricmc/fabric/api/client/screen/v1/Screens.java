// Stand-in for Fabric API's Screens (net.fabricmc.fabric.api.client.screen.v1): access to a screen's widgets.
package net.fabricmc.fabric.api.client.screen.v1;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class Screens {
    private Screens() {}

    /** The screen's widgets as a live list: adding one adds it to the screen (drawn and clickable), removing one removes it. */
    public static List<AbstractWidget> getWidgets(Screen screen) {
        // The list is rebuilt from children() on every get or size, and set is not overridden, so
        // it throws UnsupportedOperationException; Fabric's list supports set.
        return new AbstractList<>() {
            private List<AbstractWidget> widgets() {
                List<AbstractWidget> out = new ArrayList<>();
                for (GuiEventListener child : screen.children()) if (child instanceof AbstractWidget w) out.add(w);
                return out;
            }

            @Override public AbstractWidget get(int index) { return widgets().get(index); }
            @Override public int size() { return widgets().size(); }

            // The index is ignored: addRenderableWidget places the widget, while Fabric's list
            // inserts it at the given position.
            @Override public void add(int index, AbstractWidget widget) {
                call(screen, "addRenderableWidget", widget);
                modCount++;
            }

            @Override public AbstractWidget remove(int index) {
                AbstractWidget widget = get(index);
                call(screen, "removeWidget", widget);
                modCount++;
                return widget;
            }
        };
    }

    // Screen's own (protected) widget methods, as Fabric reaches them through an accessor.
    private static void call(Screen screen, String name, AbstractWidget widget) {
        for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(widget)) {
                    try {
                        m.setAccessible(true);
                        m.invoke(screen, widget);
                        return;
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        if (e.getCause() instanceof RuntimeException r) throw r;
                        throw new IllegalStateException(e.getCause());
                    }
                }
        throw new IllegalStateException(screen.getClass().getName() + " has no " + name + " method");
    }
}
