// Stand-in for Minecraft 1.20.1's ParticleTypes: only the particle this project uses.
package net.minecraft.core.particles;

public class ParticleTypes {
    /** END_ROD */
    public static final SimpleParticleType f_123810_ = new SimpleParticleType("minecraft:end_rod");

    private ParticleTypes() {
    }
}
