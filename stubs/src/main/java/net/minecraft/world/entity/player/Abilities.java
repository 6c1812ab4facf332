// Stand-in for Minecraft's Abilities (net.minecraft.world.entity.player): what a player may do (fly, build instantly...).
package net.minecraft.world.entity.player;

/**
 * No flying or walking speeds, unlike Minecraft's Abilities.
 */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;

    /** Copies every ability from another set. */
    public void copyFrom(Abilities o) {
        invulnerable = o.invulnerable;
        flying = o.flying;
        mayfly = o.mayfly;
        instabuild = o.instabuild;
        mayBuild = o.mayBuild;
    }

    @Override
    public String toString() {
        return "Abilities[flying=" + flying + ", mayfly=" + mayfly + ", instabuild=" + instabuild
                + ", invulnerable=" + invulnerable + ", mayBuild=" + mayBuild + "]";
    }
}
