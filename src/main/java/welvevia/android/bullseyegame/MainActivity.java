package welvevia.android.bullseyegame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/**
 * The game's only Activity. It shows the GameMainView, hands it this Activity, and forwards the
 * lifecycle, activity results and the back key to the game.
 */
public class MainActivity extends Activity {
    private GameMainView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = new GameMainView(this);
        setContentView(view);
        view.setMainActivity(this);
    }

    @Override
    protected void onPause() {
        view.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        view.resume();
    }

    @Override
    protected void onDestroy() {
        view.stop();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        view.getActivityResultListener().onActivityResult(requestCode, resultCode, data);
    }

    /** Back leaves a menu page for the main page; on the main page it closes the game. */
    @Override
    public void onBackPressed() {
        if (Registry.menu.tryResume()) {
            super.onBackPressed();
        }
    }
}
