/*
 * Dashes a player forward along their flat look direction. For a few scheduled ticks it damages
 * each living entity overlapping a box around the player, once per entity, with a 33 percent bleed
 * roll. A shared UUID set marks the player as invulnerable from the start of the dash. The damage
 * listener cancels incoming damage for players in the set, and the scheduler's end callback or a
 * logout removes the entry. The NPC path does nothing.
 */
package de.solvibex.mevo.abilities.physical;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.WeaponType;
import de.solvibex.mevo.effect.BleedHelper;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Thrust — dash forward dealing damage + 33% bleed chance.
 * Grants invulnerability during the dash via LivingIncomingDamageEvent cancellation.
 */
@EventBusSubscriber(modid = "mevo",
        bus = EventBusSubscriber.Bus.GAME)
public class ThrustAbility extends SelectableAbility {

    private static final double DASH_SPEED = 1.2;
    private static final int    DASH_TICKS = 4;
    /**
     * Base damage per hit, multiplied by the player's equipment multiplier when dealt.
     */
    private static final float  DAMAGE     = 1.75f;

    /** UUIDs currently invulnerable from Thrust. */
    private static final Set<UUID> INVULNERABLE = new HashSet<>();

    public ThrustAbility() {
        super("thrust", 6.0f, 45, Set.of());
        this.requiredWeaponTypes = Set.of(WeaponType.SWORD, WeaponType.TRIDENT);
        this.canBeUsedByNPC      = true;
        this.hasOptimalDistance  = true;
        this.optimalDistance     = 3.0f;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        UUID pid = sp.getUUID();
        Vec3 look = sp.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z).normalize();
        // Velocity is set only once, and the scheduled ticks just sample where the player has
        // moved to. The small 0.1 upward part lifts the player slightly, and hurtMarked makes the
        // server send the new velocity to the client.
        sp.setDeltaMovement(flat.x * DASH_SPEED, 0.1, flat.z * DASH_SPEED);
        sp.hurtMarked = true;
        // The entry is added before scheduling so protection starts with the dash. The end
        // callback is the matching removal.
        INVULNERABLE.add(pid);

        // A new set for each dash, so an entity is hit at most once per dash but can be hit again
        // on the next use.
        HashSet<UUID> alreadyHit = new HashSet<>();

        ServerScheduler.scheduleForDuration(0, 1, DASH_TICKS,
                () -> {
                    Vec3 pos = sp.position();
                    level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                            pos.x, pos.y + 1.0, pos.z, 1, 0.2, 0.3, 0.2, 0);
                    level.sendParticles(ParticleTypes.CRIT,
                            pos.x, pos.y + 1.0, pos.z, 2, 0.1, 0.2, 0.1, 0.02);
                    // The box spans 0.6 blocks to each side and runs from just below the feet to 2
                    // blocks up, roughly a player-sized column at the current position.
                    level.getEntitiesOfClass(LivingEntity.class,
                                    new AABB(
                                            pos.x - 0.6, pos.y - 0.3, pos.z - 0.6,
                                            pos.x + 0.6, pos.y + 2.0, pos.z + 0.6),
                                    e -> e != sp && e.isAlive() && !alreadyHit.contains(e.getUUID()))
                            .forEach(e -> {
                                alreadyHit.add(e.getUUID());
                                e.hurt(level.damageSources().playerAttack(sp),
                                        DAMAGE * getEquipmentDamageMultiplier(sp));
                                reportHit(e, DAMAGE);
                                if (Math.random() < 0.33)
                                    BleedHelper.apply(e);
                                level.sendParticles(
                                        ParticleTypes.CRIT,
                                        e.getX(), e.getY() + 1.0, e.getZ(),
                                        5, 0.2, 0.2, 0.2, 0.05);
                            });
                },
                () -> INVULNERABLE.remove(pid), level);
    }

    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (INVULNERABLE.contains(player.getUUID())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears the flag if the player leaves mid-dash, so the set does not keep their UUID.
        INVULNERABLE.remove(event.getEntity().getUUID());
    }

    @Override protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}
}
