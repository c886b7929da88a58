// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// A registry as plain maps id <-> object. Every registry made is kept in ALL by its key.
public class MappedRegistry<T> implements Registry<T> {
    static final Map<ResourceKey<?>, MappedRegistry<?>> ALL = new LinkedHashMap<>();
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    @Nullable
    private ResourceLocation defaultKey;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
        ALL.put(key, this);
    }

    // Every registry made so far, in the order made (the loader posts a RegisterEvent for each).
    public static List<MappedRegistry<?>> knownRegistries() {
        return List.copyOf(ALL.values());
    }

    // The registry made for this key, created empty on first use.
    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> of(ResourceKey<? extends Registry<? extends T>> key) {
        MappedRegistry<?> r = ALL.get(key);
        return r != null ? (MappedRegistry<T>) r : new MappedRegistry<>((ResourceKey<? extends Registry<T>>) key);
    }

    // Unknown ids resolve to the value under this id (as the game's defaulted registries do).
    public MappedRegistry<T> withDefault(String id) {
        defaultKey = ResourceLocation.withDefaultNamespace(id);
        return this;
    }

    public Holder.Reference<T> register(ResourceKey<T> elementKey, T value) {
        // There is no frozen state in this stub, so registering works at any time, unlike the
        // game's registry, which throws once it is frozen.
        if (byLocation.containsKey(elementKey.location())) throw new IllegalStateException(elementKey + " is registered twice");
        Holder.Reference<T> ref = new Holder.Reference<>(elementKey, value);
        byLocation.put(elementKey.location(), ref);
        byValue.put(value, ref);
        byId.add(ref);
        return ref;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Nullable
    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : defaultKey;
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public int size() {
        return byId.size();
    }

    @Nullable
    @Override
    public T get(@Nullable ResourceKey<T> elementKey) {
        return elementKey == null ? null : getOptional(elementKey.location()).orElse(null);
    }

    @Nullable
    @Override
    public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> ref = byLocation.get(id);
        if (ref == null && defaultKey != null) ref = byLocation.get(defaultKey);
        return ref == null ? null : ref.value();
    }

    @Override
    public Optional<T> getOptional(@Nullable ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id)).map(Holder.Reference::value);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Set.copyOf(byLocation.keySet());
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        return List.copyOf(byId).stream();
    }

    @Override
    public Iterator<T> iterator() {
        return holders().map(Holder.Reference::value).iterator();
    }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() {
        return new HolderLookup.RegistryLookup<>() {
            public ResourceKey<? extends Registry<? extends T>> key() {
                return key;
            }

            public Optional<Holder.Reference<T>> get(ResourceKey<T> elementKey) {
                return getHolder(elementKey);
            }

            public Stream<Holder.Reference<T>> listElements() {
                return holders();
            }
        };
    }

    @Override
    public String toString() {
        return "Registry[" + key + "]";
    }
}
