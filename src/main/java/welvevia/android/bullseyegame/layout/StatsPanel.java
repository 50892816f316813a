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

	private float rowHeight;
	private float labelX;
	private float barRight;
	private final RectF tmpRect = new RectF();
	private float rowTop;
	private int mode;
	private Widget widgets[] = null;
	private String subtitle;
	private boolean showHint = false;
	private Size screenSize;
	private ButtonTouchHandler touchHandler = null;
	/**
	 * Returns one shared rectangle that each call overwrites, so callers must use the result
	 * before calling rect again.
	 */
	private RectF rect(float l, float t, float r, float b) {
		tmpRect.set(l,t,r,b); return tmpRect;
	}
	private void placeRow(int index, float l, float r) {
		Widget w = widgets[index];
		// The 0.01 inset top and bottom leaves a visible gap between neighbouring rows.
		w.setOuterBounds(rect(l, rowTop + 0.01f, r, rowTop + rowHeight - 0.01f));
		widgets[index].setVisible(true);
		widgets[index].setContentBounds(null);
		widgets[index].refresh();
		rowTop += rowHeight;
	}
	private void addWidget(Widget widget) {
		widget.setListener(this);
		// Widgets are stored by their own index, so each index must be unique and within 0..11,
		// the size of the array.
		widgets[widget.getIndex()] = widget;
	}
	private String getText(int key) {
		return Registry.rules.getString(key);
	}
	private void placeItem(int index) {
		placeRow(index, labelX, barRight);
	}
	public void build() {
		// Runs once: later calls return early, so widgets, screenSize and touchHandler exist only
		// after the first call, and draw, onTouchEvent, layout and setTrophyColors need it first.
		if (widgets != null) return;
		widgets = new Widget[12];
		GradientTextView trophy = new GradientTextView(0);
		trophy.setIcon(Registry.controller.getPlayerMode() == 1 ? R.drawable.trophy_bronze : R.drawable.trophy_gold2);
		TextElement gameOver = new TextElement(1);
		gameOver.setLineCount(2);
		TextElement statsMode = new TextElement(11);
		statsMode.setColors(0xff483d8b, 0xff1e90ff);
		statsMode.setOuterBounds(rect(0.05f, 0.86f, 0.95f, 0.98f));
		statsMode.setLabelKey(99);
		
		ItemPicker lastScore = new ItemPicker(2);
		lastScore.setTextColor(0xff00ffff);
		lastScore.setLabelKey(285);
		lastScore.setSelected(true); lastScore.setParent(statsMode);
		ItemPicker lastSpeed = new ItemPicker(3);
		lastSpeed.setTextColor(0xff00fa9a);
		lastSpeed.setLabelKey(291);
		lastSpeed.setSelected(true); lastSpeed.setParent(statsMode);
		ItemPicker lastLevel = new ItemPicker(4);
		lastLevel.setTextColor(0xff00fa9a);
		lastLevel.setShowArrows(true);
		lastLevel.setSelected(true); lastLevel.setParent(statsMode);
		ItemPicker sound = new ItemPicker(5);
		sound.setTextColor(0xff00fa9a);
		sound.setLabelKey(26);
		sound.setSelected(true); sound.setParent(statsMode);
		ItemPicker vibrationEnabled = new ItemPicker(6);
		vibrationEnabled.setTextColor(0xff6495ed);
		vibrationEnabled.setLabelKey(28);
		vibrationEnabled.setSelected(true); vibrationEnabled.setParent(statsMode);
		TargetElement vibrationTarget = new TargetElement(7);
		vibrationTarget.setTextColor(0xff6495ed);
		vibrationTarget.setLabelKey(29);
		vibrationTarget.setSelected(true);
		vibrationTarget.setHighlighted(true, false);
		vibrationTarget.setParent(statsMode);
		ItemPicker hintCounter = new ItemPicker(8);
		hintCounter.setTextColor(0xffff0000);
		hintCounter.setLabelKey(41);
		hintCounter.setSelected(true); hintCounter.setParent(statsMode);
		ItemPicker lastReward = new ItemPicker(9);
		lastReward.setTextColor(0xffffffff);
		lastReward.setLabelKey(292);
		lastReward.setSelected(true); lastReward.setParent(statsMode);
		GradientTextView button = new GradientTextView(10);
		button.setColors(0xffff0000, 0xffdc143c);
		button.setLabelKey(131);
		button.setSelected(true); button.setParent(statsMode);
		addWidget(trophy);
		addWidget(gameOver);
		addWidget(lastScore);
		addWidget(lastSpeed);
		addWidget(lastLevel);
		addWidget(sound);
		addWidget(vibrationEnabled);
		addWidget(vibrationTarget);
		addWidget(hintCounter);
		addWidget(lastReward);
		addWidget(button);
		addWidget(statsMode);
		screenSize = new Size();
		touchHandler = new ButtonTouchHandler();
		dirty = false;
	}
	
	public void setMode(int value) {
		mode = value;
	}
	
	public StatsPanel() {
	}

	public void setTrophyColors(int color1, int color2) {
		((GradientTextView)widgets[0]).setColors(color1, color2);
		
	}
	
	public void draw(Canvas canvas) {
		// Lays out again whenever the screen size differs from the one last used, such as after a
		// rotation.
		if (Registry.screen.width != screenSize.width || Registry.screen.height != screenSize.height) layout();
		for (Widget w : widgets)
			if (w.isVisible()) w.draw(canvas);
	}

	@Override
	public void onCellTouched(Widget view, int idx) {
		// Timestamp first so every press is recorded, including ids the switch ignores.
		touchHandler.markTime();
		int id = view.getIndex();
		GameSettings data = Registry.settings;
		switch (id) {
		case 2: touchHandler.onCheckableTouch(view, idx, 308); break;
		case 3: touchHandler.onCheckableTouch(view, idx, 309); break;
		case 4: touchHandler.onCheckableTouch(view, idx, data.sound ? 311 : 310); break;
		case 5: touchHandler.onCheckableTouch(view, idx, 36); break;
		case 6: touchHandler.onCheckableTouch(view, idx, 38); break;
		case 7: touchHandler.onToggleTouch(view, idx, 39); break;
		case 8: touchHandler.onCheckableTouch(view, idx, Registry.logic.isRunning() ? 313 : 312); break;
		case 9: touchHandler.onCheckableTouch(view, idx, 314); break;
		// Only the button at index 10 marks the panel dirty, and only when onButtonTouch reports
		// true.
		case 10: if (touchHandler.onButtonTouch(view, idx, 315)) dirty = true; break;
		}
	}
	
	public void setSubtitle(String s) {
		this.subtitle = s;
	}
	
	public void setShowHint(boolean value) {
		showHint = value;
	}
	
	/**
	 * Every visible widget sees each event. The panel always consumes it by returning true.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		for (Widget w : widgets)
			if (w.isVisible()) w.onTouchEvent(event);
		touchHandler.onMotionEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP)
			touchHandler.resetButton(widgets[2]);
		return true;
	}
	
	public void layout() {
		screenSize.copyFrom(Registry.screen);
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
		byte display = (byte) ((gc.getMode() == 1 ? 0 : 4) | (settings.highScore != 0 ? 1 | (settings.vibrate ? 2 : 0) : 0) | (showHint ? 4 : 0)); 
		// Example: portrait with all three optional bits set gives n = 10. 0.82 / 10 = 0.082 is
		// more than 0.07, so rowHeight stays 0.07 and rowTop = (0.82 - 0.7) / 2 = 0.06.
		int n = 1 + 5 + 1 + MathUtils.bitCount(display);
		// Shrinks rows so n of them fit within 0.82 of the height, above the statsMode band that
		// starts at 0.86.
		rowHeight = Math.min(0.82f / n, rowHeight);
		rowTop = (0.82f - n * rowHeight) / 2; // i.e. center the stats list
		float listTop = rowTop;
		TextElement gameOver = (TextElement) widgets[1];
		gameOver.setOuterBounds(rect(labelX, rowTop + 0.01f, labelX, rowTop + 2 * rowHeight - 0.01f));
		// Doubling rowHeight makes the title two rows tall and moves rowTop down by two rows. It
		// must be halved again before the next rows are placed.
		rowHeight *= 2; placeItem(1); rowHeight /= 2;
		// Set after placeItem because placeRow calls refresh(), which replaces the text of any
		// widget that has a label key.
		gameOver.setText(subtitle);
		int index;
		ItemPicker lastScore = (ItemPicker) widgets[index = 2];
		lastScore.setItems(String.format("%d/%d", gc.getLevel(), settings.speed));
		placeItem(index);
		ItemPicker lastSpeed = (ItemPicker) widgets[index = 3];
		lastSpeed.setItems(String.format("%d/%d", settings.level, settings.hardness));
		placeItem(index);
		ItemPicker lastLevel = (ItemPicker) widgets[index = 4];
		// The sound setting picks both the label and the selected placeholder item.
		int hintIndex = settings.sound ? 1 : 0;
		lastLevel.setLabelKey(hintIndex == 0 ? 130 : 129);
		lastLevel.setItemsAt(MenuLayout.placeholders, MenuLayout.placeholders.length, hintIndex);
		placeItem(index);
		ItemPicker sound = (ItemPicker) widgets[index = 5];
		sound.setItems(String.valueOf(settings.mode));
		placeItem(index);
		ItemPicker vibrationEnabled = (ItemPicker) widgets[index = 6];
		if ((display & 1) != 0) {
			vibrationEnabled.setItems(Strings.formatDuration(settings.highScore));
			placeItem(index);
		}
		else {
			// The local is nulled so that a hidden row goes to equalizeTextSize as a null entry.
			vibrationEnabled.setVisible(false); vibrationEnabled = null;
		}
		TargetElement vibrationTarget = (TargetElement) widgets[index = 7];
		if ((display & 2) != 0) placeItem(index);
		else { vibrationTarget.setVisible(false); vibrationTarget = null; }
		ItemPicker hintCounter = (ItemPicker) widgets[index = 8];
		if ((display & 4) != 0) {
			hintCounter.setItems(getText(Registry.logic.isRunning() ? 43 : 42));
			placeItem(index);
		}
		else { hintCounter.setVisible(false); hintCounter = null; }
		ItemPicker lastTime = (ItemPicker) widgets[index = 9];
		// Shows mode with thousands grouping and a trailing "$".
		lastTime.setItems(String.format("%s$", Strings.formatThousands(mode)));
		placeItem(index);
		// The button is narrower than the list: 0.4..0.6 in portrait and 0.45..0.55 in landscape.
		float padding = horizontal ? 0.45f : 0.4f;
		placeRow(10, padding, 1f - padding);
		// statsMode keeps the fixed bounds given in build. It is only cleared and refreshed here,
		// not placed as a row.
		widgets[11].setContentBounds(null);
		widgets[11].refresh();
		GradientTextView trophy = (GradientTextView) widgets[0];
		// Must follow the rows, because the final rowTop marks the bottom of the list that the
		// trophy frame surrounds.
		trophy.setOuterBounds(rect(labelX - 0.01f, listTop - 0.02f, barRight + 0.01f, rowTop + 0.02f));
		trophy.setIconSource(rect(barRight - 0.04f, listTop - 0.05f, barRight + 0.04f, listTop + 0.01f));
		// Runs after every row has its bounds, so the sizes are equalized over the final layout.
		ButtonLayout.equalizeTextSize(new Widget[]{lastScore, lastSpeed, lastLevel, sound, vibrationEnabled, vibrationTarget, hintCounter, lastTime});
		dirty = false;
	}
	
	/**
	 * Set by the button or markDirty; cleared by build and layout.
	 */
	private boolean dirty = false;

	public boolean isDirty() {
		return dirty;
	}

	public void markDirty() {
		dirty = true;
	}
}
