// Stand-in for Minecraft 26.1's Camera, not part of the mod: its FOV is the FOV setting.
package net.minecraft.client;

public class Camera {
    /** The stand-in's FOV setting, in degrees. */
    private static final float BASE_FOV = 70.0f;

    private float partialTickTime;
    private float fov;

    public void update(float partialTick) {
        partialTickTime = partialTick;
        fov = calculateFov(partialTick);
    }

    public float getPartialTickTime() {
        return partialTickTime;
    }

    public float getFov() {
        return fov;
    }

    private float calculateFov(float partialTick) {
        return BASE_FOV;
    }
}
