package de.solvibex.mevo.abilities.passive.blessings;

import de.solvibex.mevo.abilities.PassiveAbility;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Nature Blessed race passive.
 * Players with this passive regenerate while standing on grass or moss or among leaves.
 */
public class NatureBlessedPassive extends PassiveAbility {

    public NatureBlessedPassive(Set<String> allowedRaces) {
        super("nature_blessed_passive", allowedRaces);
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        if (player.hasEffect(MobEffects.REGENERATION)) return; // re-adding it each tick would keep it from healing
        // blockPosition() is the block the feet are in, so below() is the block the player stands
        // on.
        BlockState below = level.getBlockState(player.blockPosition().below());
        if (below.is(Blocks.GRASS_BLOCK) || below.is(Blocks.MOSS_BLOCK) || below.is(BlockTags.LEAVES)) {
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, false, false, false));
        }
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        // This removes every Regeneration effect, not only one this passive gave.
        player.removeEffect(MobEffects.REGENERATION);
    }
}
