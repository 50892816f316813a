package app.view;

import android.os.Build;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.core.AppIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Backwards compatible helpers for {@link View} features.
 */
public class ViewCompat {

    /**
     * On API 28 and later the platform dispatches unhandled key events itself, so this returns
     * false and leaves the event to it. Below that, the manager stored on the given view searches
     * for a listener that consumes it.
     */
    static boolean dispatchUnhandledKeyDown(View view, KeyEvent event) {
        if (Build.VERSION.SDK_INT >= 28) {
            return false;
        }
        return UnhandledKeyEventManager.forView(view).dispatchKeyDown(view, event);
    }

    /**
     * Uses the same API 28 cut-off as key down. Below it, key up goes to the view recorded when
     * the matching key down was consumed.
     */
    static boolean dispatchUnhandledKeyUp(View view, KeyEvent event) {
        if (Build.VERSION.SDK_INT >= 28) {
            return false;
        }
        return UnhandledKeyEventManager.forView(view).dispatchKeyUp(event);
    }

    /**
     * Below API 21 the names are kept in a weak map keyed by view. If no name was ever set, or
     * this view has none, the result is null.
     */
    public static String getTransitionName(View view) {
        if (Build.VERSION.SDK_INT >= 21) {
            return view.getTransitionName();
        }
        if (transitionNames == null) {
            return null;
        }
        return transitionNames.get(view);
    }

    /**
     * Return <code>true</code> if this view has more than one element from different layers
     * (i.e. overlapping). Below API 16 this always returns true.
     *
     * @param view Any view
     * @return true if this view draws more than one element from different layers at the same time.
     */
    public static boolean hasOverlappingRendering(View view) {
        if (Build.VERSION.SDK_INT >= 16) {
            return view.hasOverlappingRendering();
        }
        return true;
    }

    /**
     * Per-view state for routing unhandled keys. The candidate set holds every attached view
     * tracked in sAttachedViews plus all of their ancestors, and the search only descends through
     * views in that set.
     */
    static class UnhandledKeyEventManager {
        private static final ArrayList<WeakReference<View>> sAttachedViews = new ArrayList<>();
        private WeakHashMap<View, Boolean> candidateViews = null;
        // map from key code to view that is interested in receiving it.
        private SparseArray<WeakReference<View>> keyTargets = null;
        private WeakReference<KeyEvent> lastKeyEvent = null;

        /**
         * Created on first use and stored in the view's tag, so later calls on the same view share
         * one set of key targets.
         */
        static UnhandledKeyEventManager forView(View view) {
            UnhandledKeyEventManager m = (UnhandledKeyEventManager) view.getTag(
                    AppIds.tag_unhandled_key_event_manager);
            if (m == null) {
                m = new UnhandledKeyEventManager();
                view.setTag(AppIds.tag_unhandled_key_event_manager, m);
            }
            return m;
        }

        private SparseArray<WeakReference<View>> getKeyTargets() {
            if (keyTargets == null) {
                keyTargets = new SparseArray<>();
            }
            return keyTargets;
        }

        /**
         * Searches depth first, asking children from last to first so the topmost-drawn child
         * comes before its siblings and its parent. A view is returned only if one of its own
         * listeners consumes the event. A view outside the candidate set is skipped together with
         * its whole subtree.
         */
        private View findTargetView(View view, KeyEvent event) {
            if (candidateViews != null && candidateViews.containsKey(view)) {
                if (view instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) view;
                    for (int i = vg.getChildCount() - 1; i >= 0; i--) {
                        View target = findTargetView(vg.getChildAt(i), event);
                        if (target != null) {
                            return target;
                        }
                    }
                }

                if (notifyListeners(view, event)) {
                    return view;
                }
            }
            return null;
        }

        /**
         * Rebuilt on every key down. Entries whose view has been collected are dropped under the
         * list lock, and iterating backwards keeps the remaining indices valid while removing.
         */
        private void refreshCandidates() {
            if (candidateViews != null) {
                candidateViews.clear();
            }
            if (sAttachedViews.isEmpty()) {
                return;
            }
            synchronized (sAttachedViews) {
                if (candidateViews == null) {
                    candidateViews = new WeakHashMap<>();
                }
                for (int i = sAttachedViews.size() - 1; i >= 0; i--) {
                    View v = sAttachedViews.get(i).get();
                    if (v == null) {
                        sAttachedViews.remove(i);
                    } else {
                        candidateViews.put(v, Boolean.TRUE);
                        ViewParent p = v.getParent();
                        while (p instanceof View) {
                            candidateViews.put((View) p, Boolean.TRUE);
                            p = p.getParent();
                        }
                    }
                }
            }
        }

        private boolean notifyListeners(View view, KeyEvent event) {
            ArrayList<OnUnhandledKeyListener> listeners =
                    (ArrayList<OnUnhandledKeyListener>) view.getTag(
                            AppIds.tag_unhandled_key_listeners);
            if (listeners != null) {
                // Listeners are tried from the end of the list; the first one that returns true
                // stops the rest.
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    if (listeners.get(i).onUnhandledKey(view, event)) {
                        return true;
                    }
                }
            }
            return false;
        }

        boolean dispatchKeyUp(KeyEvent event) {
            // The same event object can arrive twice, and the second arrival returns false. A weak
            // reference is used so the last event is not kept alive.
            if (lastKeyEvent != null && lastKeyEvent.get() == event) {
                return false;
            }

            lastKeyEvent = new WeakReference<>(event);
            WeakReference<View> targetView = null;
            SparseArray<WeakReference<View>> targets = getKeyTargets();

            // On key up the entry for that key code is removed, so a down/up pair reaches its
            // target once. Other actions read the entry without removing it.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                int idx = targets.indexOfKey(event.getKeyCode());
                if (idx >= 0) {
                    targetView = targets.valueAt(idx);
                    targets.removeAt(idx);
                }
            }

            if (targetView == null) {
                targetView = targets.get(event.getKeyCode());
            }
            if (targetView != null) {
                View v = targetView.get();
                // Still returns true when the recorded view is gone or detached, so the key counts
                // as handled once a target was recorded for it.
                if (v != null && isAttachedToWindow(v)) {
                    notifyListeners(v, event);
                }
                return true;
            }

            return false;
        }

        boolean dispatchKeyDown(View view, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                refreshCandidates();
            }

            View target = findTargetView(view, event);

            // A target is recorded only on key down, so the later up for that key code goes to the
            // same view.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int keyCode = event.getKeyCode();
                // Only track if we have a target and the KeyEvent is not a modifier key
                if (target != null && !KeyEvent.isModifierKey(keyCode)) {
                    getKeyTargets().put(keyCode, new WeakReference<>(target));
                }
            }

            return target != null;
        }
    }

    /**
     * Sets the transition name for the given view
     */
    public static void setTransitionName(View view, String transitionName) {
        if (Build.VERSION.SDK_INT >= 21) {
            view.setTransitionName(transitionName);
        } else {
            if (transitionNames == null) {
                transitionNames = new WeakHashMap<>();
            }
            transitionNames.put(view, transitionName);
        }
    }

    /**
     * Returns true if the given view is attached to a window.
     * Before API 19 this checks for a window token.
     */
    public static boolean isAttachedToWindow(View view) {
        if (Build.VERSION.SDK_INT >= 19) {
            return view.isAttachedToWindow();
        }
        return view.getWindowToken() != null;
    }

    private static WeakHashMap<View, String> transitionNames;

    /**
     * Callback interface definition for unhandled key event receivers.
     * Registered as a tag on a View using the id
     * {@link AppIds#tag_unhandled_key_listeners}.
     */
    public interface OnUnhandledKeyListener {
        /**
         * Called when a key was not handled by any other view.
         *
         * @param v The view the listener is registered on
         * @param event The key event to be dispatched
         * @return true if the listener has consumed the event, false otherwise.
         */
        boolean onUnhandledKey(View v, KeyEvent event);
    }
}
