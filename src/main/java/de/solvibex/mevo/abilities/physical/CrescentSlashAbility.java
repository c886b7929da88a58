/*
 * Fires two crescent projectiles from a server player, one at once and one 10 ticks later through
 * the scheduler, while NPC use does nothing. Each shot reads the look direction at the moment it
 * spawns, so turning between shots aims the second one elsewhere.
 */
package de.solvibex.mevo.abilities.physical;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.WeaponType;
import de.solvibex.mevo.entity.custom.CrescentEntity;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Fires a crescent wave projectile in the look direction at 0.7 blocks/tick.
 * After 10 ticks it fires a second one automatically.
 * Sword or trident only. Not used by NPC.
 */
public class CrescentSlashAbility extends SelectableAbility {

    private static final double SPEED = 0.7;
    private static final int DELAY = 10;

    public CrescentSlashAbility() {
        super("crescent_slash", 6.0f, 50, Set.of());
        this.requiredWeaponTypes = Set.of(WeaponType.SWORD, WeaponType.TRIDENT);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        spawnCrescent(sp, level);
        ServerScheduler.scheduleDelayed(DELAY, () -> spawnCrescent(sp, level), level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) { /* not used by NPCs */ }

    private static void spawnCrescent(ServerPlayer player, ServerLevel level) {
        Vec3 dir   = player.getLookAngle().normalize();
        // Spawns at body mid-height, 0.8 blocks ahead along the look vector, clear of the shooter.
        Vec3 spawn = player.position().add(0, player.getBbHeight() * 0.5, 0)
                .add(dir.scale(0.8));

        CrescentEntity crescent = new CrescentEntity(level, player);
        crescent.setPos(spawn.x, spawn.y, spawn.z);
        crescent.setDeltaMovement(dir.scale(SPEED));

        // Orient toward travel direction
        float yaw = (float) Math.toDegrees(Math.atan2(-dir.x, dir.z));
        // Yaw from atan2(-x, z) follows Minecraft's convention: direction (0,0,1) gives 0 degrees
        // and (-1,0,0) gives 90. Looking up makes dir.y positive and pitch negative, as in
        // vanilla.
        float pitch = (float) Math.toDegrees(Math.asin(-dir.y));
        crescent.setYRot(yaw);
        crescent.setXRot(pitch);
        // Matching the previous-tick rotations to the new ones stops the first rendered frame from
        // interpolating from zero.
        crescent.yRotO = crescent.getYRot();
        crescent.xRotO = crescent.getXRot();

        level.addFreshEntity(crescent);
    }
}
