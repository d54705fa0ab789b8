package unnamed;

/** The display filters of a module: whether its ad may show now; told when one was shown. */
public interface AdContext {
    boolean canShow();

    void onAdShown();

    void reset();
}
