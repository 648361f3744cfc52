// Stand-in for Minecraft 1.20.1's Level: blocks per position (air where unset) in chunks, entities, game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    public static final int MIN_BUILD_HEIGHT = -64;
    public static final int MAX_BUILD_HEIGHT = 320;

    private final ResourceKey<Level> dimension;
    /** Shared with the level given as sharedBlocks (the client level reads the server's blocks). */
    private final Map<ChunkPos, LevelChunk> chunks;
    private final Set<Entity> entities = new LinkedHashSet<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, Level sharedBlocks) {
        this.dimension = dimension;
        this.chunks = sharedBlocks != null ? sharedBlocks.chunks : new HashMap<>();
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** getServer: null except on a server level */
    public MinecraftServer m_7654_() {
        return null;
    }

    /** registryAccess */
    public RegistryAccess m_9598_() {
        return RegistryAccess.BUILTIN;
    }

    /** getMinBuildHeight */
    public int m_141937_() {
        return MIN_BUILD_HEIGHT;
    }

    /** getMaxBuildHeight (exclusive) */
    public int m_151558_() {
        return MAX_BUILD_HEIGHT;
    }

    // ---- blocks ----

    /** The chunk at chunk coordinates; every chunk counts as loaded and is made on first use. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(new ChunkPos(chunkX, chunkZ), LevelChunk::new);
    }

    private LevelChunk chunkAt(BlockPos pos) {
        return getChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** For reads: an untouched chunk is all air, so none is made for it. */
    private LevelChunk existingChunkAt(BlockPos pos) {
        return chunks.get(new ChunkPos(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
    }

    private boolean outsideHeight(BlockPos pos) {
        return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_();
    }

    /** isLoaded: every chunk is loaded */
    public boolean m_46749_(BlockPos pos) {
        return true;
    }

    /** isEmptyBlock */
    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    /** getBlockState: air where unset or outside the build height */
    public BlockState m_8055_(BlockPos pos) {
        LevelChunk chunk = outsideHeight(pos) ? null : existingChunkAt(pos);
        return chunk == null ? Blocks.f_50016_.m_49966_() : chunk.getBlockState(pos);
    }

    /** setBlock: false when nothing changed; makes or drops the block entity with the block */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (outsideHeight(pos)) {
            return false;
        }
        if (state.m_60795_() && existingChunkAt(pos) == null) {
            return false;
        }
        LevelChunk chunk = chunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state);
        if (old == state) {
            return false;
        }
        BlockPos key = pos.m_7949_();
        if (old.m_60734_() != state.m_60734_()) {
            chunk.m_62954_().remove(key);
            if (state.m_60734_() instanceof EntityBlock entityBlock) {
                BlockEntity blockEntity = entityBlock.newBlockEntity(key, state);
                blockEntity.setLevel(this);
                chunk.m_62954_().put(key, blockEntity);
            }
        }
        return true;
    }

    /** getBlockEntity */
    public BlockEntity m_7702_(BlockPos pos) {
        LevelChunk chunk = outsideHeight(pos) ? null : existingChunkAt(pos);
        return chunk == null ? null : chunk.m_62954_().get(pos.m_7949_());
    }

    /** getHeight: one above the highest non-air block of the column, or the minimum build height */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, 0, z);
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            if (!m_8055_(pos.m_142448_(y)).m_60795_()) {
                return y + 1;
            }
        }
        return m_141937_();
    }

    // ---- entities ----

    /** addFreshEntity: false when the entity is removed or already here */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entities.contains(entity)) {
            return false;
        }
        if (entity.m_9236_() != null && entity.m_9236_() != this) {
            entity.m_9236_().removeEntity(entity);
        }
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities);
    }

    /** The entity with this UUID in this level, or null. */
    public Entity getEntityByUuid(UUID id) {
        for (Entity entity : entities) {
            if (entity.m_20148_().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    /** getEntities(except, box, filter) */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.m_213877_() && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
                out.add(entity);
            }
        }
        return out;
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.m_213877_() && entity.getBoundingBox().intersects(box)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) {
                    out.add(typed);
                }
            }
        }
        return out;
    }

    /** getPlayerByUUID */
    public Player m_46003_(UUID id) {
        return getEntityByUuid(id) instanceof Player player ? player : null;
    }

    // ---- effects ----

    /** addParticle: nothing is drawn */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** A sound at a point heard by the players near it, except one; nothing on a plain level. */
    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /**
     * An explosion: the non-air blocks within the radius go into ExplosionEvent.Detonate (with the
     * entities within twice the radius), then the blocks still listed become air.
     */
    public List<BlockPos> explode(double x, double y, double z, float radius) {
        List<BlockPos> affected = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        for (int bx = (int) Math.floor(x) - r; bx <= (int) Math.floor(x) + r; bx++) {
            for (int by = (int) Math.floor(y) - r; by <= (int) Math.floor(y) + r; by++) {
                for (int bz = (int) Math.floor(z) - r; bz <= (int) Math.floor(z) + r; bz++) {
                    double dx = bx + 0.5 - x;
                    double dy = by + 0.5 - y;
                    double dz = bz + 0.5 - z;
                    BlockPos pos = new BlockPos(bx, by, bz);
                    if (dx * dx + dy * dy + dz * dz <= radius * radius && !m_8055_(pos).m_60795_()) {
                        affected.add(pos);
                    }
                }
            }
        }
        double reach = radius * 2.0;
        List<Entity> hitEntities = m_6249_(null, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach), e -> true);
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, x, y, z, radius, affected, hitEntities));
        for (BlockPos pos : affected) {
            m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
        return affected;
    }

    // ---- ticking ----

    /** One game tick of this level: time moves on and every entity ticks. */
    public void tick() {
        gameTime++;
        for (Entity entity : getAllEntities()) {
            if (!entity.m_213877_()) {
                entity.tick();
            }
        }
    }

    @Override
    public void close() {
    }
}
