package welvevia.android.bullseyegame.layout;

import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.ui.widget.Widget;

/** Test access to the menu's widgets by their ids. */
public final class Menu {
    public static Widget actor(int id) {
        return Registry.audio.getActor(id);
    }
}
