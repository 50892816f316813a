package welvevia.android.bullseyegame.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.geometry.Size;
import welvevia.android.bullseyegame.ui.menu.ButtonLayout;

/**
 * A grid of widgets with a header row. Touching the grid selects one of its body rows.
 */
public class ItemGrid extends Widget {
	// Member variables
	private Widget[][] cells = null;
	private boolean laidOut = false;

	float[] columnEdges = null;

	int selectedRow = -1;

	/**
	 * Constructs a grid with the specified id.
	 *
	 * @param id The id of the grid.
	 */
	ItemGrid( final int id ) {
		super(id);
	}

	/**
	 * Prepares the grid for drawing by asking the cells to create geometry.
	 */
	private void layoutCells() {
		// The header counts as a row when the height is divided.
		final float rowHeight = boundsRect.height() / cells.length;
		final float gridWidth = boundsRect.width();
		/**
		 * Perform the first pass computing each cell's bounds relative to the grid's bounds.
		 */
		for ( int i = 0; i < cells.length; ++i ) {
			final float startY = rowHeight * i;
			float startX = 0;
			for ( int j = 0; j < cells[0].length; ++j ) {
				if ( cells[i][j] == null ) continue;
				// The edges are cumulative; with edges 0.3 and 1.0 and a width of 200,
				// the columns span 0-60 and 60-200. A null cell leaves startX unchanged.
				drawRect.set(startX * gridWidth, startY, columnEdges[j] * gridWidth,
						startY + rowHeight);
				drawRect.offset(boundsRect.left, boundsRect.top);
				cells[i][j].setOuterBounds(drawRect);
				startX = columnEdges[j];
			}
		}
		/**
		 * Equalize the text size of the visible body cells, then of the header cells.
		 */
		final Widget[] downwardsOrdering = new Widget[( cells.length - 1 ) * cells[0].length];
		int index = 0;
		for ( int i = 0; i < cells[0].length; ++i ) {
			for ( int j = 1; j < cells.length; ++j ) {
				// Hidden or textless cells have their content bounds cleared and are left out of
				// equalizing.
				if ( cells[j][i] == null || !cells[j][i].isVisible() || cells[j][i].getText() == null ) {
					if ( cells[j][i] != null ) cells[j][i].setContentBounds(null);
					continue;
				}
				downwardsOrdering[index++] = cells[j][i];
			}
		}

		ButtonLayout.equalizeTextSize(downwardsOrdering);

		final Widget[] headerRow = new Widget[cells[0].length];
		index = 0;
		for ( int i = 0; i < cells[0].length; ++i ) {
			if ( cells[0][i] != null && cells[0][i].getText() != null ) {
				headerRow[index++] = cells[0][i];
			}
			// Every header cell's content bounds are cleared, including the equalized ones.
			if ( cells[0][i] != null ) cells[0][i].setContentBounds(null);
		}

		ButtonLayout.equalizeTextSize(headerRow);

		final Size screenScale = Registry.screen;
		bounds.setTopLeft(
				(int) ( boundsRect.left * screenScale.width ),
				(int) ( boundsRect.top * screenScale.height ) );
		bounds.setBottomRight(
				(int) ( boundsRect.right * screenScale.width ),
				(int) ( boundsRect.bottom * screenScale.height ) );

		markLayoutValid();
		laidOut = true;
	}

	/**
	 * Places a cell in the body of this grid.
	 *
	 * @param row      The row of the cell, not counting the header row.
	 * @param column   The column of the cell.
	 * @param theCell  The cell to place.
	 */
	public void setCell( final int row, final int column, final Widget theCell ) {
		// The header occupies row 0, so body rows are shifted by one.
		cells[row + 1][column] = theCell;
	}

	/**
	 * Assigns a content widget to the specified header cell.
	 *
	 * @param column   The column of the header cell.
	 * @param theCell  The cell to place.
	 */
	public void setHeaderCell( final int column, final Widget theCell ) {
		cells[0][column] = theCell;
	}

	/**
	 * Shows or hides all cells in a body row.
	 *
	 * @param row     The row, not counting the header row.
	 * @param visible Whether the cells should be visible.
	 */
	public void setRowVisible( final int row, final boolean visible ) {
		for ( int i = 0; i < cells[0].length; ++i ) {
			cells[row + 1][i].setVisible(visible);
		}
	}

	@Override
	public void draw( final Canvas canvas ) {
		// Lays out again before first use and whenever isLayoutValid() is false.
		if ( !laidOut || !isLayoutValid() ) {
			layoutCells();
		}
		updateGradient();
		drawFrame(canvas, gradient);
		int lastY = 0;
		for ( int y = 0; y < cells.length; ++y ) {
			for ( int x = 0; x < cells[0].length; ++x ) {
				if ( !cells[y][x].isVisible() ) continue;
				cells[y][x].draw(canvas);
				// The last row holding a visible cell sets where the vertical lines end.
				lastY = y;
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.YELLOW);
		paint.setStrokeWidth(1f);
		// Only row 1 is visited: one line along the top of the first body row, under the header.
		for ( int y = 1; y <= 1; ++y ) {
			if ( !cells[y][0].isVisible() ) continue;
			final Rect2 firstBounds = cells[y][0].getBounds();
			final int right = cells[y][cells[0].length - 1].getBounds().right;
			canvas.drawLine(firstBounds.left, firstBounds.top, right, firstBounds.top, paint);
		}
		for ( int x = 0; x < cells[0].length; ++x ) {
			final Rect2 firstBounds = cells[0][x].getBounds();
			final int bottom = cells[lastY][x].getBounds().bottom;
			canvas.drawLine(firstBounds.left, firstBounds.top, firstBounds.left, bottom, paint);
		}
	}

	@Override
	public boolean onTouchEvent( final MotionEvent event ) {
		selectedRow = -1;
		final int eventX = (int) event.getX();
		final int eventY = (int) event.getY();
		if ( bounds.containsXY(eventX, eventY) ) {
			// Integer row height; with a height of 300 and 4 rows, each row is 75 px, so y = 160
			// falls in row 2. selectedRow keeps the value even when the header row (0) makes this
			// return false.
			final int y = ( eventY - bounds.top ) / ( bounds.height() / cells.length );
			if ( MathUtils.inRange(selectedRow = y, 1, cells.length - 1) ) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Sets the right edges of all this grid's columns.
	 * Each value is a fraction of the grid's width.
	 *
	 * @param edges The right edge of each column in this grid.
	 * @return Whether the edges were assigned.
	 */
	public boolean setColumnEdges( final float... edges ) {
		// Needs resetGrid first; the count must equal the column count.
		if ( edges.length != cells[0].length ) return false;
		columnEdges = edges;
		return true;
	}

	@Override
	public int getTextSize() {
		return 0;
	}

	/**
	 * Gets the content widget for a specified body cell.
	 *
	 * @param row     The row of the cell, not counting the header row.
	 * @param column  The column of the cell.
	 * @return The cell content widget at the specified coordinates.
	 */
	public Widget getCell( final int row, final int column ) {
		return cells[row + 1][column];
	}

	@Override
	public void layoutAt( final int size ) {}

	/**
	 * Resets the grid allowing it to be reinitialized or reconfigured.
	 * One extra row is reserved for the header cells.
	 *
	 * @param rows    Number of body rows in the grid.
	 * @param columns Number of columns in the grid.
	 */
	public void resetGrid( final int rows, final int columns ) {
		cells = new Widget[rows + 1][columns];
		laidOut = false;
		// Edges must be set again after every reset.
		columnEdges = null;
	}

	@Override
	public int getValue() {
		return selectedRow;
	}

	public Widget getHeaderCell( final int column ) {
		return cells[0][column];
	}

	public int getColumnCount() {
		return cells != null ? cells[0].length : 0;
	}

	public int getRowCount() {
		return cells == null ? 0 : cells.length - 1;
	}
}
