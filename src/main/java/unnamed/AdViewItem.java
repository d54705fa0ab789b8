package unnamed;

/**
 * Something that shows the ads of one position on a screen (a slot in a container, a popup, a full-screen
 * ad): found on its AdPage by its key, and told when the screen resumes, pauses and goes away.
 */
public interface AdViewItem {
    /**
     * The key by which its AdPage finds this item.
     */
    String getSlotKey();

    void onResume();

    void onPause();

    void destroy();
}
