package welvevia.android.bullseyegame.ui.menu;

import android.view.MotionEvent;

import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.ui.widget.ItemPicker;
import welvevia.android.bullseyegame.ui.widget.TargetElement;
import welvevia.android.bullseyegame.ui.widget.Widget;

/**
 * Carries touch state between events for plain buttons, toggles and checkables: the widget pressed
 * last, its index and the press time.
 */
public class ButtonTouchHandler {

    /**
     * Index of the button last pressed down, used by toggle buttons
     * and tap detection; -1 when none.
     */
    private int pressedIndex = -1;
    
    /**
     * Only markTime() sets this. Call it before each onButtonTouch so the press time and the
     * tap check use the current time.
     */
    private long lastEventTime = 0;
    private long lastPressTime = 0;
    
    private Widget pressedButton = null;
    
    private String labelFor(int index) {
        // A negative label index yields a null label.
        if ( index < 0 ) return null;
        return Registry.rules.getString(index);
    }
    
    private void applyLabel(Widget button, String value) {
        Widget outerButton = button.getParent();
        if ( outerButton == null ) return;
        outerButton.setText(value);
        outerButton.setColors(0xFFFA8072, 0xFF800000);
        outerButton.setContentBounds(null);
    }

    /**
     * Only an UP on the same index as the last DOWN, within 700 ms, counts. Example: DOWN marked
     * at 1000 ms and UP at 1500 ms gives 500 < 700, so the click is processed.
     */
    private boolean isTap(int buttonIndex, int action, long eventTime) {
        if ( action != MotionEvent.ACTION_UP ) return false;
        if ( buttonIndex == pressedIndex &&
             eventTime - lastPressTime < 700L ) {
            return true;
        }
        return false;
    }
    
    private void applyBackStyle(Widget button) {
        Widget outerButton = button.getParent();
        if ( outerButton == null ) return;
        outerButton.setText(labelFor(99));
        outerButton.setColors(0xFF483D8B, 0xFF1E90FF);
        outerButton.setContentBounds(null);
    }
    
    public void markTime() {
        lastEventTime = System.currentTimeMillis();
    }
    
    /**
     * Fires onPress once, on the UP that follows the press recorded at DOWN, then forgets the
     * widget.
     */
    public void onMotionEvent(MotionEvent event) {
        if ( pressedButton != null ) {
            if ( event.getAction() == MotionEvent.ACTION_UP ) {
                pressedButton.onPress();
                pressedButton = null;
            }
        }
    }
    
    public void resetButton(Widget button) {
        // Clearing the index means the next UP cannot pass the tap test.
        pressedIndex = -1;
        applyBackStyle(button);
    }
    
    /**
     * @param button         The button to invoke the handler on.
     * @param action         The raw 'action' field from the motion event
     * @return               True if the click should be processed, and false
     *                       otherwise.
     */
    public boolean onButtonTouch(Widget button, int action, int labelIndex) {
        boolean processClick = false;
        
        // A DOWN never returns true. Only a later matching UP can.
        if ( action == MotionEvent.ACTION_DOWN ) {
            applyLabel(button, labelFor(labelIndex));
            pressedIndex = button.getIndex();
            pressedButton = button;
            lastPressTime = lastEventTime;
        } else {
            if ( isTap(button.getIndex(), action, lastEventTime) ) {
               processClick = true;
            }
        }
        
        return processClick;
    }

    /**
     * Intelligently handles toggling a Widget.
     * @param button                The widget to apply this handler to.
     * @param action                The raw 'action' field from the motion event.
     * @return                      True if the click should be processed, false otherwise.
     */
    public boolean onToggleTouch(Widget button, int action, int labelIndex) {
        
        boolean processClick = false;
        
        // The widget must be a TargetElement, or the cast throws ClassCastException.
        TargetElement to = (TargetElement)button;
        
        if ( action == MotionEvent.ACTION_DOWN ) {
            pressedButton = button;
        }
        
        // While touched, only the label is updated. The toggle flips only on an UP whose index
        // matches the preceding DOWN.
        if ( to.isTouched() ) {
            applyLabel(button, labelFor(labelIndex));
        } else {
            if ( action == MotionEvent.ACTION_DOWN ) {
                pressedIndex = button.getIndex();
            } else if ( action == MotionEvent.ACTION_UP &&
                        pressedIndex == button.getIndex() ) {
                to.setHighlighted(to.getValue() == 0, true);
                processClick = true;
            }
        }
        
        return processClick;
        
    }
    
    /**
     * Returns true if the click should be processed, false otherwise.
     */
    public boolean onCheckableTouch(Widget button, int action, int labelIndex) {
        boolean processClick = false;
        
        // The widget must be an ItemPicker. The click is processed only on an UP while it is not
        // pressed.
        ItemPicker e = (ItemPicker)button;
        
        if ( action == MotionEvent.ACTION_DOWN ) {
            pressedButton = button;
        }
        
        if ( e.isPressed() ) {
            applyLabel(button, labelFor(labelIndex));
        } else {
            if ( action == MotionEvent.ACTION_UP ) {
                processClick = true;
            }
        }
        
        return processClick;  
    }
    
}
