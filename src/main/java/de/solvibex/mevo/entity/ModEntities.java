/*
 * Declares the mod's entity types and one block entity type as lazily built registry entries, and
 * gives one of them a natural spawn rule. Every field stores a DeferredHolder whose builder lambda
 * runs only when its registry fills, so nothing is constructed while the class loads. Other code
 * reaches a type through holder.get(), which works only after registration. Most holders go into
 * ENTITY_TYPES, but WHITE_DOOR is added to ModBlockEntities.BLOCK_ENTITY_TYPES. The static event
 * handler runs on the mod bus and reads HUMAN_NPC after the entity registry is filled.
 */
package de.solvibex.mevo.entity;

import de.solvibex.mevo.block.ModBlockEntities;
import de.solvibex.mevo.block.ModBlocks;
import de.solvibex.mevo.entity.custom.CrescentEntity;
import de.solvibex.mevo.entity.custom.ElectricBoltEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.MOD)
public class ModEntities {

    /**
     * Every register call on this object only records a name and a supplier. The EntityType
     * instances are built later, during registration, under the "mevo" namespace, for example
     * "mevo:goblin".
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "mevo");

    /**
     * Width and height are both 0, so the entity has no bounding box to collide with or click.
     * noSummon keeps the /summon command from creating it, so instances come only from code that
     * spawns it. A client tracking range of 64 chunks, or 1024 blocks, keeps it synced to players
     * far beyond the default of 5 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.IllusoryFogZoneEntity>> ILLUSORY_FOG_ZONE =
            ENTITY_TYPES.register("illusory_fog_zone",
                    () -> EntityType.Builder.of(de.solvibex.mevo.entity.custom.IllusoryFogZoneEntity::new, MobCategory.MISC)
                            .sized(0.0F, 0.0F)
                            .noSummon()
                            .clientTrackingRange(64)
                            .build("illusory_fog_zone"));

    /**
     * A 12 by 4 block box makes this by far the widest type here. Its bounding box is 6 blocks to
     * each side of its position and 4 blocks tall. Like the fog zone above, it cannot be summoned
     * by command and is tracked out to 64 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.FalseFogEntity>> FALSE_FOG =
            ENTITY_TYPES.register("false_fog",
                    () -> EntityType.Builder.<de.solvibex.mevo.entity.custom.FalseFogEntity>of(de.solvibex.mevo.entity.custom.FalseFogEntity::new, MobCategory.MISC)
                            .sized(12.0F, 4.0F)
                            .noSummon()
                            .clientTrackingRange(64)
                            .build("false_fog"));

    // Imbued painting entity
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.ImbuedPaintingEntity>> IMBUED_PAINTING =
            ENTITY_TYPES.register("imbued_painting",
                    () -> EntityType.Builder.<de.solvibex.mevo.entity.custom.ImbuedPaintingEntity>of(de.solvibex.mevo.entity.custom.ImbuedPaintingEntity::new, MobCategory.MISC)
                            .sized(0.0F, 0.0F)   // No hitbox
                            .noSummon()
                            .clientTrackingRange(32)
                            .build("imbued_painting"));

    // White Door Block Entity
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<de.solvibex.mevo.world.dreaming.WhiteDoorBlock.WhiteDoorBlockEntity>> WHITE_DOOR =
            ModBlockEntities.BLOCK_ENTITY_TYPES.register("white_door",
                    () -> BlockEntityType.Builder.of(
                            de.solvibex.mevo.world.dreaming.WhiteDoorBlock.WhiteDoorBlockEntity::new,
                            ModBlocks.WHITE_DOOR.get()
                    ).build(null));

    /**
     * With updateInterval(1), the server sends position updates every tick instead of the builder
     * default of every 3 ticks. This costs more network traffic but avoids visible stepping on a
     * fast mover. Leaving this out would make the projectile look jerky on clients.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.ConstructProjectileEntity>> CONSTRUCT_PROJECTILE =
            ENTITY_TYPES.register("construct_projectile",
                    () -> EntityType.Builder.<de.solvibex.mevo.entity.custom.ConstructProjectileEntity>of(
                            de.solvibex.mevo.entity.custom.ConstructProjectileEntity::new, MobCategory.MISC)
                            .sized(0.25F, 0.25F) // Small projectile hitbox
                            .clientTrackingRange(64)
                            .updateInterval(1) // Update every tick for smooth projectile movement
                            .build("construct_projectile"));

    /**
     * Tracked out to only 16 chunks, or 256 blocks. This type can still be created with /summon,
     * since noSummon is not set.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.ElementCircleEntity>> ELEMENT_CIRCLE =
            ENTITY_TYPES.register("element_circle",
                    () -> EntityType.Builder.<de.solvibex.mevo.entity.custom.ElementCircleEntity>of(de.solvibex.mevo.entity.custom.ElementCircleEntity::new, MobCategory.MISC)
                            .sized(0.5F, 0.5F)
                            .clientTrackingRange(16)
                            .build("element_circle"));

    /**
     * The explicit type argument <CrescentEntity> on of() pins the builder's generic type, so
     * build() returns EntityType<CrescentEntity> to match the holder's declared type.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CrescentEntity>> CRESCENT =
            ENTITY_TYPES.register("crescent",
                    () -> EntityType.Builder.<CrescentEntity>of(CrescentEntity::new, MobCategory.MISC)
                            .sized(0.5F, 0.5F)
                            .clientTrackingRange(64)
                            .noSummon()
                            .build("crescent"));

    /**
     * Registered in the MONSTER category, so it counts toward the hostile mob cap. Its 0.6 by 1.8
     * box matches the vanilla player size.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.FrenzyCloneEntity>> FRENZY_CLONE =
            ENTITY_TYPES.register("frenzy_clone",
                    () -> EntityType.Builder.of(de.solvibex.mevo.entity.custom.FrenzyCloneEntity::new, MobCategory.MONSTER)
                            .sized(0.6F, 1.8F)
                            .clientTrackingRange(64)
                            .build("frenzy_clone"));

    /**
     * No tracking range or update interval is set, so the builder defaults of 5 chunks and 3 ticks
     * apply. Unlike ORIGINAL_BODY below, this type can be summoned by command.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.CopiedBodyEntity>> COPIED_BODY =
            ENTITY_TYPES.register("copied_body",
                    () -> EntityType.Builder.of(de.solvibex.mevo.entity.custom.CopiedBodyEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.8F)
                            .build("copied_body"));

    /**
     * Has the same player-sized box and default tracking as COPIED_BODY, but noSummon keeps it out
     * of /summon.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.OriginalBodyEntity>> ORIGINAL_BODY =
            ENTITY_TYPES.register("original_body",
                    () -> EntityType.Builder.of(de.solvibex.mevo.entity.custom.OriginalBodyEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.8F)
                            .noSummon()
                            .build("original_body"));

    /**
     * Has no hitbox and cannot be summoned, and keeps the default 5-chunk tracking range. Clients
     * farther than 80 blocks from it therefore do not receive it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.ConcealmentAnchorEntity>> CONCEALMENT_ANCHOR =
            ENTITY_TYPES.register("concealment_anchor",
                    () -> EntityType.Builder.<de.solvibex.mevo.entity.custom.ConcealmentAnchorEntity>of(de.solvibex.mevo.entity.custom.ConcealmentAnchorEntity::new, MobCategory.MISC)
                            .sized(0.0F, 0.0F)
                            .noSummon()
                            .build("concealment_anchor"));

    /**
     * Can be summoned and is tracked out to 64 chunks, with the default 3-tick update interval.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.ElementalBladeEntity>> ELEMENTAL_BLADE =
            ENTITY_TYPES.register("elemental_blade",
                    () -> EntityType.Builder.of(de.solvibex.mevo.entity.custom.ElementalBladeEntity::new, MobCategory.MISC)
                            .sized(0.5F, 0.5F)
                            .clientTrackingRange(64)
                            .build("elemental_blade"));

    /**
     * Uses the same quarter-block box as CONSTRUCT_PROJECTILE but keeps the default update
     * interval, so clients get position packets every 3 ticks rather than every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ElectricBoltEntity>> ELECTRIC_BOLT =
            ENTITY_TYPES.register("electric_bolt",
                    () -> EntityType.Builder.<ElectricBoltEntity>of(ElectricBoltEntity::new, MobCategory.MISC)
                            .sized(0.25F, 0.25F)
                            .clientTrackingRange(64)
                            .build("electric_bolt"));

    /**
     * A 1 by 1 block box tracked out to 32 chunks. noSummon keeps it out of the /summon command.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.ParallelImpactEntity>> PARALLEL_IMPACT =
            ENTITY_TYPES.register("parallel_impact",
                    () -> EntityType.Builder.<de.solvibex.mevo.entity.custom.ParallelImpactEntity>of(de.solvibex.mevo.entity.custom.ParallelImpactEntity::new, MobCategory.MISC)
                            .sized(1.0F, 1.0F)
                            .clientTrackingRange(32)
                            .noSummon()
                            .build("parallel_impact"));

    // --- NPC Entities ---

    @SubscribeEvent
    public static void onRegisterSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // HUMAN_NPC is declared below this method, but static fields are set when the class loads,
        // and this body runs only when the event fires. By then the holder is bound, so get()
        // returns the registered type. For natural spawns, a human NPC must stand on a solid
        // surface at a height from the heightmap that ignores leaves, and must pass the generic
        // mob rule on the block below. REPLACE overwrites any placement already registered for
        // this type, so there is only one rule.
        event.register(
                HUMAN_NPC.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mob::checkMobSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
    }

    /**
     * CREATURE category ties its natural spawning to the passive mob cap. updateInterval(2) sends
     * movement every 2 ticks, one tick more often than the default. Of the types here, only this
     * one gets a spawn placement, in the handler above.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.HumanNPCEntity>> HUMAN_NPC =
            ENTITY_TYPES.register("human_npc",
                    () -> EntityType.Builder.<de.solvibex.mevo.entity.custom.HumanNPCEntity>of(de.solvibex.mevo.entity.custom.HumanNPCEntity::new, MobCategory.CREATURE)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(32)
                            .updateInterval(2)
                            .build("human_npc"));

    // --- Enemy Entities ---

    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.GoblinEntity>> GOBLIN =
            ENTITY_TYPES.register("goblin",
                    () -> EntityType.Builder.of(de.solvibex.mevo.entity.custom.GoblinEntity::new, MobCategory.MONSTER)
                            .sized(0.6F, 1.8F)
                            .build("goblin"));

    /**
     * Default tracking range and update interval apply. Its 0.4 by 1.1 box is the narrowest among
     * the MONSTER types here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.WispEntity>> WISP =
            ENTITY_TYPES.register("wisp",
                    () -> EntityType.Builder.of(de.solvibex.mevo.entity.custom.WispEntity::new, MobCategory.MONSTER)
                            .sized(0.4F, 1.1F)
                            .build("wisp"));

    /**
     * The five lesser elemental types share the same 1 by 1 box, MONSTER category and 64-chunk
     * tracking, and differ only in entity class and name. A change meant for all five has to be
     * repeated in each block.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.elemental.LesserFireElementalEntity>> LESSER_FIRE_ELEMENTAL =
            ENTITY_TYPES.register("lesser_fire_elemental",
                    () -> EntityType.Builder.of(de.solvibex.mevo.entity.custom.elemental.LesserFireElementalEntity::new, MobCategory.MONSTER)
                            .sized(1.0F, 1.0F)
                            .clientTrackingRange(64)
                            .build("lesser_fire_elemental"));

    /**
     * Same settings as the fire elemental above.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.elemental.LesserWaterElementalEntity>> LESSER_WATER_ELEMENTAL =
            ENTITY_TYPES.register("lesser_water_elemental",
                    () -> EntityType.Builder.of(de.solvibex.mevo.entity.custom.elemental.LesserWaterElementalEntity::new, MobCategory.MONSTER)
                            .sized(1.0F, 1.0F)
                            .clientTrackingRange(64)
                            .build("lesser_water_elemental"));

    /**
     * Same settings as the fire elemental above.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.elemental.LesserWindElementalEntity>> LESSER_WIND_ELEMENTAL =
            ENTITY_TYPES.register("lesser_wind_elemental",
                    () -> EntityType.Builder.of(de.solvibex.mevo.entity.custom.elemental.LesserWindElementalEntity::new, MobCategory.MONSTER)
                            .sized(1.0F, 1.0F)
                            .clientTrackingRange(64)
                            .build("lesser_wind_elemental"));

    /**
     * Same settings as the fire elemental above.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.elemental.LesserEarthElementalEntity>> LESSER_EARTH_ELEMENTAL =
            ENTITY_TYPES.register("lesser_earth_elemental",
                    () -> EntityType.Builder.of(de.solvibex.mevo.entity.custom.elemental.LesserEarthElementalEntity::new, MobCategory.MONSTER)
                            .sized(1.0F, 1.0F)
                            .clientTrackingRange(64)
                            .build("lesser_earth_elemental"));

    /**
     * Same settings as the fire elemental above.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.elemental.LesserLightningElementalEntity>> LESSER_LIGHTNING_ELEMENTAL =
            ENTITY_TYPES.register("lesser_lightning_elemental",
                    () -> EntityType.Builder.of(de.solvibex.mevo.entity.custom.elemental.LesserLightningElementalEntity::new, MobCategory.MONSTER)
                            .sized(1.0F, 1.0F)
                            .clientTrackingRange(64)
                            .build("lesser_lightning_elemental"));

    /**
     * A 1.0 by 1.25 box with default tracking, in the MONSTER category.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.GrimoireEntity>> GRIMOIRE =
            ENTITY_TYPES.register("grimoire",
                    () -> EntityType.Builder.of(de.solvibex.mevo.entity.custom.GrimoireEntity::new, MobCategory.MONSTER)
                            .sized(1.0F, 1.25F)
                            .build("grimoire"));

    /**
     * Slightly wider and taller than GRIMOIRE, at 1.2 by 1.5, with default tracking.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.TomekeeperEntity>> TOMEKEEPER =
            ENTITY_TYPES.register("tomekeeper",
                    () -> EntityType.Builder.of(de.solvibex.mevo.entity.custom.TomekeeperEntity::new, MobCategory.MONSTER)
                            .sized(1.2F, 1.5F)
                            .build("tomekeeper"));

    /**
     * At 2.5 blocks, this is the tallest box registered here. It needs at least three blocks of
     * headroom to move without colliding.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.TreantEntity>> TREANT =
            ENTITY_TYPES.register("treant",
                    () -> EntityType.Builder.of(de.solvibex.mevo.entity.custom.TreantEntity::new, MobCategory.MONSTER)
                            .sized(1.2F, 2.5F)
                            .clientTrackingRange(64)
                            .build("treant"));

    /**
     * A 1 by 2 block box tracked out to 64 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.GhostEntity>> GHOST =
            ENTITY_TYPES.register("ghost",
                    () -> EntityType.Builder.of(de.solvibex.mevo.entity.custom.GhostEntity::new, MobCategory.MONSTER)
                            .sized(1.0F, 2.0F)
                            .clientTrackingRange(64)
                            .build("ghost"));

    /**
     * Registered as MISC rather than MONSTER, so it does not count toward the hostile mob cap. Its
     * tracking range of 10 chunks, or 160 blocks, lies between the default and the long-range
     * types.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.DhampirEntity>> DHAMPIR =
            ENTITY_TYPES.register("dhampir",
                    () -> EntityType.Builder.of(de.solvibex.mevo.entity.custom.DhampirEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(10)
                            .build("dhampir"));

    /**
     * A 0.7 by 1.95 box in the MONSTER category, tracked out to 64 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<de.solvibex.mevo.entity.custom.BloaterEntity>> BLOATER =
            ENTITY_TYPES.register("bloater",
                    () -> EntityType.Builder.of(de.solvibex.mevo.entity.custom.BloaterEntity::new, MobCategory.MONSTER)
                            .sized(0.7F, 1.95F)
                            .clientTrackingRange(64)
                            .build("bloater"));
}
