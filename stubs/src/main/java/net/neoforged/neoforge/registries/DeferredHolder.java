// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T>, Holder<R> {
    protected final ResourceKey<R> key;
    private R value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return create(ResourceKey.create(registryKey, id));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    // Bound lazily: looks the value up in its registry once it has been registered there.
    private R lookup() {
        // Caches the value read directly from MappedRegistry.of in this stub, whereas NeoForge
        // resolves and caches the registry's holder through the root registry of registries.
        if (value == null) value = MappedRegistry.<R>of(key.registryKey()).get(key);
        return value;
    }

    @Override
    public R value() {
        if (lookup() == null) throw new NullPointerException("Nothing is registered under " + key + " yet");
        return value;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() { return (T) value(); }

    public boolean isBound() { return lookup() != null; }

    public ResourceLocation getId() { return key.location(); }

    public ResourceKey<R> getKey() { return key; }

    public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    public boolean is(ResourceLocation id) { return id.equals(key.location()); }

    public boolean is(ResourceKey<R> k) { return k.equals(key); }

    public boolean is(Predicate<ResourceKey<R>> predicate) { return predicate.test(key); }

    public boolean is(Holder<R> holder) { return holder.unwrapKey().map(key::equals).orElse(false); }

    public String getRegisteredName() { return key.location().toString(); }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Holder<?> h && h.unwrapKey().map(key::equals).orElse(false);
    }

    @Override
    public int hashCode() { return key.hashCode(); }

    @Override
    public String toString() { return "DeferredHolder{" + key + "}"; }
}
