/*
 * Drives memoria_passive through the test game with lethal hits and checks where each player ends
 * up. The first test expects a 1000-point mob attack to leave the player alive at 1 health, in
 * THE_DREAMING, counted as in the dreaming but not as sleep-entered. The second expects real
 * deaths, with no dreaming entry, in two cases: a melee kill by another memoria holder, and a mob
 * kill right after the killer's frenzy. Each scenario works at its own x: 13000, 13100 or 13200.
 */
package de.solvibex.mevo.world.dreaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

/** memoria_passive: a death by a mob sends the player into The Dreaming, except when another memoria player or sanity killed it. */
class MemoriaTest {

    /**
     * Logs the named player in, puts it in the overworld at the given x, y 64 and z 13000.5 with
     * yaw and pitch 0, then grants memoria_passive.
     */
    private static ServerPlayer memoria(String name, double x) {
        ServerPlayer p = TestGame.session().login(name, false);
        p.teleportTo(TestGame.overworld(), x, 64, 13_000.5, 0, 0);
        AbilityHandler.grantAbility(p, "memoria_passive");
        return p;
    }

    @Test
    void aMobKillSendsTheMemoriaPlayerIntoTheDreaming() {
        ServerPlayer p = memoria("memoriaMob", 13_000.5);
        ServerLevel level = TestGame.overworld();
        Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
        zombie.setPos(13_002, 64, 13_000);
        level.addFreshEntity(zombie);

        // 1000 damage is far beyond the player's health, so the checks below show the kill turned
        // into survival at exactly 1 health.
        p.hurt(level.damageSources().mobAttack(zombie), 1000f);
        assertTrue(p.isAlive());
        assertEquals(1f, p.getHealth());
        assertEquals(DreamingManager.THE_DREAMING, p.level().dimension());
        assertTrue(DreamingManager.isInDreaming(p.getUUID()));
        assertFalse(DreamingManager.isSleepEntered(p.getUUID()));
        zombie.discard();
        TestGame.session().getServer().getPlayerList().remove(p);
    }

    @Test
    void aKillByAnotherMemoriaPlayerOrRightAfterSanityDamageIsADeath() {
        ServerPlayer killer = memoria("memoriaKiller", 13_100.5);
        ServerPlayer victim = memoria("memoriaVictim", 13_100.5);
        // At 1 health, the single melee hit from the command is lethal.
        victim.setHealth(1f);
        TestGame.run("as memoriaKiller attack memoriaVictim");
        assertTrue(victim.isDeadOrDying());
        assertFalse(DreamingManager.isInDreaming(victim.getUUID()));

        // frenzy (a MIND ability) hits the memoria player, then a mob kills it within a second
        ServerPlayer mad = memoria("memoriaMad", 13_200.5);
        // Mad stands three blocks along +z from where the killer is placed below. Yaw 0 and pitch
        // 0 face the killer level along +z, so mad is straight ahead.
        mad.teleportTo(13_200.5, 64, 13_203.5);
        TestGame.run("/mevo race set memoriaKiller mevo:human_apprentice");
        killer.teleportTo(13_200.5, 64, 13_200.5);
        killer.setYRot(0);
        killer.setXRot(0);
        PlayerMevoData data = killer.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        AbilityHandler.grantAbility(killer, "frenzy");
        // Frenzy goes into whichever slot the data reports as selected, so useSelectedAbility on
        // the next line fires it.
        AbilityHandler.assignAbilityToSlot(killer, "frenzy", data.getSelectedSlot());
        AbilityHandler.useSelectedAbility(killer);
        Zombie zombie = new Zombie(EntityType.ZOMBIE, TestGame.overworld());
        zombie.setPos(13_202, 64, 13_203);
        TestGame.overworld().addFreshEntity(zombie);
        mad.hurt(TestGame.overworld().damageSources().mobAttack(zombie), 1000f);
        assertTrue(mad.isDeadOrDying());
        assertFalse(DreamingManager.isInDreaming(mad.getUUID()));
        zombie.discard();
    }
}
