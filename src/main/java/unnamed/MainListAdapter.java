/*
 * Uses each Item's type both as the RecyclerView view type and to choose its layout. It then binds
 * the header's MainFuncLayout to the listener and each group's MainStoreLayout to its
 * StorePageBean. Items are made only through createHeader and create, so the header carries no
 * data and each group carries its bean.
 */
package unnamed;

import android.content.Context;

import camera.photo.beauty.editor.R;

import com.module.main.view.MainFuncLayout;
import com.module.main.view.MainStoreLayout;
import com.module.store.bean.StorePageBean;

import java.util.List;

/**
 * The home list: a header row with the function tiles, then store groups, each showing its
 * categories.
 */
public class MainListAdapter extends BaseRecyclerAdapter<MainListAdapter.Item> {

    /** Hears the taps of the home list. */
    public interface Listener extends MainFuncLayout.FuncClickListener {
        void onSelectionChanged(int position, String title);
    }

    private Listener listener;

    public MainListAdapter(Context context, List<Item> items) {
        super(context, items);
    }

    /**
     * Set this before rows bind. The header takes the listener only when it is bound, so a later
     * change reaches it only after a rebind.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The Item's type doubles as the view type, so getItemLayoutId receives TYPE_HEADER or
        // TYPE_GROUP.
        return getItem(position).type;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        // Any view type other than TYPE_HEADER gets the group layout.
        return viewType == Item.TYPE_HEADER ? R.layout.item_main_list_header : R.layout.item_main_list_group;
    }

    @Override
    public void bindItem(ViewHolder holder, int position, Item item) {
        // The casts require the root views of the two layouts to be MainFuncLayout and
        // MainStoreLayout.
        if (item.type == Item.TYPE_HEADER) {
            ((MainFuncLayout) holder.getItemView()).setCallback(listener);
        } else {
            ((MainStoreLayout) holder.getItemView()).setData(item.data);
        }
    }

    /** A row of the home list: the header, or one store group. */
    public static class Item {
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_GROUP = 1;

        public final int type;
        public final StorePageBean data;

        private Item(int type, StorePageBean data) {
            this.type = type;
            this.data = data;
        }

        public static Item createHeader() {
            return new Item(TYPE_HEADER, null);
        }

        public static Item create(StorePageBean data) {
            return new Item(TYPE_GROUP, data);
        }
    }
}
