/*
 * Creates copies of the potion saved by PotioneerAbility, which stays saved afterwards. When the
 * caster has an active summoned cauldron, it plays 60 ticks of smoke and cloud particles above the
 * cauldron. It then drops five splash copies from 12 blocks up at random points within
 * SPLASH_RADIUS horizontally. Otherwise it gives one copy to the player, dropping it if the
 * inventory has no room.
 */
package de.solvibex.mevo.abilities.arcane.alchemy;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.phys.Vec3;

/**
 * Refinement (15s/100MP).
 * Normal mode: clones last saved Potioneer potion into the player inventory (dropped if full).
 * Cauldron mode: Smoke rises for 1.5 s, clouds gather for 1.5 s, then 5 random splash copies drop.
 */
public class RefinementAbility extends Ability {

    /**
     * The horizontal radius used both for the cloud particles and for the drop points.
     */
    private static final double SPLASH_RADIUS = 6.0;
    private static final int CLOUD_TICKS = 60; // 3s at 20 TPS

    public RefinementAbility() {
        super("refinement", 15.0f, 100, Set.of());
        this.canBeUsedByNPC = false;
    }

    /**
     * Marks the ability as selectable even though it has no sub-abilities of its own.
     */
    @Override
    public boolean isSelectable() { return true; }

    /**
     * Intentionally empty; canBeUsedByNPC is false as well.
     */
    @Override
    protected void executeAsNPC(LivingEntity entity, ServerLevel level) {}

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        Optional<ItemStack> savedOpt = PotioneerAbility.getSavedPotion(player.getUUID());
        if (savedOpt.isEmpty()) {
            player.displayClientMessage(Component.literal("No potion saved in Potioneer.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        ItemStack saved = savedOpt.get();

        // hasActiveCauldron only picks the mode. castCauldron looks the position up again and
        // falls back to the player's position if none is stored.
        boolean hasCauldron = SummonCauldronAbility.hasActiveCauldron(player.getUUID());
        if (hasCauldron) {
            castCauldron(sp, level, saved);
        } else {
            castNormal(sp, level, saved);
        }
    }

    // ── Normal ────────────────────────────────────────────────────────────────

    private static void castNormal(ServerPlayer player, ServerLevel level, ItemStack saved) {
        // Add to inventory, drop if full
        ItemStack copy = saved.copyWithCount(1);
        // If add cannot fit the copy, the same stack is dropped, so the copy is never lost.
        if (!player.getInventory().add(copy)) {
            player.drop(copy, false);
        }
        Vec3 pos = player.position().add(0, 1, 0);
        // Simple visual
        level.sendParticles(ParticleTypes.WITCH, pos.x, pos.y, pos.z, 12, 0.3, 0.5, 0.3, 0.04);

        player.displayClientMessage(
                Component.literal("Refinement: " + saved.getHoverName().getString() + " created.").withStyle(ChatFormatting.AQUA), true);
    }

    // ── Cauldron mode ─────────────────────────────────────────────────────────

    private static void castCauldron(ServerPlayer player, ServerLevel level, ItemStack saved) {
        Vec3 center = player.position();
        // getCenter gives the middle of the cauldron block, which is the base for all particles
        // and drops.
        Vec3 cauldronPos = SummonCauldronAbility.getCauldronPos(player.getUUID()) != null
                ? SummonCauldronAbility.getCauldronPos(player.getUUID()).getCenter()
                : center;

        // Phase 1: smoke above cauldron for 30 ticks (1.5 s)
        int[] tick = { 0 };
        // Runs every tick for 60 ticks, with dropSplashPotions passed as the finish action. The
        // counter splits the run into smoke for ticks 0–29 and clouds from tick 30 on.
        ServerScheduler.scheduleForDuration(0, 1, 60, () -> {
            Random rng = new Random();
            if (tick[0] < 30) {
                // Smoke rising
                for (int i = 0; i < 4; i++) {
                    // The height grows linearly with the tick: tick 15 gives 15/30·10 = 5.0, plus
                    // up to one block of random jitter.
                    double rise = (tick[0] / 30.0) * 10.0 + rng.nextDouble();
                    level.sendParticles(ParticleTypes.LARGE_SMOKE,
                            cauldronPos.x + (rng.nextDouble() - 0.5) * 0.5,
                            cauldronPos.y + rise,
                            cauldronPos.z + (rng.nextDouble() - 0.5) * 0.5,
                            1, 0.1, 0.1, 0.1, 0.02);
                }
            } else {
                // Phase 2: clouds gathering above cauldron
                double cloudHeight = cauldronPos.y + 8.0 + (rng.nextDouble() * 2.0);
                for (int i = 0; i < 6; i++) {
                    double angle = rng.nextDouble() * 2 * Math.PI;
                    // r is uniform in [0, 6), so points cluster toward the center rather than
                    // filling the disc evenly.
                    double r = rng.nextDouble() * SPLASH_RADIUS;
                    level.sendParticles(ParticleTypes.LARGE_SMOKE,
                            cauldronPos.x + r * Math.cos(angle),
                            cloudHeight,
                            cauldronPos.z + r * Math.sin(angle),
                            1, 0.4, 0.2, 0.4, 0.01);
                }
            }
            tick[0]++;
        }, () -> dropSplashPotions(player, level, cauldronPos, saved), level);

        player.displayClientMessage(
                Component.literal("Refinement: Clouds Gathering...").withStyle(ChatFormatting.DARK_GRAY), true);
    }

    private static void dropSplashPotions(ServerPlayer player, ServerLevel level, Vec3 center, ItemStack saved) {
        // Create a splash potion copy from saved
        ItemStack splash = toSplash(saved);
        Random rng = new Random();

        for (int i = 0; i < 5; i++) {
            double angle = rng.nextDouble() * 2 * Math.PI;
            double r = rng.nextDouble() * SPLASH_RADIUS;
            double ox = r * Math.cos(angle);
            double oz = r * Math.sin(angle);
            // Potions start 12 blocks above the cauldron with a downward velocity of 0.8 blocks
            // per tick, and the player is set as the thrower.
            Vec3 spawnPos = center.add(ox, 12.0, oz);

            ThrownPotion thrown = new ThrownPotion(level, player);
            thrown.setItem(splash.copyWithCount(1));
            thrown.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
            thrown.setDeltaMovement(0, -0.8, 0);
            level.addFreshEntity(thrown);
        }

        player.displayClientMessage(
                Component.literal("Refinement: Potions Released!").withStyle(ChatFormatting.GOLD), true);
    }

    private static ItemStack toSplash(ItemStack potion) {
        // Splash and lingering potions are kept as they are, so a lingering potion stays
        // lingering.
        if (potion.is(Items.SPLASH_POTION) || potion.is(Items.LINGERING_POTION)) return potion.copyWithCount(1);
        if (potion.is(Items.POTION)) {
            // A plain potion becomes a splash potion carrying the same potion contents; without
            // contents it is a bare splash potion.
            ItemStack splash = new ItemStack(Items.SPLASH_POTION);
            PotionContents contents = potion.get(DataComponents.POTION_CONTENTS);
            if (contents != null) splash.set(DataComponents.POTION_CONTENTS, contents);
            return splash;
        }
        // Fallback for non-potion items: generic poison splash
        ItemStack fallback = new ItemStack(Items.SPLASH_POTION);
        // Any other item yields a splash potion of poison for 60 ticks at amplifier 0.
        fallback.set(DataComponents.POTION_CONTENTS,
                new PotionContents(Optional.empty(), Optional.empty(), List.of(new MobEffectInstance(MobEffects.POISON, 60, 0))));
        return fallback;
    }
}
