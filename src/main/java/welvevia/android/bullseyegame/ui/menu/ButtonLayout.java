package welvevia.android.bullseyegame.ui.menu;

import android.graphics.RectF;

import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.ui.widget.TargetElement;
import welvevia.android.bullseyegame.ui.widget.Widget;

public class ButtonLayout {

    /**
     * Every rectOf call overwrites and returns this same instance, so each result must be used
     * before the next call.
     */
    private static final RectF scratchRect = new RectF();
    
    private static RectF rectOf(float x1, float y1, float x2, float y2) {
        scratchRect.set(x1, y1, x2, y2);
        return scratchRect;
    }
    
    /**
     * The y coordinate increases from top to bottom.
     * @return    The new y-offset to use for the next row.
     */
    public static float layoutRow(float y0, float h, float x0, float x1, Widget... buttons) {

        // At least one button is required, since buttons[0] is read. Example with y0 100, h 50 and
        // 3 buttons: the first has outer bounds 100..250 and touch rect 100..150, the others
        // 150..200 and 200..250, and 250 is returned.
        int nButtons = buttons.length;
        //The first button's outer bounds span the whole column,
        //its touch rect only its own row.
        float yTemp = y0;
        buttons[0].setOuterBounds(rectOf(x0, yTemp, x1, yTemp + h * nButtons));
        buttons[0].setTouchRect(rectOf(x0, y0, x1, y0 + h));
        yTemp += h;
        for ( int i = 1; i < nButtons; ++i ) {
            buttons[i].setOuterBounds(rectOf(x0, yTemp, x1, yTemp + h));
            yTemp += h;
        }
        return yTemp;
    }

    /**
     * Equalizes the font size for a collection of buttons.
     */
    public static void equalizeTextSize(Widget... buttons) {
        // Starts at 100, so sizes are capped at 100. Non-positive sizes are ignored, and null
        // entries are skipped in both passes.
        int min_pt = 100;
        for ( Widget b : buttons ) {
            if ( b == null ) continue;
            b.setContentBounds(null);
            int tempPt = b.getTextSize();
            if ( tempPt > 0 ) {
                min_pt = Math.min(min_pt, tempPt);
            }
        }
        for ( Widget b : buttons ) {
            if ( b == null ) continue;
            b.layoutAt(min_pt);
        }
    }
    
    /**
     * Equalizes the circle radius for a collection of buttons.
     */
    public static void equalizeRadius(TargetElement... buttons) {
        // The radius is half of the tallest hit height, using integer division: heights 30 and 45
        // give 22. Unlike equalizeTextSize, null entries are not skipped here.
        int radius = 0;
        for ( TargetElement to : buttons ) {
            Rect2 hitBounds = to.getHitBounds();
            int hitHeight      = hitBounds.height();
            radius = Math.max(radius, hitHeight / 2);
        }
        
        for ( TargetElement to : buttons ) {
            to.setRadius(radius);
        }
        
    }
    
}
