package de.solvibex.mevo.shapeshifting;

import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

/**
 * Manages default shapes for each race.
 */
public class RaceShapeManager {
    
    // Map of race ID -> default entity type to shapeshift into
    // null means reset to human shape
    private static final Map<String, String> RACE_SHAPES = new HashMap<>();
    
    static {
        // A null value and a missing key both lead to the human shape; null marks races that are
        // known but keep the human form.
        RACE_SHAPES.put("mevo:human", null);
        RACE_SHAPES.put("mevo:wisp", "mevo:wisp");
        RACE_SHAPES.put("mevo:lesser_fire_elemental", "mevo:lesser_fire_elemental");
        RACE_SHAPES.put("mevo:greater_fire_elemental", "minecraft:blaze");
        RACE_SHAPES.put("mevo:lesser_water_elemental", "mevo:lesser_water_elemental");
        RACE_SHAPES.put("mevo:lesser_wind_elemental", "mevo:lesser_wind_elemental");
        RACE_SHAPES.put("mevo:greater_wind_elemental", "minecraft:breeze");
        RACE_SHAPES.put("mevo:lesser_earth_elemental", "mevo:lesser_earth_elemental");
        RACE_SHAPES.put("mevo:greater_earth_elemental", "minecraft:iron_golem");
        RACE_SHAPES.put("mevo:lesser_lightning_elemental", "mevo:lesser_lightning_elemental");
        // Several races share one entity shape; for example, sprite and mana_wyrm both use the
        // allay.
        RACE_SHAPES.put("mevo:sprite", "minecraft:allay");
        RACE_SHAPES.put("mevo:pixie", "minecraft:vex");
        RACE_SHAPES.put("mevo:treant", "mevo:treant");
        RACE_SHAPES.put("mevo:grimoire", "mevo:grimoire");
        RACE_SHAPES.put("mevo:tomekeeper", "mevo:tomekeeper");
        RACE_SHAPES.put("mevo:mana_wyrm", "minecraft:allay");
        RACE_SHAPES.put("mevo:enchanted_tool", null);
        RACE_SHAPES.put("mevo:zombie", "minecraft:zombie");
        RACE_SHAPES.put("mevo:skeleton", "minecraft:skeleton");
        RACE_SHAPES.put("mevo:ghost", "mevo:ghost");
        RACE_SHAPES.put("mevo:bloater", "mevo:bloater");
        RACE_SHAPES.put("mevo:dhampir", "mevo:dhampir");
        RACE_SHAPES.put("mevo:bee", "minecraft:bee");
        RACE_SHAPES.put("mevo:builder_bee", "minecraft:bee");
    }
    
    /**
     * Updates the player's shape based on their current race.
     * If they have no race, they return to their default human form.
     */
    public static void applyShapeForRace(ServerPlayer player) {
        // The stored race is read on every call, so call this again after a race change for the
        // shape to follow.
        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        String raceId = data.getRaceId();
        
        // hasRace is checked first, so equals is not reached when the player has no race.
        // "mevo:none" is handled the same as having no race.
        if (!data.hasRace() || raceId.equals("mevo:none")) {
            // No race - reset to human shape
            ShapeShiftingUtil.resetShape(player);
            return;
        }
        
        // containsKey tells a mapped null apart from an unknown race, although both reset the
        // shape.
        if (RACE_SHAPES.containsKey(raceId)) {
            String shape = RACE_SHAPES.get(raceId);
            if (shape == null) {
                // Reset to human
                ShapeShiftingUtil.resetShape(player);
            } else {
                // Shapeshift into the configured entity
                ShapeShiftingUtil.shapeShift(player, shape);
            }
        } else {
            // Unknown race - reset to human
            ShapeShiftingUtil.resetShape(player);
        }
    }
}
