package unnamed;

/** A source of the current time in milliseconds that can be paused and reset (WallClock). */
public interface Clock {

    long now();

    boolean isPaused();

    void reset();
}
