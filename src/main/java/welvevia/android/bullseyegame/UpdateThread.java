/*
 * Runs GameLogic.update repeatedly on its own thread, one step per permit taken from a fair
 * single-permit semaphore. A step never returns its permit, so after the first free step another
 * caller must call release to allow each further step. halt clears running and waits for any step
 * in progress. The loop exits at its next wake-up, returning that permit.
 */
package welvevia.android.bullseyegame;

import java.util.concurrent.Semaphore;

public class UpdateThread extends Thread {
    private final Semaphore gate = new Semaphore(1, true);
    private boolean running = false;
    private boolean busy = false;
    private GameLogic logic = null;

    UpdateThread(GameLogic gameLogic) {
        logic = gameLogic;
    }

    public void acquire() {
        try {
            gate.acquire();
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void halt() {
        running = false;
        logic.awaitIdle();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isBusy() {
        return busy;
    }

    public void release() {
        gate.release();
    }

    @Override
    public void run() {
        running = true;
        while (running) {
            acquire();
            if (running) {
                busy = true;
                logic.update();
                busy = false;
            } else {
                release();
                break;
            }
        }
        running = false;
    }
}
