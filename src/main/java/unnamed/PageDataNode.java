package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A tree node for page data, holding display fields plus raw JSON and a Bundle of extras.
 */
public class PageDataNode {

    protected int index;

    protected String title;

    /**
     * Defaults to 0 for nodes that never have a level assigned.
     */
    protected int level = 0;

    protected int type;

    protected PageItemData params;

    protected List<PageDataNode> children;

    protected Bundle extras;

    protected JSONObject json;

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public int getLevel() {
        return level;
    }

    public PageItemData getParams() {
        return params;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * Returns null until the first child is added, not an empty list.
     */
    public List<PageDataNode> getChildren() {
        return children;
    }

    /**
     * Null children are ignored. The list is created on first use, and duplicates are kept.
     */
    protected void addChild(PageDataNode child) {
        if (child == null) {
            return;
        }
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }
}
