package welvevia.android.bullseyegame.geometry;

public class Ticker {
    /**
     * A start time of 0 is what isRunning treats as stopped.
     */
    private long startTime; // milliseconds, 0 when not running
    private long count;
    private long period; //  elapsed time units between ticks

    public Ticker() {
        startTime = period = 0;
    }

    public int unitsFor(int duration) {
        // Whole periods in duration, or 0 before a period has been set.
        return period > 0 ? (int) (duration / period) : 0;
    }

    public void start(long startingCount, long timeOffset, long tickPeriod) {
        // positive offset delays tick start
        startTime = System.nanoTime() / 1000000L + timeOffset; // milliseconds
        count = startingCount;
        period = tickPeriod;
    }

    public boolean advance() {
        // if the ticker is running check the time and advance accordingly
        // returns true if ticker is running
        // a zero start time means that the ticker is not running
        if (!isRunning()) {
            return false;
        }
        long cur = System.nanoTime() / 1000000L; //  current milliseconds
        long elapsed = cur - startTime;
        // Only a gap strictly longer than one period adds ticks; exactly one period adds none.
        if (elapsed > period) {
            // count any filled periods
            count += elapsed / period;
            startTime = cur - elapsed % period;
        } else if (elapsed <= 0) {
            // if still before start, some jitter is possible
            long saveCount = getCount();
            // While still before the start time, timing restarts from now and the count is kept,
            // so any pending start offset is dropped.
            reset((int) period);
            count = saveCount;
        }
        return true;
    }

    public long getCount() {
        return count;
    }

    public void reset(int timePeriod) {
        startTime =
                System.nanoTime() / 1000000L;
        period = timePeriod;
        count = 0;
    }

    public long pollCount() {
        advance();
        return count;
    }

    /**
     * Returns {count, ms since start, period} without advancing first.
     */
    public long[] snapshot() {
        long duration =
                System.nanoTime() / 1000000L -
                        startTime;

        long[] result = new long[3];
        result[0] = count;
        result[1] = duration;
        result[2] = period;
        return result;
    }

    public boolean isRunning() {
        return startTime != 0;
    }

    public boolean restart() {
        // Fails when no period has ever been set.
        if (period == 0) {
            return false;
        }
        reset((int) period);
        return true;
    }

    public boolean stop() {
        // Counts the final ticks before marking the ticker stopped.
        boolean result = advance();
        startTime = 0;
        return result;
    }

}
