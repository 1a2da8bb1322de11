/*
 * Runs the mod's Python hook scripts straight through PolyglotDispatch.call inside the launched
 * game, with no mixin involved. It checks what the hooks return or write, first with the sense
 * idle and then with it raised by ticks near a monster.
 */
package com.example.spideysenses;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class PythonHooksTest {
    private static final String DISPATCH = "dev.elide.lang.minecraft.PolyglotDispatch";

    /**
     * The dispatcher is called statically by name through the game's loader, and the script path
     * is relative to the working directory.
     */
    private static Object hook(String script, String function, Object... args) throws Exception {
        return Game.call(DISPATCH, "call", "python", "src/main/scripts/" + script, function, args);
    }

    @Test
    void warpFovWidensByTheFovEnvelopeAndLeavesAnIdleFovAlone() throws Exception {
        Object minecraft = Game.idleGame();
        Object camera = Game.create("net.minecraft.client.Camera");
        Game.call(camera, "update", 1f);
        // While idle, the hook returns the FOV unchanged.
        assertEquals(70.0, ((Number) hook("camera_fov.py", "warp_fov", camera, 70f)).doubleValue());

        // Five ticks with a monster 3 blocks away: onset sets the pulse counter to 0 and the tick
        // raises it to 1, so the fifth tick is pulse tick 5 of 10, where sin(π·5/10) = 1, the
        // peak.
        for (int tick = 0; tick < 5; tick++) {
            Game.call(minecraft, "runTick", 3.0);
        }
        // At the peak, 70 widens by 12 % to 78.4.
        assertEquals(78.4, ((Number) hook("camera_fov.py", "warp_fov", camera, 70f)).doubleValue(), 1e-4);
    }

    @Test
    void liftNightVisionRaisesAWeakerIntensityOnlyAndAsksForAnUpdate() throws Exception {
        Object minecraft = Game.idleGame();
        Object extractor = Game.create("net.minecraft.client.renderer.LightmapRenderStateExtractor");
        Object state = Game.create("net.minecraft.client.renderer.state.LightmapRenderState");
        Class<?> type = state.getClass();

        // Idle: the intensity stays 0 and no update is asked for.
        hook("lightmap.py", "lift_night_vision", extractor, state, 1f, null);
        assertEquals("0.0 false", type.getField("nightVisionEffectIntensity").get(state) + " " + type.getField("needsUpdate").get(state));

        // Two ticks near a monster raise the sense to 0.5.
        Game.call(minecraft, "runTick", 3.0);
        Game.call(minecraft, "runTick", 3.0);
        type.getField("nightVisionEffectIntensity").set(state, 0.8f);
        // A stronger existing intensity of 0.8 is kept, yet the state is still marked for update,
        // and the color stays null.
        hook("lightmap.py", "lift_night_vision", extractor, state, 1f, null);
        assertEquals("0.8 true null", type.getField("nightVisionEffectIntensity").get(state) + " "
            + type.getField("needsUpdate").get(state) + " " + type.getField("nightVisionColor").get(state));

        // A weaker 0.1 rises to 0.5, matching the sense after two ticks, and the color becomes
        // white.
        type.getField("nightVisionEffectIntensity").set(state, 0.1f);
        hook("lightmap.py", "lift_night_vision", extractor, state, 1f, null);
        assertEquals(0.5f, type.getField("nightVisionEffectIntensity").get(state));
        assertEquals(new Vector3f(1f, 1f, 1f), type.getField("nightVisionColor").get(state));
    }
}
