/*
 * Defines one non-looping, one-second animation for the parallel impact model, in which bone
 * impact1 scales while impact2 spins.
 */
package de.solvibex.mevo.entity.client.parallelimpact;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/** Parallel impact: the impact rings burst outward once and fade. */
public class ParallelImpactAnimations {

    /**
     * Without looping() the animation plays once. impact1 grows linearly from 0.2 to 1.5 by 0.5 s
     * (0.85 at 0.25 s) and then shrinks to 0 at 1 s. Meanwhile impact2 turns steadily through 180
     * degrees about y, reaching 90 at 0.5 s.
     */
    public static final AnimationDefinition IMPACT = AnimationDefinition.Builder.withLength(1.0F)
            .addAnimation("impact1", new AnimationChannel(AnimationChannel.Targets.SCALE,
                    new Keyframe(0.0F, KeyframeAnimations.scaleVec(0.2F, 0.2F, 0.2F), AnimationChannel.Interpolations.LINEAR),
                    new Keyframe(0.5F, KeyframeAnimations.scaleVec(1.5F, 1.5F, 1.5F), AnimationChannel.Interpolations.LINEAR),
                    new Keyframe(1.0F, KeyframeAnimations.scaleVec(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.LINEAR)))
            .addAnimation("impact2", new AnimationChannel(AnimationChannel.Targets.ROTATION,
                    new Keyframe(0.0F, KeyframeAnimations.degreeVec(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.LINEAR),
                    new Keyframe(1.0F, KeyframeAnimations.degreeVec(0.0F, 180.0F, 0.0F), AnimationChannel.Interpolations.LINEAR)))
            .build();
}
