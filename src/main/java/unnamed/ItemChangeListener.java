package unnamed;

/**
 * What StickerEditor reports while items are edited.
 */
public interface ItemChangeListener {
    /** The items or the selection changed and need redrawing. */
    void onInvalidate();

    /**
     * The newly selected item. The case of no selection comes through onSelectionCleared.
     */
    void onItemSelected(AdditiveItem item);

    /** A tap on an item (and the add of a new one). */
    void onItemClick(AdditiveItem item);

    /** The scale and rotate handle was grabbed. */
    void onScaleHandleDown(AdditiveItem item);

    void onItemDeleted(AdditiveItem item);

    /** The flip handle was tapped. */
    void onItemFlip(AdditiveItem item);

    /** The top-right handle (transparency) was tapped. */
    void onItemCopy(AdditiveItem item);

    /**
     * Carries no item: nothing is selected any more.
     */
    void onSelectionCleared();
}
