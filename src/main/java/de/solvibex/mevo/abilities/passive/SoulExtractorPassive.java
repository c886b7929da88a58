package de.solvibex.mevo.abilities.passive;

import de.solvibex.mevo.abilities.PassiveAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.item.SoulItem;
import de.solvibex.mevo.party.PartyManager;
import de.solvibex.mevo.race.RaceRegistry;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Soul Extractor — Race-Point Passive.
 *
 * When a mob is killed by the extractor, it has a tier-scaled chance to drop a Soul item.
 * - Neither Iron nor Snow Golems can be harvested (excluded from the mob pool).
 * - The chance depends on the race tier of the killer:
 *     Tier 4 → 1%, Tier 5 → 10%, Tier 6 / Tier 7 → 25%
 *
 * When the extractor kills a player, a Soul with the player's UUID + name is always dropped.
 *
 * When a player who is a party member of an online extractor dies,
 * the same player-soul drop is triggered.
 *
 * Alchemist line (which includes Human Enchanter): Azoth tooltip is shown in player souls.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class SoulExtractorPassive extends PassiveAbility {

    /**
     * Filled on gain and re-added every passive tick, so holders reappear even if the set was
     * emptied.
     */
    public static final Set<UUID> ACTIVE_PLAYERS = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * isInstance is used, so subclasses of these golems are excluded as well.
     */
    private static final Set<Class<? extends LivingEntity>> EXCLUDED_TYPES =
            new HashSet<>(List.of(IronGolem.class, SnowGolem.class));

    /**
     * Tiers not listed, such as below 4 or above 7, fall back to 0 and never roll.
     */
    private static final Map<Integer, Float> TIER_CHANCES = Map.of(
            4, 0.01f,
            5, 0.10f,
            6, 0.25f,
            7, 0.25f
    );

    public SoulExtractorPassive(Set<String> allowedRaces) {
        super("soul_extractor_passive", allowedRaces);
    }

    @Override
    public void onGained(Player player, ServerLevel level) {
        ACTIVE_PLAYERS.add(player.getUUID());
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        ACTIVE_PLAYERS.add(player.getUUID());
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        ACTIVE_PLAYERS.remove(player.getUUID());
    }

    // ── Mob death: roll for soul drop ─────────────────────────────────────────

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Both handlers receive every death. This one handles non-players and onPlayerDeath
        // handles players.
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        LivingEntity dead = event.getEntity();

        // Excluded mobs cannot be harvested
        if (isExcluded(dead)) return;

        // Don't double-trigger on player death (handled separately below)
        if (dead instanceof ServerPlayer) return;

        // Find a killing player who has soul extractor active
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer)) return;
        // getEntity is the responsible entity, so ranged kills by an extractor also count.
        if (!ACTIVE_PLAYERS.contains(killer.getUUID())) return;

        PlayerMevoData data = killer.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        int tier = data.getRacePoint();
        float chance = TIER_CHANCES.getOrDefault(tier, 0f);
        if (chance <= 0f) return;

        // nextFloat is in [0,1), so tier 5 drops about 10 times in 100.
        if (level.getRandom().nextFloat() < chance) {
            spawnSoul(dead, level);
        }
    }

    // ── Player death: trigger from extractor kill or party-member death ──────

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // No exclusion list and no chance apply here. There is at most one soul per death: an
        // extractor killer wins, otherwise the first online active extractor in the dead player's
        // party. With neither, nothing drops.
        if (!(event.getEntity() instanceof ServerPlayer dead)) return;
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;

        // Case A: the killer is themselves an extractor
        if (event.getSource().getEntity() instanceof ServerPlayer killer
                && ACTIVE_PLAYERS.contains(killer.getUUID())) {
            // The return stops the party search from adding a second soul.
            spawnPlayerSoul(dead, level, killer);
            return;
        }

        // Case B: the dead player is a party member of an online active extractor
        level.getServer().getPlayerList().getPlayers().stream()
                .filter(p -> ACTIVE_PLAYERS.contains(p.getUUID()))
                .filter(p -> PartyManager.arePartyMembers(p.getUUID(), dead.getUUID()))
                .findFirst()
                .ifPresent(extractor -> spawnPlayerSoul(dead, level, extractor));
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static void spawnSoul(LivingEntity dead, ServerLevel level) {
        SoulItem.SoulType type = classifySoul(dead);
        // Mob souls carry no owner, name or flavour text.
        ItemStack stack = SoulItem.create(type, null, null, null);
        spawnItem(stack, dead, level);
    }

    private static void spawnPlayerSoul(ServerPlayer dead, ServerLevel level, ServerPlayer extractor) {
        // Azoth tooltip for alchemist line (Human Enchanter and its descendants)
        String killerRaceId = extractor.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRaceId();
        // The extractor's race decides the flavour text, not the dead player's.
        boolean isAlchemistLine = isAlchemistLine(killerRaceId);
        ItemStack stack = SoulItem.create(
                SoulItem.SoulType.PLAYER, dead.getUUID(), dead.getName().getString(),
                isAlchemistLine ? "Azoth, one of universal potential." : null);
        spawnItem(stack, dead, level);
    }

    private static void spawnItem(ItemStack stack, LivingEntity entity, ServerLevel level) {
        ItemEntity drop = new ItemEntity(
                level, entity.getX(), entity.getY() + entity.getBbHeight() / 2f, entity.getZ(), stack);
        // The standard item pickup delay applies before anyone can collect it.
        drop.setDefaultPickUpDelay();
        level.addFreshEntity(drop);
    }

    private static SoulItem.SoulType classifySoul(LivingEntity entity) {
        MobCategory cat = entity.getType().getCategory();
        // MONSTER maps to aggressive and land or water animals to passive. Every other category,
        // such as MISC, maps to neutral.
        return switch (cat) {
            case MONSTER -> SoulItem.SoulType.AGGRESSIVE;
            case CREATURE, AMBIENT, WATER_CREATURE, WATER_AMBIENT,
                    UNDERGROUND_WATER_CREATURE, AXOLOTLS -> SoulItem.SoulType.PASSIVE;
            default -> SoulItem.SoulType.NEUTRAL;
        };
    }

    // Races whose player souls include the Azoth flavor text
    private static final Set<String> ENCHANTER_LINE_RACES = new HashSet<>(List.of(
            "mevo:human_enchanter"
    ));

    public static boolean isAlchemistLine(String raceId) {
        // A direct match is checked first, then descent from any listed race.
        if (ENCHANTER_LINE_RACES.contains(raceId)) return true;
        return RaceRegistry.getAllRaces().stream()
                .filter(r -> ENCHANTER_LINE_RACES.contains(r.getId()))
                .anyMatch(r -> RaceRegistry.isDescendantOf(raceId, r.getId()));
    }

    private static boolean isExcluded(LivingEntity entity) {
        for (Class<? extends LivingEntity> type : EXCLUDED_TYPES) {
            if (type.isInstance(entity)) return true;
        }
        return false;
    }
}
