// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/**
 * Holds no source position and offers no death message or difficulty scaling, unlike Minecraft's
 * DamageSource.
 */
public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.causingEntity = causingEntity;
        this.directEntity = directEntity;
    }

    public DamageSource(Holder<DamageType> type) { this(type, null, null); }

    public Entity getDirectEntity() { return directEntity; }
    public Entity getEntity() { return causingEntity; }
    public boolean is(TagKey<DamageType> tag) { return type.is(tag); }
    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }
    public DamageType type() { return type.value(); }
    public Holder<DamageType> typeHolder() { return type; }

    @Override
    public String toString() { return "DamageSource (" + type().msgId() + ")"; }
}
