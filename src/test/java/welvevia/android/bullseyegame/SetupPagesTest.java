/*
 * Sets every picker and toggle on three setup pages to a changed value. It then checks that the
 * three matching Status records in GameData all hold the same values, both at once and after a
 * restart. changeAll taps seven widgets at fixed offsets from each page's first widget, plus any
 * page-specific extras, then leaves the page.
 */
package welvevia.android.bullseyegame;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import welvevia.android.bullseyegame.data.Status;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.layout.Menu;

public class SetupPagesTest extends GameTest {
    /** Steps every picker and turns on every toggle of a setup page, from its first widget. */
    private void changeAll(int button, int first, int... extra) {
        open(button);
        Rect2 b = Menu.actor(first).getBounds();
        Rect2 hit = Menu.actor(first).getHitBounds();
        // The hit area must be inset by the same amount on both sides of the bounds, to within 1.
        assertEquals(hit.left - b.left, b.right - hit.right, 1);   // values end as far in as labels start
        game.tapValue(first);          // code length
        game.tapValue(first + 1);      // symbols
        game.tapValue(first + 2);      // style
        game.tapValue(first + 3);      // max. guesses
        game.tapValue(first + 4);      // timer on, which enables the next two
        game.tapValue(first + 5);      // time limit
        game.tapValue(first + 6);      // timer option
        // The extra ids are widgets beyond the seven shared ones, and each is tapped once.
        for (int id : extra) {
            game.tapValue(id);
        }
        // The page is closed and allowed to settle before the next page opens.
        game.back();
        game.settle();
    }

    private static String values(Status s) {
        return s.smallSizeIndex + " " + s.largeSizeIndex + " " + s.soundOption + " " + s.pointsIndex
                + " " + s.timeLimitEnabled + " " + s.timeLimitIndex + " " + s.timerOptionEnabled;
    }

    @Test
    public void everyPickerAndToggleIsKeptInGameDataAfterARestart() {
        // The first widgets are 22, 32 and 50. The same seven offsets from each must produce the
        // same changed string in all three records.
        changeAll(2, 22);
        changeAll(3, 32, 39, 40);
        changeAll(5, 50, 57, 58);
        GameData d = Registry.gameData;
        // Every picker was stepped once and every toggle turned on, so all pages end with the same
        // values, in the order values() joins them.
        String changed = "2 5 1 2 true 4 true";
        assertEquals(changed, values(d.status));
        assertEquals(changed, values(d.counters));
        assertEquals(changed, values(d.info));
        assertEquals("0 2", d.counters.choiceIndex + " " + d.counters.ratioIndex);
        assertEquals("1 1", d.info.ratioIndex + " " + d.info.toggleIndex);
        // d is read again, so the checks look at whatever GameData the registry holds after the
        // restart.
        game.restart();
        d = Registry.gameData;
        assertEquals(changed, values(d.status));
        assertEquals(changed, values(d.counters));
        assertEquals(changed, values(d.info));
        assertEquals("0 2", d.counters.choiceIndex + " " + d.counters.ratioIndex);
        assertEquals("1 1", d.info.ratioIndex + " " + d.info.toggleIndex);
    }
}
