/*
 * Checks the first screen after start: the menu is shown with its English button labels, widget
 * 2's parent shows string 99 of the current rules, and a drawn wallpaper rather than black covers
 * the top-left corner.
 */
package welvevia.android.bullseyegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;

import welvevia.android.bullseyegame.layout.Menu;

public class MenuTest extends GameTest {
    @Test
    public void opensOnTheMainMenu() {
        assertTrue(Registry.controller.isMenuShown());
        assertEquals("Solo", text(2));
        assertEquals("Vs computer", text(3));
        assertEquals("Trophies", text(4));
        assertEquals("Two players", text(5));
        assertEquals("Help", text(6));
        assertEquals("Settings", text(7));
        assertEquals("High scores", text(8));
        assertEquals("About", text(9));
        assertEquals("Quit", text(10));
        assertEquals(Registry.rules.getString(99), Menu.actor(2).getParent().getText());
        // The wallpaper covers the screen.
        assertNotEquals(Color.BLACK, game.frame.getPixel(5, 5));
    }
}
