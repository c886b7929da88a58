/*
 * Picks the nearest living player the user is roughly looking at, within a small box around their
 * eyes, and passes the pair to PartyManager.handleUse. If nobody fits, the user is told so in a
 * red action-bar message.
 */
package de.solvibex.mevo.abilities.common;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.party.PartyManager;

import java.util.Comparator;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Because canBeUsedByNPC is false and executeAsNPC is empty, only players can use this ability.
 */
public class PartyAbility extends SelectableAbility {

    /**
     * This is the half-width of a cube around the eyes, so a player in a corner of it can be up to
     * about 8.66 blocks away.
     */
    private static final double RANGE = 5.0;

    public PartyAbility() {
        super("party", 0.5f, 0, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        Vec3 eye  = sp.getEyePosition();
        Vec3 look = sp.getLookAngle().normalize();
        // Nearest living player roughly in the look direction
        ServerPlayer target = level.getEntitiesOfClass(ServerPlayer.class,
                new AABB(eye.x - RANGE, eye.y - RANGE, eye.z - RANGE,
                         eye.x + RANGE, eye.y + RANGE, eye.z + RANGE),
                e -> e != sp && e.isAlive())
                .stream()
                .filter(e -> e.position().add(0, e.getBbHeight() / 2f, 0).subtract(eye)
                        .normalize().dot(look) > 0.85)
                .min(Comparator.comparingDouble(e -> e.distanceTo(sp)))
                .orElse(null);
        if (target == null) {
            sp.displayClientMessage(Component.literal("No player in range.").withStyle(ChatFormatting.RED), true);
            return;
        }
        PartyManager.handleUse(sp, target);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}
}
