package unnamed;

import com.module.store.LocalResManager;

/**
 * Posted when the user applies a resource from the store: the screens that wait for it open the
 * resource (or close themselves).
 */
public class CloseEvent {
    /**
     * Where the apply came from (StoreDownloadButton's applyFrom): 1 a store screen whose dialogs may
     * attach to the top activity, 2 nothing opens.
     */
    public int source;
    /**
     * Together with resName, this tells the waiting screens which applied resource to open.
     */
    public LocalResManager.ResType resType;
    /**
     * The applied resource's package name.
     */
    public String resName;

    /**
     * Stores the values as given, with no checks; the fields stay public and can be changed after
     * posting.
     */
    public CloseEvent(int source, LocalResManager.ResType resType, String resName) {
        this.source = source;
        this.resType = resType;
        this.resName = resName;
    }
}
