package de.solvibex.mevo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * A fresh player of a race on a stone floor of its own, using its abilities as the game does, and the
 * creatures placed in front of it. {@link #of} gives such a player for one ability, in the selected slot.
 */
public final class AbilityArena {

    /**
     * Floor spots start at x 500,000 and only grow, so each call to spot or farSpot gets new
     * ground.
     */
    private static int nextX = 500_000;
    /**
     * Counts arenas, so each one logs in a player under a name no earlier arena used.
     */
    private static int nextUser;

    public final ServerPlayer player;
    public final ServerLevel level = TestGame.overworld();
    public final String ability;
    public LivingEntity target;
    /** Where the player stood when the scene was set. */
    public final BlockPos start;

    private AbilityArena(String ability) {
        this.ability = ability;
        // n gives the name and the lane. The lane is x = 7000 + n * 64, so n = 3 stands at x 7192.
        // Lanes 64 apart keep the 13-block floors from touching.
        int n = ++nextUser;
        String race = raceWith(ability);
        // Fails here when no race has the ability, rather than at the first use.
        assertNotNull(race, "a race has " + ability);
        // z 30,000 keeps these lanes away from the arcane test lanes at z 7000.
        player = caster("abilityUser" + n, race, 7000 + n * 64, 30_000); // a lane of its own
        start = player.blockPosition();
        PlayerMevoData data = data();
        // A maximum of 10000 covers any ability's cost. fillMana comes after setMaxMana so it
        // fills to the new maximum.
        data.setMaxMana(10000);
        data.fillMana();
        // No grant is needed: raceWith chose a race that has the ability.
        AbilityHandler.assignAbilityToSlot(player, ability, 0);
        data.setSelectedSlot(0);
        // What the setup showed is read off here, so use() returns only what the use shows.
        TestGame.session().output();
    }

    /** A player of a race that has {@code ability} (the race reached by the path that gains it). */
    public static AbilityArena of(String ability) {
        return new AbilityArena(ability);
    }

    /**
     * Returns the first match in registry order. A starting ability gives the race itself, a
     * gained one the path's target race. Returns null when no race has it.
     */
    public static String raceWith(String ability) {
        for (Race race : RaceRegistry.getAllRaces()) {
            if (race.getStartingAbilityIds().contains(ability)) return race.getId();
            for (EvolutionPath path : race.getEvolutionPaths())
                if (path.getAbilitiesGained().contains(ability)) return path.getTargetRaceId();
        }
        return null;
    }

    /** A fresh spot (x) for one test's floor, 40 blocks from the last one. */
    public static synchronized int spot() {
        // synchronized, so parallel tests never share a spot. Each call returns the bumped value,
        // e.g. 500,040 on the first call.
        return nextX += 40;
    }

    /** A spot far (200 blocks) from all others: for the creature passives, whose aura reaches 64 blocks. */
    public static synchronized int farSpot() {
        // 200 blocks is more than three times the 64-block aura, so the auras of two far spots
        // never meet.
        return nextX += 200;
    }

    /** A fresh player of the race at (x, 101, z) on a stone floor, facing +z (south), with full mana. */
    public static ServerPlayer caster(String name, String race, int x, int z) {
        ServerLevel level = TestGame.overworld();
        // A player already logged in under the name is reused, so calling twice with one name does
        // not log in again.
        ServerPlayer known = TestGame.session().getServer().getPlayerList().getPlayerByName(name);
        ServerPlayer player = known != null ? known : TestGame.session().login(name, false);
        // Stone at y 100 from x-6 to x+6 and z-6 to z+12. The floor reaches further ahead (+z),
        // where creatures are placed.
        for (int dx = -6; dx <= 6; dx++)
            for (int dz = -6; dz <= 12; dz++)
                level.setBlockAndUpdate(new BlockPos(x + dx, 100, z + dz), Blocks.STONE.defaultBlockState());
        // Health is filled after the race is set, so it fills to the max health the player has
        // with that race.
        EvolutionManager.forceSetRace(player, race);
        player.setHealth(player.getMaxHealth());
        // Removes from a copy, since removing while iterating the live effect map throws
        // ConcurrentModificationException.
        new java.util.ArrayList<>(player.getActiveEffects()).forEach(e -> player.removeEffect(e.getEffect()));
        // Centred on the block. A yaw of 0 faces +z (south).
        player.teleportTo(x + 0.5, 101, z + 0.5);
        player.setDeltaMovement(0, 0, 0);
        player.setYRot(0);
        player.setXRot(0);
        player.setYHeadRot(0);
        player.setOnGround(true);
        return player;
    }

    /** Key tests drive the client's player Dev: its screen is closed for them and put back after, with its place. */
    public static Runnable borrowDev() {
        // Starts the game first, so the screen read next belongs to a running client.
        TestGame.session();
        Screen screen = Minecraft.getInstance().screen;
        ServerPlayer dev = TestGame.player();
        double x = dev.getX(), y = dev.getY(), z = dev.getZ();
        // No screen is open, so key mappings reach the game while the test runs.
        Minecraft.getInstance().setScreen(null);
        return () -> {
            // Undoes what a key test may leave behind: the race, the held item, no-gravity, the
            // place and the screen.
            TestGame.run("/mevo race clear Dev", "tick 1");
            dev.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, net.minecraft.world.item.ItemStack.EMPTY);
            dev.setNoGravity(false);
            dev.teleportTo(x, y, z);
            Minecraft.getInstance().setScreen(screen);
        };
    }

    /** Lends Dev to each test of a key test class: {@code @ExtendWith(AbilityArena.DevBorrowed.class)}. */
    public static final class DevBorrowed implements BeforeEachCallback, AfterEachCallback {
        /**
         * Set in beforeEach and run in the matching afterEach, so every test gets Dev back.
         */
        private Runnable giveBack;

        @Override public void beforeEach(ExtensionContext context) { giveBack = borrowDev(); }

        @Override public void afterEach(ExtensionContext context) { giveBack.run(); }
    }

    public static PlayerMevoData data(ServerPlayer player) {
        return player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
    }

    public PlayerMevoData data() {
        return data(player);
    }

    /** Equips the ability in slot 0 (granting it first if the race lacks it) and uses it, as key R does. */
    public static void use(ServerPlayer player, String abilityId) {
        AbilityHandler.grantAbility(player, abilityId);
        AbilityHandler.assignAbilityToSlot(player, abilityId, 0);
        data(player).setSelectedSlot(0);
        AbilityHandler.useSelectedAbility(player);
    }

    /** A mob of the type standing `ahead` blocks in front of the player. */
    public static <T extends Mob> T mob(EntityType<T> type, ServerPlayer player, double ahead) {
        ServerLevel level = player.serverLevel();
        T mob = type.create(level);
        // A yaw of 180 faces -z, so the mob looks back at the player.
        mob.moveTo(player.getX(), player.getY(), player.getZ() + ahead, 180, 0);
        mob.setOnGround(true);
        level.addFreshEntity(mob);
        return mob;
    }

    /**
     * The health missing from the maximum: 0 for an unhurt entity.
     */
    public static float lost(LivingEntity e) {
        return e.getMaxHealth() - e.getHealth();
    }

    /** Spawns a creature {@code dz} blocks in front of the player (who faces +z). */
    public <T extends LivingEntity> T spawn(EntityType<T> type, double dz) {
        T e = type.create(level);
        // Only a Mob has an AI flag. Other living entities are just placed.
        if (e instanceof Mob mob) mob.setNoAi(true); // stays where it is put
        e.setPos(player.getX(), player.getY(), player.getZ() + dz);
        level.addFreshEntity(e);
        // The last creature spawned becomes the target that hurt() checks.
        target = e;
        return e;
    }

    public BlockPos feet() {
        return player.blockPosition();
    }

    /** The use-ability key as the server receives it (after the last use's cooldown): the selected slot's ability is used. */
    public String use() {
        // Clearing cooldowns lets one test use the ability again at once.
        player.getData(AttachmentRegistry.COOLDOWN_COMPONENT.get()).clearAll();
        AbilityHandler.useSelectedAbility(player);
        return TestGame.session().output();
    }

    public String useAndTick(int ticks) {
        String out = use();
        TestGame.tick(ticks);
        // The use's messages come first, then what the ticks showed, on a new line.
        return out + "\n" + TestGame.session().output();
    }

    public boolean toggled() {
        // Throws when the id is unknown, and ClassCastException when the ability is not a
        // ToggleAbility.
        return ((ToggleAbility) AbilityHandler.getAbility(ability).orElseThrow()).isToggled(player);
    }

    /** One use turns the toggle on, the next turns it off. */
    public void assertUseTogglesOnAndOff() {
        use();
        assertTrue(toggled());
        use();
        assertFalse(toggled());
    }

    public boolean hurt() {
        // Needs spawn() first; target is null until then.
        return target.getHealth() < target.getMaxHealth();
    }

    public boolean has(Holder<MobEffect> effect) {
        return player.hasEffect(effect);
    }

    public long count(Class<? extends Entity> type) {
        // A 1-block box at the feet widened by 24 each way: 49 blocks across. Subclasses of the
        // type count too.
        return level.getEntitiesOfClass(type, new AABB(player.blockPosition()).inflate(24)).size();
    }

    /** A row of a table: an ability, how to set its scene, and what the player gets. */
    public record Row(String ability, Consumer<AbilityArena> scene, Predicate<Result> result) {
        /**
         * The ability id names the row in parameterized test output.
         */
        @Override public String toString() { return ability; }

        /** A fresh player of the ability, in the row's scene, uses it and waits the ticks: what it gets must hold. */
        public void check(int ticks) {
            // Each check gets a fresh arena and player, so rows never share state.
            AbilityArena a = of(ability);
            scene.accept(a);
            String shown = a.useAndTick(ticks);
            assertTrue(result.test(new Result(a, shown)), shown);
        }
    }

    public record Result(AbilityArena arena, String shown) {}

    public static Row row(String ability, Consumer<AbilityArena> scene, Predicate<Result> result) {
        return new Row(ability, scene, result);
    }
}
