/*
 * Turns one selectable ability into three player-only actions chosen by sub index: binding a
 * looked-at mob, toggling that mob's presence in the world, and switching the player into the
 * mob's form. All three read and write the same TamedCreatureData held in the player's
 * PLAYER_MEVO_DATA attachment. That makes the order of use matter: a mob must be tamed before it
 * can be summoned, and summoned before the avatar step can find it by UUID in the level. Taming
 * and summoning refuse to run in avatar form, while the avatar step uses that state to leave the
 * form instead.
 */
package de.solvibex.mevo.abilities.spiritual.life;

import de.solvibex.mevo.abilities.core.AbilityTag;
import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.avatar.AvatarFormManager;
import de.solvibex.mevo.abilities.core.avatar.AvatarRegistry;
import de.solvibex.mevo.abilities.core.taming.TamedCreatureData;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Bonded Beast System
 *
 * Sub-ability 0 – Tame:   Tame a mob the player is looking at (tier-scaled chance + optional required item)
 * Sub-ability 1 – Summon: Summon / dismiss the bonded beast
 * Sub-ability 2 – Avatar: Transform into the summoned beast and apply its registered avatar abilities
 */
public class BondedBeastAbility extends SelectableAbility {

    public BondedBeastAbility() {
        super("bonded_beast", 5.0f, 25, Set.of());
        // NPCs are excluded here, and executeAsNPC is left empty to match.
        this.canBeUsedByNPC = false;
        this.abilityTags    = Set.of(AbilityTag.TAMED);
    }

    @Override
    public String[] getSubAbilityNames() {
        // The array order must match the sub indices dispatched in castSubAbility: 0 tame, 1
        // summon, 2 avatar.
        return new String[]{
                "mevo.ability.bonded_beast.tame",
                "mevo.ability.bonded_beast.summon",
                "mevo.ability.bonded_beast.avatar"
        };
    }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int sub) {
        // Every branch needs a ServerPlayer for the data attachment and action-bar messages, so
        // any other Player is ignored.
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        // Sub values other than 0–2 fall through and do nothing.
        switch (sub) {
            case 0 -> castTame(serverPlayer, level);
            case 1 -> castSummon(serverPlayer, level);
            case 2 -> castAvatar(serverPlayer, level);
        }
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) { }

    // ── Tame ─────────────────────────────────────────────────────────────────

    private static void castTame(ServerPlayer player, ServerLevel level) {
        if (AvatarFormManager.isInAvatarForm(player)) {
            msg(player, "Cannot use while in avatar form.", ChatFormatting.RED); return;
        }

        // Picks the nearest living entity within 6 blocks that lies inside the view cone tested by
        // getLookTarget.
        LivingEntity target = getLookTarget(player, level, 6.0f);
        if (target == null) { msg(player, "No tameable mob in range.", ChatFormatting.RED); return; }

        // A mob counts as tameable only if the registry holds an entry for its type under the
        // "bonded_beast" key.
        Optional<AvatarRegistry.AvatarEntry> entryOpt = AvatarRegistry.getTamed(target.getType(), "bonded_beast");
        if (entryOpt.isEmpty()) { msg(player, "This mob cannot be tamed.", ChatFormatting.RED); return; }

        AvatarRegistry.AvatarEntry entry = entryOpt.get();

        // Required item check (main hand)
        if (entry.requiresItem()) {
            ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
            if (!held.is(entry.requiredItem())) {
                msg(player, "Requires: " + entry.requiredItem().getDescription().getString()
                        + " in main hand.", ChatFormatting.RED);
                return;
            }
        }

        // Chance calculation
        int playerTier = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        // The chance comes from the player's race point compared with the entry's mob tier.
        float chance   = AvatarRegistry.getTameChance(playerTier, entry.mobTier());

        // A zero or negative chance is rejected before any roll, so no random draw is spent on it.
        if (chance <= 0.0f) {
            msg(player, "This mob is too powerful to tame.", ChatFormatting.RED); return;
        }

        // nextFloat is in [0, 1), and the attempt fails when the roll exceeds the chance; for
        // example, with a chance of 0.4 a roll of 0.55 fails and the message shows "40%". The
        // required item is only consumed further down, so a failed roll keeps it.
        if (new Random().nextFloat() > chance) {
            msg(player, "Taming failed! (" + (int)(chance * 100) + "% chance)", ChatFormatting.YELLOW);
            return;
        }

        TamedCreatureData creature = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getTamedCreatureData();
        // Re-taming the beast that is currently summoned is refused before the item is consumed or
        // anything else changes.
        if (target.getUUID().equals(creature.getSummonedUUID())) {
            msg(player, "This beast is already bonded to you.", ChatFormatting.RED); return;
        }

        // Consume required item
        if (entry.requiresItem()) player.getItemInHand(InteractionHand.MAIN_HAND).shrink(1);

        // Replace previous creature
        if (creature.hasCreature() && creature.isSummoned()) {
            // Only a previous creature that is currently summoned has an entity to remove from the
            // world; this happens before the new target is bound.
            Entity old = level.getEntity(creature.getSummonedUUID());
            if (old != null) old.discard();
        }

        // Boost stats and bind
        AttributeInstance hp = target.getAttribute(Attributes.MAX_HEALTH);
        // The base max health is doubled and the mob is then healed to the new maximum; for
        // example, 20 becomes 40 with full health.
        if (hp != null) { hp.setBaseValue(hp.getBaseValue() * 2.0); target.setHealth(target.getMaxHealth()); }
        // Clearing the target stops any attack on the player, and setNoAi(false) re-enables AI
        // that the avatar step may have switched off.
        if (target instanceof Mob mob) { mob.setTarget(null); mob.setNoAi(false); }

        // Binding comes last, so every failed check above leaves the stored creature unchanged.
        creature.setTamedMob(target);
        msg(player, "Tamed: " + target.getType().getDescription().getString() + "!", ChatFormatting.GREEN);
    }

    // ── Summon ────────────────────────────────────────────────────────────────

    private static void castSummon(ServerPlayer player, ServerLevel level) {
        if (AvatarFormManager.isInAvatarForm(player)) {
            msg(player, "Cannot use while in avatar form.", ChatFormatting.RED); return;
        }

        TamedCreatureData creature = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getTamedCreatureData();
        if (!creature.hasCreature()) { msg(player, "No bonded beast to summon.", ChatFormatting.RED); return; }

        // This acts as a toggle. If the beast is flagged as summoned and its entity exists, it is
        // dismissed. Otherwise it is summoned, which also covers a beast that is flagged as
        // summoned but whose entity is not found in this level.
        if (creature.isSummoned() && level.getEntity(creature.getSummonedUUID()) != null) {
            UUID uid = creature.getSummonedUUID();
            if (uid != null) {
                Entity mob = level.getEntity(uid);
                // onDespawn receives the entity while it still exists, before discard removes it.
                if (mob instanceof LivingEntity le) creature.onDespawn(le);
                if (mob != null) mob.discard();
            }
            msg(player, creature.getCreatureName() + " returned.", ChatFormatting.GRAY);
        } else {
            // summon yields an Optional entity, and an empty result is reported as a failure.
            creature.summon(player, level).ifPresentOrElse(
                    e -> msg(player, e.getType().getDescription().getString() + " summoned!", ChatFormatting.GREEN),
                    () -> msg(player, "Failed to summon beast.", ChatFormatting.RED));
        }
    }

    // ── Avatar ────────────────────────────────────────────────────────────────

    private static void castAvatar(ServerPlayer player, ServerLevel level) {
        // A second use while transformed only leaves avatar form and does nothing else.
        if (AvatarFormManager.isInAvatarForm(player)) { AvatarFormManager.exit(player); return; }

        TamedCreatureData creature = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getTamedCreatureData();
        if (!creature.hasCreature()) { msg(player, "You have no bonded beast.", ChatFormatting.RED); return; }
        // The form is taken from the live entity, so the beast has to be present in the world.
        if (!creature.isSummoned()) { msg(player, "Your bonded beast must be summoned first.", ChatFormatting.RED); return; }

        Entity e = level.getEntity(creature.getSummonedUUID());
        if (!(e instanceof LivingEntity le)) { msg(player, "Could not find your bonded beast.", ChatFormatting.RED); return; }

        // Capture beast state before hiding
        Vec3   beastPos = le.position();
        // The shape key is the entity type's registry id (such as "minecraft:wolf"), captured
        // along with the position and UUID before the beast is hidden.
        String shapeKey = EntityType.getKey(le.getType()).toString();
        UUID   beastId  = le.getUUID();

        // The beast is hidden and its AI frozen rather than removed, so it keeps the UUID that is
        // handed to enterWithAvatar.
        le.setInvisible(true);
        if (le instanceof Mob mob) mob.setNoAi(true);

        // Enter avatar form
        AvatarFormManager.enterWithAvatar(player, shapeKey, "avatar_bonded_beast", beastId);

        // Resolve the entity type from the shape key and apply its avatar abilities
        if (shapeKey != null) {
            // The key is resolved back to a type to look up the registered avatar abilities. Any
            // exception is swallowed, and in that case the player stays in avatar form but gains
            // no abilities.
            try {
                EntityType<?> type =
                        BuiltInRegistries.ENTITY_TYPE
                                .getOptional(ResourceLocation.tryParse(shapeKey))
                                .orElse(null);
                if (type != null) {
                    AvatarRegistry.getTamed(type, "bonded_beast")
                            .ifPresent(entry -> AvatarFormManager.applyAvatarAbilities(
                                    player, entry.avatarAbilities()));
                }
            } catch (Exception ignored) { /* no abilities to grant */ }
        }

        // An empty relative-flag set makes these coordinates absolute, so the player lands on the
        // beast's captured position while keeping their own view rotation.
        player.teleportTo(level, beastPos.x, beastPos.y, beastPos.z, Set.of(), player.getYRot(), player.getXRot());
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static LivingEntity getLookTarget(ServerPlayer player, ServerLevel level, float range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        // Candidates come from a cube of side 2 × range around the eye, which excludes the player
        // and dead entities.
        List<LivingEntity> candidates = level.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(eye.x - range, eye.y - range, eye.z - range,
                         eye.x + range, eye.y + range, eye.z + range),
                e -> e != player && e.isAlive());
        // Keeps entities whose mid-height lies within about 26° of the look direction (a cosine
        // above 0.9), then returns the one closest to the player, or null if none qualify.
        return candidates.stream()
                .filter(e -> e.position().add(0, e.getBbHeight() / 2f, 0).subtract(eye).normalize().dot(look) > 0.9)
                .min(Comparator.comparingDouble(e -> e.distanceTo(player)))
                .orElse(null);
    }

    private static void msg(ServerPlayer player, String text, ChatFormatting color) {
        // The true flag shows the text on the action bar instead of in chat.
        player.displayClientMessage(Component.literal(text).withStyle(color), true);
    }
}
