/*
 * A single callback receiving an activity's request code, result code and intent data.
 */
package welvevia.android.bullseyegame;

import android.content.Intent;

public interface ActivityResultListener {
    public boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
