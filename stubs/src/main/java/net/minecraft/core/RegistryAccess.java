// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    // Stand-in: one access over every registry of the game (built-in and data ones alike).
    Frozen ALL = new Frozen() {
    };

    default <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        return Optional.of(MappedRegistry.<E>of(key));
    }

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return MappedRegistry.of(key);
    }

    interface Frozen extends RegistryAccess {
    }
}
