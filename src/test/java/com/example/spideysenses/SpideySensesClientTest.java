/*
 * Drives the launched game one tick at a time with a monster at given distances. After each tick
 * it reads SpideySensesClient's two envelopes and the renderer's current post effect. It then
 * checks the rise, hold and fall of the sense, the shape of the FOV pulse, and when the effect is
 * set and cleared.
 */
package com.example.spideysenses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SpideySensesClientTest {
    private static final String CLIENT = "com.example.spideysenses.SpideySensesClient";

    /**
     * The envelopes are static, so they are called by class name with the partial tick.
     */
    private static float envelope(String name, float partialTick) throws Exception {
        return (Float) Game.call(CLIENT, name, partialTick);
    }

    @Test
    void aMonsterComingNearThenGoingAwayRaisesPulsesAndLowersTheSense() throws Exception {
        Object minecraft = Game.idleGame();
        Object renderer = minecraft.getClass().getField("gameRenderer").get(minecraft);
        List<Float> sense = new ArrayList<>();
        List<Float> fov = new ArrayList<>();
        List<String> effect = new ArrayList<>();
        // 30 lies beyond the 16-block radius, and null runs a tick with no monster.
        Double[] distances = {30.0, 3.0, 3.0, 3.0, 3.0, 3.0, 3.0, 3.0, 3.0, 3.0, 3.0, 3.0,
            null, null, null, null, null, null, null, null, null};
        for (Double distance : distances) {
            Game.call(minecraft, "runTick", distance);
            sense.add(envelope("envelope", 1f));
            fov.add(envelope("fovEnvelope", 1f));
            effect.add(String.valueOf(Game.call(renderer, "currentPostEffect")));
        }

        // Out of range: idle.
        assertEquals(List.of(0f, 0f, "null"), List.of(sense.get(0), fov.get(0), effect.get(0)));
        // Rises over a few ticks, holds at 1 while the monster stays near.
        assertEquals(List.of(0.25f, 0.5f, 0.75f, 1f, 1f), sense.subList(1, 6));
        // Index 11 is still near: the sense has held at 1 for eight ticks.
        assertEquals(1f, sense.get(11));
        // The FOV pulse starts at the onset, peaks at 1 and is over within half a second.
        assertTrue(fov.get(1) > 0f);
        // Onset is at index 1, so the peak is pulse tick 5 of 10, sin(π/2) = 1, and at index 10
        // the counter reaches 10, where the pulse is 0.
        assertEquals(1f, fov.stream().max(Float::compare).orElseThrow(), 1e-6f);
        assertEquals(0f, fov.get(10));
        // Falls back to idle once the monster is gone, and the effect goes with it.
        assertTrue(sense.get(12) < 1f && sense.get(12) > 0f);
        // Eight falling ticks reach 0 at index 19, and the effect is cleared once the envelope is
        // not above the threshold.
        assertEquals(0f, sense.get(20));
        // The effect stays set while the envelope is still above the threshold.
        assertEquals("spideysenses:spider_sense", effect.get(12));
        assertEquals("null", effect.get(20));
        // runTick returns a status line, whose tail shows no effect and no uniform after idling.
        assertTrue(((String) Game.call(minecraft, "runTick", (Double) null)).endsWith("effect=none uniform=none"));
    }

    @Test
    void withoutAPlayerNothingIsSensed() throws Exception {
        Object minecraft = Game.idleGame();
        // With no player, senseDanger returns false even with a monster 1 block away.
        minecraft.getClass().getField("player").set(minecraft, null);

        Game.call(minecraft, "runTick", 1.0);

        assertEquals(0f, envelope("envelope", 1f));
        assertEquals(0f, envelope("fovEnvelope", 1f));
    }

    @Test
    void theMixinsPassTheGameValueThroughAtOrBelowTheThreshold() throws Exception {
        Object minecraft = Game.idleGame();
        Object player = minecraft.getClass().getField("player").get(minecraft);
        // One tick at 3 blocks leaves the previous sense at 0 and the current one at 0.25.
        Game.call(minecraft, "runTick", 3.0);
        String gameRenderer = "net.minecraft.client.renderer.GameRenderer";

        // Between the idle tick and the onset tick the envelope interpolates from 0 to 0.25.
        assertEquals(0.125f, envelope("envelope", 0.5f));
        // At partial tick 0.002 the envelope is 0.0005, not above ACTIVE_THRESHOLD, so the game's
        // own value of 0 passes through; at 1 the envelope of 0.25 is returned.
        assertEquals(0f, (Float) Game.call(gameRenderer, "getNightVisionScale", player, 0.002f));
        assertEquals(0.25f, (Float) Game.call(gameRenderer, "getNightVisionScale", player, 1f));
    }
}
