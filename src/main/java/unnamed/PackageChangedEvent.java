package unnamed;

/**
 * Posted when the download of a package finished for a store screen, so the detail screen showing
 * that package knows its plugin is ready.
 */
public class PackageChangedEvent {
    /**
     * Set once; there is no setter.
     */
    private String packageName;

    public PackageChangedEvent(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
