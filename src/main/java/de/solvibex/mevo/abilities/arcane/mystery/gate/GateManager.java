/*
 * Runs short-lived teleport gates that a caster opens at a spot, each leading to a fixed
 * destination that may be in another dimension. spawnGate files a gate under the string key of its
 * level's dimension and marks the spot with a particle burst. On each server level tick,
 * onLevelTick counts down that dimension's gates, drops any that run out, and otherwise draws a
 * spinning disk and moves each player inside the gate's box to its destination. The static map is
 * shared by all levels and lives only in memory, and getGates exposes the same per-dimension list
 * that the tick loop changes.
 */
package de.solvibex.mevo.abilities.arcane.mystery.gate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.StreamSupport;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class GateManager {

    private static final int GATE_DURATION = 100;
    private static final double GATE_RADIUS = 1.2;

    private static final double DISK_RADIUS = 1.4;

    private static final DustParticleOptions PURPLE = new DustParticleOptions(new Vector3f(0.6f, 0.1f, 1.0f), 1.1f);

    private static final DustParticleOptions BLUE = new DustParticleOptions(new Vector3f(0.2f, 0.4f, 1.0f), 0.8f);

    private static final DustParticleOptions WHITE = new DustParticleOptions(new Vector3f(0.9f, 0.9f, 1.0f), 0.5f);

    /**
     * dimensionKey is matched against the string form of a level's dimension location, so it has
     * to be written in that same form.
     */
    public record Destination(double x, double y, double z, String dimensionKey) {}
    /**
     * ticksLeft is a one-element array because record components are final, and the tick loop
     * still needs to lower the count in place. normal is the caster's look direction when the gate
     * was made, and it sets the plane the disk is drawn in.
     */
    public record Gate(Vec3 pos, Destination dest, int[] ticksLeft, Vec3 normal) {}

    /**
     * Gate lists are keyed by dimension string, so a level's tick only ever looks at gates opened
     * in that same dimension.
     */
    private static final Map<String, List<Gate>> ACTIVE_GATES = new HashMap<>();

    public static void spawnGate(ServerPlayer caster, ServerLevel level, Vec3 pos, Destination dest) {
        // Normalising the look vector keeps the cross products in drawDisk working on a unit
        // vector.
        Vec3 normal = caster.getLookAngle().normalize();
        Gate gate = new Gate(pos, dest, new int[]{GATE_DURATION}, normal);
        String dimKey = level.dimension().location().toString();
        ACTIVE_GATES.computeIfAbsent(dimKey, k -> new ArrayList<>()).add(gate);

        level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                pos.x, pos.y + 1.0, pos.z,
                25, 0.3, 0.6, 0.3, 0.04);
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        String dimKey = level.dimension().location().toString();
        List<Gate> gates = ACTIVE_GATES.get(dimKey);
        if (gates == null || gates.isEmpty()) return;

        // The count drops before it is checked, so a gate made with 100 ticks is drawn on 99 ticks
        // and is removed on the tick it reaches 0.
        gates.removeIf(gate -> {
            gate.ticksLeft()[0]--;
            if (gate.ticksLeft()[0] <= 0) return true;

            drawDisk(level, gate.pos(), gate.normal(), gate.ticksLeft()[0]);

            // The box is 2.4 blocks wide on x and z and runs from half a block below the gate to
            // 2.5 above it, so it covers a standing player.
            AABB box = new AABB(
                gate.pos().x - GATE_RADIUS, gate.pos().y - 0.5, gate.pos().z - GATE_RADIUS,
                gate.pos().x + GATE_RADIUS, gate.pos().y + 2.5,  gate.pos().z + GATE_RADIUS);
            // Players are moved while the loop is still running, and it goes on every tick the
            // gate is open, so any player still inside the box is sent again on the next tick.
            level.getEntitiesOfClass(ServerPlayer.class, box, e -> true)
                 .forEach(player -> teleportPlayer(player, level, gate.dest()));
            return false;
        });
    }

    private static void drawDisk(ServerLevel level, Vec3 center, Vec3 normal, int ticksLeft) {

        // Build two axes spanning the plane perpendicular to the gate's facing direction
        Vec3 worldUp = Math.abs(normal.y) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        // worldUp is switched to the x axis when the normal is almost vertical, because a cross
        // product with a nearly parallel vector comes out close to zero and cannot be normalised.
        Vec3 right = cross(normal, worldUp).normalize();
        // For a normal of (0,0,1), right works out to (-1,0,0) and up to (0,1,0), so the disk
        // stands upright in the x-y plane.
        Vec3 up    = cross(right, normal).normalize();

        Vec3 diskCenter = center.add(0, 1.0, 0);

        // The angle comes from wall-clock time, not from ticks, and turns the rings by one radian
        // every 180 milliseconds.
        double spin = System.currentTimeMillis() / 180.0;

        int[]    pointsPerRing = {8,  14,  20};
        double[] radii         = {0.35, 0.75, 1.40};
        DustParticleOptions[] colors = {WHITE, BLUE, PURPLE};

        for (int ring = 0; ring < 3; ring++) {
            int pts = pointsPerRing[ring];
            double r = radii[ring];
            // Neighbouring rings spin in opposite directions
            double dir = (ring % 2 == 0) ? 1 : -1;

            for (int i = 0; i < pts; i++) {
                // Each point sits at r·(cos·right + sin·up) from the centre, so all points of a
                // ring lie on a circle in the plane that faces the gate's normal.
                double angle = (2 * Math.PI * i / pts) + spin * dir;
                double cos = Math.cos(angle);
                double sin = Math.sin(angle);

                double px = diskCenter.x + (cos * right.x * r) + (sin * up.x * r);
                double py = diskCenter.y + (cos * right.y * r) + (sin * up.y * r);
                double pz = diskCenter.z + (cos * right.z * r) + (sin * up.z * r);
                level.sendParticles(colors[ring], px, py, pz, 1, 0, 0, 0, 0);
            }
        }

        level.sendParticles(ParticleTypes.PORTAL,
                diskCenter.x, diskCenter.y, diskCenter.z,
                2, 0.15, 0.15, 0.15, 0.01);
    }

    private static Vec3 cross(Vec3 a, Vec3 b) {
        return new Vec3(
                a.y * b.z - a.z * b.y,
                a.z * b.x - a.x * b.z,
                a.x * b.y - a.y * b.x
        );
    }

    private static void teleportPlayer(ServerPlayer player, ServerLevel fromLevel, Destination dest) {
        String destDim = dest.dimensionKey();
        String currentDim = fromLevel.dimension().location().toString();

        // Dimensions are compared as strings. For any other dimension, the server's levels are
        // searched for one whose key matches, and if none is found the player is left where they
        // are.
        if (destDim.equals(currentDim)) {
            player.teleportTo(fromLevel, dest.x(), dest.y(), dest.z(),
                    Set.of(), player.getYRot(), player.getXRot());
        } else {
            ServerLevel destLevel = StreamSupport.stream(fromLevel.getServer().getAllLevels().spliterator(), false)
                    .filter(l -> l.dimension().location().toString().equals(destDim))
                    .findFirst()
                    .orElse(null);
            if (destLevel != null) {
                player.teleportTo(destLevel, dest.x(), dest.y(), dest.z(),
                        Set.of(), player.getYRot(), player.getXRot());
            }
        }
    }

    /**
     * This returns the live list, so callers see changes and can make them. A dimension with no
     * gates gets an immutable empty list.
     */
    public static List<Gate> getGates(String dimKey) {
        return ACTIVE_GATES.getOrDefault(dimKey, List.of());
    }
}
