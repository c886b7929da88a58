package de.solvibex.mevo.concealment;

import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * An immutable description of a single spherical concealment zone.
 *
 * <p>Key rule: an observer whose position is <em>outside</em> the zone
 * cannot see any subject that is <em>inside</em> the zone.
 * Observers already inside the zone see everything normally.
 */
public record ConcealmentZone(
        UUID id,
        ResourceKey<Level> dimension,
        Vec3 center,
        float radius,
        UUID anchorUUID
) {
    public boolean contains(Vec3 pos) {
        // Compares squared distances, and a point on the boundary counts as inside. For example,
        // radius 3 and distance 3 give 9 <= 9, so the point is inside. The radius is widened to
        // double before squaring.
        return center.distanceToSqr(pos) <= (double) radius * radius;
    }

    /** True when this zone should hide {@code subjectPos} from {@code observerPos}. */
    public boolean hidesFrom(Vec3 subjectPos, Vec3 observerPos) {
        // Nothing is hidden when the observer is inside too or when the subject is outside.
        return contains(subjectPos) && !contains(observerPos);
    }
}
