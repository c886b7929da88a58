/*
 * Marks a spot up to 20 blocks along the caster's gaze and, after a one-second warning, drops
 * falling sword projectiles around it. execute resolves the impact point once, and three kinds of
 * scheduled job share it. One redraws a particle ring above the spot through warning and rain. A
 * delayed starter plays thunder and then spawns a blade every RAIN_INTERVAL ticks. Each blade gets
 * its own repeating hit check. A race point of 5 or more picks a diamond sword with blue dust;
 * anything lower picks a golden sword with gold dust.
 */
package de.solvibex.mevo.abilities.divine.white;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityPropertyApplier;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.entity.ModEntities;
import de.solvibex.mevo.entity.custom.ConstructProjectileEntity;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class ConstructBladeFallAbility extends SelectableAbility {

    private static final float RANGE = 20f;
    private static final float AREA_RADIUS = 2.0f;
    /**
     * Warning and rain lengths are in ticks; the ring runs for their sum, 20 + 100 = 120 ticks, so
     * it stays up until the rain ends.
     */
    private static final int WARN_TICKS = 20;
    private static final int RAIN_DURATION = 100;
    private static final int RAIN_INTERVAL = 10;
    private static final float DAMAGE = 2.5f;
    private static final float DROP_SPEED = 0.6f;
    private static final DustParticleOptions GOLD_DUST = new DustParticleOptions(new Vector3f(1.0f, 0.8f, 0.0f), 1.5f);
    private static final DustParticleOptions BLUE_DUST = new DustParticleOptions(new Vector3f(0.2f, 0.8f, 1.0f), 1.5f);

    public ConstructBladeFallAbility() {
        super("construct_blade_fall", 12.0f, 60, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        int tier = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        boolean diamond = tier >= 5;
        ItemStack sword = new ItemStack(diamond ? Items.DIAMOND_SWORD : Items.GOLDEN_SWORD);

        Vec3 eye = sp.getEyePosition();
        Vec3 end = eye.add(sp.getLookAngle().scale(RANGE));
        BlockHitResult hit = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
        // A miss falls back to the far end of the 20-block ray, so aiming at open sky places the
        // impact point in mid-air instead of cancelling.
        Vec3 impact = hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();

        // Ring in the sky above impact
        Vec3 ringCenter = impact.add(0, 4.0, 0);

        DustParticleOptions dust = diamond ? BLUE_DUST : GOLD_DUST;
        int totalDuration = WARN_TICKS + RAIN_DURATION;

        // Draw ring every 2 ticks
        ServerScheduler.scheduleForDuration(0, 2, totalDuration,
                () -> spawnRing(level, ringCenter, dust),
                null, level);

        // Charging sound
        level.playSound(null, impact.x, impact.y, impact.z, SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS, 0.8f, 1.3f);

        // Start blade rain after warning
        ServerScheduler.scheduleDelayed(WARN_TICKS, () -> {
            level.playSound(null, impact.x, impact.y, impact.z, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 0.4f, 2.0f);

            ServerScheduler.scheduleForDuration(0, RAIN_INTERVAL, RAIN_DURATION, () -> {
                // nextDouble lies in [0, 1), so each offset lies in [-2, 2) blocks, e.g. 0.9 gives
                // 0.4 * 4 = 1.6; blades land in a 4x4 square, not inside the drawn circle.
                double ox = (level.random.nextDouble() - 0.5) * 2 * AREA_RADIUS;
                double oz = (level.random.nextDouble() - 0.5) * 2 * AREA_RADIUS;
                Vec3 spawnPos = impact.add(ox, 6.0, oz);

                ConstructProjectileEntity proj = new ConstructProjectileEntity(
                        ModEntities.CONSTRUCT_PROJECTILE.get(), level, sp, sword.copy(), 20);
                proj.setPos(spawnPos);
                proj.setYRot(0f);
                // Pitch 90 points the blade straight down; at 0.6 blocks per tick a blade holding
                // that speed covers the 6-block drop in about ten ticks, inside the 20-run hit
                // window.
                proj.setXRot(90f);
                proj.setDeltaMovement(0, -DROP_SPEED, 0);
                level.addFreshEntity(proj);

                // Hit detection
                boolean[] hit2 = {false};
                ServerScheduler.scheduleRepeating(1, 1, 20, () -> {
                    if (hit2[0] || !proj.isAlive()) { hit2[0] = true; return; }
                    Vec3 cur = proj.position();
                    // The check box is a 0.8-block cube around the blade; every living entity in
                    // it except the caster is hurt on each run it overlaps.
                    AABB box = new AABB(cur.x - 0.4, cur.y - 0.4, cur.z - 0.4, cur.x + 0.4, cur.y + 0.4, cur.z + 0.4);
                    level.getEntitiesOfClass(LivingEntity.class, box, e -> e.isAlive() && e != sp).forEach(victim -> {
                        victim.hurt(level.damageSources().playerAttack(sp), DAMAGE);
                        AbilityPropertyApplier.apply(AbilityProperty.HOLY, sp, victim, level);
                    });
                    // Landing is detected when the blade's centre enters a non-air block, which
                    // triggers a burst and removes the entity.
                    if (!level.getBlockState(BlockPos.containing(cur)).isAir()) {
                        level.sendParticles(dust, cur.x, cur.y, cur.z, 8, 0.3, 0.1, 0.3, 0.05);
                        proj.discard();
                        hit2[0] = true;
                    }
                }, level, () -> !hit2[0] && proj.isAlive());

                // Ground impact burst
                level.sendParticles(dust, impact.x, impact.y + 0.1, impact.z, 12, AREA_RADIUS * 0.8, 0.05, AREA_RADIUS * 0.8, 0.0);
            }, null, level);
        }, level);
    }

    private static void spawnRing(ServerLevel level, Vec3 center, DustParticleOptions dust) {
        // 24 points give 15-degree steps around a circle of AREA_RADIUS at the ring's fixed
        // height.
        int points = 24;
        float radius = AREA_RADIUS;
        for (int i = 0; i < points; i++) {
            double angle = (2 * Math.PI / points) * i;
            double x = center.x + radius * Math.cos(angle);
            double z = center.z + radius * Math.sin(angle);
            level.sendParticles(dust, x, center.y, z, 1, 0, 0, 0, 0);
        }
        // Center star
        level.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z, 4, radius * 0.5, 0.1, radius * 0.5, 0);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}
}
