/*
 * Backs a FragmentPagerAdapter with a caller-supplied list of gallery fragments. Page titles come
 * from GalleryActivity.tabTypes, not from the fragments. A data-set change also reloads every
 * fragment, but at most once per second. Media updates are pushed to each fragment.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.module.edit.bean.MediaBean;
import com.module.gallery.controller.GalleryActivity;
import com.module.gallery.view.GalleryFragment;

import java.util.List;

public class GalleryPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private List<GalleryFragment> fragments;

    private long lastNotifyTime;

    public GalleryPagerAdapter(FragmentManager fm, Context context, List<GalleryFragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Maps tab type 0 to "Photo" and 1 to "Albums"; any other type gets an empty title. The
     * position must be in range for tabTypes.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        final int type = GalleryActivity.tabTypes[position];

        switch (type) {
            case 0:
                return "Photo";
            case 1:
                return "Albums";
            default:
                return "";
        }
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    /**
     * The super call always runs first so the pager refreshes, while fragment reloads are
     * throttled. lastNotifyTime starts at 0, so the first call reloads. With calls at 0 ms, 500 ms
     * and 1200 ms, the first and third reload and the second is skipped.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        long now = System.currentTimeMillis();
        if (now - lastNotifyTime < 1000) {
            return;
        }
        lastNotifyTime = now;

        if (fragments == null) {
            return;
        }
        for (GalleryFragment fragment : fragments) {
            fragment.loadData();
        }
    }

    /**
     * Forwards the item to every fragment in list order; a null list does nothing.
     */
    public void dispatchMedia(MediaBean item) {
        if (fragments == null) {
            return;
        }
        for (GalleryFragment fragment : fragments) {
            fragment.onMediaUpdated(item);
        }
    }
}
