// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.client.animation;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;

import org.joml.Vector3f;

public class KeyframeAnimations {
    // Poses each animated bone of the model at the given time (ms) of the animation, on top of its current pose.
    public static void animate(HierarchicalModel<?> model, AnimationDefinition definition, long accumulatedTime, float scale, Vector3f cache) {
        float seconds = accumulatedTime / 1000.0F;
        // The length check exists only here: the game takes the modulo unconditionally, so a
        // zero-length looping animation gives NaN time there.
        if (definition.looping() && definition.lengthInSeconds() > 0) seconds %= definition.lengthInSeconds();
        float time = seconds;
        for (Map.Entry<String, List<AnimationChannel>> bone : definition.boneAnimations().entrySet()) {
            model.getAnyDescendantWithName(bone.getKey()).ifPresent(part -> {
                for (AnimationChannel channel : bone.getValue()) {
                    Keyframe[] frames = channel.keyframes();
                    int current = 0;
                    while (current + 1 < frames.length && frames[current + 1].timestamp() <= time) current++;
                    int target = Math.min(frames.length - 1, current + 1);
                    float span = frames[target].timestamp() - frames[current].timestamp();
                    float delta = span > 0 ? Math.min(Math.max((time - frames[current].timestamp()) / span, 0.0F), 1.0F) : 0.0F;
                    frames[target].interpolation().apply(cache, delta, frames, current, target, scale);
                    channel.target().apply(part, cache);
                }
            });
        }
    }

    public static Vector3f posVec(float x, float y, float z) { return new Vector3f(x, -y, z); }

    public static Vector3f degreeVec(float xDegrees, float yDegrees, float zDegrees) {
        return new Vector3f((float) Math.toRadians(xDegrees), (float) Math.toRadians(yDegrees), (float) Math.toRadians(zDegrees));
    }

    public static Vector3f scaleVec(double x, double y, double z) { return new Vector3f((float) (x - 1), (float) (y - 1), (float) (z - 1)); }
}
