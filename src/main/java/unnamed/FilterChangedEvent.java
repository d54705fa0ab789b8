package unnamed;

import com.module.store.LocalResManager;

/**
 * Posted when the local resources of one type changed (a download was added, a package deleted):
 * the lists showing that type reload. resName is the package concerned, or null.
 */
public class FilterChangedEvent {
    public LocalResManager.ResType resType;
    /**
     * A null resName names no single package; receivers then go by resType alone.
     */
    public String resName;

    public FilterChangedEvent(LocalResManager.ResType resType) {
        this(resType, null);
    }

    public FilterChangedEvent(LocalResManager.ResType resType, String resName) {
        this.resType = resType;
        this.resName = resName;
    }
}
