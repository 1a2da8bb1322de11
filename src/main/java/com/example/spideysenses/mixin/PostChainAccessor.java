package com.example.spideysenses.mixin;

import java.util.List;

import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Field accessor for a {@link PostChain}'s private {@code passes} list. */
@Mixin(PostChain.class)
public interface PostChainAccessor {
    /**
     * The returned list is the chain's own field, so changes to it affect the live chain.
     */
    @Accessor("passes")
    List<PostPass> spideysenses$passes();
}
