/*
 * Lets a player toggle a view of another living entity's sanity on and off. The on/off state lives
 * in the player's TOGGLE_STATE attachment under the key "vision_sanity": execute flips it, and
 * onEntityTick reads it on every server tick of each player. While it is on, the tick handler
 * switches it off if the ability is no longer known, charges mana upkeep below tier 2, ray-traces
 * for the entity in the crosshair, and writes that entity's sanity (or the player's own) to the
 * action bar on every tick.
 */
package de.solvibex.mevo.abilities.divine.grey;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.attachments.SanityComponent;
import de.solvibex.mevo.attachments.ToggleStateComponent;
import de.solvibex.mevo.network.PacketHandler;

import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Vision: Sanity — looking at an entity shows their sanity percentage.
 *
 * <ul>
 *   <li>Activation costs 5 mana. Below race tier 2 it drains 2 mana/second while active.</li>
 *   <li>No mana upkeep at race tier 2 and above.</li>
 *   <li>Detection range improves with race tier: 7 + (tier − 1) × 5 blocks.</li>
 *   <li>Works on all living entities including unnamed mobs.</li>
 *   <li>Shows the player's own sanity when nothing living is in the crosshair.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class VisionSanityAbility extends Ability {

    /**
     * Range is BASE_RANGE + RANGE_PER_TIER × (tier − 1): tier 1 gives 7 blocks and tier 3 gives
     * 17, while tier 0 shrinks it to 2.
     */
    private static final float BASE_RANGE    = 7f;
    private static final float RANGE_PER_TIER = 5f;
    private static final int   MANA_ON_ACTIVATE = 5;
    private static final int   MANA_PER_SECOND  = 2;

    /** Tier at which the ability has no mana upkeep. */
    private static final int FREE_TIER = 2;

    public VisionSanityAbility() {
        super("vision_sanity", 1f, MANA_ON_ACTIVATE, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        ToggleStateComponent toggles = sp.getData(AttachmentRegistry.TOGGLE_STATE.get());
        // A second use turns the vision off, so the ability acts as a switch rather than a
        // one-shot cast.
        if (toggles.isActive("vision_sanity")) {
            toggles.disable("vision_sanity");
            sp.displayClientMessage(Component.literal("Vision: Sanity deactivated.").withStyle(ChatFormatting.GRAY), true);
        } else {
            toggles.enable("vision_sanity");
            sp.displayClientMessage(Component.literal("Vision: Sanity activated.").withStyle(ChatFormatting.DARK_PURPLE), true);
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // The event fires for every entity, so anything that is not a server-side player is
        // dropped at once.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (sp.level().isClientSide()) return;

        ToggleStateComponent toggles = sp.getData(AttachmentRegistry.TOGGLE_STATE.get());
        if (!toggles.isActive("vision_sanity")) return;

        // A player who has lost the ability has the toggle cleared so it does not stay on.
        if (!sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).knowsAbility("vision_sanity")) {
            toggles.disable("vision_sanity");
            return;
        }

        int tier = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        // getRacePoint is used as the tier; only tiers 0 and 1 pay upkeep.
        if (tier < FREE_TIER) {
            // Consume 2 mana per second (every 20 ticks)
            if (sp.tickCount % 20 == 0) {
                PlayerMevoData data = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
                // Mana is checked before it is taken, so with 1 mana left the vision shuts off and
                // nothing is consumed.
                if (data.getCurrentMana() < MANA_PER_SECOND) {
                    toggles.disable("vision_sanity");
                    sp.displayClientMessage(
                            Component.literal("Vision: Sanity deactivated — out of mana.").withStyle(ChatFormatting.RED),
                            true);
                    // The player data is synced on both the shut-off path and the drain path so
                    // the client sees the new state.
                    PacketHandler.syncPlayerData(sp);
                    return;
                }
                data.consumeMana(MANA_PER_SECOND);
                PacketHandler.syncPlayerData(sp);
            }
        }

        // At tier 2 the range is 7 + 5 × 1 = 12 blocks.
        float range = BASE_RANGE + RANGE_PER_TIER * (tier - 1);
        LivingEntity target = getLookedAtEntity(sp, range);
        if (target != null) {
            // Max sanity is three times max health, so a 20-health target gives 60. A getPercent
            // result of 0.456 rounds to 46%.
            float maxSanity = target.getMaxHealth() * 3f;
            SanityComponent sanity = target.getData(AttachmentRegistry.SANITY.get());
            int pct = Math.round(sanity.getPercent(maxSanity) * 100f);
            // A custom name is shown when set; otherwise the entity type's name is used, so
            // unnamed mobs still get a label.
            String displayName = target.hasCustomName()
                    ? target.getCustomName().getString()
                    : target.getType().getDescription().getString();
            sp.displayClientMessage(
                    Component.literal(displayName + "'s Sanity: " + pct + "%").withStyle(ChatFormatting.GRAY),
                    true);
        } else {
            // No target — show own sanity for reference
            float selfMax = sp.getMaxHealth() * 3f;
            SanityComponent selfSanity = sp.getData(AttachmentRegistry.SANITY.get());
            int selfPct = Math.round(selfSanity.getPercent(selfMax) * 100f);
            // The colour is gray above 50%, yellow from 26 to 50%, and red at 25% or below.
            sp.displayClientMessage(
                    Component.literal("Self Sanity: " + selfPct + "%")
                            .withStyle(selfPct > 50 ? ChatFormatting.GRAY : selfPct > 25 ? ChatFormatting.YELLOW : ChatFormatting.RED),
                    true);
        }
    }

    private static LivingEntity getLookedAtEntity(ServerPlayer sp, float range) {
        Vec3 eye = sp.getEyePosition();
        Vec3 end = eye.add(sp.getLookAngle().scale(range));
        // The ray stops at the first solid block collider and ignores fluids, so entities behind
        // walls are not picked.
        BlockHitResult blockHit = sp.level().clip(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
        Vec3 traceEnd = blockHit.getType() == HitResult.Type.BLOCK
                ? blockHit.getLocation() : end;

        // This is a coarse search box swept along the look direction and grown by one block. Each
        // candidate is then tested exactly against the clipped ray.
        AABB aabb = sp.getBoundingBox().expandTowards(sp.getLookAngle().scale(range)).inflate(1.0);
        double closestDist = Double.MAX_VALUE;
        LivingEntity found = null;
        for (LivingEntity entity : sp.level().getEntitiesOfClass(LivingEntity.class, aabb, e -> e.isAlive() && e != sp)) {
            // Growing each hitbox by 0.3 lets a slightly off-centre aim still count as a hit.
            AABB hitBox = entity.getBoundingBox().inflate(0.3);
            Optional<Vec3> result = hitBox.clip(eye, traceEnd);
            if (result.isPresent()) {
                // Squared distance is enough for comparing hits, and the entity whose hit point is
                // nearest the eye wins.
                double dist = eye.distanceToSqr(result.get());
                if (dist < closestDist) {
                    closestDist = dist;
                    found = entity;
                }
            }
        }
        // Returns null when no living entity lies on the ray, which makes the caller show the
        // player's own sanity.
        return found;
    }

    @Override
    public boolean isSelectable() { return true; }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}
}
