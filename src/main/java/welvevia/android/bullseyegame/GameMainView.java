/*
 * Hosts the game on a SurfaceView: a header panel across the top and, below it, two stages
 * separated by a draggable splitter, or a single stage filling that space while the header toggle
 * is on. Layout changes are only queued in pendingTarget and are applied inside onDraw once the
 * engine has a non-zero mode and reports ready. Touches go first to the engine, then to splitter
 * dragging, then to the header or whichever stage area contains the point. The engine is static
 * and shared; setMainActivity must run before any touch or draw, and a RenderThread is started
 * with the surface and joined when it is destroyed.
 */
package welvevia.android.bullseyegame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import welvevia.android.bullseyegame.board.BullseyeBoard;
import welvevia.android.bullseyegame.board.GameRenderer;
import welvevia.android.bullseyegame.board.GameScreen;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.Point;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.geometry.Size;

public class GameMainView extends SurfaceView implements SurfaceHolder.Callback {

    private final Paint paint;
    private Rect2 topArea;
    private GameRenderer topPanel;
    private Rect2 primaryArea;
    private GameScreen primaryStage;
    private Rect2 secondaryArea;
    private GameScreen secondaryStage;
    /**
     * Final and handed out by getSplitterArea, so callers see every later layout change to it.
     */
    private final Rect2 splitterArea;
    private boolean dragging;
    private Point dragStart;
    /**
     * X coordinate of the splitter centre waiting to be applied, or -1 when no layout is queued.
     */
    private int pendingTarget;
    /**
     * Splitter centre of the last split layout applied, or -1 before the first one; used to
     * restore the split after mode changes.
     */
    private int lastTarget;
    private int touchAction;
    private Point touchPoint;
    private RenderThread renderThread;
    /**
     * 0 until a stage is touched; applyPendingLayout treats 0 like 1 and gives the full area to
     * the primary stage.
     */
    private int focusedStage;

    /**
     * Static so the engine outlives a recreated view; setMainActivity reuses it and only stop
     * clears it.
     */
    private static GameEngine game = null;

    /**
     * The primary stage is picked from the header's selector state, the opponent board when it is
     * visible and the input board otherwise; the secondary stage is the main board.
     */
    private void setupViews() {
        this.getHolder().addCallback(this);
        this.setFocusable(true);

        topPanel = game.getHud();
        if (topPanel.isSelectorVisible()) {
            primaryStage = game.getOpponentBoard();
        } else {
            primaryStage = game.getInputBoard();
        }
        secondaryStage = game.getBoard();
    }

    /**
     * Creates the engine on first use; topPanel and both stages stay null until this runs, so
     * touch and draw depend on it.
     */
    public void setMainActivity(Activity activity) {
        if (game == null)
            game = new GameEngine();
        game.setActivity(activity);
        game.setMainView(this);
        setupViews();
    }

    public void pause() {
        game.saveTurnState();
    }

    public void resume() {
        game.restoreTurnState();
    }

    protected void setPendingTarget(int target) {
        pendingTarget = target;
    }
    /**
     * With the toggle on, one stage fills the area below the top panel: focusedStage 0 or 1 gives
     * it to the primary stage, 2 to the secondary. Otherwise the splitter is centred on
     * pendingTarget with a half width of 12. For example, 400 gives a primary right edge of 389, a
     * splitter from 388 to 412, and a secondary area starting at 412.
     */
    private void applyPendingLayout() {
        Size screen = Registry.screen;
        if (topPanel.isToggleOn()) {

            if (MathUtils.isAnyOf2(focusedStage,1,0)) {
                primaryArea.set(0, topArea.height(), screen.width - 1, screen.height - 1);
                primaryStage.setBoard(primaryArea);
                secondaryArea.clear();
                secondaryStage.setBoard(null);
            } else if (focusedStage == 2) {
                secondaryArea.set(0, topArea.height(), screen.width - 1, screen.height - 1);
                secondaryStage.setBoard(secondaryArea);
                primaryArea.clear();
                primaryStage.setBoard(null);
            }
            splitterArea.clear();
        } else {
            int halfWidth = 12;
            primaryArea.set(0, topArea.height(), pendingTarget - halfWidth + 1, screen.height - 1);
            primaryStage.setBoard(primaryArea);
            splitterArea.set(pendingTarget - halfWidth, topArea.height(), pendingTarget + halfWidth, screen.height - 1);
            secondaryArea.set(pendingTarget + halfWidth, topArea.height(), screen.width - 1, screen.height - 1);
            secondaryStage.setBoard(secondaryArea);
            lastTarget = pendingTarget;
        }
        pendingTarget = -1;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (game.onTouch(event)) {
            return true;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        touchAction = event.getAction();
        touchPoint.setXY(x, y);
        handleTouch(event);
        return true;
    }

    /**
     * Runs four steps in order: splitter dragging, routing to the header or a stage, the touch
     * marker, and releasing the board's own drag while the splitter moves. Dragging is skipped
     * entirely while either stage is paused.
     */
    private void handleTouch(MotionEvent event) {
        int x = touchPoint.x;
        int y = touchPoint.y;

        if (!primaryStage.isPaused() && !secondaryStage.isPaused()) {
            if (touchAction == MotionEvent.ACTION_MOVE) {
                if (splitterArea.contains(x, y)) {
                    if (dragging) {
                        trackDrag(x);
                        primaryStage.release();
                        secondaryStage.release();
                    } else {
                        //--Initiate drag
                        dragStart.setXY(x, y);
                        dragging = true;
                    }
                } else {
                    // Once started, a drag continues outside the splitter while each move stays
                    // within 230 px of the last tracked x: from 400, a move to 500 gives 100 and
                    // calls trackDrag(500), while a jump to 700 gives 300 and ends the drag.
                    if (!dragging || Math.abs(x - dragStart.x) >= 230) {
                        dragging = false;
                    } else {
                        trackDrag(x);
                    }
                }

            } else if (touchAction == MotionEvent.ACTION_UP) {
                dragging = false;
            }
        }

        // When the header is paused, even touches inside it fall through to the stage areas.
        if (!topArea.contains(x, y) || topPanel.isPaused()) {
            if (primaryArea.contains(x, y)) {
                if (primaryStage.onTouch(touchAction, touchPoint)) {
                    // focusedStage records which stage was touched last, which decides who gets
                    // the full area when the toggle is on. It is not updated during a drag.
                    if (!dragging)
                        focusedStage = 1;
                }
            } else {
                if (secondaryArea.contains(x, y)) {
                    // Unlike the primary stage, the secondary stage takes focus whether or not its
                    // onTouch handled the touch.
                    if (!secondaryStage.isPaused()) {
                        secondaryStage.onTouch(touchAction, touchPoint);
                        if (!dragging)
                            focusedStage = 2;
                    }
                }
            }
        } else {
            boolean wasToggleOn = topPanel.isToggleOn();
            boolean wasSelectorVisible = topPanel.isSelectorVisible();
            topPanel.onTouch(touchAction, touchPoint);
            // Flipping the toggle queues a split centred on the header, which is the screen
            // centre.
            if (wasToggleOn != topPanel.isToggleOn()) {
                setPendingTarget(topArea.centerX());
            } else if (wasSelectorVisible != topPanel.isSelectorVisible()) {
                if (topPanel.isSelectorVisible()) {
                    topPanel.setScore(game.getOpponentBoard().getLogic().getScore());
                    primaryStage = game.getOpponentBoard();
                } else {
                    game.showScoreOnHud();
                    primaryStage = game.getInputBoard();
                }
                // A mode change swaps the primary stage and the score shown in the header, then
                // restores the last split.
                setPendingTarget(lastTarget);
            } else if (topPanel.consumeHelpTap() && event.getAction() == MotionEvent.ACTION_DOWN) {
                game.openShop();
            } else if (topPanel.consumeRestartTap() && event.getAction() == MotionEvent.ACTION_DOWN) {
                game.showMenu();
            } else if (topPanel.consumeMenuTap() && event.getAction() == MotionEvent.ACTION_DOWN) {
                game.showLastGain();
            }
        }

        // The marker follows the finger on down and move and is turned off on up, but only while
        // the primary stage runs and no menu is shown.
        if (!primaryStage.isPaused() && !game.isMenuShown()) {
            if (MathUtils.isAnyOf2(event.getAction(), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE)) {
                Registry.marker.setInteractive(true, x, y);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                Registry.marker.setInteractive(false, 0, 0);
            }
        }

        // Releasing the board's drag here keeps a splitter drag from also dragging on the board
        // underneath.
        if (dragging) {
            if (primaryStage instanceof BullseyeBoard) {
                ((BullseyeBoard) primaryStage).releaseDrag();
            }
        }
        touchAction = -1;
    }

    public void setFading(boolean fading)         {
        primaryStage.setFading(fading);
        secondaryStage.setFading(fading);
        topPanel.setFading(fading);
    }

    /**
     * dragStart.x follows the finger even when the splitter cannot, which keeps the 230 px check
     * in handleTouch relative to the latest move. On an 800 px wide screen x = 790 gives 802, not
     * below 800, so nothing is queued; x = 12 gives 0 and is accepted.
     */
    private void trackDrag(int x) {
        Size screen = Registry.screen;
        int halfWidth = 12;
        // the splitter only follows the finger while it fits fully on screen
        boolean inside = x - halfWidth >= 0 && x + halfWidth < screen.width;
        if (inside)
            setPendingTarget(x);
        dragStart.x = x;
    }

    public void setPaused(boolean paused) {
        primaryStage.setPaused(paused);
        secondaryStage.setPaused(paused);
        topPanel.setPaused(paused);
    }

    public void reset() {
        primaryStage.startAnimation();
        secondaryStage.startAnimation();
        topPanel.startAnimation();
    }

    public Rect2 getSplitterArea() {
        return splitterArea;
    }

    /**
     * Clearing the static engine makes the next setMainActivity build a new one.
     */
    public void stop() {
        game.shutDown();
        game = null;
    }

    /**
     * All three constructors set the same initial state and differ only in the superclass
     * constructor they call.
     */
    public GameMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        topArea = new Rect2();
        topPanel = null;
        primaryArea = new Rect2();
        primaryStage = null;
        secondaryArea = new Rect2();
        secondaryStage = null;
        splitterArea = new Rect2();
        dragging = false;
        dragStart = new Point();
        pendingTarget = -1;
        lastTarget = -1;
        touchAction = -1;
        touchPoint = new Point();
        focusedStage = 0;
        renderThread = null;
    }

    public GameMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        topArea = new Rect2();
        topPanel = null;
        primaryArea = new Rect2();
        primaryStage = null;
        secondaryArea = new Rect2();
        secondaryStage = null;
        splitterArea = new Rect2();
        dragging = false;
        dragStart = new Point();
        pendingTarget = -1;
        lastTarget = -1;
        touchAction = -1;
        touchPoint = new Point();
        focusedStage = 0;
        renderThread = null;
    }

    public GameMainView(Context context) {
        super(context);
        paint = new Paint();
        topArea = new Rect2();
        topPanel = null;
        primaryArea = new Rect2();
        primaryStage = null;
        secondaryArea = new Rect2();
        secondaryStage = null;
        splitterArea = new Rect2();
        dragging = false;
        dragStart = new Point();
        pendingTarget = -1;
        lastTarget = -1;
        touchAction = -1;
        touchPoint = new Point();
        focusedStage = 0;
        renderThread = null;
    }

    /**
     * If no split has been applied yet, lastTarget is -1, so no layout is queued.
     */
    public void showOpponentBoard() {
        primaryStage = game.getOpponentBoard();
        topPanel.setSelectorVisible(true);
        setPendingTarget(lastTarget);
    }

    /**
     * Turning the toggle off brings back both stages; the split is only re-queued if one was
     * applied before.
     */
    public void showInputBoard() {
        primaryStage = game.getInputBoard();
        topPanel.setSelectorVisible(false);
        if (topPanel.isToggleOn()) {
            topPanel.setToggleOn(false);
        }

        if (lastTarget != -1) {
            setPendingTarget(lastTarget);
        }
    }

    /**
     * Queuing only makes applyPendingLayout give the whole area to the secondary stage once one
     * split has been applied; otherwise the change waits for the next queued layout.
     */
    public void expandSecondaryStage() {
        topPanel.setToggleOn(true);
        focusedStage = 2;
        if (lastTarget != -1) {
            setPendingTarget(lastTarget);
        }
    }

    public ActivityResultListener getActivityResultListener() {
        return game.getRemote();
    }

    public void refresh() {
        game.refresh();
    }

    /**
     * Null checks cover calls made before setMainActivity has assigned the panel and stages.
     */
    public void update() {
        if (topPanel != null) {
            topPanel.isFinished();
        }
        if (primaryStage != null) {
            primaryStage.isFinished();
        }
        if (secondaryStage != null) {
            secondaryStage.isFinished();
        }
        game.update();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (renderThread == null ||
                renderThread.getState() == Thread.State.TERMINATED) {
            renderThread = new RenderThread(getHolder(), this);
        }

        renderThread.setRunning(true);
        renderThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        renderThread.setRunning(false);
        boolean retry = true;
        while (retry) {
            try {
                renderThread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        Size screen = Registry.screen;

        boolean isNewLayout = (screen.width != canvas.getWidth() ||
                screen.height != canvas.getHeight());

        if (isNewLayout) {
            //the canvas is new
            screen.set(canvas.getWidth(), canvas.getHeight());
            int minHeight = 59;
            // For a 1080 px high canvas the header is 86 px; for 600 px, 8% is 48, so the 59 px
            // minimum applies.
            int topHeight = Math.max((int) (screen.height * 0.08d), minHeight); //8% of the total height - min 59 pixels
            topArea.set(0, 0, screen.width - 1, topHeight);
            topPanel.setBoard(topArea);
            setPendingTarget(topArea.centerX());
            Registry.menu.setPending(-1);
        }

        // The queued layout waits across frames until the mode is non-zero and isGameReady
        // holds.
        if (pendingTarget != -1 && game.getMode() != 0 && game.isGameReady()) {
            applyPendingLayout(); //this may modify pending
        }

        if (isNewLayout) {
            game.commitDelayed();
        }

        // Areas left empty by the layout are skipped, so in toggle mode neither the splitter nor
        // the hidden stage is drawn.
        if (game.getMode() != 0 && game.isGameReady()) {
            if (!primaryArea.isEmpty())
                primaryStage.draw(canvas, paint);
            if (!secondaryArea.isEmpty())
                secondaryStage.draw(canvas, paint);
            if (!splitterArea.isEmpty()) {
                drawSplitter(canvas);
            }
            if (!topArea.isEmpty())
                topPanel.draw(canvas, paint);
            if (Registry.marker != null) {
                Registry.marker.draw(canvas, game.isMenuShown());
            }
            if (Registry.textManager != null) {
                Registry.textManager.draw(canvas, !game.isMenuShown());
            }
        }

        game.draw(canvas);
    }

    /**
     * Draws 23 one-pixel lines: the centre line with blue 255, then pairs at distance 1 to 11 with
     * blue falling by 10 each step, so the outermost pair uses 145. Green rises from 30 to 120
     * while dragging, and every line takes the header's fade alpha.
     */
    private void drawSplitter(Canvas canvas) {
        int red = 15;
        int blue = 255;
        int green = (dragging ? 120 : 30);

        paint.setColor(Color.rgb(red, green, blue));
        paint.setAlpha(topPanel.fadeAlpha());
        int center = splitterArea.centerX();
        canvas.drawLine(center, splitterArea.top, center, splitterArea.bottom, paint);

        blue -= 10;
        for (int i = 1; i < 12; ++i) {
            paint.setColor(Color.rgb(red, green, blue));
            paint.setAlpha(topPanel.fadeAlpha());
            canvas.drawLine(center - i, splitterArea.top, center - i, splitterArea.bottom, paint);
            canvas.drawLine(center + i, splitterArea.top, center + i, splitterArea.bottom, paint);
            blue -= 10;
        }
    }


}
