package example;

import net.minecraft.server.level.ServerPlayer;
import standin.Host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs Permission Manager on the stand-in host: starts the integrated server on run/world, joins the players
 * named on the command line (the first one an operator, playing on the client), then runs each line typed on
 * standard input as the first player's chat command and prints what each player is told.
 */
public class Example {
    public static void main(String[] args) throws IOException {
        Host.startServer(Path.of("run", "world"));
        List<ServerPlayer> players = new ArrayList<>();
        for (String name : args.length > 0 ? args : new String[] {"Operator"}) {
            players.add(Host.join(name, players.isEmpty() ? 4 : 0, players.isEmpty()));
        }
        int[] seen = new int[players.size()];
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            Host.command(players.get(0), line.trim());
            for (int i = 0; i < players.size(); i++) {
                List<String> told = Host.told(players.get(i));
                for (String message : told.subList(seen[i], told.size())) {
                    System.out.println("[" + players.get(i).getScoreboardName() + "] " + message);
                }
                seen[i] = told.size();
            }
        }
        Host.stopServer();
    }
}
