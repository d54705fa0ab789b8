package unnamed;

/** Told whether createModule made a new module or found the existing one. */
public interface AdModuleListener {
    /**
     * For a newly made module.
     */
    void onModuleCreated(AdModule module);

    /**
     * For the module that was already registered.
     */
    void onModuleUpdated(AdModule module);
}
