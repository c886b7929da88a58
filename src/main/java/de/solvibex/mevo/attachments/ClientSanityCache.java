/*
 * Client-side store of synced sanity values; a current value of -1 means nothing has arrived yet,
 * and it reads as full.
 */
package de.solvibex.mevo.attachments;

/**
 * Client-seitiger Cache für Sanity-Daten.
 */
public class ClientSanityCache {
    private static float current = -1;
    private static float max = 60f;

    public static void update(float current, float max) {
        ClientSanityCache.current = current;
        ClientSanityCache.max = max;
    }

    public static float getCurrent() {
        return current < 0 ? max : current;
    }

    public static float getMax() {
        return max;
    }

    public static float getPercent() {
        if (max <= 0) return 1f;
        // Clamped to 0..1, and a zero or negative max reads as full.
        return Math.max(0f, Math.min(1f, getCurrent() / max));
    }
}
