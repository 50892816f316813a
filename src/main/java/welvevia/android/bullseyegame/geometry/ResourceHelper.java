/*
 * Bitmap-loading and toast helpers. decodeSampled decodes a resource twice: the first pass reads
 * only the dimensions into the options, calculateSampleSize then picks a power-of-two downscale
 * from them, and the second pass builds the reduced bitmap. showToast posts to the main looper and
 * creates the toast with Registry.activity, which must be set by the time the post runs.
 */
package welvevia.android.bullseyegame.geometry;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import welvevia.android.bullseyegame.Registry;

public class ResourceHelper {
    /**
     * Reads outWidth and outHeight, so the options must already hold a bounds-only decode. The
     * factor doubles while both halved dimensions divided by it still exceed the request. For
     * example, a 2000x1000 image requested at 400x300 has halves 1000 and 500; 500/2 = 250 is not
     * above 300, so the result is 2.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while (halfHeight / sampleSize > reqHeight && halfWidth / sampleSize > reqWidth) {
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }

    public static Bitmap decodeSampled(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        // This must be reset, or the second decode would again produce no bitmap.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(res, resId, options);
    }

    /** May be called from any thread: the toast is shown on the main thread. */
    public static void showToast(final String message, final int duration) {
        // The handler is bound to the main looper, so both the show and the delayed cancel run on
        // the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The toast is made with LENGTH_LONG. The delayed cancel below is what applies
                // duration, in milliseconds.
                final Toast toast = Toast.makeText(Registry.activity, message, Toast.LENGTH_LONG);
                toast.show();

                // Captures this toast in the closure so the delayed cancel ends exactly the toast
                // just shown.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, duration);
            }
        });
    }
}
