// Stand-in for Minecraft 26.1's client, not part of the mod: a player in a client level. Its input
// is one line a tick, the distance in blocks of a monster from the player or "none"; each tick runs
// the client tick callbacks, then one frame, and prints what the frame used.
package net.minecraft.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LevelTargetBundle;
import net.minecraft.client.renderer.LightmapRenderStateExtractor;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.state.LightmapRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.Monster;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class Minecraft {
    /** The stand-in draws one frame at the end of each tick. */
    private static final float PARTIAL_TICK = 1.0f;

    private static Minecraft instance;

    public final GameRenderer gameRenderer = new GameRenderer();
    public LocalPlayer player = new LocalPlayer();
    public ClientLevel level = new ClientLevel();
    private final ShaderManager shaderManager = new ShaderManager();
    private final Camera camera = new Camera();
    private final LightmapRenderStateExtractor lightmapExtractor = new LightmapRenderStateExtractor();
    private final LightmapRenderState lightmapState = new LightmapRenderState();
    private final LevelRenderer levelRenderer = new LevelRenderer();
    private final Monster monster = new Monster();

    public Minecraft() {
        instance = this;
        level.addEntity(player);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ShaderManager getShaderManager() {
        return shaderManager;
    }

    public void run(BufferedReader input) throws IOException {
        String line;
        while ((line = input.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty()) continue;
            System.out.println(runTick(line.equals("none") ? null : Double.valueOf(line)));
        }
    }

    /** One tick with a monster at the given distance, or none; returns the line that tells the frame. */
    public String runTick(Double monsterDistance) {
        level.removeEntity(monster);
        if (monsterDistance != null) {
            monster.setPos(monsterDistance, 0, 0);
            level.addEntity(monster);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);

        camera.update(PARTIAL_TICK);
        float nightVision = GameRenderer.getNightVisionScale(player, PARTIAL_TICK);
        lightmapExtractor.extract(lightmapState, PARTIAL_TICK);
        DeltaTracker deltaTracker = runsNormally -> PARTIAL_TICK;
        levelRenderer.renderLevel(null, deltaTracker, false, new CameraRenderState(), new Matrix4f(), null,
                new Vector4f(), true, new ChunkSectionsToRender());
        Identifier effect = gameRenderer.currentPostEffect();
        PostChain chain = effect == null ? null : shaderManager.getPostChain(effect, LevelTargetBundle.MAIN_TARGETS);
        Float uniform = chain == null ? null : chain.firstUniform();
        return String.format(Locale.ROOT,
                "distance=%s fov=%.2f nightVision=%.3f lightmap=%.3f needsUpdate=%s effect=%s uniform=%s",
                monsterDistance == null ? "none" : monsterDistance, camera.getFov(), nightVision,
                lightmapState.nightVisionEffectIntensity, lightmapState.needsUpdate, effect == null ? "none" : effect,
                uniform == null ? "none" : String.format(Locale.ROOT, "%.3f", uniform));
    }
}
