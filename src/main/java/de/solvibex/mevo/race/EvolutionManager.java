package de.solvibex.mevo.race;

import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.attachments.SanityComponent;
import de.solvibex.mevo.network.PacketHandler;
import de.solvibex.mevo.race.evolution.EvolutionRequirement;
import de.solvibex.mevo.race.evolution.ItemRequirement;
import de.solvibex.mevo.race.evolution.LevelRequirement;
import de.solvibex.mevo.shapeshifting.RaceShapeManager;
import de.solvibex.mevo.shapeshifting.ShapeShiftingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class EvolutionManager {

    /**
     * Fixed ids let each apply remove the previous race's modifier before adding the new one, so
     * evolving or re-setting never stacks bonuses.
     */
    private static final ResourceLocation RACE_HEALTH_ID  = ResourceLocation.fromNamespaceAndPath("mevo", "race_health");
    private static final ResourceLocation RACE_ATTACK_ID  = ResourceLocation.fromNamespaceAndPath("mevo", "race_attack");
    private static final ResourceLocation RACE_ARMOR_ID   = ResourceLocation.fromNamespaceAndPath("mevo", "race_armor");
    private static final ResourceLocation RACE_SPEED_ID   = ResourceLocation.fromNamespaceAndPath("mevo", "race_speed");

    /** Check if the player can evolve and trigger it if so. Scans ALL paths from the current race. */
    public static void checkEvolution(ServerPlayer serverPlayer) {
        // Runs only server-side, and at most one evolution happens per call.
        if (serverPlayer.level() instanceof ServerLevel serverLevel) {
            PlayerMevoData data = serverPlayer.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
            if (!data.hasRace()) return;

            Race currentRace = RaceRegistry.getRace(data.getRaceId()).orElse(null);
            if (currentRace == null) return;

            // Races at point 7 or higher do not evolve further
            if (currentRace.getPoint() >= 7) return;

            // Scan ALL evolution paths
            for (EvolutionPath path : currentRace.getEvolutionPaths()) {
                if (path.allRequirementsMet(serverPlayer, data)) {
                    triggerEvolution(serverPlayer, serverLevel, data, path);
                    // Paths are tried in list order, so an earlier path wins when several are
                    // satisfied.
                    return; // Evolve along the first satisfied path
                }
            }
        }
    }

    private static void triggerEvolution(ServerPlayer serverPlayer, ServerLevel serverLevel,
            PlayerMevoData data, EvolutionPath path) {
        // An unknown target race aborts before anything changes.
        Race targetRace = RaceRegistry.getRace(path.getTargetRaceId()).orElse(null);
        if (targetRace == null) return;

        // Remove lost abilities
        for (String abilityId : path.getAbilitiesLost()) {
            // Losses go first and starting abilities last, so an ID that is both lost here and in
            // the new race's starting list ends up granted.
            AbilityHandler.removeAbility(serverPlayer, abilityId);
        }

        // Grant gained abilities
        for (String abilityId : path.getAbilitiesGained()) {
            AbilityHandler.grantAbility(serverPlayer, abilityId);
        }

        // Grant new race's starting abilities (lost ones already removed above)
        for (String abilityId : targetRace.getStartingAbilityIds()) {
            AbilityHandler.grantAbility(serverPlayer, abilityId);
        }

        // Update stored race first, then update max mana
        data.setRace(targetRace.getId(), targetRace.getPoint());
        data.setMaxMana(targetRace.getMaxMana());

        // Consume requirements
        consumeItemRequirements(serverPlayer, path);
        consumeLevelRequirements(serverPlayer, path);

        // Reapply all learned abilities
        data.reapplyLearnedAbilities();

        // Apply new attribute modifiers (replaces previous)
        applyRaceAttributes(serverPlayer, targetRace);

        // Reset evolution progress counters
        data.resetEvoProgress();

        // Notify the player
        serverPlayer.sendSystemMessage(
            Component.translatable("mevo.evolution.evolved_into", targetRace.getDisplayName())
        );

        // Sync to client
        PacketHandler.syncPlayerData(serverPlayer);

        // Apply new race's shape
        RaceShapeManager.applyShapeForRace(serverPlayer);
    }

    /**
     * Computes the full set of abilities that should be active for a player who
     * has evolved to {@code targetRaceId}, by walking the evolution chain backward
     * to the base race and replaying all gains/losses forward.
     */
    private static Set<String> computeInheritedAbilities(String targetRaceId) {
        // Build reverse map: targetRaceId → EvolutionPath that leads to it
        Map<String, EvolutionPath> pathByTarget = new HashMap<>();
        // If two paths lead to the same target, the one seen last in registry order is used.
        for (Race race : RaceRegistry.getAllRaces()) {
            for (EvolutionPath path : race.getEvolutionPaths()) {
                pathByTarget.put(path.getTargetRaceId(), path);
            }
        }

        // Walk backward from target to collect the chain (oldest path first)
        List<EvolutionPath> chain = new ArrayList<>();
        String current = targetRaceId;
        // Walks back until reaching a race that no path targets, which is treated as the base.
        while (pathByTarget.containsKey(current)) {
            EvolutionPath path = pathByTarget.get(current);
            chain.add(0, path);
            current = path.getPrerequisiteRaceId();
        }

        // Start from the base race's abilities
        Set<String> abilities = new LinkedHashSet<>();
        // If the base race id is unknown, the replay starts from an empty set.
        RaceRegistry.getRace(current).ifPresent(r -> abilities.addAll(r.getStartingAbilityIds()));

        // Replay each evolution step
        for (EvolutionPath path : chain) {
            // Same order as triggerEvolution: losses, then gains, then the target's starting
            // abilities. The LinkedHashSet drops duplicates and keeps grant order.
            abilities.removeAll(path.getAbilitiesLost());
            abilities.addAll(path.getAbilitiesGained());
            RaceRegistry.getRace(path.getTargetRaceId()).ifPresent(r -> abilities.addAll(r.getStartingAbilityIds()));
        }

        return abilities;
    }

    private static void consumeItemRequirements(ServerPlayer player, EvolutionPath path) {
        for (EvolutionRequirement req : path.getRequirements()) {
            if (req instanceof ItemRequirement itemReq) {
                // Unparsable ids are skipped, and nothing is taken for that requirement.
                ResourceLocation loc = ResourceLocation.tryParse(itemReq.getItemId());
                if (loc == null) continue;

                Item item = BuiltInRegistries.ITEM.get(loc);
                if (item == null) continue;

                int toRemove = itemReq.getRequiredCount();
                // Takes from main inventory stacks in slot order until the count is met, e.g.
                // requiring 10 with stacks of 6 and 8 takes 6, then 4. If fewer are present, all
                // found are removed.
                for (ItemStack stack : player.getInventory().items) {
                    if (toRemove <= 0) break;
                    if (stack.is(item)) {
                        int remove = Math.min(stack.getCount(), toRemove);
                        stack.shrink(remove);
                        toRemove -= remove;
                    }
                }
            }
        }
    }

    private static void consumeLevelRequirements(ServerPlayer player, EvolutionPath path) {
        for (EvolutionRequirement req : path.getRequirements()) {
            if (req instanceof LevelRequirement levelReq) {
                // Each level requirement subtracts its own levels, so requirements of 5 and 3
                // remove 8.
                player.giveExperienceLevels(-levelReq.getRequiredLevel());
            }
        }
    }

    public static void applyRaceAttributes(ServerPlayer player, Race race) {
        AttributeInstance health = player.getAttribute(Attributes.MAX_HEALTH);
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        AttributeInstance armor  = player.getAttribute(Attributes.ARMOR);
        AttributeInstance speed  = player.getAttribute(Attributes.MOVEMENT_SPEED);

        // Vanilla base: health=20, attack=1 (the player's base; 2 is only the attribute's default)
        if (health != null) {
            health.removeModifier(RACE_HEALTH_ID);
            // E.g. a race max health of 30 adds +10, while 20 adds no modifier.
            double delta = race.getMaxHealth() - 20.0;
            if (delta != 0.0)
                health.addPermanentModifier(new AttributeModifier(RACE_HEALTH_ID, delta, AttributeModifier.Operation.ADD_VALUE));
            // Lowering max health can leave current health above it, hence the clamp.
            if (player.getHealth() > player.getMaxHealth())
                player.setHealth(player.getMaxHealth());
        }
        if (attack != null) {
            attack.removeModifier(RACE_ATTACK_ID);
            // E.g. attack damage 3 adds +2 over the base of 1.
            double delta = race.getAttackDamage() - 1.0;
            if (delta != 0.0)
                attack.addPermanentModifier(new AttributeModifier(RACE_ATTACK_ID, delta, AttributeModifier.Operation.ADD_VALUE));
        }
        if (armor != null) {
            armor.removeModifier(RACE_ARMOR_ID);
            // Armor and speed values are added as they are, not as differences from a base. E.g.
            // speed 0.02 adds 0.02 to movement speed.
            if (race.getArmor() != 0.0)
                armor.addPermanentModifier(new AttributeModifier(RACE_ARMOR_ID, race.getArmor(), AttributeModifier.Operation.ADD_VALUE));
        }
        if (speed != null) {
            speed.removeModifier(RACE_SPEED_ID);
            if (race.getMovementSpeed() != 0.0)
                speed.addPermanentModifier(new AttributeModifier(RACE_SPEED_ID, race.getMovementSpeed(), AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Removes only the four race modifiers; current health is not clamped.
     */
    private static void clearRaceAttributes(ServerPlayer player) {
        AttributeInstance health = player.getAttribute(Attributes.MAX_HEALTH);
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        AttributeInstance armor  = player.getAttribute(Attributes.ARMOR);
        AttributeInstance speed  = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (health != null) health.removeModifier(RACE_HEALTH_ID);
        if (attack != null) attack.removeModifier(RACE_ATTACK_ID);
        if (armor  != null) armor.removeModifier(RACE_ARMOR_ID);
        if (speed  != null) speed.removeModifier(RACE_SPEED_ID);
    }

    /**
     * Admin/command method: assign any race directly.
     * Removes all existing abilities, applies the target race, and sets full mana.
     */
    public static void forceSetRace(ServerPlayer serverPlayer, String raceId) {
        if (!(serverPlayer.level() instanceof ServerLevel serverLevel)) return;
        Race targetRace = RaceRegistry.getRace(raceId).orElse(null);
        if (targetRace == null) return;
        PlayerMevoData data = serverPlayer.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());

        // Abilities are cleared first and the whole inherited set granted after, so the result
        // does not depend on the previous race.
        AbilityHandler.clearAllAbilities(serverPlayer);

        // Store race first, then set max mana, then fill
        data.setRace(targetRace.getId(), targetRace.getPoint());
        data.setMaxMana(targetRace.getMaxMana());
        data.fillMana();

        // Must run before the sanity reset, which reads the new max health. E.g. 30 max health
        // gives 90 sanity.
        applyRaceAttributes(serverPlayer, targetRace);

        // Reset sanity to the new race's max scale
        float maxSanity = serverPlayer.getMaxHealth() * 3f;
        SanityComponent sanity = serverPlayer.getData(AttachmentRegistry.SANITY.get());
        sanity.setCurrent(maxSanity, maxSanity);

        // Grant all inherited abilities walking backward to the base race
        for (String abilityId : computeInheritedAbilities(raceId)) {
            AbilityHandler.grantAbility(serverPlayer, abilityId);
        }
        // Layer on any learned abilities
        data.reapplyLearnedAbilities();

        data.resetEvoProgress();

        serverPlayer.sendSystemMessage(
            Component.translatable("mevo.evolution.race_set", targetRace.getDisplayName())
        );

        // Shape + sync
        RaceShapeManager.applyShapeForRace(serverPlayer);
        PacketHandler.syncPlayerData(serverPlayer);
    }

    /** Admin/command method: remove all abilities, remove race attribute modifiers, clear race and shape. */
    public static void clearRace(ServerPlayer serverPlayer) {
        if (!(serverPlayer.level() instanceof ServerLevel serverLevel)) return;
        PlayerMevoData data = serverPlayer.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());

        AbilityHandler.clearAllAbilities(serverPlayer);
        clearRaceAttributes(serverPlayer);
        data.clearRace();
        data.resetEvoProgress();
        // Max mana goes back to 100 and is then filled.
        data.setMaxMana(100);
        data.fillMana();

        // Reset to default player shape
        ShapeShiftingUtil.resetShape(serverPlayer);

        PacketHandler.syncPlayerData(serverPlayer);
    }
}
