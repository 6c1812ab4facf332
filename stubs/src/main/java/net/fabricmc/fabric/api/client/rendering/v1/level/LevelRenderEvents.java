// Stand-in for Fabric API's LevelRenderEvents (net.fabricmc.fabric.api.client.rendering.v1.level): world-render events the game fires each frame.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class LevelRenderEvents {
    private LevelRenderEvents() {}

    public static final Event<CollectSubmits> COLLECT_SUBMITS = EventFactory.createArrayBacked(CollectSubmits.class,
            listeners -> context -> { for (CollectSubmits l : listeners) l.collectSubmits(context); });

    @FunctionalInterface
    public interface CollectSubmits {
        void collectSubmits(LevelRenderContext context);
    }
}
