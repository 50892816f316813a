/*
 * Colour and text-size helpers for drawing. scaleColor brightens or darkens a colour channel by
 * channel. fitTextSize binary-searches the largest font size whose text outline fits a size. It
 * overwrites the caller's Paint, Path and RectF, and leaves the paint at the last size tried,
 * which may differ from the size returned.
 */
package welvevia.android.bullseyegame.geometry;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class PaintUtils {
    /**
     * Alpha is dropped because Color.rgb builds an opaque colour. For example, red 200 scaled by
     * 1.5 clamps to 255.
     */
    public static int scaleColor(int color, float scale) {
        int r = (int) MathUtils.clampFloat(Color.red(color) * scale, .0f, 255.0f);
        int g = (int) MathUtils.clampFloat(Color.green(color) * scale, .0f, 255.0f);
        int b = (int) MathUtils.clampFloat(Color.blue(color) * scale, .0f, 255.0f);
        return Color.rgb(r, g, b);
    }

    public static int fitTextSize(String str, Paint paint, Path path, RectF box, Size maxSize) {
        // Searches sizes 10..100. If even 10 does not fit, 10 is still returned.
        int lo = 10, hi = 100, ret = lo;
        while (hi >= lo) {    // binary search font size
            int mid = (lo + hi) / 2;
            paint.setTextSize(mid);
            paint.getTextPath(str, 0, str.length(), 0, 0, path);
            path.computeBounds(box, true);
            // The test uses strict < on both sides, so text exactly as wide or tall as maxSize is
            // rejected. A fit records mid and raises the lower bound.
            if (box.width() < maxSize.width && box.height() < maxSize.height) {
                lo = mid + 1;
                ret = mid;
            } else hi = mid - 1;
        }
        return ret;
    }
}
