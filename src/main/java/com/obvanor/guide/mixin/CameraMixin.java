package com.obvanor.guide.mixin;

import com.obvanor.guide.Orbit;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the camera position and rotation with the current orbit frame, when there is one.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow
    protected abstract void setPosition(double x, double y, double z);

    @Shadow
    protected abstract void setRotation(float yaw, float pitch);

    /**
     * TAIL runs after the game has placed the camera, so the orbit frame overrides it.
     */
    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void obvanor$orbit(CallbackInfo ci) {
        double[] frame = Orbit.frame();
        if (frame == null) {
            return; // no orbit: leave the camera as the game set it
        }
        // The frame is laid out as x, y, z, then yaw and pitch.
        setPosition(frame[0], frame[1], frame[2]);
        setRotation((float) frame[3], (float) frame[4]);
    }
}
