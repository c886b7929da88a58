// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

// The start: loads the mod, starts the integrated server, logs the player "Dev" in and plays the lines of standard input
// (ends with "stop" or at the end of the input).
public final class StandInMain {
    private StandInMain() {
    }

    public static void main(String[] args) throws IOException {
        StandInSession session = StandInSession.start(args.length > 0 ? args[0] : "Dev");
        print(session.output());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop") && !line.strip().equals("/stop"); ) {
            System.out.println("> " + line);
            print(session.run(line));
        }
        session.getServer().stopServer();
        System.exit(0);
    }

    private static void print(String text) {
        if (!text.isEmpty()) System.out.println(text);
    }
}
