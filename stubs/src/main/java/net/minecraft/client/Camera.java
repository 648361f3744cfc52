// Stand-in for Minecraft 1.20.1's Camera: only what this project calls, written from its callers.
package net.minecraft.client;

import org.joml.Quaternionf;

import net.minecraft.world.phys.Vec3;

/** A camera at a position, looking along a yaw and pitch (degrees, as entities give them). */
public class Camera {
    private final Vec3 position;
    private final Quaternionf rotation;

    public Camera(Vec3 position, float yRot, float xRot) {
        this.position = position;
        // Turns local +Z onto the view direction (yaw 0 looks toward +Z, pitch 90 looks down).
        this.rotation = new Quaternionf().rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0.0F);
    }

    /** getPosition. */
    public final Vec3 m_90583_() {
        return position;
    }

    /** rotation. */
    public Quaternionf m_253121_() {
        return new Quaternionf(rotation);
    }
}
