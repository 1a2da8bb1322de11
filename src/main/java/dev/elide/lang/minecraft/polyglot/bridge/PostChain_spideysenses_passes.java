package dev.elide.lang.minecraft.polyglot.bridge;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * MIXIN — exposes the passes list of a PostChain.
 *
 * What it patches:
 *   net.minecraft.client.renderer.PostChain  @Accessor("passes") — read-only
 */
@Mixin(targets = "net.minecraft.client.renderer.PostChain")
public interface PostChain_spideysenses_passes {
    /**
     * No setter is generated. The raw List leaves element types unchecked, so callers must cast.
     */
    @Accessor("passes")
    List spideysenses_passes();
}
