package welvevia.android.bullseyegame.ui.widget;

/**
 * Implemented by objects that need to respond to user interaction with some selectable UI items
 */
public interface CellListener {

  /**
   * Notify a listener that the specified item was touched
   * @param w The widget that was touched by the user
   * @param action The action of the touch event
   */
  void onCellTouched(Widget w, int action);
}
