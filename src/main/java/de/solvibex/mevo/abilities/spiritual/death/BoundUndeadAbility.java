/*
 * Manages one bound undead per player, stored in the player's TamedCreatureData, through three
 * sub-abilities chosen by index. Bind picks the nearest living entity the player looks at. It must
 * be undead, not currently targeting anything, and listed in AvatarRegistry. A random roll then
 * decides success, based on the gap between the player's race points and the entry's mob tier.
 * Summon toggles the creature between present and recalled. Avatar hides the summoned creature,
 * freezes its AI, puts the player into avatar form with the creature's shape and abilities, and
 * teleports the player to it. Bind and Summon are refused in avatar form, and Avatar cast while
 * already in that form exits it.
 */
package de.solvibex.mevo.abilities.spiritual.death;

import de.solvibex.mevo.abilities.core.AbilityTag;
import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.avatar.AvatarFormManager;
import de.solvibex.mevo.abilities.core.avatar.AvatarRegistry;
import de.solvibex.mevo.abilities.core.taming.TamedCreatureData;
import de.solvibex.mevo.attachments.AttachmentRegistry;

import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BoundUndeadAbility extends SelectableAbility {

    public BoundUndeadAbility() {
        super("bound_undead", 5.0f, 25, Set.of());
        this.canBeUsedByNPC = false;
        this.abilityTags = Set.of(AbilityTag.TAMED);
    }

    @Override
    public String[] getSubAbilityNames() {
        // The array order must match the index cases in castSubAbility: 0 is bind, 1 is summon, 2
        // is avatar.
        return new String[] {
            "mevo.ability.bound_undead.bind",
            "mevo.ability.bound_undead.summon",
            "mevo.ability.bound_undead.avatar"
        };
    }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int index) {
        if (!(player instanceof ServerPlayer sp)) return;
        // Indexes outside 0 to 2 do nothing.
        switch (index) {
            case 0 -> castBind(sp, level);
            case 1 -> castSummon(sp, level);
            case 2 -> castAvatar(sp, level);
        }
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    // ── BIND ──────────────────────────────────────────────────────────────────

    private static void castBind(ServerPlayer player, ServerLevel level) {
        if (AvatarFormManager.isInAvatarForm(player)) {
            msg(player, "Cannot use while in avatar form.", net.minecraft.ChatFormatting.RED);
            return;
        }

        // Searches a cube six blocks out from the eyes, so a target can be farther than six blocks
        // along a diagonal.
        LivingEntity target = getLookTarget(player, level, 6.0f);
        if (target == null) {
            msg(player, "No undead mob in range.", net.minecraft.ChatFormatting.RED); return;
        }
        if (!target.getType().is(net.minecraft.tags.EntityTypeTags.UNDEAD)) {
            msg(player, "This mob is not undead.", net.minecraft.ChatFormatting.RED); return;
        }
        // A mob that currently has a target is treated as hostile and refused; non-Mob living
        // entities skip this check.
        if (target instanceof net.minecraft.world.entity.Mob mob && mob.getTarget() != null) {
            msg(player, "This undead is hostile — wait until it is neutral.", net.minecraft.ChatFormatting.RED); return;
        }

        // Look up AvatarRegistry — if entry exists, mob is bindable
        Optional<AvatarRegistry.AvatarEntry> entryOpt =
            AvatarRegistry.getTamed(target.getType(), "bound_undead");
        if (entryOpt.isEmpty()) {
            msg(player, "This undead cannot be bound.", net.minecraft.ChatFormatting.RED); return;
        }
        AvatarRegistry.AvatarEntry entry = entryOpt.get();

        // Bind chance based on tier difference
        int playerTier = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        float chance = getBindChance(playerTier, entry.mobTier());
        if (chance <= 0.0f) {
            msg(player, "This undead is too powerful to bind.", net.minecraft.ChatFormatting.RED); return;
        }

        // nextFloat is in [0,1), and the bind fails when the roll exceeds the chance. At 0.50,
        // rolls above 0.5 fail; at 1.00, binding never fails. The message truncates the chance to
        // a whole percent.
        if (new Random().nextFloat() > chance) {
            msg(player, "Binding failed! (" + (int)(chance * 100) + "% chance)",
                net.minecraft.ChatFormatting.YELLOW);
            return;
        }

        // Discard the currently summoned creature
        TamedCreatureData creature = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get())
            .getTamedCreatureData();
        // Only a creature that is currently summoned is discarded. Binding the same summoned mob
        // again is refused before anything changes.
        if (creature.hasCreature() && creature.isSummoned()) {
            if (target.getUUID().equals(creature.getSummonedUUID())) {
                msg(player, "This undead is already bound to you.", net.minecraft.ChatFormatting.RED); return;
            }
            Entity old = level.getEntity(creature.getSummonedUUID());
            if (old != null) old.discard();
        }

        // Bound undead has doubled HP
        AttributeInstance hp = target.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) {
            // Doubles the base value, so a mob bound more than once keeps doubling. Healing
            // afterwards fills it to the new maximum.
            hp.setBaseValue(hp.getBaseValue() * 2.0);
            target.setHealth(target.getMaxHealth());
        }
        if (target instanceof net.minecraft.world.entity.Mob mob) {
            mob.setTarget(null);
            // AI is switched back on because Avatar turns it off on the creature it uses.
            mob.setNoAi(false);
        }

        creature.setTamedMob(target);
        msg(player, "Bound: " + target.getType().getDescription().getString() + "!",
            net.minecraft.ChatFormatting.GREEN);
    }

    /**
     * The chance falls in steps with the tier gap. For example, player 3 against mob 2 gives 0.75,
     * equal tiers give 0.50, and a mob two or more tiers above gives 0.
     */
    private static float getBindChance(int playerTier, int mobTier) {
        int diff = playerTier - mobTier;
        if (diff >= 2)  return 1.00f;
        if (diff == 1)  return 0.75f;
        if (diff == 0)  return 0.50f;
        if (diff == -1) return 0.25f;
        return 0.00f;
    }

    // ── SUMMON / RECALL ───────────────────────────────────────────────────────

    private static void castSummon(ServerPlayer player, ServerLevel level) {
        if (AvatarFormManager.isInAvatarForm(player)) {
            msg(player, "Cannot use while in avatar form.", net.minecraft.ChatFormatting.RED); return;
        }
        TamedCreatureData creature = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get())
            .getTamedCreatureData();
        if (!creature.hasCreature()) {
            msg(player, "No bound undead to summon.", net.minecraft.ChatFormatting.RED); return;
        }
        // Recall only happens when the creature is flagged as summoned and can also be found in
        // this level. If it is flagged but missing, the else branch summons a new one.
        if (creature.isSummoned() && level.getEntity(creature.getSummonedUUID()) != null) {
            UUID uid = creature.getSummonedUUID();
            if (uid != null) {
                Entity mob = level.getEntity(uid);
                // onDespawn runs before discard so the creature data can record the entity's state
                // while it still exists.
                if (mob instanceof LivingEntity le) creature.onDespawn(le);
                if (mob != null) mob.discard();
            }
            msg(player, creature.getCreatureName() + " returned.",
                net.minecraft.ChatFormatting.GRAY);
        } else {
            creature.summon(player, level).ifPresentOrElse(
                summoned -> msg(player,
                    summoned.getType().getDescription().getString() + " summoned!",
                    net.minecraft.ChatFormatting.GREEN),
                () -> msg(player, "Failed to summon undead.", net.minecraft.ChatFormatting.RED)
            );
        }
    }

    // ── AVATAR ────────────────────────────────────────────────────────────────

    private static void castAvatar(ServerPlayer player, ServerLevel level) {
        if (AvatarFormManager.isInAvatarForm(player)) {
            AvatarFormManager.exit(player); return;
        }
        TamedCreatureData creature = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get())
            .getTamedCreatureData();
        if (!creature.hasCreature()) {
            msg(player, "You have no bound undead.", net.minecraft.ChatFormatting.RED); return;
        }
        if (!creature.isSummoned()) {
            msg(player, "Your bound undead must be summoned first.", net.minecraft.ChatFormatting.RED); return;
        }
        // getEntity returns null when the UUID is not in this level, which leads to the not-found
        // message.
        Entity e = level.getEntity(creature.getSummonedUUID());
        if (e instanceof LivingEntity le) {
            Vec3 beastPos = le.position();
            // The shape key is the entity type's registry id, such as minecraft:zombie.
            String shapeKey = EntityType.getKey(le.getType()).toString();
            UUID   beastId  = le.getUUID();
            le.setInvisible(true);
            if (le instanceof net.minecraft.world.entity.Mob mob) mob.setNoAi(true);
            AvatarFormManager.enterWithAvatar(player, shapeKey, "avatar_bound_undead", beastId);
            // The key is parsed back into a type to find the registry entry's avatar abilities.
            // Any exception is swallowed, so the teleport below still runs even if abilities fail
            // to apply.
            try {
                EntityType<?> type = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                    .getOptional(net.minecraft.resources.ResourceLocation.tryParse(shapeKey))
                    .orElse(null);
                if (type != null)
                    AvatarRegistry.getTamed(type, "bound_undead")
                        .ifPresent(entry ->
                            AvatarFormManager.applyAvatarAbilities(player, entry.avatarAbilities()));
            } catch (Exception ignored) {}
            // Moves the player onto the hidden creature's spot and keeps the player's current
            // rotation.
            player.teleportTo(level, beastPos.x, beastPos.y, beastPos.z,
                java.util.Set.of(), player.getYRot(), player.getXRot());
        } else {
            msg(player, "Could not find your bound undead.", net.minecraft.ChatFormatting.RED);
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static LivingEntity getLookTarget(ServerPlayer player, ServerLevel level, float range) {
        Vec3 eye = player.getEyePosition(); Vec3 look = player.getLookAngle().normalize();
        return level.getEntitiesOfClass(LivingEntity.class,
            new AABB(eye.x - range, eye.y - range, eye.z - range,
                     eye.x + range, eye.y + range, eye.z + range),
            e -> e != player && e.isAlive()
        ).stream().filter(e -> {
            // Aims at the entity's mid-height. A dot product above 0.9 keeps only entities within
            // about 25.8 degrees of the look direction, and the closest one wins.
            Vec3 to = e.position().add(0, e.getBbHeight() / 2f, 0).subtract(eye).normalize();
            return to.dot(look) > 0.9;
        }).min(java.util.Comparator.comparingDouble(e -> e.distanceTo(player))).orElse(null);
    }

    private static void msg(ServerPlayer p, String text, net.minecraft.ChatFormatting color) {
        // Passing true shows the text in the action bar instead of chat.
        p.displayClientMessage(net.minecraft.network.chat.Component.literal(text).withStyle(color), true);
    }
}
