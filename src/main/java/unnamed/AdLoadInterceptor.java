package unnamed;

/** Lets the client veto a load once the module's control info is known. */
public interface AdLoadInterceptor {
    /**
     * Returning false means the load does not go ahead.
     */
    boolean shouldLoad(AdControlInfo controlInfo);
}
