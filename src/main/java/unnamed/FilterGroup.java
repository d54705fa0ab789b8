package unnamed;

import java.util.List;

/**
 * One filter pack in the filter panels: its title, its key (the pack's package name) and its
 * filters.
 */
public class FilterGroup {
    public String title;
    public String key;
    /**
     * The fields are public and items is stored as passed, so changes to that list show here.
     */
    public List<FilterItem> items;
    public boolean selected;

    public FilterGroup(String title, String key, List<FilterItem> items, boolean selected) {
        this.title = title;
        this.key = key;
        this.items = items;
        this.selected = selected;
    }
}
