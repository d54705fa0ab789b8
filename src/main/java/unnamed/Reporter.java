package unnamed;

/**
 * Extra wait added to every upload while uploads fail (see ExponentialBackoff).
 */
public interface Reporter {
    void reset();

    void increaseDelay();

    void decreaseDelay();

    long getCurrentDelay();
}
