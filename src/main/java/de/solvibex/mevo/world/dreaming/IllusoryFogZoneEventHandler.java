package de.solvibex.mevo.world.dreaming;

import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.entity.ModEntities;
import de.solvibex.mevo.entity.custom.IllusoryFogZoneEntity;
import de.solvibex.mevo.network.packets.toClient.SyncSanityPacket;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Spawns {@link IllusoryFogZoneEntity} fields at random chunks in The Dreaming
 * when new chunks are generated, and redirects damage dealt by fog mobs to sanity.
 *
 * Mechanics:
 * - Each newly generated chunk has a 1/3 (~33%) chance of getting one fog zone entity.
 * - Minimum distance between fog zones is 48 blocks (3 chunks) to avoid stacking.
 * - Damage dealt by a mob belonging to a nearby fog zone is cancelled and applied
 *   to the victim's sanity instead.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class IllusoryFogZoneEventHandler {

    /** 1/3 chance of spawning a fog zone when a new chunk is generated. */
    private static final float SPAWN_CHANCE = 1f / 3f;

    /** Minimum block distance between fog zone entities. */
    private static final int MIN_SEPARATION = 48;

    /**
     * Unseeded, so whether a chunk gets a zone does not follow from the world seed.
     */
    private static final Random RNG = new Random();

    // ── Auto-spawning ───────────────────────────────────────────────

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Only the server adds entities, so client-side chunk loads are ignored.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only spawn in the Dreaming dimension
        if (level.dimension() != DreamingManager.THE_DREAMING) return;
        // Chunks that are not full LevelChunks never get a zone.
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;
        // Saved chunks keep their zones; their entities load later, so only roll for new chunks
        if (!event.isNewChunk()) return;

        // The middle block of chunk X = 2 is block 2 * 16 + 8 = 40, so a ±8 box spans blocks 32 to
        // 48 and covers the whole chunk column.
        ChunkPos chunkPos = chunk.getPos();
        double midX = chunkPos.getMiddleBlockX();
        double midZ = chunkPos.getMiddleBlockZ();

        // Check for existing fog zone entities in this chunk
        boolean alreadyHasZone = !level.getEntitiesOfClass(
                IllusoryFogZoneEntity.class,
                new AABB(midX - 8, level.getMinBuildHeight(), midZ - 8,
                         midX + 8, level.getMaxBuildHeight(), midZ + 8)
        ).isEmpty();
        // This box lies inside the MIN_SEPARATION box below, so any zone it finds would also be
        // found by that check.
        if (alreadyHasZone) return;

        // Roll the dice
        if (RNG.nextFloat() > SPAWN_CHANCE) return;

        // Check minimum separation from all other fog zones
        boolean tooClose = !level.getEntitiesOfClass(
                IllusoryFogZoneEntity.class,
                new AABB(midX - MIN_SEPARATION, level.getMinBuildHeight(), midZ - MIN_SEPARATION,
                         midX + MIN_SEPARATION, level.getMaxBuildHeight(), midZ + MIN_SEPARATION)
        ).isEmpty();
        // The box is square, so along a diagonal another zone may sit up to 48 * √2 ≈ 68 blocks
        // away and still block the spawn.
        if (tooClose) return;

        // Find the surface Y at the chunk centre
        BlockPos surfacePos = level.getHeightmapPos(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos((int) midX, 0, (int) midZ)
        );
        // Don't spawn at the bottom of the world
        if (surfacePos.getY() <= level.getMinBuildHeight() + 1) return;
        // Don't spawn at the top of the world
        if (surfacePos.getY() >= level.getMaxBuildHeight() - 1) return;

        // Reached only when the heightmap found a surface strictly inside the build range; a
        // column with no blocks reports the minimum height and is skipped above.
        IllusoryFogZoneEntity zone = new IllusoryFogZoneEntity(
                ModEntities.ILLUSORY_FOG_ZONE.get(), level);
        zone.setPos(midX, surfacePos.getY(), midZ);
        level.addFreshEntity(zone);
    }

    // ── Fog mob hits → sanity damage ────────────────────────────────

    /**
     * When a mob belonging to a nearby fog zone deals damage, the damage is
     * cancelled and applied to the victim's sanity instead.
     *
     * We look for fog zones around the attacker and ask each one whether the
     * attacker is one of its mobs.
     */
    @SubscribeEvent
    public static void onFogZoneMobHit(LivingIncomingDamageEvent event) {
        // Zone lookups run only on the server; client-side damage events pass through untouched.
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;

        var source = event.getSource();

        // getEntity is the causing entity, so a projectile shot by a fog mob also counts. It is
        // null for environmental damage, which then fails the check.
        Entity attacker = source.getEntity();
        if (!(attacker instanceof LivingEntity attackerLiving)) return;

        // Check if attacker is near any fog zone
        Vec3 atkPos = attacker.position();
        // Look for a fog zone within 12 blocks horizontally, 10 vertically
        boolean isFogMob = level.getEntitiesOfClass(IllusoryFogZoneEntity.class,
                        new AABB(atkPos.x - 12, atkPos.y - 10, atkPos.z - 12,
                                 atkPos.x + 12, atkPos.y + 10, atkPos.z + 12))
                .stream()
                .anyMatch(zone -> IllusoryFogZoneEntity.isFogMob(attacker.getUUID(), zone));
        // The search box around the attacker is 24 × 20 × 24 blocks. A fog mob that strays beyond
        // it deals normal health damage.
        if (!isFogMob) return;

        // The event's own damage amount is thrown away. Sanity loss comes from the attacker's
        // ATTACK_DAMAGE attribute instead.
        LivingEntity victim = event.getEntity();

        // Cancel the original damage and apply it to sanity instead
        event.setCanceled(true);

        // Compute damage through the sanity system rather than vanilla health:
        // The fog mob's raw attack damage lowers the victim's sanity instead.
        float atkDmg = (float) attackerLiving.getAttributeValue(
                net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);

        // For example, a victim with 20 max health has a sanity cap of 60.
        float maxSanity = victim.getMaxHealth() * 3.0F;
        var sanity = victim.getData(AttachmentRegistry.SANITY.get());
        float armor = (float) victim.getAttributeValue(
                net.minecraft.world.entity.ai.attributes.Attributes.ARMOR);
        // Armour reduces sanity damage too
        sanity.damage(atkDmg, armor, maxSanity);

        // Only players receive the sync packet. Other victims change on the server alone.
        if (victim instanceof net.minecraft.server.level.ServerPlayer vp) {
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(vp,
                    new SyncSanityPacket(sanity.getCurrent(maxSanity), maxSanity));
        }
    }
}
