// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final SyncedDataHolder entity;
    private final Map<Integer, Object> values;

    private SynchedEntityData(SyncedDataHolder entity, Map<Integer, Object> values) {
        this.entity = entity;
        this.values = values;
    }

    // Ids count on from the nearest class of the hierarchy that defined one.
    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        Integer last = null;
        for (Class<?> c = clazz; c != null && last == null; c = c.getSuperclass()) last = LAST_ID.get(c);
        // No upper bound is checked here; the game throws IllegalArgumentException for ids above
        // 254.
        int id = last == null ? 0 : last + 1;
        LAST_ID.put(clazz, id);
        return serializer.createAccessor(id);
    }

    public boolean hasItem(EntityDataAccessor<?> accessor) { return values.containsKey(accessor.id()); }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) throw new IllegalArgumentException("No synched value " + accessor.id() + " was defined for this entity");
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        if (force || !Objects.equals(get(accessor), value)) {
            // Only stores the value and notifies the holder; the game also marks the entry dirty
            // to send it to clients.
            values.put(accessor.id(), accessor.serializer().copy(value));
            entity.onSyncedDataUpdated(accessor);
        }
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            values.put(accessor.id(), accessor.serializer().copy(value));
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(entity, values); }
    }
}
