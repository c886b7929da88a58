/*
 * Lets a player mark the nearest living entity they are looking at within 20 blocks, making it
 * glow for 30 seconds. MARKS holds one target per caster. A new cast removes that caster's
 * previous mark first, and the delayed expiry removes a mark only if the caster still marks the
 * same target. Logout also clears the caster's mark. isMarked lets other code ask whether an
 * entity is marked by any caster.
 */
package de.solvibex.mevo.abilities.physical;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class MarkAbility extends Ability {

    private static final float  TARGET_RANGE  = 20f;
    /**
     * 600 ticks, 30 seconds at 20 ticks per second.
     */
    private static final int    MARK_DURATION = 30 * 20;

    // caster UUID → marked target UUID
    private static final Map<UUID, UUID> MARKS = new HashMap<>();

    public MarkAbility() {
        super("mark", 3f, 10, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        LivingEntity target = getLookTarget(player, level);
        if (target == null) {
            player.displayClientMessage(
                    Component.literal("No target in range.").withStyle(ChatFormatting.RED), true);
            return;
        }

        // Remove any previous mark for this caster
        removeMark(sp.getUUID(), level);

        // Apply mark
        target.setGlowingTag(true);
        // Several casters may map to the same target; isMarked checks values, so it stays true
        // while any caster marks it.
        MARKS.put(sp.getUUID(), target.getUUID());

        UUID targetId = target.getUUID();
        ServerScheduler.scheduleDelayed(MARK_DURATION, () -> {
            // only expire this mark, not a newer one placed by the same caster
            if (targetId.equals(MARKS.get(sp.getUUID()))) removeMark(sp.getUUID(), level);
        }, level);

        // Players are named by their profile name, other entities by their entity type's
        // description.
        String name = target instanceof Player p
                ? p.getGameProfile().getName()
                : target.getType().getDescription().getString();

        player.displayClientMessage(
                Component.literal("Marked: " + name).withStyle(ChatFormatting.YELLOW), true);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // NPCs don't use mark
    }

    @Override
    public boolean isSelectable() { return true; }

    /** Returns true if the given entity is currently marked by anyone. */
    public static boolean isMarked(UUID entityId) {
        // containsValue scans every entry, so the cost grows with the number of active marks.
        return MARKS.containsValue(entityId);
    }

    private static void removeMark(UUID casterId, ServerLevel level) {
        UUID targetId = MARKS.remove(casterId);
        if (targetId == null) return;
        // The target is looked up only in the given level; if it isn't found there, the entry is
        // still dropped but its glowing tag is left unchanged.
        Entity e = level.getEntity(targetId);
        if (e != null) e.setGlowingTag(false);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!(sp.level() instanceof ServerLevel level)) return;
        removeMark(sp.getUUID(), level);
    }

    /**
     * Preselects from a 40-block cube around the eyes. It then keeps entities whose centre lies
     * within about 14 degrees of the look direction (dot above 0.97) and picks the closest. Blocks
     * in between are not checked, and cube corners reach beyond 20 blocks.
     */
    private static LivingEntity getLookTarget(Player player, ServerLevel level) {
        Vec3 eye  = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        return level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(
                                eye.x - TARGET_RANGE, eye.y - TARGET_RANGE, eye.z - TARGET_RANGE,
                                eye.x + TARGET_RANGE, eye.y + TARGET_RANGE, eye.z + TARGET_RANGE),
                        e -> e != player && e.isAlive())
                .stream()
                .filter(e -> {
                    Vec3 to = e.position().add(0, e.getBbHeight() / 2.0f, 0).subtract(eye).normalize();
                    return to.dot(look) > 0.97;
                })
                .min(Comparator.comparingDouble(e -> e.distanceTo(player)))
                .orElse(null);
    }
}
