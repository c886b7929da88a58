/*
 * Decides whether a player's surroundings meet one evolution condition: a structure, biome, biome
 * tag, dimension, thunderstorm, nearby entity type, nearby player of a given race, or a height
 * bound. Instances come only from the static factories, which pack the target into one string plus
 * a radius. isSatisfied switches on the type and hands off to a check method.
 * getProgressDescription reruns that check and wraps the result in a status line, while the
 * numeric progress methods report none.
 */
package de.solvibex.mevo.race.evolution;

import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Requirement based on what the player is standing in or near.
 */
public class SurroundingRequirement implements EvolutionRequirement {

    /**
     * Selects which check isSatisfied runs and which message getProgressDescription builds; each
     * constant has exactly one factory method.
     */
    public enum Type {
        STRUCTURE,
        BIOME,
        BIOME_TAG,
        THUNDERSTORM,
        DIMENSION,
        NEARBY_MOB,
        NEARBY_RACE,
        HEIGHT_ABOVE,
        HEIGHT_BELOW
    }

    private final Type type;
    /**
     * Holds a namespaced id for most types, a decimal integer for the two height types, and an
     * empty string for THUNDERSTORM.
     */
    private final String targetId;
    /**
     * Only NEARBY_MOB and NEARBY_RACE set this; every other factory passes 0.
     */
    private final int radius;

    private SurroundingRequirement(Type type, String targetId, int radius) {
        this.type = type;
        this.targetId = targetId;
        this.radius = radius;
    }

    public static SurroundingRequirement structure(String structureId) {
        return new SurroundingRequirement(Type.STRUCTURE, structureId, 0);
    }

    public static SurroundingRequirement biome(String biomeId) {
        return new SurroundingRequirement(Type.BIOME, biomeId, 0);
    }

    public static SurroundingRequirement biomeTag(String tagId) {
        return new SurroundingRequirement(Type.BIOME_TAG, tagId, 0);
    }

    public static SurroundingRequirement thunderstorm() {
        return new SurroundingRequirement(Type.THUNDERSTORM, "", 0);
    }

    public static SurroundingRequirement dimension(String dimensionId) {
        return new SurroundingRequirement(Type.DIMENSION, dimensionId, 0);
    }

    public static SurroundingRequirement nearbyMob(String entityTypeId, int radius) {
        return new SurroundingRequirement(Type.NEARBY_MOB, entityTypeId, radius);
    }

    public static SurroundingRequirement nearbyRace(String raceId, int radius) {
        return new SurroundingRequirement(Type.NEARBY_RACE, raceId, radius);
    }

    public static SurroundingRequirement heightAbove(int y) {
        return new SurroundingRequirement(Type.HEIGHT_ABOVE, String.valueOf(y), 0);
    }

    public static SurroundingRequirement heightBelow(int y) {
        return new SurroundingRequirement(Type.HEIGHT_BELOW, String.valueOf(y), 0);
    }

    @Override
    public boolean isSatisfied(ServerPlayer player, PlayerMevoData data) {
        // Returns false on a client-side level, so the checks below can rely on ServerLevel
        // features such as structureManager.
        if (!(player.level() instanceof ServerLevel level)) return false;

        return switch (type) {
            case STRUCTURE -> checkStructure(player, level);
            case BIOME -> checkBiome(player, level);
            case BIOME_TAG -> checkBiomeTag(player, level);
            // Both flags must be set, so plain rain without thunder does not count.
            case THUNDERSTORM -> level.isThundering() && level.isRaining();
            case DIMENSION -> checkDimension(player, level);
            case NEARBY_MOB -> checkNearbyMob(player, level);
            case NEARBY_RACE -> checkNearbyRace(player, level);
            // Comparisons are strict: heightAbove(64) fails at block Y 64 and passes at 65.
            // parseInt always succeeds because the factories write the value with String.valueOf.
            case HEIGHT_ABOVE -> player.getBlockY() > Integer.parseInt(targetId);
            case HEIGHT_BELOW -> player.getBlockY() < Integer.parseInt(targetId);
        };
    }

    private boolean checkStructure(ServerPlayer player, ServerLevel level) {
        ResourceLocation loc = ResourceLocation.tryParse(targetId);
        // tryParse gives null for a malformed id, which makes the requirement unmet instead of
        // throwing.
        if (loc == null) return false;
        
        ResourceKey<Structure> key = ResourceKey.create(Registries.STRUCTURE, loc);
        Structure structure = level.registryAccess().registryOrThrow(Registries.STRUCTURE).get(key);
        // An id not present in the structure registry yields null and counts as unmet.
        if (structure == null) return false;

        // Passes only when the player's block lies inside a generated piece of that structure, not
        // merely anywhere within its overall bounds.
        return level.structureManager().getStructureWithPieceAt(player.blockPosition(), structure).isValid();
    }

    private boolean checkBiome(ServerPlayer player, ServerLevel level) {
        ResourceLocation loc = ResourceLocation.tryParse(targetId);
        if (loc == null) return false;
        
        Holder<Biome> biomeHolder = level.getBiome(player.blockPosition());
        // Matches one exact biome by key; use BIOME_TAG to accept a group of biomes.
        return biomeHolder.is(ResourceKey.create(Registries.BIOME, loc));
    }

    private boolean checkBiomeTag(ServerPlayer player, ServerLevel level) {
        ResourceLocation loc = ResourceLocation.tryParse(targetId);
        if (loc == null) return false;

        TagKey<Biome> tag = TagKey.create(Registries.BIOME, loc);
        // Tag membership comes from the loaded data tags, so the result follows whatever biomes
        // the tag lists.
        return level.getBiome(player.blockPosition()).is(tag);
    }

    private boolean checkDimension(ServerPlayer player, ServerLevel level) {
        ResourceLocation loc = ResourceLocation.tryParse(targetId);
        if (loc == null) return false;

        ResourceKey<Level> dimKey = ResourceKey.create(Registries.DIMENSION, loc);
        return level.dimension().equals(dimKey);
    }

    private boolean checkNearbyMob(ServerPlayer player, ServerLevel level) {
        ResourceLocation loc = ResourceLocation.tryParse(targetId);
        if (loc == null) return false;

        // Looks the id up in the built-in entity registry; an unknown id counts as unmet.
        Optional<EntityType<?>> entityType = BuiltInRegistries.ENTITY_TYPE.getOptional(loc);
        if (entityType.isEmpty()) return false;

        // inflate grows the box by radius on every side, so the search area is a box and reaches
        // vertically as well. The player is excluded, and the type must match exactly.
        List<? extends LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class, 
                player.getBoundingBox().inflate(radius), 
                e -> e != player && e.getType() == entityType.get());

        return !nearby.isEmpty();
    }

    private boolean checkNearbyRace(ServerPlayer player, ServerLevel level) {
        // Only players in the same level are considered, and distanceTo is straight-line distance.
        // The bound is inclusive, so another player exactly radius blocks away counts.
        List<ServerPlayer> nearbyPlayers = level.getPlayers(other -> 
                other != player && other.distanceTo(player) <= radius);

        for (ServerPlayer other : nearbyPlayers) {
            PlayerMevoData otherData = other.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
            // The race id must equal targetId exactly as a string.
            if (otherData.getRaceId().equals(targetId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Component getProgressDescription(ServerPlayer player, PlayerMevoData data) {
        // The check is evaluated again on every call, so the status reflects the player's current
        // position.
        boolean satisfied = player.level() instanceof ServerLevel level && isSatisfied(player, data);
        Component status = Component.translatable(satisfied ? "mevo.evo_req.satisfied" : "mevo.evo_req.not_satisfied");

        return switch (type) {
            case STRUCTURE -> Component.translatable("mevo.evo_req.structure", targetId, status);
            case BIOME -> Component.translatable("mevo.evo_req.biome", targetId, status);
            case BIOME_TAG -> Component.translatable("mevo.evo_req.biome_tag", targetId, status);
            // Uses fixed English text. The other types use translation keys with targetId as their
            // first argument.
            case THUNDERSTORM -> Component.literal("During a thunderstorm: ").append(status);
            case DIMENSION -> Component.translatable("mevo.evo_req.dimension", targetId, status);
            case NEARBY_MOB -> Component.translatable("mevo.evo_req.nearby_mob", targetId, radius, status);
            case NEARBY_RACE -> Component.translatable("mevo.evo_req.nearby_race", targetId, radius, status);
            case HEIGHT_ABOVE -> Component.translatable("mevo.evo_req.height_above", targetId, status);
            case HEIGHT_BELOW -> Component.translatable("mevo.evo_req.height_below", targetId, status);
        };
    }

    @Override
    public String getProgressKey() {
        // Has no stored counter; the requirement is a live yes/no condition.
        return null;
    }

    @Override
    public int getCurrentProgress(PlayerMevoData data) {
        // Returns -1 instead of a count, since nothing accumulates.
        return -1;
    }

    @Override
    public int getTargetProgress() {
        return -1;
    }

    public Type getType() { return type; }
    public String getTargetId() { return targetId; }
    public int getRadius() { return radius; }
}
