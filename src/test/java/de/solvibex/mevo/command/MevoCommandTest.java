package de.solvibex.mevo.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;

import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.shapeshifting.TransformData;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** /mevo race set|clear for operators. */
class MevoCommandTest {

    private static PlayerMevoData data(ServerPlayer player) {
        return player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
    }

    @Test
    void setAndClearARace() {
        ServerPlayer target = TestGame.session().login("commandTarget", false);

        String out = TestGame.run("/mevo race set commandTarget mevo:zombie");
        // The operator sees literal text, while the target's message arrives as untranslated keys
        // for the race and its name.
        assertTrue(out.contains("[chat] Set race of commandTarget to mevo:zombie"), out);
        assertTrue(out.contains("[chat to commandTarget] mevo.evolution.race_set mevo.race.zombie"), out);
        assertEquals("mevo:zombie", data(target).getRaceId());
        // The zombie race sets max health to 15, and clearing it restores the default 20.
        assertEquals(15.0, target.getMaxHealth(), 1e-6);

        out = TestGame.run("/mevo race clear commandTarget");
        assertTrue(out.contains("[chat] Cleared race of commandTarget"), out);
        assertFalse(data(target).hasRace());
        assertTrue(data(target).getKnownAbilities().isEmpty());
        assertEquals(20.0, target.getMaxHealth(), 1e-6);
        // The player itself is cast to TransformData, so clearing the race must also end any shape
        // it was in.
        assertNull(((TransformData) target).getCurrentShape());
    }

    @Test
    void unknownRaceAndNonOperatorsAreRefused() {
        ServerPlayer target = TestGame.session().login("refusedTarget", false);

        String out = TestGame.run("/mevo race set refusedTarget mevo:dragon");
        assertTrue(out.contains("Unknown race: mevo:dragon"), out);
        // The command runs as the non-operator, to whom the command is hidden, so the reply is "No
        // such command" and not a permission error.
        out = TestGame.run("as refusedTarget /mevo race set refusedTarget mevo:wisp");
        assertTrue(out.contains("No such command"), out);
        assertFalse(data(target).hasRace());
    }

    @Test
    @SuppressWarnings("unchecked")
    void raceIdsAreSuggested() throws Exception {
        // This walks the command tree by literal and argument names, so renaming the "player" or
        // "race" argument breaks the path.
        var node = (ArgumentCommandNode<CommandSourceStack, ?>) TestGame.session().getServer().getCommands().getDispatcher().getRoot()
                .getChild("mevo").getChild("race").getChild("set").getChild("player").getChild("race");
        // The context is null, so the suggestion provider must not read it, and the prefix
        // "mevo:zo" should match zombie alone.
        List<String> suggested = node.getCustomSuggestions().getSuggestions(null, new SuggestionsBuilder("mevo:zo", 0)).get().getList();
        assertEquals(List.of("mevo:zombie"), suggested);
    }
}
