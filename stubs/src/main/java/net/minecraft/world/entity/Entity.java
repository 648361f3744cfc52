// Stand-in for Minecraft 1.20.1's Entity: position, rotation, motion, passengers and NBT, with the members this project calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.extensions.IForgeEntity;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Entity implements IForgeEntity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    /** yRotO: the yaw at the start of this tick */
    public float f_19859_;
    private boolean removed;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private CompoundTag persistentData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** getType */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** level() */
    public Level m_9236_() {
        return level;
    }

    /** Set by Level when the entity is added to it. */
    public void setLevel(Level level) {
        this.level = level;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    // ---- position and rotation ----

    /** getX */
    public double m_20185_() {
        return x;
    }

    /** getY */
    public double m_20186_() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }

    /** blockPosition */
    public BlockPos m_20183_() {
        return BlockPos.containing(x, y, z);
    }

    /** Moves the entity and its passengers. */
    public void setPos(double x, double y, double z) {
        double dx = x - this.x;
        double dy = y - this.y;
        double dz = z - this.z;
        this.x = x;
        this.y = y;
        this.z = z;
        // Minecraft's setPos moves only this entity, and passengers follow later when their
        // vehicle positions them, while this stub moves them at once by the same offset.
        for (Entity passenger : passengers) {
            passenger.setPos(passenger.x + dx, passenger.y + dy, passenger.z + dz);
        }
    }

    /** getYRot */
    public float m_146908_() {
        return yRot;
    }

    /** getXRot */
    public float m_146909_() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** Pitch, kept within -90..90. */
    public void setXRot(float xRot) {
        // Minecraft's setXRot does not clamp and only refuses non-finite values, while this stub
        // clamps to -90..90.
        this.xRot = Math.max(-90.0f, Math.min(90.0f, xRot));
    }

    /** moveTo(x, y, z, yRot, xRot) within the current level */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        f_19859_ = yRot;
    }

    /** setDeltaMovement */
    public void m_20334_(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    /** setYHeadRot */
    public void m_5616_(float yHeadRot) {
    }

    /** setYBodyRot */
    public void m_5618_(float yBodyRot) {
    }

    /** distanceToSqr(x, y, z) */
    public double m_20275_(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public AABB getBoundingBox() {
        double half = type.getWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    public double getEyeHeight() {
        return type.getHeight() * 0.85;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    /** The unit vector the entity looks along, from its yaw and pitch. */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    /**
     * pick: casts a ray from the eye along the look direction through the level's blocks and
     * returns the first non-air block hit, or a MISS at the end of the ray. Fluids are ignored.
     */
    public HitResult m_19907_(double distance, float partialTick, boolean fluids) {
        // partialTick is ignored, and every non-air block counts as a full cube, while Minecraft
        // clips against each block's outline shape.
        Vec3 start = getEyePosition();
        Vec3 dir = getLookAngle();
        int bx = (int) Math.floor(start.f_82479_);
        int by = (int) Math.floor(start.f_82480_);
        int bz = (int) Math.floor(start.f_82481_);
        double[] d = {dir.f_82479_, dir.f_82480_, dir.f_82481_};
        double[] s = {start.f_82479_, start.f_82480_, start.f_82481_};
        int[] cell = {bx, by, bz};
        int[] step = new int[3];
        double[] tMax = new double[3];
        double[] tDelta = new double[3];
        for (int i = 0; i < 3; i++) {
            if (d[i] > 0) {
                step[i] = 1;
                tMax[i] = (cell[i] + 1 - s[i]) / d[i];
                tDelta[i] = 1 / d[i];
            } else if (d[i] < 0) {
                step[i] = -1;
                tMax[i] = (s[i] - cell[i]) / -d[i];
                tDelta[i] = -1 / d[i];
            } else {
                tMax[i] = Double.POSITIVE_INFINITY;
                tDelta[i] = Double.POSITIVE_INFINITY;
            }
        }
        double t = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        while (t <= distance) {
            pos.m_122178_(cell[0], cell[1], cell[2]);
            if (!level.m_8055_(pos).m_60795_()) {
                return new BlockHitResult(start.add(d[0] * t, d[1] * t, d[2] * t), pos.m_7949_(), false);
            }
            int axis = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            t = tMax[axis];
            cell[axis] += step[axis];
            tMax[axis] += tDelta[axis];
        }
        Vec3 end = start.add(d[0] * distance, d[1] * distance, d[2] * distance);
        return new BlockHitResult(end, BlockPos.containing(end.f_82479_, end.f_82480_, end.f_82481_), true);
    }

    // ---- state ----

    /** discard */
    public void m_146870_() {
        ejectPassengers();
        stopRiding();
        removed = true;
        if (level != null) {
            level.removeEntity(this);
        }
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removed;
    }

    /** isAlive */
    public boolean m_6084_() {
        return !removed;
    }

    /** setInvisible */
    public void m_6842_(boolean invisible) {
    }

    /** isSpectator */
    public boolean m_5833_() {
        return false;
    }

    /** getName: the entity type's translated name */
    public Component m_7755_() {
        return Component.m_237115_(type.getDescriptionId());
    }

    /** getScoreboardName */
    public String m_6302_() {
        return uuid.toString();
    }

    /** 0 for anything but a player the host gave a level. */
    public int getPermissionLevel() {
        return 0;
    }

    /** hasPermissions(int) */
    public boolean m_20310_(int permissionLevel) {
        return getPermissionLevel() >= permissionLevel;
    }

    /** playSound: heard by the players near the entity, except the entity itself */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        // Minecraft passes no player here, so the entity itself hears the sound too, and it skips
        // silent entities, while this stub passes the entity to leave it out and has no silence
        // check.
        if (level != null) {
            level.playSound(this, x, y, z, sound, SoundSource.NEUTRAL, volume, pitch);
        }
    }

    /** One game tick. */
    public void tick() {
        f_19859_ = yRot;
    }

    // ---- passengers ----

    /** getPassengers */
    public List<Entity> m_20197_() {
        return List.copyOf(passengers);
    }

    /** getControllingPassenger: none unless the vehicle can be steered */
    public LivingEntity m_6688_() {
        return null;
    }

    /** Vehicles that carry passengers override this. */
    protected boolean canAddPassenger(Entity passenger) {
        // Minecraft's default accepts a passenger while there are none, while this stub refuses
        // all unless a subclass overrides it.
        return false;
    }

    /** Gets on the vehicle (leaving any other first); false when it has no room. */
    public boolean startRiding(Entity vehicle) {
        // Only a direct loop is refused, while Minecraft also refuses deeper cycles and posts
        // Forge's mount event, which this stub does not.
        if (vehicle == this || vehicle.vehicle == this || !vehicle.canAddPassenger(this)) {
            return false;
        }
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        setPos(vehicle.x, vehicle.y, vehicle.z);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : m_20197_()) {
            passenger.stopRiding();
        }
    }

    // ---- NBT ----

    @Override
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /** save: false while a passenger, else saveAsPassenger */
    public boolean m_20223_(CompoundTag tag) {
        return vehicle == null && m_20086_(tag);
    }

    /** saveAsPassenger: "id" plus the data; false when removed or the type is not saved on its own */
    public boolean m_20086_(CompoundTag tag) {
        if (removed || !type.canSerialize()) {
            return false;
        }
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        tag.m_128359_("id", id.toString());
        saveWithoutId(tag);
        return true;
    }

    /** Writes Pos, Motion, Rotation, UUID, ForgeData, Passengers and the subclass data. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Writes only a few of Minecraft's fields, leaving out fall distance, fire, air, custom
        // name, tags and the rest.
        tag.m_128365_("Pos", doubles(x, y, z));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128385_("UUID", uuidToInts(uuid));
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
        if (!passengers.isEmpty()) {
            ListTag list = new ListTag();
            for (Entity passenger : passengers) {
                CompoundTag passengerTag = new CompoundTag();
                if (passenger.m_20086_(passengerTag)) {
                    list.add(passengerTag);
                }
            }
            if (!list.isEmpty()) {
                tag.m_128365_("Passengers", list);
            }
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    /** load: reads each saved field that is present, so a tag without Pos keeps the position */
    public void m_20258_(CompoundTag tag) {
        // Minecraft reads Pos, Motion and Rotation without these checks, so a missing list gives
        // zeros, and it zeroes any motion component over 10 in size, while this stub does neither.
        if (tag.m_128441_("Pos")) {
            ListTag pos = tag.m_128437_("Pos", 6);
            if (pos.size() == 3) {
                setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
            }
        }
        if (tag.m_128441_("Motion")) {
            ListTag motion = tag.m_128437_("Motion", 6);
            if (motion.size() == 3) {
                m_20334_(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
            }
        }
        if (tag.m_128441_("Rotation")) {
            ListTag rotation = tag.m_128437_("Rotation", 5);
            if (rotation.size() == 2) {
                setYRot(rotation.getFloat(0));
                setXRot(rotation.getFloat(1));
            }
        }
        if (tag.m_128441_("UUID")) {
            int[] ints = tag.m_128465_("UUID");
            if (ints.length == 4) {
                uuid = new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
            }
        }
        if (tag.m_128441_("ForgeData")) {
            persistentData = tag.m_128469_("ForgeData").m_6426_();
        }
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double value : values) {
            list.add(DoubleTag.valueOf(value));
        }
        return list;
    }

    private static int[] uuidToInts(UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        return new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + m_6302_() + " at " + x + ", " + y + ", " + z + "]";
    }
}
