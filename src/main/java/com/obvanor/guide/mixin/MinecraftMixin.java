package com.obvanor.guide.mixin;

import com.obvanor.guide.EasyPlace;
import com.obvanor.guide.GhostPick;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The middle click tries a ghost pick first and the right click tries Easy Place first; when
 * Easy Place placed, the right-click delay is its own, so holding the key goes on placing.
 */
@Mixin(Minecraft.class)
public abstract class MinecraftMixin {

    @Shadow
    private int rightClickDelay;

    @Inject(method = "pickBlock", at = @At("HEAD"), cancellable = true)
    private void obvanor$pick(CallbackInfo ci) {
        if (GhostPick.tryPick()) {
            ci.cancel();
        }
    }

    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void obvanor$use(CallbackInfo ci) {
        if (EasyPlace.tryUse()) {
            rightClickDelay = EasyPlace.delay;
            ci.cancel();
        }
    }
}
