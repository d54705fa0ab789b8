package unnamed;

import android.os.Bundle;

/**
 * The params of a store page node: the item type (56 filter, 1 sticker, 57 URL, 58 template) and
 * its values.
 */
public class PageItemData {
    /**
     * Public fields with no defaults here: type stays 0 and extras null until set.
     */
    public int type;
    public Bundle extras;
}
