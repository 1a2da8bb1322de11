"""Level renderer hook: each frame, at the TAIL of LevelRenderer.renderLevel, shows the Spider-Sense
screen effect while the sense is up and writes the envelope into its uniform block, through the
bridge accessors; clears the effect when the sense is idle."""

import java

SpideySensesClient = java.type("com.example.spideysenses.SpideySensesClient")
Minecraft = java.type("net.minecraft.client.Minecraft")
LevelTargetBundle = java.type("net.minecraft.client.renderer.LevelTargetBundle")


def run_sense_effect(renderer, graphics_resource_allocator, delta_tracker, render_block_outline, camera_state,
                     model_view_matrix, terrain_fog, fog_color, should_render_sky, chunk_sections_to_render, ci):
    minecraft = Minecraft.getInstance()
    game_renderer = minecraft.gameRenderer
    effect = SpideySensesClient.SENSE_EFFECT
    env = SpideySensesClient.envelope(delta_tracker.getGameTimeDeltaPartialTick(False))
    if env <= SpideySensesClient.ACTIVE_THRESHOLD:
        if effect.equals(game_renderer.currentPostEffect()):
            game_renderer.clearPostEffect()
        return
    game_renderer.spideysenses_setPostEffect(effect)
    chain = minecraft.getShaderManager().getPostChain(effect, LevelTargetBundle.MAIN_TARGETS)
    if chain is None:
        return
    for post_pass in chain.spideysenses_passes():
        block = post_pass.spideysenses_customUniforms().get(SpideySensesClient.UNIFORM_BLOCK)
        if block is not None:
            SpideySensesClient.writeUniform(block, env)
