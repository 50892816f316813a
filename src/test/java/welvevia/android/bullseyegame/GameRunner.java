/*
 * Replays a script of user actions on a running game in one Robolectric test, and after each step
 * prints what the game showed and what it sent over Bluetooth. play reads the whole script, starts
 * a GameDriver with a Peer bound to it, and dispatches each line on its first word. Peer lines go
 * through peer(), which parses symbol lists with symbols(), and report drains both sides after
 * every step.
 */
package welvevia.android.bullseyegame;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the game on a landscape phone screen and replays the user
 * actions of the script file named by -Dscript, one per line:
 * tap x y | drag x1 y1 x2 y2 [ms] | back | dialog yes|no|N | wait ms | shot name | restart |
 * peer WORDS (plays the other Bluetooth device, see peer()).
 * After each step it prints what appeared and what the game sent to the other device; each shot
 * is written to -Dshots (default target/shots).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRunner {
    @Test
    public void play() throws Exception {
        File shots = new File(System.getProperty("shots", "target/shots"));
        shots.mkdirs();
        // -Dscript has no default, and the whole file is read before the game starts.
        List<String> script = Files.readAllLines(new File(System.getProperty("script")).toPath());
        GameDriver game = new GameDriver().start();
        Peer peer = new Peer(game);
        report("start", game, peer);
        for (String line : script) {
            // After trimming, the words are split on runs of whitespace, so a blank line becomes
            // the single word "" and falls through to the default case.
            String[] w = line.trim().split("\\s+");
            switch (w[0]) {
            case "tap":
                game.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
                break;
            case "drag":
                // The duration is optional, so "drag 100 200 400 200" drags for 300 ms.
                game.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]),
                        Float.parseFloat(w[4]), w.length > 5 ? Integer.parseInt(w[5]) : 300);
                break;
            case "back":
                game.back();
                break;
            case "dialog":
                game.pressDialog(w[1]);
                break;
            case "wait":
                game.waitMs(Long.parseLong(w[1]));
                break;
            case "shot":
                game.screenshot(new File(shots, w[1] + ".png").getPath());
                break;
            case "restart":
                game.restart();
                break;
            case "peer":
                peer(peer, w);
                break;
            default:
                // continue skips the report below, so unknown and blank lines print nothing.
                continue;
            }
            report(line.trim(), game, peer);
        }
    }

    /**
     * The other device: on (Bluetooth is switched on when the game asks) | pair NAME | connect (to
     * the listening game) | hello | send BYTES (one raw message) | code N.. [/ C..] | guess SCORE
     * [N.. [/ C..]] (without symbols, the game's own code) | drop (the link breaks).
     */
    private static void peer(Peer peer, String[] w) throws Exception {
        // An unknown peer word throws and ends the run, unlike an unknown script word, which is
        // skipped.
        switch (w[1]) {
        case "on":
            peer.turnOn();
            break;
        case "pair":
            // The remaining words are joined again with single spaces, so "peer pair My Phone"
            // names the device "My Phone".
            peer.pair(String.join(" ", Arrays.copyOfRange(w, 2, w.length)));
            break;
        case "connect":
            peer.connect();
            break;
        case "hello":
            peer.handshake();
            break;
        case "send":
            peer.send(symbols(w, 2, 0));
            break;
        case "code":
            peer.sendCode(symbols(w, 2, 0), symbols(w, 2, 1));
            break;
        case "guess":
            // With only a score, as in "peer guess 120", the guess reuses the code and colours
            // last read from the game's code message; both stay null until such a message is read.
            boolean own = w.length == 3;
            peer.sendGuess(Integer.parseInt(w[2]), own ? peer.code : symbols(w, 3, 0),
                    own ? peer.colours : symbols(w, 3, 1));
            break;
        case "drop":
            peer.drop();
            break;
        default:
            throw new IllegalArgumentException("peer " + w[1]);
        }
    }

    /** The numbers from w[from] on before a "/" (part 0) or after it (part 1, null without one). */
    private static int[] symbols(String[] w, int from, int part) {
        // For "peer code 1 2 / 3 4", all is [1, 2, /, 3, 4] and slash is 2, so part 0 gives [1, 2]
        // and part 1 gives [3, 4]; without a slash, part 0 takes every word.
        List<String> all = Arrays.asList(w).subList(from, w.length);
        int slash = all.indexOf("/");
        List<String> p = part == 0 ? all.subList(0, slash < 0 ? all.size() : slash)
                : slash < 0 ? null : all.subList(slash + 1, all.size());
        return p == null ? null : p.stream().mapToInt(Integer::parseInt).toArray();
    }

    private static void report(String step, GameDriver game, Peer peer) {
        System.out.println("> " + step);
        for (String e : game.takeEvents()) {
            System.out.println("  " + e);
        }
        // takeSent clears the peer's lists, so each message shows up under one step only.
        for (String e : peer.takeSent()) {
            System.out.println("  " + e);
        }
        if (game.controller.get().isFinishing()) {
            System.out.println("  the game closed");
        }
    }
}
