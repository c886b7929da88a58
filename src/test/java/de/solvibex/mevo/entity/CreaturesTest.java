/*
 * Tests the mod's entities and NPC fights in the shared overworld. Each test places a freshly made
 * caster at its own spot between x 8000 and 8600 and puts mobs at an offset from it with mob(...).
 * The fight tests then tick the game and read the outcome from health, targets, arrows or
 * AbilityUseTracker records. Summoned helpers, a flame spirit and a frenzy clone, are checked by
 * having their caller hit a mob with its AI off, so any later damage comes from the helper.
 */
package de.solvibex.mevo.entity;

import static de.solvibex.mevo.AbilityArena.caster;
import static de.solvibex.mevo.AbilityArena.mob;
import static de.solvibex.mevo.AbilityArena.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.abilities.arcane.aether.SpiritManager;
import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.abilities.core.AbilityUseTracker;
import de.solvibex.mevo.entity.custom.FrenzyCloneEntity;
import de.solvibex.mevo.entity.custom.HumanNPCEntity;
import de.solvibex.mevo.entity.custom.elemental.LesserFireElementalEntity;
import de.solvibex.mevo.entity.goal.NpcRangedCombatGoal;
import de.solvibex.mevo.race.NpcRaceRegistry;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The mod's creatures summon, tick and render; NPCs fight with their race's abilities; summons act for their callers. */
class CreaturesTest {

    @Test
    void everyEntityTypeSummonsGetsAttributesTicksAndRenders() {
        ServerLevel level = TestGame.overworld();
        // Builds every entity renderer once from a client context, before the loop, keyed by
        // entity type.
        Map<EntityType<?>, EntityRenderer<?>> renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context(
                new EntityRenderDispatcher(Minecraft.getInstance().gameRenderer.getMainCamera()), Minecraft.getInstance().getItemRenderer(), new EntityModelSet()));
        // Each type is placed 10 blocks further east, starting at x 8010, so entities from one
        // iteration do not meet the next.
        int x = 8000;
        for (DeferredHolder<EntityType<?>, ? extends EntityType<?>> holder : ModEntities.ENTITY_TYPES.getEntries()) {
            EntityType<?> type = holder.get();
            x += 10;
            String out = TestGame.run("/summon " + holder.getId() + " " + x + " 101 8000");
            Entity entity;
            // Summonable types must succeed through the command and are then found within one
            // block of the spot; the others must be refused and are created and added directly, so
            // every type still gets tested.
            if (type.canSummon()) {
                assertTrue(out.contains("commands.summon.success"), holder.getId() + ": " + out);
                entity = level.getEntitiesOfClass(Entity.class, new AABB(new BlockPos(x, 101, 8000)).inflate(1), e -> e.getType() == type).get(0);
            } else {
                assertTrue(out.contains("cannot be summoned"), holder.getId() + ": " + out);
                entity = type.create(level);
                entity.moveTo(x, 101, 8000, 0, 0);
                level.addFreshEntity(entity);
            }
            // Only living entities need a default attribute supplier.
            if (entity instanceof LivingEntity) assertTrue(DefaultAttributes.hasSupplier(type), holder.getId() + " has no attributes");
            int age = entity.tickCount;
            TestGame.tick(2);
            // Two ticks must raise tickCount, unless the entity removed itself meanwhile.
            assertTrue(entity.tickCount > age || entity.isRemoved(), holder.getId() + " does not tick");
            @SuppressWarnings("unchecked")
            EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) renderers.get(type);
            assertNotNull(renderer, holder.getId() + " has no renderer");
            // Renders one frame per type; the test fails on a missing renderer or an exception.
            renderer.render(entity, 0, 0.5F, new PoseStack(), renderType -> new VertexConsumer() {}, 0xF000F0);
            // Discarded before the next type so entities do not pile up.
            entity.discard();
        }
    }

    @Test
    void npcPoolFollowsItsRaceChainAndItFightsWithIt() {
        ServerPlayer victim = caster("npcVictim", "mevo:human_apprentice", 8000, 8100);
        HumanNPCEntity npc = mob(ModEntities.HUMAN_NPC.get(), victim, 6);
        // A new NPC must have picked a race with registered profiles; its race id is printed on
        // failure.
        assertFalse(NpcRaceRegistry.getProfilesForRace(npc.getRaceId()).isEmpty(), "a new NPC takes a registered profile: " + npc.getRaceId());
        npc.setProfile(NpcRaceRegistry.getProfilesForRace("mevo:human_scholar").get(0));

        List<String> pool = npc.getAbilityPool().stream().map(Ability::getId).toList();
        assertTrue(pool.contains("gravity_ball"), "gained on the way to scholar: " + pool);
        assertTrue(pool.contains("mana_shoot"), "kept from the apprentice: " + pool);
        assertFalse(pool.contains("weak_blink"), "lost on the way to scholar: " + pool);
        // Every pooled ability must be usable by NPCs and selectable.
        assertTrue(npc.getAbilityPool().stream().allMatch(a -> a.canBeUsedByNPC && a.isSelectable()), pool.toString());
        // The first pooled id must be gravity_ball, blink or divination_player, the abilities the
        // scholar itself brings; orElseThrow also fails if that id is not registered.
        assertTrue(AbilityHandler.getAbility(pool.get(0)).orElseThrow().getId().equals("gravity_ball")
                || List.of("blink", "divination_player").contains(pool.get(0)), "the scholar's own abilities come first: " + pool);

        npc.setHostile(true);
        npc.setTarget(victim);
        AbilityUseTracker.AbilityUseRecord used = null;
        // Polls for up to 60 ticks, one at a time, for a use within 4 blocks of the NPC against
        // the victim at the current game time; the loop ends at the first record.
        for (int i = 0; i < 60 && used == null; i++) {
            TestGame.tick(1);
            used = AbilityUseTracker.getRecentUseNear(npc.position(), victim, 4.0, TestGame.overworld().getGameTime());
        }
        assertNotNull(used, "the NPC used an ability in the fight");
        // The record must name this NPC as caster and an ability from its pool.
        assertEquals(npc, used.caster());
        assertTrue(pool.contains(used.ability().getId()));
    }

    @Test
    void npcCastsASecondAbilityRightAfterAnother() {
        ServerPlayer watcher = caster("twoSpellWatcher", "mevo:human_apprentice", 8600, 8100);
        Mob npc = mob(EntityType.ZOMBIE, watcher, 6);
        // With AI off the zombie casts only through the direct calls below.
        npc.setNoAi(true);
        AbilityHandler.getAbility("mana_bomb").orElseThrow().tryUseAsNPC(npc, TestGame.overworld());
        // Only one tick separates the casts, so the bomb's cooldown would still be running if it
        // held back other abilities.
        TestGame.tick(1);
        AbilityHandler.getAbility("mana_shoot").orElseThrow().tryUseAsNPC(npc, TestGame.overworld());
        // The latest record near the zombie must be the shot, not the bomb.
        AbilityUseTracker.AbilityUseRecord used = AbilityUseTracker.getRecentUseNear(npc.position(), watcher, 4.0, TestGame.overworld().getGameTime());
        assertEquals("mana_shoot", used.ability().getId(), "the bomb's cooldown does not hold the shot back");
        npc.discard();
    }

    @Test
    void rangedNpcKeepsItsDistance() {
        ServerPlayer victim = caster("rangedNpcVictim", "mevo:human_apprentice", 8100, 8100);
        // Invulnerable so the 40-tick fight cannot end with the victim dead; the flag is cleared
        // at the end.
        victim.setInvulnerable(true);
        HumanNPCEntity npc = mob(ModEntities.HUMAN_NPC.get(), victim, 2);
        npc.setProfile(NpcRaceRegistry.getProfilesForRace("mevo:human_magician").get(0)); // the bolts: a ranged pool
        // The magician profile must give the NPC the ranged combat goal.
        assertTrue(npc.goalSelector.getAvailableGoals().stream().anyMatch(w -> w.getGoal() instanceof NpcRangedCombatGoal));
        npc.setTarget(victim);
        TestGame.tick(40);
        // Starting 2 blocks away, the NPC must be over 4 blocks away after 40 ticks.
        assertTrue(npc.distanceTo(victim) > 4.0, "backed off from 2 blocks to " + npc.distanceTo(victim));
        victim.setInvulnerable(false);
    }

    @Test
    void npcTurnsToItsTargetToCast() {
        ServerPlayer victim = caster("npcShotVictim", "mevo:human_apprentice", 8400, 8100);
        HumanNPCEntity npc = mob(ModEntities.HUMAN_NPC.get(), victim, -6); // north of the victim, facing north: away from it
        npc.setProfile(NpcRaceRegistry.getProfilesForRace("mevo:human_apprentice").get(0)); // its pool: mana shoot
        npc.setTarget(victim);
        // Twenty ticks give the NPC time to turn around, cast and land the shot.
        TestGame.tick(20);
        assertTrue(victim.getHealth() < victim.getMaxHealth(), "the mana shot hit");
    }

    @ParameterizedTest
    @ValueSource(strings = {"power_shot", "double_shot"})
    void rangerNpcShotsLeaveTowardsTheTargetAndThePowerShotPointsAtItWhenItLeaves(String shot) {
        ServerPlayer victim = caster("rangerShotVictim", "mevo:human_apprentice", 8500, 8100);
        HumanNPCEntity npc = mob(ModEntities.HUMAN_NPC.get(), victim, -6); // north of the victim
        npc.setProfile(NpcRaceRegistry.getProfilesForRace("mevo:human_ranger").get(0));
        // Trims the pool to the one shot under test, so every arrow comes from it.
        npc.getAbilityPool().removeIf(a -> !a.getId().equals(shot));
        TestGame.tick(1);
        victim.attack(npc); // it backs off sideways and casts at its attacker
        Set<UUID> arrows = new HashSet<>();
        for (int t = 0; t < 30; t++) {
            TestGame.tick(1);
            // Set.add returns false for an arrow already seen, so each arrow is checked once, on
            // the first tick it is found within 4 blocks of the NPC.
            for (Arrow arrow : TestGame.overworld().getEntitiesOfClass(Arrow.class, npc.getBoundingBox().inflate(4), a -> a.getOwner() == npc && arrows.add(a.getUUID())))
            {
                // The victim lies south, toward +z, so a unit velocity with z above 0.9 leaves
                // toward it; for the power shot a dot product above 0.995 allows about 5.7
                // degrees, since acos(0.995) is about 5.7.
                assertTrue(arrow.getDeltaMovement().normalize().z > 0.9, "leaves south, to the victim: " + arrow.getDeltaMovement());
                if (shot.equals("power_shot")) // a few degrees at most off the line from where it starts to the victim
                    assertTrue(arrow.getDeltaMovement().normalize().dot(victim.getEyePosition().subtract(arrow.position()).normalize()) > 0.995,
                            "points at the victim: " + arrow.position() + " " + arrow.getDeltaMovement() + " " + victim.position());
            }
        }
        // Power shot fires one arrow and double shot two over the 30 ticks.
        assertEquals(shot.equals("power_shot") ? 1 : 2, arrows.size());
        npc.discard();
    }

    @Test
    void flameSpiritSpawnsAnElementalThatShootsWhatItsCallerAttacks() {
        ServerPlayer caller = caster("spiritCaller", "mevo:human_elementalist", 8200, 8100);
        use(caller, "summon_flame_spirit");
        // The spirit's UUID is looked up by caller and spirit type and must resolve to a lesser
        // fire elemental in the overworld.
        UUID spiritId = SpiritManager.getSpiritUUID(caller.getUUID(), SpiritManager.SpiritType.FLAME);
        assertInstanceOf(LesserFireElementalEntity.class, TestGame.overworld().getEntity(spiritId));
        Mob target = mob(EntityType.ZOMBIE, caller, 4);
        // The target has no AI, so after the caller's hit only the spirit can hurt it.
        target.setNoAi(true);
        caller.attack(target);
        // Health is read after the caller's own hit, so any further drop over 40 ticks comes from
        // the spirit.
        float afterHit = target.getHealth();
        TestGame.tick(40);
        assertTrue(target.getHealth() < afterHit, "the spirit's shot hit the attacked mob");
        // Removes the caller's spirits so they do not act in later tests.
        SpiritManager.desummonAll(caller.getUUID(), TestGame.overworld());
    }

    @Test
    void frenzyCloneFightsWhatItsOwnerAttacks() {
        ServerPlayer owner = caster("frenzyOwner", "mevo:dhampir", 8300, 8100);
        use(owner, "blood_frenzy");
        // Takes the first clone within 2 blocks of the owner.
        FrenzyCloneEntity clone = TestGame.overworld().getEntitiesOfClass(FrenzyCloneEntity.class, owner.getBoundingBox().inflate(2)).get(0);
        Mob enemy = mob(EntityType.ZOMBIE, owner, 5);
        enemy.setNoAi(true);
        owner.attack(enemy);
        // As in the spirit test, health after the owner's own hit is the baseline for the clone's
        // damage.
        float afterHit = enemy.getHealth();
        TestGame.tick(60);
        // After 60 ticks the clone must be targeting the owner's enemy and have hurt it.
        assertEquals(enemy, clone.getTarget());
        assertTrue(enemy.getHealth() < afterHit, "the clone hit its owner's enemy");
        use(owner, "blood_frenzy"); // back to the body
    }
}
