package de.solvibex.mevo.abilities.racial;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.network.PacketHandler;
import de.solvibex.mevo.race.EvolutionManager;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.joml.Vector3f;

/**
 * Preparation ability for the wisp race.
 *
 * <p>USE: Point at the source (item, block, or sky) and use the ability.
 * The ability sets {@code infuse:<element> = 1} on the player's evo progress
 * and then checks for evolution immediately.
 *
 * <p>Element detection priority when using the ability:
 * <ol>
 *   <li>Item in main hand (if available)
 *   <li>Item in off hand (if available)
 *   <li>Block the player is looking at
 *   <li>Sky (no block hit): wind, or lightning during thunderstorms
 * </ol>
 *
 * <p>If none of the above yields a known element, the ability fails with a red error
 * message and no state is changed.
 *
 * <p>{@code canBeUsedByNPC = false} — this ability only works for real players.
 */
public class InfuseAbility extends Ability {

    /**
     * Reach in blocks for the look raycast. pick is called with fluids enabled, so water and lava
     * surfaces can be hit and count as sources.
     */
    private static final double REACH = 5.0;
    private static final DustParticleOptions INFUSE_PARTICLE =
            new DustParticleOptions(new Vector3f(0.53333336f, 0.89411765f, 0.9490196f), 2.0f);

    public InfuseAbility() {
        super("infuse",
                3.0f,
                125,
                Set.of("mevo:wisp"));
        // execute also returns early for anything that is not a ServerPlayer, so only server-side
        // players can ever set an infuse flag.
        this.canBeUsedByNPC = false;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        // The data attachment is read and synced through ServerPlayer; any other Player does
        // nothing, not even the failure message.
        if (!(player instanceof ServerPlayer sp)) return;

        String element = detectElement(sp, level);
        if (element == null) {
            // Detection failed — show error and leave the evo progress untouched
            player.sendSystemMessage(
                    Component.literal("Infusion failed — no compatible element found.")
                            .withStyle(ChatFormatting.RED));
            return;
        }

        // Set the element flag — one-way gate for the evolution rule condition
        PlayerMevoData data = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // Each element has its own key, e.g. fire writes infuse:fire = 1. Infusing the same
        // element again writes the same value.
        data.setEvoProgress("infuse:" + element, 1);

        // Visual feedback — light blue particles
        level.sendParticles(INFUSE_PARTICLE,
                sp.getX(), sp.getY() + 1.0, sp.getZ(),
                40, 0.8, 0.8, 0.8, 0.0);

        // capitalize only changes the message text, e.g. lightning is shown as Lightning; the
        // stored key stays lowercase.
        player.sendSystemMessage(
                Component.literal("You have infused with ")
                        .withStyle(ChatFormatting.AQUA)
                        .append(Component.literal(capitalize(element) + "!")
                                .withStyle(ChatFormatting.WHITE)));

        // Check evolution immediately now that the element flag is set
        EvolutionManager.checkEvolution(sp);
        // The sync runs after the evolution check, so the client gets the data as it stands after
        // any evolution.
        PacketHandler.syncPlayerData(sp);
    }

    // ==================== ELEMENT DETECTION ====================

    /**
     * Determines which element to attempt to add based on what the player is
     * interacting with (main hand → off hand → looked-at block → sky).
     *
     * <p>Returns null if no compatible element is found.
     */
    private String detectElement(ServerPlayer player, ServerLevel level) {
        // 1st priority: main hand item
        String fromMainHand = elementFromItem(player.getMainHandItem());
        // Held items win over the world. A feather in hand while looking at lava gives wind, not
        // fire.
        if (fromMainHand != null) return fromMainHand;

        // 2nd priority: off hand item
        String fromOffHand = elementFromItem(player.getOffhandItem());
        // The off hand is only read when the main hand is empty or matches nothing.
        if (fromOffHand != null) return fromOffHand;

        // 3rd priority: block the player is looking at (raycast)
        HitResult hit = player.pick(REACH, 1.0f, true);
        // pick returns a BlockHitResult with type MISS when nothing is in reach, so the instanceof
        // test alone would pass on a miss.
        if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = blockHit.getBlockPos();
            BlockState state = level.getBlockState(pos);
            String fromBlock = elementFromBlock(state, level, pos, player);
            // A hit block that matches nothing ends with null. The type was BLOCK, so the sky
            // branch below cannot apply.
            if (fromBlock != null) return fromBlock;
        }

        // 4th priority: sky — only if no block was hit and the player has sky access
        if (hit.getType() == HitResult.Type.MISS && hasSkyAccess(player, level)) {
            // Thunder takes priority, so wind cannot be infused during a thunderstorm unless a
            // wind item is held.
            if (level.isThundering()) return "lightning";
            return "wind";
        }

        return null; // All sources exhausted — no element found
    }

    /**
     * Groups are tested in order and the first match wins. The DIRT tag test excludes grass and
     * moss blocks so that they reach the nature group instead of earth.
     */
    private String elementFromBlock(BlockState state, ServerLevel level, BlockPos pos, ServerPlayer player) {
        Block block = state.getBlock();

        // Fire sources (active flames and hot materials)
        if (block == Blocks.LAVA || block == Blocks.FIRE || block == Blocks.SOUL_FIRE
                || block == Blocks.MAGMA_BLOCK || block == Blocks.FURNACE
                || block == Blocks.BLAST_FURNACE || block == Blocks.SMOKER) return "fire";
        // Both campfires have the LIT property, so getValue cannot fail here. An unlit campfire
        // matches no later group and yields null.
        if ((block == Blocks.CAMPFIRE || block == Blocks.SOUL_CAMPFIRE)
                && state.getValue(CampfireBlock.LIT)) return "fire";

        // Water sources (water, ice, snow)
        if (block == Blocks.WATER || block == Blocks.ICE
                || block == Blocks.PACKED_ICE || block == Blocks.BLUE_ICE
                || block == Blocks.FROSTED_ICE || block == Blocks.SNOW_BLOCK
                || block == Blocks.SNOW || block == Blocks.POWDER_SNOW) return "water";

        // Earth sources (soil, stone, gravel, clay)
        if ((state.is(BlockTags.DIRT) && block != Blocks.GRASS_BLOCK && block != Blocks.MOSS_BLOCK)
                || block == Blocks.COARSE_DIRT
                || block == Blocks.ROOTED_DIRT || block == Blocks.PODZOL
                || block == Blocks.MYCELIUM || block == Blocks.SAND
                || block == Blocks.RED_SAND || block == Blocks.CLAY
                || block == Blocks.MUD || block == Blocks.STONE
                || block == Blocks.COBBLESTONE || block == Blocks.MOSSY_COBBLESTONE
                || block == Blocks.DEEPSLATE || block == Blocks.COBBLED_DEEPSLATE
                || block == Blocks.GRANITE || block == Blocks.DIORITE
                || block == Blocks.ANDESITE || block == Blocks.SANDSTONE
                || block == Blocks.RED_SANDSTONE || block == Blocks.GRAVEL) return "earth";

        // Lightning sources
        if (block == Blocks.LIGHTNING_ROD) return "lightning";

        // Nature sources (plants, wood, living blocks)
        if (block == Blocks.GRASS_BLOCK
                || state.is(BlockTags.LEAVES) || state.is(BlockTags.LOGS)
                || state.is(BlockTags.SAPLINGS) || state.is(BlockTags.FLOWERS)
                || block == Blocks.MOSS_BLOCK || block == Blocks.MOSS_CARPET
                || block == Blocks.HANGING_ROOTS || block == Blocks.AZALEA
                || block == Blocks.FLOWERING_AZALEA || block == Blocks.AZALEA_LEAVES
                || block == Blocks.FLOWERING_AZALEA_LEAVES
                || block == Blocks.LILY_PAD || block == Blocks.VINE
                || block == Blocks.TALL_GRASS || block == Blocks.SHORT_GRASS
                || block == Blocks.FERN || block == Blocks.LARGE_FERN
                || block == Blocks.SUGAR_CANE || block == Blocks.BAMBOO
                || block == Blocks.CACTUS || block == Blocks.RED_MUSHROOM_BLOCK
                || block == Blocks.BROWN_MUSHROOM_BLOCK) return "nature";

        // Magic sources (enchanted and scholarly objects)
        if (block == Blocks.BOOKSHELF || block == Blocks.ENCHANTING_TABLE) return "magic";

        // Mana / arcane sources
        if (block == Blocks.LAPIS_BLOCK || block == Blocks.LAPIS_ORE
                || block == Blocks.DEEPSLATE_LAPIS_ORE) return "mana";

        return null;
    }

    /**
     * Item groups are tested in order and the first match wins. Only the item type is checked,
     * never count or other stack data.
     */
    private String elementFromItem(ItemStack stack) {
        // An empty hand yields null, so detection moves on to the next source.
        if (stack.isEmpty()) return null;

        // Fire items
        if (stack.is(Items.LAVA_BUCKET) || stack.is(Items.FIRE_CHARGE)
                || stack.is(Items.FLINT_AND_STEEL) || stack.is(Items.MAGMA_CREAM)
                || stack.is(Items.BLAZE_ROD) || stack.is(Items.BLAZE_POWDER)) return "fire";

        // Water items
        if (stack.is(Items.WATER_BUCKET) || stack.is(Items.ICE)
                || stack.is(Items.PACKED_ICE) || stack.is(Items.BLUE_ICE)
                || stack.is(Items.SNOWBALL) || stack.is(Items.SNOW_BLOCK)
                || stack.is(Items.POWDER_SNOW_BUCKET)) return "water";

        // Wind items
        if (stack.is(Items.WIND_CHARGE) || stack.is(Items.FEATHER)) return "wind";

        // Earth items
        if (stack.is(Items.DIRT) || stack.is(Items.SAND)
                || stack.is(Items.GRAVEL) || stack.is(Items.STONE)
                || stack.is(Items.COBBLESTONE) || stack.is(Items.CLAY_BALL)
                || stack.is(Items.FLINT)) return "earth";

        // Lightning items
        if (stack.is(Items.LIGHTNING_ROD) || stack.is(Items.COPPER_INGOT)) return "lightning";

        // Nature items (wood, saplings, leaves, seeds, plants)
        if (stack.is(Items.OAK_LOG) || stack.is(Items.SPRUCE_LOG)
                || stack.is(Items.BIRCH_LOG) || stack.is(Items.JUNGLE_LOG)
                || stack.is(Items.ACACIA_LOG) || stack.is(Items.DARK_OAK_LOG)
                || stack.is(Items.MANGROVE_LOG) || stack.is(Items.CHERRY_LOG)
                || stack.is(Items.BAMBOO_BLOCK)
                || stack.is(Items.OAK_LEAVES) || stack.is(Items.SPRUCE_LEAVES)
                || stack.is(Items.BIRCH_LEAVES) || stack.is(Items.JUNGLE_LEAVES)
                || stack.is(Items.ACACIA_LEAVES) || stack.is(Items.DARK_OAK_LEAVES)
                || stack.is(Items.MANGROVE_LEAVES) || stack.is(Items.CHERRY_LEAVES)
                || stack.is(Items.AZALEA_LEAVES) || stack.is(Items.FLOWERING_AZALEA_LEAVES)
                || stack.is(Items.OAK_SAPLING) || stack.is(Items.SPRUCE_SAPLING)
                || stack.is(Items.BIRCH_SAPLING) || stack.is(Items.JUNGLE_SAPLING)
                || stack.is(Items.ACACIA_SAPLING) || stack.is(Items.CHERRY_SAPLING)
                || stack.is(Items.DARK_OAK_SAPLING) || stack.is(Items.MANGROVE_PROPAGULE)
                || stack.is(Items.MOSS_BLOCK) || stack.is(Items.MOSS_CARPET)
                || stack.is(Items.VINE) || stack.is(Items.LILY_PAD)
                || stack.is(Items.SUGAR_CANE) || stack.is(Items.BAMBOO)
                || stack.is(Items.CACTUS) || stack.is(Items.WHEAT_SEEDS)
                || stack.is(Items.PUMPKIN_SEEDS) || stack.is(Items.MELON_SEEDS)
                || stack.is(Items.BEETROOT_SEEDS) || stack.is(Items.APPLE)
                || stack.is(Items.WHEAT)) return "nature";

        // Magic items (books)
        if (stack.is(Items.BOOK) || stack.is(Items.ENCHANTED_BOOK)
                || stack.is(Items.WRITABLE_BOOK) || stack.is(Items.WRITTEN_BOOK)) return "magic";

        // Mana items (lapis lazuli)
        if (stack.is(Items.LAPIS_BLOCK) || stack.is(Items.LAPIS_ORE)
                || stack.is(Items.LAPIS_LAZULI) || stack.is(Items.DEEPSLATE_LAPIS_ORE)) return "mana";

        // Enchanted items (iron, gold, diamond and netherite tools and swords, by item type only)
        if (stack.is(Items.IRON_PICKAXE) || stack.is(Items.GOLDEN_PICKAXE)
                || stack.is(Items.DIAMOND_PICKAXE) || stack.is(Items.NETHERITE_PICKAXE)
                || stack.is(Items.IRON_AXE) || stack.is(Items.GOLDEN_AXE)
                || stack.is(Items.DIAMOND_AXE) || stack.is(Items.NETHERITE_AXE)
                || stack.is(Items.IRON_HOE) || stack.is(Items.GOLDEN_HOE)
                || stack.is(Items.DIAMOND_HOE) || stack.is(Items.NETHERITE_HOE)
                || stack.is(Items.IRON_SWORD) || stack.is(Items.GOLDEN_SWORD)
                || stack.is(Items.DIAMOND_SWORD) || stack.is(Items.NETHERITE_SWORD)) {
            return "enchanted";
        }

        // Null lets detectElement fall through to the off hand, then the looked-at block.
        return null;
    }

    // ==================== SKY ACCESS CHECK ====================

    /**
     * Returns true if the block above the player's position can see the sky.
     * Used to determine whether the player can access the wind/lightning element.
     */
    private boolean hasSkyAccess(ServerPlayer player, ServerLevel level) {
        // blockPosition is the block at the player's feet, so this tests the block at head height.
        // Any block above that hides the sky blocks wind and lightning.
        BlockPos above = player.blockPosition().above();
        return level.canSeeSky(above);
    }

    // ==================== HELPERS ====================

    private static String capitalize(String s) {
        // Null and empty strings are returned unchanged. The elements passed in here are never
        // empty.
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
