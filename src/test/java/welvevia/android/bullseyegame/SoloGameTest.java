/*
 * Plays solo games through GameDriver. newGame opens page 2, steps the chosen pickers and starts a
 * game with tips off. The tests then build guesses from the secret read off Registry.solver and
 * check ratings, score, the end of the game, saving and resuming, and the hint shop. The
 * assertions expect a shifted code to rate as no exact places and four colour matches. wrong and
 * blank build further guesses that differ from each other, because the game refuses a repeated
 * guess.
 */
package welvevia.android.bullseyegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static welvevia.android.bullseyegame.GameDriver.shifted;

import org.junit.Test;

import welvevia.android.bullseyegame.layout.Menu;
import welvevia.android.bullseyegame.logic.GameBoard;
import welvevia.android.bullseyegame.logic.Guesser;

public class SoloGameTest extends GameTest {
    /** Opens the solo page, applies the taps to its pickers and starts a new game without tips. */
    private void newGame(int... pickerTaps) {
        // Tips are turned off before the page opens, so no first-game tip appears over the board.
        Registry.gameData.flags.enabled = false;
        open(2);
        for (int id : pickerTaps) {
            game.tapValue(id);
        }
        game.tapWidget(20);
        game.settle();
    }

    private static GameBoard board() {
        return Registry.solver;
    }

    private static int[] secret() {
        return GameDriver.code(board());
    }

    private static int[] secondSecret() {
        return GameDriver.colours(board());
    }

    @Test
    public void aGameWithChosenValuesIsRatedAndScoredToASolve() {
        newGame(23, 23, 23, 23, 23, 23);      // symbols 10 -> 6
        assertEquals(4, Registry.settings.level);
        assertEquals(6, Registry.settings.hardness);
        int[] code = secret();
        // A shifted code has every symbol present but none in place, and it must still earn a
        // positive score.
        game.guess(shifted(code), null);
        assertEquals(1, board().getGuessCount());
        assertEquals(0, board().exactAt(0));
        assertEquals(4, board().firstColorMatchesAt(0));
        int afterFirst = board().getScore();
        assertTrue(afterFirst > 0);
        game.guess(code, null);
        assertEquals(4, board().exactAt(1));
        assertTrue(board().isSolved());
        assertTrue(board().getScore() > afterFirst);
    }

    @Test
    public void theTwoCodeStyleRatesBothCodes() {
        newGame(24);
        assertTrue(Registry.settings.sound);
        int[] nums = secret();
        int[] cols = secondSecret();
        // The numbers are right and the colours shifted. The test expects no exact places, four
        // misplaced in the first code and four colour matches in the second.
        game.guess(nums, shifted(cols));
        assertEquals(0, board().exactAt(0));
        assertEquals(4, board().firstMisplacedAt(0));
        assertEquals(4, board().secondColorMatchesAt(0));
        game.guess(nums, cols);
        assertTrue(board().isSolved());
    }

    @Test
    public void goRefusesAnIncompleteOrRepeatedGuessAndTheLastGuessEndsTheGame() {
        newGame(25, 25, 25, 25);               // 20 guesses -> 10
        assertEquals(10, Registry.settings.mode);
        int[] wrong = shifted(secret());
        // A two-symbol guess is incomplete, so go refuses it and the count stays 0.
        game.guess(new int[] { wrong[0], wrong[1] }, null);
        assertEquals(0, board().getGuessCount());
        game.tapSlot(0);
        game.tapSlot(1);
        game.guess(wrong, null);
        // The identical second guess is refused, so the count reaches only 1.
        game.guess(wrong, null);
        assertEquals(1, board().getGuessCount());
        for (int i = 0; i < 4; ++i) {
            game.tapSlot(i);
        }
        int[] code = secret();
        // Nine more distinct wrong guesses bring the count to the 10 allowed, which ends the game
        // unsolved.
        for (int n = 1; n < 10; ++n) {
            game.guess(wrong(code, n), null);
        }
        assertEquals(10, board().getGuessCount());
        assertTrue(board().isOver());
        assertFalse(board().isSolved());
        // After the round, the controller's mode goes back to 0 and the menu shows.
        game.endOfRound();
        assertEquals(0, Registry.controller.getMode());
        assertTrue(Registry.controller.isMenuShown());
    }

    /** A wrong guess, different for each n from 1 to 9: a symbol absent from the code first. */
    private static int[] wrong(int[] code, int n) {
        int[] g = shifted(code);
        int absent = 0;
        // Walks symbols 0 to 9 and keeps the (1 + n % 6)-th one absent from the code. ++seen runs
        // only for absent symbols because && short-circuits. For code {0,1,2,3} and n = 7, the 2nd
        // absent symbol is 5. If too few symbols are absent, absent stays 0.
        for (int k = 0, seen = 0; k < 10; ++k) {
            boolean inCode = false;
            for (int c : code) {
                inCode |= c == k;
            }
            if (!inCode && ++seen == 1 + n % 6) {
                absent = k;
            }
        }
        // The absent symbol replaces place n % 4, so n = 7 puts 5 at place 3. The pair (n % 4, n %
        // 6) repeats only every 12, so n from 1 to 9 gives nine different guesses.
        g[n % 4] = absent;
        return g;
    }

    @Test
    public void theFinishedGamesScoreAppearsInTheScoreBoard() {
        // With the default pickers the first guess is the secret itself, so the game is solved at
        // once.
        newGame();
        game.guess(secret(), null);
        int score = board().getScore();
        game.endOfRound();
        assertEquals(8, Menu.page());
        // The finished score must land in the first entry of the first row of the directions
        // board.
        assertEquals(score, Registry.gameData.directions.scores[0][0].score);
    }

    /** Blank guesses: symbols absent from the code, a different set each time. */
    private static int[] blank(int[] code, int n) {
        // Skips the first n symbols absent from the code and fills the guess with the next absent
        // ones in order. For example, code {0,1,2,3} and n = 1 give {5,6,7,8}. Places left when
        // absent symbols run out stay 0.
        int[] g = new int[code.length];
        for (int k = 0, i = 0, skip = n; k < 10 && i < g.length; ++k) {
            boolean inCode = false;
            for (int c : code) {
                inCode |= c == k;
            }
            if (!inCode && skip-- <= 0) {
                g[i++] = k;
            }
        }
        return g;
    }

    @Test
    public void leaveByTheMenuResumeAndAfterARestartResumeTheSavedGame() {
        newGame();
        int[] code = secret();
        // Two different guesses are made, so resuming must bring back more than one row, with
        // their ratings, the score and lastGain.
        game.guess(blank(code, 0), null);
        game.guess(shifted(code), null);
        int score = board().getScore();
        // lastGain is read through GameDriver.field before leaving and compared after the resume.
        Object gain = GameDriver.field(Registry.controller, GameEngine.class, "lastGain");
        game.tap(760, 29);                      // the HUD's menu icon
        assertTrue(Registry.controller.isMenuShown());
        game.settle();
        game.tapWidget(21);
        game.settle();
        assertFalse(Registry.controller.isMenuShown());
        assertEquals(2, board().getGuessCount());

        game.restart();
        assertEquals(0, Registry.controller.getMode());
        open(2);
        game.tapWidget(21);
        game.settle();
        assertEquals(1, Registry.controller.getMode());
        assertEquals(2, board().getGuessCount());
        // The blank row has no code symbol and the shifted row no exact place. Exact places of row
        // 0 plus colour matches of row 1 is therefore 0 + 4.
        assertEquals(4, board().exactAt(0) + board().firstColorMatchesAt(1));
        assertEquals(score, board().getScore());
        assertEquals(gain, GameDriver.field(Registry.controller, GameEngine.class, "lastGain"));
    }

    @Test
    public void aBoughtHintShowsAndItsPriceIsTakenFromTheScore() {
        newGame(25, 25, 25, 25);               // 10 guesses: hints from the third guess
        int[] code = secret();
        game.guess(blank(code, 0), null);
        game.guess(blank(code, 1), null);
        game.guess(blank(code, 2), null);
        assertTrue(Registry.painter.isBonusShown());
        int score = board().getScore();
        // The price is read before buying, so it can be checked against the drop in score.
        int price = board().getTracker().computeCost(1, false);
        game.tap(360, 29);                      // the HUD's $
        // The shop has one row for each flag set in the low byte plus four more rows, each 0.1 of
        // the height, centred and moved down by 0.2. Two flags give top = (1 - 0.6) / 2 + 0.2 =
        // 0.4. The tap then lands half a row lower, at 0.45 * 480 = 216.
        int rows = Integer.bitCount(board().getTracker().getHintFlags(false) & 0xff);
        float top = (1 - (rows + 4) * 0.1f) / 2 + 0.2f;
        game.tap(400, (top + 0.05f) * 480);     // the shop's first price row, for hint 1
        // A few frames are run so the purchase takes effect before the score is read.
        game.frames(3);
        assertEquals(score - price, board().getScore());
        assertTrue(Registry.marker.isActive());
    }

    @Test
    public void threeHintsOnACodeWhoseSymbolsWereAllTriedNameThreePlaces() {
        newGame(25, 25, 25, 25);
        int[] c = secret();
        int[] f = blank(c, 0);
        // Each code symbol appears three times over six guesses, in changing places. The fill
        // symbols from blank are absent from the code.
        int[][] guesses = { {c[0], c[1], f[0], f[1]}, {f[0], f[1], c[2], c[3]}, {c[1], c[0], f[0], f[1]},
                {f[0], f[1], c[3], c[2]}, {c[0], f[0], c[2], f[1]}, {f[0], c[1], f[1], c[3]} };
        for (int[] g : guesses) {
            game.guess(g, null);                // each symbol of the code three times
        }
        Guesser tracker = board().getTracker();
        assertTrue(tracker.canHint());
        java.util.Set<Integer> places = new java.util.HashSet<>();
        for (int i = 0; i < 3; ++i) {
            // computeCost(1, true) is called after each choice, as after a bought hint. The set
            // must end with three entries, so no place is named twice.
            places.add(tracker.chooseHint(1));
            tracker.computeCost(1, true);
        }
        assertEquals(3, places.size());
    }

    @Test
    public void theFirstTipShowsWithTipsOnAndNoneWithTipsOff() {
        open(2);
        game.tapWidget(20);
        // Eight seconds are waited, long enough for the first tip to show when tips are on.
        game.waitMs(8000);
        assertTrue(Registry.controller.isHintShowing());
        game.tap(760, 29);                      // dismisses the tip
        game.tap(760, 29);                      // opens the menu
        assertTrue(Registry.controller.isMenuShown());
        // Tips are turned off while the menu is open, so the second new game must show none.
        Registry.gameData.flags.enabled = false;
        game.settle();
        game.tapWidget(20);
        game.waitMs(8000);
        assertFalse(Registry.controller.isHintShowing());
    }
}
