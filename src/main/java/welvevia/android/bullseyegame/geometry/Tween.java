/*
 * Animates one float value from start to end, one step per frame, with velocity added to the value
 * and acceleration added to the velocity. Call configure or configureByDuration, then call step
 * each frame and read getValue; step returns true once the end is reached. With repeat on,
 * reaching the end swaps the endpoints, negates velocity and acceleration and increments
 * cycleCount, so step keeps returning false. complete jumps straight to the end.
 */
package welvevia.android.bullseyegame.geometry;

public class Tween {
    private float start = .0f;
    private float end = .0f;
    private float value = .0f;
    private float initialVelocity = .0f;
    private float velocity = .0f;
    private float acceleration = .0f;
    private boolean repeat = false;
    private int cycleCount = 0;
    /**
     * Starts true, so step does nothing before configure is called.
     */
    private boolean done = true;

    public void complete() {
        value = end;
        done = true;
    }

    public void configure(float start, float end, float initialVelocity, float acceleration) {
        this.start = start;
        this.end = end;
        this.value = start;
        this.initialVelocity = initialVelocity;
        this.velocity = initialVelocity;
        this.acceleration = acceleration;
        this.done = false;
        this.cycleCount = 0;
    }

    /**
     * Moves at constant speed across numFrames steps; for example, 0 to 100 over 4 frames moves 25
     * per step.
     */
    public void configureByDuration(float start, float end, int numFrames) {
        float vdelta = (end - start) / numFrames;
        configure(start, end, vdelta, .0f);
    }

    public void setRepeat(boolean val) {
        repeat = val;
    }

    /**
     * Returns the share of the distance covered; for example, start 0, end 200 and value 50 give
     * 0.25. After a reversal it is measured along the current leg.
     */
    public boolean reachedFraction(float fraction) {
        float progress = (value - start) / (end - start);
        return progress >= fraction;
    }

    public int getCycleCount() {
        return cycleCount;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Resets value to start, velocity to initialVelocity and cycleCount to 0, keeping the current
     * endpoints and acceleration.
     */
    public void restart() {
        configure(start, end, initialVelocity, acceleration);
    }

    public boolean step() {
        if (isDone()) return true;

        value += velocity;
        velocity += acceleration;
        done = false;

        // The direction of the test comes from the endpoints, so overshoot is caught either way
        // and the value is snapped to end.
        boolean reached = (start < end) ? (value >= end) : (value <= end);
        if (reached) {
            value = end;
            done = true;
        }

        // On a reversal the old start becomes the new end and start takes the snapped value; for
        // example, 0→10 becomes 10→0.
        if (done && repeat) {
            velocity = -velocity;
            acceleration = -acceleration;

            end = start;
            start = value;
            cycleCount++;

            done = false;
        }

        return isDone();
    }

    public float getValue() {
        return value;
    }

    public int getRoundedValue() {
        return Math.round(value);
    }
}
