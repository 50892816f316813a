/*
 * Runs the play board of a code-guessing screen: a grid of number panels, a second grid of color
 * panels when getConfig().sound is set, and a row of guess slots that ends in a GO/AUTO label.
 * onTouch sends each event to onTouchDown, onTouchDrag or onTouchUp, which select, drag or tap
 * panels to move a panel's number or color index into a slot. A source panel stays disabled while
 * its index sits in a slot and is enabled again when the index leaves. DragAnimator flies a clone
 * into the first empty slot; isFinished advances it and draw paints it. draw holds lock while
 * drawBoard steps the fade, paints backgrounds and panels, refreshes the GO label and, every 32
 * frames, re-enables stray panels; init builds the panels that setBoard then lays out inside
 * boardRect.
 */
package welvevia.android.bullseyegame.board;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;

import welvevia.android.bullseyegame.GameSettings;
import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.drawing.LabelOverlay;
import welvevia.android.bullseyegame.drawing.Overlay;
import welvevia.android.bullseyegame.drawing.TokenDrawEntity;
import welvevia.android.bullseyegame.geometry.FloatPoint;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.Point;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.geometry.Segment;
import welvevia.android.bullseyegame.geometry.Size;
import welvevia.android.bullseyegame.geometry.Ticker;
import welvevia.android.bullseyegame.geometry.Tween;
import welvevia.android.bullseyegame.logic.Shuffle;

import java.util.ArrayList;
import java.util.Random;

public class BullseyeBoard implements GameScreen {
    /**
     * Moves a clone of a number or color panel from its place to a guess slot over several frames.
     * While panel is non-null the flight is active: isDragging reports it, isFinished calls step
     * once per frame, and drawBoard calls draw to paint the clone.
     */
    private class DragAnimator {
        /**
         * The flying clone; null means no flight is in progress.
         */
        TokenDrawEntity panel = null;
        /**
         * The guess slot that receives the clone's index on arrival.
         */
        TokenDrawEntity target = null;
        /**
         * Scratch rectangle that start uses to read the source and target bounds.
         */
        final Rect2 bounds = new Rect2();
        /**
         * Runs from the source's top-left corner to the target's top-left corner; it is fixed for
         * the whole flight.
         */
        final Segment path = new Segment();
        /**
         * Runs from the start point to cur and is rebuilt on every step and draw to measure
         * progress.
         */
        final Segment travelled = new Segment();
        /**
         * Pixels moved on the next step; it starts at 10 and is multiplied by 1.5 after each step.
         */
        double speed;
        /**
         * Length of path, used by draw to turn progress into a fraction from 0 to 1.
         */
        double distance;
        /**
         * Target width minus source width; negative when the slot is smaller than the source
         * panel.
         */
        int growth;
        /**
         * Unit direction of path, so that vel times speed is the move for one step.
         */
        final FloatPoint vel = new FloatPoint();
        /**
         * Integer top-left position of the clone; the float step is truncated when it is added.
         */
        final Point cur = new Point();
        /**
         * Chooses whether arrival writes the number index or the color index into the target.
         */
        boolean isNumber = false;

        /**
         * Begins flying a clone of start to the top-left corner of end, which must be a
         * TokenDrawEntity. The source is disabled at once, so it cannot be touched again while its
         * index is in flight. vel is a unit vector along the path, and growth is the width change
         * that draw() uses to scale the clone.
         */
        void start(TokenDrawEntity start, Overlay end, boolean number) {
            target = (TokenDrawEntity) end;
            isNumber = number;
            panel = start.clone();
            start.setEnabled(false);
            start.transformInto(bounds);
            int startWidth = bounds.width();
            path.from.set(bounds.left, bounds.top);
            target.transformInto(bounds);
            int endWidth = bounds.width();
            path.to.set(bounds.left, bounds.top);
            double ang = path.angle();
            distance = path.length();
            // cur starts at the source corner, truncated to whole pixels.
            cur.setXY((int) path.from.x, (int) path.from.y);
            vel.x = (float) Math.cos(ang);
            vel.y = (float) Math.sin(ang);
            // The starting speed; with growth by 1.5, after n steps the clone has covered about 20
            // * (1.5^n - 1) px, so a 200 px path is crossed on the sixth step (10, 25, 47.5, 81,
            // 132, 208).
            speed = 10;
            growth = endWidth - startWidth;
            // Dims the number and color grids to alpha 128 during the flight; step restores 255 on
            // arrival.
            setPanelsAlpha(128, false);
        }

        boolean isActive() {
            return panel != null;
        }

        /**
         * Advances the flight by one frame. Arrival is found by comparing squared lengths, which
         * avoids a square root; when the clone moves past the end it is snapped onto the target
         * and the index is written there. Only on the following call, when cur equals path.to, is
         * panel cleared, so the clone is drawn one more frame sitting on the slot.
         */
        void step() {
            synchronized (panel) {
                // cur matches path.to only after the snap below, so this branch ends the flight on
                // the step after arrival.
                if (cur.matches(path.to)) {
                    panel = null;
                } else {
                    cur.x += vel.x * speed;
                    cur.y += vel.y * speed;
                    // The geometric growth makes long paths take only a few more steps than short
                    // ones.
                    speed = speed * 1.5;
                    travelled.from.setFrom(path.from);
                    travelled.to.set(cur.x, cur.y);
                    double d = travelled.lengthSquared();
                    // Moving past the end is checked instead of an exact hit, because the growing
                    // steps almost never land on path.to.
                    if (d > path.lengthSquared()) {
                        if (isNumber) {
                            // The slot takes the clone's index; the disabled source panel stays
                            // disabled because its index now sits in this slot.
                            target.setNumIndex(panel.getNumIndex());
                        } else {
                            target.setColorIndex(panel.getColorIndex());
                        }
                        cur.setXY((int) path.to.x, (int) path.to.y);
                        // Refreshes the GO label at once, since the slot count just changed.
                        updateGoPanel();
                        setPanelsAlpha(255, false);
                    }
                }
            }
        }

        /**
         * Paints the clone at cur, scaled by how far it has travelled, then puts the clone's
         * bounds back to their base width so the next frame scales from the same size.
         */
        void draw(Canvas canvas) {
            // panel is read once, so the null check and the lock use the same object even if step
            // clears the field in the meantime.
            TokenDrawEntity current = panel;
            if (current == null) {
                return;
            }
            synchronized (current) {
                current.transformInto(scratchRect);
                int width = scratchRect.width();
                // moveTo keeps the clone's size and only places its corner at cur.
                scratchRect.moveTo(cur);
                travelled.from.setFrom(path.from);
                travelled.to.set(cur.x, cur.y);
                // The clone grows by growth * travelled / distance, half on each side. From a 60 px
                // source to a 100 px slot, halfway gives 40 * 0.5 / 2 = 10 px per side, so the
                // clone is 80 px wide.
                double travelledLength = travelled.length();
                // grow the panel while it travels towards the target slot
                scratchRect.inflate(
                        (int) (growth * (travelledLength / distance) / 2),
                        (int) (growth * (travelledLength / distance) / 2));
                current.setBounds(scratchRect);
                current.draw(canvas, paint);
                // Restores the base width so the inflation does not pile up from one frame to the
                // next.
                scratchRect.setSize(width, width);
                current.setBounds(scratchRect);
            }
        }
    }

    /**
     * Kind of panel found by the last findTouchedPanel call; the GO label counts as PANEL_GUESS
     * because it sits in guessPanels.
     */
    private enum TouchTarget {TOUCHED_NONE, PANEL_GUESS, PANEL_NUMBER, PANEL_COLOR}

    /**
     * Empty class whose only instance, lock, guards panel creation, layout and drawing.
     */
    private static class SyncLock {}

    /**
     * Columns for the number and color grids, set in createPanels from hardness: 4 gives 2, 5 to 9
     * give 3, and 10 or more give 4.
     */
    private int columnCount;
    private final Paint paint = new Paint();
    /**
     * Shared temporary used by layout, touch handling and DragAnimator.draw; nothing keeps its
     * value between calls.
     */
    private final Rect2 scratchRect = new Rect2();
    /**
     * Temporary used only when a long-press clone of a guess slot is sized.
     */
    private final Rect2 tempRect = new Rect2();
    /**
     * Board-space point of the current touch event, written by onTouch before any handler runs.
     */
    private final Point touchPoint = new Point();
    private final Point previousPoint = new Point();
    /**
     * Exposed by getTimer, reset to 1000 by restart; whether it is running gates isInputEnabled.
     */
    private final Ticker timer = new Ticker();
    /**
     * Area given by setBoard that all layout rectangles are cut from.
     */
    private Rect2 boardRect = new Rect2();
    /**
     * Number grid area; it stays empty when layout fails early.
     */
    private Rect2 topRect = new Rect2();
    /**
     * Color grid area; it is filled only when colors are on.
     */
    private Rect2 bottomRect = new Rect2();
    /**
     * Band holding the guess slots and the GO label.
     */
    private Rect2 centerRect = new Rect2();
    /**
     * One panel per number index, where the panel at position i carries index i.
     */
    private ArrayList<TokenDrawEntity> numberPanels = null;
    /**
     * One panel per color index; it stays null when colors are off.
     */
    private ArrayList<TokenDrawEntity> colorPanels = null;
    private ArrayList<Overlay> guessPanels = null;
    private int numberCount = 0;    /** number of number panels (and of color panels) */
    private int guessCount = 0;    /** [0..guessCount - 1]: user's guess slots; [guessCount] - "GO" button */
    /**
     * True only when computeLayout ran every step; while it is false drawBoard paints a cross
     * instead of the board.
     */
    private boolean layoutReady = false;
    /**
     * Gesture clock: reset on touch down and advanced on each move and up; counts above
     * unitsFor(500) mark a long press rather than a tap.
     */
    private final Ticker clock = new Ticker();
    /**
     * Panel hit by the last touch down, carried through the drag and the up handlers.
     */
    private Overlay touchedPanel = null;
    /**
     * True when the current gesture began on a filled guess slot, so dragging pulls content out of
     * that slot.
     */
    private boolean guessSelected = false;
    /**
     * Number or color panel picked by a tap and waiting for a tap on a guess slot.
     */
    private TokenDrawEntity selectedPanel = null;
    private TouchTarget touchTarget = TouchTarget.TOUCHED_NONE;
    /**
     * Time in milliseconds when selectedPanel was picked, used for the 1000 ms double tap.
     */
    private long selectTime = 0;
    private DragAnimator dragger = new DragAnimator();
    /**
     * Clone that follows the finger during a drag; non-null makes isBusy true.
     */
    private TokenDrawEntity dragPanel = null;
    /**
     * Set when GO is tapped with every slot filled; read through isPendingRelease and cleared by
     * the next touch event and by restart.
     */
    private boolean pendingRelease = false;
    /**
     * Reused arrays returned by getNumberSlots and getColorSlots; they are reallocated only when
     * level changes.
     */
    private int[] numberSlotCache = null;
    private int[] colorSlotCache = null;
    private boolean autoMode = false;
    /**
     * paused and hidden make onTouch ignore play; fadeRequested asks drawBoard to reapply panel
     * alpha once the fader is done.
     */
    private boolean paused = false;
    private boolean fadeRequested = false;
    private boolean hidden = false;
    private final Tween fader = new Tween();
    /**
     * Set by a touch down while paused or hidden, so only a down followed by an up triggers the
     * text effect.
     */
    private boolean touchArmed = false;
    /**
     * Background shaders built lazily from the current rectangles and set to null by setBoard so
     * they are rebuilt for new bounds.
     */
    private LinearGradient topGradient = null;
    private LinearGradient bottomGradient = null;
    private LinearGradient centerGradient = null;
    /**
     * Frame counter from 0 to 31 that limits restoreLostPanels to one frame in 32.
     */
    private int frameCount = 0;
    private final SyncLock lock = new SyncLock();

    private void onTouchDown() {
        // find panel under touched point, if any
        // nothing selected: start touching the panel (blank guess panels are ignored)
        // a panel is selected: touching a guess panel assigns the selection to it,
        // touching another panel selects it, a quick second tap auto-assigns it
        // touching empty space clears the selection

        clock.reset(20);
        int savedPanelIndex;
        guessSelected = false;
        Overlay p = findTouchedPanel();
        // This branch runs when something is already selected or nothing was hit; a hit with no
        // selection falls through to the code below.
        if (!(p != null && selectedPanel == null)) {
            if (p != null) {
                // isTokenPanel is true for every TokenDrawEntity, which includes number, color
                // and guess slots; only the GO label returns here.
                if (!isTokenPanel(p)) {
                    return;
                }
                // A guess slot tap puts the selected panel's index into that slot; an index the
                // slot already held goes back by re-enabling its panel.
                if (touchTarget == TouchTarget.PANEL_GUESS) {
                    TokenDrawEntity onGuess = (TokenDrawEntity) p;
                    // A number index other than -1 treats the selection as a number panel;
                    // otherwise its color index is used.
                    savedPanelIndex = selectedPanel.getNumIndex();
                    if (savedPanelIndex != -1) {    // assign number
                        int idx = onGuess.getNumIndex();
                        if (idx != -1) {
                            numberPanels.get(idx).setEnabled(true);
                        }
                        onGuess.setNumIndex(savedPanelIndex);
                    } else {
                        savedPanelIndex = selectedPanel.getColorIndex();
                        if (savedPanelIndex != -1) {    // assign color
                            int idx = onGuess.getColorIndex();
                            if (idx != -1) {
                                colorPanels.get(idx).setEnabled(true);
                            }
                            onGuess.setColorIndex(savedPanelIndex);
                        }
                    }
                    // The selected panel is hidden and disabled because its index now sits in the
                    // slot.
                    selectedPanel.setVisible(false);
                    selectedPanel.setEnabled(false);
                    selectedPanel = null;
                    touchedPanel = null;
                    // Clears the slot highlights that onTouchUp showed when the panel was
                    // selected.
                    clearGuesses();
                    return;
                }
                // Drops the highlight of the old selection before the tap is handled as a reselect
                // or a double tap.
                selectedPanel.setVisible(false);
                // A second tap on the same panel within 1000 ms sends it to the first empty slot;
                // for example, picked at t and tapped again at t + 600 it flies, while at t + 1200
                // it is simply reselected. If assignToSlot finds no empty slot, the tap falls
                // through to reselection.
                if (selectedPanel == p && System.currentTimeMillis() - selectTime < 1000 && assignToSlot(selectedPanel)) {
                    clearGuesses();
                    selectedPanel = null;
                    touchedPanel = null;
                    dragPanel = null;
                    return; // auto-assigned panel to guess slot
                }
                // A tap on another number or color panel moves the selection to it and restarts
                // the double-tap window.
                selectedPanel = (TokenDrawEntity) p;
                p.setVisible(true);
                touchedPanel = p;
                selectTime = System.currentTimeMillis();
                if (dragPanel != null) {
                    dragPanel = null;
                }
                return;
            } else {
                // A tap on empty space cancels any selection and its slot highlights.
                p = selectedPanel;
                if (p != null) {
                    p.setVisible(false);
                    selectedPanel = null;
                    touchedPanel = null;
                    clearGuesses();
                    return;
                }
            }
            return;
        }
        // With nothing selected, a filled guess slot arms guessSelected so a drag can pull its
        // content out; a blank slot is ignored entirely.
        if (touchTarget == TouchTarget.PANEL_GUESS && isTokenPanel(p)) {
            TokenDrawEntity numbered = (TokenDrawEntity) p;
            if (numbered.isBlank()) {
                return;
            }
            guessSelected = true;
        }
        // Remembers and highlights the hit panel; the drag and up handlers decide what the gesture
        // does.
        touchedPanel = p;
        p.setVisible(true);
    }

    /**
     * Handles a move event in two phases. Until dragPanel exists it decides whether a drag starts:
     * a long press on a filled guess slot, or moving a number or color panel's touch far from that
     * panel. Afterwards it moves the clone with the finger, and for slot drags it updates which
     * part of the slot the clone shows.
     */
    private void onTouchDrag() {
        Overlay touched = findTouchedPanel();
        clock.advance();
        if (dragPanel == null) {
            // A long press on a filled slot clones that slot at half alpha and at least 60 px
            // square, so even a small slot gives a clone that is easy to see.
            if (clock.getCount() > clock.unitsFor(500) && touchedPanel != null && guessSelected) {
                dragPanel = ((TokenDrawEntity) touchedPanel).clone();
                dragPanel.setAlpha(128);
                dragPanel.transformInto(tempRect);
                int minSz = 60;
                tempRect.setSize(Math.max(tempRect.width(), minSz), Math.max(tempRect.height(), minSz));
                dragPanel.setBounds(tempRect);
                return;
            }
            // For a number or color panel, the drag starts once the finger is farther from the
            // panel's center than its full width or height; for example, an 80 px panel centered
            // at x = 100 starts at x = 181, where deltaX is 81.
            Overlay hitPanel = touchedPanel;
            if (hitPanel != null && isTokenPanel(hitPanel) && !isGuessPanel(hitPanel)) {
                TokenDrawEntity content = (TokenDrawEntity) hitPanel;
                content.transformInto(scratchRect);
                int deltaX = Math.abs(touchPoint.x - scratchRect.centerX());
                int deltaY = Math.abs(touchPoint.y - scratchRect.centerY());
                if (deltaX > scratchRect.width() || deltaY > scratchRect.height()) {
                    // A pending tap selection is dropped, and its panel is enabled again, before
                    // the drag starts.
                    if (selectedPanel != null) {
                        selectedPanel.setVisible(false);
                        selectedPanel.setEnabled(true);
                        selectedPanel = null;
                        clearGuesses();
                    }
                    dragPanel = content.clone();
                    // The source is disabled and hidden for the drag; onTouchUp enables it again
                    // unless its index ends up in a slot.
                    touchedPanel.setEnabled(false);
                    touchedPanel.setVisible(false);
                    dragPanel.setVisible(false);
                }
            }
        } else if (guessSelected) {
            // The clone's top-left is put 1.2 of its size above and left of the finger, so its
            // bottom-right corner sits 0.2 of its size up and left of the touch point.
            dragPanel.transformInto(scratchRect);
            scratchRect.moveTo(
                    touchPoint.x - (int) (scratchRect.width() * 1.2),
                    (int) (touchPoint.y - scratchRect.height() * 1.2));
            dragPanel.setBounds(scratchRect);
            TokenDrawEntity actor = (TokenDrawEntity) touchedPanel;
            int savedNumber = actor.getNumIndex();
            int savedColor = actor.getColorIndex();
            // The clone first shows the whole slot content, then is cut down to the part that
            // onTouchUp would remove.
            dragPanel.setNumIndex(savedNumber);
            dragPanel.setColorIndex(savedColor);
            // With colors on, a finger below or right of the slot shows only the number, and any
            // other position shows only the color, matching the removal rule in onTouchUp.
            if (getConfig().sound) {
                actor.transformInto(scratchRect);
                int downShift = (touchPoint.y - scratchRect.bottom);
                int across = (touchPoint.x - scratchRect.right);
                if (downShift > 0 || across > 0) {
                    if (savedNumber != -1) {
                        dragPanel.setColorIndex(-1);
                    }
                } else if (savedColor != -1) {
                    dragPanel.setNumIndex(-1);
                }
            }
        } else {
            // A panel drag keeps the clone centered on the finger.
            dragPanel.transformInto(scratchRect);
            scratchRect.moveTo(
                    touchPoint.x - (int) (scratchRect.width() * 0.5),
                    (int) (touchPoint.y - scratchRect.height() * 0.5));
            dragPanel.setBounds(scratchRect);
            // A guess slot under the finger is highlighted as a drop target; anywhere else all
            // slot highlights are cleared.
            if (touched == null || !isTokenPanel(touched) || !isGuessPanel(touched)) {
                clearGuesses();
            } else {
                touched.setVisible(true);
            }
        }
    }

    /**
     * Ends a gesture. While a tap selection is pending it does nothing, since onTouchDown handles
     * those taps. Otherwise it tells a quick tap from a drag release and applies the result: it
     * selects a panel, empties a slot, drops a dragged index into a slot, or acts on GO.
     */
    private void onTouchUp() {
        if (selectedPanel != null) {
            return;
        }
        selectedPanel = null;
        clock.advance();
        Overlay hitPanel = findTouchedPanel();
        // A release within unitsFor(500) on the same number or color panel selects it and
        // highlights every guess slot as a target.
        if (clock.getCount() < clock.unitsFor(500) &&
                hitPanel == touchedPanel && touchedPanel != null &&
                MathUtils.isAnyOf2(touchTarget, TouchTarget.PANEL_NUMBER, TouchTarget.PANEL_COLOR)) {
            // show guesses for selected number/color panel
            for (int i = 0; i < getConfig().level; ++i) {
                guessPanels.get(i).setVisible(true);
            }
            selectedPanel = (TokenDrawEntity) touchedPanel;
            selectedPanel.setVisible(true);
            selectTime = System.currentTimeMillis();
            return;
        }

        if (touchedPanel == null) {
            return;
        }
        // Ends a slot drag wherever the finger lands: the slot loses content and the matching
        // source panels are enabled again. With colors on only one part is removed; for example, a
        // slot holding number 3 and color 5, released below the slot, enables number panel 3 and
        // keeps color 5.
        if (dragPanel != null && guessSelected) {
            TokenDrawEntity draggable = (TokenDrawEntity) touchedPanel;
            draggable.transformInto(scratchRect);
            draggable.setVisible(false);
            boolean removeNumber, removeColor;
            if (getConfig().sound) {
                int downShift = touchPoint.y - scratchRect.bottom;
                int across = touchPoint.x - scratchRect.right;
                if (downShift > 0 || across > 0) {
                    removeNumber = draggable.getNumIndex() != -1;    // remove number filling the slot
                    removeColor = !removeNumber;
                } else {
                    removeColor = draggable.getColorIndex() != -1;    // remove color filling the slot
                    removeNumber = !removeColor;
                }
            } else {    // return whatever fills the slot to its panel
                removeNumber = draggable.getNumIndex() != -1;
                removeColor = draggable.getColorIndex() != -1;
            }
            if (removeNumber) {
                int numberIdx = draggable.getNumIndex();
                numberPanels.get(numberIdx).setEnabled(true);
                draggable.setNumIndex(-1);
            }
            if (removeColor) {
                int colorIdx = draggable.getColorIndex();
                colorPanels.get(colorIdx).setEnabled(true);
                draggable.setColorIndex(-1);
            }
            touchedPanel = null;
            dragPanel = null;
            return;
        } else if (dragPanel != null && !guessSelected) {
            dragPanel.setEnabled(true);
            touchedPanel.transformInto(scratchRect);
            int deltaX = Math.abs(touchPoint.x - scratchRect.centerX());
            int deltaY = Math.abs(touchPoint.y - scratchRect.centerY());
            // Off a guess slot: released farther than one panel size from the source, the clone
            // flies to the first empty slot; otherwise the source is enabled again.
            if (hitPanel == null || !isTokenPanel(hitPanel) || touchTarget != TouchTarget.PANEL_GUESS) {
                if ((deltaX > scratchRect.width() || deltaY > scratchRect.height())
                        && assignToSlot(dragPanel)) {
                    clearGuesses();
                    selectedPanel = null;
                    touchedPanel = null;
                    dragPanel = null;
                    return;
                }
                touchedPanel.setEnabled(true);
                clearGuesses();
                selectedPanel = null;
                touchedPanel = null;
                dragPanel = null;
                return; // panel released in number set or returned to number set; deactivate
            }
            // On a guess slot: the index goes straight into that slot, the displaced index's panel
            // is enabled again, and the source stays disabled.
            TokenDrawEntity slot = (TokenDrawEntity) hitPanel;
            TokenDrawEntity source = (TokenDrawEntity) touchedPanel;
            int sourceIdx = source.getNumIndex();
            if (sourceIdx != -1) {    // assign number
                int displaced = slot.getNumIndex();
                if (displaced != -1) {
                    numberPanels.get(displaced).setEnabled(true);
                }
                slot.setNumIndex(sourceIdx);
            } else {
                sourceIdx = source.getColorIndex();
                if (sourceIdx != -1) {    // assign color
                    int displaced = slot.getColorIndex();
                    if (displaced != -1) {
                        colorPanels.get(displaced).setEnabled(true);
                    }
                    slot.setColorIndex(sourceIdx);
                }
            }
            clearGuesses();
            selectedPanel = null;
            touchedPanel = null;
            dragPanel = null;
            return; // panel released in guess set
        } else if (hitPanel != touchedPanel || !hitPanel.isVisible()) {
            if (!guessSelected) {
                touchedPanel.setVisible(false);
                if (guessSelected) {
                    dragPanel = null;
                }
                touchedPanel = null;
            }
            return;
        }
        // A tap on a slot empties it and returns both its indices to their panels. A tap on the GO
        // label either fills the slots with a random solution, when the label text is not "GO",
        // or, when GO is selected and every slot is filled, sets pendingRelease.
        if (touchTarget == TouchTarget.PANEL_GUESS) {
            if (isTokenPanel(hitPanel)) {
                TokenDrawEntity tappedSlot = (TokenDrawEntity) hitPanel;
                int numberToUpdate = tappedSlot.getNumIndex();
                if (numberToUpdate != -1) {
                    numberPanels.get(numberToUpdate).setEnabled(true);
                    tappedSlot.setNumIndex(-1);
                }
                int colorToUpdate = tappedSlot.getColorIndex();
                if (colorToUpdate != -1) {
                    colorPanels.get(colorToUpdate).setEnabled(true);
                    tappedSlot.setColorIndex(-1);
                }
            } else {
                LabelOverlay goPanel = getGoPanel();
                if (!goPanel.getText().equals("GO")) {
                    shuffleSolution(-1);
                } else if (goPanel.isSelected()) {
                    if (isComplete()) {
                        pendingRelease = true;
                    }
                }
            }
        }
        hitPanel.setVisible(false);
    }

    /**
     * Splits boardRect into bands and places the panels in them, stopping at the first band or
     * placement that is too small or falls outside the board. With colors on, the numbers take the
     * top 42%, the guesses 16% and the colors the bottom 42%; for example, a 1000 px board gives
     * 420, 160 and 420 px. Without colors, the guesses take the top 25% and the numbers fill the
     * rest. Each band starts one pixel below the previous one.
     */
    private void computeLayout() {
        layoutReady = false;
        // Cleared first so drawBoard skips the background of any band that is not laid out this
        // time; bottomRect stays empty without colors.
        topRect.clear();
        bottomRect.clear();
        if (getConfig().sound) {
            int heightForGuesses = (int) (boardRect.height() * 0.16); // for row of panels where guesses are displayed
            if (heightForGuesses < 24) {
                return; // too small
            }
            int heightForGrids = (int) (boardRect.height() * 0.42); // for numbers panel and colors panel
            if (heightForGrids < 24) {
                return; // too small
            }

            topRect.setTopLeft(boardRect.left, boardRect.top);
            topRect.setSize(boardRect.width(), heightForGrids);
            if (!boardRect.containsRect(topRect)) {
                return;
            }
            if (!layoutGrid(topRect, numberPanels)) {
                return;
            }
            centerRect.setTopLeft(boardRect.left, topRect.bottom + 1);
            centerRect.setSize(boardRect.width(), heightForGuesses);
            if (!boardRect.containsRect(centerRect)) {
                return;
            }
            if (!layoutRow(centerRect, guessPanels)) {
                return;
            }
            bottomRect.setTopLeft(boardRect.left, centerRect.bottom + 1);
            bottomRect.setSize(boardRect.width(), heightForGrids);
            if (!boardRect.containsRect(bottomRect)) {
                return;
            }
            if (!layoutGrid(bottomRect, colorPanels)) {
                return;
            }
        } else {
            int heightForGuesses = (int) (boardRect.height() * 0.25); // for row of panels where guesses are displayed
            if (heightForGuesses < 24) {
                return; // too small
            }
            centerRect.set(boardRect.left, boardRect.top, boardRect.right, boardRect.top + heightForGuesses - 1);
            if (!boardRect.containsRect(centerRect)) {
                return;
            }
            if (!layoutRow(centerRect, guessPanels)) {
                return;
            }
            // Checks the 75% left for the number grid against the same 24 px minimum before
            // building it.
            if ((int) (boardRect.height() * 0.75) < 24) {
                return; // too small
            }
            topRect.setTopLeft(boardRect.left, centerRect.bottom + 1);
            topRect.setBottomRight(boardRect.right, boardRect.bottom);
            if (!boardRect.containsRect(topRect)) {
                return;
            }
            if (!layoutGrid(topRect, numberPanels)) {
                return;
            }
        }

        layoutReady = true;
    }

    /**
     * Sets the label text and selected state, but only once the fader has reached 255, so nothing
     * changes during a fade. GO is selected when every slot is filled and
     * Registry.solver.matchesAnyGuess returns false. In auto mode with every slot empty the label
     * reads AUTO and is selected.
     */
    private void updateGoPanel() {
        if (fader.getRoundedValue() >= 255) {
            boolean isAllFilled = isComplete(); // all guess slots filled?
            if (isAllFilled) {
                int[] selectedNums = getNumberSlots();
                int[] selectedClrs = getColorSlots();
                // A true result from Registry.solver.matchesAnyGuess on the two slot arrays
                // keeps GO unselected even when every slot is filled.
                if (Registry.solver.matchesAnyGuess(selectedNums, selectedClrs)) {
                    isAllFilled = false;
                }
            }
            LabelOverlay goPanel = getGoPanel();
            // Color slots count toward emptiness only when colors are on.
            boolean allNumbersEmpty = countEmptyNumberSlots() == getConfig().level;
            boolean allEmpty = allNumbersEmpty;
            if (allNumbersEmpty && getConfig().sound) {
                allEmpty = allNumbersEmpty && countEmptyColorSlots() == getConfig().level;
            }
            if (autoMode && allEmpty) {
                goPanel.setText("AUTO");
                isAllFilled = true;
            } else {
                goPanel.setText("GO");
            }
            goPanel.setSelected(isAllFilled);
        }
    }

    /**
     * Builds every panel from the settings: hardness number panels with indices 0 to hardness - 1,
     * the same count of gradient color panels when colors are on, and level empty guess slots
     * followed by the label. guessPanels therefore holds level + 1 items, and the label sits at
     * index level, where getGoPanel reads it.
     */
    private void createPanels() {
        numberCount = getConfig().hardness;
        columnCount = getConfig().hardness == 4 ? 2 :
                (getConfig().hardness < 10 ? 3 : 4);
        // numberCount is also the color panel count, which layoutGrid uses for both grids.
        numberPanels = new ArrayList<>(getConfig().hardness);
        for (int i = 0; i < getConfig().hardness; ++i) {
            TokenDrawEntity p = new TokenDrawEntity();
            p.setNumIndex(i);
            numberPanels.add(p);
        }
        if (getConfig().sound) {
            colorPanels = new ArrayList<>(getConfig().hardness);
            for (int i = 0; i < getConfig().hardness; ++i) {
                TokenDrawEntity p = new TokenDrawEntity();
                p.setColorIndex(i);
                p.setGradientEnabled(true);
                colorPanels.add(p);
            }
        }
        guessCount = getConfig().level;
        guessPanels = new ArrayList<>(guessCount);
        for (int i = 0; i < guessCount; ++i) {
            TokenDrawEntity p = new TokenDrawEntity();
            guessPanels.add(p);
        }
        LabelOverlay text = new LabelOverlay();
        text.setText(autoMode ? "AUTO" : "GO");
        guessPanels.add(text);
    }

    /**
     * Removes the target highlight from each guess slot; the label at index level is left
     * unchanged.
     */
    private void clearGuesses() {
        for (int i = 0; i < getConfig().level; ++i) {
            guessPanels.get(i).setVisible(false);
        }
    }

    /**
     * Re-enables any panel that is disabled although its index is in no guess slot, for example
     * after an interrupted gesture. Bit i of shown marks enabled panel i and bit i of put marks
     * index i placed in a slot; with six panels, panels 0, 1, 2 and 4 enabled and index 3 in a
     * slot, the union 011111 lacks bit 5, so panel 5 is enabled again. Java int shifts use only
     * the low five bits, so the masks cover indices 0 to 31.
     */
    private void restoreLostPanels() {
        // Returns at once while any gesture or flight is in progress, since panels are meant to be
        // disabled then.
        if (touchedPanel != null || selectedPanel != null || dragPanel != null || dragger.isActive()) {
            return; // panels are being touched, selected or moved; do nothing
        }
        int fullMask = MathUtils.lowBitsMask(numberPanels.size());
        int shown = 0;
        for (TokenDrawEntity tile : numberPanels) {
            if (tile.isEnabled()) {
                shown |= 1 << tile.getNumIndex();
            }
        }
        if (shown != fullMask) {
            int put = 0;
            for (int i = 0; i < getConfig().level; ++i) {
                TokenDrawEntity e = (TokenDrawEntity) guessPanels.get(i);
                int digit = e.getNumIndex();
                if (digit != -1) {
                    put |= 1 << digit;
                }
            }
            if ((shown | put) != fullMask) {
                for (TokenDrawEntity tile : numberPanels) {
                    // Skips panels whose index sits in a slot and panels that are already enabled.
                    if (((1 << tile.getNumIndex()) & put) != 0 || tile.isEnabled()) {
                        continue;
                    }
                    tile.setEnabled(true);
                }
            }
        }
        if (!getConfig().sound) {
            return;
        }
        shown = 0;
        for (TokenDrawEntity tile : colorPanels) {
            if (tile.isEnabled()) {
                shown |= 1 << tile.getColorIndex();
            }
        }
        // The color check compares against the same fullMask, which fits because createPanels
        // makes as many color panels as number panels.
        if (shown != fullMask) {
            int put = 0;
            for (int i = 0; i < getConfig().level; ++i) {
                TokenDrawEntity e = (TokenDrawEntity) guessPanels.get(i);
                int color = e.getColorIndex();
                if (color != -1) {
                    put |= 1 << color;
                }
            }
            if ((shown | put) != fullMask) {
                for (TokenDrawEntity tile : colorPanels) {
                    if (((1 << tile.getColorIndex()) & put) != 0 || tile.isEnabled()) {
                        continue;
                    }
                    tile.setEnabled(true);
                }
            }
        }
    }

    /**
     * Fills every guess slot with level distinct number indices chosen by Shuffle.pickDistinct,
     * and with distinct color indices too when colors are on, and disables each chosen source
     * panel. A seed of -1 uses the current time; any other seed makes java.util.Random repeat the
     * same choice for the same settings.
     */
    private void shuffleSolution(int solutionSeed) {
        Random rng = new Random();
        rng.setSeed(solutionSeed != -1 ? solutionSeed : System.currentTimeMillis());
        int[] nums = Shuffle.pickDistinct(getConfig().hardness, getConfig().level, rng);
        int[] clrs = null;
        if (getConfig().sound) {
            clrs = Shuffle.pickDistinct(getConfig().hardness, getConfig().level, rng);
        }
        for (int i = 0; i < getConfig().level; ++i) {
            TokenDrawEntity e = (TokenDrawEntity) guessPanels.get(i);
            TokenDrawEntity p = numberPanels.get(nums[i]);
            p.setEnabled(false);
            e.setNumIndex(nums[i]);
            if (clrs != null) {
                e.setColorIndex(clrs[i]);
                p = colorPanels.get(clrs[i]);
                p.setEnabled(false);
            }
        }
    }

    /**
     * Sets one alpha on every number and color panel, and also on every item of guessPanels, label
     * included, when andGuesses is true.
     */
    private void setPanelsAlpha(int alpha, boolean andGuesses) {
        for (TokenDrawEntity p : numberPanels) {
            p.setAlpha(alpha);
        }
        if (getConfig().sound) {
            for (TokenDrawEntity p : colorPanels) {
                p.setAlpha(alpha);
            }
        }
        if (andGuesses) {
            for (int i = 0; i < guessPanels.size(); i++) {
                guessPanels.get(i).setAlpha(alpha);
            }
        }
    }

    private boolean isTokenPanel(Overlay p) {
        return (p instanceof TokenDrawEntity);
    }

    /**
     * Sends a panel's index to the first empty slot of the matching kind by starting the flight,
     * and returns true. It returns false, and starts nothing, when the panel carries no index or
     * no such slot is empty. For example, with number slots [2, -1, -1], a number panel flies to
     * slot 1.
     */
    private boolean assignToSlot(TokenDrawEntity dragPanel) {
        int idx = dragPanel.getNumIndex();
        if (idx != -1) {
            int slot = findEmptyNumberSlot();
            if (slot == -1) {
                return false;
            }
            dragger.start(dragPanel, guessPanels.get(slot), true);
        } else {
            idx = dragPanel.getColorIndex();
            if (idx == -1) {
                return false;
            }
            int slot = findEmptyColorSlot();
            if (slot == -1) {
                return false;
            }
            dragger.start(dragPanel, guessPanels.get(slot), false);
        }
        return true;
    }

    /**
     * Places the guess slots and the label in bounds after taking 4 px of border from each side.
     * For example, 808 x 168 with four guesses gives 800 x 160 padded, 160 px cells from 800 / 5,
     * and one row of five cells. At 408 x 168 the cell is 80 px, which is not above 160 / 2, so
     * two rows are used: four slots from x offset 40 and a 160 px wide label centered on the
     * second row.
     */
    private boolean layoutRow(Rect2 bounds, ArrayList<Overlay> panels) {
        int currentWidth = bounds.width();
        int currentHeight = bounds.height();
        final int borders = 4 + 4;
        final int paddedWidth = currentWidth - borders;
        final int paddedHeight = currentHeight - borders;
        final int perColumnWidth = paddedWidth / guessCount;
        // The cell width leaves room for the label as an extra column at the end of the row.
        final int rowCellWidth = paddedWidth / (guessCount + 1);
        // Each guess needs at least 24 px of width, or layout fails.
        if (perColumnWidth < 24) {
            return false;
        }
        // one row with the GO button at its end, or the GO button on a second row
        final int rowCount = rowCellWidth > paddedHeight / 2 ? 1 : 2;
        final int cellSize = Math.min(paddedHeight, rowCellWidth);
        final int padding = (int) (cellSize * 0.1);
        // Padding is 10% of the cell; under 2 px, that is cells under 20 px, the layout fails.
        if (padding < 2) {
            return false;
        }
        // In the two-row case cellSize equals rowCellWidth, at most half the padded height, so
        // both rows fit.
        final int colCount = guessCount + (rowCount == 1 ? 1 : 0);
        Point pos = bounds.topLeft();
        pos.x += (paddedWidth - cellSize * colCount) / 2;
        pos.y += (paddedHeight - cellSize * rowCount) / 2;
        Size margin = new Size(padding);
        for (int i = 0; i < colCount; ++i) {
            Overlay p = panels.get(i);
            scratchRect.setTopLeft(i * cellSize, 0);
            scratchRect.setSize(cellSize, cellSize);
            scratchRect.insetBySize(margin);
            scratchRect.offsetByPoint(pos);
            p.setBounds(scratchRect);
        }
        // In the two-row case the label spans two cells and is centered horizontally under the
        // slots.
        if (rowCount > 1) {
            Overlay p = panels.get(guessCount);  // go button
            int wd = cellSize * 2;
            int x = (paddedWidth - wd) / 2;
            int y = (paddedHeight / 2 - cellSize) / 2 + cellSize;
            scratchRect.setTopLeft(x, y);
            scratchRect.setSize(wd, cellSize);
            scratchRect.insetBySize(margin);
            scratchRect.offset(bounds.left, pos.y);
            p.setBounds(scratchRect);
        }
        return true;
    }

    /**
     * Text with the given id from Registry.rules.
     */
    private String getLabel(int labelID) {
        return Registry.rules.getString(labelID);
    }

    /**
     * Paints one frame. First it steps the fader and applies its alpha to every panel, and after
     * the fade it reapplies the pause or normal alpha once when requested. Then it paints the band
     * backgrounds and dividers with this.paint, and the panels, the flying clone and the drag
     * clone with the caller's paint, in that order, so clones are drawn on top. It ends by
     * refreshing the GO label and counting frames.
     */
    private void drawBoard(Canvas canvas, Paint paint) {
        int alpha = fader.getRoundedValue();
        if (!fader.isDone()) {
            fader.step();
            alpha = fader.getRoundedValue();
            setPanelsAlpha(alpha, true);
        } else if (fadeRequested) {
            if (!isHidden()) {
                setPanelsAlpha(isPaused() ? 128 : 255, false);
            }
            fadeRequested = false;
        }
        // While paused with panels not at 128, setPaused(true) raises a new fade request so the
        // next frame dims them.
        if (isPaused()) {
            if (numberPanels.get(0).getAlpha() != 128) {
                setPaused(true);
            }
        }

        // A failed layout shows a cross over the board area instead of panels.
        if (!layoutReady) {
            this.paint.setStrokeWidth(2);
            this.paint.setColor(Color.WHITE);
            canvas.drawLine(boardRect.left, boardRect.top, boardRect.right, boardRect.bottom, this.paint);
            canvas.drawLine(boardRect.left, boardRect.bottom, boardRect.right, boardRect.top, this.paint);
            return;
        }

        if (!centerRect.isEmpty()) {    // draw row of guesses
            // The center gradient uses different colors in auto mode and is kept until setBoard
            // sets it to null.
            if (centerGradient == null) {
                if (autoMode) {
                    centerGradient = new LinearGradient(
                            centerRect.left, centerRect.top, centerRect.right, centerRect.bottom,
                            -7650029, -744352,
                            Shader.TileMode.CLAMP);
                } else {
                    centerGradient = new LinearGradient(
                            centerRect.left, centerRect.top, centerRect.right, centerRect.bottom,
                            -10185235, -7722014,
                            Shader.TileMode.CLAMP);
                }
            }
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setShader(centerGradient);
            this.paint.setAlpha(alpha);
            canvas.drawRect(centerRect.left, centerRect.top, centerRect.right, centerRect.bottom, this.paint);
            this.paint.setShader(null);
        }

        if (!topRect.isEmpty()) {    // draw upper panel area
            if (topGradient == null) {
                topGradient = new LinearGradient(
                        topRect.left, topRect.top, topRect.right, topRect.bottom,
                        -16777088, -13726889, Shader.TileMode.CLAMP);
            }
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setShader(topGradient);
            this.paint.setAlpha(alpha);
            canvas.drawRect(topRect.left, topRect.top, topRect.right, topRect.bottom, this.paint);
            this.paint.setShader(null);
        }
        if (!bottomRect.isEmpty()) {    // draw lower panel area
            if (bottomGradient == null) {
                bottomGradient = new LinearGradient(
                        bottomRect.left, bottomRect.top, bottomRect.right, bottomRect.bottom,
                        -8355840, -7615182, Shader.TileMode.CLAMP);
            }
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setShader(bottomGradient);
            this.paint.setAlpha(alpha);
            canvas.drawRect(bottomRect.left, bottomRect.top, bottomRect.right, bottomRect.bottom, this.paint);
            this.paint.setShader(null);
        }
        if (!centerRect.isEmpty()) {    // delimiter between guesses and rows with digits / colors
            this.paint.setColor(Color.WHITE);
            this.paint.setAlpha(alpha);
            this.paint.setStrokeWidth(3);
            canvas.drawLine(centerRect.left, centerRect.bottom, centerRect.right, centerRect.bottom, this.paint);
            if (!topRect.isEmpty() && !bottomRect.isEmpty()) {    // delimiter between grids with digits and colors
                this.paint.setColor(Color.WHITE);
                this.paint.setAlpha(alpha);
                this.paint.setStrokeWidth(3);
                canvas.drawLine(topRect.left, topRect.bottom, topRect.right, topRect.bottom, this.paint);
            }
        }

        // Panels do not exist before init, so only the backgrounds can be drawn.
        if (this.numberPanels == null) {
            return;
        }
        for (Overlay p : this.numberPanels) {
            p.draw(canvas, paint);
        }
        if (getConfig().sound) {
            for (Overlay p : this.colorPanels) {
                p.draw(canvas, paint);
            }
        }
        for (Overlay p : this.guessPanels) {
            p.draw(canvas, paint);
        }
        if (dragger.panel != null) {
            dragger.draw(canvas);
        }
        if (dragPanel != null) {
            dragPanel.draw(canvas, paint);
        }
        updateGoPanel();
        // restoreLostPanels runs on one frame in 32.
        if (frameCount == 0) {
            restoreLostPanels();
        }
        frameCount = (frameCount + 1) % 32;
    }

    /**
     * True only for the token guess slots; the label at index level is not counted.
     */
    private boolean isGuessPanel(Overlay panel) {
        for (int i = 0; i < getConfig().level; ++i) {
            if (panel == guessPanels.get(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lays numberCount panels in a grid inside b, starting with columnCount columns and the
     * largest square cell that fits the width. If the rows do not fit, the cell shrinks 1 px at a
     * time, down to 24, and the columns are recomputed until the grid fits. For example, 300 x 200
     * with 3 columns and 8 panels needs 3 rows of 100 px; the search settles at 74 px with 4
     * columns and 2 rows, a 13 px vertical offset in each 100 px row, and a 2 px left offset.
     */
    private boolean layoutGrid(Rect2 b, ArrayList<TokenDrawEntity> panels) {
        int cellSize = b.width() / columnCount;
        if (cellSize < 24) {
            return false;
        }
        int rows = b.height() / cellSize;
        int rowCount = MathUtils.ceilDiv(numberCount, columnCount);
        int cols = columnCount;
        if (rows < rowCount) {
            // shrink the cells until the grid fits
            boolean fit = false;
            while (--cellSize >= 24) {
                int rowsAtSize = b.height() / cellSize;
                // Skips sizes taller than b, which would make ceilDiv divide by zero.
                if (rowsAtSize == 0) {
                    continue;
                }
                cols = MathUtils.ceilDiv(numberCount, rowsAtSize);
                rowCount = MathUtils.ceilDiv(numberCount, cols);

                // Both the grid height and the grid width must be strictly smaller than b.
                if (cellSize * rowCount < b.height() && cellSize * cols < b.width()) {
                    fit = true;
                    break;
                }
            }
            if (!fit) {
                return false;
            }
        }
        int margin = (int) (cellSize * 0.1);
        if (margin < 2) {
            return false;
        }
        int rowHeight = b.height() / rowCount;
        Point pos = b.topLeft();
        pos.x += (b.width() - cols * cellSize) / 2;
        pos.y += (b.height() - rowCount * rowHeight) / 2;
        Size gap = new Size(margin);
        // When rows are taller than cells, each cell is centered vertically in its row.
        int yoffset = cellSize < rowHeight ? (rowHeight - cellSize) / 2 : 0;
        for (int i = 0; i < numberCount; ++i) {
            Overlay p = panels.get(i);
            int c = i % cols;
            int r = i / cols;
            scratchRect.setTopLeft(c * cellSize, r * rowHeight + yoffset);
            scratchRect.setSize(cellSize, cellSize);
            scratchRect.insetBySize(gap);
            scratchRect.offsetByPoint(pos);
            p.setBounds(scratchRect);
        }
        return true;
    }

    /**
     * Returns 0 when colors are off; updateGoPanel calls it only when colors are on.
     */
    private int countEmptyColorSlots() {
        if (!getConfig().sound) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < guessCount; ++i) {
            TokenDrawEntity cur = (TokenDrawEntity) guessPanels.get(i);
            if (cur.getColorIndex() == -1) {
                ++count;
            }
        }
        return count;
    }

    private int countEmptyNumberSlots() {
        int count = 0;
        for (int i = 0; i < guessCount; ++i) {
            TokenDrawEntity cur = (TokenDrawEntity) guessPanels.get(i);
            if (cur.getNumIndex() == -1) {
                ++count;
            }
        }
        return count;
    }

    private GameSettings getConfig() {
        return Registry.settings;
    }

    /**
     * Returns -1 when colors are off, so isComplete then depends on number slots alone.
     */
    private int findEmptyColorSlot() {
        if (!getConfig().sound) {
            return -1;
        }
        for (int i = 0; i < guessCount; ++i) {
            TokenDrawEntity p = (TokenDrawEntity) guessPanels.get(i);
            if (p.getColorIndex() == -1) {
                return i;
            }
        }
        return -1;
    }

    private int findEmptyNumberSlot() {
        for (int i = 0; i < guessCount; ++i) {
            TokenDrawEntity p = (TokenDrawEntity) guessPanels.get(i);
            if (p.getNumIndex() == -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The label is stored right after the level slots, at index level.
     */
    private LabelOverlay getGoPanel() {
        return (LabelOverlay) guessPanels.get(getConfig().level);
    }

    /**
     * Hit-tests the current touchPoint against number panels, then color panels, then guess slots
     * and the label, and returns the first hit or null. As a side effect it sets touchTarget,
     * which the touch handlers read right after calling it.
     */
    private Overlay findTouchedPanel() {
        touchTarget = TouchTarget.TOUCHED_NONE;
        for (Overlay p : numberPanels) {
            if (p.contains(touchPoint)) {
                touchTarget = TouchTarget.PANEL_NUMBER;
                return p;
            }
        }
        if (getConfig().sound) {
            for (Overlay p : colorPanels) {
                if (p.contains(touchPoint)) {
                    touchTarget = TouchTarget.PANEL_COLOR;
                    return p;
                }
            }
        }
        for (Overlay p : guessPanels) {
            if (p.contains(touchPoint)) {
                touchTarget = TouchTarget.PANEL_GUESS;
                return p;
            }
        }
        return null;
    }

    /**
     * Returns the number index of each guess slot, -1 for empty. The same array is refilled on
     * each call while level is unchanged, so a kept reference changes with the next call.
     */
    public int[] getNumberSlots() {
        if (numberSlotCache == null || numberSlotCache.length != getConfig().level) {
            numberSlotCache = new int[getConfig().level];
        }
        for (int i = 0; i < numberSlotCache.length; ++i) {
            TokenDrawEntity e = (TokenDrawEntity) guessPanels.get(i);
            numberSlotCache[i] = e.getNumIndex();
        }
        return numberSlotCache;
    }

    /**
     * Returns null when colors are off; otherwise it fills and returns the shared cache as
     * getNumberSlots does.
     */
    public int[] getColorSlots() {
        if (!getConfig().sound) {
            return null;
        }
        if (colorSlotCache == null || colorSlotCache.length != getConfig().level) {
            colorSlotCache = new int[getConfig().level];
        }
        for (int i = 0; i < colorSlotCache.length; ++i) {
            TokenDrawEntity e = (TokenDrawEntity) guessPanels.get(i);
            colorSlotCache[i] = e.getColorIndex();
        }
        return colorSlotCache;
    }

    public boolean isBusy() {
        return dragPanel != null || isDragging();
    }

    public boolean isPendingRelease() {
        return pendingRelease;
    }

    public Ticker getTimer() {
        return this.timer;
    }

    /**
     * Must run before setBoard, because layout and drawing read the panel lists made here.
     */
    public void init() {
        synchronized (lock) {
            createPanels();
        }
    }

    public Rect2 getBoardRect() {
        return this.boardRect;
    }

    /**
     * A null board clears the area and marks the layout not ready without taking the lock.
     * Otherwise the cached gradients are dropped and the layout is rebuilt under the same lock
     * that draw holds, so no frame is painted halfway through a layout.
     */
    @Override
    public void setBoard(Rect2 b) {
        if (b == null) {
            this.boardRect.clear();
            this.layoutReady = false;
            return;
        }
        synchronized (lock) {
            topGradient = null;
            bottomGradient = null;
            centerGradient = null;
            this.boardRect.copyFrom(b);
            this.computeLayout();
        }
    }

    @Override
    public void setPaused(boolean pause) {
        // fadeRequested makes drawBoard reapply the pause or normal alpha once the fader is done.
        paused = pause;
        fadeRequested = true;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean onTouch(int touchAction, Point p) {
        // previousPoint keeps the previous event's point.
        previousPoint.copyFrom(touchPoint);
        touchPoint.copyFrom(p);
        // Cleared on each event, so a GO release stays pending only until the next touch.
        pendingRelease = false;
        // While a clone is flying, every touch is ignored and reported as unhandled.
        if (isDragging()) {
            return false;
        }
        // While paused or hidden, only a down followed by an up runs the effect calls, once, and
        // only while a game is on (Registry.controller.isGameReady()). touchArmed keeps a stray up from triggering them.
        if (paused || hidden) {
            if (touchAction == MotionEvent.ACTION_DOWN) {
                touchArmed = true;
            } else if (touchAction == MotionEvent.ACTION_UP) {
                if (touchArmed) {
                    if (Registry.controller.isGameReady()) {
                        int textSize = Registry.controller.scaledSize(0.025f);
                        int maxSize = Registry.controller.scaledSize(0.035f);
                        Registry.textManager.setPlacementArea(boardRect);
                        Registry.textManager.placeSpiral(getLabel(104), 1500, Color.WHITE, textSize, maxSize, touchPoint, 45, 180);
                        Registry.textManager.setPlacementArea(null);
                    }
                    touchArmed = false;
                }
            }

            return false;
        }
        // Normal play disarms the paused tap, so a later pause needs a fresh down first.
        touchArmed = false;
        if (touchAction == MotionEvent.ACTION_DOWN) {
            onTouchDown();
        } else if (touchAction == MotionEvent.ACTION_UP) {
            onTouchUp();
        } else if (touchAction == MotionEvent.ACTION_MOVE) {
            onTouchDrag();
        }
        return true;
    }

    /**
     * Copies into dest the bounds of the index-th qualifying slot, counting from 0. With
     * bothSet, only slots holding both a number and a color qualify; otherwise slots holding
     * either do. With filled, empty, filled slots, index 1 gives the third slot. Returns false
     * when too few qualify.
     */
    public boolean getFilledSlotBounds(int index, Rect2 dest, boolean bothSet) {
        if (bothSet) {
            for (int i = 0; i < getConfig().level; ++i) {
                TokenDrawEntity e = (TokenDrawEntity) guessPanels.get(i);
                if (e.getNumIndex() == -1 || e.getColorIndex() == -1) {
                    continue;
                }
                if (index-- == 0) {
                    e.transformInto(dest);
                    return true;
                }
            }
        } else {
            for (int i = 0; i < getConfig().level; ++i) {
                TokenDrawEntity e = (TokenDrawEntity) guessPanels.get(i);
                if (e.getNumIndex() == -1 && e.getColorIndex() == -1) {
                    continue;
                }
                if (index-- == 0) {
                    e.transformInto(dest);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Always returns true; the work runs under lock so it never overlaps init or setBoard.
     */
    @Override
    public boolean draw(Canvas canvas, Paint paint) {
        synchronized (this.lock) {
            drawBoard(canvas, paint);
        }
        return true;
    }

    @Override
    public void startAnimation() {
        fader.configure(0, 80, 6, 0.1f);
    }

    /**
     * These bounds getters copy a panel's bounds into dest, with the index counted in the matching
     * list.
     */
    public void getColorPanelBounds(int index, Rect2 dest) {
        colorPanels.get(index).transformInto(dest);
    }

    public void getGuessPanelBounds(int index, Rect2 dest) {
        guessPanels.get(index).transformInto(dest);
    }

    public void getGoPanelBounds(Rect2 dest) {
        getGoPanel().transformInto(dest);
    }

    public void getNumberPanelBounds(int index, Rect2 dest) {
        numberPanels.get(index).transformInto(dest);
    }

    /**
     * Starts a fade in the requested direction and records it in hidden, which isHidden reports;
     * while hidden, onTouch ignores play and drawBoard does not restore full alpha after the fade.
     */
    @Override
    public void setFading(boolean fade) {
        if (fade) {
            fader.configure(255, 80, -6, -0.2f);
        } else {
            fader.configure(80, 255, 6, 0.2f);
        }
        this.hidden = fade;
    }

    /**
     * Cancels the current gesture, re-enabling the touched panel and dropping any selection and
     * drag clone; it does nothing when no panel was touched.
     */
    @Override
    public void release() {
        Overlay p = touchedPanel;
        if (p == null) {
            return;
        }
        guessSelected = false;
        p.setVisible(false);
        p.setEnabled(true);
        selectedPanel = null;
        touchedPanel = null;
        dragPanel = null;
    }

    public void setAutoMode(boolean b) {
        autoMode = b;
    }

    /**
     * Advances the flying clone by one step and returns true when a step ran, and false when no
     * flight is active.
     */
    @Override
    public boolean isFinished() {
        boolean active = false;
        if (dragger.panel != null) {
            dragger.step();
            active = true;
        }
        return active;
    }

    /**
     * Ends only a number or color panel drag: the source panel is enabled again and the selection,
     * highlights and clone are dropped. Slot drags are left alone.
     */
    public void releaseDrag() {
        if (dragPanel == null || guessSelected) {
            return;
        }
        touchedPanel.setEnabled(true);
        clearGuesses();
        selectedPanel = null;
        touchedPanel = null;
        dragPanel = null;
    }

    public boolean isDragging() {
        return dragger.panel != null;
    }

    public boolean hasLayout() {
        return layoutReady;
    }

    /**
     * True when no number slot is empty and, with colors on, no color slot is empty.
     */
    public boolean isComplete() {
        return findEmptyNumberSlot() == -1 && findEmptyColorSlot() == -1;
    }

    /**
     * Input counts as enabled only while timer runs and auto mode is off.
     */
    public boolean isInputEnabled() {
        return timer.isRunning() && !autoMode;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Empties the board and restarts the timer; pendingRelease is cleared so an old GO press is
     * not reported.
     */
    public void restart() {
        resetAll();
        timer.reset(1000);
        pendingRelease = false;
    }

    /**
     * Enables and hides every number and color panel and empties every guess slot. The label, the
     * selection and any flying clone are not touched here.
     */
    public void resetAll() {
        synchronized (this.numberPanels) {
            for (Overlay p : this.numberPanels) {
                p.setEnabled(true);
                p.setVisible(false);
            }
            if (this.colorPanels != null) {
                for (Overlay p : this.colorPanels) {
                    p.setEnabled(true);
                    p.setVisible(false);
                }
            }
            for (int i = 0; i < getConfig().level; ++i) {
                TokenDrawEntity p = (TokenDrawEntity) guessPanels.get(i);
                p.setNumIndex(-1);
                p.setColorIndex(-1);
                p.setEnabled(true);
            }
        }
    }
}
