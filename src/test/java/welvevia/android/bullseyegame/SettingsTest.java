/*
 * Drives the settings page through its three toggles, the language picker with its apply button,
 * and the reset dialog. Each test checks the flags in GameData, including after a restart.
 */
package welvevia.android.bullseyegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import welvevia.android.bullseyegame.lang.LanguageManager;
import welvevia.android.bullseyegame.layout.Menu;
import welvevia.android.bullseyegame.ui.widget.ItemPicker;

public class SettingsTest extends GameTest {
    /**
     * Reads Registry.gameData on every call, so checks made after a restart see whatever object
     * the registry then holds.
     */
    private GameData.Flags flags() {
        return Registry.gameData.flags;
    }

    @Test
    public void togglesChangeAndAreKeptAfterARestart() {
        open(7);
        game.tapValue(80);
        game.tapValue(81);
        game.tapValue(82);
        assertFalse(flags().enabled);
        assertFalse(flags().visible);
        assertFalse(flags().locked);
        // The flags must still be off after the restart, so their values come from what the game
        // stored, not from the page.
        game.restart();
        assertFalse(flags().enabled);
        assertFalse(flags().visible);
        assertFalse(flags().locked);
        open(7);
        game.tapValue(80);
        assertTrue(flags().enabled);
    }

    @Test
    public void applyRefusesATableThatFailsItsCheck() throws Exception {
        // The private static checksum table is changed by reflection, so entry 1 no longer passes
        // its check. The finally block puts the kept value back, because the static array would
        // otherwise stay changed for later tests.
        Field f = LanguageManager.class.getDeclaredField("checksums");
        f.setAccessible(true);
        String[] sums = (String[]) f.get(null);
        String kept = sums[1];
        sums[1] = "0";
        try {
            open(7);
            ItemPicker picker = (ItemPicker) Menu.actor(83);
            game.tapValue(83);
            // Stepping the picker only moves it to 1. Nothing is applied until widget 84 is
            // tapped.
            assertEquals(1, picker.getValue());
            game.tapWidget(84);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Corrupt language file"));
            // After the refused apply, the picker falls back to 0, and the rules id and the hits
            // flag stay at 0.
            assertEquals(0, picker.getValue());
            assertEquals(0, Registry.rules.getCurrentId());
            assertEquals(0, flags().hits);
        } finally {
            sums[1] = kept;
        }
    }

    @Test
    public void resetAsksAndYesResetsTheSettings() {
        open(7);
        game.tapValue(82);
        game.tapWidget(85);
        // "No" keeps the toggled value. "Yes" restores the default, which turns locked back on.
        game.pressDialog("no");
        assertFalse(flags().locked);
        game.tapWidget(85);
        game.pressDialog("yes");
        assertTrue(flags().locked);
    }
}
