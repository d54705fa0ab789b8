package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Recycler adapter over a list of items. A subclass names the row layout for each view type
 * (getItemLayoutId) or builds the row view itself (onCreateItemView), and fills a row in bindItem.
 * A click on a row is reported to the OnItemClickListener with the row's current position.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context context;
    protected List<T> dataList;
    private OnItemClickListener onItemClickListener;
    private ViewGroup itemParent;

    public BaseRecyclerAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public abstract void bindItem(ViewHolder holder, int position, T item);

    protected int getItemLayoutId(int viewType) {
        // Throws on the first row created when a subclass overrides neither method, naming the
        // class and the view type.
        throw new IllegalStateException(getClass().getName()
                + " must override getItemLayoutId or onCreateItemView (view type " + viewType + ")");
    }

    /**
     * Inflates the layout of getItemLayoutId into the RecyclerView's layout params.
     */
    protected View onCreateItemView(int viewType) {
        // Inflating against the parent with attach false gives the RecyclerView's layout params
        // without adding the view. itemParent is set just before, in onCreateViewHolder.
        return LayoutInflater.from(context).inflate(getItemLayoutId(viewType), itemParent, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must be stored before onCreateItemView, which inflates against it.
        itemParent = parent;
        View itemView = onCreateItemView(viewType);
        final ViewHolder holder = new ViewHolder(itemView);
        // Set before any binding, so a row whose bindItem sets its own click listener keeps it.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not at bind time, so inserts and removals
                // since binding report the right row. NO_POSITION, while the row is removed or
                // awaiting layout, is ignored.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position, getItem(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows; getItem, addItem and removeItem still need a non-null list.
        return dataList == null ? 0 : dataList.size();
    }

    public T getItem(int position) {
        return dataList.get(position);
    }

    public void addItem(int position, T item) {
        dataList.add(position, item);
        // The list changes first, so the adapter sees the new size when notified.
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        dataList.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
