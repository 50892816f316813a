/*
 * Holds the resource ids that the app's views use as tag keys, under short constant names.
 */
package app.core;

import welvevia.android.bullseyegame.R;

/** View tag keys; View.setTag(int, Object) takes only application resource ids. */
public final class AppIds {
    public static final int tag_unhandled_key_event_manager = R.id.tag_unhandled_key_event_manager;
    public static final int tag_unhandled_key_listeners = R.id.tag_unhandled_key_listeners;
}
