/*
 * Hooks the client world's sendBlockUpdated and passes each updated position, with its old and new
 * block states, to GorilloGuide.blockChanged.
 */
package com.obvanor.guide.mixin;

import com.obvanor.guide.GorilloGuide;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tells the guide about every block change that reaches the client's world.
 */
@Mixin(ClientLevel.class)
public abstract class ClientLevelMixin {

    /**
     * At TAIL, the guide hears of the update only after the game's own method body has run; the
     * flags are not passed on.
     */
    @Inject(method = "sendBlockUpdated", at = @At("TAIL"))
    private void obvanor$blockChanged(BlockPos pos, BlockState oldState, BlockState newState, int flags, CallbackInfo ci) {
        GorilloGuide.blockChanged(pos, oldState, newState);
    }
}
