/*
 * Checks the score-board page. Two scores are filed straight into the board data, and the page is
 * opened. Tapping the selector twice must bring its first text back, and a tap in the grid's
 * second row must change the detail text.
 */
package welvevia.android.bullseyegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import welvevia.android.bullseyegame.data.ScoreBoard;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.layout.Menu;

public class ScoreBoardsTest extends GameTest {
    /**
     * Files a fresh record at the rank findRank returns for its category and score, so the insert
     * keeps the board's order. Hits and play time are fixed, so records differ only in category
     * and score.
     */
    private static void addScore(ScoreBoard board, int category, int score) {
        welvevia.android.bullseyegame.data.GameSettings rec = new welvevia.android.bullseyegame.data.GameSettings();
        rec.reset();
        rec.category = category;
        rec.score = score;
        rec.hits = 5;
        rec.playTime = 100;
        board.insertScore(board.findRank(category, score), "Ann", 1, rec, Registry.settings);
    }

    @Test
    public void theSelectorCyclesBoardsAndATouchedRowShowsItsDetails() {
        addScore(Registry.gameData.directions, 1, 900);
        addScore(Registry.gameData.directions, 2, 700);
        open(8);
        String first = text(90);
        game.tapWidget(90);
        String second = text(90);
        assertNotEquals(first, second);
        game.tapWidget(90);
        assertEquals(first, text(90));

        String before = text(92);
        Rect2 grid = Menu.actor(91).getBounds();
        // The grid is split into 11 equal rows, and top + h/11 + h/22 is the middle of the second
        // row. For example, h = 440 gives top + 40 + 20 = top + 60.
        game.tap(grid.centerX(), grid.top + grid.height() / 11 + grid.height() / 22);
        assertNotEquals(before, text(92));
    }
}
