/*
 * Checks the choice of language in three ways: picking each language on the settings page and
 * keeping it across a restart, the first-start question on French and Japanese devices, and a
 * mirrored toggle's help text. Expected strings come straight from the lang assets through line(),
 * so the tests follow the assets rather than fixed text.
 */
package welvevia.android.bullseyegame;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.annotation.Config;

import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.layout.Menu;
import welvevia.android.bullseyegame.ui.widget.ItemPicker;
import welvevia.android.bullseyegame.ui.widget.TargetElement;

public class LanguageTest extends GameTest {
    @Test
    public void eachLanguageIsPickedInTheSettingsAndKept() throws IOException {
        // Language 0 comes last, so each pass starts from the language the previous pass picked,
        // and the test ends back on 0.
        for (int lang : new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 0}) {
            open(7);
            pickLanguage(lang);
            game.tapWidget(84);
            assertEquals(line(lang, 88), text(84));
            if (lang == 7) {
                // A word kept whole at a line's end starts the next line: the rest of 13 fits on it.
                assertEquals(line(7, 13).replace(" ", "~  "), Registry.rules.getString(13));
            }
            game.back();
            game.settle();
            assertEquals(line(lang, 2), text(2));
            assertEquals(line(lang, 9), text(7));

            // The restart checks that the choice is stored: after the relaunch, both the current
            // id and the label of widget 7 must match the picked language.
            game.restart();
            assertEquals(lang, Registry.rules.getCurrentId());
            assertEquals(line(lang, 9), text(7));
        }
    }

    @Test
    @Config(qualifiers = "fr-w800dp-h480dp-land-mdpi")
    public void aFrenchDeviceIsAskedInFrenchAndYesKeepsFrench() throws IOException {
        assertEquals(line(3, 96), text(114));
        assertEquals("Yes / " + line(3, 97), text(111));
        game.tapWidget(111);
        game.restart();
        assertEquals(3, Registry.rules.getCurrentId());
        assertEquals(line(3, 9), text(7));
    }

    @Test
    @Config(qualifiers = "ja-w800dp-h480dp-land-mdpi")
    public void aJapaneseDeviceIsAskedInJapaneseAndNoReturnsToEnglish() throws IOException {
        assertEquals("No / " + line(8, 98), text(112));
        game.tapWidget(112);
        game.restart();
        assertEquals(0, Registry.rules.getCurrentId());
        assertEquals("Settings", text(7));
    }

    @Test
    @Config(qualifiers = "ar-w800dp-h480dp-land-mdpi")
    public void aMirroredToggleExplainsItselfWhileItsLabelIsHeld() {
        game.tapWidget(111);
        open(7);
        TargetElement toggle = (TargetElement) Menu.actor(81);
        Rect2 hit = toggle.getHitBounds();
        // labelRight is private, so it is read by reflection; the label's width is labelRight
        // minus the hit area's left edge.
        int labelWidth = (Integer) GameDriver.field(toggle, TargetElement.class, "labelRight") - hit.left;
        // The label is drawn ending at the hit area's right edge; this holds near its left end.
        game.touch(MotionEvent.ACTION_DOWN, hit.right - labelWidth + 4, hit.centerY());
        assertEquals(Registry.rules.getString(91), toggle.getParent().getText());
        // The up event pairs the down event, so the touch does not stay pressed.
        game.touch(MotionEvent.ACTION_UP, hit.right - labelWidth + 4, hit.centerY());
    }

    /** Taps the item side of the settings page's language picker until it shows the language. */
    private void pickLanguage(int lang) {
        ItemPicker picker = (ItemPicker) Menu.actor(83);
        // There are at most ten taps, so a language the picker never reaches ends the loop, and
        // the test then fails on a later text check instead of looping forever.
        for (int i = 0; i < 10 && picker.getValue() != lang; ++i) {
            Rect2 b = picker.getBounds();
            // The items sit on the right, or on the left when the menu is mirrored.
            game.tap(Registry.rules.isLeftToRight() ? b.right - 4 : b.left + 4,
                    picker.getHitBounds().centerY());
        }
    }

    /** Line n of the asset lang(lang).dat, as written. */
    private static String line(int lang, int n) throws IOException {
        // n counts from 1, so n - 1 lines are skipped; a file shorter than n lines gives null.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                Registry.activity.getAssets().open("lang" + lang + ".dat"), StandardCharsets.UTF_8))) {
            for (int i = 1; i < n; ++i) {
                r.readLine();
            }
            return r.readLine();
        }
    }
}
