// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

// A level: its blocks in a map (absent = the flat ground's block, or air), its entities, its time and weather.
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    private static final Holder<Biome> PLAINS = Registry.registerForHolder(MappedRegistry.of(Registries.BIOME),
            ResourceLocation.withDefaultNamespace("plains"), new Biome(0.8F));

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks;
    protected final Map<BlockPos, BlockEntity> blockEntities;
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected BlockState[] flatLayers = new BlockState[0];
    protected int flatBottomY;
    protected Holder<Biome> biome = PLAINS;
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, Level viewOf) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.blocks = viewOf != null ? viewOf.blocks : new HashMap<>();
        this.blockEntities = viewOf != null ? viewOf.blockEntities : new HashMap<>();
        if (viewOf != null) {
            this.flatLayers = viewOf.flatLayers;
            this.flatBottomY = viewOf.flatBottomY;
            this.biome = viewOf.biome;
        }
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public boolean isClientSide() { return isClientSide; }

    public RandomSource getRandom() { return random; }

    @Override
    public MinecraftServer getServer() { return null; }

    public abstract Scoreboard getScoreboard();

    public RegistryAccess registryAccess() { return RegistryAccess.ALL; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    // ---- stand-in world shape ----

    // Flat ground: layers[i] stands at bottomY + i (a superflat world).
    public void setFlatLayers(int bottomY, BlockState... layers) {
        this.flatBottomY = bottomY;
        this.flatLayers = layers;
    }

    public void setBiome(Holder<Biome> biome) { this.biome = biome; }

    protected BlockState generated(BlockPos pos) {
        int i = pos.getY() - flatBottomY;
        return i >= 0 && i < flatLayers.length ? flatLayers[i] : Blocks.AIR.defaultBlockState();
    }

    /**
     * Fixed for every dimension here, while Minecraft takes the range from the dimension type (the
     * Nether and End differ from the overworld).
     */
    public int getMinBuildHeight() { return -64; }

    public int getMaxBuildHeight() { return 320; }

    /**
     * Always 384 here; Minecraft reads the dimension type's logical height, which can be less than
     * the build range.
     */
    public int getLogicalHeight() { return getMaxBuildHeight() - getMinBuildHeight(); }

    /**
     * Fixed at 63 in every dimension, unlike Minecraft, where the Nether's sea level is lower.
     */
    public int getSeaLevel() { return 63; }

    /**
     * One biome for every position, whatever its coordinates.
     */
    public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    public LevelChunk getChunk(int x, int z) { return chunks.computeIfAbsent(new ChunkPos(x, z).toLong(), k -> new LevelChunk(this, new ChunkPos(x, z))); }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : generated(pos);
    }

    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    /**
     * Unlike Minecraft, positions outside the build height are still stored, no neighbour or
     * client updates are sent, and only flag 64 is read.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state == generated(pos)) blocks.remove(pos);
        else blocks.put(pos, state);
        if (!isClientSide) old.onRemove(this, pos, state, (flags & 64) != 0);
        else if (old.hasBlockEntity() && !state.is(old.getBlock())) removeBlockEntity(pos);
        if (state.getBlock() instanceof EntityBlock eb) {
            BlockEntity be = getBlockEntity(pos);
            if (be == null) {
                be = eb.newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            } else be.setBlockState(state);
        }
        if (!isClientSide) state.onPlace(this, pos, old, (flags & 64) != 0);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (isMoving ? 64 : 0));
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null); }

    /**
     * Unlike Minecraft, the block always becomes air even if it held a fluid, and no break effect
     * or game event is sent.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        return removeBlock(pos, false);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        BlockEntity old = blockEntities.put(be.getBlockPos(), be);
        if (old != null && old != be) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--)
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        return getMinBuildHeight();
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ()); }

    public boolean canSeeSky(BlockPos pos) { return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()); }

    // Walks the ray block by block and returns the first block whose shape (or fluid, if asked) it meets.
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int ex = Mth.floor(to.x), ey = Mth.floor(to.y), ez = Mth.floor(to.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx), tdy = sy == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy),
                tdz = sz == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double tx = tdx * (sx > 0 ? 1.0 - (from.x - x) : from.x - x), ty = tdy * (sy > 0 ? 1.0 - (from.y - y) : from.y - y),
                tz = tdz * (sz > 0 ? 1.0 - (from.z - z) : from.z - z);
        for (int steps = 0; steps < 100000; steps++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            BlockHitResult hit = clipShape(ctx.getBlockShape(state, this, pos), from, to, pos);
            if (hit == null && ctx.canPickFluid(state.getFluidState())) hit = clipShape(net.minecraft.world.phys.shapes.Shapes.block(), from, to, pos);
            if (hit != null) return hit;
            if (x == ex && y == ey && z == ez) break;
            if (tx <= ty && tx <= tz) {
                if (tx > 1.0) break;
                x += sx;
                tx += tdx;
            } else if (ty <= tz) {
                if (ty > 1.0) break;
                y += sy;
                ty += tdy;
            } else {
                if (tz > 1.0) break;
                z += sz;
                tz += tdz;
            }
        }
        return BlockHitResult.miss(to, Direction.getNearest(dx, dy, dz), BlockPos.containing(to));
    }

    private static BlockHitResult clipShape(VoxelShape shape, Vec3 from, Vec3 to, BlockPos pos) {
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB b : shape.toAabbs()) {
            AABB box = b.move(pos);
            if (box.contains(from)) return new BlockHitResult(from, Direction.getNearest(from.x - to.x, from.y - to.y, from.z - to.z), pos, true);
            Optional<Vec3> hit = box.clip(from, to);
            if (hit.isEmpty() || from.distanceToSqr(hit.get()) >= bestDist) continue;
            Vec3 h = hit.get();
            double[] gaps = {h.y - box.minY, box.maxY - h.y, h.z - box.minZ, box.maxZ - h.z, h.x - box.minX, box.maxX - h.x};
            int face = 0;
            for (int i = 1; i < 6; i++) if (Math.abs(gaps[i]) < Math.abs(gaps[face])) face = i;
            bestDist = from.distanceToSqr(h);
            best = new BlockHitResult(h, Direction.values()[face], pos, false);
        }
        return best;
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        return true;
    }

    // The entity leaves this level (removed, or gone to another level).
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.getId()) != null) NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    // The entities living here now (removed ones and those gone to another level are left out).
    protected List<Entity> entityView() {
        List<Entity> list = new ArrayList<>();
        for (Entity e : entities.values()) if (!e.isRemoved() && e.level() == this) list.add(e);
        return list;
    }

    public Entity getEntity(int id) {
        for (Entity e : entityView()) if (e.getId() == id) return e;
        return null;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : entityView()) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    public List<? extends Player> players() {
        List<Player> list = new ArrayList<>();
        for (Entity e : entityView()) if (e instanceof Player p) list.add(p);
        return list;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> filter) {
        List<T> list = new ArrayList<>();
        for (Entity e : entityView())
            if (clazz.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(clazz.cast(e))) list.add(clazz.cast(e));
        return list;
    }

    /**
     * Minecraft's two-argument form skips spectators; this one keeps every entity in the box.
     */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box) { return getEntitiesOfClass(clazz, box, e -> true); }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : entityView()) if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) list.add(e);
        return list;
    }

    /**
     * Keeps spectators too, unlike Minecraft's two-argument form.
     */
    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }

    // ---- time, weather ----

    public long getGameTime() { return gameTime; }

    public long getDayTime() { return dayTime; }

    public void setDayTime(long time) { this.dayTime = time; }

    /**
     * Minecraft decides by sky darkness and reports no day in dimensions with fixed time; this
     * reads the clock in every dimension, so dayTime 13000 gives night.
     */
    public boolean isDay() {
        long t = getDayTime() % 24000L;
        return t < 12542L || t > 23460L;
    }

    public boolean isNight() { return !isDay(); }

    public boolean isRaining() { return raining; }

    /**
     * Unlike Minecraft, both flags count in every dimension, even those without sky light.
     */
    public boolean isThundering() { return raining && thundering; }

    // ---- effects: sounds and particles show nothing here ----

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, false, interaction);
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, fire, interaction);
    }

    public Explosion explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator, double x, double y, double z,
                             float radius, boolean fire, ExplosionInteraction interaction) {
        // Minecraft turns BLOCK, MOB and TNT into DESTROY or DESTROY_WITH_DECAY by game rules;
        // here each becomes DESTROY.
        Explosion.BlockInteraction blocks = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case TRIGGER -> Explosion.BlockInteraction.TRIGGER_BLOCK;
            default -> Explosion.BlockInteraction.DESTROY;
        };
        Explosion explosion = new Explosion(this, source, damageSource, calculator, x, y, z, radius, fire, blocks);
        explosion.explode();
        explosion.finalizeExplosion(true);
        return explosion;
    }
}
