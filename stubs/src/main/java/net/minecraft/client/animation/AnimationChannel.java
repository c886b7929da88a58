// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.client.animation;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;

public record AnimationChannel(Target target, Keyframe... keyframes) {
    public interface Target {
        void apply(ModelPart part, Vector3f value);
    }

    public interface Interpolation {
        Vector3f apply(Vector3f destination, float delta, Keyframe[] keyframes, int currentFrame, int targetFrame, float scale);
    }

    public static class Targets {
        public static final Target POSITION = ModelPart::offsetPos;
        public static final Target ROTATION = ModelPart::offsetRotation;
        public static final Target SCALE = ModelPart::offsetScale;
    }

    public static class Interpolations {
        public static final Interpolation LINEAR = (dest, delta, frames, current, target, scale) ->
                frames[current].target().lerp(frames[target].target(), delta, dest).mul(scale);

        // Catmull-Rom spline through the frames around the current pair.
        public static final Interpolation CATMULLROM = (dest, delta, frames, current, target, scale) -> {
            Vector3f p0 = frames[Math.max(0, current - 1)].target();
            Vector3f p1 = frames[current].target();
            Vector3f p2 = frames[target].target();
            Vector3f p3 = frames[Math.min(frames.length - 1, target + 1)].target();
            return dest.set(spline(delta, p0.x(), p1.x(), p2.x(), p3.x()), spline(delta, p0.y(), p1.y(), p2.y(), p3.y()),
                    spline(delta, p0.z(), p1.z(), p2.z(), p3.z())).mul(scale);
        };

        private static float spline(float t, float p0, float p1, float p2, float p3) {
            return 0.5F * (2 * p1 + (p2 - p0) * t + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t * t + (3 * p1 - p0 - 3 * p2 + p3) * t * t * t);
        }
    }
}
