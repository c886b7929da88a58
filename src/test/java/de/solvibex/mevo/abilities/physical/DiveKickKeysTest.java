/*
 * Plays dive kick the way the client does. A ranger holding a bow has dive_kick in slot 0,
 * selected, and the use key plus 7 ticks carry the kick into a zombie 2 blocks ahead. The kick
 * must hurt the zombie, and the client cache must report the arc. A jump press in the arc must
 * print the arrow message. Six ticks later gravity must be back on.
 */
package de.solvibex.mevo.abilities.physical;

import static de.solvibex.mevo.AbilityArena.caster;
import static de.solvibex.mevo.AbilityArena.lost;
import static de.solvibex.mevo.AbilityArena.mob;
import static de.solvibex.mevo.AbilityArena.spot;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.AbilityArena;
import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.attachments.ClientMevoCache;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Dive kick as the client plays it: key R dashes into the target and arcs back; jump in the arc fires the arrow. */
@ExtendWith(AbilityArena.DevBorrowed.class)
class DiveKickKeysTest {

    @Test
    void jumpInTheArcFiresTheArrow() {
        ServerPlayer dev = caster("Dev", "mevo:human_ranger", spot(), 500_200);
        dev.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        // The ability goes into slot 0 and that slot is selected, because the use_ability key acts
        // on the selected slot.
        AbilityHandler.assignAbilityToSlot(dev, "dive_kick", 0);
        AbilityArena.data(dev).setSelectedSlot(0);
        Zombie zombie = mob(EntityType.ZOMBIE, dev, 2);
        TestGame.run("tick 1", "key key.mevo.use_ability", "tick 7");
        assertTrue(lost(zombie) > 0, "the kick hits");
        // The client-side cache is read directly to confirm that the server told the client about
        // the arc.
        assertTrue(ClientMevoCache.isInDiveKickArc(), "the client is told of the arc");
        String shown = TestGame.run("key key.jump", "tick 2");
        assertTrue(shown.contains("Arrow fired!"), shown);
        TestGame.tick(6);
        assertFalse(dev.isNoGravity(), "the float after the shot ends");
        zombie.discard();
    }
}
