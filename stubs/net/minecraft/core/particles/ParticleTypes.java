// Stand-in for Minecraft's particle types used by the project.
package net.minecraft.core.particles;

/**
 * Plain named objects, not registered particle types as the game's are.
 */
public final class ParticleTypes {
    public static final SimpleParticleType f_123744_ = new SimpleParticleType("flame");
    public static final SimpleParticleType f_123753_ = new SimpleParticleType("angry_villager");
    public static final SimpleParticleType f_123756_ = new SimpleParticleType("lava");
    public static final SimpleParticleType f_123772_ = new SimpleParticleType("dragon_breath");
    public static final SimpleParticleType f_123796_ = new SimpleParticleType("crit");
    public static final SimpleParticleType f_123797_ = new SimpleParticleType("enchanted_hit");
    public static final SimpleParticleType f_123811_ = new SimpleParticleType("explosion");
    public static final SimpleParticleType f_123812_ = new SimpleParticleType("explosion_emitter");
    public static final SimpleParticleType f_123813_ = new SimpleParticleType("explosion");
    public static final ParticleType<BlockParticleOption> f_123814_ = new ParticleType<>("falling_dust");
    public static final SimpleParticleType f_175821_ = new SimpleParticleType("snowflake");

    private ParticleTypes() {
    }
}
