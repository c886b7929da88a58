/*
 * Gives one of three orders to the player's summoned bound mob, chosen by sub-ability index.
 * castSubAbility reads the tamed-creature record from the player's attachment and requires a
 * creature that is currently summoned. It then resolves the stored UUID to a Mob in the caster's
 * level and passes it to a handler. Defend and Attack give the mob an effectively permanent buff
 * whose amplifier is the player's race point minus one, and Rest gives timed Regeneration. Each
 * result, including a failure, is shown on the player's action bar.
 */
package de.solvibex.mevo.abilities.spiritual.death;

import de.solvibex.mevo.abilities.core.AbilityTag;
import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.taming.TamedCreatureData;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import java.util.Comparator;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Command Bound Undead — directs the player's bound summon via sub-selection.
 *
 * Sub-abilities:
 *   0 — Defend   : summon gains Resistance scaled by race points and drops its target
 *   1 — Attack   : summon targets player's look target (or nearest living entity)
 *   2 — Rest     : summon drops its target and gains Regeneration
 */
public class CommandBoundUndeadAbility extends SelectableAbility {

    /**
     * The array order must match the switch indices in castSubAbility: 0 defend, 1 attack, 2 rest.
     */
    private static final String[] SUB_NAMES = {
        "mevo.ability.command_bound_undead.defend",
        "mevo.ability.command_bound_undead.attack",
        "mevo.ability.command_bound_undead.rest"
    };

    public CommandBoundUndeadAbility() {
        super("command_bound_undead", 2f, 10, Set.of());
        this.canBeUsedByNPC = false;
        this.abilityTags    = Set.of(AbilityTag.TAMED);
    }

    @Override
    public String[] getSubAbilityNames() { return SUB_NAMES; }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int index) {
        // Players that are not server players return silently, with no message.
        if (!(player instanceof ServerPlayer sp)) return;
        PlayerMevoData data = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        TamedCreatureData creature = data.getTamedCreatureData();

        // Both checks are needed, because the record can hold a creature that is not summoned
        // right now.
        if (!creature.hasCreature() || !creature.isSummoned()) {
            msg(sp, "No bound undead is summoned.", ChatFormatting.RED);
            return;
        }

        // The lookup is made only in the caster's current level, so a summon in another dimension,
        // or an entity that is not a Mob, gives the not-found message.
        Entity e = level.getEntity(creature.getSummonedUUID());
        if (!(e instanceof Mob mob)) {
            msg(sp, "Could not find your bound undead.", ChatFormatting.RED);
            return;
        }

        // An index outside 0–2 matches no case and does nothing, even after the checks above have
        // passed.
        switch (index) {
            case 0 -> cmdDefend(sp, level, mob);
            case 1 -> cmdAttack(sp, level, mob);
            case 2 -> cmdRest  (sp, level, mob);
        }
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    // ── Sub-ability handlers ──────────────────────────────────────────────────

    private static void cmdDefend(ServerPlayer player, ServerLevel level, Mob mob) {
        // Resistance amplifier scales with race points: amp = racepoint - 1, at least 0
        int amp = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint() - 1;
        // Worked example: race point 3 gives amplifier 2, which is Resistance III. Race point 0
        // gives -1 and race point 1 gives 0, and both end up as 0 (Resistance I). A duration of
        // Integer.MAX_VALUE makes the effect practically permanent, and only its icon is shown.
        mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE,
                Integer.MAX_VALUE, Math.max(0, amp), false, false, true));
        // Clearing the target makes the mob stop chasing whatever it was fighting.
        mob.setTarget(null);
        msg(player, mob.getType().getDescription().getString() + " will defend.", ChatFormatting.AQUA);
    }

    private static void cmdAttack(ServerPlayer player, ServerLevel level, Mob mob) {
        // Try look target first, then nearest living entity around the summon
        LivingEntity target = getLookTarget(player, mob, level, 20f);
        // The fallback searches a box 32 wide and 16 tall around the summon and takes the living
        // entity nearest the summon, leaving out the player and the mob itself. This can pick a
        // passive animal or another player.
        if (target == null) {
            AABB box = new AABB(mob.getX() - 16, mob.getY() - 8, mob.getZ() - 16,
                                mob.getX() + 16, mob.getY() + 8, mob.getZ() + 16);
            target = level.getEntitiesOfClass(LivingEntity.class, box,
                    e -> e != player && e != mob && e.isAlive())
                    .stream().min(Comparator.comparingDouble(e -> e.distanceTo(mob))).orElse(null);
        }

        // Scale damage boost with rank: amp = racepoint - 1
        int amp = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint() - 1;
        // The Strength buff uses the same race-point formula as Defend and is applied before the
        // target check, so the mob gets it even when no target is found.
        mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST,
                Integer.MAX_VALUE, Math.max(0, amp), false, false, true));

        if (target != null) {
            mob.setTarget(target);
            msg(player, mob.getType().getDescription().getString() + " attacks "
                    + target.getDisplayName().getString() + "!", ChatFormatting.RED);
        } else {
            msg(player, mob.getType().getDescription().getString() + " found no target.", ChatFormatting.YELLOW);
        }
    }

    private static void cmdRest(ServerPlayer player, ServerLevel level, Mob mob) {
        mob.setTarget(null);
        mob.addEffect(new MobEffectInstance(MobEffects.REGENERATION,
                10 * 20, 1, false, false, true));
        msg(player, mob.getType().getDescription().getString() + " rests.", ChatFormatting.GREEN);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static LivingEntity getLookTarget(ServerPlayer player, Mob mob, ServerLevel level, float range) {
        // Returns the nearest living entity inside a cube reaching range blocks out from the eyes,
        // counting only entities whose centre lies in the look cone; it returns null when none
        // qualifies. A dot product of unit vectors above 0.9 means less than about 25.8 degrees
        // off the look direction.
        Vec3 eye  = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        AABB box  = new AABB(eye.x - range, eye.y - range, eye.z - range,
                             eye.x + range, eye.y + range, eye.z + range);
        return level.getEntitiesOfClass(LivingEntity.class, box, e -> e != player && e != mob && e.isAlive())
                .stream()
                .filter(e -> {
                    // The aim point is the entity's mid-height rather than its feet, so looking at
                    // a tall target's body still counts.
                    Vec3 to = e.position().add(0, e.getBbHeight() / 2, 0).subtract(eye).normalize();
                    return to.dot(look) > 0.9;
                })
                .min(Comparator.comparingDouble(e -> e.distanceTo(player)))
                .orElse(null);
    }

    private static void msg(ServerPlayer p, String text, ChatFormatting color) {
        // Passing true shows the text on the action bar instead of in chat.
        p.displayClientMessage(Component.literal(text).withStyle(color), true);
    }
}
