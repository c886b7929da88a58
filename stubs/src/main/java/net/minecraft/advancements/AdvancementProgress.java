// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> obtained = new HashSet<>();
    private boolean done;

    public boolean isDone() {
        return done;
    }

    // Stand-in: an advancement is done once any criterion is granted.
    public boolean grantProgress(String criterion) {
        done = true;
        return obtained.add(criterion);
    }
}
