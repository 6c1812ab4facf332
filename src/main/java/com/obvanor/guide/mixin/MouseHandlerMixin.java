package com.obvanor.guide.mixin;

import com.obvanor.guide.GorilloGuide;
import com.obvanor.guide.SharePhoto;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Offers the mouse wheel to photo mode (zoom), then to the guide (lifting a build being placed)
 * first; a turn one of them took does nothing else.
 */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {

    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void obvanor$scroll(long window, double xOffset, double yOffset, CallbackInfo ci) {
        if (SharePhoto.scrolled(yOffset) || GorilloGuide.scrolled(yOffset)) {
            ci.cancel();
        }
    }
}
