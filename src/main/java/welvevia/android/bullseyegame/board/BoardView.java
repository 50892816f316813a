/*
 * Shows one row per guess on a scrolling board and turns touches on it into marks, row filters,
 * drags and scrolling. All row tokens live in one flat list: each row is a number label, then one
 * guess token per level, then its result tokens in runs by kind. A parallel row list keeps each
 * row's guess positions, result counts and filter flag. addRow appends to both lists, layoutBoard
 * gives the shown rows bounds inside the rectangle passed to setBoard, and drawBoard paints them
 * at the current scroll offset each frame. onTouch records movement and hands each event to the
 * down, move and up handlers, which scroll, start a long-press drag or call handleTouchSelection
 * on a tap. initialize must run first, since both lists are null until then, and addRow, layout
 * and drawing share one lock.
 */
package welvevia.android.bullseyegame.board;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;

import welvevia.android.bullseyegame.FloatingTextManager;
import welvevia.android.bullseyegame.GameSettings;
import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.drawing.ArcShade;
import welvevia.android.bullseyegame.drawing.Overlay;
import welvevia.android.bullseyegame.drawing.Reticle;
import welvevia.android.bullseyegame.drawing.TargetDot;
import welvevia.android.bullseyegame.drawing.TextDrawEntity;
import welvevia.android.bullseyegame.drawing.TokenDrawEntity;
import welvevia.android.bullseyegame.logic.GameBoard;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.Point;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.geometry.Size;
import welvevia.android.bullseyegame.geometry.Ticker;
import welvevia.android.bullseyegame.geometry.Tween;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Displays the guesses made and their feedback tokens, one row per guess.
 */
public class BoardView implements GameScreen
{
    // Index given to the row number labels; it also marks the start of each row.
    private static final int ROW_INDEX = 37;

    /**
     * Empty type used only as the monitor object for the synchronized blocks that guard the token
     * and row lists.
     */
    private static class Lock{}
    /**
     * Per-guess record kept alongside the flat token list, holding where the row's tokens sit and
     * what the logic reported for that guess.
     */
    private static class Row
    {
        /**
         * List positions of the row's guess tokens; the label sits at tokenIndices[0] - 1, and the
         * results follow the last entry up to the next label.
         */
        int[] tokenIndices = null;
        /**
         * Filter flag: layout and drawing skip a row whose flag is false, and it starts true so a
         * new row is shown.
         */
        boolean selected = true;
        int exactCount = 0;
        int firstMisplacedCount = 0;
        int secondMisplacedCount = 0;
        int firstColorMatchCount = 0;
        int secondColorMatchCount = 0;
        /**
         * Sum of the five counts, i.e. the number of result tokens after the guesses; the two-line
         * layout still adds the result-line height itself when it is zero.
         */
        int total = 0;
    }

    /**
     * Kind of token under the finger, set by findTouchedToken and read by handleTouchSelection to
     * choose what a tap does.
     */
    private enum TouchTarget
    {
        TOUCHED_NONE, TOUCHED_LIST_IDX, TOUCHED_GUESS_TOKEN, TOUCHED_RESULT_TOKEN
    }

    /**
     * Token kinds are told apart only by class: text tokens are row labels, TokenDrawEntity tokens
     * are guesses, and the three marker classes are results.
     */
    private boolean isListToken(Overlay token)
    {
        return token instanceof TextDrawEntity;
    }

    private boolean isGuessToken(Overlay token)
    {
        return token instanceof TokenDrawEntity;
    }

    private boolean isResultToken(Overlay token)
    {
        return token instanceof TargetDot  || token instanceof ArcShade || token instanceof Reticle;
    }

    public boolean isLayoutReady()
    {
        return hasLayout;
    }

    public boolean isDimmed()
    {
        return dimmed;
    }

    public boolean hasDraggedToken()
    {
        return draggedToken != null;
    }

    /**
     * Backgrounds alternate by row position counted from the first row, so rows 0, 2, 4 use the
     * first colour even when some are scrolled out of view.
     */
    public void setRowColors(int rgba1, int rgba2)
    {
        colorEven = rgba1;
        colorOdd = rgba2;
    }

    /**
     * The gradient is built lazily from these colours in drawBoard and rebuilt only after setBoard
     * clears it, so a change here shows once the board is next set.
     */
    public void setGradientColors(int rgba1, int rgba2)
    {
        gradientStart = rgba1;
        gradientEnd = rgba2;
    }

    private String getLabel(int id)
    {
        // Labels come from the shared rules object in Registry, looked up by numeric id.
        return Registry.rules.getString(id);
    }

    private GameSettings getConfig()
    {
        return Registry.settings;
    }

    /**
     * Monitor for tokens and rows; initialize, addRow, relayout and draw take it.
     */
    private Lock lock = new Lock();
    private GameBoard logic = new GameBoard();
    /**
     * Stays null until initialize runs, so every method that walks tokens or rows needs initialize
     * first.
     */
    private ArrayList<Overlay> tokens = null;
    private ArrayList<Row> rows = null;
    private final Paint paint = new Paint();
    private final Rect2 boardRect = new Rect2();
    /**
     * scratchRect and cellRect are reused scratch rectangles; layout, drawing and the message
     * helpers overwrite them freely.
     */
    private final Rect2 scratchRect = new Rect2();
    private final Rect2 cellRect = new Rect2();
    private LinearGradient gradient = null;
    private final Size cellInset = new Size();
    private final Size tokenInset = new Size();
    /**
     * scrollOffset.y is zero at the top and negative when scrolled down, kept between -maxScroll
     * and 0.
     */
    private final Point scrollOffset = new Point();
    /**
     * Previous point of a scroll in progress; its x doubles as the scroll flag read by
     * isScrolling, and zero means not scrolling.
     */
    private final Point touchDown = new Point();
    private final Point touchOrigin = new Point();
    private final Ticker touchTimer = new Ticker();
    private final Point currentTouch = new Point();
    /**
     * flingTracker sums per-event movement and maxDrag keeps the largest single-event move on each
     * axis; both are cleared on touch up.
     */
    private final Size flingTracker = new Size();
    private final Size maxDrag = new Size();
    /**
     * A row to scroll to once setBoard has laid the board out, or -1 for none.
     */
    private int pendingRow = -1;
    private int touchCount = 0;
    /**
     * Position of the touched token in tokens, or tokens.size() when nothing was hit.
     */
    private int touchedIndex = 0;
    /**
     * Pixels the board moves on the next frame of a fling; drawBoard decays it, and zero means no
     * fling.
     */
    private int flingVelocity = 0;
    private int maxScroll = 0;
    private int visibleRows = 0;
    private TouchTarget touchState = TouchTarget.TOUCHED_NONE;
    private Overlay touchedToken = null;
    private TokenDrawEntity draggedToken = null;
    private long lastTouchTime = 0;
    private TouchTarget lastTouchState = TouchTarget.TOUCHED_NONE;
    /**
     * Largest result count over all rows; layout reserves width for this many result tokens in
     * every row.
     */
    private int maxRowTokens = 0;
    /**
     * Number of visible tokens, recounted by countFilled after marking and zeroed when all marks
     * are cleared.
     */
    private int filledCount = 0;
    private int rowHeight = 0;
    /**
     * False until layoutBoard has placed the shown tokens; while false, drawing shows only a
     * placeholder and touches are refused.
     */
    private boolean hasLayout = false;
    private boolean rowsFiltered = false;
    private boolean disabled = false;
    private boolean dimmed = false;
    private Tween alphaAnimator = new Tween();
    private int colorEven = Color.BLACK;
    private int colorOdd = Color.WHITE;
    private int gradientStart = Color.GREEN;
    private int gradientEnd = Color.GREEN;

    public BoardView()
    {
        // The tween is configured and completed at once, so the board draws without fading until
        // startAnimation or setFading sets up a new one.
        alphaAnimator.configureByDuration(0, 255, 1);
        alphaAnimator.complete();
    }

    /**
     * Initialize the view and its data.
     */
    public void initialize()
    {
        synchronized (lock)
        {
            // Replacing both lists drops every row and token, and the logic is reset to the
            // configured mode.
            tokens = new ArrayList<Overlay>();
            rows = new ArrayList<Row>(50);
            logic.reset(getConfig().mode);
        }
    }

    private void scrollToRow(int rowIndex)
    {
        // Row i's top is rowHeight * i below the board top, so the offset is its negation clamped
        // to the scroll range: with rowHeight 52 and maxScroll 120, row 9 gives -468, clamped to
        // -120.
        int dy = -rowHeight * rowIndex;
        scrollOffset.y = MathUtils.clampInt(dy, -maxScroll, 0);
        updateTokenPositions();
    }

    /**
     * Runs once per frame under the lock: it advances the fade, paints the gradient, then row
     * backgrounds, visible tokens, dividers and any dragged token on top.
     */
    private void drawBoard(Canvas c, Paint tmp)
    {
        int alpha = alphaAnimator.getRoundedValue();
        // The tween steps once per draw call, so a fade lasts a number of frames rather than a
        // fixed time.
        if (!alphaAnimator.isDone())
        {
            alphaAnimator.step();
            alpha = alphaAnimator.getRoundedValue();
        }

        if (!boardRect.isEmpty())
        {
            // The shader is cached because it is tied to the board's corner coordinates; setBoard
            // nulls it when those change.
            if (gradient == null)
            {
                gradient = new LinearGradient(boardRect.left, boardRect.top, boardRect.right, boardRect.bottom, gradientStart, gradientEnd,
                        Shader.TileMode.CLAMP);
            }

            paint.setStyle(Paint.Style.FILL);
            paint.setShader(gradient);
            paint.setAlpha(alpha);

            c.drawRect(boardRect.left, boardRect.top, boardRect.right, boardRect.bottom, paint);

            paint.setShader(null);
        }

        // With tokens present but no layout, a white cross is drawn over the board and nothing
        // else.
        if (!hasLayout)
        {
            if (!tokens.isEmpty())
            {
                paint.setStrokeWidth(2);
                paint.setColor(Color.WHITE);
                paint.setAlpha(alpha);
                c.drawLine(boardRect.left, boardRect.top, boardRect.right, boardRect.bottom, paint);
                c.drawLine(boardRect.left, boardRect.bottom, boardRect.right, boardRect.top, paint);
            }
            return;
        }

        boolean hitLimit = false;

        // 1.) Determine if we're moving and by how much.
        if (flingVelocity != 0)
        {
            // Each frame keeps 80 percent of the last step, truncated: a velocity of 10 moves 8,
            // 6, 4, 3 and 2 pixels, then the step of 1 ends the fling after 23 pixels. A step that
            // would leave the range pins the offset to the nearer limit instead.
            final double DECAY = 0.80;
            int deltaY = (int) (flingVelocity * DECAY);
            if (deltaY <= 1 || !MathUtils.inRange(scrollOffset.y + deltaY, -maxScroll, 0))
            {
                if (scrollOffset.y + deltaY <= -maxScroll)
                {
                    scrollOffset.y = -maxScroll;
                    hitLimit = true;
                }
                else if (scrollOffset.y + deltaY >= 0)
                {
                    scrollOffset.y = 0;
                    hitLimit = true;
                }

                flingVelocity = 0;
            }
            else
            {
                scrollOffset.y += deltaY;
                flingVelocity = deltaY;
            }
        }

        // 2.) If the scroll hit a limit, update the position of all the tokens.
        if (hitLimit)
        {
            // Token offsets are refreshed here only when the fling was pinned at a limit.
            for (Overlay t : tokens)
            {
                t.setOffset(scrollOffset.x, scrollOffset.y);
            }
        }

        // 3.) Draw all rows with the correct background.
        paint.setStyle(Paint.Style.FILL);
        boolean drewRow = false;
        boolean fill = false;
        // Rows outside the board still flip fill so each colour stays tied to row position, and
        // the loop stops at the first off-board row after a drawn one, since all later rows lie
        // further down.
        for (int i = 0; i < visibleRows; ++i)
        {
            int yPos = scrollOffset.y + boardRect.top + rowHeight * i;
            cellRect.set(boardRect.left, yPos, boardRect.right, yPos + rowHeight);
            if (!boardRect.containsRect(cellRect) && !boardRect.intersect(cellRect, scratchRect))
            {
                if (drewRow) break;
                fill = !fill;
                continue;
            }

            drewRow = true;
            paint.setColor(fill ? colorOdd : colorEven);
            paint.setAlpha(alpha);
            c.drawRect(cellRect.left, cellRect.top, cellRect.right, cellRect.bottom, paint);
            fill = !fill;
        }

        // 4.) Draw visible cell overlays.
        int rowIndex = 0;
        boolean drawRow = true;
        boolean drawLastGuess = false;
        // Each row starts with its label, so reading selected at a label decides whether that
        // row's guess and result tokens are drawn; rowIndex counts labels to stay in step with
        // rows.
        for (Overlay token : tokens)
        {
            if (isListToken(token))
            {
                drawRow = rows.get(rowIndex++).selected;
            }

            if (!drawRow) continue;

            // transformInto fills cellRect with the token's on-screen rectangle, which the clip
            // test and fade below use.
            token.transformInto(cellRect);

            // Clearing scratchRect means it only becomes valid when the token straddles the board
            // edge; a fully contained token short-circuits the intersect call and gets no fade.
            scratchRect.clear();
            if (boardRect.containsRect(cellRect) || boardRect.intersect(cellRect, scratchRect))
            {
                if (scratchRect.isValid())
                {
                    // Alpha follows the visible share of the height, capped at 255: 20 of 40
                    // pixels visible gives 20 * 256 / 40 = 128.
                    token.setAlpha(Math.min(scratchRect.height() * 256 / cellRect.height(), 255));
                }

                // Only labels carry ROW_INDEX, and their tint shows whether the row filter is on.
                if (token.getIndex() == ROW_INDEX)
                {
                    token.setTint(rowsFiltered ? Color.CYAN : Color.YELLOW);
                }

                // Once the fade is done, or while dimmed, the board alpha replaces the
                // clip-based alpha for every drawn token.
                if (alphaAnimator.isDone() || dimmed)
                {
                    token.setAlpha(alpha);
                }

                token.draw(c, paint);

                if (isGuessToken(token))
                {
                    drawLastGuess = true;
                }

            }
            else if (drawLastGuess && isGuessToken(token))
            {
                // After some guess token has been drawn, the first off-board guess token ends the
                // loop, as every later row lies below it.
                break;
            }
        }

        // 8.) Draw row dividers.
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        boolean drawDivider = false;
        // A line goes at the bottom edge of each shown row that falls inside the board, stopping
        // at the first one outside after any was drawn.
        for (int i = 1; i <= visibleRows; ++i)
        {
            int yPos = scrollOffset.y + boardRect.top + rowHeight * i;
            if (boardRect.containsY(yPos))
            {
                c.drawLine(boardRect.left, yPos, boardRect.right, yPos, paint);
                drawDivider = true;
            }
            else if (drawDivider)
            {
                break;
            }
        }

        // The dragged copy has no scroll offset and is drawn last, so it stays above the rows.
        if (draggedToken != null)
        {
            draggedToken.draw(c, tmp);
        }
    }

    /**
     * Determine board layout and cell geometry.
     * @param drawRect Bounds of available drawing area
     */
    private void layoutBoard(Rect2 drawRect)
    {
        // Layout is marked missing first, so every early return below leaves the board undrawn and
        // touches refused.
        hasLayout = false;

        // If we have nothing to do then don't do it.
        if (tokens.isEmpty()) return;

        // The borders only shrink the space used for sizing; positions start at drawRect's
        // top-left corner.
        final int HBORDERS = 8;
        final int VBORDERS = 4;
        final int MIN_CELL_SIZE = 32;
        final int MIN_TOKEN_SIZE = 20;

        int boardWidth = drawRect.width() - HBORDERS;
        int boardHeight= drawRect.height() - VBORDERS;
        int minHeight = Math.max(MIN_CELL_SIZE, MIN_TOKEN_SIZE);
        if (boardHeight < minHeight) return;

        int cellSize = MIN_CELL_SIZE;
        int tokenSize = MIN_TOKEN_SIZE;

        // If a full row doesn't fit the width, put the results on a line below the guess.
        visibleRows = 0;
        // A single line needs one cell for the label plus one per guess, then a token width per
        // result: level 4 with up to 4 results needs 32 * 5 + 20 * 4 = 240 pixels, so a width of
        // 240 or less switches to two lines.
        if ((cellSize * (getConfig().level + 1) + (tokenSize * maxRowTokens)) >= boardWidth)
        {
            // Two lines need a cell plus a token of height, the label and guesses across the top,
            // and below them a one-cell indent plus the widest result set.
            if (boardHeight < MIN_CELL_SIZE + MIN_TOKEN_SIZE) return;
            if (cellSize * (getConfig().level + 1) >= boardWidth) return;
            if (cellSize + (tokenSize * maxRowTokens) >= boardWidth) return;

            // Figure out the correct size for the tokens...
            while (true)
            {
                // Cell and token sizes grow in turn by one pixel; the first size that breaks a
                // limit is undone and growth stops, with cells capped at 270.
                ++cellSize;
                if (!((cellSize <= 270) && (cellSize + tokenSize < boardHeight) &&
                        ((cellSize * (getConfig().level + 1)) < boardWidth)))
                {
                    --cellSize;
                    break;
                }

                ++tokenSize;
                if (!((cellSize + tokenSize < boardHeight) && (cellSize + (tokenSize * maxRowTokens) < boardWidth)))
                {
                    --tokenSize;
                    break;
                }
            }

            // Insets leave a 10 percent margin inside each cell and token, truncated, e.g. 4
            // pixels for a 45-pixel cell.
            cellInset.set((int)(cellSize * 0.10), (int)(cellSize * 0.10));
            tokenInset.set((int)(tokenSize * 0.10), (int)(tokenSize * 0.10));

            Point origin = new Point(drawRect.left, drawRect.top);
            Point position = new Point();

            // hitList stays true after a hidden row's label, so the tokens up to the next label
            // are skipped; hitAnswer makes the first result of a row open its result line.
            boolean hitList = false;
            boolean hitAnswer = false;
            Iterator<Overlay> it = tokens.iterator();

            int textSize = -1;
            int rowIdx = 0;
            while (it.hasNext())
            {
                Overlay token = it.next();
                if (isListToken(token))
                {
                    hitList = true;
                    if (!rows.get(rowIdx).selected)
                    {
                        ++rowIdx;
                        continue;
                    }

                    ++visibleRows;

                    hitAnswer = false;
                    position.copyFrom(origin);
                    // The top line takes a cell of height now; a row with results moves down the
                    // token height when its first result is placed, and a row without results adds
                    // it here, so every shown row is cellSize + tokenSize tall.
                    origin.y += cellSize;

                    if (rows.get(rowIdx).total == 0)
                    {
                        origin.y += tokenSize;
                    }

                    ++rowIdx;

                    cellRect.setTopLeftPoint(position);
                    cellRect.setSize(cellSize, cellSize);
                    cellRect.insetBySize(cellInset);
                    token.setBounds(cellRect);

                    // The first shown label sets the text size for all: after setTextSize(-1) its
                    // reported size, less one, is applied to every label so they match.
                    if (textSize == -1)
                    {
                        TextDrawEntity textToken = ((TextDrawEntity) token);
                        textToken.setTextSize(-1);
                        textSize = textToken.getTextSize() - 1;
                    }

                    ((TextDrawEntity)token).setTextSize(textSize);
                    position.x += cellSize;
                    hitList = false;
                }
                else if (!hitList)
                {
                    if (isGuessToken(token))
                    {
                        cellRect.setTopLeftPoint(position);
                        cellRect.setSize(cellSize, cellSize);
                        cellRect.insetBySize(cellInset);
                        token.setBounds(cellRect);

                        position.x += cellSize;
                    }
                    else if (isResultToken(token))
                    {
                        if (!hitAnswer)
                        {
                            // The result line starts one cell in from the row's left edge, under
                            // the first guess token.
                            position.copyFrom(origin);
                            position.x += cellSize;
                            origin.y += tokenSize;
                            hitAnswer = true;
                        }

                        cellRect.setTopLeftPoint(position);
                        cellRect.setSize(tokenSize, tokenSize);
                        cellRect.insetBySize(tokenInset);
                        token.setBounds(cellRect);

                        position.x += tokenSize;
                    }
                }
            }

            // Matches the cell-plus-token height that each shown row moved the origin by.
            rowHeight = cellSize + tokenSize;
        }
        else
        {
            // Everything fits on one line; grow the cells while it still does.
            ++cellSize;
            ++tokenSize;
            boolean grow = true;
            while (grow)
            {
                // grow tests the current sizes before both are bumped: if 40/28 fits and 41/29
                // fails, the loop exits at 42/30 and the step back below lands on 40/28. If 33/21
                // already fails, the result is 32/20, which the width test above has accepted.
                grow = (cellSize <= 270) && (cellSize < boardHeight)
                && (cellSize * (getConfig().level + 1)) + (tokenSize * maxRowTokens) < boardWidth;
                ++cellSize;
                ++tokenSize;
            }

            // The loop stops one past the first size that failed, so step back to the last that fit.
            cellSize -= 2;
            tokenSize -= 2;

            cellInset.set((int)(cellSize * 0.10), (int)(cellSize * 0.10));
            tokenInset.set((int)(tokenSize * 0.10), (int)(tokenSize * 0.10));

            Point origin = new Point(drawRect.left, drawRect.top);
            Point position = new Point();

            boolean drawRow = true;
            int rowIdx = 0;
            int textSize = -1;
            // Centres the smaller result tokens in the cell: a 40-pixel cell with 28-pixel tokens
            // moves them down 6.
            int rowOffset = (cellSize - tokenSize) / 2;
            for (Overlay token : tokens)
            {
                if (isListToken(token))
                {
                    drawRow = rows.get(rowIdx).selected;
                    if (!drawRow)
                    {
                        ++rowIdx;
                        continue;
                    }

                    ++visibleRows;

                    ++rowIdx;
                    position.copyFrom(origin);
                    origin.y += cellSize;

                    cellRect.setTopLeftPoint(position);
                    cellRect.setSize(cellSize, cellSize);
                    cellRect.insetBySize(cellInset);
                    token.setBounds(cellRect);

                    // Same shared label text size rule as in the two-line layout.
                    if (textSize == -1)
                    {
                        TextDrawEntity textToken = ((TextDrawEntity) token);
                        textToken.setTextSize(-1);
                        textSize = textToken.getTextSize() - 1;
                    }

                    ((TextDrawEntity)token).setTextSize(textSize);
                    position.x += cellSize;
                }
                else if (drawRow)
                {
                    if (isGuessToken(token))
                    {
                        cellRect.setTopLeftPoint(position);
                        cellRect.setSize(cellSize, cellSize);
                        cellRect.insetBySize(cellInset);
                        token.setBounds(cellRect);

                        position.x += cellSize;
                    }
                    else if (isResultToken(token))
                    {
                        cellRect.setTopLeftPoint(position);
                        cellRect.setSize(tokenSize, tokenSize);
                        cellRect.insetBySize(tokenInset);
                        cellRect.offset(0, rowOffset);
                        token.setBounds(cellRect);

                        position.x += tokenSize;
                    }
                }
            }

            rowHeight = cellSize;
        }

        hasLayout = true;
        // maxScroll is how far the shown rows overrun the board, e.g. 10 rows of 52 on a 400-pixel
        // board give 120; the offset is then clamped back in range, as hiding rows or shrinking
        // sizes can lower it.
        maxScroll = Math.max(0, visibleRows * rowHeight - boardRect.height());
        int v = MathUtils.clampInt(scrollOffset.y, -maxScroll, 0);
        if (v != scrollOffset.y)
        {
            scrollOffset.y = v;
        }

        // The scroll offset is reapplied to every token and each alpha reset to 255, clearing edge
        // fades from earlier frames.
        updateTokenPositions();
    }

    private void relayout(Rect2 boardRect)
    {
        // Every layout in this class goes through here, so it takes the list lock around
        // layoutBoard.
        synchronized (lock)
        {
            layoutBoard(boardRect);
        }
    }

    private void showFilterMessage()
    {
        // Show a message around the touch point, within the board area extended to the left edge.
        cellRect.copyFrom(boardRect);
        cellRect.left = 0;

        // The board area is set as the message's placement area and cleared afterwards, so later
        // messages are not affected. cellRect is only scratch here, and layout and drawing
        // overwrite it.
        getMessenger().setPlacementArea(cellRect);

        // Starting and largest text sizes are scaled by the controller from the fractions given.
        int textSize = Registry.controller.scaledSize(0.035f);
        int maxSize = Registry.controller.scaledSize(0.045f);

        touchOrigin.copyFrom(currentTouch);
        getMessenger().placeSpiral(getLabel(105), 3000, 0xFF00BFFF, textSize, maxSize, touchOrigin,
                45, 180);
        getMessenger().setPlacementArea(null);
    }

    private void countFilled()
    {
        // Every visible token counts, labels and results included, so any mark makes the count
        // nonzero.
        filledCount = 0;
        for (Overlay it : tokens)
        {
            if (it.isVisible()) ++filledCount;
        }
    }

    private Overlay findTouchedToken()
    {
        // The first token in list order whose rectangle holds the touch wins; touchedIndex ends at
        // its list position, or at the list size when nothing is hit, and touchState records its
        // kind.
        touchedIndex = 0;
        touchState = TouchTarget.TOUCHED_NONE;
        Overlay touchedToken = null;

        for (Overlay it : tokens)
        {
            if (it.contains(currentTouch))
            {
                if (isListToken(it))
                {
                    touchState = TouchTarget.TOUCHED_LIST_IDX;
                }
                else if (isGuessToken(it))
                {
                    touchState = TouchTarget.TOUCHED_GUESS_TOKEN;
                }
                else if (isResultToken(it))
                {
                    touchState = TouchTarget.TOUCHED_RESULT_TOKEN;
                }
                else
                {
                    touchState = TouchTarget.TOUCHED_NONE;
                }

                touchedToken = it;
                break;
            }
            ++touchedIndex;
        }

        return touchedToken;
    }

    private void handleTouchSelection()
    {
        // Tapping a label toggles the row filter: with it on, every row is shown again; with it
        // off, only rows with a visible guess or result token stay, checked from each row's first
        // guess up to the next label.
        if (touchState == TouchTarget.TOUCHED_LIST_IDX)
        {
            if (rowsFiltered)
            {
                for (Row row : rows)
                {
                    row.selected = true;
                }
                rowsFiltered = false;
            }
            else
            {
                int rowsShown = 0;
                for (Row row : rows)
                {
                    // Only keep rows that have at least one marked token.
                    row.selected = false;
                    int tokenCount = tokens.size();
                    for (int i = row.tokenIndices[0]; i < tokenCount; ++i)
                    {
                        Overlay t = tokens.get(i);
                        if (t.getIndex() == ROW_INDEX) break;
                        if (t.isVisible())
                        {
                            row.selected = true;
                            break;
                        }
                    }

                    if (row.selected)
                    {
                        ++rowsShown;
                    }
                }

                // If no row holds a mark, all rows are restored and the filter stays off, with no
                // relayout since nothing changed.
                if (rowsShown == 0)
                {
                    for (Row row : rows)
                    {
                        row.selected = true;
                    }
                }

                rowsFiltered = rowsShown > 0;
                if (!rowsFiltered)
                {
                    return;
                }
            }

            relayout(boardRect);
        }
        else if (MathUtils.isAnyOf2(touchState, TouchTarget.TOUCHED_GUESS_TOKEN, TouchTarget.TOUCHED_RESULT_TOKEN))
        {
            // While rows are filtered, marking is refused and only the message is shown.
            if (rowsFiltered)
            {
                showFilterMessage();
                return;
            }
            else if (touchState == TouchTarget.TOUCHED_GUESS_TOKEN)
            {
                // A guess is matched on both number and colour index, so one tap sets every guess
                // with the same pair to the opposite of the tapped token's state.
                TokenDrawEntity tileToken = (TokenDrawEntity)touchedToken;
                boolean fill = !tileToken.isVisible();
                int num = tileToken.getNumIndex();
                int col = tileToken.getColorIndex();

                for (Overlay token : tokens)
                {
                    if (isGuessToken(token))
                    {
                        TokenDrawEntity another = (TokenDrawEntity)token;
                        if (num == another.getNumIndex() && col == another.getColorIndex())
                        {
                            token.setVisible(fill);
                        }
                    }
                }
            }
            else
            {
                // ---- Mark correct answers section. ----

                boolean fill = !touchedToken.isVisible();
                // Marks in a group are kept as a visible run at the group's start, so the new
                // count is the current run length plus or minus one, and it is applied to every
                // group of the same kind in all rows.
                int displayChange = fill ? 1 : -1;

                int touchedIdx = touchedIndex;
                int symbol = touchedToken.getIndex();

                // Walk back to the token in front of this group of icons.
                while (tokens.get(touchedIdx).getIndex() == symbol) --touchedIdx;

                // How many of this key icons are visible? We'll use this value to change the
                // visible state for every group of the same icons.
                int tokenCount = tokens.size();
                // The walk back stops on the guess or other-kind result in front of the group, so
                // counting starts at the group's first token.
                int visibleCount = 0;
                for (int n = touchedIdx + 1; n < tokenCount; ++n)
                {
                    Overlay t = tokens.get(n);
                    if (symbol != t.getIndex() || !t.isVisible()) break;
                    ++visibleCount;
                }

                // Example: in a group of three with one shown, tapping a hidden one gives stopAt
                // 2, so each group of two or more shows two and smaller groups are cleared;
                // tapping the shown one gives stopAt 0 and clears every group of that kind.
                int stopAt = visibleCount + displayChange;
                int groupSize = 0;

                // Show the first icons of each group that is large enough and hide the rest.
                for (int index = 0; index < tokenCount; ++index)
                {
                    Overlay t = tokens.get(index);
                    if (t.getIndex() == symbol)
                    {
                        groupSize = 0;
                        int next = index;
                        while (next < tokenCount && tokens.get(next).getIndex() == symbol)
                        {
                            ++next;
                            ++groupSize;
                        }

                        if (groupSize >= stopAt)
                        {
                            int remaining = stopAt;
                            while (remaining != 0)
                            {
                                tokens.get(index).setVisible(true);
                                --remaining;
                                ++index;
                            }
                        }

                        // The rest of the group is hidden and index ends past it, so the for
                        // loop's increment skips the next token, which is of another kind.
                        while (index < tokenCount && tokens.get(index).getIndex() == symbol)
                        {
                            tokens.get(index).setVisible(false);
                            ++index;
                        }
                    }
                }
            }

            countFilled();
        }
        else if (touchState == TouchTarget.TOUCHED_NONE)
        {
            // Only the double tap on empty space in onTouchUp leads here; it hides every token,
            // labels included, before showing the message.
            for (Overlay token : tokens)
            {
                token.setVisible(false);
            }

            filledCount = 0;

            cellRect.copyFrom(boardRect);
            cellRect.left = 0;
            getMessenger().setPlacementArea(cellRect);

            int textSize = Registry.controller.scaledSize(0.035f);
            int maxSize = Registry.controller.scaledSize(0.045f);

            touchOrigin.copyFrom(currentTouch);
            getMessenger().placeSpiral(getLabel(106), 3000, Color.WHITE, textSize, maxSize, touchOrigin,
                    45, 180);
            getMessenger().setPlacementArea(null);
        }
    }

    private void onTouchDown()
    {
        // A press stops any fling, leaves scroll mode by zeroing touchDown.x and restarts the
        // timer that the long-press and tap tests read. A miss leaves touchedToken as it was;
        // touch up has already cleared it.
        touchDown.x = 0;
        flingVelocity = 0;
        touchTimer.reset(20);
        Overlay touchedToken = findTouchedToken();
        if (touchedToken != null)
        {
            this.touchedToken = touchedToken;
        }
    }

    private void onTouchMove()
    {
        // During a drag the copy follows the finger with its bottom-right corner at the touch
        // point, so the finger does not cover it.
        if (!rowsFiltered && draggedToken != null)
        {
            // Move it around!!
            draggedToken.transformInto(cellRect);
            cellRect.moveTo(currentTouch.x - cellRect.width(), currentTouch.y - cellRect.height());

            draggedToken.setBounds(cellRect);

            touchedToken.transformInto(cellRect);
            // The finger's side of the original token picks what the drop matches: right of its
            // right edge keeps only the number, otherwise only the colour; if the chosen value is
            // -1, both stay as copied.
            int adx = currentTouch.x - cellRect.right;

            int num = ((TokenDrawEntity)touchedToken).getNumIndex();
            int col = ((TokenDrawEntity)touchedToken).getColorIndex();
            draggedToken.setNumIndex(num);
            draggedToken.setColorIndex(col);

            if (adx > 0)
            {
                if (num != -1)
                {
                    draggedToken.setColorIndex(-1);
                }
            }
            else
            {
                if (col != -1)
                {
                    draggedToken.setNumIndex(-1);
                }
            }
            return;
        }

        touchTimer.advance();
        // Counts as still when the largest move between two events stayed under 25 pixels on each
        // axis.
        boolean heldStill = maxDrag.width < 25 && maxDrag.height < 25;
        // A long press on a guess token, past touchTimer.unitsFor(700) with the sound setting on,
        // starts a drag from a half-transparent copy at least 60 pixels square, with no scroll
        // offset so it follows screen coordinates.
        if (!rowsFiltered && touchedToken != null && isGuessToken(touchedToken) && heldStill &&
                touchTimer.getCount() > touchTimer.unitsFor(700) && getConfig().sound)
        {
            // Initial drag token setup.
            draggedToken = ((TokenDrawEntity) touchedToken).clone();
            draggedToken.setAlpha(128);
            draggedToken.setOffset(0, 0);
            draggedToken.transformInto(cellRect);
            cellRect.setSize(Math.max(cellRect.width(), 60), Math.max(cellRect.height(), 60));
            draggedToken.setBounds(cellRect);
            return;
        }

        // The first move only arms scrolling, once maxDrag's squared length passes 100, by
        // dropping the touched token and storing the point in touchDown; later moves shift the
        // offset by the vertical step since that point, clamped to the range.
        if (isScrolling())
        {
            // A horizontal jump of 60 pixels or more since the last point is ignored, and
            // touchDown keeps the older point.
            if (Math.abs(touchDown.x - currentTouch.x) >= 60) return;

            boolean scroll = false;
            int deltaY = (currentTouch.y - touchDown.y);
            if (MathUtils.inRange(scrollOffset.y + deltaY, -maxScroll, 0))
            {
                scrollOffset.y += deltaY;
                scroll = true;
            }
            else if (scrollOffset.y + deltaY <= -maxScroll)
            {
                scrollOffset.y = -maxScroll;
                scroll = true;
            }
            else if (scrollOffset.y + deltaY >= 0)
            {
                scrollOffset.y = 0;
                scroll = true;
            }

            if (scroll)
            {
                updateTokenPositions();
            }
        }
        else
        {
            if (maxDrag.distanceSquared(0, 0) <= 100) return;

            if (touchedToken != null)
            {
                touchedToken.setTint(0);
                touchedToken = null;
            }
        }
        touchDown.copyFrom(currentTouch);
    }

    private void onTouchUp()
    {
        if (draggedToken != null)
        {
            // The drop sets every guess whose number matches, or whose colour matches if the
            // number was cleared, to the opposite of the copy's visibility, which came from the
            // original token.
            boolean fill = !draggedToken.isVisible();

            int num = draggedToken.getNumIndex();
            if (num != -1)
            {
                for (Overlay token : tokens)
                {
                    if (isGuessToken(token))
                    {
                        TokenDrawEntity another = (TokenDrawEntity) token;
                        if (num == another.getNumIndex())
                        {
                            token.setVisible(fill);
                        }
                    }
                }
            }
            else
            {
                int col = draggedToken.getColorIndex();
                for (Overlay token : tokens)
                {
                    if (isGuessToken(token))
                    {
                        TokenDrawEntity another = (TokenDrawEntity) token;
                        if (col == another.getColorIndex())
                        {
                            token.setVisible(fill);
                        }
                    }
                }
            }

            draggedToken = null;
            countFilled();
        }
        else
        {
            // Without a drag, a release before unitsFor(500) is a tap: it must land on the pressed
            // token, or, on empty space while marks exist, be the second of two empty-space taps
            // within 800 milliseconds.
            touchTimer.advance();
            if (touchTimer.getCount() < touchTimer.unitsFor(500) )
            {
                Overlay t = findTouchedToken();
                if (t != null && t == touchedToken)
                {
                    handleTouchSelection();
                }
                else if (t == null && touchState == TouchTarget.TOUCHED_NONE && filledCount > 0)
                {
                    long touchTime = System.currentTimeMillis();
                    if (touchTime - lastTouchTime < 800 && lastTouchState == TouchTarget.TOUCHED_NONE)
                    {
                        if (rowsFiltered)
                        {
                            showFilterMessage();
                        }
                        else
                        {
                            handleTouchSelection();
                        }
                    }
                }
            }
        }

        // Per-gesture state is reset here, and the release time and kind are kept for the next
        // double-tap test.
        if (touchedToken != null)
        {
            touchedToken.setTint(0);
        }
        touchedToken = null;
        currentTouch.reset();
        touchCount = 0;
        flingTracker.clear();
        maxDrag.clear();

        lastTouchTime = System.currentTimeMillis();
        lastTouchState = touchState;
    }

    private boolean isScrolling()
    {
        // touchDown.x is zeroed on press and set from the touch point once a move arms scrolling.
        return touchDown.x != 0;
    }

    private FloatingTextManager getMessenger()
    {
        return Registry.textManager;
    }

    private void updateTokenPositions()
    {
        // Every token shares one scroll offset; alpha is reset because drawBoard fades only tokens
        // that straddle the board edge.
        for (Overlay t : tokens)
        {
            t.setOffset(scrollOffset.x, scrollOffset.y);
            t.setAlpha(255);
        }
    }

    /**
     * Returns the number of marked result tokens of the given kind in the specified row.
     * @param row      Row of interest, negative values count back from the last row.
     * @param kind     Index of the result token kind to count.
     * @return Number of marked tokens, or -1 if the row has no token of that kind.
     */
    public int countMarksInRow(int row, int kind)
    {
        final int NO_TOKEN = -1; // Needs to be a value unique from a properly weighted score value.
        // A negative row counts from the end, so -1 is the last row.
        if (row < 0)
        {
            row += rows.size();
        }

        if (row >= rows.size()) return NO_TOKEN;

        int[] rowTokens = rows.get(row).tokenIndices;

        // Scanning starts at the last guess token and runs through the row's results until the
        // next label or the list end.
        int tokenIdx = rowTokens[rowTokens.length-1];

        int matchCount = 0;
        boolean kindFound = false;
        int maxToken = tokens.size();

        while (tokenIdx < maxToken && tokens.get(tokenIdx).getIndex() != ROW_INDEX)
        {
            if (tokens.get(tokenIdx).getIndex() == kind)
            {
                if (tokens.get(tokenIdx).isVisible()) ++matchCount;
                kindFound = true;
            }
            ++tokenIdx;
        }

        return kindFound ? matchCount : NO_TOKEN;
    }

    @Override
    public void setBoard(Rect2 clipRect)
    {
        // A null rectangle drops the layout and empties the board, which refuses touches until a
        // new one is set.
        if (clipRect == null)
        {
            hasLayout = false;
            boardRect.clear();
        }
        else
        {
            // The cached gradient belongs to the old bounds, so it is dropped for drawBoard to
            // rebuild.
            gradient = null;
            boardRect.copyFrom(clipRect);
            relayout(boardRect);
            if (pendingRow != -1)
            {
                scrollToRow(pendingRow);
                pendingRow = -1;

                // A filter that was on is worked out again for the rows as they now stand.
                if (rowsFiltered)
                {
                    // Clearing rowsFiltered makes handleTouchSelection recompute the filter for
                    // the new layout instead of turning it off.
                    touchState = TouchTarget.TOUCHED_LIST_IDX;
                    rowsFiltered = false;
                    handleTouchSelection();
                }
            }
        }
    }

    @Override
    public void setPaused(boolean paused)
    {
        disabled = paused;
    }

    @Override
    public boolean isPaused()
    {
        return disabled;
    }

    @Override
    public boolean onTouch(int touchAction, Point touch)
    {
        // Input is refused until layout succeeds, and while dimmed or paused.
        if (!hasLayout)
        {
            return false;
        }

        if (dimmed || disabled)
        {
            return false;
        }

        int x = touch.x;
        int y = touch.y;

        // Movement is measured between consecutive events of one gesture; the first event after a
        // release has no previous point, since touchCount is then zero.
        if (touchCount > 0)
        {
            int dx = Math.abs(x - currentTouch.x);
            int dy = Math.abs(y - currentTouch.y);
            flingTracker.adjust(dx, dy);
            maxDrag.width = Math.max(maxDrag.width, dx);
            maxDrag.height = Math.max(maxDrag.height, dy);
        }

        ++touchCount;
        currentTouch.setXY(x, y);

        if (touchAction == MotionEvent.ACTION_DOWN)
        {
            onTouchDown();
        }
        else if (touchAction == MotionEvent.ACTION_UP)
        {
            onTouchUp();
        }
        else if (touchAction == MotionEvent.ACTION_MOVE)
        {
            onTouchMove();
        }

        return true;
    }

    public boolean getTokenRect(int row, Rect2 out, int[] values, int kind)
    {
        // Shorthand for the first token of the given kind in the row.
        return getTokenRectAt(row, out, values, kind, 0);
    }

    public boolean getTokenRectAt(int row, Rect2 out, int[] values, int kind, int index)
    {
        if (row < 0)
        {
            // A negative row counts from the end, as in countMarksInRow.
            row += rows.size();
        }

        if (row >= rows.size()) return false;

        Row r = rows.get(row);
        // kind ROW_INDEX returns the row's label, which sits just before the first guess token.
        // A kind of 0 returns guess token index. Any other value returns the index-th result
        // token, counting from 0, whose index equals kind.
        if (kind == ROW_INDEX)
        {
            tokens.get(r.tokenIndices[0] - 1).transformInto(out);
            return true;
        }

        if (kind == 0)
        {
            // The loop works as a bounds check on index: anything outside 0 to level - 1 falls
            // through to false.
            for (int i = 0; i < r.tokenIndices.length; ++i)
            {
                if (i == index)
                {
                    tokens.get(r.tokenIndices[i]).transformInto(out);
                    // values must hold at least two entries: the primary, then the secondary colour.
                    if (values != null)
                    {
                        values[0] = tokens.get(r.tokenIndices[i]).getPrimaryColor();
                        values[1] = tokens.get(r.tokenIndices[i]).getSecondaryColor();
                    }
                    return true;
                }
            }
        }
        else
        {
            // Results are walked as in countMarksInRow, counting tokens of the kind, shown or not,
            // until the index-th one.
            int tokenIdx = r.tokenIndices[r.tokenIndices.length-1];
            int maxToken = tokens.size();
            int matchCount = 0;
            while (tokenIdx < maxToken && tokens.get(tokenIdx).getIndex() != ROW_INDEX)
            {
                if (tokens.get(tokenIdx).getIndex() == kind)
                {
                    if (matchCount++ == index)
                    {
                        tokens.get(tokenIdx).transformInto(out);
                        if (values != null)
                        {
                            values[0] = tokens.get(tokenIdx).getPrimaryColor();
                            values[1] = tokens.get(tokenIdx).getSecondaryColor();
                        }
                        return true;
                    }
                }
                ++tokenIdx;
            }
        }
        return false;
    }

    @Override
    public boolean draw(Canvas canvas, Paint tmp)
    {
        // Holding the list lock here keeps addRow and layout from changing the lists in the middle
        // of a frame.
        synchronized (lock)
        {
            drawBoard(canvas, tmp);
            return true;
        }
    }

    /**
     * Submits an answer to the bulls and cows logic.
     * @param num Selected number of the guessed sequence.
     * @param col Selected color of the guessed sequence.
     * @return Returns true if sequence was valid, else false.
     */
    public boolean submitGuess(int[] num, int[] col, int seconds)
    {
        // A null number array skips the logic and builds a row from the logic's data for the next
        // row index; otherwise a row is added only when addGuess accepts the guess.
        if (num == null || logic.addGuess(num, col, seconds))
        {
            addRow();
            return true;
        }

        return false;
    }

    @Override
    public void startAnimation()
    {
        // Restarts the board alpha tween, which drawBoard steps once per frame.
        alphaAnimator.configure(0, 80, 6, 0.1f);
    }

    @Override
    public void setFading(boolean fadeIn)
    {
        if (fadeIn)
        {
            // The two branches configure the tween with 80 and 255 in opposite order and with
            // opposite step signs.
            alphaAnimator.configure(255, 80, -6, -0.2f);
        }
        else
        {
            alphaAnimator.configure(80, 255, 6, 0.2f);
        }

        // While dimmed, touches are refused and the board alpha is applied to every drawn
        // token.
        dimmed = fadeIn;
    }

    @Override
    public void release()
    {
        // Drops the pressed token, scroll mode and any drag, so no half-finished gesture carries
        // into the next press.
        touchedToken = null;
        touchDown.x = 0;
        draggedToken = null;
    }

    @Override
    public boolean isFinished()
    {
        // The board never reports itself finished.
        return false;
    }

    /**
     * Adds a new hint row to board. Display result for the last guess made.
     */
    public void addRow()
    {
        synchronized (lock)
        {
            // Tokens are appended in a fixed order: label, one guess per level, then exact dots,
            // filled arcs, open arcs, highlighted reticles and plain reticles, so each result kind
            // forms one run that marking and counting depend on.
            Row row = new Row();
            rows.add(row);
            row.tokenIndices = new int[getConfig().level];
            // Labels use at least two digits: the seventh row reads 07 and the hundredth 100.
            String rowTitle = String.format("%02d", rows.size());
            TextDrawEntity textToken = new TextDrawEntity();
            textToken.setText(rowTitle);
            textToken.setIndex(ROW_INDEX);
            tokens.add(textToken);

            final int idx = rows.size()-1;
            row.exactCount = logic.exactAt(idx);
            row.firstMisplacedCount = logic.firstMisplacedAt(idx);
            row.secondMisplacedCount = logic.secondMisplacedAt(idx);
            row.firstColorMatchCount = logic.firstColorMatchesAt(idx);
            row.secondColorMatchCount = logic.secondColorMatchesAt(idx);
            int[] nums = logic.colorsAt(idx);
            int[] cols = logic.secondColorsAt(idx);

            for (int i = 0; i < getConfig().level; ++i)
            {
                TokenDrawEntity token = new TokenDrawEntity();
                token.setNumIndex(nums[i]);
                // Colour indices are set only when the sound setting is on, the same flag that
                // allows long-press drags.
                if (getConfig().sound)
                {
                    token.setColorIndex(cols[i]);
                }
                // The guess's list position is recorded before it is added, so it equals its index
                // in tokens.
                row.tokenIndices[i] = tokens.size();
                tokens.add(token);
            }

            if (row.exactCount > 0)
            {
                for (int i = 0; i < row.exactCount; ++i)
                {
                    TargetDot token = new TargetDot();
                    tokens.add(token);
                }
            }

            if (row.firstMisplacedCount > 0)
            {
                for (int i = 0; i < row.firstMisplacedCount; ++i)
                {
                    ArcShade token = new ArcShade();
                    token.setFilled(true);
                    tokens.add(token);
                }
            }

            if (row.secondMisplacedCount > 0)
            {
                for (int i = 0; i < row.secondMisplacedCount; ++i)
                {
                    ArcShade token = new ArcShade();
                    token.setFilled(false);
                    tokens.add(token);
                }
            }

            if (row.firstColorMatchCount > 0)
            {
                for (int i = 0; i < row.firstColorMatchCount; ++i)
                {
                    Reticle token = new Reticle();
                    token.setHighlighted(true);
                    tokens.add(token);
                }
            }

            if (row.secondColorMatchCount > 0)
            {
                for (int i = 0; i < row.secondColorMatchCount; ++i)
                {
                    Reticle token = new Reticle();
                    token.setHighlighted(false);
                    tokens.add(token);
                }
            }

            row.total = row.exactCount + row.firstMisplacedCount + row.secondMisplacedCount + row.firstColorMatchCount + row.secondColorMatchCount;
            // No layout is done here; the new tokens get bounds only once refresh or setBoard lays
            // the board out.
            maxRowTokens = Math.max(maxRowTokens, row.total);
        }
    }

    /**
     * Sends a new puzzle to the solver.
     */
    public void resetSolver()
    {
        logic.generateSecret(-1);
    }

    /**
     * Returns the underlying solver being used by the board.
     */
    public GameBoard getLogic()
    {
        return logic;
    }

    public int getFilledCount()
    {
        return filledCount;
    }

    public Rect2 getBoardRect()
    {
        // Returns the live rectangle itself, so callers see later setBoard changes.
        return boardRect;
    }

    /**
     * Refreshes the board display. Shows all rows again, lays the board out to current settings,
     * then scrolls to the last row.
     */
    public void refresh()
    {
        // With rows filtered, a label touch while rowsFiltered is still true turns the filter off,
        // so every row is shown before the relayout.
        if (rowsFiltered)
        {
            touchState = TouchTarget.TOUCHED_LIST_IDX;
            handleTouchSelection();
        }

        relayout(boardRect);
        // With no rows, index -1 gives a positive offset that the clamp turns into 0.
        scrollToRow(rows.size()-1);
    }
}
