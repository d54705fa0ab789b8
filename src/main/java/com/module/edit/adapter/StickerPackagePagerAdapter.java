/*
 * Creates one page for each sticker package in a ViewPager. The page type depends on the package's
 * `state`: a download button while NO_READY, a progress view while DOWNLOADING, and otherwise a
 * horizontal list of the package's stickers. Actions on a page change the package's state and then
 * call `notifyDataSetChanged`. The overridden `getItemPosition` then makes the ViewPager throw
 * away its current pages and build them again, so each page is recreated with the type that
 * matches the new state. Clicks on stickers are sent to an `OnStickerItemClickListener`, and an
 * event is logged under `eventKey`.
 */
package com.module.edit.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import camera.photo.beauty.editor.R;

import com.library.utils.DimenUtils;
import com.module.camera.view.BaseRecyclerView;
import com.module.edit.bean.ResourceHolder;
import com.module.edit.bean.StickerPackageDataBean;
import com.module.edit.view.StickerDownloadProcessLayout;
import com.module.store.LocalResManager;
import com.module.store.ResDownloadManager;
import com.snail.download.DownloadUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.ConfigInitializer;
import unnamed.EventTracker2;

public class StickerPackagePagerAdapter extends PagerAdapter {

    private List<StickerPackageDataBean> packages;
    private OnStickerItemClickListener itemClickListener;

    /**
     * Counts how many more times `getItemPosition` will answer POSITION_NONE after the last
     * `notifyDataSetChanged`.
     */
    private int cachedCount = 0; // 更新数据用

    private String eventKey = "sticker_c";

    public void setPackages(List<StickerPackageDataBean> packages) {
        this.packages = packages;
        notifyDataSetChanged();
    }

    public StickerPackageDataBean getPackage(int position) {
        // Checks both ends of the range, so negative or too-large positions return null, as does
        // an unset list.
        if (packages == null || packages.size() - 1 < position || position < 0) {
            return null;
        }
        return packages.get(position);
    }

    @Override
    public int getCount() {
        return packages == null ? 0 : packages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // `instantiateItem` returns the page view itself as its key, so the match is by identity.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // No null check is needed here, because `getCount` is 0 while `packages` is null.
        final StickerPackageDataBean bean = packages.get(position);
        if (bean.state == StickerPackageDataBean.TYPE.NO_READY) {
            // 显示下载按钮
            return createDownloadButton(container, bean);
        } else if (bean.state == StickerPackageDataBean.TYPE.DOWNLOADING) {
            return createProgressView(container, bean);
        }
        return createStickerList(container, bean, position);
    }

    private View createDownloadButton(ViewGroup container, final StickerPackageDataBean bean) {
        final Context context = container.getContext();
        FrameLayout view = new FrameLayout(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.bg_download_btn);
        textView.setText(R.string.stickers_download);
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutParams(new FrameLayout.LayoutParams(DimenUtils.dp2px(context, 124), DimenUtils.dp2px(context, 38), Gravity.CENTER));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If downloading is not possible, a toast is shown and the state stays NO_READY.
                if (DownloadUtils.canDownload(context)) {
                    // 开始/ 恢复 下载
                    ResDownloadManager.getInstance().enqueueDownload(LocalResManager.ResType.STICKER, bean.id, bean.iconPath, null);
                    // Marking the package DOWNLOADING and refreshing rebuilds this page as a
                    // progress view. `userTriggerDownload` is passed on to that view.
                    bean.state = StickerPackageDataBean.TYPE.DOWNLOADING;
                    bean.userTriggerDownload = true;
                    notifyDataSetChanged();
                } else {
                    // toast
                    Toast.makeText(context, R.string.download_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
        view.addView(textView);
        container.addView(view);

        return view;
    }

    private View createProgressView(ViewGroup container, final StickerPackageDataBean bean) {
        StickerDownloadProcessLayout progressLayout = new StickerDownloadProcessLayout(container.getContext());
        // The task id comes from the same `hashKey` of the package id, which ties this view to the
        // download queued by the button.
        progressLayout.setTaskId(ResDownloadManager.hashKey(bean.id));
        progressLayout.setUserTriggerDownload(bean.userTriggerDownload);

        progressLayout.setDownloadListener(new StickerDownloadProcessLayout.DownloadListener() {
            @Override
            public void onAction() {
                // Going back to NO_READY rebuilds the page as the download button again.
                bean.state = StickerPackageDataBean.TYPE.NO_READY;
                notifyDataSetChanged();
            }

            @Override
            public void onSuccess() {
                // 下载完成, 读取本地数据并刷新
                StickerPackageDataBean b = ConfigInitializer.loadStickerPackage(bean.id);
                // If the package cannot be loaded, nothing changes and the page stays a progress
                // view.
                if (b != null) {
                    // The bean is updated in place, so the list entry used by `getPackage` now
                    // holds the loaded data.
                    bean.copyFrom(b);
                    notifyDataSetChanged();
                }
            }
        });

        container.addView(progressLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return progressLayout;
    }

    private View createStickerList(ViewGroup container, final StickerPackageDataBean bean, int position) {
        BaseRecyclerView rv = new BaseRecyclerView(container.getContext());
        Resources resources = bean.source.getResources();
        List<ResourceHolder> datas = new ArrayList<>();
        int index = 0;
        // Each sticker becomes one holder. The package's Resources, resource id, ready flag and
        // key are copied into every holder. `height` holds the running index 0, 1, 2 and so on.
        for (int id : bean.source.getImageIds()) {
            ResourceHolder holder = new ResourceHolder();
            holder.resources = resources;
            holder.id = id;
            holder.resId = bean.source.getResId();
            holder.enabled = bean.source.isReady();
            holder.name = bean.source.getKey();
            holder.height = index++;
            datas.add(holder);
        }
        final StickerContentAdapter<ResourceHolder> adapter = new StickerContentAdapter<>(container.getContext(), datas);
        rv.setLayoutManager(new LinearLayoutManager(container.getContext(), LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // `eventKey` is read when the click happens, so a later `setEventKey` also applies
                // to pages built earlier.
                EventTracker2.event(eventKey)
                        .put("eb_key1", bean.iconPath)
                        .put("eb_key2", position)
                        .send();

                // 点击了子 View
                ResourceHolder holder = adapter.getItem(position);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position, holder);
                }
            }
        });
        container.addView(rv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rv;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that `instantiateItem` added to the container.
        container.removeView((View) object);
    }

    @Override
    public void notifyDataSetChanged() {
        // Sets the number of POSITION_NONE answers to the package count before the ViewPager asks
        // for positions.
        cachedCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Each page the ViewPager checks uses up one answer and is rebuilt. For example, with 5
        // packages and 3 pages held, all 3 pages are rebuilt and 2 answers remain until the next
        // refresh resets the count.
        if (cachedCount > 0) {
            cachedCount--;
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    public void setItemClickListener(OnStickerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnStickerItemClickListener {
        void onItemClick(View view, int position, ResourceHolder holder);
    }
}
