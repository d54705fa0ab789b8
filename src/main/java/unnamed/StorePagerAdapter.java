/*
 * Holds the store tree's tab list that setData hands in and serves it to a ViewPager.
 * instantiateItem builds a new page view from its StorePageBean and adds it, and destroyItem
 * removes it. The view itself is the key object, which is why isViewFromObject compares by
 * identity.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.module.store.bean.StorePageBean;
import com.module.store.view.StorePageContentView;

import java.util.List;

/**
 * The store screen's pages: one StorePageContentView per tab of the store tree, titled with the
 * tab's title.
 */
public class StorePagerAdapter extends PagerAdapter {

    private List<StorePageBean> pages;

    public void setData(List<StorePageBean> pages) {
        this.pages = pages;
        // getItemPosition is not overridden, so pages the pager already built stay as they are.
        // Only the count and the titles are read again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null until setData is first called, so the pager shows no pages before then.
        return pages == null ? 0 : pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is built each time the pager asks for this position; nothing is cached across
        // destroyItem.
        StorePageContentView page = new StorePageContentView(container.getContext(), pages.get(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
