/*
 * Deals a close-range bite and heals the biter for half the damage the target actually takes.
 * execute picks the nearest living entity in front of the player and hands it to applyBite.
 * applyBite records a target-to-biter link in PENDING_HEALS around the hurt call. The static
 * damage handler consumes that link, reads the final damage and schedules the heal.
 */
package de.solvibex.mevo.abilities.racial;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Bite ability — stand close to an entity, deal damage, and heal yourself for 50% of the hit.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class BiteAbility extends SelectableAbility {

    private static final float DAMAGE      = 1.5f;
    private static final float HEAL_MULT   = 0.5f;
    private static final double RANGE      = 1.5;

    /**
     * Maps the bitten entity's UUID to the biter's UUID; entries are put and removed within a
     * single applyBite call.
     */
    private static final Map<UUID, UUID> PENDING_HEALS = new HashMap<>();

    public BiteAbility() {
        super("bite", 5.0f, 30, Set.of());
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        Vec3 eye = sp.getEyePosition();
        Vec3 look = sp.getLookAngle().normalize();

        // Candidates lie in a 3×3×3 box centred on the eye. A dot product above 0.5 keeps those
        // whose body centre is within about 60 degrees of the look direction, and the closest one
        // is chosen.
        LivingEntity target = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(eye.x - RANGE, eye.y - RANGE, eye.z - RANGE,
                        eye.x + RANGE, eye.y + RANGE, eye.z + RANGE),
                e -> e != sp && e.isAlive()
                        && e.position().add(0, e.getBbHeight() / 2, 0)
                        .subtract(eye).normalize().dot(look) > 0.5)
                .stream().min(Comparator.comparingDouble(e -> e.distanceTo(sp)))
                .orElse(null);

        if (target == null) {
            sp.displayClientMessage(Component.literal("No target in range.").withStyle(ChatFormatting.RED), true);
            return;
        }

        applyBite(sp, target, level);
    }

    /**
     * Public and static, so other code can apply a bite to a chosen target without the targeting
     * in execute.
     */
    public static void applyBite(ServerPlayer sp, LivingEntity target, ServerLevel level) {
        PENDING_HEALS.put(target.getUUID(), sp.getUUID());
        target.hurt(level.damageSources().playerAttack(sp), DAMAGE);
        // Drop the entry if the bite dealt no damage, so a later hit does not heal the biter
        PENDING_HEALS.remove(target.getUUID());
        level.sendParticles(ParticleTypes.DAMAGE_INDICATOR,
                target.getX(), target.getY() + target.getBbHeight() / 2, target.getZ(),
                4, 0.2, 0.2, 0.2, 0.05);
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Pre event) {
        UUID targetUUID = event.getEntity().getUUID();
        // Removing the entry here means one bite heals at most once.
        UUID casterUUID = PENDING_HEALS.remove(targetUUID);
        if (casterUUID == null) return;

        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        ServerPlayer caster = level.getServer().getPlayerList().getPlayer(casterUUID);
        if (caster == null) return;

        // getNewDamage is the amount after reductions, so armour lowers the heal. For example, a
        // 1.5 hit that lands unreduced heals 0.75.
        float healAmount = event.getNewDamage() * HEAL_MULT;

        // The heal runs through the scheduler with a delay of 1 rather than inside the damage
        // event, and it is capped at the caster's max health.
        ServerScheduler.scheduleDelayed(1, () -> {
            float newHealth = Math.min(caster.getMaxHealth(), caster.getHealth() + healAmount);
            caster.setHealth(newHealth);
            level.sendParticles(ParticleTypes.HEART,
                    caster.getX(), caster.getY() + 1.0, caster.getZ(),
                    3, 0.3, 0.3, 0.3, 0.05);
        }, level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}
}
