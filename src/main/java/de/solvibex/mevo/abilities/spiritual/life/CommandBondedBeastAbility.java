/*
 * Gives three orders (defend, attack, rest) to the player's currently summoned beast, found
 * through the TamedCreatureData stored in the player's attachment. castSubAbility resolves the
 * beast and an effect amplifier from the player's race point, then dispatches by sub index. Each
 * order first clears the three effects this class manages, so only one stays active, then applies
 * its own for EFFECT_DUR ticks. Defend and rest drop the beast's target, while attack chooses a
 * target from the player's view or from the mob the player last hurt.
 */
package de.solvibex.mevo.abilities.spiritual.life;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.taming.TamedCreatureData;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import java.util.Comparator;
import java.util.List;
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
 * Command Bonded Beast – directs the summoned creature to defend, attack, or rest.
 *
 * Sub-ability 0 – Defend
 * Sub-ability 1 – Attack
 * Sub-ability 2 – Rest
 *
 * All sub-abilities require a summoned bonded beast (TamedCreatureData).
 * Effect amplifier scales with player MeVo tier (tier-1, minimum 0).
 * Effects last 30 seconds (600 ticks).
 */
public class CommandBondedBeastAbility extends SelectableAbility {

    /**
     * 600 ticks at 20 ticks per second.
     */
    private static final int EFFECT_DUR = 600; // 30 s

    public CommandBondedBeastAbility() {
        super("command_bonded_beast", 2f, 10, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    public String[] getSubAbilityNames() {
        return new String[]{
                "mevo.ability.command_bonded_beast.defend",
                "mevo.ability.command_bonded_beast.attack",
                "mevo.ability.command_bonded_beast.rest"
        };
    }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int sub) {
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        // The beast lookup happens before dispatch, so the "no beast" message appears for any sub
        // index.
        Mob beast = getBeast(serverPlayer, level);
        if (beast == null) {
            player.displayClientMessage(
                    Component.literal("No bonded beast is summoned.").withStyle(ChatFormatting.RED), true);
            return;
        }

        int tier = serverPlayer.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        // Race point minus one, floored at zero. A tier of 0 or 1 gives amplifier 0 (level I), and
        // a tier of 3 gives amplifier 2 (level III).
        int amp  = Math.max(0, tier - 1);

        // Indices outside 0–2 do nothing once a beast has been found.
        switch (sub) {
            case 0 -> defend(serverPlayer, beast, amp);
            case 1 -> attack(serverPlayer, beast, level, amp);
            case 2 -> rest(serverPlayer, beast, amp);
        }
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) { }

    // ── Sub-command logic ─────────────────────────────────────────────────────

    private static void defend(ServerPlayer player, Mob beast, int amp) {
        beast.setTarget(null);
        beast.setAggressive(false);
        clearCombatEffects(beast);
        // The flags make the effect non-ambient, with visible particles and a shown icon.
        beast.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, EFFECT_DUR, amp, false, true, true));
        player.displayClientMessage(
                Component.literal(beast.getType().getDescription().getString() + ": Defending.")
                        .withStyle(ChatFormatting.AQUA), true);
    }

    private static void attack(ServerPlayer player, Mob beast,
                                ServerLevel level, int amp) {
        // Searches 20 blocks out, and the search skips the beast itself.
        LivingEntity target = getLookTarget(player, beast, level, 20f);
        // Falls back to the mob the player last hurt, which may also be null.
        if (target == null) target = player.getLastHurtMob();
        // Stops the beast from targeting itself if the player last hit it.
        if (target == beast) target = null;

        // Without a target the beast's current target and aggression are left as they are, and the
        // message names "nearby enemies".
        if (target != null) {
            beast.setTarget(target);
            beast.setAggressive(true);
        }
        // Clearing first replaces any resistance or regeneration granted by the other orders.
        clearCombatEffects(beast);
        beast.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, EFFECT_DUR, amp, false, true, true));

        String targetName = target != null
                ? target.getType().getDescription().getString()
                : "nearby enemies";
        player.displayClientMessage(
                Component.literal(beast.getType().getDescription().getString() + ": Attacking " + targetName + "!")
                        .withStyle(ChatFormatting.RED), true);
    }

    private static void rest(ServerPlayer player, Mob beast, int amp) {
        beast.setTarget(null);
        beast.setAggressive(false);
        clearCombatEffects(beast);
        beast.addEffect(new MobEffectInstance(MobEffects.REGENERATION, EFFECT_DUR, amp, false, true, true));
        player.displayClientMessage(
                Component.literal(beast.getType().getDescription().getString() + ": Resting.")
                        .withStyle(ChatFormatting.GREEN), true);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /** Returns the player's currently summoned bonded beast, or null if none / not found. */
    private static Mob getBeast(ServerPlayer player, ServerLevel level) {
        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        TamedCreatureData beast = data.getTamedCreatureData();
        // Both flags are required before the level is searched for the UUID.
        if (!beast.hasCreature() || !beast.isSummoned()) return null;
        Entity e = level.getEntity(beast.getSummonedUUID());
        // A found entity that is not a Mob counts as absent, because the orders need Mob methods
        // such as setTarget.
        return (e instanceof Mob m) ? m : null;
    }

    /** Clears all three combat effects before applying the new one (no stacking). */
    private static void clearCombatEffects(Mob beast) {
        // Each order calls this before adding its own effect, so switching orders never leaves two
        // of these effects running together.
        beast.removeEffect(MobEffects.DAMAGE_RESISTANCE);
        beast.removeEffect(MobEffects.DAMAGE_BOOST);
        beast.removeEffect(MobEffects.REGENERATION);
    }

    /** Finds the living entity the player is looking at within the given range. */
    private static LivingEntity getLookTarget(ServerPlayer player, Mob beast, ServerLevel level, float range) {
        // Uses the same 0.9 view cone and nearest-first rule as the taming look check, but also
        // excludes the beast from the candidates.
        Vec3 eye  = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        List<LivingEntity> candidates = level.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(eye.x - range, eye.y - range, eye.z - range,
                         eye.x + range, eye.y + range, eye.z + range),
                e -> e != player && e != beast && e.isAlive());
        return candidates.stream()
                .filter(e -> e.position().add(0, e.getBbHeight() / 2f, 0).subtract(eye).normalize().dot(look) > 0.9)
                .min(Comparator.comparingDouble(e -> e.distanceTo(player)))
                .orElse(null);
    }
}
