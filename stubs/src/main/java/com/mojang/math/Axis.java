// Stand-in for Minecraft 1.20.1's (com.mojang.math) Axis: only what this project calls, written from its callers.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis: gives the quaternion turning the given angle about it. */
@FunctionalInterface
public interface Axis {
    /** XP: about +X. */
    Axis f_252529_ = radians -> new Quaternionf().rotationX(radians);
    /** YP: about +Y. */
    Axis f_252436_ = radians -> new Quaternionf().rotationY(radians);

    Quaternionf m_252961_(float radians);

    default Quaternionf m_252977_(float degrees) {
        return m_252961_((float) Math.toRadians(degrees));
    }
}
