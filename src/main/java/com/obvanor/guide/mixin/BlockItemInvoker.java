package com.obvanor.guide.mixin;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes {@code BlockItem.getPlacementState} so the guide can ask the game which state it would
 * place.
 */
@Mixin(BlockItem.class)
public interface BlockItemInvoker {
    /**
     * Mixin fills in this method. The prefix keeps it from clashing with names on BlockItem.
     */
    @Invoker("getPlacementState")
    BlockState obvanor$getPlacementState(BlockPlaceContext context);
}
