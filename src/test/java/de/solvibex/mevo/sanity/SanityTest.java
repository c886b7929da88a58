/*
 * Tests the sanity attachment on living entities. A second player casts the frenzy ability, which
 * must lower Dev's sanity; the new value must match the client cache and rise by 0.2 after 20
 * ticks. Sanity set to fractions of its maximum must give a zombie the matching stage effects. A
 * hit from a fog zone's mob must lower a player's sanity while health stays full. Each test works
 * at its own far-off coordinates, and the first puts back Dev's sanity, effects and position in a
 * finally block.
 */
package de.solvibex.mevo.sanity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.ClientSanityCache;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.attachments.SanityComponent;
import de.solvibex.mevo.entity.ModEntities;
import de.solvibex.mevo.entity.custom.IllusoryFogZoneEntity;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Sanity: lowered by MIND abilities and fog mobs, regenerated each second, its stages' effects on every living entity. */
class SanityTest {

    private static SanityComponent sanity(LivingEntity e) {
        return e.getData(AttachmentRegistry.SANITY.get());
    }

    /**
     * The sanity maximum the tests use is three times max health, e.g. a max health of 20 gives
     * 60; it is passed to the component's getters and setters.
     */
    private static float max(LivingEntity e) {
        return e.getMaxHealth() * 3f;
    }

    @Test
    void aMindAbilityLowersSanityWhichIsSyncedAndRegenerates() {
        ServerPlayer caster = TestGame.session().login("sanityCaster", false);
        ServerPlayer dev = TestGame.player();
        Vec3 devWas = dev.position();
        TestGame.run("/mevo race set sanityCaster mevo:human_apprentice");
        // With yaw 0 and pitch 0 the caster faces along +Z, and Dev stands 3 blocks further along
        // Z, so Dev is straight in front of the caster.
        caster.teleportTo(12_000.5, 64, 12_000.5);
        caster.setYRot(0);
        caster.setXRot(0);
        dev.teleportTo(12_000.5, 64, 12_003.5);
        // Starts Dev at full sanity so any drop below the maximum comes from the ability.
        sanity(dev).setCurrent(max(dev), max(dev));
        try {
            PlayerMevoData data = caster.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
            AbilityHandler.grantAbility(caster, "frenzy");
            AbilityHandler.assignAbilityToSlot(caster, "frenzy", data.getSelectedSlot());
            AbilityHandler.useSelectedAbility(caster);

            float lowered = sanity(dev).getCurrent(max(dev));
            assertTrue(lowered < max(dev));
            // Exact equality with the client cache shows the lowered value was synced without any
            // extra tick.
            assertEquals(lowered, ClientSanityCache.getCurrent());
            TestGame.tick(20); // one regeneration step
            // The regeneration step must add exactly 0.2, on the server and in the client cache
            // alike.
            assertEquals(lowered + 0.2f, sanity(dev).getCurrent(max(dev)), 1e-4f);
            assertEquals(lowered + 0.2f, ClientSanityCache.getCurrent(), 1e-4f);
            // Confusion is the effect the 0.9 row of the stage test expects, so the cast moved Dev
            // out of the top stage.
            assertTrue(dev.hasEffect(MobEffects.CONFUSION));
        } finally {
            // Restores full sanity, effects and position so the shared Dev player does not carry
            // this state into other tests.
            sanity(dev).setCurrent(max(dev), max(dev));
            dev.removeEffect(MobEffects.CONFUSION);
            dev.teleportTo(devWas.x, devWas.y, devWas.z);
        }
    }

    /**
     * Each row sets sanity to a fraction of its maximum, and effects add up as it falls: 0.9 gives
     * only confusion, 0.5 adds darkness and weakness, and 0.2 adds blindness and a health loss
     * from self-harm.
     */
    @ParameterizedTest(name = "sanity at {0}")
    @CsvSource({
            // fraction, confusion, darkness + weakness, blindness + self-harm
            "1.0, false, false, false",
            "0.9, true,  false, false",
            "0.5, true,  true,  false",
            "0.2, true,  true,  true"})
    void stagesApplyTheirEffectsToEveryLivingEntity(float fraction, boolean confusion, boolean darkness, boolean blindness) {
        ServerLevel level = TestGame.overworld();
        Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
        // The x offset of fraction times 100 (12,190 for 0.9, 12,120 for 0.2) gives each row's
        // zombie its own spot.
        zombie.setPos(12_100 + fraction * 100, 64, 12_100);
        level.addFreshEntity(zombie);
        sanity(zombie).setCurrent(max(zombie) * fraction, max(zombie));
        // Health before the ticks; at the lowest stage self-harm must make it drop, and at the
        // others it must not.
        float health = zombie.getHealth();
        TestGame.tick(20);
        assertEquals(confusion, zombie.hasEffect(MobEffects.CONFUSION));
        assertEquals(darkness, zombie.hasEffect(MobEffects.DARKNESS));
        assertEquals(darkness, zombie.hasEffect(MobEffects.WEAKNESS));
        assertEquals(blindness, zombie.hasEffect(MobEffects.BLINDNESS));
        assertEquals(blindness, zombie.getHealth() < health);
        zombie.discard();
    }

    @Test
    void aFogMobsHitLowersSanityInsteadOfHealth() {
        ServerPlayer p = TestGame.session().login("sanityFogged", false);
        ServerLevel level = TestGame.overworld();
        p.teleportTo(12_300.5, 64, 12_300.5);
        IllusoryFogZoneEntity zone = new IllusoryFogZoneEntity(ModEntities.ILLUSORY_FOG_ZONE.get(), level);
        zone.setPos(12_300.5, 64, 12_300.5);
        level.addFreshEntity(zone);
        TestGame.tick(41); // a fog mob every 40 ticks while a player is near
        // Fog mobs are found within 16 blocks of the zone by asking the zone whether each mob's
        // UUID belongs to it.
        List<Mob> mobs = level.getEntitiesOfClass(Mob.class, new AABB(zone.blockPosition()).inflate(16),
                m -> IllusoryFogZoneEntity.isFogMob(m.getUUID(), zone));
        assertFalse(mobs.isEmpty());

        // Full health and full sanity are set after the mob spawned, so the hit's effect on each
        // can be measured alone.
        p.setHealth(p.getMaxHealth());
        sanity(p).setCurrent(max(p), max(p));
        TestGame.tick(20); // past the hurt cooldown
        p.hurt(level.damageSources().mobAttack(mobs.get(0)), 3f);
        // Health stays at its maximum because the hit is taken from sanity instead.
        assertEquals(p.getMaxHealth(), p.getHealth());
        assertTrue(sanity(p).getCurrent(max(p)) < max(p));
        // Removes the zone and its mobs so they do not spawn or attack during later tests.
        zone.discard();
        mobs.forEach(Mob::discard);
    }
}
