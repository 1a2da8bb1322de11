package com.example.spideysenses;

import java.lang.reflect.Method;

import net.fabricmc.loader.impl.launch.knot.KnotClient;

/** The stand-in game, launched once per test run with the mod's mixins applied; its classes are reached by name. */
final class Game {
    /**
     * Launched once per JVM in static init. A launch failure makes every use of Game fail.
     */
    static final ClassLoader LOADER = launch();

    private Game() {}

    private static ClassLoader launch() {
        try {
            return KnotClient.launch();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Object create(String className) throws Exception {
        // The class needs a public no-arg constructor.
        return LOADER.loadClass(className).getConstructor().newInstance();
    }

    /** Calls the public method on the object, or on the class when the target is a class name. */
    static Object call(Object target, String method, Object... args) throws Exception {
        // Code reached from the call resolves classes through the game loader.
        Thread.currentThread().setContextClassLoader(LOADER);
        boolean isStatic = target instanceof String;
        Class<?> type = isStatic ? LOADER.loadClass((String) target) : target.getClass();
        for (Method candidate : type.getMethods()) {
            // Matches by name and argument count only, taking the first hit. Overloads with the
            // same count cannot be told apart.
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                return candidate.invoke(isStatic ? null : target, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** A new game whose sense has fallen idle. */
    static Object idleGame() throws Exception {
        Object minecraft = create("net.minecraft.client.Minecraft");
        for (int tick = 0; tick < 20; tick++) {
            // The cast makes the varargs array hold one null instead of being null. Twenty ticks
            // outlast both the 8-tick fall and the 10-tick pulse.
            call(minecraft, "runTick", (Double) null);
        }
        return minecraft;
    }
}
