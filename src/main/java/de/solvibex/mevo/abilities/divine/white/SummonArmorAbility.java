package de.solvibex.mevo.abilities.divine.white;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;

/**
 * Summon Armour.
 *
 * Every targeted entity (self + every living entity within [RANGE] blocks) that is NOT wearing
 * full diamond or netherite receives full gold armour tagged as summoned with BINDING_CURSE
 * (cannot be removed until the effect ends). Entities already in the higher tiers receive an
 * armor modifier of +(1 + racePoint) instead.
 *
 * The effect lasts [DURATION_TICKS] and is tracked server-side. If a tagged armor item is
 * removed mid-effect, the effect is cleaned up immediately. On expiry {@link #tick(ServerLevel)}
 * restores the saved armor or removes the modifier.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class SummonArmorAbility extends SelectableAbility {

    private static final int DURATION_TICKS = 200; // 10 s
    private static final float RANGE = 8.0f;
    /** Armor modifier ID given to diamond/netherite wearers; removed when the effect ends. */
    private static final ResourceLocation ARMOR_BONUS_ID = ResourceLocation.fromNamespaceAndPath("mevo", "summon_armor_bonus");

    /** Armor-expiry registry. On expiry, removeEffect() is called. */
    private static final Map<UUID, Long> ARMOR_EXPIRY = new ConcurrentHashMap<>();
    /** Saved armor (head, chest, legs, feet) used to restore on expiry. */
    private static final Map<UUID, ItemStack[]> SAVED_ARMOR = new ConcurrentHashMap<>();
    /** Tracks whether each entity received summoned gold armor (true) or an armor-attribute modifier (false). */
    private static final Map<UUID, Boolean> GAVE_GOLD_ARMOR = new ConcurrentHashMap<>();

    public SummonArmorAbility() {
        super("summon_armor", 20.0f, 50, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        int tier = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        // For example, racePoint 2 gives +3 armor to diamond or netherite wearers.
        int bonusArmor = 1 + tier;

        List<LivingEntity> targets = new ArrayList<>();
        targets.add(sp);
        targets.addAll(level.getEntitiesOfClass(LivingEntity.class,
                sp.getBoundingBox().inflate(RANGE),
                e -> e.isAlive() && e != (LivingEntity) sp));

        long expiryTick = level.getGameTime() + DURATION_TICKS;
        int count = 0;
        for (LivingEntity target : targets) {
            // All four slots must hold diamond or netherite, and mixes are allowed. One empty or
            // lower-tier slot sends the entity down the gold path, which saves and replaces all
            // four pieces.
            if (hasHighTierArmor(target)) {
                applyArmorBonus(target, bonusArmor, expiryTick);
            } else {
                applyGoldArmor(target, expiryTick, level);
            }
            count++;
        }

        level.sendParticles(ParticleTypes.FLASH,
                sp.getX(), sp.getY() + 1, sp.getZ(), 5, 0.5, 0.5, 0.5, 0.05);
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                SoundEvents.ARMOR_EQUIP_GOLD, SoundSource.PLAYERS, 1.0f, 1.0f);
        // count includes the caster and every living entity in range, not only allies.
        sp.displayClientMessage(
                Component.literal("Armored " + count + " allies for 10s!")
                        .withStyle(ChatFormatting.GOLD), true);
    }

    // -------------------------------------------------------------------------
    // Armor helpers
    // -------------------------------------------------------------------------

    private static boolean hasHighTierArmor(LivingEntity e) {
        return isHighTier(e.getItemBySlot(EquipmentSlot.HEAD))
                && isHighTier(e.getItemBySlot(EquipmentSlot.CHEST))
                && isHighTier(e.getItemBySlot(EquipmentSlot.LEGS))
                && isHighTier(e.getItemBySlot(EquipmentSlot.FEET));
    }

    private static boolean isHighTier(ItemStack s) {
        if (s.isEmpty()) return false;
        var i = s.getItem();
        return i == Items.DIAMOND_HELMET || i == Items.DIAMOND_CHESTPLATE
                || i == Items.DIAMOND_LEGGINGS || i == Items.DIAMOND_BOOTS
                || i == Items.NETHERITE_HELMET || i == Items.NETHERITE_CHESTPLATE
                || i == Items.NETHERITE_LEGGINGS || i == Items.NETHERITE_BOOTS;
    }

    private static void applyGoldArmor(LivingEntity target, long expiryTick, ServerLevel level) {
        UUID id = target.getUUID();
        // Keep the originally saved armor if the entity is already wearing summoned gold
        SAVED_ARMOR.putIfAbsent(id, new ItemStack[]{
                target.getItemBySlot(EquipmentSlot.HEAD).copy(),
                target.getItemBySlot(EquipmentSlot.CHEST).copy(),
                target.getItemBySlot(EquipmentSlot.LEGS).copy(),
                target.getItemBySlot(EquipmentSlot.FEET).copy()
        });
        GAVE_GOLD_ARMOR.put(id, true);

        target.setItemSlot(EquipmentSlot.HEAD,  taggedGold(Items.GOLDEN_HELMET,     level));
        target.setItemSlot(EquipmentSlot.CHEST, taggedGold(Items.GOLDEN_CHESTPLATE, level));
        target.setItemSlot(EquipmentSlot.LEGS,  taggedGold(Items.GOLDEN_LEGGINGS,   level));
        target.setItemSlot(EquipmentSlot.FEET,  taggedGold(Items.GOLDEN_BOOTS,      level));

        ARMOR_EXPIRY.put(id, expiryTick);
    }

    /**
     * Adds the armor attribute modifier; it is removed again when the effect ends.
     */
    private static void applyArmorBonus(LivingEntity target, int bonus, long expiryTick) {
        UUID id = target.getUUID();
        GAVE_GOLD_ARMOR.put(id, false);

        // Entities without an armor attribute get no bonus but are still registered for expiry.
        var attr = target.getAttribute(Attributes.ARMOR);
        if (attr != null) {
            // addPermanentModifier rejects an id that is already present, so the old entry goes
            // first. A recast therefore replaces the bonus instead of stacking it.
            attr.removeModifier(ARMOR_BONUS_ID); // clear any stale entry first
            attr.addPermanentModifier(new AttributeModifier(
                    ARMOR_BONUS_ID, bonus, AttributeModifier.Operation.ADD_VALUE));
        }
        ARMOR_EXPIRY.put(id, expiryTick);
    }

    private static ItemStack taggedGold(Item item, ServerLevel level) {
        ItemStack stack = new ItemStack(item);
        CompoundTag tag = new CompoundTag();
        // isSummonedArmor() looks for this exact key.
        tag.putBoolean("mevo_summoned_armor", true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // Binding curse prevents the player from unequipping it.
        level.registryAccess().registry(Registries.ENCHANTMENT)
                .flatMap(reg -> reg.getHolder(Enchantments.BINDING_CURSE))
                .ifPresent(enc -> stack.enchant(enc, 1));
        return stack;
    }

    private static boolean isSummonedArmor(ItemStack stack) {
        if (stack.isEmpty()) return false;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.copyTag().getBoolean("mevo_summoned_armor");
    }

    // -------------------------------------------------------------------------
    // Tick (called per server tick)
    // -------------------------------------------------------------------------

    /**
     * Ends the effect on every entity whose expiry tick has passed.
     */
    public static void tick(ServerLevel level) {
        long now = level.getGameTime();
        Iterator<Map.Entry<UUID, Long>> it = ARMOR_EXPIRY.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            if (now >= entry.getValue()) {
                UUID id = entry.getKey();
                boolean found = false;
                // Every level is searched because the entity may have changed dimension.
                for (ServerLevel l : level.getServer().getAllLevels()) {
                    Entity e = l.getEntity(id);
                    if (e instanceof LivingEntity le) {
                        removeEffect(le);
                        found = true;
                        break;
                    }
                }
                // An entity that is not loaded keeps its entry, saved armor and flag, and is
                // retried on each tick until it is found.
                if (!found) continue; // entity not loaded; retry once it is back
                // Entries are dropped only after removeEffect(), which still reads SAVED_ARMOR and
                // GAVE_GOLD_ARMOR.
                it.remove();
                SAVED_ARMOR.remove(id);
                GAVE_GOLD_ARMOR.remove(id);
            }
        }
    }

    /**
     * Removes the effect from the given entity: restores saved armor if gold was given,
     * or removes the attribute modifier otherwise.
     */
    private static void removeEffect(LivingEntity target) {
        UUID id = target.getUUID();
        Boolean gaveGold = GAVE_GOLD_ARMOR.get(id);
        if (gaveGold == null) return; // nothing registered

        if (gaveGold) {
            // With no snapshot, summoned pieces are replaced by empty slots.
            ItemStack[] saved = SAVED_ARMOR.getOrDefault(id, new ItemStack[]{
                    ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY});
            restoreIfTagged(target, EquipmentSlot.HEAD,  saved.length > 0 ? saved[0] : ItemStack.EMPTY);
            restoreIfTagged(target, EquipmentSlot.CHEST, saved.length > 1 ? saved[1] : ItemStack.EMPTY);
            restoreIfTagged(target, EquipmentSlot.LEGS,  saved.length > 2 ? saved[2] : ItemStack.EMPTY);
            restoreIfTagged(target, EquipmentSlot.FEET,  saved.length > 3 ? saved[3] : ItemStack.EMPTY);
        } else {
            // Remove temporary attribute bonus
            var attr = target.getAttribute(Attributes.ARMOR);
            if (attr != null) attr.removeModifier(ARMOR_BONUS_ID);
        }
    }

    private static void restoreIfTagged(LivingEntity target, EquipmentSlot slot, ItemStack restore) {
        ItemStack current = target.getItemBySlot(slot);
        // Only slots still holding summoned armor are overwritten, so anything put on since stays.
        if (isSummonedArmor(current)) {
            target.setItemSlot(slot, restore.isEmpty() ? ItemStack.EMPTY : restore);
        }
    }

    /**
     * Fired when a living entity changes equipment.
     * If a tagged summoned-armor item is removed here, treat the effect as ended on that entity.
     */
    @SubscribeEvent
    public static void onEquipChange(LivingEquipmentChangeEvent event) {
        // This acts only when a summoned piece leaves a slot without another summoned piece taking
        // its place. A recast swaps summoned gold for summoned gold, which is ignored here and
        // does not end the effect.
        if (!isSummonedArmor(event.getFrom()) || isSummonedArmor(event.getTo())) return;

        UUID id = event.getEntity().getUUID();
        // Entities no longer in ARMOR_EXPIRY are ignored, so a slot change after the effect has
        // ended does nothing.
        if (!ARMOR_EXPIRY.containsKey(id)) return; // not under SummonArmor — ignore

        // Remove all effect for this entity and unregister immediately
        removeEffect(event.getEntity());
        ARMOR_EXPIRY.remove(id);
        SAVED_ARMOR.remove(id);
        GAVE_GOLD_ARMOR.remove(id);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) { }
}
