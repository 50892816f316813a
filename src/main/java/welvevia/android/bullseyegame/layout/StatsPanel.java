/*
 * Builds and lays out a panel of twelve widgets showing the current game's stats: a trophy
 * backdrop, a two-row title, value rows, a play button and a fixed footer. build must run once
 * before draw, onTouchEvent or setTrophyColors, since they all read the widgets array it fills.
 * draw reruns layout whenever the shared screen size differs from the copy taken at the last
 * layout, and layout stacks rows top to bottom by advancing rowTop. Touches go from onTouchEvent
 * to each visible widget, which reports back through onCellTouched; a completed play button press
 * sets the dirty flag that isDirty exposes and layout clears.
 */
package welvevia.android.bullseyegame.layout;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import welvevia.android.bullseyegame.GameEngine;
import welvevia.android.bullseyegame.GameSettings;
import welvevia.android.bullseyegame.R;
import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.geometry.Size;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.Strings;
import welvevia.android.bullseyegame.ui.menu.ButtonLayout;
import welvevia.android.bullseyegame.ui.menu.ButtonTouchHandler;
import welvevia.android.bullseyegame.ui.widget.CellListener;
import welvevia.android.bullseyegame.ui.widget.GradientTextView;
import welvevia.android.bullseyegame.ui.widget.ItemPicker;
import welvevia.android.bullseyegame.ui.widget.TargetElement;
import welvevia.android.bullseyegame.ui.widget.TextElement;
import welvevia.android.bullseyegame.ui.widget.Widget;

public class StatsPanel implements CellListener {

	/**
	 * Row height and the left and right row edges as fractions of the screen, set by orientation
	 * at the start of layout and then shrunk or temporarily doubled during it.
	 */
	private float rowHeight;
	private float labelX;
	private float barRight;
	private final RectF tmpRect = new RectF();
	/**
	 * Top of the next row; placeRow advances it, so rows must be placed in top-to-bottom order.
	 */
	private float rowTop;
	private int points;
	/**
	 * Indexed by each widget's own index and filled by build; null until build runs.
	 */
	private Widget widgets[] = null;
	private String subtitle;
	private boolean showStrength = false;
	private Size screenSize;
	private ButtonTouchHandler touchHandler = null;
	/**
	 * Returns the one shared scratch rectangle, so each call overwrites the last result; a result
	 * must be handed to a setter before the next call.
	 */
	private RectF rect(float l, float t, float r, float b) {
		tmpRect.set(l,t,r,b); return tmpRect;
	}
	/**
	 * Fits the widget at index into the current row with a 0.01 gap above and below, clears its
	 * content bounds so they are recomputed, reloads its label text, then moves rowTop down one
	 * rowHeight.
	 */
	private void placeRow(int index, float l, float r) {
		Widget w = widgets[index];
		w.setOuterBounds(rect(l, rowTop + 0.01f, r, rowTop + rowHeight - 0.01f));
		widgets[index].setVisible(true);
		widgets[index].setContentBounds(null);
		widgets[index].refresh();
		rowTop += rowHeight;
	}
	/**
	 * Stores the widget at the slot matching its constructor index, so the order of addWidget
	 * calls does not decide array positions, and makes this panel its touch listener.
	 */
	private void addWidget(Widget widget) {
		widget.setListener(this);
		widgets[widget.getIndex()] = widget;
	}
	private String getText(int key) {
		return Registry.rules.getString(key);
	}
	private void placeItem(int index) {
		placeRow(index, labelX, barRight);
	}
	public void build() {
		// Returns early on repeat calls so the existing widgets and their state are kept.
		if (widgets != null) return;
		widgets = new Widget[12];
		GradientTextView trophy = new GradientTextView(0);
		trophy.setIcon(Registry.controller.getPlayerMode() == 1 ? R.drawable.trophy_bronze : R.drawable.trophy_gold2);
		TextElement titleText = new TextElement(1);
		titleText.setLineCount(2);
		TextElement footer = new TextElement(11);
		footer.setColors(0xff483d8b, 0xff1e90ff);
		// Footer bounds are set once here; layout does not place the footer as a row.
		footer.setOuterBounds(rect(0.05f, 0.86f, 0.95f, 0.98f));
		footer.setLabelKey(99);
		
		ItemPicker levelRow = new ItemPicker(2);
		levelRow.setTextColor(0xff00ffff);
		levelRow.setLabelKey(285);
		levelRow.setSelected(true); levelRow.setParent(footer);
		ItemPicker codeRow = new ItemPicker(3);
		codeRow.setTextColor(0xff00fa9a);
		codeRow.setLabelKey(291);
		codeRow.setSelected(true); codeRow.setParent(footer);
		ItemPicker styleRow = new ItemPicker(4);
		styleRow.setTextColor(0xff00fa9a);
		styleRow.setShowBoxes(true);
		styleRow.setSelected(true); styleRow.setParent(footer);
		ItemPicker guessesRow = new ItemPicker(5);
		guessesRow.setTextColor(0xff00fa9a);
		guessesRow.setLabelKey(26);
		guessesRow.setSelected(true); guessesRow.setParent(footer);
		ItemPicker timeLimitRow = new ItemPicker(6);
		timeLimitRow.setTextColor(0xff6495ed);
		timeLimitRow.setLabelKey(28);
		timeLimitRow.setSelected(true); timeLimitRow.setParent(footer);
		TargetElement countdownToggle = new TargetElement(7);
		countdownToggle.setTextColor(0xff6495ed);
		countdownToggle.setLabelKey(29);
		countdownToggle.setSelected(true);
		countdownToggle.setHighlighted(true, false);
		countdownToggle.setParent(footer);
		ItemPicker strengthRow = new ItemPicker(8);
		strengthRow.setTextColor(0xffff0000);
		strengthRow.setLabelKey(41);
		strengthRow.setSelected(true); strengthRow.setParent(footer);
		ItemPicker pointsRow = new ItemPicker(9);
		pointsRow.setTextColor(0xffffffff);
		pointsRow.setLabelKey(292);
		pointsRow.setSelected(true); pointsRow.setParent(footer);
		GradientTextView playButton = new GradientTextView(10);
		playButton.setColors(0xffff0000, 0xffdc143c);
		playButton.setLabelKey(131);
		playButton.setSelected(true); playButton.setParent(footer);
		addWidget(trophy);
		addWidget(titleText);
		addWidget(levelRow);
		addWidget(codeRow);
		addWidget(styleRow);
		addWidget(guessesRow);
		addWidget(timeLimitRow);
		addWidget(countdownToggle);
		addWidget(strengthRow);
		addWidget(pointsRow);
		addWidget(playButton);
		addWidget(footer);
		screenSize = new Size();
		touchHandler = new ButtonTouchHandler();
		dirty = false;
	}
	
	public void setPoints(int value) {
		points = value;
	}
	
	public StatsPanel() {
	}

	public void setTrophyColors(int color1, int color2) {
		widgets[0].setColors(color1, color2);
		
	}
	
	public void draw(Canvas canvas) {
		// screenSize holds the size copied by the last layout, so a rotation or resize triggers a
		// new layout before drawing.
		if (Registry.screen.width != screenSize.width || Registry.screen.height != screenSize.height) layout();
		for (Widget w : widgets)
			if (w.isVisible()) w.draw(canvas);
	}

	/**
	 * Routes a touch to the touch handler by widget index; indices 0, 1 and 11 are ignored. The
	 * third argument is a text key, chosen for rows 4 and 8 by the current sound setting or
	 * strength. Only the play button (10) can mark the panel dirty, and only when onButtonTouch
	 * returns true.
	 */
	@Override
	public void onCellTouched(Widget view, int action) {
		touchHandler.markTime();
		int id = view.getIndex();
		GameSettings data = Registry.settings;
		switch (id) {
		case 2: touchHandler.onCheckableTouch(view, action, 308); break;
		case 3: touchHandler.onCheckableTouch(view, action, 309); break;
		case 4: touchHandler.onCheckableTouch(view, action, data.sound ? 311 : 310); break;
		case 5: touchHandler.onCheckableTouch(view, action, 36); break;
		case 6: touchHandler.onCheckableTouch(view, action, 38); break;
		case 7: touchHandler.onToggleTouch(view, action, 39); break;
		case 8: touchHandler.onCheckableTouch(view, action, Registry.logic.isStrong() ? 313 : 312); break;
		case 9: touchHandler.onCheckableTouch(view, action, 314); break;
		case 10: if (touchHandler.onButtonTouch(view, action, 315)) dirty = true; break;
		}
	}
	
	public void setSubtitle(String s) {
		this.subtitle = s;
	}
	
	public void setShowStrength(boolean value) {
		showStrength = value;
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		for (Widget w : widgets)
			if (w.isVisible()) w.onTouchEvent(event);
		touchHandler.onMotionEvent(event);
		// On release the level row is reset through the handler. Returns true in every case, so
		// the event is always consumed.
		if (event.getAction() == MotionEvent.ACTION_UP)
			touchHandler.resetButton(widgets[2]);
		return true;
	}
	
	public void layout() {
		screenSize.copyFrom(Registry.screen);
		// Landscape gets shorter rows and a narrower central column.
		boolean horizontal = screenSize.width > screenSize.height;
		if (!horizontal) {
			rowHeight = 0.07f; labelX = 0.15f; barRight = 0.85f;
		}
		else {
			rowHeight = 0.06f; labelX = 0.27f; barRight = 0.73f;
		}
		GameEngine gc = Registry.controller;
		GameSettings settings = Registry.settings;
		// bits 1, 2 and 4 switch on the optional rows 6, 7 and 8
		byte optionalRows = (byte) ((gc.getMode() == 1 ? 0 : 4) | (settings.highScore != 0 ? 1 | (settings.vibrate ? 2 : 0) : 0) | (showStrength ? 4 : 0)); 
		// Example: portrait, a mode other than 1, a nonzero highScore and vibrate on give
		// optionalRows 7 and n = 7 + 3 = 10; rowHeight = min(0.082, 0.07) = 0.07 and rowTop =
		// (0.82 - 0.7) / 2 = 0.06.
		int n = 1 + 5 + 1 + MathUtils.bitCount(optionalRows);
		// Shrinks rows so n of them fit within 0.82 of the height, above the footer band that
		// starts at 0.86.
		rowHeight = Math.min(0.82f / n, rowHeight);
		rowTop = (0.82f - n * rowHeight) / 2; // i.e. center the stats list
		// Kept as the top edge for the trophy backdrop.
		float listTop = rowTop;
		TextElement titleText = (TextElement) widgets[1];
		titleText.setOuterBounds(rect(labelX, rowTop + 0.01f, labelX, rowTop + 2 * rowHeight - 0.01f));
		// The title spans two rows: doubling rowHeight around placeItem makes both its height and
		// the rowTop advance twice as large.
		rowHeight *= 2; placeItem(1); rowHeight /= 2;
		// The title has no label key, so the refresh inside placeItem leaves this text alone.
		titleText.setText(subtitle);
		int index;
		ItemPicker levelRow = (ItemPicker) widgets[index = 2];
		// Shows, for example, "3/10" for level 3 with speed 10.
		levelRow.setItems(String.format("%d/%d", gc.getLevel(), settings.speed));
		placeItem(index);
		ItemPicker codeRow = (ItemPicker) widgets[index = 3];
		codeRow.setItems(String.format("%d/%d", settings.level, settings.hardness));
		placeItem(index);
		ItemPicker styleRow = (ItemPicker) widgets[index = 4];
		// The sound setting picks both the label key and the selected placeholder item.
		int styleIndex = settings.sound ? 1 : 0;
		styleRow.setLabelKey(styleIndex == 0 ? 130 : 129);
		styleRow.setItemsAt(MenuLayout.placeholders, MenuLayout.placeholders.length, styleIndex);
		placeItem(index);
		ItemPicker guessesRow = (ItemPicker) widgets[index = 5];
		guessesRow.setItems(String.valueOf(settings.mode));
		placeItem(index);
		ItemPicker timeLimitRow = (ItemPicker) widgets[index = 6];
		if ((optionalRows & 1) != 0) {
			timeLimitRow.setItems(Strings.formatDuration(settings.highScore));
			placeItem(index);
		}
		else {
			// A hidden optional row takes no row space and enters the equalizeTextSize array as
			// null.
			timeLimitRow.setVisible(false); timeLimitRow = null;
		}
		TargetElement countdownToggle = (TargetElement) widgets[index = 7];
		if ((optionalRows & 2) != 0) placeItem(index);
		else { countdownToggle.setVisible(false); countdownToggle = null; }
		ItemPicker strengthRow = (ItemPicker) widgets[index = 8];
		if ((optionalRows & 4) != 0) {
			strengthRow.setItems(getText(Registry.logic.isStrong() ? 43 : 42));
			placeItem(index);
		}
		else { strengthRow.setVisible(false); strengthRow = null; }
		ItemPicker pointsRow = (ItemPicker) widgets[index = 9];
		// Shows points with thousands grouping and a trailing "$".
		pointsRow.setItems(String.format("%s$", Strings.formatThousands(points)));
		placeItem(index);
		// Centers the play button: 0.45 to 0.55 of the width in landscape, 0.4 to 0.6 in portrait.
		float padding = horizontal ? 0.45f : 0.4f;
		placeRow(10, padding, 1f - padding);
		// The footer keeps the fixed bounds given in build. It is only cleared and refreshed here,
		// not placed as a row.
		widgets[11].setContentBounds(null);
		widgets[11].refresh();
		GradientTextView trophy = (GradientTextView) widgets[0];
		// The trophy backdrop frames the whole list, from 0.02 above listTop to 0.02 below the
		// final rowTop and 0.01 past each row edge; its icon sits in a 0.08-wide box centered on
		// barRight at the top.
		trophy.setOuterBounds(rect(labelX - 0.01f, listTop - 0.02f, barRight + 0.01f, rowTop + 0.02f));
		trophy.setIconSource(rect(barRight - 0.04f, listTop - 0.05f, barRight + 0.04f, listTop + 0.01f));
		// Gives the value rows a common text size; the title, play button and footer are not
		// included.
		ButtonLayout.equalizeTextSize(new Widget[]{levelRow, codeRow, styleRow, guessesRow, timeLimitRow, countdownToggle, strengthRow, pointsRow});
		// A fresh layout clears any dirty flag left by a play press.
		dirty = false;
	}
	
	/**
	 * Set by a play button press or markDirty, cleared by build and layout, and read through
	 * isDirty.
	 */
	private boolean dirty = false;

	public boolean isDirty() {
		return dirty;
	}

	public void markDirty() {
		dirty = true;
	}
}
