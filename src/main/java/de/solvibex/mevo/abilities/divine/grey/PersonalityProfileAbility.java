/*
 * Lets a player profile another living entity by casting on it repeatedly. Once the target's
 * tier-scaled count of casts is reached, the target counts as profiled for 30 minutes. During that
 * time the caster deals 1.5x damage to the target and takes 0.8x damage from it. Partial cast
 * counts live only in memory. Completed profiles store wall-clock expiry times and are written to
 * a JSON file in the world folder whenever a profile completes and when the server stops. They are
 * read back when the server starts, so profiles also run down while the server is offline.
 */
package de.solvibex.mevo.abilities.divine.grey;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class PersonalityProfileAbility extends SelectableAbility {

    /**
     * Uses required = clamp(BASE_USES + 2 × (targetTier − casterTier), MIN_USES, MAX_USES).
     */
    private static final int   BASE_USES           = 5;
    private static final int   MIN_USES            = 1;
    private static final int   MAX_USES            = 9;
    private static final float RANGE               = 10f;
    /**
     * 30 minutes, which is 1,800,000 ms.
     */
    private static final long  PROFILE_DURATION_MS = 30L * 60 * 1000;
    private static final float DAMAGE_TO_PROFILED  = 1.5f;
    private static final float DAMAGE_FROM_PROFILED = 0.8f;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Caster → target → casts so far. This map is never written to disk, so partial progress is
     * lost when the server restarts.
     */
    private static final Map<UUID, Map<UUID, Integer>> USE_COUNTS     = new HashMap<>();
    /**
     * Caster → target → expiry time in epoch milliseconds.
     */
    private static final Map<UUID, Map<UUID, Long>>    PROFILES       = new HashMap<>();
    /**
     * Stays null until ServerStartedEvent sets it. Until then, saveToDisk does nothing.
     */
    private static Path saveFile;

    public PersonalityProfileAbility() {
        super("personality_profile", 4f, 20, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        LivingEntity target = getTargetedEntity(sp, level, RANGE);
        if (target == null) {
            sp.displayClientMessage(Component.literal("No target in range.").withStyle(ChatFormatting.GRAY), true);
            return;
        }

        UUID casterId = sp.getUUID();
        UUID targetId = target.getUUID();

        // Already fully profiled?
        if (isProfiled(casterId, targetId)) {
            // Shows rounded minutes, not a percentage. For example, 12.6 minutes remaining shows
            // as 13.
            int pct = Math.round(getRemainingMinutes(casterId, targetId));
            sp.displayClientMessage(Component.literal(target.getName().getString() + " is already profiled. (" + pct + " min remaining)")
                .withStyle(ChatFormatting.GOLD), true);
            return;
        }

        // Tier-scaled uses required
        int casterTier  = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        int targetTier  = getEntityTier(target);
        int usesRequired = Math.max(MIN_USES, Math.min(MAX_USES, BASE_USES + (targetTier - casterTier) * 2));

        Map<UUID, Integer> casterCounts = USE_COUNTS.computeIfAbsent(casterId, k -> new HashMap<>());
        int currentUses = casterCounts.getOrDefault(targetId, 0) + 1;
        casterCounts.put(targetId, currentUses);

        if (currentUses >= usesRequired) {
            // Clearing the count means profiling the same target again after expiry starts from
            // zero.
            casterCounts.remove(targetId);
            PROFILES.computeIfAbsent(casterId, k -> new HashMap<>())
                    .put(targetId, System.currentTimeMillis() + PROFILE_DURATION_MS);
            // Saves immediately, so a crash does not lose a completed profile.
            saveToDisk();
            sp.displayClientMessage(Component.literal("You have fully profiled " + target.getName().getString() + ".")
                .withStyle(ChatFormatting.GOLD), true);
        } else {
            int remaining = usesRequired - currentUses;
            sp.displayClientMessage(Component.literal("Profiling " + target.getName().getString() + ": "
                + currentUses + "/" + usesRequired + " (" + remaining + " more needed)")
                .withStyle(ChatFormatting.YELLOW), true);
        }
    }

    // ---- Damage modifiers ----

    @SubscribeEvent
    public static void onDamageDealt(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // Uses the source's causing entity rather than the direct one. Damage with no living cause
        // is left unchanged.
        LivingEntity attacker = event.getSource().getEntity() instanceof LivingEntity le ? le : null;
        if (attacker == null) return;

        // The attacker has profiled the victim, so 6 incoming damage becomes 9.
        if (isProfiled(attacker.getUUID(), victim.getUUID())) {
            event.setAmount(event.getAmount() * DAMAGE_TO_PROFILED);
        }
    }

    @SubscribeEvent
    public static void onDamageReceived(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Pre event) {
        LivingEntity victim = event.getEntity();
        LivingEntity attacker = event.getSource().getEntity() instanceof LivingEntity le ? le : null;
        if (attacker == null) return;

        // The victim has profiled the attacker, so 10 damage becomes 8. When two players have
        // profiled each other, both handlers can apply to a single hit.
        if (isProfiled(victim.getUUID(), attacker.getUUID())) {
            event.setNewDamage(event.getNewDamage() * DAMAGE_FROM_PROFILED);
        }
    }

    // ---- Persistence ----

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        saveFile = event.getServer().getWorldPath(LevelResource.ROOT).resolve("mevo_personality_profiles.json");
        loadFromDisk();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        saveToDisk();
    }

    /**
     * Writes only profiles that have not yet expired and leaves out casters with none left. The
     * in-memory map itself is not pruned. IO failures are printed, not thrown.
     */
    private static void saveToDisk() {
        if (saveFile == null) return;
        try {
            Map<String, Map<String, Long>> data = new HashMap<>();
            for (var entry : PROFILES.entrySet()) {
                Map<String, Long> inner = new HashMap<>();
                for (var profile : entry.getValue().entrySet()) {
                    if (profile.getValue() > System.currentTimeMillis())
                        inner.put(profile.getKey().toString(), profile.getValue());
                }
                if (!inner.isEmpty()) data.put(entry.getKey().toString(), inner);
            }
            Files.writeString(saveFile, GSON.toJson(data));
        } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * Skips profiles that have already expired. Any exception, including a malformed UUID or bad
     * JSON, stops the load, but casters read before the failure are kept.
     */
    private static void loadFromDisk() {
        if (saveFile == null || !Files.exists(saveFile)) return;
        try {
            String json = Files.readString(saveFile);
            Type type = new TypeToken<Map<String, Map<String, Long>>>(){}.getType();
            Map<String, Map<String, Long>> data = GSON.fromJson(json, type);
            if (data == null) return;
            long now = System.currentTimeMillis();
            for (var entry : data.entrySet()) {
                UUID casterId = UUID.fromString(entry.getKey());
                Map<UUID, Long> inner = new HashMap<>();
                for (var profile : entry.getValue().entrySet()) {
                    if (profile.getValue() > now)
                        inner.put(UUID.fromString(profile.getKey()), profile.getValue());
                }
                if (!inner.isEmpty()) PROFILES.put(casterId, inner);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    // ---- Helpers ----

    public static boolean isProfiled(UUID casterId, UUID targetId) {
        Map<UUID, Long> profiles = PROFILES.get(casterId);
        if (profiles == null) return false;
        Long expiry = profiles.get(targetId);
        if (expiry == null) return false;
        if (expiry <= System.currentTimeMillis()) { profiles.remove(targetId); return false; }
        return true;
    }

    /**
     * Returns fractional minutes, so 750,000 ms left gives 12.5. It is called only after
     * isProfiled has returned true, so the value is positive there.
     */
    private static float getRemainingMinutes(UUID casterId, UUID targetId) {
        Map<UUID, Long> profiles = PROFILES.get(casterId);
        if (profiles == null) return 0f;
        Long expiry = profiles.get(targetId);
        if (expiry == null) return 0f;
        return (expiry - System.currentTimeMillis()) / 60_000f;
    }

    /**
     * Non-player entities always count as tier 1. A player's race point is floored at 1.
     */
    private static int getEntityTier(LivingEntity entity) {
        if (entity instanceof ServerPlayer sp)
            return Math.max(1, sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint());
        return 1;
    }

    private static LivingEntity getTargetedEntity(ServerPlayer sp, ServerLevel level, float range) {
        Vec3 eye = sp.getEyePosition();
        Vec3 end = eye.add(sp.getLookAngle().scale(range));

        // Stops the search at the first solid block, so targets behind walls are not picked.
        BlockHitResult blockHit = level.clip(new ClipContext(eye, end,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
        Vec3 traceEnd = blockHit.getType() == HitResult.Type.BLOCK ? blockHit.getLocation() : end;

        // Broad-phase box along the look direction, grown by 1 block. The precise test is the
        // per-entity clip below.
        AABB aabb = sp.getBoundingBox()
            .expandTowards(sp.getLookAngle().scale(range))
            .inflate(1.0);

        double closestDist = Double.MAX_VALUE;
        LivingEntity found = null;
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, aabb,
                e -> e.isAlive() && e != sp)) {
            // Each hitbox is grown by 0.3 so thin targets are easier to hit. The entity whose clip
            // point is closest to the eye wins.
            AABB hitBox = entity.getBoundingBox().inflate(0.3);
            Optional<Vec3> result = hitBox.clip(eye, traceEnd);
            if (result.isPresent()) {
                double dist = eye.distanceToSqr(result.get());
                if (dist < closestDist) { closestDist = dist; found = entity; }
            }
        }
        return found;
    }

    @Override protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}
}
