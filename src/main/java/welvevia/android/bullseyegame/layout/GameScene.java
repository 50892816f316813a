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
		// Every call overwrites the same RectF, so a result is only valid until the next call.
		bounds.set(x1, y1, x2, y2);
		return bounds;
	}

    private void refreshRow(int i) {
        layoutRow(i, true, leftEdge, rightEdge); 		
	}

	private void layoutRow(int index, boolean sensitive, float l, float r) {
        // Units are fractions of the screen; trimming 0.01 at top and bottom leaves a gap between
        // stacked rows.
        items[index].setOuterBounds(rect(l, top + .01f, r, top + rowHeight - .01f));
        // The touch area always spans leftEdge to rightEdge, whatever l and r are.
        if (sensitive) items[index].setTouchRect(rect(leftEdge + .1f, top + .01f, rightEdge - .02f, top + rowHeight - .01f));
        items[index].setVisible(true);
        items[index].setContentBounds((Rect2)null);
        // Rows stack downward, so call order sets the on-screen order.
        top += rowHeight;  
	}

	private void drawRow(Canvas c, int n, Overlay v, Rect2 b)
	{
        // Icon bounds are computed once after each layout, which clears the Rect2; later draws
        // reuse them.
        if (b.isEmpty()) {
            b.copyFrom(items[n].getBounds());
            // Width is set to the row height for a square, then inset by 5 on each side.
            b.setWidth(b.height()); // make it a square
            b.inset(5, 5);
            v.setBounds(b);
        }
        v.draw(c, null);
	}

    private void addItem(Widget v) {
        v.setListener(this);
        items[v.getIndex()] = v;
    }

    private boolean handleAction(Widget w, int state, int event) {
        // If the handler rejects the touch, action keeps its previous value.
        if (!touchHandler.onButtonTouch(w, state, -1)) return false;
        // rows 2 to 5 give their flag bit, the options row gives -1
        switch (event) {
            // The event is the widget index; rows 2 to 5 map to flag bits 1, 2, 4 and 8, the same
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
            default:
                return false;
        }
        return true;
    }

    public void init() {
         // Repeated calls do nothing once the widgets exist.
         if (items != null) return;
         items = new Widget[7];
         final Widget w0 = 
        	 new GradientTextView(0);
         w0.setColors(0xFF281480, 0xFFC0C0C0);
         final Widget w1 = new TextElement(1);
         w1.setLabelKey(193);  
         final Widget w2 = 
        	 new GradientTextView(2);
         w2.setColors(0xFFFF8C00, 0xFFFF6347);
         final Widget w3 = 
        	 new GradientTextView(3);
         w3.setColors(0xFF8B008B, 0xFFDA70D6);
         final Widget w4 = 
        	 new GradientTextView(4);
         w4.setColors(0xFFB8860B, 0xFFFFD700);
         final Widget w5 = 
        	 new GradientTextView(5);
         w5.setColors(0xFF8A2BE2, 0xFFFF69B4);
         final Widget w6 = 
        	 new GradientTextView(6);
         w6.setColors(0xFF1E90FF, 0xFF4169E1);
         w6.setLabelKey(194);

         // Each widget is stored at its own index, so items[i].getIndex() == i.
         addItem(w0);
         addItem(w1);
         addItem(w2);
         addItem(w3);
         addItem(w4);
         addItem(w5);
         addItem(w6);

         // Replaces the listener addItem passed for the title and label rows, so only rows 2 to 6
         // report changes.
         w0.setListener(null);
         w1.setListener(null);
         scoreBoard = new TargetDot();
         (soundRows = new ArcShade()).setFilled(true);
         (effectRows = new ArcShade()).setFilled(false);
         (soundButton = new Reticle()).setHighlighted(true);
         (effectButton = new Reticle()).setHighlighted(false);
         topLabel = new Rect2();
         soundLabel = new Rect2();
         effectLabel = new Rect2();
         bottomLabel = new Rect2();
         footerLabel = new Rect2();
         screenSize = new Size();
         touchHandler = new ButtonTouchHandler();
     }
    
    public void draw(Canvas canvas) {
    	// Relayout runs whenever the screen scale differs from the size used by the last layout.
    	final Size sc = Registry.screen; 
    	if (sc.width != screenSize.width 
    			|| sc.height != screenSize.height) {
    		layout();
    	}
    	for (Widget v: items) {
    	    if (v.isVisible()) v.draw(canvas);
    	}
    	if (items[2].isVisible()) drawRow(canvas, 2, soundButton, bottomLabel);
    	if (items[3].isVisible()) drawRow(canvas, 3, effectButton, footerLabel);
        if (items[4].isVisible()) {
            // usesCjk is set in layout from the sound setting (true when sound is off), not from
            // the language.
            if (usesCjk) drawRow(canvas, 4, scoreBoard, topLabel);
            else drawRow(canvas, 4, soundRows, soundLabel);
        }
        if (items[5].isVisible()) drawRow(canvas, 5, effectRows, effectLabel);
    }

    @Override
    public void onCellTouched(Widget w, int state) {
         // The time is marked before the action is handled.
         touchHandler.markTime();
         handleAction(w, state, w.getIndex());
    }

    public boolean isHit(int x, int y) {
       	// The title frame is sized by layout to enclose all rows, so this tests the whole menu
       	// area.
       	return items[0].getBounds().contains(x, y);
    }

    public boolean onTouch(MotionEvent e) {
        for (Widget v: items) {
       	    if (v.isVisible()) v.onTouchEvent(e);
    	}
    	touchHandler.onMotionEvent(e);
    	// Always consumes the event.
    	return true;
    }

    /**
     * 0 after each layout; 1, 2, 4 or 8 for a price row; -1 for the options row.
     */
    public int getAction() {
    	return this.action;
    }
    
    private final RectF bounds = new RectF();
    private float top;     
    private float rowHeight;
    private float leftEdge;
    private float rightEdge;
    private Size screenSize; 
    private Widget[] items = null;
    
    private TargetDot scoreBoard = null;
    private ArcShade soundRows = null;
    private ArcShade effectRows = null;
    private Reticle soundButton = null;
    private Reticle effectButton = null;
    private Rect2 topLabel = null;
    private Rect2 soundLabel = null;
    private Rect2 effectLabel = null;
    private Rect2 bottomLabel = null;
    private Rect2 footerLabel = null;
    private boolean usesCjk = false;

    public void layout() {
    	final Guesser g = Registry.solver.getTracker();
    	final int flags = g.getHintFlags(false);
    	// The byte cast counts only the low 8 bits; only bits 1, 2, 4 and 8 get rows.
    	int n = MathUtils.bitCount((byte) flags); 
    	screenSize.copyFrom(Registry.screen); 
    	// one row per set flag plus four more
    	final int items = n + 4; 
    	final boolean bRot = screenSize.width > screenSize.height;
    	
    	if (bRot) {
    		rowHeight = 0.1f;
	    	leftEdge = 0.38f;
	    	rightEdge = 0.62f;	    	
    	}
    	else {
	        rowHeight = 0.08f;
	        leftEdge = 0.3f;
	        rightEdge = 0.7f;    		
    	}

    	// Centers the menu vertically. Example in portrait with n = 2: (1 - 6 * 0.08) / 2 = 0.26,
    	// so rows run from 0.26 to 0.74.
    	float h = (1.0f - items * rowHeight) / 2;
        top = h;
        // The label row is laid out at twice the height, then rowHeight is restored.
        rowHeight *= 2;
        layoutRow(1, false, 0.27f, 0.73f);

        rowHeight /= 2;
        this.items[1].refresh();
        // rows 2 to 5 show the cost of flag bits 1, 2, 4 and 8
		if ((flags & 1) != 0) {
			refreshRow(2);
			String prompt = 
                String.format("%s $", Strings.formatThousands(g.computeCost(1, false)));
			this.items[2].setText(prompt);
		}
		else this.items[2].setVisible(false);
		if ((flags & 2) != 0) {
			refreshRow(3);
			String prompt = 
	                String.format("%s $", Strings.formatThousands(g.computeCost(2, false)));
	        this.items[3].setText(prompt);
		}
		else this.items[3].setVisible(false);
		
		if ((flags & 4) != 0) {
			refreshRow(4);
			String prompt = 
	                String.format("%s $", Strings.formatThousands(g.computeCost(4, false)));
	        this.items[4].setText(prompt);
		}
		else this.items[4].setVisible(false);
		
		if ((flags & 8) != 0) {
			refreshRow(5);
			String prompt =
	                String.format("%s $", Strings.formatThousands(g.computeCost(8, false)));
	        this.items[5].setText(prompt);
		}
		else this.items[5].setVisible(false);
		
        // Leaves one empty row before the options row.
        top += this.rowHeight;
        float ll = leftEdge;
        // Landscape rows are already narrow, so the options row is inset 0.03 instead of 0.08.
        if (bRot) layoutRow(6, false, ll + 0.03f, rightEdge - 0.03f);
        else layoutRow(6, false, ll + 0.08f, rightEdge - 0.08f);
        this.items[6].refresh();
        // Must run after all rows, since it uses the final top; the frame encloses them with a
        // 0.02 margin.
        this.items[0].setOuterBounds(rect(0.25f, h - 0.02f, 0.75f, top + 0.02f));

        // reset graphic buttons' display rectangles
        topLabel.clear();
        soundLabel.clear();
        effectLabel.clear();
        bottomLabel.clear();
        footerLabel.clear();
        usesCjk = !Registry.settings.sound;
        // Any pending action is dropped on every layout.
        action = 0;
    }

    private int action = 0;
    private ButtonTouchHandler touchHandler = null; 
}
