/*
 * Clock on system wall time that is never paused, and whose reset does nothing.
 */
package unnamed;

public class WallClock implements Clock {

    @Override
    public long now() {
        return System.currentTimeMillis();
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public void reset() {}

}
