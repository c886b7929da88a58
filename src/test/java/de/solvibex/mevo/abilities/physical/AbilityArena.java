package de.solvibex.mevo.abilities.physical;

import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.race.EvolutionManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;

/** Issue 5's test set-up: a player of a race on a stone floor of its own, and mobs placed in front of it. */
public final class AbilityArena {

    private static int nextX = 500_000;

    private AbilityArena() {}

    /** A fresh spot (x) for one test's floor, 40 blocks from the last one. */
    public static synchronized int spot() {
        return nextX += 40;
    }

    /** A fresh player of the race at (x, 101, z) on a stone floor, facing +z (south), with full mana. */
    public static ServerPlayer caster(String name, String race, int x, int z) {
        ServerLevel level = TestGame.overworld();
        ServerPlayer known = TestGame.session().getServer().getPlayerList().getPlayerByName(name);
        ServerPlayer player = known != null ? known : TestGame.session().login(name, false);
        for (int dx = -6; dx <= 6; dx++)
            for (int dz = -6; dz <= 12; dz++)
                level.setBlockAndUpdate(new BlockPos(x + dx, 100, z + dz), Blocks.STONE.defaultBlockState());
        EvolutionManager.forceSetRace(player, race);
        player.setHealth(player.getMaxHealth());
        new java.util.ArrayList<>(player.getActiveEffects()).forEach(e -> player.removeEffect(e.getEffect()));
        player.teleportTo(x + 0.5, 101, z + 0.5);
        player.setDeltaMovement(0, 0, 0);
        player.setYRot(0);
        player.setXRot(0);
        player.setYHeadRot(0);
        player.setOnGround(true);
        return player;
    }

    /** A spot far (200 blocks) from all others: for the creature passives, whose aura reaches 64 blocks. */
    public static synchronized int farSpot() {
        return nextX += 200;
    }

    /** Key tests drive the client's player Dev: its screen is closed for them and put back after, with its place. */
    public static Runnable borrowDev() {
        TestGame.session();
        Screen screen = Minecraft.getInstance().screen;
        ServerPlayer dev = TestGame.player();
        double x = dev.getX(), y = dev.getY(), z = dev.getZ();
        Minecraft.getInstance().setScreen(null);
        return () -> {
            TestGame.run("/mevo race clear Dev", "tick 1");
            dev.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, net.minecraft.world.item.ItemStack.EMPTY);
            dev.setNoGravity(false);
            dev.teleportTo(x, y, z);
            Minecraft.getInstance().setScreen(screen);
        };
    }

    public static PlayerMevoData data(ServerPlayer player) {
        return player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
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
        mob.moveTo(player.getX(), player.getY(), player.getZ() + ahead, 180, 0);
        mob.setOnGround(true);
        level.addFreshEntity(mob);
        return mob;
    }

    public static float lost(LivingEntity e) {
        return e.getMaxHealth() - e.getHealth();
    }
}
