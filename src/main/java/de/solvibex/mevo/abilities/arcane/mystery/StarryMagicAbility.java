/*
 * Gives a player three star-themed spells, picked by sub-ability index, which run only after
 * DomainStarrySkyAbility.isUnderStarrySky accepts the caster. Call and Fall queue particle frames
 * and a final damage pulse on ServerScheduler, so the harm lands ticks after the cast but uses the
 * damage worked out at cast time. Defend adds a charge to the static SUBSTITUTES map. The game-bus
 * listener onDamage spends one charge to cancel a hit and move the player. That map, keyed by
 * player UUID, is the only state shared between casting and the damage event.
 */
package de.solvibex.mevo.abilities.arcane.mystery;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class StarryMagicAbility extends SelectableAbility {

    /**
     * Pale blue-white dust at size 1.2 for the star trails; STAR_CORE is a smaller pure white dust
     * layered inside the Call beam.
     */
    private static final DustParticleOptions STAR_BRIGHT = new DustParticleOptions(new Vector3f(0.9f, 0.95f, 1.0f), 1.2f);
    private static final DustParticleOptions STAR_CORE = new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 0.5f);

    /**
     * Substitute charges per player UUID, shared by castDefend, which adds them, and onDamage,
     * which spends them; entries stay in the map at zero rather than being removed.
     */
    private static final Map<UUID, Integer> SUBSTITUTES = new HashMap<>();
    private static final int MAX_SUBS = 3;

    /**
     * Largest horizontal distance from the caster, in blocks, at which a Fall star can land.
     */
    private static final double FALL_RADIUS = 12.0;

    public StarryMagicAbility() {
        super("starry_magic", 3.0f, 50, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    public String[] getSubAbilityNames() {
        return new String[]{
                "mevo.ability.starry_magic.call",
                "mevo.ability.starry_magic.defend",
                "mevo.ability.starry_magic.fall"
        };
    }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int index) {
        // Only server players can cast; any other Player returns with no effect or message.
        if (!(player instanceof ServerPlayer sp)) return;

        if (!DomainStarrySkyAbility.isUnderStarrySky(sp, level)) {
            player.displayClientMessage(Component.literal("Requires night with open sky.").withColor(0xFFFF4444), true);
            return;
        }

        // Indexes follow the order of getSubAbilityNames; any other index matches no case and does
        // nothing, after the sky check has already passed.
        switch (index) {
            case 0 -> castCall(sp, level);
            case 1 -> castDefend(sp, level);
            case 2 -> castFall(sp, level);
        }
    }

    // --- Call: mark a target, summon a crushing star ---
    private static void castCall(ServerPlayer player, ServerLevel level) {
        // Aim at an entity or block on the line of sight
        Vec3 dest = getAimPosition(player, level, 30.0);
        // Triple the caster's attack damage, read once here; with the 2.0 fallback from getDamage
        // a hit deals 6.
        float damage = getDamage(player) * 3.0f;

        // Beam of light moving toward the destination
        Vec3 start = dest.add(0, 40, 0);
        // Thirteen frames, ticks 0 to 12, move the beam from 40 blocks above dest down to dest;
        // with t = tick/12, frame 6 is drawn 20 blocks up.
        int steps = 12;
        for (int i = 0; i <= steps; i++) {
            // Copy of the loop index so each delayed task keeps its own frame number.
            final int tick = i;
            ServerScheduler.scheduleDelayed(tick, () -> {
                double t = (double) tick / steps;
                Vec3 pos = start.lerp(dest, t);
                level.sendParticles(STAR_BRIGHT, pos.x, pos.y, pos.z, 3, 0.1, 0.1, 0.1, 0);
                level.sendParticles(STAR_CORE, pos.x, pos.y, pos.z, 2, 0.04, 0.04, 0.04, 0);
                level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 1, 0.1, 0.1, 0.1, 0.02);
            }, level);
        }

        // Impact
        ServerScheduler.scheduleDelayed(steps + 1, () -> {
            // Runs at tick 13, one tick after the beam's last frame reaches dest.
            level.sendParticles(ParticleTypes.FLASH, dest.x, dest.y, dest.z, 1, 0, 0, 0, 0);
            level.sendParticles(STAR_BRIGHT, dest.x, dest.y, dest.z, 25, 1.0, 1.0, 1.0, 0.15);
            level.sendParticles(ParticleTypes.END_ROD, dest.x, dest.y, dest.z, 15, 0.8, 0.8, 0.8, 0.1);

            // A 5-block cube centred on dest; every living entity in it except the caster takes
            // the full damage, with no falloff.
            AABB aoe = new AABB(
                    dest.x - 2.5, dest.y - 2.5, dest.z - 2.5,
                    dest.x + 2.5, dest.y + 2.5, dest.z + 2.5
            );
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, aoe,
                    e -> e != player && e.isAlive())) {
                // playerAttack credits the caster as the attacker.
                e.hurt(level.damageSources().playerAttack(player), damage);
            }
        }, level);
    }

    /**
     * Returns the body centre of the closest living entity near the look line, else the first
     * non-air point along that line, else the point range blocks ahead.
     */
    private static Vec3 getAimPosition(ServerPlayer player, ServerLevel level, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        Vec3 end = eye.add(look.scale(range));

        // Check for entity on LOS first
        AABB search = new AABB(
                eye.x - range, eye.y - range, eye.z - range,
                eye.x + range, eye.y + range, eye.z + range
        );
        // Candidates come from a cube reaching range in each direction from the eye, then are
        // narrowed to those whose body centre has a cosine above 0.97 with the look vector, a cone
        // of about 14 degrees; the one nearest the player wins.
        LivingEntity entityTarget = level.getEntitiesOfClass(LivingEntity.class, search,
                e -> e != player && e.isAlive()).stream()
                .filter(e -> {
                    Vec3 toE = e.position().add(0, e.getBbHeight() / 2, 0).subtract(eye);
                    double dot = toE.normalize().dot(look);
                    return dot > 0.97;
                })
                .min(Comparator.comparingDouble(e -> e.distanceTo(player)))
                .orElse(null);

        if (entityTarget != null) {
            return entityTarget.position().add(0, entityTarget.getBbHeight() / 2, 0);
        }

        // Raycast for block
        double step = 0.5;
        // Samples every half block from the eye; the first sample inside a non-air block is
        // returned as is, so the point can sit slightly inside that block.
        for (double d = step; d <= range; d += step) {
            Vec3 pos = eye.add(look.scale(d));
            if (!level.getBlockState(BlockPos.containing(pos)).isAir()) {
                return pos;
            }
        }
        // Nothing was hit within range, so the star lands in open air range blocks ahead.
        return end;
    }

    // --- Defend: gain a substitute ---
    private static void castDefend(ServerPlayer player, ServerLevel level) {
        UUID id = player.getUUID();
        // A player with no entry counts as having zero charges.
        int curr = SUBSTITUTES.getOrDefault(id, 0);
        // At three charges the cast is refused with a message and the count is left unchanged.
        if (curr >= MAX_SUBS) {
            player.displayClientMessage(Component.literal("Already at max substitutes (" + MAX_SUBS + ").").withColor(0xFFFFAA00), true);
            return;
        }
        SUBSTITUTES.put(id, curr + 1);

        Vec3 pos = player.position().add(0, 1, 0);
        level.sendParticles(STAR_BRIGHT, pos.x, pos.y, pos.z, 20, 0.4, 0.8, 0.4, 0.05);
        level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 10, 0.3, 0.6, 0.3, 0.03);
        player.displayClientMessage(Component.literal("Substitute (" + (curr + 1) + "/" + MAX_SUBS + ")").withColor(0xFF88CCFF), true);
    }

    // --- Fall: storm of falling stars ---
    private static void castFall(ServerPlayer player, ServerLevel level) {
        Random rng = new Random();
        // Half of Call's multiplier, but up to seven stars can hit; at 4 attack damage each star
        // deals 6.
        float damage = getDamage(player) * 1.5f;
        Vec3 origin = player.position();
        int stars = 7;

        for (int s = 0; s < stars; s++) {
            // Pick target on ground near player
            double angle = rng.nextDouble() * 2 * Math.PI;
            double r = rng.nextDouble() * FALL_RADIUS;
            double ox = r * Math.cos(angle);
            double oz = r * Math.sin(angle);
            // dest keeps the caster's feet height at cast time, so on sloped ground a star can
            // burst above or below the surface.
            Vec3 dest = origin.add(ox, 0, oz);
            Vec3 start = dest.add(0, 30, 0);

            // A start offset of 0 to 19 ticks staggers the seven stars; each impact comes at delay
            // + 21, so the last can land as late as tick 40.
            int delay = rng.nextInt(20);

            // Animate fall
            int steps = 20;
            for (int i = 0; i <= steps; i++) {
                final int tick = i;
                ServerScheduler.scheduleDelayed(delay + tick, () -> {
                    double t = (double) tick / steps;
                    Vec3 pos = start.lerp(dest, t);
                    level.sendParticles(STAR_BRIGHT, pos.x, pos.y, pos.z, 2, 0.08, 0.08, 0.08, 0);
                    level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 1, 0.05, 0.05, 0.05, 0.01);
                }, level);
            }

            // Impact
            ServerScheduler.scheduleDelayed(delay + steps + 1, () -> {
                level.sendParticles(STAR_BRIGHT, dest.x, dest.y, dest.z, 12, 0.5, 0.5, 0.5, 0.1);
                level.sendParticles(ParticleTypes.END_ROD, dest.x, dest.y, dest.z, 6, 0.4, 0.4, 0.4, 0.05);

                // A 3-block cube, smaller than Call's; an entity inside the cubes of several stars
                // is hit once per star.
                AABB aoe = new AABB(
                        dest.x - 1.5, dest.y - 1.5, dest.z - 1.5,
                        dest.x + 1.5, dest.y + 1.5, dest.z + 1.5
                );
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, aoe,
                        e -> e != player && e.isAlive())) {
                    e.hurt(level.damageSources().playerAttack(player), damage);
                }
            }, level);
        }
    }

    // --- Substitute consumption ---
    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Pre event) {
        // Only server players hold substitutes, so other entities take damage normally.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID id = player.getUUID();
        int subs = SUBSTITUTES.getOrDefault(id, 0);
        // With no charge left the hit goes through untouched.
        if (subs <= 0) return;

        // One charge is spent for each incoming hit, whatever its source, and the damage is set to
        // zero before the player is moved.
        SUBSTITUTES.put(id, subs - 1);
        event.setNewDamage(0);

        Vec3 pos = player.position().add(0, 1, 0);
        ServerLevel level = (ServerLevel) player.level();
        level.sendParticles(ParticleTypes.FLASH, pos.x, pos.y, pos.z, 1, 0, 0, 0, 0);
        level.sendParticles(STAR_BRIGHT, pos.x, pos.y, pos.z, 20, 0.5, 0.8, 0.5, 0.08);
        level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 12, 0.4, 0.6, 0.4, 0.05);

        Random rng = new Random();
        Vec3 orig = player.position();
        // Candidate spot up to 4 blocks away on x and z at the same height; the loop below tests
        // at most ten candidates and draws a new one after each rejection.
        Vec3 newPos = orig.add(rng.nextDouble(-4, 4), 0, rng.nextDouble(-4, 4));
        boolean safe = false;
        for (int attempt = 0; attempt < 10; attempt++) {
            BlockPos bp = BlockPos.containing(newPos);
            // A spot is accepted when the feet and head blocks are air and the block below is not,
            // so the player lands standing on something.
            if (level.getBlockState(bp).isAir() && level.getBlockState(bp.above()).isAir() && !level.getBlockState(bp.below()).isAir()) {
                safe = true;
                break;
            }
            newPos = orig.add(rng.nextDouble(-4, 4), 0, rng.nextDouble(-4, 4));
        }
        // If all ten fail, the player is teleported to their own position, so only the particles
        // and the message show the substitute.
        if (!safe) newPos = orig;
        player.teleportTo(level, newPos.x, newPos.y, newPos.z, java.util.Set.of(), player.getYRot(), player.getXRot());
        // The count shown is the number of charges left after this hit.
        player.displayClientMessage(
                net.minecraft.network.chat.Component.literal("Substitute! (" + (subs - 1) + " remaining)").withColor(0xFF88CCFF),
                true
        );
    }

    private static float getDamage(Player p) {
        AttributeInstance attr = p.getAttribute(Attributes.ATTACK_DAMAGE);
        // Falls back to 2.0 when the player has no attack damage attribute.
        return attr != null ? (float) attr.getValue() : 2.0f;
    }
}
