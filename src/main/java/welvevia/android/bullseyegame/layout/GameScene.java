/*
 * Builds, draws and routes touches for a menu whose price rows depend on the hint flags of the
 * solver's tracker. init creates the seven widgets and the icon shapes once, and it must run
 * before draw or layout. draw calls layout whenever Registry.screen differs from the size last
 * laid out. layout stacks the rows from a running top value, centring the stack in a span of 1,
 * and clears the cached icon squares that drawRow refills. onTouch passes touches to the visible
 * widgets and the touch handler; widgets call back onCellTouched, which stores the chosen action
 * for getAction until the next layout.
 */
package welvevia.android.bullseyegame.layout;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.geometry.Size;
import welvevia.android.bullseyegame.geometry.Strings;
import welvevia.android.bullseyegame.ui.menu.ButtonTouchHandler;
import welvevia.android.bullseyegame.ui.widget.CellListener;
import welvevia.android.bullseyegame.ui.widget.GradientTextView;
import welvevia.android.bullseyegame.ui.widget.TextElement;
import welvevia.android.bullseyegame.ui.widget.Widget;
import welvevia.android.bullseyegame.logic.Guesser;
import welvevia.android.bullseyegame.drawing.ArcShade;
import welvevia.android.bullseyegame.drawing.Overlay;
import welvevia.android.bullseyegame.drawing.Reticle;
import welvevia.android.bullseyegame.drawing.TargetDot;

/**
 * Lays out and draws a menu of rows: a title, up to four rows showing
 * a price each, selected by flag bits, and an options row.
 */

public class GameScene implements CellListener {
    /**
     * The widgets and shapes are created in init, not here.
     */
    public GameScene() {
    }

    /**
     * Sets the shared rectangle to the given edges.
     * @param x1 left edge.
     * @param y1 top edge.
     * @param x2 right edge.
     * @param y2 bottom edge.
     * @return The same rect.
     */
	private RectF rect(float x1, float y1, float x2, float y2)
	{
		bounds.set(x1, y1, x2, y2);
		// The same object comes back on every call, so each call overwrites the values of the one
		// before.
		return bounds;
	}

    /**
     * Price rows react to touch and span the full width from leftEdge to rightEdge.
     */
    private void layoutPriceRow(int i) {
        layoutRow(i, true, leftEdge, rightEdge); 		
	}

	/**
	 * Places one row at the cursor top with a 0.01 margin above and below, then moves the cursor
	 * down. For example, with top 0.42 and rowHeight 0.08 the row spans 0.43 to 0.49, and top
	 * becomes 0.50.
	 */
	private void layoutRow(int index, boolean sensitive, float l, float r) {
        items[index].setOuterBounds(rect(l, top + .01f, r, top + rowHeight - .01f));
        if (sensitive) items[index].setTouchRect(rect(leftEdge + .1f, top + .01f, rightEdge - .02f, top + rowHeight - .01f));
        items[index].setVisible(true);
        items[index].setContentBounds(null);
        top += rowHeight;  
	}

	private void drawRow(Canvas c, int n, Overlay v, Rect2 b)
	{
        // An empty rectangle means layout cleared it, so the icon square is computed once per
        // layout and then reused. The square is the row's left end, with its width set to the row
        // height and then inset by 5 on each side.
        if (b.isEmpty()) {
            b.copyFrom(items[n].getBounds());
            b.setWidth(b.height()); // make it a square
            b.inset(5, 5);
            v.setBounds(b);
        }
        v.draw(c, null);
	}

    /**
     * The widget's own index picks its slot, and the listener routes its touches to onCellTouched.
     */
    private void addItem(Widget v) {
        v.setListener(this);
        items[v.getIndex()] = v;
    }

    private boolean handleAction(Widget w, int touchAction, int row) {
        // Nothing changes unless the touch handler accepts the touch.
        if (!touchHandler.onButtonTouch(w, touchAction, -1)) return false;
        // rows 2 to 5 give their flag bit, the options row gives -1
        switch (row) {
            // The row is the widget index; rows 2 to 5 map to flag bits 1, 2, 4 and 8, the same
            // bits tested in layout.
            case 2:
                action = 1;
                break;
            case 3:
                action = 2;
                break;
            case 4:
                action = 4;
                break;
            case 5:
                action = 8;
                break;
            case 6:
                action = -1;
                break;
            // Any other index returns false and leaves action as it was.
            default:
                return false;
        }
        return true;
    }

    public void init() {
         // A repeat call returns here, so existing widgets and the stored action are kept.
         if (items != null) return;
         items = new Widget[7];
         final Widget frame = 
        	 new GradientTextView(0);
         frame.setColors(0xFF281480, 0xFFC0C0C0);
         final Widget heading = new TextElement(1);
         heading.setLabelKey(193);  
         final Widget hint1Price = 
        	 new GradientTextView(2);
         hint1Price.setColors(0xFFFF8C00, 0xFFFF6347);
         final Widget hint2Price = 
        	 new GradientTextView(3);
         hint2Price.setColors(0xFF8B008B, 0xFFDA70D6);
         final Widget hint4Price = 
        	 new GradientTextView(4);
         hint4Price.setColors(0xFFB8860B, 0xFFFFD700);
         final Widget hint8Price = 
        	 new GradientTextView(5);
         hint8Price.setColors(0xFF8A2BE2, 0xFFFF69B4);
         final Widget cancelRow = 
        	 new GradientTextView(6);
         cancelRow.setColors(0xFF1E90FF, 0xFF4169E1);
         cancelRow.setLabelKey(194);

         addItem(frame);
         addItem(heading);
         addItem(hint1Price);
         addItem(hint2Price);
         addItem(hint4Price);
         addItem(hint8Price);
         addItem(cancelRow);

         // addItem made the scene listener for every widget; the frame and the heading are
         // detached again, so only rows 2 to 6 report touches.
         frame.setListener(null);
         heading.setListener(null);
         dot = new TargetDot();
         (filledArc = new ArcShade()).setFilled(true);
         (hollowArc = new ArcShade()).setFilled(false);
         (brightReticle = new Reticle()).setHighlighted(true);
         (plainReticle = new Reticle()).setHighlighted(false);
         dotBounds = new Rect2();
         filledArcBounds = new Rect2();
         hollowArcBounds = new Rect2();
         brightReticleBounds = new Rect2();
         plainReticleBounds = new Rect2();
         // Starts as a fresh Size; draw compares it with Registry.screen to decide on relayout.
         screenSize = new Size();
         touchHandler = new ButtonTouchHandler();
     }
    
    public void draw(Canvas canvas) {
    	final Size sc = Registry.screen; 
    	if (sc.width != screenSize.width 
    			|| sc.height != screenSize.height) {
    		layout();
    	}
    	// Widgets are drawn first, so the icons end up on top of their rows.
    	for (Widget v: items) {
    	    if (v.isVisible()) v.draw(canvas);
    	}
    	// Icons are drawn only for price rows that layout made visible.
    	if (items[2].isVisible()) drawRow(canvas, 2, brightReticle, brightReticleBounds);
    	if (items[3].isVisible()) drawRow(canvas, 3, plainReticle, plainReticleBounds);
        if (items[4].isVisible()) {
            // numbersOnly is set in layout from the style setting settings.sound (true when it is
            // off, for numbers without colours).
            if (numbersOnly) drawRow(canvas, 4, dot, dotBounds);
            else drawRow(canvas, 4, filledArc, filledArcBounds);
        }
        if (items[5].isVisible()) drawRow(canvas, 5, hollowArc, hollowArcBounds);
    }

    @Override
    public void onCellTouched(Widget w, int touchAction) {
         // The time is marked before the action is handled. The result of handleAction is dropped;
         // callers read it through getAction.
         touchHandler.markTime();
         handleAction(w, touchAction, w.getIndex());
    }

    public boolean isHit(int x, int y) {
       	// Tests the frame's bounds, so any point inside the menu frame counts, not only a button.
       	return items[0].getBounds().contains(x, y);
    }

    public boolean onTouch(MotionEvent e) {
        // Hidden rows get no events.
        for (Widget v: items) {
       	    if (v.isVisible()) v.onTouchEvent(e);
    	}
    	touchHandler.onMotionEvent(e);
    	// Always true: the scene consumes every event.
    	return true;
    }

    public int getAction() {
    	// 0 means nothing has been chosen since the last layout, 1, 2, 4 or 8 is the flag bit of a
    	// price row, and -1 is the options row.
    	return this.action;
    }
    
    private final RectF bounds = new RectF();
    /**
     * Running vertical cursor, advanced by layoutRow.
     */
    private float top;     
    /**
     * Base row height; layout doubles it only while placing the title.
     */
    private float rowHeight;
    private float leftEdge;
    private float rightEdge;
    private Size screenSize; 
    private Widget[] items = null;
    
    private TargetDot dot = null;
    private ArcShade filledArc = null;
    private ArcShade hollowArc = null;
    private Reticle brightReticle = null;
    private Reticle plainReticle = null;
    private Rect2 dotBounds = null;
    private Rect2 filledArcBounds = null;
    private Rect2 hollowArcBounds = null;
    private Rect2 brightReticleBounds = null;
    private Rect2 plainReticleBounds = null;
    private boolean numbersOnly = false;

    public void layout() {
    	final Guesser g = Registry.solver.getTracker();
    	final int flags = g.getHintFlags(false);
    	// The cast keeps only the low eight flag bits for the count.
    	int n = MathUtils.bitCount((byte) flags); 
    	screenSize.copyFrom(Registry.screen); 
    	// one row per set flag plus four more
    	final int rowCount = n + 4; 
    	final boolean landscape = screenSize.width > screenSize.height;
    	
    	// Landscape uses taller rows and a narrower column.
    	if (landscape) {
    		rowHeight = 0.1f;
	    	leftEdge = 0.38f;
	    	rightEdge = 0.62f;	    	
    	}
    	else {
	        rowHeight = 0.08f;
	        leftEdge = 0.3f;
	        rightEdge = 0.7f;    		
    	}

    	float menuTop = (1.0f - rowCount * rowHeight) / 2;
        top = menuTop;
        // The title takes two row heights, and the height is halved again right after.
        rowHeight *= 2;
        layoutRow(1, false, 0.27f, 0.73f);

        rowHeight /= 2;
        this.items[1].refresh();
        // rows 2 to 5 show the cost of flag bits 1, 2, 4 and 8
		if ((flags & 1) != 0) {
			layoutPriceRow(2);
			String prompt = 
                String.format("%s $", Strings.formatThousands(g.computeCost(1, false)));
			this.items[2].setText(prompt);
		}
		else this.items[2].setVisible(false);
		if ((flags & 2) != 0) {
			layoutPriceRow(3);
			String prompt = 
	                String.format("%s $", Strings.formatThousands(g.computeCost(2, false)));
	        this.items[3].setText(prompt);
		}
		else this.items[3].setVisible(false);
		
		if ((flags & 4) != 0) {
			layoutPriceRow(4);
			String prompt = 
	                String.format("%s $", Strings.formatThousands(g.computeCost(4, false)));
	        this.items[4].setText(prompt);
		}
		else this.items[4].setVisible(false);
		
		if ((flags & 8) != 0) {
			layoutPriceRow(5);
			String prompt =
	                String.format("%s $", Strings.formatThousands(g.computeCost(8, false)));
	        this.items[5].setText(prompt);
		}
		else this.items[5].setVisible(false);
		
        // Leaves one empty row between the price rows and the options row.
        top += this.rowHeight;
        if (landscape) layoutRow(6, false, leftEdge + 0.03f, rightEdge - 0.03f);
        else layoutRow(6, false, leftEdge + 0.08f, rightEdge - 0.08f);
        this.items[6].refresh();
        // The frame spans 0.25 to 0.75 in either orientation, and 0.02 beyond the title and the
        // options row.
        this.items[0].setOuterBounds(rect(0.25f, menuTop - 0.02f, 0.75f, top + 0.02f));

        // reset graphic buttons' display rectangles
        dotBounds.clear();
        filledArcBounds.clear();
        hollowArcBounds.clear();
        brightReticleBounds.clear();
        plainReticleBounds.clear();
        numbersOnly = !Registry.settings.sound;
        // Cleared so a choice made before the relayout is not reported after it.
        action = 0;
    }

    private int action = 0;
    private ButtonTouchHandler touchHandler = null; 
}
