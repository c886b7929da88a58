/*
 * Keeps a static registry of ability instances, built by registerAbilities, and sends player
 * actions to those instances. Every other method finds its ability through getAbility, which
 * accepts a bare id or one with a namespace prefix. Per-player state such as known abilities,
 * equipped slots, the selected slot, active toggles and cooldowns is read from attachments with
 * player.getData. Sub-ability choices are kept here instead, in a static map keyed by player UUID
 * and ability id. The registry must be filled before lookups can succeed; until then getAbility
 * returns empty for every id, so the use, grant and remove paths skip their ability callbacks.
 */
package de.solvibex.mevo.abilities.core;

import de.solvibex.mevo.abilities.arcane.aether.ChainLightningAbility;
import de.solvibex.mevo.abilities.arcane.aether.CircleOfElementsAbility;
import de.solvibex.mevo.abilities.arcane.aether.DetonateAbility;
import de.solvibex.mevo.abilities.arcane.aether.DomainCircusAbility;
import de.solvibex.mevo.abilities.arcane.aether.ElectricBoltAbility;
import de.solvibex.mevo.abilities.arcane.aether.FireBoltAbility;
import de.solvibex.mevo.abilities.arcane.aether.FlameJumpAbility;
import de.solvibex.mevo.abilities.arcane.aether.FlameWaveAbility;
import de.solvibex.mevo.abilities.arcane.aether.IceBoltAbility;
import de.solvibex.mevo.abilities.arcane.aether.IceSwordAbility;
import de.solvibex.mevo.abilities.arcane.aether.PerformAbility;
import de.solvibex.mevo.abilities.arcane.aether.RingOfFireAbility;
import de.solvibex.mevo.abilities.arcane.aether.SootheAbility;
import de.solvibex.mevo.abilities.arcane.aether.SummonFlameSpirit;
import de.solvibex.mevo.abilities.arcane.aether.SummonIceSpirit;
import de.solvibex.mevo.abilities.arcane.aether.SummonLightningSpirit;
import de.solvibex.mevo.abilities.arcane.aether.TrickFireworkAbility;
import de.solvibex.mevo.abilities.arcane.alchemy.EnchantCreatureAbility;
import de.solvibex.mevo.abilities.arcane.alchemy.EnchantItemAbility;
import de.solvibex.mevo.abilities.arcane.alchemy.EnchantRemoveAbility;
import de.solvibex.mevo.abilities.arcane.alchemy.LifeformVatAbility;
import de.solvibex.mevo.abilities.arcane.alchemy.OpusMagnumAbility;
import de.solvibex.mevo.abilities.arcane.alchemy.PotioneerAbility;
import de.solvibex.mevo.abilities.arcane.alchemy.RefinementAbility;
import de.solvibex.mevo.abilities.arcane.alchemy.SummonCauldronAbility;
import de.solvibex.mevo.abilities.arcane.alchemy.SummonHomunculusAbility;
import de.solvibex.mevo.abilities.arcane.alchemy.TransmuteAbility;
import de.solvibex.mevo.abilities.arcane.alchemy.UnstableLifeformAbility;
import de.solvibex.mevo.abilities.arcane.mystery.DimensionModeAbility;
import de.solvibex.mevo.abilities.arcane.mystery.DivinationChangeAbility;
import de.solvibex.mevo.abilities.arcane.mystery.DivinationDangerAbility;
import de.solvibex.mevo.abilities.arcane.mystery.DivinationDodgeAbility;
import de.solvibex.mevo.abilities.arcane.mystery.DivinationPlayerAbility;
import de.solvibex.mevo.abilities.arcane.mystery.DomainDimensionAbility;
import de.solvibex.mevo.abilities.arcane.mystery.DomainStarrySkyAbility;
import de.solvibex.mevo.abilities.arcane.mystery.GravityBallAbility;
import de.solvibex.mevo.abilities.arcane.mystery.GravityDistortionAbility;
import de.solvibex.mevo.abilities.arcane.mystery.MarkPointAbility;
import de.solvibex.mevo.abilities.arcane.mystery.ParallelImpactAbility;
import de.solvibex.mevo.abilities.arcane.mystery.SelfPointAbility;
import de.solvibex.mevo.abilities.arcane.mystery.ShatteredFragmentAbility;
import de.solvibex.mevo.abilities.arcane.mystery.SpaceDistortionAbility;
import de.solvibex.mevo.abilities.arcane.mystery.StarryMagicAbility;
import de.solvibex.mevo.abilities.arcane.mystery.SummonDimensionGateAbility;
import de.solvibex.mevo.abilities.arcane.mystery.SummonEchoAbility;
import de.solvibex.mevo.abilities.arcane.mystery.SummonGateAbility;
import de.solvibex.mevo.abilities.arcane.mystery.SwapAbility;
import de.solvibex.mevo.abilities.common.MeditateAbility;
import de.solvibex.mevo.abilities.common.PartyAbility;
import de.solvibex.mevo.abilities.divine.black.ShadowStabAbility;
import de.solvibex.mevo.abilities.divine.grey.BlindSpotAbility;
import de.solvibex.mevo.abilities.divine.grey.CreatePaintingAbility;
import de.solvibex.mevo.abilities.divine.grey.DomainFalseFogAbility;
import de.solvibex.mevo.abilities.divine.grey.FadeAbility;
import de.solvibex.mevo.abilities.divine.grey.FrenzyAbility;
import de.solvibex.mevo.abilities.divine.grey.HypnotizeAbility;
import de.solvibex.mevo.abilities.divine.grey.IllusoryChainAbility;
import de.solvibex.mevo.abilities.divine.grey.InciteAbility;
import de.solvibex.mevo.abilities.divine.grey.PaintingBoltAbility;
import de.solvibex.mevo.abilities.divine.grey.PaintingHideAbility;
import de.solvibex.mevo.abilities.divine.grey.PaintingImbueAbility;
import de.solvibex.mevo.abilities.divine.grey.PersonalityProfileAbility;
import de.solvibex.mevo.abilities.divine.grey.PlacateAbility;
import de.solvibex.mevo.abilities.divine.grey.SummonDecoyAbility;
import de.solvibex.mevo.abilities.divine.grey.VisionSanityAbility;
import de.solvibex.mevo.abilities.divine.white.BattleGarmentAbility;
import de.solvibex.mevo.abilities.divine.white.CallLightAbility;
import de.solvibex.mevo.abilities.divine.white.ConstructArcSpearAbility;
import de.solvibex.mevo.abilities.divine.white.ConstructBladeFallAbility;
import de.solvibex.mevo.abilities.divine.white.ConstructCleaveAbility;
import de.solvibex.mevo.abilities.divine.white.ConstructLightDaggerAbility;
import de.solvibex.mevo.abilities.divine.white.EmpowerAbility;
import de.solvibex.mevo.abilities.divine.white.HealAbility;
import de.solvibex.mevo.abilities.divine.white.HolyBurstAbility;
import de.solvibex.mevo.abilities.divine.white.LesserHealAbility;
import de.solvibex.mevo.abilities.divine.white.LightShieldAbility;
import de.solvibex.mevo.abilities.divine.white.ProvokeAbility;
import de.solvibex.mevo.abilities.divine.white.SolarHaloAbility;
import de.solvibex.mevo.abilities.divine.white.SummonArmorAbility;
import de.solvibex.mevo.abilities.magical.BlinkAbility;
import de.solvibex.mevo.abilities.magical.ManaBombAbility;
import de.solvibex.mevo.abilities.magical.ManaDrainAbility;
import de.solvibex.mevo.abilities.magical.ManaGuardAbility;
import de.solvibex.mevo.abilities.magical.ManaShootAbility;
import de.solvibex.mevo.abilities.magical.SpellLearnAbility;
import de.solvibex.mevo.abilities.magical.WeakBlinkAbility;
import de.solvibex.mevo.abilities.passive.ApothecaryPassive;
import de.solvibex.mevo.abilities.passive.AstrologistPassive;
import de.solvibex.mevo.abilities.passive.BeastCreaturePassive;
import de.solvibex.mevo.abilities.passive.BeePassive;
import de.solvibex.mevo.abilities.passive.FlightPassive;
import de.solvibex.mevo.abilities.passive.JumpShiftPassive;
import de.solvibex.mevo.abilities.passive.MediumPassive;
import de.solvibex.mevo.abilities.passive.MemoriaPassive;
import de.solvibex.mevo.abilities.passive.MonsterCreaturePassive;
import de.solvibex.mevo.abilities.passive.NeutralAuraPassive;
import de.solvibex.mevo.abilities.passive.PainterPassive;
import de.solvibex.mevo.abilities.passive.PhilosopherPassive;
import de.solvibex.mevo.abilities.passive.PollenLoverPassive;
import de.solvibex.mevo.abilities.passive.PriestPassive;
import de.solvibex.mevo.abilities.passive.PugilistPassive;
import de.solvibex.mevo.abilities.passive.SoulExtractorPassive;
import de.solvibex.mevo.abilities.passive.SpiritualCreaturePassive;
import de.solvibex.mevo.abilities.passive.UndeadCreaturePassive;
import de.solvibex.mevo.abilities.passive.WandererPassive;
import de.solvibex.mevo.abilities.passive.blessings.EarthBlessedPassive;
import de.solvibex.mevo.abilities.passive.blessings.FireBlessedPassive;
import de.solvibex.mevo.abilities.passive.blessings.NatureBlessedPassive;
import de.solvibex.mevo.abilities.passive.blessings.WaterBlessedPassive;
import de.solvibex.mevo.abilities.passive.blessings.WindBlessedPassive;
import de.solvibex.mevo.abilities.passive.weaknesses.EarthWeaknessPassive;
import de.solvibex.mevo.abilities.passive.weaknesses.FireWeaknessPassive;
import de.solvibex.mevo.abilities.passive.weaknesses.ManaWeaknessPassive;
import de.solvibex.mevo.abilities.passive.weaknesses.WaterWeaknessPassive;
import de.solvibex.mevo.abilities.passive.weaknesses.WindWeaknessPassive;
import de.solvibex.mevo.abilities.physical.ArrowRainAbility;
import de.solvibex.mevo.abilities.physical.BashAbility;
import de.solvibex.mevo.abilities.physical.CircleSlashAbility;
import de.solvibex.mevo.abilities.physical.ClawAbility;
import de.solvibex.mevo.abilities.physical.CounterAbility;
import de.solvibex.mevo.abilities.physical.CrescentSlashAbility;
import de.solvibex.mevo.abilities.physical.DashBashAbility;
import de.solvibex.mevo.abilities.physical.DiveKickAbility;
import de.solvibex.mevo.abilities.physical.DoubleShotAbility;
import de.solvibex.mevo.abilities.physical.EclipseAbility;
import de.solvibex.mevo.abilities.physical.HardenAbility;
import de.solvibex.mevo.abilities.physical.InnerCirculationAbility;
import de.solvibex.mevo.abilities.physical.MarkAbility;
import de.solvibex.mevo.abilities.physical.MendAbility;
import de.solvibex.mevo.abilities.physical.PowerGuardAbility;
import de.solvibex.mevo.abilities.physical.PowerShotAbility;
import de.solvibex.mevo.abilities.physical.QiBlastAbility;
import de.solvibex.mevo.abilities.physical.SlashAbility;
import de.solvibex.mevo.abilities.physical.ThrustAbility;
import de.solvibex.mevo.abilities.racial.AvatarWispAbility;
import de.solvibex.mevo.abilities.racial.BiteAbility;
import de.solvibex.mevo.abilities.racial.BloodFrenzyAbility;
import de.solvibex.mevo.abilities.racial.FormBatAbility;
import de.solvibex.mevo.abilities.racial.InfuseAbility;
import de.solvibex.mevo.abilities.racial.PixieDustAbility;
import de.solvibex.mevo.abilities.racial.PollenDustAbility;
import de.solvibex.mevo.abilities.racial.StingAbility;
import de.solvibex.mevo.abilities.racial.SwarmDashAbility;
import de.solvibex.mevo.abilities.racial.VisionBewitchAbility;
import de.solvibex.mevo.abilities.racial.VisionCharmAbility;
import de.solvibex.mevo.abilities.racial.WeaponFormAbility;
import de.solvibex.mevo.abilities.spiritual.death.AcidArrowAbility;
import de.solvibex.mevo.abilities.spiritual.death.AuraRotAbility;
import de.solvibex.mevo.abilities.spiritual.death.BoundUndeadAbility;
import de.solvibex.mevo.abilities.spiritual.death.BurstAbility;
import de.solvibex.mevo.abilities.spiritual.death.ChillingGraspAbility;
import de.solvibex.mevo.abilities.spiritual.death.CommandBoundUndeadAbility;
import de.solvibex.mevo.abilities.spiritual.death.CorrosiveClawsAbility;
import de.solvibex.mevo.abilities.spiritual.death.InfectiousBiteAbility;
import de.solvibex.mevo.abilities.spiritual.death.SkullThrowAbility;
import de.solvibex.mevo.abilities.spiritual.death.UndeadDisguiseAbility;
import de.solvibex.mevo.abilities.spiritual.death.WindBladeAbility;
import de.solvibex.mevo.abilities.spiritual.death.WindBlastAbility;
import de.solvibex.mevo.abilities.spiritual.death.WindBulletAbility;
import de.solvibex.mevo.abilities.spiritual.life.BondedBeastAbility;
import de.solvibex.mevo.abilities.spiritual.life.CommandBondedBeastAbility;
import de.solvibex.mevo.abilities.spiritual.life.GrowthAbility;
import de.solvibex.mevo.abilities.spiritual.life.HideAbility;
import de.solvibex.mevo.abilities.spiritual.life.LeafBladeAbility;
import de.solvibex.mevo.abilities.spiritual.life.PoisonBurstAbility;
import de.solvibex.mevo.abilities.spiritual.life.WeatherRitualAbility;
import de.solvibex.mevo.abilities.spiritual.mortality.MineAbility;
import de.solvibex.mevo.abilities.spiritual.mortality.RockBulletAbility;
import de.solvibex.mevo.attachments.AbilityCooldownComponent;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.attachments.ToggleStateComponent;
import de.solvibex.mevo.network.PacketHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Holds only static collections, so every caller shares one registry and one selection map across
 * all players.
 */
public class AbilityHandler {

    /**
     * Abilities in registration order, which getAllAbilities exposes. If two abilities share an
     * id, both appear here while the map keeps only one.
     */
    private static final List<Ability> ABILITIES = new ArrayList<>();
    /**
     * Keyed by each ability's getId() value. getAbility strips any namespace before reading, so a
     * lookup for "ns:x" reaches the entry stored under "x".
     */
    private static final Map<String, Ability> ABILITY_MAP = new HashMap<>();

    /**
     * Builds one instance of each ability and adds it through register, grouped by the category
     * comments below. Each call constructs fresh instances and appends them to the list. Map
     * entries with the same id are replaced, so after a second call the list holds both sets while
     * lookups see only the newest.
     */
    public static void registerAbilities() {
        // Common
        register(new MeditateAbility());
        register(new PartyAbility());
        // Passive
        register(new MonsterCreaturePassive(Set.of()));
        // Each passive gets an empty immutable set from Set.of(). What that argument controls
        // depends on the passive's own constructor.
        register(new BeastCreaturePassive(Set.of()));
        register(new SpiritualCreaturePassive(Set.of()));
        register(new UndeadCreaturePassive(Set.of()));
        register(new FlightPassive(Set.of()));
        register(new JumpShiftPassive(Set.of()));
        register(new PhilosopherPassive(Set.of()));
        register(new NeutralAuraPassive(Set.of()));
        // Passive - Weaknesses
        register(new ManaWeaknessPassive(Set.of()));
        // Passive - Blessings and weaknesses
        register(new NatureBlessedPassive(Set.of()));
        register(new FireBlessedPassive(Set.of()));
        register(new FireWeaknessPassive(Set.of()));
        register(new WaterBlessedPassive(Set.of()));
        register(new WaterWeaknessPassive(Set.of()));
        register(new EarthBlessedPassive(Set.of()));
        register(new EarthWeaknessPassive(Set.of()));
        register(new WindBlessedPassive(Set.of()));
        register(new WindWeaknessPassive(Set.of()));
        // Passive - Other
        register(new SoulExtractorPassive(Set.of()));
        register(new PollenLoverPassive(Set.of()));
        register(new BeePassive(Set.of()));
        register(new MemoriaPassive(Set.of()));
        register(new ApothecaryPassive(Set.of()));
        register(new AstrologistPassive(Set.of()));
        register(new MediumPassive(Set.of()));
        register(new PugilistPassive(Set.of()));
        register(new PriestPassive(Set.of()));
        register(new WandererPassive(Set.of()));
        register(new PainterPassive(Set.of()));
        // Racial
        register(new InfuseAbility());
        register(new AvatarWispAbility());
        register(new WeaponFormAbility());
        register(new PixieDustAbility());
        register(new BiteAbility());
        register(new BloodFrenzyAbility());
        register(new VisionCharmAbility());
        register(new StingAbility());
        register(new PollenDustAbility());
        register(new SwarmDashAbility());
        register(new FormBatAbility());
        register(new VisionBewitchAbility());
        // Physical
        register(new BashAbility());
        register(new MendAbility());
        register(new PowerGuardAbility());
        register(new SlashAbility());
        register(new ClawAbility());
        register(new CircleSlashAbility());
        register(new DashBashAbility());
        register(new DoubleShotAbility());
        register(new MarkAbility());
        register(new PowerShotAbility());
        register(new ArrowRainAbility());
        register(new WindBlastAbility());
        register(new DiveKickAbility());
        register(new CrescentSlashAbility());
        register(new ThrustAbility());
        register(new EclipseAbility());
        register(new QiBlastAbility());
        register(new CounterAbility());
        register(new InnerCirculationAbility());
        register(new HardenAbility());
        // Magical
        register(new ManaShootAbility());
        register(new ManaGuardAbility());
        register(new ManaDrainAbility());
        register(new ManaBombAbility());
        register(new SpellLearnAbility());
        register(new WeakBlinkAbility());
        register(new BlinkAbility());
        // Arcane - Aether
        register(new FireBoltAbility());
        register(new DetonateAbility());
        register(new FlameWaveAbility());
        register(new IceBoltAbility());
        register(new SootheAbility());
        register(new IceSwordAbility());
        register(new ElectricBoltAbility());
        register(new ChainLightningAbility());
        register(new PerformAbility());
        register(new TrickFireworkAbility());
        register(new FlameJumpAbility());
        register(new RingOfFireAbility());
        register(new DomainCircusAbility());
        register(new SummonFlameSpirit());
        register(new SummonIceSpirit());
        register(new SummonLightningSpirit());
        register(new CircleOfElementsAbility());
        // Arcane - Mystery
        register(new SelfPointAbility());
        register(new MarkPointAbility());
        register(new ParallelImpactAbility());
        register(new GravityBallAbility());
        register(new DomainStarrySkyAbility());
        register(new StarryMagicAbility());
        register(new SummonGateAbility());
        register(new SpaceDistortionAbility());
        register(new GravityDistortionAbility());
        register(new SummonEchoAbility());
        register(new ShatteredFragmentAbility());
        register(new SwapAbility());
        register(new DivinationPlayerAbility());
        register(new DivinationChangeAbility());
        register(new DivinationDangerAbility());
        register(new DivinationDodgeAbility());
        register(new DimensionModeAbility());
        register(new SummonDimensionGateAbility());
        register(new DomainDimensionAbility());
        // Arcane - Alchemy
        register(new SummonCauldronAbility());
        register(new PotioneerAbility());
        register(new EnchantCreatureAbility());
        register(new EnchantItemAbility());
        register(new EnchantRemoveAbility());
        register(new TransmuteAbility());
        register(new RefinementAbility());
        register(new SummonHomunculusAbility());
        register(new OpusMagnumAbility());
        register(new LifeformVatAbility());
        register(new UnstableLifeformAbility());
        // Divine - White
        register(new LesserHealAbility());
        register(new HealAbility());
        register(new ConstructLightDaggerAbility());
        register(new LightShieldAbility());
        register(new EmpowerAbility());
        register(new SummonArmorAbility());
        register(new CallLightAbility());
        register(new SolarHaloAbility());
        register(new BattleGarmentAbility());
        register(new ProvokeAbility());
        register(new HolyBurstAbility());
        register(new ConstructBladeFallAbility());
        register(new ConstructArcSpearAbility());
        register(new ConstructCleaveAbility());
        // Divine - Grey
        register(new SummonDecoyAbility());
        register(new FadeAbility());
        register(new VisionSanityAbility());
        register(new PlacateAbility());
        register(new FrenzyAbility());
        register(new PersonalityProfileAbility());
        register(new BlindSpotAbility());
        register(new HypnotizeAbility());
        register(new InciteAbility());
        register(new PaintingBoltAbility());
        register(new PaintingHideAbility());
        register(new PaintingImbueAbility());
        register(new CreatePaintingAbility());
        register(new IllusoryChainAbility());
        register(new DomainFalseFogAbility());
        // Divine - Black
        register(new ShadowStabAbility());
        // Spiritual - Mortality
        register(new RockBulletAbility());
        register(new MineAbility());
        // Spiritual - Life
        register(new LeafBladeAbility());
        register(new GrowthAbility());
        register(new HideAbility());
        register(new PoisonBurstAbility());
        register(new WeatherRitualAbility());
        register(new BondedBeastAbility());
        register(new CommandBondedBeastAbility());
        // Spiritual - Death
        register(new WindBulletAbility());
        register(new BurstAbility());
        register(new WindBladeAbility());
        register(new ChillingGraspAbility());
        register(new UndeadDisguiseAbility());
        register(new SkullThrowAbility());
        register(new BoundUndeadAbility());
        register(new CommandBoundUndeadAbility());
        register(new InfectiousBiteAbility());
        register(new AcidArrowAbility());
        register(new AuraRotAbility());
        register(new CorrosiveClawsAbility());
    }

    /**
     * Adds the ability to both collections so iteration and id lookup stay in step. HashMap.put
     * replaces any earlier entry with the same id, so the last registered instance wins lookups.
     */
    private static void register(Ability ability) {
        ABILITIES.add(ability);
        ABILITY_MAP.put(ability.getId(), ability);
    }

    /**
     * Returns an Optional instead of throwing, so an unknown id simply leaves the caller's
     * ifPresent body unrun.
     */
    public static Optional<Ability> getAbility(String id) {
        // Null and empty ids short-circuit before any string handling, which keeps the contains
        // call below from failing on null.
        if (id == null || id.isEmpty()) return Optional.empty();
        // Uses only the text after the first colon: "ns:bolt" becomes "bolt", and "a:b:c" becomes
        // "b:c", which matches only if an ability registered that exact id. Ids without a colon
        // are looked up unchanged.
        String key = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        return Optional.ofNullable(ABILITY_MAP.get(key));
    }

    /**
     * Returns a read-only view over the live list. Callers cannot add or remove entries, but they
     * will see abilities registered after they obtained the view.
     */
    public static List<Ability> getAllAbilities() {
        return Collections.unmodifiableList(ABILITIES);
    }

    /**
     * Maps subKey strings to the chosen sub-ability index; a missing entry means index 0. It sits
     * outside the player attachments, and in this class only removeAbility and clearAllAbilities
     * delete entries from it.
     */
    private static final Map<String, Integer> SUB_ABILITY_SELECTIONS = new HashMap<>();

    /**
     * Joins the UUID and the ability id with an underscore, using the id exactly as passed. So
     * "ns:x" and "x" give different keys, even though getAbility treats them alike.
     */
    private static String subKey(Player player, String abilityId) {
        return player.getUUID().toString() + "_" + abilityId;
    }

    /**
     * Falls back to 0 when nothing is stored, so an ability starts on its first sub-ability. It
     * does not check that the ability exists or has sub-abilities.
     */
    public static int getSelectedSubAbility(Player player, String abilityId) {
        return SUB_ABILITY_SELECTIONS.getOrDefault(subKey(player, abilityId), 0);
    }

    /**
     * Moves the stored index one step forward and wraps past the end: with a count of 3, index 2
     * goes to 0. The count is read fresh on each call and must be non-zero for the modulo. The
     * player's data is synced after each change.
     */
    public static void cycleSubAbilityForward(ServerPlayer player, String abilityId) {
        Ability ability = getAbility(abilityId).orElse(null);
        // Stops unless the id resolves to a SelectableAbility that reports sub-abilities, so plain
        // abilities never get an entry in the map.
        if (!(ability instanceof SelectableAbility selectable) || !selectable.hasSubAbilities()) return;
        String key = subKey(player, abilityId);
        int current = SUB_ABILITY_SELECTIONS.getOrDefault(key, 0);
        int count = selectable.getSubAbilityCount();
        SUB_ABILITY_SELECTIONS.put(key, (current + 1) % count);
        PacketHandler.syncPlayerData(player);
    }

    /**
     * Same guards and sync as the forward cycle, but moves the index one step backward.
     */
    public static void cycleSubAbilityBackward(ServerPlayer player, String abilityId) {
        Ability ability = getAbility(abilityId).orElse(null);
        if (!(ability instanceof SelectableAbility selectable) || !selectable.hasSubAbilities()) return;
        String key = subKey(player, abilityId);
        int current = SUB_ABILITY_SELECTIONS.getOrDefault(key, 0);
        int count = selectable.getSubAbilityCount();
        // Adds count before the remainder because Java's % keeps the sign of the dividend. With a
        // count of 3, index 0 gives (0 - 1 + 3) % 3 = 2 instead of -1.
        SUB_ABILITY_SELECTIONS.put(key, (current - 1 + count) % count);
        PacketHandler.syncPlayerData(player);
    }

    /**
     * Runs the ability in the player's selected slot, passing tryUse the player's ServerLevel.
     * Returns early, without syncing, off a ServerLevel, for an empty slot, or for an id with no
     * registered ability.
     */
    public static void useSelectedAbility(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        int selectedSlot = data.getSelectedSlot();
        // The slot holds an ability id string; the selected slot index is stored separately in the
        // same attachment.
        String abilityId = data.getEquippedSlot(selectedSlot);
        if (abilityId == null || abilityId.isEmpty()) return;
        getAbility(abilityId).ifPresent(ability -> {
            ability.tryUse(player, level);
            // Runs after tryUse whatever tryUse did, so the player's data is synced on every
            // attempt, not only on successful casts.
            PacketHandler.syncPlayerData(player);
        });
    }

    /**
     * Records the id as known and then runs onGained. Nothing is recorded when the player is not
     * on a ServerLevel.
     */
    public static void grantAbility(ServerPlayer player, String abilityId) {
        if (!(player.level() instanceof ServerLevel level)) return;
        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // Makes repeat grants do nothing, so onGained is not called a second time for an ability
        // the player already has.
        if (data.knowsAbility(abilityId)) return;
        data.addKnownAbility(abilityId);
        // The id has already been added to the known list even when no ability is registered under
        // it; only the callback is skipped in that case.
        getAbility(abilityId).ifPresent(ability -> ability.onGained(player, level));
    }

    /**
     * Toggle abilities are force-disabled before onRemoved runs. Both callbacks run while the id
     * is still in the known list, which is updated afterwards.
     */
    public static void removeAbility(ServerPlayer player, String abilityId) {
        if (!(player.level() instanceof ServerLevel level)) return;
        getAbility(abilityId).ifPresent(ability -> {
            if (ability instanceof ToggleAbility toggle) toggle.forceDisable(player, level);
            ability.onRemoved(player, level);
        });
        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // Runs even when the id resolves to no ability, so an unregistered id is still dropped
        // from the known list.
        data.removeKnownAbility(abilityId);
        // Cascade: if spell_learn was removed, remove all dynamically learned spells
        if ("spell_learn".equals(abilityId)) {
            // Each learned id goes through the same steps as the main ability: it is
            // force-disabled if it is a toggle, onRemoved is called, it is dropped from the known
            // list and its selection entry is deleted.
            for (String learnedId : data.getLearnedAbilities()) {
                getAbility(learnedId).ifPresent(learned -> {
                    if (learned instanceof ToggleAbility toggle) toggle.forceDisable(player, level);
                    learned.onRemoved(player, level);
                });
                data.removeKnownAbility(learnedId);
                SUB_ABILITY_SELECTIONS.remove(subKey(player, learnedId));
            }
            // The learned list is emptied in one step after the loop, so the loop has read every
            // entry before any are cleared.
            data.clearLearnedAbilities();
            PacketHandler.syncPlayerData(player);
        }
        // The main ability's selection entry is dropped last, on both the plain and the cascade
        // path.
        SUB_ABILITY_SELECTIONS.remove(subKey(player, abilityId));
    }

    /**
     * Accepts slots 0 to 9 and ignores other values. An empty id clears the given slot; a
     * non-empty id must already be known.
     */
    public static void assignAbilityToSlot(ServerPlayer player, String abilityId, int slot) {
        if (slot < 0 || slot >= 10) return;
        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // The empty id skips the known check, because it only clears the slot.
        if (!abilityId.isEmpty() && !data.knowsAbility(abilityId)) return;
        if (!abilityId.isEmpty()) {
            // Clears every slot already holding this id, including the target slot, so the ability
            // ends up in exactly one slot. For example, if it is in slot 2 and is assigned to slot
            // 5, slot 2 is cleared and slot 5 is set. Calling equals on each slot value requires
            // getEquippedSlot to return a non-null string for every index.
            for (int i = 0; i < 10; i++) {
                if (data.getEquippedSlot(i).equals(abilityId)) {
                    data.clearSlot(i);
                }
            }
        }
        // Written after the scan, so assigning an ability to the slot it already holds clears that
        // slot and then fills it again.
        data.setEquippedSlot(slot, abilityId);
        PacketHandler.syncPlayerData(player);
    }

    /**
     * Remove all known abilities from the player.
     * Deactivates toggles, clears cooldowns and sub-ability selections.
     */
    public static void clearAllAbilities(ServerPlayer player) {
        // Returns before touching any state when the player is not on a ServerLevel, since the
        // callbacks need one.
        if (!(player.level() instanceof ServerLevel level)) return;
        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        ToggleStateComponent toggleState = player.getData(AttachmentRegistry.TOGGLE_STATE.get());

        // Deactivate toggles and call onRemoved for each known ability
        for (String id : new HashSet<>(toggleState.getActiveToggles())) {
            getAbility(id).ifPresent(a -> {
                if (a instanceof ToggleAbility toggle) toggle.forceDisable(player, level);
            });
        }
        // onRemoved runs for each known id only after every active toggle is off, and before the
        // known list is cleared, so the list can still be read here.
        for (String id : data.getKnownAbilities()) {
            getAbility(id).ifPresent(a -> a.onRemoved(player, level));
        }

        // Clear data and cooldowns
        data.clearKnownAbilities();
        // Cooldowns live in a separate attachment and are wiped as a whole rather than per
        // ability.
        AbilityCooldownComponent cooldowns = player.getData(AttachmentRegistry.COOLDOWN_COMPONENT.get());
        cooldowns.clearAll();

        // Clear sub-ability selections for this player
        String uuidPrefix = player.getUUID().toString();
        SUB_ABILITY_SELECTIONS.entrySet().removeIf(e -> e.getKey().startsWith(uuidPrefix));
    }
}
