package de.solvibex.mevo.world.dreaming;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.server.level.ServerPlayer;

/**
 * Computes per-player fog range in The Dreaming.
 * Default = 10 blocks. Registered providers add to it, capped at MAX_FOG_BLOCKS.
 */
public class DreamingVisibilityProvider {

    public static float DEFAULT_FOG_BLOCKS = 10f;
    /** Upper bound for the computed fog range. */
    public static float MAX_FOG_BLOCKS     = 96f;

    /**
     * Providers are summed in registration order. Each must return a non-null value, since the
     * Float is unboxed.
     */
    private static final List<Function<ServerPlayer, Float>> PROVIDERS = new ArrayList<>();

    public static void register(Function<ServerPlayer, Float> provider) {
        PROVIDERS.add(provider);
    }

    public static float computeFor(ServerPlayer player) {
        float total = DEFAULT_FOG_BLOCKS;
        for (Function<ServerPlayer, Float> p : PROVIDERS) total += p.apply(player);
        // Example: 10 plus providers giving 50 and 60 is 120, capped to 96. The result has no
        // lower bound.
        return Math.min(MAX_FOG_BLOCKS, total);
    }

    private DreamingVisibilityProvider() {}
}
