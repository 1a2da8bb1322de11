// Stand-in for Minecraft 26.1's GameRenderer, not part of the mod: the current post effect, and a
// night vision scale of 0, since the stand-in's player has no night vision effect.
package net.minecraft.client.renderer;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

public class GameRenderer {
    private Identifier postEffectId;

    private void setPostEffect(Identifier id) {
        postEffectId = id;
    }

    public void clearPostEffect() {
        postEffectId = null;
    }

    public Identifier currentPostEffect() {
        return postEffectId;
    }

    public static float getNightVisionScale(LivingEntity entity, float partialTick) {
        return 0.0f;
    }
}
