package welvevia.android.bullseyegame;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Draws on its own thread at a target of one frame per 33 ms, and counts the frames it falls
 * behind by.
 */
public class RenderThread extends Thread {
    private GameMainView view;
    private SurfaceHolder holder;
    private volatile boolean running;
    private double[] frameRates; //frame rates of the last 10 windows
    private long windowStart = 0; //start time of last ~1 second
    private long lastFrameTime = 0; //last time a frame was drawn
    private long totalDropped = 0; //total number of dropped frames
    private long droppedFrames = 0; //number of dropped frames during window
    private int framesInWindow = 0; //number of frames drawn during window
    private long frameCount = 0; //total number of frames
    private long sampleIndex = 0; //next slot to fill in frameRates

    public RenderThread(SurfaceHolder surfaceHolder, GameMainView gameView) {
        holder = surfaceHolder;
        view = gameView;
    }

    private void initFrameRates() {
        frameRates = new double[10];
        for (int ii = 0; ii < frameRates.length; ii++) {
            frameRates[ii] = 0;
        }
    }

    private void recordFrame() {
        final long current = System.currentTimeMillis();
        ++framesInWindow;
        ++frameCount;
        final long elapsed = (current - lastFrameTime);
        // Adding elapsed sets lastFrameTime to the current time.
        lastFrameTime += elapsed;

        // A window closes once 1000 ms have passed since windowStart. The frames drawn in it are
        // stored as that window's rate.
        if (lastFrameTime >= windowStart + 1000L) {
            final double fps = framesInWindow;
            // frameRates is a ring of 10 slots. sampleIndex keeps growing and the modulo picks the
            // slot, e.g. sample 13 goes to slot 3.
            frameRates[(int) sampleIndex % 10] = fps;
            ++sampleIndex;
            double sum = 0.0;
            // Until 10 windows are stored, only the slots filled so far are summed.
            final int len = (sampleIndex < 10) ? ((int) sampleIndex) : 10;
            for (int ii = 0; ii < len; ii++) {
                sum += frameRates[ii];
            }

            double avg = 0.0;
            if (sampleIndex >= 10) {
                avg = (sum / len);
            }
            totalDropped += droppedFrames;
            droppedFrames = 0;
            framesInWindow = 0;
            // Both marks restart at now, so the next window is measured from here.
            windowStart = lastFrameTime = System.currentTimeMillis();
        }
    }

    public void setRunning(boolean b) {
        running = b;
    }

    @Override
    public void run() {
        // 33 ms per tick is about 30 frames per second.
        final int SKIP_TICKS = 33;
        Canvas canvas;
        long start;
        long elapsed;

        initFrameRates();

        while (running) {
            canvas = null;
            try {
                start = System.currentTimeMillis();
                canvas = this.holder.lockCanvas();
                synchronized (this.holder) {

                    view.update();

                    // Only a locked canvas is drawn on.
                    if (canvas != null) {
                        this.view.onDraw(canvas);
                    }

                    elapsed = System.currentTimeMillis() - start;
                    //Pause if we're ahead of the frame rate
                    int sleepMillis = (int) (SKIP_TICKS - elapsed);
                    if (sleepMillis > 0) {
                        try {
                            Thread.sleep(sleepMillis);
                        } catch (final InterruptedException e) {}
                    }
                    //We're behind the frame rate, so count the frames we fell behind by
                    int loops = 0;
                    // Counts whole ticks of overrun, capped at 5. E.g. elapsed 100 gives -67,
                    // which takes 3 additions to pass zero.
                    while ((sleepMillis < 0) && (loops < 5)) {
                        ++loops;
                        sleepMillis += SKIP_TICKS;
                    }
                    droppedFrames += loops;
                    recordFrame();
                }
            } finally {
                // canvas stays null if locking failed, and only a locked canvas is posted.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

}
