// Stand-in for Minecraft's Abilities (net.minecraft.world.entity.player): what a player may do (fly, build instantly...).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
    private float flyingSpeed = 0.05f;
    private float walkingSpeed = 0.1f;

    public float getFlyingSpeed() { return flyingSpeed; }

    public void setFlyingSpeed(float speed) { flyingSpeed = speed; }

    public float getWalkingSpeed() { return walkingSpeed; }

    public void setWalkingSpeed(float speed) { walkingSpeed = speed; }

    /** Copies every ability from another set. */
    public void copyFrom(Abilities o) {
        invulnerable = o.invulnerable;
        flying = o.flying;
        mayfly = o.mayfly;
        instabuild = o.instabuild;
        mayBuild = o.mayBuild;
        flyingSpeed = o.flyingSpeed;
        walkingSpeed = o.walkingSpeed;
    }

    @Override
    public String toString() {
        return "Abilities[flying=" + flying + ", mayfly=" + mayfly + ", instabuild=" + instabuild
                + ", invulnerable=" + invulnerable + ", mayBuild=" + mayBuild + "]";
    }
}
