/*
 * Toggles a player's domain: the first use builds a ragged disc of black concrete eight blocks
 * above the player, with scattered light blocks under it, and the next use puts back every block
 * it replaced. Per-owner state lives in four static maps keyed by player UUID, which summon fills
 * together and desummon empties together; an entry in PLACED is what marks a domain as active. A
 * repeating task spawns star particles until PLACED stops holding that summon's set. The static
 * queries read CENTERS to test whether a player stands under a domain or is shielded from
 * divination, and logout triggers desummon.
 */
package de.solvibex.mevo.abilities.arcane.mystery;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.AbilityTag;
import de.solvibex.mevo.abilities.core.AbilityTagHandler;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.util.scheduling.ServerScheduler;
import de.solvibex.mevo.world.PassthroughBlockRegistry;
import de.solvibex.mevo.world.RegionSnapshot;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.joml.Vector3f;

/**
 * Starry Sky — Domain. Schwarze Wolkenscheibe mit Radius 12 über dem Spieler,
 * darunter Sternpartikel. Kann Wahrsagen auf Spieler im Radius stören.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class DomainStarrySkyAbility extends Ability {

    public static final String ABILITY_ID = "domain_starry_sky";
    /**
     * Used twice: cast to int (12) as the placement radius in summon, and as a double for the
     * horizontal range checks in the queries.
     */
    public static final double DOME_RADIUS = 12.0;
    private static final double CLOUD_Y_OFFSET = 8.0;  // Schwarze Wolke schwebt über dem Spieler
    private static final double CLOUD_THICK   = 2.0;   // Dicke der Wolke
    private static final DustParticleOptions STAR =
            new DustParticleOptions(new Vector3f(1.0f, 1.0f, 0.95f), 0.8f);

    /**
     * Block states captured before each overwrite; desummon restores them.
     */
    private static final Map<UUID, RegionSnapshot> SNAPSHOTS =
            new HashMap<>();
    /**
     * Every position summon changed. A key here switches execute to desummon, and the particle
     * task keeps running only while this map still holds the very set summon created.
     */
    private static final Map<UUID, Set<BlockPos>> PLACED =
            new HashMap<>();
    /**
     * Cloud center per owner, read by both queries; an entry here is what makes a domain count.
     */
    private static final Map<UUID, Vec3> CENTERS = new HashMap<>();
    /**
     * Level the blocks were placed in, so the restore targets that level even when desummon is
     * passed a different one.
     */
    private static final Map<UUID, ServerLevel> LEVELS = new HashMap<>();

    public DomainStarrySkyAbility() {
        super(ABILITY_ID, 3, 100, Set.of());
        // Excluded from NPC use, matching the empty executeAsNPC.
        this.canBeUsedByNPC = false;
        this.abilityTags = Set.of(AbilityTag.DOMAIN);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        // summon needs a ServerPlayer, so other Player instances do nothing.
        if (!(player instanceof ServerPlayer sp)) return;
        UUID id = player.getUUID();

        // Acts as a toggle: a second use while the domain exists removes it instead of stacking a
        // second cloud.
        if (PLACED.containsKey(id)) {
            desummon(id, level);
            player.displayClientMessage(
                    Component.literal("Starry Sky faded.").withColor(0xFFAAAACC), true);
        } else {
            // Cloud layers go at center.y and center.y + 1, and lights one block below center.y.
            Vec3 center = player.position().add(0, CLOUD_Y_OFFSET, 0);
            summon(sp, level, center);
            player.displayClientMessage(
                    Component.literal("Starry Sky unfolds.").withColor(0xFF8888FF), true);
        }
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    @Override public boolean isSelectable() { return true; }

    // ── Beschwören ────────────────────────────────────────────

    private static void summon(ServerPlayer player, ServerLevel level, Vec3 center) {
        UUID id = player.getUUID();
        RegionSnapshot snapshot = new RegionSnapshot();
        Set<BlockPos> placed = new HashSet<>();
        Random rng = new Random();

        // Scans a 25 by 25 square (offsets -12 to 12) and keeps only columns with dx² + dz² ≤ 144.
        int r = (int) DOME_RADIUS;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double dist2 = dx * dx + dz * dz;
                if (dist2 > r * r) continue; // Außerhalb Dome-Radius

                // Rand ausdünnen: außen werden zufällig Spalten ausgelassen
                double edgeFactor = dist2 / (r * r); // 0 = Mitte, 1 = Rand
                // Beyond 70% of r² a column is kept with chance (1 - f) × 3.5. At f = 0.75 that is
                // 0.875, at f = 0.9 it is 0.35, and at f = 1 (for example dx = 12, dz = 0) it is
                // essentially 0, so the rim frays.
                if (edgeFactor > 0.7 && rng.nextDouble() > (1.0 - edgeFactor) * 3.5) continue;

                // Dicke: zufällig 1 oder 2 Blöcke
                int thickness = (rng.nextDouble() < 0.45) ? 2 : 1;

                // Each kept column gets one block, or two with 45% chance, stacked upward from the
                // center height.
                for (int dy = 0; dy < thickness; dy++) {
                    BlockPos bp = BlockPos.containing(
                            center.x + dx, center.y + dy, center.z + dz);

                    // The capture has to happen before setBlock, or the snapshot would store the
                    // concrete. Flag 3 updates neighbours and sends the change to clients.
                    snapshot.capture(level, bp);
                    level.setBlock(bp, Blocks.BLACK_CONCRETE.defaultBlockState(), 3);
                    // Registered under the owner's UUID, so unregisterAll in desummon releases
                    // every position at once.
                    PassthroughBlockRegistry.register(bp, id, PassthroughBlockRegistry.Mode.PASSTHROUGH_ALL);
                    // Stores an immutable copy so the set holds stable keys.
                    placed.add(bp.immutable());
                }

                // Roughly one kept column in three gets a level-12 light block just under the
                // cloud. This happens only where the block is air, so nothing solid is replaced or
                // captured there.
                if (rng.nextInt(3) == 0) {
                    BlockPos lightBp = BlockPos.containing(
                            center.x + dx, center.y - 1, center.z + dz);
                    if (level.getBlockState(lightBp).isAir()) {
                        snapshot.capture(level, lightBp);
                        level.setBlock(lightBp,
                                Blocks.LIGHT.defaultBlockState()
                                        .setValue(LightBlock.LEVEL, 12), 3);
                        PassthroughBlockRegistry.register(lightBp, id, PassthroughBlockRegistry.Mode.PASSTHROUGH_ALL);
                        placed.add(lightBp.immutable());
                    }
                }
            }
        }

        // All four maps are written together after placement, so the queries never see a center
        // without its blocks.
        SNAPSHOTS.put(id, snapshot);
        PLACED.put(id, placed);
        CENTERS.put(id, center);
        LEVELS.put(id, level);

        // Paired with clearDomain in desummon.
        AbilityTagHandler.registerDomain(id, ABILITY_ID);

        // Sterne-Partikel unter der Wolke
        double starY = center.y - 0.5;
        // Repeats every 5 ticks. The stop condition compares identity with this summon's set, so
        // it turns false once desummon removes the entry. The shared Random is reused by the
        // lambda.
        ServerScheduler.scheduleRepeating(0, 5, Integer.MAX_VALUE,
                () -> spawnStarParticles(level, center, starY, rng), level, () -> PLACED.get(id) == placed);
    }

    /**
     * Each call sends six dust particles at random points up to 10.2 blocks (85% of the radius)
     * from the center, between 0.5 and 2 blocks below the cloud base.
     */
    private static void spawnStarParticles(ServerLevel level, Vec3 center, double starY, Random rng) {
        for (int i = 0; i < 6; i++) {
            double angle = rng.nextDouble() * 2 * Math.PI;
            double r = rng.nextDouble() * DOME_RADIUS * 0.85;
            double x = center.x + r * Math.cos(angle);
            double z = center.z + r * Math.sin(angle);
            double y = starY - rng.nextDouble() * 1.5;
            level.sendParticles(STAR, x, y, z, 1, 0.15, 0.05, 0.15, 0.0);
        }
    }

    // ── Desummon ──────────────────────────────────────────────

    public static void desummon(UUID id, ServerLevel level) {
        // Safe to call without an active domain, as onLogout does: the removals find nothing, the
        // snapshot is null, and the restore is skipped.
        RegionSnapshot snapshot = SNAPSHOTS.remove(id);
        PLACED.remove(id);
        CENTERS.remove(id);
        AbilityTagHandler.clearDomain(id);
        PassthroughBlockRegistry.unregisterAll(id);
        // Prefers the level recorded at summon time and falls back to the argument.
        ServerLevel stored = LEVELS.remove(id);
        if (snapshot != null) snapshot.restore(stored != null ? stored : level);
    }


    /**
     * Gibt true zurück wenn entweder:
     * - der Spieler unter natürlichem Nachthimmel steht, ODER
     * - der Spieler sich unter einer aktiven Starry-Sky-Domain befindet.
     */
    public static boolean isUnderStarrySky(ServerPlayer player, ServerLevel level) {
        // Any domain counts, including the player's own. The player must be within 12 blocks
        // horizontally and between 30 blocks below and 2 above the cloud center. A caster still
        // standing at the cast spot has dy = -8 and qualifies.
        if (isNaturalNightSky(player, level)) return true;
        for (Map.Entry<UUID, Vec3> entry : CENTERS.entrySet()) {
            Vec3 center = entry.getValue();
            Vec3 pos = player.position();
            double dx = pos.x - center.x;
            double dz = pos.z - center.z;
            double dy = pos.y - center.y;
            boolean inRadius = (dx * dx + dz * dz) <= (DOME_RADIUS * DOME_RADIUS);
            boolean inHeight = dy >= -30 && dy <= 2;
            if (inRadius && inHeight) return true;
        }
        return false;
    }

    /** Natürlicher Nachthimmel: Nachtzeit und Spieler sieht den Himmel. */
    public static boolean isNaturalNightSky(ServerPlayer player, ServerLevel level) {
        // Uhr muss Nacht anzeigen (13000–23000)
        long time = level.getDayTime() % 24000L;
        // The day time is reduced modulo 24000, so any day maps to 0–23999. Night is 13000 through
        // 23000 inclusive.
        boolean isNight = time >= 13000L && time <= 23000L;
        // Spieler sieht den Himmel
        boolean hasSky  = level.canSeeSky(player.blockPosition().above());
        return isNight && hasSky;
    }

    /**
     * Gibt true zurück wenn ein anderer, online befindlicher Spieler eine Domain besitzt,
     * in deren Radius das Ziel (target) steht und deren Besitzer mindestens
     * den gleichen Race-Point wie das Ziel hat.
     */
    public static boolean interferesWithDivination(ServerPlayer target, ServerLevel level) {
        // The target's race point is compared against each domain owner's race point.
        int targetTier = target.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();

        for (Map.Entry<UUID, Vec3> entry : CENTERS.entrySet()) {
            UUID ownerId = entry.getKey();
            // The target's own domain never blocks divination on itself.
            if (ownerId.equals(target.getUUID())) continue;

            ServerPlayer owner = level.getServer().getPlayerList().getPlayer(ownerId);
            // Domains whose owner is not in the server's player list are ignored.
            if (owner == null) continue;

            int ownerTier = owner.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
            // Needs ownerTier ≥ targetTier. Owner 3 against target 5 is skipped; owner 5 against
            // target 5 blocks.
            if (ownerTier < targetTier) continue; // Ziel ist höherrangig → ungeschützt

            Vec3 center = entry.getValue();
            Vec3 pos    = target.position();
            double dx   = pos.x - center.x, dz = pos.z - center.z;
            // Only horizontal distance is tested here, unlike isUnderStarrySky, so height does not
            // matter.
            boolean inRadius = (dx * dx + dz * dz) <= (DOME_RADIUS * DOME_RADIUS);
            if (!inRadius) continue;

            // The first matching domain is enough; the remaining entries are not checked.
            return true; // Höhere oder gleichrangige Domain → blockiert
        }
        return false;
    }

    // ── Logout cleanup ────────────────────────────────────────

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only server-side players own domains, so other logouts are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level() instanceof ServerLevel level) {
            // Restores the world and drops every map entry for the player leaving.
            desummon(player.getUUID(), level);
        }
    }
}
