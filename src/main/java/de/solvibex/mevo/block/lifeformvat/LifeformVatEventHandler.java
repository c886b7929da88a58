/*
 * Drives the vat once it is filled. After every server level tick it walks each root that
 * LifeformVatRegistry lists for that level. Vats in HAS_SOUL gain one tick and switch to READY
 * when LifeformVatData reports completion. release and remove are the server side of the menu's
 * two actions, and both first pass ownedVat, which requires the caller to own the vat. release
 * spawns the creature from the stored blood, then resets the data but keeps the new creature's
 * UUID.
 */
package de.solvibex.mevo.block.lifeformvat;

import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.entity.ModEntities;
import de.solvibex.mevo.entity.custom.HumanNPCEntity;
import de.solvibex.mevo.item.DropOfBlood;
import de.solvibex.mevo.race.NpcRaceRegistry;

import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Incubates every filled Lifeform Vat on server ticks and carries out the menu's
 * RELEASE and REMOVE actions (owner only).
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class LifeformVatEventHandler {

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Only server levels hold vat state to advance.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        for (BlockPos root : LifeformVatRegistry.getAllRoots(level)) {
            LifeformVatBlockEntity be = LifeformVatMultiblock.getRootEntity(level, root);
            // Roots without a block entity or data are skipped for this tick and stay in the
            // registry.
            if (be == null || be.getData() == null) continue;
            LifeformVatData data = be.getData();
            if (data.phase != LifeformVatData.Phase.HAS_SOUL) continue;
            // The counter grows by one per level tick only in HAS_SOUL; once the phase becomes
            // READY, the phase check above stops further counting.
            data.incubationTicks++;
            if (data.isIncubationComplete()) data.phase = LifeformVatData.Phase.READY;
            // Marked dirty on every incubation tick so progress is saved.
            be.setChanged();
        }
    }

    /** Releases the grown creature in front of the vat; the vat is empty again. */
    public static void release(ServerPlayer player, ServerLevel level, BlockPos root) {
        LifeformVatBlockEntity vat = ownedVat(player, level, root);
        if (vat == null) return;
        LifeformVatData data = vat.getData();
        if (data.phase != LifeformVatData.Phase.READY) {
            player.displayClientMessage(Component.literal("The lifeform is not ready yet.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Two blocks from the root in its FACING direction; a root at (10, 64, 10) facing north
        // releases at (10, 64, 8).
        BlockPos spawnPos = root.relative(level.getBlockState(root).getValue(LifeformVatBlock.FACING), 2);
        LivingEntity creature = spawnCreature(player, level, data.bloodStack, spawnPos);
        // If no creature could be made, the data is left as it was, so the blood stays in the vat.
        if (creature == null) return;
        // The UUID is set after reset, so reset cannot clear it from the now empty vat.
        data.reset();
        data.spawnedEntityUUID = creature.getUUID();
        vat.setChanged();
        player.displayClientMessage(Component.literal("The lifeform leaves the vat.")
                .withStyle(ChatFormatting.GREEN), true);
    }

    /** Takes the whole vat down. */
    public static void remove(ServerPlayer player, ServerLevel level, BlockPos root) {
        if (ownedVat(player, level, root) == null) return;
        LifeformVatMultiblock.destroy(level, root);
        player.displayClientMessage(Component.literal("The Lifeform Vat dissolves.")
                .withStyle(ChatFormatting.GRAY), true);
    }

    /**
     * Returns null silently when there is no vat or no data, and with a message when the caller is
     * not the owner; callers simply stop on null.
     */
    private static LifeformVatBlockEntity ownedVat(ServerPlayer player, ServerLevel level, BlockPos root) {
        LifeformVatBlockEntity be = LifeformVatMultiblock.getRootEntity(level, root);
        if (be == null || be.getData() == null) return null;
        if (!player.getUUID().equals(be.getData().ownerUUID)) {
            player.displayClientMessage(Component.literal("Only the owner of this vat can do that.")
                    .withStyle(ChatFormatting.RED), true);
            return null;
        }
        return be;
    }

    /** Player blood grows a human NPC (of the donor's race if online); other blood grows its creature. */
    private static LivingEntity spawnCreature(ServerPlayer owner, ServerLevel level, ItemStack blood,
                                              BlockPos pos) {
        LivingEntity spawned;
        if (DropOfBlood.isPlayerBlood(blood)) {
            HumanNPCEntity npc = new HumanNPCEntity(ModEntities.HUMAN_NPC.get(), level);
            // A random race profile is applied first, and the donor's race, if found, then
            // overrides its race id.
            NpcRaceRegistry.pickRandom(new Random()).ifPresent(npc::setProfile);
            UUID donorId = DropOfBlood.getVictimUUID(blood);
            // Only online players are looked up, so an offline donor leaves the random race in
            // place.
            ServerPlayer donor = donorId == null ? null : level.getServer().getPlayerList().getPlayer(donorId);
            if (donor != null) {
                String raceId = donor.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRaceId();
                // An empty race id is ignored, which keeps the random race.
                if (!raceId.isEmpty()) npc.setRaceId(raceId);
            }
            // The donor UUID is stored even when the donor is offline.
            if (donorId != null) npc.setVictimUUID(donorId);
            spawned = npc;
        } else {
            ResourceLocation id = ResourceLocation.tryParse(DropOfBlood.getEntityTypeId(blood));
            EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
            Entity entity = type == null ? null : type.create(level);
            if (!(entity instanceof LivingEntity le)) {
                // id prints as null when the stored type id did not parse.
                owner.sendSystemMessage(Component.literal("[Lifeform] Unknown creature: " + id));
                return null;
            }
            // Hostile creatures only strike back when hurt
            if (le instanceof Monster && le instanceof PathfinderMob pfm) {
                // All target goals are dropped and only retaliation is added back, so the creature
                // picks no target until something hurts it.
                pfm.targetSelector.removeAllGoals(g -> true);
                pfm.targetSelector.addGoal(1, new HurtByTargetGoal(pfm));
            }
            spawned = le;
        }
        // Centred on the block and given the owner's yaw.
        spawned.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, owner.getYRot(), 0f);
        level.addFreshEntity(spawned);
        return spawned;
    }
}
