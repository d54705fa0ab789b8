/*
 * Builds each tab's page when the pager asks for it. Each page binds the tab's item list to its
 * own ItemAdapter and to a drag helper that both work on that same list object. getCount reports
 * zero pages until setTabs supplies a list. Page titles come from the same tab beans.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import camera.photo.beauty.editor.R;

import com.module.store.bean.ItemListBean;

import java.util.Collections;
import java.util.List;

/**
 * The local resource manager's pages: one list of installed packs per tab (ItemAdapter rows), or
 * an empty view when the tab has none. A long press drags a row to another place; the tab's list
 * takes the new order, which the screen stores when it pauses.
 */
public class LocalResPagerAdapter extends PagerAdapter {

    private final boolean fromHome;
    private List<ItemListBean> tabs;

    public LocalResPagerAdapter(boolean fromHome) {
        this.fromHome = fromHome;
    }

    /**
     * Replacing the list makes the pager recount its pages and ask for them again.
     */
    public void setTabs(List<ItemListBean> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_vp_local_res, container, false);
        final View emptyView = page.findViewById(R.id.empty_view);
        RecyclerView list = page.findViewById(R.id.res_list);
        // The drag callback below swaps entries in this same list object, so the tab's list itself
        // ends up in the dragged order.
        final List items = tabs.get(position).items;
        final ItemAdapter adapter = new ItemAdapter(container.getContext(), items, fromHome);
        list.setLayoutManager(new LinearLayoutManager(container.getContext()));
        list.setAdapter(adapter);
        // This is set once here, then again by the observer. onChanged only hears
        // notifyDataSetChanged. notifyItemMoved goes to onItemRangeMoved, so a drag alone does not
        // toggle the empty view until clearView rebinds.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        // The helper drags rows up or down only. The swipe directions are 0, so onSwiped is never
        // reached.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // A drag arrives one neighbour at a time. Moving a row from 2 to 4 comes as 2→3
                // and then 3→4, and swapping at each step leaves the list in the dragged order.
                Collections.swap(items, from.getAdapterPosition(), to.getAdapterPosition());
                adapter.notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Rows keep the position they were bound at (their delete uses it): bind them again.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(list);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem returned, which is also what
        // isViewFromObject compares against.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
