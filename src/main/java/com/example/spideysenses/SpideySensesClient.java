package com.example.spideysenses;

import com.example.spideysenses.mixin.GameRendererAccessor;
import com.example.spideysenses.mixin.PostChainAccessor;
import com.example.spideysenses.mixin.PostPassAccessor;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelTargetBundle;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;

/**
 * The mod's client entrypoint: senses hostile mobs near the player each client tick and drives the
 * Spider-Sense envelopes that the mixins and the Python hooks read.
 */
public class SpideySensesClient implements ClientModInitializer {

    /** A monster within this many blocks of the player is sensed. */
    private static final double SENSE_RADIUS = 16.0;

    /** Ticks for the envelope to rise from 0 to 1. */
    private static final int RISE_TICKS = 4;

    /** Ticks for the envelope to fall from 1 back to 0. */
    private static final int FALL_TICKS = 8;

    /** Length of the FOV pulse at each onset: half a second. */
    private static final int FOV_PULSE_TICKS = 10;

    /** Envelopes at or below this count as idle. */
    public static final float ACTIVE_THRESHOLD = 0.001f;

    /** The screen effect shown while the sense is up. */
    public static final Identifier SENSE_EFFECT = Identifier.fromNamespaceAndPath("spideysenses", "spider_sense");

    /** The effect's uniform block that carries the envelope. */
    public static final String UNIFORM_BLOCK = "SpiderSenseConfig";

    /**
     * Values at the end of the last tick, and the tick before it, so the render-time envelopes can
     * interpolate between two ticks.
     */
    private static float sense;
    private static float previousSense;
    private static float fov;
    private static float previousFov;
    /**
     * Starts at the end of the pulse, so no FOV pulse runs before the first onset.
     */
    private static int pulseTick = FOV_PULSE_TICKS;

    @Override
    public void onInitializeClient() {
        ClientTickEvents.END_CLIENT_TICK.register(SpideySensesClient::tick);
    }

    private static void tick(Minecraft client) {
        boolean danger = senseDanger(client);
        // Onset only counts when the sense is fully idle. Danger that returns while the sense is
        // still falling does not restart the pulse. This check must run before the sense rises on
        // this tick.
        if (danger && sense == 0f) {
            pulseTick = 0;
        }
        // The previous values must be saved before the update, or interpolation would span
        // nothing.
        previousSense = sense;
        previousFov = fov;
        // The rise is 0.25 per tick (0, 0.25, 0.5, 0.75, 1) and the fall is 0.125 per tick. Both
        // are clamped to [0,1].
        sense = danger ? Math.min(1f, sense + 1f / RISE_TICKS) : Math.max(0f, sense - 1f / FALL_TICKS);
        // Counting happens before the FOV is evaluated, so the onset tick already yields sin(π/10)
        // ≈ 0.309. Tick 5 reaches the peak of 1, and tick 10 ends the pulse at 0. The count then
        // stays capped at 10.
        pulseTick = Math.min(pulseTick + 1, FOV_PULSE_TICKS);
        fov = pulseTick < FOV_PULSE_TICKS ? (float) Math.sin(Math.PI * pulseTick / FOV_PULSE_TICKS) : 0f;
        updateScreenEffect(client);
    }

    private static boolean senseDanger(Minecraft client) {
        // With no player or level, nothing is sensed, so the sense just falls.
        if (client.player == null || client.level == null) return false;
        for (Entity entity : client.level.entitiesForRendering()) {
            // Distance is inclusive: a monster exactly 16 blocks away counts.
            if (entity instanceof Monster && entity.distanceTo(client.player) <= SENSE_RADIUS) return true;
        }
        return false;
    }

    /** Sets the effect and writes the envelope into its uniform block while the sense is up, else clears it. */
    private static void updateScreenEffect(Minecraft client) {
        GameRenderer renderer = client.gameRenderer;
        // With a partial tick of 1 this is the current tick's sense.
        float env = envelope(1f);
        if (env > ACTIVE_THRESHOLD) {
            ((GameRendererAccessor) renderer).spideysenses$setPostEffect(SENSE_EFFECT);
            PostChain chain = client.getShaderManager().getPostChain(SENSE_EFFECT, LevelTargetBundle.MAIN_TARGETS);
            // If the chain is not loaded, the effect stays set but its uniform is not written on
            // this tick.
            if (chain == null) return;
            for (PostPass pass : ((PostChainAccessor) chain).spideysenses$passes()) {
                GpuBuffer block = ((PostPassAccessor) pass).spideysenses$customUniforms().get(UNIFORM_BLOCK);
                // Passes without this block are skipped.
                if (block != null) writeUniform(block, env);
            }
        } else if (SENSE_EFFECT.equals(renderer.currentPostEffect())) {
            renderer.clearPostEffect();
        }
    }

    /** Writes the value as the first float of the uniform block's buffer. */
    public static void writeUniform(GpuBuffer block, float value) {
        // The absolute put leaves the position at 0, so all four bytes remain to be written.
        ByteBuffer data = ByteBuffer.allocateDirect(Float.BYTES).order(ByteOrder.nativeOrder()).putFloat(0, value);
        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(block.slice(), data);
    }

    /** The sense's envelope in [0,1] between the last two ticks; 0 while idle. */
    public static float envelope(float partialTick) {
        // Linear interpolation. For example, previous 0, current 0.25 and partial tick 0.5 give
        // 0.125.
        return previousSense + (sense - previousSense) * partialTick;
    }

    /** The FOV kick's envelope in [0,1], a short pulse at each onset; 0 while idle. */
    public static float fovEnvelope(float partialTick) {
        return previousFov + (fov - previousFov) * partialTick;
    }
}
