// Stand-in for Fabric Loader's client launch, not part of the mod: adds the mixin configs that
// fabric.mod.json names to the real Mixin and MixinExtras, loads the game and the mods through a class
// loader that applies them, calls the client entrypoints, then starts the stand-in game.
package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ClientModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class KnotClient {
    /** Packages of the game, of Fabric API and of the mods: their classes load through the transformer. */
    private static final String[] TRANSFORMED = {
        "net.minecraft.", "com.mojang.", "net.fabricmc.fabric.", "com.example.", "dev.elide."
    };

    private static ClassLoader gameLoader;

    private KnotClient() {}

    public static void main(String[] args) throws Exception {
        ClassLoader loader = launch();
        Class.forName("net.minecraft.client.main.Main", true, loader).getMethod("main", String[].class)
                .invoke(null, (Object) args);
    }

    /** Applies the mods' mixins, calls their client entrypoints and returns the loader of the game. */
    public static ClassLoader launch() throws Exception {
        JsonObject mod;
        // This reads one fabric.mod.json, the first on the class path, while Fabric Loader reads
        // every mod's.
        try (InputStream in = KnotClient.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            mod = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        MixinBootstrap.init();
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.getAsString());
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        IMixinTransformer transformer = ((MixinServiceKnot) MixinService.getService()).createTransformer();
        // MixinExtras registers its extensions with the active transformer.
        MixinExtrasBootstrap.init();
        gameLoader = new GameClassLoader(KnotClient.class.getClassLoader(), transformer);
        Thread.currentThread().setContextClassLoader(gameLoader);
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            // An entrypoint must be a plain class name here, while Fabric also accepts an object
            // with an adapter.
            Class<?> type = Class.forName(entrypoint.getAsString(), true, gameLoader);
            ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        return gameLoader;
    }

    /** The loader that Mixin loads the game's and the mods' classes with. */
    static ClassLoader gameLoader() {
        return gameLoader;
    }

    static byte[] readClass(String name) throws ClassNotFoundException {
        try (InputStream in = KnotClient.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    private static final class GameClassLoader extends ClassLoader {
        private final IMixinTransformer transformer;

        GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
            super(parent);
            this.transformer = transformer;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!isTransformed(name)) return super.loadClass(name, resolve);
            synchronized (getClassLoadingLock(name)) {
                Class<?> type = findLoadedClass(name);
                if (type == null) {
                    byte[] bytes = transformer.transformClassBytes(name, name, readClass(name));
                    type = defineClass(name, bytes, 0, bytes.length);
                }
                return type;
            }
        }

        private static boolean isTransformed(String name) {
            for (String prefix : TRANSFORMED) {
                if (name.startsWith(prefix)) return true;
            }
            return false;
        }
    }
}
