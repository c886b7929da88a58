package de.solvibex.mevo;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInSession;

/**
 * The one game all tests share: the mod loaded by the stand-in loader, the server started and
 * the client's player "Dev" logged in (the mod's registries are global, as in the game).
 */
public final class TestGame {

    /**
     * Started on first use, then shared by every test.
     */
    private static StandInSession session;

    private TestGame() {}

    /**
     * synchronized, so tests in parallel start only one session.
     */
    public static synchronized StandInSession session() {
        if (session == null) session = StandInSession.start("Dev");
        return session;
    }

    public static ServerPlayer player() {
        return session().getPlayer();
    }

    public static ServerLevel overworld() {
        return session().getServer().overworld();
    }

    /** Runs the lines as the client's player would and returns what the game showed. */
    public static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        // Each line's output ends with a newline, so lines stay apart in the result.
        for (String line : lines) out.append(session().run(line)).append('\n');
        return out.toString();
    }

    public static void tick(int n) {
        // With n of 0 or less, no tick runs.
        for (int i = 0; i < n; i++) session().tick();
    }
}
