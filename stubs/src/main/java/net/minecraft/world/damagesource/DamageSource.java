// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 damageSourcePosition) {
        this.type = type;
        this.causingEntity = causingEntity;
        this.directEntity = directEntity;
        this.damageSourcePosition = damageSourcePosition;
    }

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) { this(type, directEntity, causingEntity, null); }
    public DamageSource(Holder<DamageType> type, Vec3 damageSourcePosition) { this(type, null, null, damageSourcePosition); }
    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null, null); }

    public boolean isDirect() { return causingEntity == directEntity; }
    public Entity getDirectEntity() { return directEntity; }
    public Entity getEntity() { return causingEntity; }
    public String getMsgId() { return type().msgId(); }
    public boolean is(TagKey<DamageType> tag) { return type.is(tag); }
    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }
    public DamageType type() { return type.value(); }
    public Holder<DamageType> typeHolder() { return type; }
    public Vec3 sourcePositionRaw() { return damageSourcePosition; }

    public Vec3 getSourcePosition() {
        return damageSourcePosition != null ? damageSourcePosition : directEntity != null ? directEntity.position() : null;
    }

    public Component getLocalizedDeathMessage(LivingEntity killed) {
        String key = "death.attack." + getMsgId();
        Entity killer = causingEntity != null ? causingEntity : directEntity;
        return killer == null ? Component.translatable(key, killed.getDisplayName())
                : Component.translatable(key, killed.getDisplayName(), killer.getDisplayName());
    }

    @Override
    public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
