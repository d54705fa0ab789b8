package unnamed;

import android.support.v7.widget.GridLayoutManager;

/**
 * Span sizes of the home list's grid: every row of the adapter (the header and the store groups)
 * fills the whole width.
 */
public class MainSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final MainListAdapter adapter;
    private final GridLayoutManager layoutManager;

    public MainSpanSizeLookup(MainListAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        // Every position takes the full span count, e.g. 3 of 3 spans, so each row stands alone on
        // its line.
        return layoutManager.getSpanCount();
    }
}
