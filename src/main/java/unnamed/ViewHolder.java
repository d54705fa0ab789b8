package unnamed;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of {@link BaseRecyclerAdapter}: finds the row's child views by id once and keeps them.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The child of the row with this id, or null when the row's layout has none.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        // A cached view skips findViewById. A missing id is not cached, so it is searched again on
        // each call.
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            if (view != null) {
                views.put(id, view);
            }
        }
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the caller assigns it.
        return (V) view;
    }

    public View getItemView() {
        return itemView;
    }

    public TextView findTextView(int id) {
        return getView(id);
    }

    public ImageView findImageView(int id) {
        return getView(id);
    }
}
