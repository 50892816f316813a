/*
 * Gives tests the menu's widgets by id, and the page on show, which is read by reflection from the
 * private int field state that GameScene2 declares.
 */
package welvevia.android.bullseyegame.layout;

import java.lang.reflect.Field;

import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.ui.widget.Widget;

/** Test access to the menu's widgets by their ids, and to the page on show. */
public final class Menu {
    public static Widget actor(int id) {
        return Registry.menu.getActor(id);
    }

    public static int page() {
        try {
            // A renamed or missing field fails the test with an AssertionError instead of a
            // checked exception.
            Field f = GameScene2.class.getDeclaredField("state");
            f.setAccessible(true);
            return f.getInt(Registry.menu);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
