/*
 * Drives the versus-computer mode end to end. Each test opens page 3 and sets its options, then
 * lets AUTO fill a code and GO hand it to the computer. It then polls until the computer has made
 * its first guess. The player's guesses go to Registry.solver, while the computer plays on its own
 * GameBoard, which is reached through the score board's logic. The tests check the computer's
 * ratings against a hand count, a round the player wins, the HUD board selector and both boards
 * after a restart.
 */
package welvevia.android.bullseyegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import welvevia.android.bullseyegame.board.GameRenderer;
import welvevia.android.bullseyegame.logic.GameBoard;

public class VsComputerTest extends GameTest {
    /** Opens the versus-computer page, applies the picker taps, starts and gives AUTO's code. */
    private void newGame(int... pickerTaps) {
        Registry.gameData.flags.enabled = false;
        open(3);
        for (int id : pickerTaps) {
            game.tapValue(id);
        }
        game.tapWidget(30);
        game.settle();
        game.tapGo();                          // AUTO fills a random code
        game.tapGo();                          // GO hands it to the computer
        waitForComputer(1);
    }

    private static GameBoard computer() {
        return Registry.logic.getScoreBoard().getLogic();
    }

    private void waitForComputer(int guesses) {
        // Polls up to 200 times at 100 ms each, about 20 seconds, and stops once the computer has
        // made the given number of guesses or the round is solved; running out of time does not
        // fail here, only the asserts that follow do.
        for (int i = 0; i < 200 && computer().getGuessCount() < guesses && !Registry.logic.isSolved(); ++i) {
            game.waitMs(100);
        }
    }

    /** The n-th of the codes of consecutive symbols, rising or falling, two per symbol. */
    private static int[] wrongGuess(int n) {
        int[] g = new int[Registry.settings.level];
        for (int i = 0; i < g.length; ++i) {
            // Codes rise for n below hardness and fall, filled from the end, after that: with
            // level 4 and hardness 6, n = 1 gives 1,2,3,4 and n = 7 gives 4,3,2,1.
            g[n < Registry.settings.hardness ? i : g.length - 1 - i] = (n + i) % Registry.settings.hardness;
        }
        return g;
    }

    /** Plays wrong guesses until the computer cracks the player's code, checking its ratings. */
    private void playUntilTheComputerCracksIt() {
        int[] code = GameDriver.code(computer());
        for (int n = 0; n < 2 * Registry.settings.hardness && !Registry.logic.isSolved(); ++n) {
            int[] g = wrongGuess(n);
            // Skips a code equal to the player's own target, so the player never wins the round
            // before the computer cracks the code.
            if (java.util.Arrays.equals(g, GameDriver.code(Registry.solver))) {
                continue;
            }
            game.guess(g, null);
            // The computer opened with one guess, so after the player's k-th guess it should reach
            // k + 1.
            waitForComputer(Registry.solver.getGuessCount() + 1);
        }
        assertTrue(Registry.logic.isSolved());
        for (int k = 0; k < computer().getGuessCount(); ++k) {
            int[] guess = computer().colorsAt(k);
            // Recounts each rating from pairs of equal symbols, exact when the positions match and
            // elsewhere otherwise; guess 1,1 against code 1,2 gives exact 1 and elsewhere 1.
            int exact = 0, elsewhere = 0;
            for (int i = 0; i < guess.length; ++i) {
                for (int j = 0; j < code.length; ++j) {
                    if (guess[i] == code[j]) {
                        if (i == j) {
                            ++exact;
                        } else {
                            ++elsewhere;
                        }
                    }
                }
            }
            assertEquals(exact, computer().exactAt(k));
            assertEquals(elsewhere, computer().firstColorMatchesAt(k));
        }
    }

    @Test
    public void theComputerGuessesAutosCodeOnItsBoardUntilItCracksIt() {
        newGame();
        assertTrue(Registry.logic.isStrong());  // strong, the page's default
        assertEquals(1, computer().getGuessCount());
        playUntilTheComputerCracksIt();
    }

    @Test
    public void theNormalComputerPlaysToo() {
        newGame(39, 33, 33, 33, 33, 33, 33);   // normal, 6 symbols
        assertFalse(Registry.logic.isStrong());
        playUntilTheComputerCracksIt();
    }

    @Test
    public void crackingTheComputersCodeFirstWinsTheRoundAndTheMatchGoesOn() {
        newGame();
        assertEquals(3, Registry.settings.speed);
        // Guessing the player's own target ends the round at once, before the computer can answer.
        game.guess(GameDriver.code(Registry.solver), null);
        assertTrue(Registry.solver.isSolved());
        game.endOfRound();
        // Mode 2 with no menu shown means the match goes on, with the player's board cleared.
        assertEquals(2, Registry.controller.getMode());
        assertFalse(Registry.controller.isMenuShown());
        assertEquals(0, Registry.solver.getGuessCount());
        game.tapGo();
        game.tapGo();
        waitForComputer(1);
        assertEquals(1, computer().getGuessCount());
        // Reads the renderer's private score field by reflection, so switching to the computer's
        // board and back must restore the same object.
        Object shown = GameDriver.field(Registry.painter, GameRenderer.class, "score");
        game.tap(520, 29);                      // the HUD's selector: the computer's board
        game.tap(520, 29);                      // and back to the player's
        assertEquals(shown, GameDriver.field(Registry.painter, GameRenderer.class, "score"));
    }

    @Test
    public void afterARestartBothBoardsComeBackAndTheComputerGoesOn() {
        newGame();
        game.guess(wrongGuess(0), null);
        waitForComputer(2);
        int[] mine = GameDriver.code(Registry.solver);
        int[] its = GameDriver.code(computer());
        game.restart();
        // Reopening page 3 and tapping 31 should bring back mode 2, with the player's one guess,
        // the computer's two and both codes as they were.
        open(3);
        game.tapWidget(31);
        game.settle();
        assertEquals(2, Registry.controller.getMode());
        assertEquals(1, Registry.solver.getGuessCount());
        assertEquals(2, computer().getGuessCount());
        assertTrue(java.util.Arrays.equals(mine, GameDriver.code(Registry.solver)));
        assertTrue(java.util.Arrays.equals(its, GameDriver.code(computer())));
        game.guess(wrongGuess(1), null);
        waitForComputer(3);
        assertEquals(3, computer().getGuessCount());
    }
}
