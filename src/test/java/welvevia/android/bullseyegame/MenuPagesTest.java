/*
 * Walks through the menu: each main button's page and the way back, the quit dialog, paging in the
 * help, and the about page's logo animation and link.
 */
package welvevia.android.bullseyegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;

import org.junit.Test;
import org.robolectric.Shadows;

import welvevia.android.bullseyegame.layout.Menu;
import welvevia.android.bullseyegame.ui.widget.HelpScreen;

public class MenuPagesTest extends GameTest {
    @Test
    public void eachMainButtonOpensItsPageAndBackReturns() {
        // Each pair is {button, page}: button 2 opens page 1, and every other button opens the
        // page with its own number.
        int[][] buttonToPage = { {2, 1}, {3, 3}, {4, 4}, {5, 5}, {6, 6}, {7, 7}, {8, 8}, {9, 9} };
        for (int[] bp : buttonToPage) {
            game.tapWidget(bp[0]);
            assertEquals(bp[1], Menu.page());
            game.settle();
            game.back();
            assertEquals(0, Menu.page());
            game.settle();
        }
    }

    @Test
    public void quitAsksAndYesClosesTheGame() {
        game.tapWidget(10);
        game.pressDialog("no");
        // The 1500 ms wait gives any close that follows "no" time to take effect before
        // isFinishing is checked.
        game.waitMs(1500);
        assertTrue(!game.controller.get().isFinishing());
        game.tapWidget(10);
        game.pressDialog("yes");
        game.settle();
        assertTrue(game.controller.get().isFinishing());
    }

    @Test
    public void helpPagesMoveWithPreviousAndNext() {
        open(6);
        HelpScreen help = (HelpScreen) Menu.actor(72);
        game.tapWidget(71);
        game.tapWidget(71);
        assertEquals(2, help.getValue());
        game.tapWidget(70);
        assertEquals(1, help.getValue());
    }

    @Test
    public void aboutAnimatesTheLogoAndTheLinkOpensABrowser() {
        open(9);
        java.util.Set<Integer> logoSizes = new java.util.HashSet<>();
        for (int i = 0; i < 10; ++i) {
            game.waitMs(150);
            logoSizes.add(tealPixels());
        }
        // A still logo would give one count; more than two distinct counts over ten frames taken
        // 150 ms apart show that its size changes.
        assertTrue(logoSizes.size() > 2);
        game.tapWidget(101);
        Intent browse = Shadows.shadowOf(game.controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
    }

    /** Pixels of the studio logo's colour in the last frame. */
    private int tealPixels() {
        int n = 0;
        // Every second pixel in x and in y is sampled, a quarter of the frame; a pixel counts when
        // red is below 40 and green and blue lie within 29 of 137 and 123.
        for (int x = 0; x < game.frame.getWidth(); x += 2) {
            for (int y = 0; y < game.frame.getHeight(); y += 2) {
                int c = game.frame.getPixel(x, y);
                if (Color.red(c) < 40 && Math.abs(Color.green(c) - 137) < 30 && Math.abs(Color.blue(c) - 123) < 30) {
                    ++n;
                }
            }
        }
        return n;
    }
}
