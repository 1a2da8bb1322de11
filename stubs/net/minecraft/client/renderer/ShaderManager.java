// Stand-in for Minecraft 26.1's ShaderManager, not part of the mod: builds a post effect's chain from
// its post_effect JSON, a pass per pass and a buffer per uniform block, and compiles no shader.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.buffers.GpuBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

public class ShaderManager {
    private final Map<Identifier, PostChain> chains = new HashMap<>();

    /** The chain of the post effect, or null when it has no post_effect file. */
    public PostChain getPostChain(Identifier id, Set<Identifier> allowedTargets) {
        return chains.computeIfAbsent(id, ShaderManager::loadChain);
    }

    private static PostChain loadChain(Identifier id) {
        String file = "assets/" + id.getNamespace() + "/post_effect/" + id.getPath() + ".json";
        InputStream in = ShaderManager.class.getClassLoader().getResourceAsStream(file);
        if (in == null) return null;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            List<PostPass> passes = new ArrayList<>();
            for (JsonElement pass : new JsonParser().parse(reader).getAsJsonObject().getAsJsonArray("passes")) {
                Map<String, GpuBuffer> uniforms = new HashMap<>();
                JsonObject blocks = pass.getAsJsonObject().getAsJsonObject("uniforms");
                if (blocks != null) {
                    for (Map.Entry<String, JsonElement> block : blocks.entrySet()) {
                        uniforms.put(block.getKey(), new GpuBuffer(Float.BYTES * block.getValue().getAsJsonArray().size()));
                    }
                }
                passes.add(new PostPass(uniforms));
            }
            return new PostChain(passes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
