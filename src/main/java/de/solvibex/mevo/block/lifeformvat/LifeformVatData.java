package de.solvibex.mevo.block.lifeformvat;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/**
 * Datencontainer der Lifeform Vat – lebt nur im Root-Block.
 *
 * Phasen: EMPTY, HAS_BLOOD, HAS_SOUL, READY, RESPAWN
 */
public class LifeformVatData {

    public enum Phase {
        EMPTY,
        HAS_BLOOD,
        HAS_SOUL,
        READY,
        RESPAWN
    }

    /** UUID des Spielers, der die Bauform platziert hat. */
    public UUID   ownerUUID;
    public String ownerName   = "";

    /** Position des Root-Blocks (= Referenz für alle 12 Blöcke). */
    public BlockPos rootPos;

    /** Eingelegter Blutstack. Empty = nicht vorhanden. */
    public ItemStack bloodStack   = ItemStack.EMPTY;

    /** Eingelegter Seelenstack (Seelen-Item oder Philosopher's Stone). */
    public ItemStack soulStack    = ItemStack.EMPTY;

    /** Aktuelle Inkubationszeit in Ticks. */
    public int incubationTicks    = 0;

    /** Benötigte Inkubationszeit in Ticks (abhängig vom HP des Opfers). */
    public int requiredTicks      = 0;

    public Phase phase            = Phase.EMPTY;

    /** UUID der zuletzt gespawnten Kreatur. */
    public UUID spawnedEntityUUID = null;

    /** true = dieser Vat befindet sich in RESPAWN-Modus. */
    public boolean isRespawnAnchor = false;

    public LifeformVatData(UUID ownerUUID, String ownerName, BlockPos rootPos) {
        this.ownerUUID = ownerUUID;
        this.ownerName = ownerName;
        this.rootPos   = rootPos;
    }

    /** Inkubationsfortschritt in [0,1] für GUI-Balken / Particle-Intensität. */
    public float getProgressFraction() {
        // This guards against dividing by zero while requiredTicks is 0. The result is clamped,
        // e.g. 900/600 gives 1.0.
        if (requiredTicks <= 0) return 0f;
        return Math.min(1f, (float) incubationTicks / requiredTicks);
    }

    /** true wenn incubationTicks >= requiredTicks (und requiredTicks > 0). */
    public boolean isIncubationComplete() {
        // With requiredTicks at 0, whether fresh or after reset, incubation never counts as
        // complete.
        return incubationTicks >= requiredTicks && requiredTicks > 0;
    }

    /**
     * Berechnet benötigte Ticks anhand der Opfer-Max-HP.
     * Mindestens 600 Ticks (30 s) auch für sehr billige Mobs.
     * Formel: max(600, maxHP * 600)  →  10 HP = 300 s, 20 HP = 600 s
     */
    public static int computeRequiredTicks(float maxHealth) {
        // Example: 0.5 max HP gives 300, raised to 600. 20 HP gives 12000 ticks. The cast
        // truncates, so 1.999 HP gives 1199.
        return Math.max(600, (int)(maxHealth * 600));
    }

    /** Setzt alle Slots und den Fortschritt zurück. */
    public void reset() {
        // Owner and rootPos are kept, so a reset vat stays bound to its owner and position.
        bloodStack         = ItemStack.EMPTY;
        soulStack          = ItemStack.EMPTY;
        incubationTicks    = 0;
        requiredTicks      = 0;
        phase              = Phase.EMPTY;
        spawnedEntityUUID  = null;
        isRespawnAnchor    = false;
    }
}
