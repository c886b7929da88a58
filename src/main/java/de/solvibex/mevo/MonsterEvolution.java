/*
 * Mod entry point that wires every registry and setup hook of the mod onto the NeoForge mod event
 * bus. The constructor attaches each deferred register so its entries are created when the
 * registries fire. It then adds listeners that run later in the loading sequence: common setup,
 * attribute creation and, on the client only, renderer, model layer and menu screen registration.
 * Every `.get()` on a registered object sits inside one of those later listeners, because a
 * deferred holder has no value until its registry has been filled.
 */
package de.solvibex.mevo;

import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.block.ModBlockEntities;
import de.solvibex.mevo.block.ModBlocks;
import de.solvibex.mevo.block.lifeformvat.LifeformVatRenderer;
import de.solvibex.mevo.block.lifeformvat.LifeformVatScreen;
import de.solvibex.mevo.effect.ModEffects;
import de.solvibex.mevo.entity.ModEntities;
import de.solvibex.mevo.entity.client.ConstructProjectileRenderer;
import de.solvibex.mevo.entity.client.CopiedBodyRenderer;
import de.solvibex.mevo.entity.client.ElectricBoltRenderer;
import de.solvibex.mevo.entity.client.ElementCircleRenderer;
import de.solvibex.mevo.entity.client.ElementalBladeRenderer;
import de.solvibex.mevo.entity.client.FalseFogRenderer;
import de.solvibex.mevo.entity.client.FrenzyCloneRenderer;
import de.solvibex.mevo.entity.client.HumanNPCRenderer;
import de.solvibex.mevo.entity.client.bloater.BloaterModel;
import de.solvibex.mevo.entity.client.bloater.BloaterRenderer;
import de.solvibex.mevo.entity.client.crescent.CrescentModel;
import de.solvibex.mevo.entity.client.crescent.CrescentRenderer;
import de.solvibex.mevo.entity.client.dhampir.DhampirModel;
import de.solvibex.mevo.entity.client.dhampir.DhampirRenderer;
import de.solvibex.mevo.entity.client.elemental.LesserElementalModel;
import de.solvibex.mevo.entity.client.elemental.LesserElementalRenderer;
import de.solvibex.mevo.entity.client.ghost.GhostModel;
import de.solvibex.mevo.entity.client.ghost.GhostRenderer;
import de.solvibex.mevo.entity.client.grimoire.GrimoireModel;
import de.solvibex.mevo.entity.client.grimoire.GrimoireRenderer;
import de.solvibex.mevo.entity.client.parallelimpact.ParallelImpactModel;
import de.solvibex.mevo.entity.client.parallelimpact.ParallelImpactRenderer;
import de.solvibex.mevo.entity.client.tomekeeper.TomekeeperModel;
import de.solvibex.mevo.entity.client.tomekeeper.TomekeeperRenderer;
import de.solvibex.mevo.entity.client.treant.TreantModel;
import de.solvibex.mevo.entity.client.treant.TreantRenderer;
import de.solvibex.mevo.entity.client.wisp.WispModel;
import de.solvibex.mevo.entity.client.wisp.WispRenderer;
import de.solvibex.mevo.entity.custom.BloaterEntity;
import de.solvibex.mevo.entity.custom.CopiedBodyEntity;
import de.solvibex.mevo.entity.custom.DhampirEntity;
import de.solvibex.mevo.entity.custom.FrenzyCloneEntity;
import de.solvibex.mevo.entity.custom.GhostEntity;
import de.solvibex.mevo.entity.custom.GoblinEntity;
import de.solvibex.mevo.entity.custom.GrimoireEntity;
import de.solvibex.mevo.entity.custom.HumanNPCEntity;
import de.solvibex.mevo.entity.custom.OriginalBodyEntity;
import de.solvibex.mevo.entity.custom.TomekeeperEntity;
import de.solvibex.mevo.entity.custom.TreantEntity;
import de.solvibex.mevo.entity.custom.WispEntity;
import de.solvibex.mevo.entity.custom.elemental.LesserEarthElementalEntity;
import de.solvibex.mevo.entity.custom.elemental.LesserFireElementalEntity;
import de.solvibex.mevo.entity.custom.elemental.LesserLightningElementalEntity;
import de.solvibex.mevo.entity.custom.elemental.LesserWaterElementalEntity;
import de.solvibex.mevo.entity.custom.elemental.LesserWindElementalEntity;
import de.solvibex.mevo.item.ModCreativeModeTab;
import de.solvibex.mevo.item.ModItems;
import de.solvibex.mevo.menu.ModMenuTypes;
import de.solvibex.mevo.race.NpcRaceRegistry;
import de.solvibex.mevo.race.RaceRegistry;
import de.solvibex.mevo.util.scheduling.ServerScheduler;
import de.solvibex.mevo.world.dreaming.DreamingManager;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The annotation id is a separate literal from MOD_ID, so both have to stay equal for the logger
 * name and any other use of MOD_ID to match the loaded mod.
 */
@Mod("mevo")
public class MonsterEvolution {

    public static final String MOD_ID = "mevo";
    /**
     * One static logger named after the mod id, written to here by commonSetup.
     */
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    /**
     * NeoForge calls this constructor with the mod bus. Each `register(modEventBus)` subscribes a
     * deferred register to the bus's registry events, which is why it has to happen here, during
     * construction, before those events fire. Calling `.get()` on any entry at this point would
     * fail because nothing is registered yet.
     */
    public MonsterEvolution(IEventBus modEventBus) {
        AttachmentRegistry.ATTACHMENT_TYPES.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        // The creative tab goes through a static helper instead of a public register field like
        // the others, so how it attaches itself is decided inside ModCreativeModeTab.
        ModCreativeModeTab.register(modEventBus);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModMenuTypes.MENU_TYPES.register(modEventBus);
        ModEffects.MOB_EFFECTS.register(modEventBus);
        ModBlocks.BLOCKS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modEventBus);
        // Bound method references stay tied to this mod instance. onAttributeCreate and
        // commonSetup run on both client and server.
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::onAttributeCreate);
        // Renderers, model layers and screens exist only on the client, so these listeners are
        // added only when the physical side is the client. This keeps a dedicated server from
        // subscribing handlers that name client rendering classes.
        if (FMLEnvironment.dist.isClient()) {
            modEventBus.addListener(this::onRegisterRenderers);
            modEventBus.addListener(this::onRegisterLayers);
            modEventBus.addListener(MonsterEvolution::onRegisterMenuScreens);
        }
    }

    /**
     * Runs after all deferred registers have been filled, so the `.get()` calls here return real
     * objects. The four init calls run in the order written, and the last line stores the
     * WHITE_DOOR type from ModEntities into a static field of DreamingManager. Code that reads
     * that field before this event runs sees whatever it held before.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("Monster Evolution initializing...");
        ServerScheduler.initialize();
        RaceRegistry.registerRaces();
        NpcRaceRegistry.registerProfiles();
        AbilityHandler.registerAbilities();
        DreamingManager.WHITE_DOOR_BE_TYPE = ModEntities.WHITE_DOOR.get();
    }

    /**
     * Every living entity type needs an attribute map supplied through this event, or it cannot be
     * created. Any new living entity type therefore needs a line here as well as a renderer below.
     * Each `build()` produces a separate supplier per type, and types that appear only in
     * onRegisterRenderers, such as ELEMENT_CIRCLE or CRESCENT, get no entry.
     */
    private void onAttributeCreate(final EntityAttributeCreationEvent event) {
        event.put(ModEntities.FRENZY_CLONE.get(), FrenzyCloneEntity.createAttributes().build());
        event.put(ModEntities.COPIED_BODY.get(), CopiedBodyEntity.createAttributes().build());
        event.put(ModEntities.ORIGINAL_BODY.get(), OriginalBodyEntity.createAttributes().build());
        event.put(ModEntities.HUMAN_NPC.get(), HumanNPCEntity.createAttributes().build());
        // GoblinEntity is the only type here whose builder comes from `createMobAttributes()`
        // rather than `createAttributes()`.
        event.put(ModEntities.GOBLIN.get(), GoblinEntity.createMobAttributes().build());

        // Elementals
        event.put(ModEntities.WISP.get(), WispEntity.createAttributes().build());
        // Each of the five lesser elementals registers its own attributes, even though all five
        // share one renderer class below.
        event.put(ModEntities.LESSER_FIRE_ELEMENTAL.get(), LesserFireElementalEntity.createAttributes().build());
        event.put(ModEntities.LESSER_WATER_ELEMENTAL.get(), LesserWaterElementalEntity.createAttributes().build());
        event.put(ModEntities.LESSER_WIND_ELEMENTAL.get(), LesserWindElementalEntity.createAttributes().build());
        event.put(ModEntities.LESSER_EARTH_ELEMENTAL.get(), LesserEarthElementalEntity.createAttributes().build());
        event.put(ModEntities.LESSER_LIGHTNING_ELEMENTAL.get(), LesserLightningElementalEntity.createAttributes().build());
        // Enemies
        event.put(ModEntities.GRIMOIRE.get(), GrimoireEntity.createAttributes().build());
        event.put(ModEntities.TOMEKEEPER.get(), TomekeeperEntity.createAttributes().build());
        event.put(ModEntities.TREANT.get(), TreantEntity.createAttributes().build());

        // Horror themed
        event.put(ModEntities.GHOST.get(), GhostEntity.createAttributes().build());
        event.put(ModEntities.DHAMPIR.get(), DhampirEntity.createAttributes().build());
        event.put(ModEntities.BLOATER.get(), BloaterEntity.createAttributes().build());
    }

    /**
     * Links each entity type, and the LIFEFORM_VAT block entity type, to a renderer factory. The
     * constructor reference is called with the renderer context when renderers are built.
     */
    private void onRegisterRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        // NoopRenderer draws nothing, so ILLUSORY_FOG_ZONE, IMBUED_PAINTING, ORIGINAL_BODY,
        // CONCEALMENT_ANCHOR and GOBLIN are invisible on the client even though they exist in the
        // world.
        event.registerEntityRenderer(ModEntities.ILLUSORY_FOG_ZONE.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.FALSE_FOG.get(), FalseFogRenderer::new);
        event.registerEntityRenderer(ModEntities.IMBUED_PAINTING.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.CONSTRUCT_PROJECTILE.get(), ConstructProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.ELEMENT_CIRCLE.get(), ElementCircleRenderer::new);

        // Block entity renderers are registered through this same event, with a separate method
        // from entity renderers.
        event.registerBlockEntityRenderer(ModBlockEntities.LIFEFORM_VAT.get(), LifeformVatRenderer::new);
        event.registerEntityRenderer(ModEntities.CRESCENT.get(), CrescentRenderer::new);
        event.registerEntityRenderer(ModEntities.PARALLEL_IMPACT.get(), ParallelImpactRenderer::new);
        event.registerEntityRenderer(ModEntities.FRENZY_CLONE.get(), FrenzyCloneRenderer::new);
        event.registerEntityRenderer(ModEntities.COPIED_BODY.get(), CopiedBodyRenderer::new);
        // ORIGINAL_BODY gets an attribute map above but no visible model here, unlike COPIED_BODY,
        // which has its own renderer.
        event.registerEntityRenderer(ModEntities.ORIGINAL_BODY.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.CONCEALMENT_ANCHOR.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.ELEMENTAL_BLADE.get(), ElementalBladeRenderer::new);
        event.registerEntityRenderer(ModEntities.ELECTRIC_BOLT.get(), ElectricBoltRenderer::new);
        event.registerEntityRenderer(ModEntities.HUMAN_NPC.get(), HumanNPCRenderer::new);
        event.registerEntityRenderer(ModEntities.GOBLIN.get(), NoopRenderer::new);

        // Elementals
        event.registerEntityRenderer(ModEntities.WISP.get(), WispRenderer::new);
        // LesserElementalRenderer serves all five elemental types, and each registration creates
        // its own instance through the constructor reference. How the five are told apart visually
        // is left to that renderer.
        event.registerEntityRenderer(ModEntities.LESSER_FIRE_ELEMENTAL.get(), LesserElementalRenderer::new);
        event.registerEntityRenderer(ModEntities.LESSER_WATER_ELEMENTAL.get(), LesserElementalRenderer::new);
        event.registerEntityRenderer(ModEntities.LESSER_WIND_ELEMENTAL.get(), LesserElementalRenderer::new);
        event.registerEntityRenderer(ModEntities.LESSER_EARTH_ELEMENTAL.get(), LesserElementalRenderer::new);
        event.registerEntityRenderer(ModEntities.LESSER_LIGHTNING_ELEMENTAL.get(), LesserElementalRenderer::new);
        // Enemies
        event.registerEntityRenderer(ModEntities.GRIMOIRE.get(), GrimoireRenderer::new);
        event.registerEntityRenderer(ModEntities.TOMEKEEPER.get(), TomekeeperRenderer::new);
        event.registerEntityRenderer(ModEntities.TREANT.get(), TreantRenderer::new);

        // Horror themed
        event.registerEntityRenderer(ModEntities.GHOST.get(), GhostRenderer::new);
        event.registerEntityRenderer(ModEntities.DHAMPIR.get(), DhampirRenderer::new);
        event.registerEntityRenderer(ModEntities.BLOATER.get(), BloaterRenderer::new);
    }

    /**
     * Registers the baked model definition for each LAYER_LOCATION. A renderer that bakes a layer
     * missing from this list fails when renderers are built, so a new model needs a line here
     * alongside its renderer. LesserElementalModel is registered once and used by all five
     * elemental renderers.
     */
    private void onRegisterLayers(final EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(CrescentModel.LAYER_LOCATION, CrescentModel::createBodyLayer);
        event.registerLayerDefinition(ParallelImpactModel.LAYER_LOCATION, ParallelImpactModel::createBodyLayer);
        event.registerLayerDefinition(WispModel.LAYER_LOCATION, WispModel::createBodyLayer);
        event.registerLayerDefinition(LesserElementalModel.LAYER_LOCATION, LesserElementalModel::createBodyLayer);
        event.registerLayerDefinition(GrimoireModel.LAYER_LOCATION, GrimoireModel::createBodyLayer);
        event.registerLayerDefinition(TomekeeperModel.LAYER_LOCATION, TomekeeperModel::createBodyLayer);
        event.registerLayerDefinition(TreantModel.LAYER_LOCATION, TreantModel::createBodyLayer);
        event.registerLayerDefinition(GhostModel.LAYER_LOCATION, GhostModel::createBodyLayer);
        event.registerLayerDefinition(DhampirModel.LAYER_LOCATION, DhampirModel::createBodyLayer);
        event.registerLayerDefinition(BloaterModel.LAYER_LOCATION, BloaterModel::createBodyLayer);
    }

    /**
     * Static, unlike the other listeners, because it uses no instance state. It binds the
     * LIFEFORM_VAT menu type to a factory, so each time that menu opens on the client a new
     * LifeformVatScreen is built from the menu, the player inventory and the title.
     */
    private static void onRegisterMenuScreens(final RegisterMenuScreensEvent event) {
        event.register(
                ModMenuTypes.LIFEFORM_VAT.get(),
                (menu, inventory, title) -> new LifeformVatScreen(menu, inventory, title)
        );
    }
}
