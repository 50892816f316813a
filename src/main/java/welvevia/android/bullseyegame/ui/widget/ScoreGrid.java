package welvevia.android.bullseyegame.ui.widget;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.sql.Timestamp;
import java.util.Locale;

import welvevia.android.bullseyegame.R;
import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.geometry.Size;
import welvevia.android.bullseyegame.geometry.Strings;
import welvevia.android.bullseyegame.geometry.Tween;
import welvevia.android.bullseyegame.data.ScoreBoard;
import welvevia.android.bullseyegame.data.ScoreData;

/**
 * A special widget which shows the top scores in grid format.
 */
public class ScoreGrid extends Widget {

  // The grid used in "normal" presentation for the scores
  private final ItemGrid normalRows;
  // The grid used in the compact presentation for the scores, without the hits column
  private final ItemGrid compactRows;

  /**
   * Scratch rectangle shared by every ImagePairDrawer and rewritten on each draw call.
   */
  private final RectF tmpRect = new RectF();
  private Bitmap humanBitmap = null;
  private Bitmap computerBitmap = null;
  private Bitmap bronzeTrophyBitmap = null;
  private Bitmap goldTrophyBitmap = null;
  private Bitmap numberStyleBitmap = null;
  private Bitmap numberStyleColBitmap = null;
  private Bitmap headerStyleBitmap = null;

  /**
   * The score boards to use in the lists - directions and tiles
   */
  private ScoreBoard[] boards = null;
  /**
   * Entry i pairs boards[i] with score list styleOrder[i]. Boards 0 to 2 show direction styles 0,
   * 1 and 2, and boards 3 and 4 show tile styles 0 and 1. Both arrays must keep length 5.
   */
  private int[] styleOrder = {0,1,2,0,1};

  private boolean compactLayout = false;

  private Widget detailView = null;

  /**
   * Index into boards and styleOrder of the scoreboard on show, or -1 before the first selection.
   */
  private int currentBoard = -1;

  /**
   * Row of the active grid whose details are shown, or -1 when none is.
   */
  private int selectedRow = -1;

  final private Tween animator = new Tween();

  // Constructor

  public ScoreGrid(int id) {
    super(id);
    boards = new ScoreBoard[5];
    boards[0] = boards[1] = boards[2] = Registry.gameData.directions;
    boards[3] = boards[4] = Registry.gameData.tiles;
    normalRows = new ItemGrid(-1);
    compactRows = new ItemGrid(-1);
  }


  // --------------------------------- Class-specific Methods ---------------------------------- //

  private class ImagePairDrawer implements ImageCell.Drawer {

    private Bitmap image = null;
    private Bitmap secondImage = null;
    private boolean centered = false;

    ImagePairDrawer() {}

    ImagePairDrawer(Bitmap image) {
      this.image = image;
    }

    /**
     * With two images, each gets half the inset width. For bounds 48 wide, the safe region is 40
     * and each image is 20 wide. The first starts at left + 4 and the second 24 further on, at
     * left + 28. A single centred image is also 20 wide and starts at left + 10.
     */
    @Override
    public void draw(Canvas canvas, Paint paint, Rect2 bounds) {
      paint.setStyle(Paint.Style.FILL);
      bounds.copyToRectF(tmpRect);
      tmpRect.inset(4, 4);
      float safeRegion = tmpRect.width();
      if (secondImage == null) {
        if (centered) {
          tmpRect.inset(safeRegion / 4, 0);
          tmpRect.offsetTo(bounds.left + safeRegion / 4, bounds.top + 4);
        }
        canvas.drawBitmap(image, null, tmpRect, paint);
      } else {
        tmpRect.inset(safeRegion / 4, 0);
        tmpRect.offsetTo(bounds.left + 4, bounds.top + 4);
        canvas.drawBitmap(image, null, tmpRect, paint);
        tmpRect.offset(safeRegion / 2 + 4, 0);
        canvas.drawBitmap(secondImage, null, tmpRect, paint);
      }
    }

    void setCentered(boolean mode) {
      centered = mode;
    }

    public void setImage(Bitmap bmp) {
      image = bmp;
    }

    void setSecondImage(Bitmap bmp) {
      secondImage = bmp;
    }
  }

  /**
   * Fill a row with a stored score
   * @param index the row to be filled
   * @param entry  the score data
   */
  private void fillRow(int index, ScoreData entry) {
    normalRows.getCell(index, 0).setText(entry.name);
    // Locale.ENGLISH keeps ASCII digits whatever the device locale.
    normalRows.getCell(index, 1).setText(String.format(Locale.ENGLISH, "%d/%d", entry.hitCount, entry.missCount));
    ImageCell cell = (ImageCell)normalRows.getCell(index, 2);
    ImagePairDrawer drawer = (ImagePairDrawer)cell.getDrawer();
    // Drawers are reused when rows are refilled, so centring and the second image are reset on
    // every fill.
    drawer.setCentered(false);
    drawer.setImage(entry.hitFlag == 0 ? numberStyleBitmap : numberStyleColBitmap);
    normalRows.getCell(index, 3).setText(String.valueOf(entry.hits));
    cell = (ImageCell) normalRows.getCell(index, 4);
    drawer = (ImagePairDrawer)cell.getDrawer();
    drawer.setSecondImage(null);
    // Categories 5 and 10 get a bronze or gold trophy. Other entries show a player icon, with a
    // second icon for rank 2 (computer) or rank 3 (human).
    if (entry.category == 5) {
      drawer.setImage(bronzeTrophyBitmap);
      // A single icon is narrowed and centred only in the normal layout. The compact layout
      // stretches it over the whole cell.
      drawer.setCentered(!compactLayout);
    } else if (entry.category == 10) {
      drawer.setImage(goldTrophyBitmap);
      drawer.setCentered(!compactLayout);
    } else {
      drawer.setImage(humanBitmap);
      drawer.setCentered(!compactLayout);
      if (entry.rank == 2) {
        drawer.setSecondImage(computerBitmap);
      } else if (entry.rank == 3) {
        drawer.setSecondImage(humanBitmap);
      }
    }
    normalRows.getCell(index, 5).setText(Strings.formatDuration(entry.playTime));
    normalRows.getCell(index, 6).setText(Strings.formatThousands(entry.score));
  }

  private void setRowAlpha(ItemGrid grid, int row, int alpha) {
    for (int c = 0; c < grid.getColumnCount(); ++c)
      grid.getCell(row, c).setAlpha(alpha);
  }

  /**
   * Show the scores in the grids, which use two different layouts. The layout
   * used depends on the shape of the screen.
   * @param scoreData array of scores to be presented in the grid
   */
  private void populate(ScoreData[] scoreData) {
    // Narrow screens use the compact grid, which drops the hits column.
    compactLayout = Registry.screen.isNotWide();
    // This needs detailView set beforehand, since it is written to unconditionally.
    resetSelection();
    for (int i = 0; i < scoreData.length; ++i) {
      // Cells are created once per row, and the same instances go into both grids, so filling
      // normalRows also fills compactRows. compactRows skips the hits column, so normal columns 4 to 6
      // are compact columns 3 to 5.
      if (normalRows.getCell(i, 0) == null) {
        GradientTextView gtv = new GradientTextView(-1);
        normalRows.setCell(i, 0, gtv);
        compactRows.setCell(i, 0, gtv);
        gtv = new GradientTextView(-1);
        gtv.setText("#/##");
        normalRows.setCell(i, 1, gtv);
        compactRows.setCell(i, 1, gtv);
        ImageCell ic = new ImageCell(-1);
        ic.setDrawer(new ImagePairDrawer());
        normalRows.setCell(i, 2, ic);
        compactRows.setCell(i, 2, ic);
        gtv = new GradientTextView(-1);
        normalRows.setCell(i, 3, gtv);
        ic = new ImageCell(-1);
        ic.setDrawer(new ImagePairDrawer());
        normalRows.setCell(i, 4, ic);
        compactRows.setCell(i, 3, ic);
        gtv = new GradientTextView(-1);
        gtv.setLabelKey(119);
        normalRows.setCell(i, 5, gtv);
        compactRows.setCell(i, 4,gtv);
        gtv = new GradientTextView(-1);
        gtv.setLabelKey(116);
        normalRows.setCell(i, 6, gtv);
        compactRows.setCell(i, 5, gtv);
      }
      // Rows without a positive score are disabled and not refilled, so they keep whatever text
      // they held before.
      boolean enabled = scoreData[i].score > 0;
      normalRows.setRowVisible(i, enabled);
      compactRows.setRowVisible(i, enabled);
      if (enabled)
        fillRow(i, scoreData[i]);
    }
    normalRows.setContentBounds(null);
    compactRows.setContentBounds(null);
  }

  private void setRowTint(ItemGrid grid, int row, int color) {
    for (int c = 0; c < grid.getColumnCount(); ++c) {
      Widget cell = grid.getCell(row, c);
      // Only cells that carry text are recoloured.
      if (cell.getText() != null) {
        cell.setTextColor(color);
        cell.setAccentColor(color);
      }
    }
  }

  private ItemGrid activeGrid() {
    return compactLayout ? compactRows : normalRows;
  }

  private void loadBitmaps() {
    // humanBitmap acts as the once-only guard and is set before selectBoard(-1) runs below. Both
    // grids get 10 rows, with 7 normal and 6 compact columns.
    if (humanBitmap == null) {
      Resources r = Registry.activity.getResources();
      humanBitmap = BitmapFactory.decodeResource(r, R.drawable.human_player);
      computerBitmap = BitmapFactory.decodeResource(r, R.drawable.computer_ai);
      bronzeTrophyBitmap = BitmapFactory.decodeResource(r, R.drawable.trophy_bronze);
      goldTrophyBitmap = BitmapFactory.decodeResource(r, R.drawable.trophy_gold2);
      numberStyleBitmap = BitmapFactory.decodeResource(r, R.drawable.game_style_num);
      numberStyleColBitmap = BitmapFactory.decodeResource(r, R.drawable.game_style_num_col);
      headerStyleBitmap = BitmapFactory.decodeResource(r, R.drawable.game_style_header);
      normalRows.resetGrid(10, 7);
      compactRows.resetGrid(10, 6);
      normalRows.setColumnEdges(0.35f, 0.45f, 0.5f, 0.6f, 0.73f, 0.86f, 1);
      compactRows.setColumnEdges( 0.45f, 0.55f, 0.6f, 0.7f, 0.86f, 1);
      Widget w = new GradientTextView(-1);
      w.setLabelKey(316);
      w.setTextColor(Color.YELLOW);
      w.setAccentColor(Color.YELLOW);
      normalRows.setHeaderCell(0, w);
      compactRows.setHeaderCell(0, w);
      w = new GradientTextView(-1);
      w.setText("#/##");
      w.setTextColor(Color.YELLOW);
      w.setAccentColor(Color.YELLOW);
      normalRows.setHeaderCell(1, w);
      compactRows.setHeaderCell(1, w);
      ImageCell cell = new ImageCell(-1);
      cell.setDrawer(new ImagePairDrawer(headerStyleBitmap));
      normalRows.setHeaderCell(2, cell);
      compactRows.setHeaderCell(2, cell);
      w = new GradientTextView(-1);
      w.setTextColor(Color.YELLOW);
      w.setAccentColor(Color.YELLOW);
      w.setLabelKey(317);
      normalRows.setHeaderCell(3, w);
      w = new GradientTextView(-1);
      // Blank header above the player and trophy column.
      normalRows.setHeaderCell(4, w);
      compactRows.setHeaderCell(3, w);
      w = new GradientTextView(-1);
      w.setTextColor(Color.YELLOW);
      w.setAccentColor(Color.YELLOW);
      w.setLabelKey(119);
      normalRows.setHeaderCell(5, w);
      compactRows.setHeaderCell(4, w);
      w = new GradientTextView(-1);
      w.setTextColor(Color.YELLOW);
      w.setAccentColor(Color.YELLOW);
      w.setLabelKey(116);
      normalRows.setHeaderCell(6, w);
      compactRows.setHeaderCell(5, w);
      normalRows.setColors(startColor, gradientEnd);
      compactRows.setColors(startColor, gradientEnd);
      normalRows.setFillAlpha(160);
      compactRows.setFillAlpha(160);
      // This picks the first scoreboard with scores. populate() resets detailView, so it must
      // already be set.
      selectBoard(-1);
    }
  }

  /**
   * Reset the ScoreGrid to no selected entry
   */
  private void resetSelection() {
    // Replace detail view text with a fixed label
    detailView.setText(getLabel(323));
    detailView.setContentBounds(null);
    if (selectedRow != -1) {
      setRowTint(compactRows, selectedRow, Color.WHITE);
      setRowTint(normalRows, selectedRow, Color.WHITE);
    }
    selectedRow = -1;
  }

  /**
   * Put details of the row in details view
   */
  @SuppressLint("DefaultLocale")
  public void showRow(int row, boolean animate) {
    // Restores the tint and opacity of any previous selection before the new row is tinted.
    clearSelection();

    selectedRow = row;
    ItemGrid grid = activeGrid();
    int tint = Color.argb(255, 255, 127, 80);
    setRowTint(grid, row, tint);
    // Needs currentBoard set. The row indexes the same list that populate last showed.
    ScoreData s = boards[currentBoard].scores[styleOrder[currentBoard]][row];
    String t = new Timestamp(s.timestamp).toString();
    t = t.substring(0, 16);  // Trim off the seconds and milliseconds
    // The compact grid has no hits column, so the hit count goes into the details instead.
    if (compactLayout) {
      String token = " * " + getLabel(317)
          + String.format(": %d", s.hits);
      t += token;
    }
    // The guard also avoids a division by zero. The average is truncated, e.g. a playTime of 100
    // over 3 hits gives 33.
    if (s.hits > 2) {
      // Show average time per hit
      int averageTime = s.playTime / s.hits;
      String token = " * " + getLabel(289)
        + ": " + Strings.formatDuration(averageTime);
      t += token;
    }

    // Show set count, window and target count
    if (s.category > 1) {
      // Integer division, e.g. 23 hits in category 5 gives 4.
      String token = " * " + getLabel(290)
          + String.format(": %d", s.hits / s.category);
      t += token;
      token = " * " + getLabel(324)
          + ": " + Strings.formatDuration(s.expiryTime);
      t += token;
      token = " * " + getLabel(325)
          + String.format(": %d", s.limit);
      t += token;
    }
    detailView.setText(t);
    detailView.setContentBounds(null);
    if (animate) {
      // Starts a repeating alpha tween from 255. draw() applies its value to the row and stops it
      // after four cycles.
      animator.configure(255f, 0, -8f, 0);
      animator.setRepeat(true);
    } else {
      // Without animation, the row is shown at full opacity at once.
      animator.complete();
      setRowAlpha(grid, row, 255);
    }
  }

  // ----------------------- Abstract Methods Implementation ----------------------- //

  @Override
  public void draw(Canvas c) {
    ItemGrid grid = activeGrid();
    // Layout runs whenever isLayoutValid() is false and ends with markLayoutValid(). Bounds are screen
    // fractions, e.g. a left of 0.1 on a 1080-pixel width gives 108.
    if (!isLayoutValid()) {
      Size s = Registry.screen;
      bounds.setTopLeft((int)(boundsRect.left * s.width), (int)(boundsRect.top * s.height));
      bounds.setBottomRight((int)(boundsRect.right * s.width), (int)(boundsRect.bottom * s.height));
      normalRows.setOuterBounds(boundsRect);
      compactRows.setOuterBounds(boundsRect);
      normalRows.setContentBounds(null);
      compactRows.setContentBounds(null);
      // populate(), run inside selectBoard, clears selectedRow, so it is saved here and shown again
      // afterwards.
      int savedRow = selectedRow;
      loadBitmaps();
      // Step back so that selectBoard(-1) picks the current scoreboard again
      currentBoard--;
      selectBoard(-1);
      // Re-read because populate may switch between the compact and normal grids.
      grid = activeGrid();
      for (int i = 0; i < grid.getColumnCount(); ++i)
        grid.getHeaderCell(i).refresh();
      grid.setContentBounds(null);
      detailView.setContentBounds(null);
      markLayoutValid();
      if (savedRow != -1)
        showRow(savedRow, !animator.isDone());
    }
    grid.draw(c);
    // The tween only changes selectedRow, which must be valid while it runs.
    if (!animator.isDone()) {
      animator.step();
      setRowAlpha(grid, selectedRow, animator.getRoundedValue());
      if (animator.getCycleCount() == 4)
        animator.complete();
    }
  }

  public void setDetailView(Widget w) {
    detailView = w;
  }

  @Override
  public boolean onTouchEvent(MotionEvent evt) {
    ItemGrid grid = activeGrid();
    int row = 0;
    // Only a finger-down that the grid accepts can select a row. grid.getValue() is read
    // as a 1-based row. Values outside 1 to the row count, or hidden rows, are ignored.
    if (evt.getAction() == MotionEvent.ACTION_DOWN && grid.onTouchEvent(evt)) {
      row = grid.getValue();
      if (MathUtils.inRange(row, 1, grid.getRowCount()) && grid.getCell(row-1, 0).isVisible()) {
        showRow(row - 1, false);
        return true;
      }
    }
    return false;
  }

  @Override
  public int getTextSize() {
    return 0;
  }

  @Override
  public void layoutAt(int textSize) {
    // No action necessary
  }


  @Override
  public int getValue() {
    // Reports the index of the scoreboard on show.
    return currentBoard;
  }

  /**
   * Find the next usable set of scores, with data for at least one player
   */
  public int findNextPlayable(int board) {
    // Checks at most five boards, wrapping from 4 to 0, and a board counts if its first entry has
    // a positive score. Starting at 3 with boards 3 and 4 empty and board 0 filled returns 0. It
    // returns -1 when all are empty. board must be 0 to 4.
    int i = 0;
    for (; i < styleOrder.length; ++i) {
      if (boards[board].scores[styleOrder[board]][0].score > 0)
        break;
      ++board;
      board = board % styleOrder.length;
    }
    return (i == styleOrder.length) ? -1 : board;
  }

  public void selectBoard(int board) {
    // -1 advances to the next playable board after the current one, e.g. from 4 the search starts
    // at 0.
    if (board == -1) {
      board = currentBoard;
      currentBoard = findNextPlayable((board + 1) % styleOrder.length);
      // Keep the previous scoreboard when none has scores
      if (currentBoard == -1)
        currentBoard = board == -1 ? 0 : board;
    } else {
      loadBitmaps();
      // Other values are 1-based. 1 to 3 pick boards 0 to 2, and higher ones map through
      // boards[3].rowIndex plus 3.
      board = board <= 3 ? board - 1 : boards[3].rowIndex[board] + 3;
      currentBoard = board;
    }
    populate(boards[currentBoard].scores[styleOrder[currentBoard]]);
  }

  public void clearSelection() {
    // Only restores visuals; selectedRow keeps its value.
    if (selectedRow != -1) {
      setRowTint(activeGrid(), selectedRow, Color.WHITE);
      if (!animator.isDone()) {
        animator.complete();
        setRowAlpha(activeGrid(), selectedRow, 255);
      }
    }
  }
}
