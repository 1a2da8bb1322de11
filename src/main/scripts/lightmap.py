"""Lightmap hook: at the TAIL of LightmapRenderStateExtractor.extract, lifts the night vision
intensity to the Spider-Sense envelope, by the rule of LightmapRenderStateExtractorMixin."""

import java

SpideySensesClient = java.type("com.example.spideysenses.SpideySensesClient")
Vector3f = java.type("org.joml.Vector3f")

# Shared by every state that it is assigned to, so it is never mutated.
NIGHT_VISION_WHITE = Vector3f(1.0, 1.0, 1.0)


def lift_night_vision(extractor, state, partial_tick, ci):
    env = SpideySensesClient.envelope(partial_tick)
    if env <= SpideySensesClient.ACTIVE_THRESHOLD:
        return
    # Only a stronger envelope overrides an existing night vision, and the color goes with it.
    if env > state.nightVisionEffectIntensity:
        state.nightVisionEffectIntensity = env
        state.nightVisionColor = NIGHT_VISION_WHITE
    # Set every frame while active, so the lightmap follows the changing envelope.
    state.needsUpdate = True
