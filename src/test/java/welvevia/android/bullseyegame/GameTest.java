/*
 * Base for the game tests: every test gets a fresh GameDriver that has been started and settled,
 * and open and text give short ways to reach menu pages and read widget labels through Menu.actor.
 */
package welvevia.android.bullseyegame;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import welvevia.android.bullseyegame.layout.Menu;

/** Starts the game on a landscape phone screen before each test and closes it after. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTest {
    protected GameDriver game;

    @Before
    public void startGame() {
        game = new GameDriver().start();
        game.settle();
    }

    @After
    public void closeGame() {
        // A test that has already destroyed the activity is not stopped a second time.
        if (!game.controller.get().isDestroyed()) {
            game.stop();
        }
    }

    /** Opens a menu page with its button and waits until its slide-in is over. */
    protected void open(int button) {
        game.tapWidget(button);
        game.settle();
    }

    protected static String text(int widget) {
        return Menu.actor(widget).getText();
    }
}
