/*
 * Bridges to the Superb Warfare and Curios mods only through reflection and mod-loaded checks;
 * when a lookup fails, the result is a no-op, an empty result or false. One path switches three
 * Superb Warfare server config booleans off, and back to the values read on the first switch,
 * after ensureInit has resolved and cached the config fields once. A second path copies a player's
 * Curios slots into SNBT strings keyed by slot id, and can write them back or clear them. For that
 * path, getCuriosHandler, getStacksHandler and unwrapOptional resolve the inventory objects afresh
 * on each call. A third path checks whether a Superb Warfare vehicle carries a player that isn't a
 * FakePlayer.
 */
package org.jaltavex.TotalWar.compat;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.items.IItemHandlerModifiable;

public final class SuperbWarfareCompat {
    /**
     * Set on the first ensureInit call whether or not the lookup succeeds, so a failed lookup is
     * never retried; available then holds the cached outcome.
     */
    private static boolean initialized = false;
    private static boolean available = false;

    /**
     * Filled by ensureInit from static fields of the mod's config classes; null until then or when
     * the lookup failed.
     */
    private static ForgeConfigSpec.BooleanValue explosionDestroyValue;
    private static ForgeConfigSpec.BooleanValue extraExplosionValue;
    private static ForgeConfigSpec.BooleanValue projectileBlockDestroyValue;

    /**
     * originalCaptured guards a single read of the three config values, so later calls restore
     * what was set before this class first wrote anything.
     */
    private static boolean originalCaptured = false;
    private static boolean originalDestroy;
    private static boolean originalExtra;
    private static boolean originalProjectile;

    /**
     * Fallback slot ids used when the Curios inventory reports none, and the only ids
     * clearCurioItems touches.
     */
    private static final String[] CURIO_SLOT_IDS = new String[]{
            "parachute",
            "superbwarfare_iff",
            "dog_tag"
    };
    /**
     * Vehicles are recognised by their runtime class name starting with this prefix, so subclasses
     * declared in other packages don't count.
     */
    private static final String VEHICLE_CLASS_PREFIX = "com.atsuishio.superbwarfare.entity.vehicle";

    private SuperbWarfareCompat() {}

    /**
     * Passing true writes false to all three flags; passing false writes back the captured
     * originals. Example: originals true, true, false become false, false, false when disabled and
     * true, true, false again when re-enabled. Does nothing when ensureInit fails.
     */
    public static void setExplosionBlockDamageDisabled(boolean disabled) {
        if (!ensureInit()) {
            return;
        }
        // The first call captures before any write, even when that call re-enables, so values
        // changed elsewhere afterwards are replaced by the captured ones on the next call.
        if (!originalCaptured) {
            originalDestroy = readBoolean(explosionDestroyValue);
            originalExtra = readBoolean(extraExplosionValue);
            originalProjectile = readBoolean(projectileBlockDestroyValue);
            originalCaptured = true;
        }

        writeBoolean(explosionDestroyValue, disabled ? false : originalDestroy);
        writeBoolean(extraExplosionValue, disabled ? false : originalExtra);
        writeBoolean(projectileBlockDestroyValue, disabled ? false : originalProjectile);
    }

    private static boolean ensureInit() {
        if (initialized) {
            return available;
        }
        // Marked before the checks so the mod-loaded test and the reflection run at most once per
        // class load.
        initialized = true;

        if (!ModList.get().isLoaded("superbwarfare")) {
            return false;
        }

        try {
            // The fields are static, hence get(null); a missing class or field lands in the catch
            // and leaves the integration off.
            Class<?> configClass = Class.forName("com.atsuishio.superbwarfare.config.server.ExplosionConfig");
            Field destroyField = configClass.getDeclaredField("EXPLOSION_DESTROY");
            Field extraField = configClass.getDeclaredField("EXTRA_EXPLOSION_EFFECT");

            destroyField.setAccessible(true);
            extraField.setAccessible(true);

            explosionDestroyValue = (ForgeConfigSpec.BooleanValue) destroyField.get(null);
            extraExplosionValue = (ForgeConfigSpec.BooleanValue) extraField.get(null);
            Class<?> projectileConfigClass = Class.forName("com.atsuishio.superbwarfare.config.server.ProjectileConfig");
            Field projectileField = projectileConfigClass.getDeclaredField("BLOCK_DESTROY");
            projectileField.setAccessible(true);
            projectileBlockDestroyValue = (ForgeConfigSpec.BooleanValue) projectileField.get(null);

            // All three must resolve; if any static field holds null, the whole feature stays off.
            available = explosionDestroyValue != null
                    && extraExplosionValue != null
                    && projectileBlockDestroyValue != null;
        } catch (ReflectiveOperationException e) {
            available = false;
        }

        return available;
    }

    /**
     * Returns slot id mapped to SNBT strings of the stacks for which m_41619_() is false; slots
     * with no such stacks are left out, and a missing Curios inventory yields an empty map.
     * Positions are not kept: stacks from slots 0 and 2 come back in slots 0 and 1 through
     * applyCurioItems.
     */
    public static Map<String, List<String>> captureCurioItems(ServerPlayer player) {
        Map<String, List<String>> result = new HashMap<>();

        Object curiosHandler = getCuriosHandler(player);
        if (curiosHandler == null) {
            return result;
        }

        for (String slotId : getCurioSlotIds(curiosHandler)) {
            Object stacks = getStacksHandler(curiosHandler, slotId);
            // The pattern match also rejects null, which covers slot ids that resolved to nothing.
            if (!(stacks instanceof IItemHandlerModifiable handler)) {
                continue;
            }
            List<String> entries = new ArrayList<>();
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStackInSlot(i);
                if (!stack.m_41619_()) {
                    CompoundTag tag = new CompoundTag();
                    stack.m_41739_(tag);
                    entries.add(tag.toString());
                }
            }
            if (!entries.isEmpty()) {
                result.put(slotId, entries);
            }
        }
        return result;
    }

    /**
     * Collects ids from the keys of getCurios(); a ResourceLocation key contributes both its full
     * string and its m_135815_() form, so either spelling resolves later. The LinkedHashSet keeps
     * discovery order and drops repeats.
     */
    private static Iterable<String> getCurioSlotIds(Object curiosHandler) {
        Set<String> ids = new LinkedHashSet<>();
        if (curiosHandler != null) {
            try {
                Method getCurios = curiosHandler.getClass().getMethod("getCurios");
                Object mapObj = getCurios.invoke(curiosHandler);
                if (mapObj instanceof Map<?, ?> map) {
                    for (Object key : map.keySet()) {
                        if (key instanceof String id) {
                            ids.add(id);
                            continue;
                        }
                        if (key instanceof ResourceLocation keyId) {
                            ids.add(keyId.toString());
                            ids.add(keyId.m_135815_());
                            continue;
                        }
                        if (key != null) {
                            ids.add(key.toString());
                        }
                    }
                }
            } catch (ReflectiveOperationException e) {
                // Fall back to known slot ids.
            }
        }
        // Reached with an empty set on reflection failure, on an empty or non-Map result, or when
        // the handler is null.
        if (ids.isEmpty()) {
            Collections.addAll(ids, CURIO_SLOT_IDS);
        }
        return ids;
    }

    /**
     * Only slot ids present in items are touched: each resolved handler is wiped first, then
     * parsed stacks fill it from slot 0 upward. Entries that are null, blank, unparsable or
     * m_41619_()-true are skipped without advancing the slot, so they leave no gap. Entries beyond
     * the handler's slot count are also skipped.
     */
    public static void applyCurioItems(ServerPlayer player, Map<String, List<String>> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        Object curiosHandler = getCuriosHandler(player);
        if (curiosHandler == null) {
            return;
        }

        for (Map.Entry<String, List<String>> entry : items.entrySet()) {
            Object stacks = getStacksHandler(curiosHandler, entry.getKey());
            if (!(stacks instanceof IItemHandlerModifiable handler)) {
                continue;
            }
            // Clearing before placing means a slot id mapped to an empty list ends up emptied.
            clearHandler(handler);
            int slot = 0;
            for (String data : entry.getValue()) {
                if (data == null || data.isBlank() || slot >= handler.getSlots()) {
                    continue;
                }
                try {
                    // TagParser.m_129359_ may throw CommandSyntaxException on malformed text,
                    // which is caught below for that entry alone.
                    CompoundTag tag = TagParser.m_129359_(data);
                    ItemStack stack = ItemStack.m_41712_(tag);
                    if (!stack.m_41619_()) {
                        handler.setStackInSlot(slot++, stack);
                    }
                } catch (CommandSyntaxException ignored) {
                    // Skip invalid data.
                }
            }
        }
    }

    /**
     * Empties only the fixed CURIO_SLOT_IDS slots, not ids discovered from the inventory.
     */
    public static void clearCurioItems(ServerPlayer player) {
        Object curiosHandler = getCuriosHandler(player);
        if (curiosHandler == null) {
            return;
        }
        for (String slotId : CURIO_SLOT_IDS) {
            Object stacks = getStacksHandler(curiosHandler, slotId);
            if (stacks instanceof IItemHandlerModifiable handler) {
                clearHandler(handler);
            }
        }
    }

    /**
     * Overwrites every slot with ItemStack.f_41583_.
     */
    private static void clearHandler(IItemHandlerModifiable handler) {
        for (int i = 0; i < handler.getSlots(); i++) {
            handler.setStackInSlot(i, ItemStack.f_41583_);
        }
    }

    /**
     * Calls the static CuriosApi.getCuriosInventory(LivingEntity) reflectively and unwraps its
     * result; gives null when Curios isn't loaded, the call fails or the wrapper holds nothing.
     */
    private static Object getCuriosHandler(ServerPlayer player) {
        if (!ModList.get().isLoaded("curios")) {
            return null;
        }
        try {
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Method getInv = api.getMethod("getCuriosInventory", LivingEntity.class);
            Object optional = getInv.invoke(null, player);
            return unwrapOptional(optional);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * True only when entity is a Superb Warfare vehicle by class name and its
     * getOrderedPassengers() result is an Iterable holding a Player that isn't a FakePlayer; a
     * missing method or a failed call gives false.
     */
    public static boolean hasRealPlayerPassenger(Entity entity) {
        if (entity == null || !isSuperbWarfareVehicle(entity)) {
            return false;
        }
        try {
            Method getOrderedPassengers = entity.getClass().getMethod("getOrderedPassengers");
            Object passengers = getOrderedPassengers.invoke(entity);
            if (passengers instanceof Iterable<?> iterable) {
                for (Object passenger : iterable) {
                    if (isRealPlayer(passenger)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private static boolean isSuperbWarfareVehicle(Entity entity) {
        if (entity == null) {
            return false;
        }
        return entity.getClass().getName().startsWith(VEHICLE_CLASS_PREFIX);
    }

    /**
     * Any Player counts unless it is a FakePlayer; other objects, null included, give false.
     */
    private static boolean isRealPlayer(Object passenger) {
        if (passenger instanceof ServerPlayer sp) {
            return !(sp instanceof FakePlayer);
        }
        if (passenger instanceof Player player) {
            return !(player instanceof FakePlayer);
        }
        return false;
    }

    /**
     * First asks the handler's getStacksHandler(String) and then getStacks() on the result; if
     * that throws or yields null, it searches the getCurios() map. The search tries an exact key
     * lookup, then keys whose string form, or m_135815_() form for a ResourceLocation, equals
     * slotId. Returns the raw stacks object or null.
     */
    private static Object getStacksHandler(Object curiosHandler, String slotId) {
        if (curiosHandler == null || slotId == null) {
            return null;
        }
        try {
            Method getStacks = curiosHandler.getClass().getMethod("getStacksHandler", String.class);
            Object optional = getStacks.invoke(curiosHandler, slotId);
            Object handler = unwrapOptional(optional);
            Object stacks = getStacksFromHandler(handler);
            if (stacks != null) {
                return stacks;
            }
        } catch (ReflectiveOperationException e) {
            // Try fallback below.
        }

        try {
            Method getCurios = curiosHandler.getClass().getMethod("getCurios");
            Object mapObj = getCurios.invoke(curiosHandler);
            if (!(mapObj instanceof Map<?, ?> map)) {
                return null;
            }
            Object handler = map.get(slotId);
            if (handler == null) {
                // Lets slotId match a non-String key by either of the forms that getCurioSlotIds
                // adds for it.
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    Object key = entry.getKey();
                    if (key instanceof ResourceLocation keyId) {
                        if (slotId.equals(keyId.toString()) || slotId.equals(keyId.m_135815_())) {
                            handler = entry.getValue();
                            break;
                        }
                    } else if (key != null && slotId.equals(key.toString())) {
                        handler = entry.getValue();
                        break;
                    }
                }
            }
            return getStacksFromHandler(handler);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * A java.util.Optional is unwrapped directly; other non-null objects are unwrapped by invoking
     * a public orElse(Object) with null, and anything else gives null.
     */
    private static Object unwrapOptional(Object optional) {
        if (optional instanceof Optional<?> opt) {
            return opt.orElse(null);
        }
        if (optional != null) {
            // Some implementations return non-Optional wrapper.
            try {
                Method orElse = optional.getClass().getMethod("orElse", Object.class);
                return orElse.invoke(optional, (Object) null);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A null handler, or one without a public no-arg getStacks(), gives null.
     */
    private static Object getStacksFromHandler(Object handler) {
        if (handler == null) {
            return null;
        }
        try {
            Method getStacks = handler.getClass().getMethod("getStacks");
            return getStacks.invoke(handler);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * A null config value reads as false, as does any non-Boolean result.
     */
    private static boolean readBoolean(ForgeConfigSpec.BooleanValue configValue) {
        if (configValue == null) {
            return false;
        }
        Object result = configValue.get();
        return result instanceof Boolean raw && raw;
    }

    /**
     * Skips a null config value silently, so a partly resolved set cannot throw here.
     */
    private static void writeBoolean(ForgeConfigSpec.BooleanValue configValue, boolean value) {
        if (configValue == null) {
            return;
        }
        configValue.set(value);
    }
}
