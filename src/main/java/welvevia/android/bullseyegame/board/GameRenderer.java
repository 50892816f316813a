/*
 * Lays out and draws a horizontal status bar of time, score, bonus, mode selector, toggle and
 * round-timer elements inside a board rectangle, and turns taps on those elements into state
 * changes or one-shot flags. setBoard must run before draw, because draw and placeStrip read
 * board. Layout splits the board width into fractional strips: each element's bounds pass through
 * the shared area rectangle, and zero-width strips are recorded as divider lines. draw steps the
 * fade Tween once per frame and applies its alpha to every element, but the hint and bonus-flash
 * Tweens override alpha for their own elements. Tap flags set by onTouch stay true until the
 * matching consume method reads and clears them.
 */
package welvevia.android.bullseyegame.board;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;

import welvevia.android.bullseyegame.R;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.Point;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.geometry.Strings;
import welvevia.android.bullseyegame.geometry.Tween;
import welvevia.android.bullseyegame.drawing.AimOverlay;
import welvevia.android.bullseyegame.drawing.Crosshair;
import welvevia.android.bullseyegame.drawing.ImageOverlay;
import welvevia.android.bullseyegame.drawing.RectShade;
import welvevia.android.bullseyegame.drawing.TextDrawEntity;

public class GameRenderer implements GameScreen {
    /**
     * One Paint is reused for the background fill, the border and the dividers, so draw clears the
     * shader after the fill to let the later strokes use plain colors.
     */
    private final Paint p = new Paint();
    /**
     * Scratch rectangle written by placeStrip and positionMarker. Its contents are valid only
     * until the next call that writes it.
     */
    private final Rect2 area = new Rect2();
    private final Point touchPoint = new Point();
    /**
     * Null until setBoard; draw and placeStrip dereference it without a check.
     */
    private Rect2 board = null;
    /**
     * Built lazily in draw from the current board corners; setBoard nulls it so it is rebuilt for
     * new bounds.
     */
    private LinearGradient gradient = null;
    private TextDrawEntity timeDisplay = new TextDrawEntity();
    private TextDrawEntity scoreDisplay = new TextDrawEntity();
    private ImageOverlay bonusDisplay = new ImageOverlay();
    private Crosshair toggleButton = new Crosshair();
    private AimOverlay modeSelector = new AimOverlay();
    private RectShade roundTimer = new RectShade();
    /**
     * Kept so that layoutElements can re-apply the score text after a relayout.
     */
    private int score = 0;
    /**
     * Only three divider calls run per layout pass, and layoutElements resets dividerCount first,
     * so these 10 slots are enough.
     */
    private final Point dividers[] = new Point[10];
    private int dividerCount = 0;
    /**
     * Length of the last time text shown; a change in it triggers the time text to be re-sized.
     */
    private int lastTextLength = 0;
    /**
     * Holds whether the previous time was set (dt >= 0), not whether it was drawn red.
     */
    private boolean lastWasSet = false;
    private boolean plainTime = true;
    private Tween hintAnimator = null;
    private boolean hintVisible = false;
    private Tween flashAnimator = new Tween();
    private boolean helpTapped = false;
    private boolean restartTapped = false;
    private boolean menuTapped = false;
    public enum Mode { NONE, HUMAN, COMPUTER }
    /**
     * While NONE, the selector gets no layout bounds and is not drawn.
     */
    private Mode mode = Mode.NONE;
    private boolean paused = false;
    /**
     * While true, onTouch drops every event.
     */
    private boolean fading = false;
    private final Tween fadeAnimator = new Tween();

    /**
     * Pre-filling dividers lets placeStrip call setXY without allocating, and disabling the bonus
     * keeps isBonusShown false until showBonus(true, ...).
     */
    public GameRenderer() {
        for (int i = 0; i < dividers.length; ++i) {
            dividers[i] = new Point(-1, -1);
        }
        bonusDisplay.setEnabled(false);
    }

    // Equal fractions add a divider line; otherwise the inset span between them goes into area.
    private void placeStrip(double start, double end, int insetX, int insetY) {
        int from = board.left + (int) (board.width() * start + .5);
        // The clamp keeps the value in left..right.
        from = MathUtils.clampInt(from, board.left, board.right);
        int to = board.left + (int) (board.width() * end + .5);
        to = MathUtils.clampInt(to, board.left, board.right);
        if (from == to) {
            dividers[dividerCount++].setXY(from, board.top);
        } else {
            // insetX insets left and right, and insetY insets top and bottom.
            area.setTopLeft(from + insetX, board.top + insetY);
            area.setBottomRight(to - insetX, board.bottom - insetY);
        }
    }

    /**
     * The time, score, toggle and round timer get bounds on every pass; the bonus and the selector
     * get bounds only when the conditions below hold.
     */
    private void layoutElements() {
        // Without this reset, each setBoard call would add three more dividers, and repeated calls
        // would run past the end of dividers.
        dividerCount = 0;
        placeStrip(0, .20, 5, 5);
        // area holds this strip only until the next span placement, so each setBounds must follow
        // its own placeStrip.
        timeDisplay.setBounds(area);
        timeDisplay.setText("00:00");
        timeDisplay.setTextSize(-1);
        // Sets lastTextLength to 0 so the next showTime re-sizes the text.
        resetTimeLength();
        placeStrip(.20, .20, 0, 0);
        placeStrip(.20, .40, 5, 5);
        scoreDisplay.setBounds(area);
        setScore(score);
        placeStrip(.40, .40, 0, 0);
        // Re-places a visible bonus with alert false, so a relayout does not restart its flash.
        if (isBonusShown()) {
            showBonus(true, false);
        }
        placeStrip(.50, .50, 0, 0);
        // Selector bounds are set only here; a later setMode away from NONE does not place it, so
        // the mode must be chosen before setBoard.
        if (mode != Mode.NONE) {
            placeStrip(.60, .70, 5, 5);
            modeSelector.setBounds(area);
            modeSelector.setDashed(mode == Mode.COMPUTER);
        }
        placeStrip(.70, .80, 5, 5);
        toggleButton.setBounds(area);
        // The .50–.60 and .80–.90 spans get no element; this last strip uses a 2-pixel horizontal
        // inset.
        placeStrip(.90, 1, 2, 5);
        roundTimer.setBounds(area);
    }

    /**
     * The text size is re-applied while the seven-character placeholder is in place, and then the
     * formatted score replaces it, with the second argument true.
     */
    public void setScore(int score) {
        this.score = score;
        scoreDisplay.setText("000,000");
        scoreDisplay.setTextSize(scoreDisplay.getTextSize());
        scoreDisplay.setText(Strings.formatThousands(this.score), true);
    }

    /**
     * A negative dt shows "--:--" in white, cyan or yellow, never red; a dt of zero or more is
     * formatted, and red applies only in plain mode.
     */
    public void showTime(int dt, int style) {
        String text;
        boolean red;
        if (dt >= 0) {
            text = Strings.formatDuration(dt);
            red = false;
            // A "-" prefix only when style is 1 and dt is positive. A "+" prefix only when
            // isPlainTime is false.
            if (style == 1 && dt > 0) {
                text =  "-" + text;
            } else if (!isPlainTime()) {
                text =  "+" + text;
            }
            if (isPlainTime()) {
                // Red when dt mod 60 is 58 or 59, e.g. dt 118 gives 58, so the text is drawn red
                // with a white stroke.
                if (dt % 60 > 57) {
                    red = true;
                }
            }
        } else {
            text = "--:--";
            red = false;
        }
        boolean isSet = (dt >= 0);
        if (red) {
            timeDisplay.setTint(Color.RED);
            timeDisplay.setStroke(Color.WHITE, 1);
        } else {
            // Cyan for style 2, otherwise white when isPlainTime is true and yellow when it
            // is false.
            int color = style == 2 ? Color.CYAN : isPlainTime()
                        ? Color.WHITE : Color.YELLOW;
            timeDisplay.setTint(color);
            timeDisplay.setStroke(Color.TRANSPARENT, 1);
        }
        // Re-sizing runs only when the text length or the set state changes, so a steady countdown
        // keeps one size rather than re-sizing on every call.
        if (lastTextLength != text.length() || isSet != lastWasSet) {
            timeDisplay.setText(text + "0");
            timeDisplay.setTextSize(-1);
            if (style == 2) {
                timeDisplay.setTextSize(timeDisplay.getTextSize() + 3);
            }
        }
        timeDisplay.setText(text);
        lastTextLength = text.length();
        lastWasSet = isSet;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        modeSelector.setDashed(mode == Mode.COMPUTER);
    }

    /**
     * Borrows the shared area rectangle as scratch and returns the score element's bottom-left
     * corner through p.
     */
    public void positionMarker(Point p) {
        scoreDisplay.transformInto(area);
        p.setXY(area.left, area.bottom);
    }

    public Rect2 getBoard() {
        return board;
    }

    /**
     * Nulling the gradient makes the next draw rebuild it for the new corners before the layout
     * runs.
     */
    @Override
    public void setBoard(Rect2 bd) {
        this.board = bd;
        gradient = null;
        layoutElements();
    }

    @Override
    public void setPaused(boolean p) {
        this.paused = p;
    }

    @Override
    public void release() {
    }

    public boolean isToggleOn() {
        return toggleButton.isFlipped();
    }

    public void setToggleOn(boolean on) {
        toggleButton.setFlipped(on);
    }

    public boolean isSelectorVisible() {
        return modeSelector.isVisible();
    }

    public void setSelectorVisible(boolean visible) {
        modeSelector.setVisible(visible);
    }

    /**
     * Each call with true restarts the repeating hint Tween. false keeps the Tween, and draw falls
     * back to the fade alpha.
     */
    public void setHintVisible(boolean hintVisible) {
        this.hintVisible = hintVisible;
        if (hintVisible) {
            if (hintAnimator == null) {
                hintAnimator = new Tween();
            }
            hintAnimator.configureByDuration(255, 120, 16);
            hintAnimator.setRepeat(true);
        }
    }

    /**
     * Overwrites area with the .40–.50 strip. alert starts a repeating flash that draw ends after
     * five cycles.
     */
    public void showBonus(boolean bonus, boolean alert) {
        if (bonus) {
            placeStrip(.40, .50, 5, 5);
            bonusDisplay.setBounds(area);
            bonusDisplay.setEnabled(true);
            bonusDisplay.setResourceId(R.drawable.dollar_sign_green);
            if (alert) {
                flashAnimator.configure(0, 255, 8, 0);
                flashAnimator.setRepeat(true);
            }
        } else {
            bonusDisplay.setEnabled(false);
        }
    }

    public boolean isBonusShown() {
        return bonusDisplay.isEnabled();
    }

    public boolean isHintVisible() {
        return hintVisible;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    /**
     * Leaves score, plainTime, paused and the fade state unchanged.
     */
    public void reset() {
        setHintVisible(false);
        showBonus(false, false);
        resetTimeLength();
        setMode(Mode.NONE);
        setSelectorEnabled(false);
        setSelectorVisible(false);
        setToggleOn(false);
    }

    public boolean isPlainTime() {
        return plainTime;
    }

    /**
     * Read-and-clear, so each tap is reported once.
     */
    public boolean consumeHelpTap() {
        boolean tapped = helpTapped;
        helpTapped = false;
        return tapped;
    }

    public boolean consumeRestartTap() {
        boolean tapped = restartTapped;
        restartTapped = false;
        return tapped;
    }

    public boolean consumeMenuTap() {
        boolean tapped = menuTapped;
        menuTapped = false;
        return tapped;
    }

    public void resetTimeLength() {
        lastTextLength = 0;
    }

    /**
     * The argument is inverted: passing true makes isPlainTime return false.
     */
    public void setSignedTime(boolean signed) {
        plainTime = !signed;
    }

    /**
     * Only the first element containing the tap reacts, in the order toggle, time, selector,
     * bonus, round timer, score. The result is always false.
     */
    @Override
    public boolean onTouch(int action, Point tap) {
        if (fading || paused) {
            return false;
        }
        touchPoint.copyFrom(tap);
        // Other actions, such as moves and ups, are ignored.
        if (action == MotionEvent.ACTION_DOWN) {
            if (toggleButton.contains(touchPoint)) {
                toggleButton.setFlipped(!toggleButton.isFlipped());
            } else if (timeDisplay.contains(touchPoint)) {
                plainTime = !plainTime;
            } else if (modeSelector.contains(touchPoint)) {
                modeSelector.setVisible(!modeSelector.isVisible());
            } else if (bonusDisplay.contains(touchPoint)) {
                helpTapped = true;
            } else if (roundTimer.contains(touchPoint)) {
                restartTapped = true;
            } else if (scoreDisplay.contains(touchPoint)) {
                menuTapped = true;
            }
        }
        return false;
    }

    @Override
    public boolean draw(Canvas g, Paint unused) {
        // The fade Tween advances one step per draw call until it is done, and the stepped value
        // is used for this frame.
        int alpha = fadeAnimator.getRoundedValue();
        if (!fadeAnimator.isDone()) {
            fadeAnimator.step();
            alpha = fadeAnimator.getRoundedValue();
        }
        if (gradient == null) {
            // Diagonal gradient from the top-left to the bottom-right of the board, clamped at the
            // ends.
            gradient = new LinearGradient(board.left, board.top,
                                          board.right, board.bottom,
                                          Color.rgb(40, 20, 128),
                                          Color.parseColor("#BCC2BE"), Shader.TileMode.CLAMP);
        }
        p.setStyle(Paint.Style.FILL);
        p.setShader(gradient);
        p.setAlpha(alpha);
        g.drawRect(board.left, board.top, board.right, board.bottom, p);
        p.setShader(null);
        p.setColor(Color.GREEN);
        p.setAlpha(alpha);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2);
        g.drawRect(board.left, board.top, board.right, board.bottom, p);
        // hintAnimator is non-null here because setHintVisible(true) creates it before setting the
        // flag.
        if (isHintVisible()) {
            // The hint animation drives the time alpha instead of the fade.
            hintAnimator.step();
            timeDisplay.setAlpha(hintAnimator.getRoundedValue());
        } else {
            timeDisplay.setAlpha(alpha);
        }
        timeDisplay.draw(g, p);
        scoreDisplay.setAlpha(alpha);
        scoreDisplay.draw(g, p);
        if (isBonusShown()) {
            int bonusAlpha = alpha;
            // The flash runs only at full opacity, so a dimmed board shows the bonus at the fade
            // alpha; reaching cycle 5 calls complete, which stops further stepping.
            if (alpha == 255 && !flashAnimator.isDone()) {
                flashAnimator.step();
                if (flashAnimator.getCycleCount() != 5) {
                    bonusAlpha = flashAnimator.getRoundedValue();
                } else {
                    flashAnimator.complete();
                }
            }
            bonusDisplay.setAlpha(bonusAlpha);
            bonusDisplay.draw(g, p);
        }
        if (mode != Mode.NONE) {
            modeSelector.setAlpha(alpha);
            modeSelector.draw(g, null);
        }
        toggleButton.setAlpha(alpha);
        toggleButton.draw(g, null);
        roundTimer.setAlpha(alpha);
        roundTimer.draw(g, null);
        p.setStrokeWidth(1);
        p.setColor(Color.WHITE);
        p.setAlpha(alpha);
        // Dividers are drawn last, so they sit on top of the elements.
        for (int i = 0; i < dividerCount; ++i) {
            g.drawLine(dividers[i].x, board.top, dividers[i].x, board.bottom, p);
        }
        return false;
    }

    @Override
    public void startAnimation() {
        final int DIM_ALPHA = 80;
        fadeAnimator.configure(0, DIM_ALPHA, 6, .05f);
    }

    public void getSelectorArea(Rect2 area) {
        modeSelector.transformInto(area);
    }

    public int fadeAlpha() {
        return fadeAnimator.getRoundedValue();
    }

    @Override
    public void setFading(boolean in) {
        final int DIM_ALPHA = 80;
        if (in) {
            fadeAnimator.configure(255, DIM_ALPHA, -6, -.1f);
        } else {
            fadeAnimator.configure(DIM_ALPHA, 255, 6, .1f);
        }
        fading = in;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    public void getBonusArea(Rect2 area) {
        bonusDisplay.transformInto(area);
    }

    public void getToggleArea(Rect2 area) {
        toggleButton.transformInto(area);
    }

    public void getTimeArea(Rect2 area) {
        timeDisplay.transformInto(area);
    }

    public void getScoreArea(Rect2 area) {
        scoreDisplay.transformInto(area);
    }

    /**
     * Enabling maps to starting the selector's animation.
     */
    public void setSelectorEnabled(boolean enabled) {
        modeSelector.setAnimating(enabled);
    }
}
