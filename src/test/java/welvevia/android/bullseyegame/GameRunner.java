package welvevia.android.bullseyegame;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the game on a landscape phone screen and replays the user
 * actions of the script file named by -Dscript, one per line:
 * tap x y | drag x1 y1 x2 y2 [ms] | back | dialog yes|no | wait ms | shot name | restart.
 * After each step it prints what appeared; each shot is written to -Dshots (default target/shots).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRunner {
    @Test
    public void play() throws Exception {
        File shots = new File(System.getProperty("shots", "target/shots"));
        shots.mkdirs();
        List<String> script = Files.readAllLines(new File(System.getProperty("script")).toPath());
        GameDriver game = new GameDriver().start();
        report("start", game);
        for (String line : script) {
            String[] w = line.trim().split("\\s+");
            switch (w[0]) {
            case "tap":
                game.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
                break;
            case "drag":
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
            default:
                continue;
            }
            report(line.trim(), game);
        }
    }

    private static void report(String step, GameDriver game) {
        System.out.println("> " + step);
        for (String e : game.takeEvents()) {
            System.out.println("  " + e);
        }
        if (game.controller.get().isFinishing()) {
            System.out.println("  the game closed");
        }
    }
}
