package de.solvibex.mevo.abilities.racial;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.abilities.core.ToggleAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.race.EvolutionManager;
import de.solvibex.mevo.race.EvolutionPath;
import de.solvibex.mevo.race.Race;
import de.solvibex.mevo.race.RaceRegistry;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/** Issue 7: a fresh player of a race that has the ability, on its own patch of ground, using it as the game does. */
public final class I7Arena {

    private static int next;

    public final ServerPlayer player;
    public final ServerLevel level = TestGame.overworld();
    public final String ability;
    public LivingEntity target;
    /** Where the player stood when the scene was set. */
    public final BlockPos start;

    private I7Arena(String ability) {
        this.ability = ability;
        int n = ++next;
        player = TestGame.session().login("i7p" + n, false);
        int x = 7000 + n * 64;
        player.setPos(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, 30_000), 30_000.5); // a lane of its own
        player.setYRot(0);
        player.setXRot(0);
        start = player.blockPosition();
        String race = raceWith(ability);
        assertNotNull(race, "a race has " + ability);
        EvolutionManager.forceSetRace(player, race);
        PlayerMevoData data = data();
        data.setMaxMana(10000);
        data.fillMana();
        AbilityHandler.assignAbilityToSlot(player, ability, 0);
        data.setSelectedSlot(0);
        TestGame.session().output();
    }

    /** A player of a race that has {@code ability} (the race reached by the path that gains it). */
    public static I7Arena of(String ability) {
        return new I7Arena(ability);
    }

    public static String raceWith(String ability) {
        for (Race race : RaceRegistry.getAllRaces()) {
            if (race.getStartingAbilityIds().contains(ability)) return race.getId();
            for (EvolutionPath path : race.getEvolutionPaths())
                if (path.getAbilitiesGained().contains(ability)) return path.getTargetRaceId();
        }
        return null;
    }

    public PlayerMevoData data() {
        return player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
    }

    /** Spawns a creature {@code dz} blocks in front of the player (who faces +z). */
    public <T extends LivingEntity> T spawn(EntityType<T> type, double dz) {
        T e = type.create(level);
        if (e instanceof Mob mob) mob.setNoAi(true); // stays where it is put
        e.setPos(player.getX(), player.getY(), player.getZ() + dz);
        level.addFreshEntity(e);
        target = e;
        return e;
    }

    public BlockPos feet() {
        return player.blockPosition();
    }

    /** The use-ability key as the server receives it (after the last use's cooldown): the selected slot's ability is used. */
    public String use() {
        player.getData(AttachmentRegistry.COOLDOWN_COMPONENT.get()).clearAll();
        AbilityHandler.useSelectedAbility(player);
        return TestGame.session().output();
    }

    public String useAndTick(int ticks) {
        String out = use();
        TestGame.tick(ticks);
        return out + "\n" + TestGame.session().output();
    }

    public boolean toggled() {
        return ((ToggleAbility) AbilityHandler.getAbility(ability).orElseThrow()).isToggled(player);
    }

    public boolean hurt() {
        return target.getHealth() < target.getMaxHealth();
    }

    public boolean has(Holder<MobEffect> effect) {
        return player.hasEffect(effect);
    }

    public long count(Class<? extends Entity> type) {
        return level.getEntitiesOfClass(type, new AABB(player.blockPosition()).inflate(24)).size();
    }

    /** A row of a table: an ability, how to set its scene, and what the player gets. */
    public record Row(String ability, Consumer<I7Arena> scene, Predicate<Result> result) {
        @Override public String toString() { return ability; }
    }

    public record Result(I7Arena arena, String shown) {}

    public static Row row(String ability, Consumer<I7Arena> scene, Predicate<Result> result) {
        return new Row(ability, scene, result);
    }
}
