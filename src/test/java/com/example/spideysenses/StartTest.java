/*
 * Starts the game in a separate JVM on the test's class path and feeds it one distance per line on
 * standard input, with none meaning no monster. It then checks the registration message and the
 * twenty per-tick status lines in the game's output. These cover idling, the pulse peak where both
 * FOV hooks compound, the end of the pulse, and the fall back to idle.
 */
package com.example.spideysenses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void theStartShowsBothHalvesOfTheSenseAsAMonsterComesAndGoes() throws Exception {
        // The same java binary and class path as the test run; the property silences the polyglot
        // engine's interpreter-only warning.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dpolyglot.engine.WarnInterpreterOnly=false", "-cp", System.getProperty("java.class.path"),
                "net.fabricmc.loader.impl.launch.knot.KnotClient").redirectErrorStream(true).start();
        // Closing the stream after the twentieth line ends the game's input.
        try (OutputStream input = game.getOutputStream()) {
            input.write("30\n10\n3\n3\n3\n3\n3\n3\n3\n3\n3\n3\nnone\nnone\nnone\nnone\nnone\nnone\nnone\nnone\n"
                    .getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A zero exit code is expected, and the whole output is the failure message.
        assertEquals(0, game.waitFor(), output);

        // All six bridge names appear, in metadata order.
        assertTrue(output.contains("Registered 6 polyglot mixin(s): [Camera_warp_fov, "
                + "LightmapRenderStateExtractor_lift_night_vision, LevelRenderer_run_sense_effect, "
                + "GameRenderer_spideysenses_setPostEffect, PostChain_spideysenses_passes, "
                + "PostPass_spideysenses_customUniforms]"), output);
        List<String> ticks = output.lines().filter(line -> line.startsWith("distance=")).toList();
        assertEquals(20, ticks.size(), output);
        // 30 blocks lies outside the 16-block radius, so the first tick is idle.
        assertEquals("distance=30.0 fov=70.00 nightVision=0.000 lightmap=0.000 needsUpdate=false effect=none uniform=none",
                ticks.get(0));
        // At the pulse's peak both FOV hooks act: CameraMixin and the Python warp_fov, each +12 %.
        assertEquals("distance=3.0 fov=87.81 nightVision=1.000 lightmap=1.000 needsUpdate=true "
                + "effect=spideysenses:spider_sense uniform=1.000", ticks.get(5));
        // 10 blocks is already in range, so onset is at index 1 and index 5 is the pulse peak,
        // where 70 × 1.12 × 1.12 gives 87.81; by index 11 the ten-tick pulse is over while night
        // vision stays full.
        assertTrue(ticks.get(11).startsWith("distance=3.0 fov=70.00 nightVision=1.000"), ticks.get(11));
        // The first tick without a monster gives 1 − 1/8.
        assertTrue(ticks.get(12).contains("nightVision=0.875 lightmap=0.875 needsUpdate=true"), ticks.get(12));
        // Eight falling ticks reach 0 by index 19.
        assertEquals("distance=none fov=70.00 nightVision=0.000 lightmap=0.000 needsUpdate=false effect=none uniform=none",
                ticks.get(19));
    }
}
