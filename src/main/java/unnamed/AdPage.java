package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** The ad view items of one screen (activity), told of the screen's resume, pause and end. */
public class AdPage {
    private final ViewContainer viewContainer = new ViewContainer();
    /**
     * Remembered so that items added later start in the page's current state.
     */
    private boolean resumed;

    /** The items of the page by key. */
    public class ViewContainer {
        private final LinkedHashMap<String, AdViewItem> items = new LinkedHashMap<>();

        public AdViewItem getView(String key) {
            return items.get(key);
        }

        /** Adds the item (replacing one under the same key); on a resumed page it starts resumed. */
        public void addView(AdViewItem item) {
            AdViewItem old = items.put(item.getSlotKey(), item);
            // The replaced item is destroyed. Adding the same item again keeps it alive.
            if (old != null && old != item) {
                old.destroy();
            }
            if (resumed) {
                item.onResume();
            }
        }

        public void removeView(AdViewItem item) {
            // Removes only this exact item, so removing a replaced item leaves its successor in
            // place. The item is not destroyed here.
            if (items.get(item.getSlotKey()) == item) {
                items.remove(item.getSlotKey());
            }
        }

        private ArrayList<AdViewItem> all() {
            // A copy, so items may add or remove themselves during the callbacks.
            return new ArrayList<>(items.values());
        }
    }

    public ViewContainer getViewContainer() {
        return viewContainer;
    }

    void onResume() {
        resumed = true;
        for (AdViewItem item : viewContainer.all()) {
            item.onResume();
        }
    }

    void onPause() {
        resumed = false;
        for (AdViewItem item : viewContainer.all()) {
            item.onPause();
        }
    }

    void destroy() {
        resumed = false;
        for (AdViewItem item : viewContainer.all()) {
            item.destroy();
        }
        // Cleared after every item is destroyed; the page can still take new items.
        viewContainer.items.clear();
    }
}
