/*
 * Tests level runs started from page 4. A run shows a card for each level, and crackLevel starts
 * that level and solves it with the secrets read off the solver, moving through five levels to the
 * score board. Two tests drive LevelConfig directly: one picks a two-code level, the other
 * rebuilds a run from getRandomState and expects the same levels. The last test saves a run
 * part-way and resumes it after a restart.
 */
package welvevia.android.bullseyegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import welvevia.android.bullseyegame.layout.Menu;

public class TrophyTest extends GameTest {
    private void startRun(int button) {
        // Tips are turned off so no tip appears over the card.
        Registry.gameData.flags.enabled = false;
        open(4);
        game.tapWidget(button);
        game.settle();
    }

    /** Starts the level on its card, gives the computer a code on its levels, and cracks it. */
    private void crackLevel() {
        game.tapCardButton();
        // In mode 2 the player first gives the computer a code: the first go fills one and the
        // second gives it.
        if (Registry.controller.getMode() == 2) {
            game.tapGo();
            game.tapGo();
        }
        // Guessing both secrets read off the solver solves the level at once. endOfRound then
        // moves on to the next card.
        game.guess(GameDriver.code(Registry.solver), GameDriver.colours(Registry.solver));
        assertTrue(Registry.solver.isSolved());
        game.endOfRound();
    }

    @Test
    public void aBronzeRunStartsWithTheFirstLevelsCardAndOkStartsIt() {
        startRun(46);
        assertEquals(1, Registry.controller.getPlayerMode());
        assertEquals(Registry.rules.getString(293), GameDriver.cardWidget(1).getText());
        assertEquals("1/5", GameDriver.cardValue(2));
        // The third card value must join Registry.settings.level and hardness with a slash.
        assertEquals(Registry.settings.level + "/" + Registry.settings.hardness, GameDriver.cardValue(3));
        GameSettings levelSettings = Registry.settings;
        game.tapCardButton();
        assertNull(GameDriver.cardWidget(1));
        // OK removes the card and must start the level with the very settings the card showed.
        assertEquals(levelSettings, Registry.settings);
        assertTrue(Registry.controller.getInputBoard().getTimer().isRunning());
    }

    @Test
    public void eachCrackedLevelLeadsToTheNextAndTheLastCompletesTheRun() {
        startRun(46);
        for (int level = 1; level <= 5; ++level) {
            assertEquals(level, Registry.controller.getLevel());
            crackLevel();
        }
        assertEquals(8, Menu.page());
        assertEquals(Registry.rules.getString(321), text(90));
        assertTrue(Registry.gameData.tiles.scores[0][0].score > 0);
    }

    @Test
    public void aTwoCodeLevelHasBothCodesAndIsSolved() {
        Registry.settings = new GameSettings();
        LevelConfig levels = new LevelConfig();
        // Bonus level 4 is expected to set sound, the two-code style, so both secrets are picked
        // and one guess made with them solves the level.
        levels.setBonusLevel(4);
        assertTrue(Registry.settings.sound);
        // The solver is reset with the settings' mode before the secrets are picked.
        Registry.solver.reset(Registry.settings.mode);
        levels.pickSecrets();
        assertTrue(Registry.solver.addGuess(GameDriver.code(Registry.solver),
                GameDriver.colours(Registry.solver), 5));
        assertTrue(Registry.solver.isSolved());
    }

    @Test
    public void aRunRestoredFromItsSavedStateDrawsTheLevelsTheRunDraws() {
        Registry.settings = new GameSettings();
        LevelConfig run = new LevelConfig();
        run.reseed();
        run.setLevel(1);                        // an earlier run in the same session
        run.reseed();
        run.setLevel(1);
        LevelConfig restored = new LevelConfig();
        // The state is taken after two reseeds and a first level, so the restored object must
        // continue from that point, not from a fresh seed.
        restored.restoreRandomState(run.getRandomState());
        for (int level = 2; level <= 9; ++level) {
            // Each level is drawn on run first and then on restored. The level/hardness pair
            // Registry.settings holds after each draw must match for levels 2 to 9.
            run.setLevel(level);
            String drawn = Registry.settings.level + "/" + Registry.settings.hardness;
            restored.setLevel(level);
            assertEquals(drawn, Registry.settings.level + "/" + Registry.settings.hardness);
        }
    }

    @Test
    public void aGoldRunIsResumedAtTheSameLevelAfterARestart() {
        startRun(47);
        assertEquals(2, Registry.controller.getPlayerMode());
        crackLevel();
        assertEquals(2, Registry.controller.getLevel());
        game.tapCardButton();
        int[] wrong = new int[Registry.settings.level];
        for (int i = 0; i < wrong.length; ++i) {
            // Place i gets (secretAt(0) + 1 + i) mod hardness, so place 0 never matches. For
            // example, secret 3 with 6 symbols and length 4 gives 4, 5, 0, 1.
            wrong[i] = (Registry.solver.secretAt(0) + 1 + i) % Registry.settings.hardness;
        }
        game.guess(wrong, null);
        int secret = Registry.solver.secretAt(0);
        GameSettings levelSettings = Registry.settings;
        // After the restart, widget 45 must resume the same run at level 2, with the one guess,
        // the same first secret and the same settings.
        game.restart();
        open(4);
        game.tapWidget(45);
        game.settle();
        assertEquals(2, Registry.controller.getPlayerMode());
        assertEquals(2, Registry.controller.getLevel());
        assertEquals(1, Registry.solver.getGuessCount());
        assertEquals(secret, Registry.solver.secretAt(0));
        assertEquals(levelSettings.level, Registry.settings.level);
        assertEquals(levelSettings.hardness, Registry.settings.hardness);
        // levels is read through GameDriver.field, and the resumed run's points must equal 1500.
        assertEquals(1500, ((LevelConfig) GameDriver.field(Registry.controller, GameEngine.class, "levels")).points);
    }
}
