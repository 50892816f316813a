/*
 * Contract for a screen: board bounds, pause state, touch handling, drawing on a Canvas, animation
 * and fade control, and release.
 */
package welvevia.android.bullseyegame.board;

import android.graphics.Canvas;
import android.graphics.Paint;

import welvevia.android.bullseyegame.geometry.Point;
import welvevia.android.bullseyegame.geometry.Rect2;

public interface GameScreen {
    void setBoard(Rect2 bd);

    boolean isPaused();


    void setPaused(boolean p);

    boolean onTouch(int action, Point tap);

    boolean draw(Canvas g, Paint paint);

    void startAnimation();

    void setFading(boolean in);

    void release();

    boolean isFinished();
}
