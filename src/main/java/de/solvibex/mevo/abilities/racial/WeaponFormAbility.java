/*
 * Implements a toggleable ability that attaches a player to a nearby living entity and arms that
 * entity with a tool named after the player and tagged with the player's UUID. Casting host starts
 * or ends the link, and casting switch rotates the chosen tool form and swaps the tool on the
 * current host. Two static maps carry the shared state: HOST_MAP links each hosting player to its
 * host entity, and PLAYER_FORM stores each player's chosen form. Event handlers read those maps to
 * keep the hosted player floating invisibly behind the host, to end the link when the host or tool
 * is gone, to delete orphaned tools, and to give empty-handed players sword, axe, hoe and pickaxe
 * effects.
 */
package de.solvibex.mevo.abilities.racial;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.HostedComponent;
import de.solvibex.mevo.attachments.PlayerMevoData;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Weapon Form ability.
 * Allows the player to "host" themselves inside a nearby living entity,
 * which is then given a tool named after the player.
 * The switch sub-ability cycles form: Hoe → Sword → Pickaxe → Axe
 * De-host by casting host again, or when the host dies or loses the tool.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class WeaponFormAbility extends SelectableAbility {

    /**
     * Each constant lists the tool items for its three tiers; declaration order sets the cycling
     * order used by next().
     */
    public enum Form {
        HOE("Hoe", Items.IRON_HOE, Items.DIAMOND_HOE, Items.NETHERITE_HOE),
        SWORD("Sword", Items.IRON_SWORD, Items.DIAMOND_SWORD, Items.NETHERITE_SWORD),
        PICKAXE("Pickaxe", Items.IRON_PICKAXE, Items.DIAMOND_PICKAXE, Items.NETHERITE_PICKAXE),
        AXE("Axe", Items.IRON_AXE, Items.DIAMOND_AXE, Items.NETHERITE_AXE);

        public final String displayName;
        public final Item ironItem;
        public final Item diamondItem;
        public final Item netheriteItem;

        Form(String displayName, Item iron, Item diamond, Item netherite) {
            this.displayName = displayName;
            this.ironItem = iron;
            this.diamondItem = diamond;
            this.netheriteItem = netherite;
        }

        /**
         * Tier is the player's race point. Values of 2 or less, including zero and negatives, give
         * iron, exactly 3 gives diamond, and anything higher gives netherite, so tier 7 yields the
         * netherite item.
         */
        public Item itemForTier(int tier) {
            if (tier <= 2) return ironItem;
            if (tier == 3) return diamondItem;
            return netheriteItem;
        }

        /**
         * Wraps around by ordinal: AXE has ordinal 3, and (3 + 1) % 4 = 0 gives HOE.
         */
        public Form next() {
            Form[] vals = values();
            return vals[(ordinal() + 1) % vals.length];
        }
    }

    // Read by the break-speed handler on the client thread too (single player)
    private static final Map<UUID, Form> PLAYER_FORM = new ConcurrentHashMap<>();
    /**
     * Plain, non-persisted map updated from the server-side cast and tick paths; a player counts
     * as hosting only while it has an entry here.
     */
    private static final Map<UUID, UUID> HOST_MAP = new HashMap<>(); // player UUID → host entity UUID
    /**
     * Key inside an item's custom data whose string value is the owning player's UUID; tools are
     * recognised by this key, not by their item type or name.
     */
    private static final String HOST_ITEM_TAG = "mevo_host_item";

    public WeaponFormAbility() {
        super("weapon_form", 0.5f, 0, Set.of());
        // Marks this ability as unusable by NPCs.
        canBeUsedByNPC = false;
    }

    @Override
    public String[] getSubAbilityNames() {
        return new String[]{"mevo.ability.form.host", "mevo.ability.form.switch"};
    }

    /**
     * Index 0 is host and index 1 is switch, matching the order of getSubAbilityNames; any other
     * index does nothing.
     */
    @Override
    protected void castSubAbility(Player player, ServerLevel level, int index) {
        switch (index) {
            case 0 -> host(player, level);
            case 1 -> switchForm(player, level);
        }
    }

    // ── Host ──────────────────────────────────────────────

    private void host(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        // Casting host while already hosting ends the link, so the same sub-ability toggles.
        if (HOST_MAP.containsKey(player.getUUID())) { deHost(sp, level); return; }

        // Searches within 8 blocks for the closest living entity roughly in front of the player.
        LivingEntity target = getNearestTarget(player, level, 8.0f);
        if (target == null) {
            player.displayClientMessage(Component.literal("No target in range.").withColor(0xFFFF4444), true);
            return;
        }
        startHost(sp, level, target);
    }

    private static void startHost(ServerPlayer player, ServerLevel level, LivingEntity target) {
        UUID playerId = player.getUUID();
        // The map entry is written first, so the tick handler sees this player as hosting from the
        // next tick on.
        HOST_MAP.put(playerId, target.getUUID());
        HostedComponent hc = target.getData(AttachmentRegistry.HOSTED_COMPONENT.get());
        hc.setHosted(true);
        hc.setHostUUID(playerId);

        // Give tool with custom name = player name
        Form form = PLAYER_FORM.getOrDefault(playerId, Form.SWORD);
        int tier = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        // The copy is taken before the hand is overwritten, so the displaced item can still be
        // returned or dropped afterwards.
        ItemStack held = target.getMainHandItem().copy();
        target.setItemInHand(InteractionHand.MAIN_HAND, makeHostTool(form, playerId, player.getScoreboardName(), tier));
        if (target instanceof Player tp) tp.getInventory().add(held);
        if (!held.isEmpty()) target.spawnAtLocation(held);

        // 60 ticks of hidden, particle-free invisibility; the tick handler re-applies it each tick
        // while the link lasts.
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 60, 0, false, false, false));
        // Player floats behind/above host
        player.noPhysics = true;
        player.setNoGravity(true);
        player.setInvulnerable(true);
        player.setDeltaMovement(Vec3.ZERO);
        player.displayClientMessage(Component.literal("Hosted: " + target.getName().getString()).withColor(0xFF88CCFF), true);
    }

    public static void deHost(ServerPlayer player, ServerLevel level) {
        UUID playerId = player.getUUID();
        // Removing the entry first means a later tick or cast no longer treats the player as
        // hosting. If the host is unloaded or not a living entity, only the player's own state is
        // restored below.
        UUID hostId = HOST_MAP.remove(playerId);
        if (hostId != null) {
            Entity hostEntity = level.getEntity(hostId);
            if (hostEntity instanceof LivingEntity host) {
                HostedComponent hc = host.getData(AttachmentRegistry.HOSTED_COMPONENT.get());
                hc.setHosted(false);
                hc.setHostUUID(null);
                // Takes back the tagged tool so it does not outlive the link.
                removeHostItem(host, playerId);
            }
        }
        // Undoes each flag set in startHost and onPlayerTick; it runs even when the player was not
        // hosting.
        player.removeEffect(MobEffects.INVISIBILITY);
        player.noPhysics = false;
        player.setNoGravity(false);
        player.setInvulnerable(false);
        player.displayClientMessage(Component.literal("De-hosted.").withColor(0xFFCCCCCC), true);
    }

    private static void switchForm(Player player, ServerLevel level) {
        UUID id = player.getUUID();
        // Starts from the sword default, so a first switch moves SWORD to PICKAXE.
        Form next = PLAYER_FORM.getOrDefault(id, Form.SWORD).next();
        PLAYER_FORM.put(id, next);
        player.displayClientMessage(Component.literal("Form: " + next.displayName).withColor(0xFF88CCFF), true);

        // Update host's tool if currently hosted
        UUID hostId = HOST_MAP.get(id);
        if (hostId == null) return;
        Entity hostEntity = level.getEntity(hostId);
        if (!(hostEntity instanceof LivingEntity host)) return;
        String pidStr = id.toString();
        // A tool in the main hand is cleared here, and the code then falls through to the end,
        // where the new-form tool goes into the same hand.
        if (isHostItem(host.getMainHandItem(), pidStr)) {
            host.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        } else if (host instanceof Player hp) {
            for (int i = 0; i < hp.getInventory().getContainerSize(); i++) {
                if (isHostItem(hp.getInventory().getItem(i), pidStr)) {
                    hp.getInventory().setItem(i, makeHostTool(next, id, player.getScoreboardName(),
                            player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint()));
                    return;
                }
            }
        }
        // Reached when the main-hand tool was cleared or no tagged tool was found; either way the
        // host's main hand receives the new-form tool.
        int tier = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        host.setItemInHand(InteractionHand.MAIN_HAND, makeHostTool(next, id, player.getScoreboardName(), tier));
    }

    // ── Player position sync while hosted ─────────────────

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID playerId = player.getUUID();
        UUID hostId = HOST_MAP.get(playerId);
        if (hostId == null) return;

        ServerLevel level = player.serverLevel();
        Entity hostEntity = level.getEntity(hostId);
        // A despawned, unloaded or dead host ends the link at once.
        if (hostEntity == null || !hostEntity.isAlive()) {
            deHost(player, level);
            return;
        }

        // Keep player invisible and float above+behind host
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 60, 0, false, false, false));
        player.noPhysics = true;
        player.setNoGravity(true);
        player.setInvulnerable(true);
        // Places the player two blocks behind the host along its look vector and half a block
        // above its head; a host at (0, 64, 0) facing +X with height 1.8 puts the player at (-2,
        // 66.3, 0).
        Vec3 floatPos = hostEntity.position()
                .add(hostEntity.getLookAngle().scale(-2.0))
                .add(0, hostEntity.getBbHeight() + 0.5, 0);
        // Passing the player's own yaw and pitch keeps its view direction unchanged while its
        // position is forced each tick.
        player.teleportTo(level, floatPos.x, floatPos.y, floatPos.z, java.util.Set.of(), player.getYRot(), player.getXRot());
        player.setDeltaMovement(Vec3.ZERO);

        // Safety: de-host if host no longer has the item (every 10 ticks)
        if (level.getGameTime() % 10 != 0) return;
        if (hostEntity instanceof LivingEntity host) {
            String pidStr = playerId.toString();
            boolean hasItem = isHostItem(host.getMainHandItem(), pidStr);
            // The main hand is checked first; only player hosts also have their inventory slots
            // searched.
            if (!hasItem && host instanceof Player hp) {
                for (int i = 0; i < hp.getInventory().getContainerSize(); i++) {
                    if (isHostItem(hp.getInventory().getItem(i), pidStr)) { hasItem = true; break; }
                }
            }
            if (!hasItem) deHost(player, level);
        }
    }

    // ── Melee attack (Sword / Axe) ────────────────────────

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Each form effect below requires an empty main hand, so holding any item disables them.
        if (!player.getMainHandItem().isEmpty()) return; // empty hand only
        if (!(player.level() instanceof ServerLevel level)) return;
        if (!(event.getTarget() instanceof LivingEntity target)) return;

        // Uses null rather than the sword default, so effects apply only after the player has
        // switched form at least once.
        Form form = PLAYER_FORM.getOrDefault(player.getUUID(), null);
        if (form == null) return;
        int tier = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();

        switch (form) {
            case SWORD -> {
                // Sword damage by tier: 6 at tier 2 or below, 7 at tier 3, 8 above; the axe case
                // below gives 7, 9 and 10.
                float dmg = tier <= 2 ? 6.0f : tier == 3 ? 7.0f : 8.0f;
                target.hurt(level.damageSources().playerAttack(player), dmg);
            }
            case AXE -> {
                float dmg = tier <= 2 ? 7.0f : tier == 3 ? 9.0f : 10.0f;
                target.hurt(level.damageSources().playerAttack(player), dmg);
            }
            // The event is never cancelled here, so the normal attack continues after this extra
            // damage.
            default -> { return; }
        }
    }

    // ── Block interaction (empty hand → hoe) ──────────────

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.getMainHandItem().isEmpty()) return; // empty hand only

        // Hoe: use spawned item on block
        Form form = PLAYER_FORM.getOrDefault(player.getUUID(), null);
        if (form != Form.HOE) return;

        int tier = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        // The use context reads the item from the player's main hand, so the hoe must sit there
        // while useOn runs and is cleared straight after.
        ItemStack hoe = new ItemStack(Form.HOE.itemForTier(tier));
        player.setItemInHand(InteractionHand.MAIN_HAND, hoe);
        hoe.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, event.getHitVec()));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Cancelling stops the normal empty-hand block interaction from also running.
        event.setCanceled(true);
    }

    // ── Break speed (Pickaxe / Axe / Sword) ──────────────

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        if (!player.getMainHandItem().isEmpty()) return;

        Form form = PLAYER_FORM.getOrDefault(player.getUUID(), null);
        if (form == null) return;
        int tier = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        // One multiplier for every applicable form: 6 at tier 2 or below, 8 at tier 3, 9 above. A
        // tier 3 pickaxe form on a block in the pickaxe tag mines 8 times faster than the original
        // speed.
        float speed = tier <= 2 ? 6.0f : tier == 3 ? 8.0f : 9.0f;

        BlockState state = event.getState();
        boolean applicable = switch (form) {
            case PICKAXE -> state.is(BlockTags.MINEABLE_WITH_PICKAXE);
            case AXE -> state.is(BlockTags.MINEABLE_WITH_AXE);
            case SWORD -> state.is(BlockTags.SWORD_EFFICIENT);
            // Hoe form gives no mining boost.
            default -> false;
        };
        if (applicable) {
            event.setNewSpeed(event.getOriginalSpeed() * speed);
        }
    }

    // ── Destroy stale host tools on use ───────────────────

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        ItemStack stack = event.getItemStack();
        // Reacts only to stacks carrying the owner key, whoever is using them.
        String pidStr = getHostItemOwner(stack);
        if (pidStr == null) return;
        // Find the real player for this tool
        try {
            UUID playerId = UUID.fromString(pidStr);
            if (!HOST_MAP.containsKey(playerId)) {
                // Emptying the stack deletes the tool once its owner is no longer hosting; a
                // stored value that is not a valid UUID leaves the stack alone.
                stack.setCount(0); // player isn't hosting → destroy
            }
        } catch (IllegalArgumentException ignored) {}
    }

    // ── Helpers ───────────────────────────────────────────

    private static ItemStack makeHostTool(Form form, UUID playerId, String playerName, int tier) {
        ItemStack tool = new ItemStack(form.itemForTier(tier));
        tool.set(DataComponents.CUSTOM_NAME, Component.literal(playerName)
                .withStyle(s -> s.withItalic(false).withColor(0xFF88CCFF)));
        // Marks the tool unbreakable, and the false argument hides that line from the tooltip.
        tool.set(DataComponents.UNBREAKABLE, new Unbreakable(false));
        CompoundTag tag = new CompoundTag();
        // This UUID string is what isHostItem, removeHostItem and onRightClickItem compare
        // against.
        tag.putString(HOST_ITEM_TAG, playerId.toString());
        tool.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return tool;
    }

    private static String getHostItemOwner(ItemStack stack) {
        if (stack.isEmpty()) return null;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        // A missing key reads back as an empty string, which is turned into null so that callers
        // only need a null check.
        String val = data.copyTag().getString(HOST_ITEM_TAG);
        return val.isEmpty() ? null : val;
    }

    /**
     * Stacks without an owner return null, which never equals the given id.
     */
    private static boolean isHostItem(ItemStack stack, String playerId) {
        return playerId.equals(getHostItemOwner(stack));
    }

    /**
     * Removes only the first match, searching the main hand and then a player host's slots in
     * index order.
     */
    private static void removeHostItem(LivingEntity host, UUID playerId) {
        String pidStr = playerId.toString();
        if (isHostItem(host.getMainHandItem(), pidStr)) {
            host.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            return;
        }
        if (host instanceof Player p) {
            for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
                if (isHostItem(p.getInventory().getItem(i), pidStr)) {
                    p.getInventory().setItem(i, ItemStack.EMPTY);
                    return;
                }
            }
        }
    }

    private static LivingEntity getNearestTarget(Player player, ServerLevel level, float range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        // Candidates come from an axis-aligned cube of half-width range around the player's feet,
        // so corner entities up to about 1.73 times range away can still qualify.
        return level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(player.getX() - range, player.getY() - range, player.getZ() - range,
                                player.getX() + range, player.getY() + range, player.getZ() + range),
                        e -> e != player && e.isAlive())
                .stream()
                .filter(e -> e.position().add(0, e.getBbHeight() / 2.0f, 0).subtract(eye)
                        .normalize().dot(look) > 0.7)
                .min(Comparator.comparingDouble(e -> e.distanceTo(player)))
                .orElse(null);
    }

    public static boolean isHosted(UUID id) { return HOST_MAP.containsKey(id); }
    /**
     * Unlike the event handlers, which treat a missing form as no form, this accessor reports
     * SWORD for a player who has never switched.
     */
    public static Form getForm(UUID id) { return PLAYER_FORM.getOrDefault(id, Form.SWORD); }
}
