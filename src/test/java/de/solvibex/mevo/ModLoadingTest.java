/*
 * Runs two checks against the shared TestGame. The first confirms that the mod's content reached
 * each registry it relies on. The second confirms that server ticks drive ServerScheduler with the
 * expected timing.
 */
package de.solvibex.mevo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.gui.KeyBindings;
import de.solvibex.mevo.network.packets.toServer.UseAbilityPacket;
import de.solvibex.mevo.shapeshifting.TransformData;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;

/** The mod loads through the stand-in loader, a player logs in, and server ticks run scheduled tasks. */
class ModLoadingTest {

    private static ResourceLocation mevo(String path) {
        return ResourceLocation.fromNamespaceAndPath("mevo", path);
    }

    @Test
    void loaderRegistersTheModsContent() {
        assertNotNull(TestGame.player(), "the player logged in");
        assertTrue(BuiltInRegistries.ITEM.containsKey(mevo("drop_of_blood")));
        assertTrue(BuiltInRegistries.BLOCK.containsKey(mevo("lifeform_vat")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(mevo("wisp")));
        assertTrue(BuiltInRegistries.MENU.containsKey(mevo("lifeform_vat")));
        assertTrue(BuiltInRegistries.MOB_EFFECT.containsKey(mevo("bleed")));
        assertTrue(NeoForgeRegistries.ATTACHMENT_TYPES.containsKey(mevo("player_mevo_data")));
        assertTrue(PayloadRegistrar.PAYLOADS.containsKey(UseAbilityPacket.TYPE));
        assertTrue(Minecraft.getInstance().options.keyMappings.contains(KeyBindings.USE_ABILITY));
        assertTrue(TestGame.player() instanceof TransformData, "the Player mixin is applied");
    }

    @Test
    void serverTicksRunScheduledTasks() {
        AtomicInteger delayed = new AtomicInteger();
        AtomicInteger repeated = new AtomicInteger();
        // The delayed task starts with delay 3. The first three ticks only count it down to 0, so
        // it has not run after tick(3) and runs on the fourth tick. As a one-run task it is then
        // removed, which the unchanged count after ten more ticks confirms.
        ServerScheduler.scheduleDelayed(3, delayed::incrementAndGet, TestGame.overworld());
        // With no initial delay, the repeating task runs on ticks 1, 3 and 5, because its delay is
        // reset to interval − 1 = 1 after each run. It stops after its third run, so the fourteen
        // ticks in total leave exactly 3.
        ServerScheduler.scheduleRepeating(0, 2, 3, repeated::incrementAndGet, TestGame.overworld(), () -> true);
        TestGame.tick(3);
        assertEquals(0, delayed.get());
        TestGame.tick(1);
        assertEquals(1, delayed.get());
        TestGame.tick(10);
        assertEquals(1, delayed.get());
        assertEquals(3, repeated.get());
    }
}
