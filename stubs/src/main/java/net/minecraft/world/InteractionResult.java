// Stand-in for Minecraft's InteractionResult (net.minecraft.world): what a use/click did.
package net.minecraft.world;

/**
 * Minecraft also permits an empty-hand retry result, which is absent from this stub.
 */
public sealed interface InteractionResult
        permits InteractionResult.Success, InteractionResult.Fail, InteractionResult.Pass {

    Success SUCCESS = new Success(SwingSource.PREDICTED);
    Success SUCCESS_SERVER = new Success(SwingSource.SERVER);
    Success CONSUME = new Success(SwingSource.NONE);
    Fail FAIL = new Fail();
    Pass PASS = new Pass();

    default boolean consumesAction() { return this instanceof Success; }

    enum SwingSource { NONE, PREDICTED, SERVER }

    record Success(SwingSource swingSource) implements InteractionResult {}

    record Fail() implements InteractionResult {}

    record Pass() implements InteractionResult {}
}
