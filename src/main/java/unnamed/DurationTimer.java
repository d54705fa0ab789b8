package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * Adds up running time. Times passed in are milliseconds; results are given in the timer's unit.
 * A start while running and a pause while stopped change nothing.
 */
public class DurationTimer {
    private final TimeUnit unit;
    /**
     * -1 means stopped. Any value from zero up is the start of the running part.
     */
    private long startTime = -1;
    private long duration;

    public DurationTimer(TimeUnit unit) {
        this.unit = unit;
    }

    public synchronized void start(long nowMillis) {
        if (startTime < 0) {
            startTime = nowMillis;
        }
    }

    public synchronized void pause() {
        if (startTime >= 0) {
            duration += System.currentTimeMillis() - startTime;
            startTime = -1;
        }
    }

    /**
     * The time added up so far plus the running part.
     */
    public synchronized long getElapsed() {
        long running = startTime >= 0 ? System.currentTimeMillis() - startTime : 0;
        // convert truncates. For example, with SECONDS, 1999 ms gives 1.
        return unit.convert(duration + running, TimeUnit.MILLISECONDS);
    }

    public synchronized void setStartTime(long startMillis) {
        // Sets the running part directly. Passing -1 stops the timer without adding time.
        startTime = startMillis;
    }

    public synchronized long getStartTime() {
        return startTime;
    }

    public synchronized void addDuration(long millis) {
        // Milliseconds, whatever the timer's unit.
        duration += millis;
    }

    /**
     * The time added up so far, without a running part.
     */
    public synchronized long getDuration() {
        return unit.convert(duration, TimeUnit.MILLISECONDS);
    }
}
