/*
 * Trades mobility for toughness: a player cast applies Slowness III for 3 seconds and an armor
 * bonus for 5 seconds. It also gives Regeneration for 5 seconds, with armor and Regeneration
 * scaled by the player's race point tier. The armor bonus is a transient modifier under a fixed
 * id, removed by a task scheduled 100 ticks later. The NPC version gives only the slowness and
 * Regeneration I, with no armor.
 */
package de.solvibex.mevo.abilities.physical;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector3f;

public class HardenAbility extends Ability {

    /**
     * A fixed id so the modifier can be found again for removal and replaced on recast.
     */
    private static final ResourceLocation ARMOR_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("mevo", "harden_armor");

    public HardenAbility() {
        super("harden", 15f, 35, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        int tier = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        // T1: +1 armor, Regeneration I
        // each further tier adds +1 armor and one Regeneration level
        int bonus = Math.max(0, tier - 1);
        // Tier 3 gives bonus 2, so +3 armor and amplifier 2 (Regeneration III); tier 1 or below
        // gives +1 and Regeneration I.
        int armorBonus = 1 + bonus;  // +1 at T1 → +5 at T5
        int regenAmp   = 0 + bonus;  // Regen I at T1 → Regen V at T5

        // Amplifier 2 is Slowness III, lasting 60 ticks.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2, false, true, true));

        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        if (armorAttr != null) {
            // Clears a modifier left by an earlier cast still in effect, so the same id is not
            // added twice.
            armorAttr.removeModifier(ARMOR_MOD_ID);
            armorAttr.addTransientModifier(
                    new AttributeModifier(ARMOR_MOD_ID, armorBonus, AttributeModifier.Operation.ADD_VALUE));
            // The attribute is fetched again at removal time, 100 ticks later, and the modifier is
            // removed by its id.
            ServerScheduler.scheduleDelayed(100, () -> {
                var a = player.getAttribute(Attributes.ARMOR);
                if (a != null) a.removeModifier(ARMOR_MOD_ID);
            }, level);
        }

        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, regenAmp, false, true, true));
        level.sendParticles(new DustParticleOptions(new Vector3f(0.6f, 0.6f, 0.6f), 1.2f),
                player.getX(), player.getY() + 1, player.getZ(), 30, 0.4, 0.6, 0.4, 0.02);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        npc.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2, false, true, true));
        npc.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0, false, true, true));
    }
}
