// Stand-in for Fabric API's Event (net.fabricmc.fabric.api.event): a listener list whose invoker calls every listener.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    protected volatile T invoker;

    /** A T that calls every registered listener in order; the game fires the event through it. */
    public final T invoker() { return invoker; }

    public abstract void register(T listener);
}
