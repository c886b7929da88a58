// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.neoforged.neoforge.attachment;

import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * Holds a per-holder default factory, an optional NBT serializer and the copy-on-death flag, all
 * fixed by Builder.build.
 */
public final class AttachmentType<T> {
    private final Function<IAttachmentHolder, T> defaultValue;
    private final IAttachmentSerializer<Tag, T> serializer;
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.serializer = builder.serializer;
        this.copyOnDeath = builder.copyOnDeath;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) { return builder(holder -> defaultValue.get()); }

    public static <T> Builder<T> builder(Function<IAttachmentHolder, T> defaultValue) { return new Builder<>(defaultValue); }

    public static <S extends INBTSerializable<T>, T extends Tag> Builder<S> serializable(Supplier<S> defaultValue) {
        return serializable(holder -> defaultValue.get());
    }

    public static <S extends INBTSerializable<T>, T extends Tag> Builder<S> serializable(Function<IAttachmentHolder, S> defaultValue) {
        return builder(defaultValue).serialize(new IAttachmentSerializer<T, S>() {
            @Override
            public S read(IAttachmentHolder holder, T tag, HolderLookup.Provider provider) {
                S value = defaultValue.apply(holder);
                value.deserializeNBT(provider, tag);
                return value;
            }

            @Override
            public T write(S attachment, HolderLookup.Provider provider) { return attachment.serializeNBT(provider); }
        });
    }

    // For the attachment holders of the stand-in (entities): default value, copy on death, saving and loading.
    public T createDefault(IAttachmentHolder holder) { return defaultValue.apply(holder); }

    public boolean copyOnDeath() { return copyOnDeath; }

    public boolean isSerializable() { return serializer != null; }

    @SuppressWarnings("unchecked")
    public Tag write(Object attachment, HolderLookup.Provider provider) { return serializer.write((T) attachment, provider); }

    public T read(IAttachmentHolder holder, Tag tag, HolderLookup.Provider provider) { return serializer.read(holder, tag, provider); }

    public static class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValue;
        private IAttachmentSerializer<Tag, T> serializer;
        private boolean copyOnDeath;

        private Builder(Function<IAttachmentHolder, T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        @SuppressWarnings("unchecked")
        public <S extends Tag> Builder<T> serialize(IAttachmentSerializer<S, T> serializer) {
            this.serializer = (IAttachmentSerializer<Tag, T>) serializer;
            return this;
        }

        /**
         * The flag is set even when there is no serializer, where NeoForge's builder throws
         * because copying on death needs one.
         */
        public Builder<T> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
