/*
 * Shows a row of sticker package icons. Row 0 gets its own layout, and at most one icon is marked
 * as selected. Icons not yet downloaded show a download indicator. While the adapter is attached
 * to a RecyclerView, a listener registered with `ResDownloadManager` switches matching icons to
 * READY as each download finishes.
 */
package com.module.edit.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.module.store.ResDownloadManager;
import com.snail.download.DownloadListener;
import com.st.adsdk.R;

import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.DownloadTask;
import unnamed.ViewHolder;

public class StickerIconAdapter<T extends StickerIconAdapter.IconBean> extends BaseRecyclerAdapter<T> {

    public StickerIconAdapter(Context context, List<T> data) {
        super(context, data);
    }

    private DownloadListener.DownloadListenerAdapter iconReadyListener = new DownloadListener.DownloadListenerAdapter() {
        @Override
        public void onFinish(DownloadTask download) {
            // 监听下载完成的消息, 将图标点亮
            for (IconBean iconBean : dataList) {
                // An icon matches a finished download when its `key` equals the task id. Every
                // match is set to READY, and then the whole list is rebound.
                if (TextUtils.equals(iconBean.key, download.getTaskId())) {
                    iconBean.downloadState = IconBean.TYPE.READY;
                }
            }
            notifyDataSetChanged();
        }
    };

    @Override
    protected int getItemLayoutId(int viewType) {
        // Type 2 is used for every row except row 0 (see `getItemViewType`), so only the first row
        // gets the "first" layout.
        if (viewType == 2)
            return camera.photo.beauty.editor.R.layout.item_rv_sticker_icon;
        else
            return camera.photo.beauty.editor.R.layout.item_rv_sticker_icon_first;
    }

    @Override
    public void bindItem(ViewHolder holder, int position, T item) {
        item = getItem(position);

        ImageView iconImage = (ImageView) holder.getView(R.id.icon);

        if (item.iconRes != 0) {
            // 图标是本地图片
            iconImage.setImageResource(item.iconRes);
        }
        // This is applied after the resource icon, so when both are set the downloaded drawable is
        // the one shown.
        if (item.drawable != null) {
            // 图标是下载的图片
            iconImage.setImageDrawable(item.drawable);
        }

        ImageView downloadIndicator = (ImageView) holder.getView(camera.photo.beauty.editor.R.id.download_indicator);
        View positionIndicator = holder.getView(camera.photo.beauty.editor.R.id.position_indicator);

        // The indicator shows only when the state is NO_READY; a READY or null state hides it.
        // INVISIBLE keeps its space in the layout.
        if (item.downloadState == IconBean.TYPE.NO_READY) {
            downloadIndicator.setVisibility(View.VISIBLE);
        } else {
            // 隐藏 下载图标
            downloadIndicator.setVisibility(View.INVISIBLE);
        }

        // Shows the position marker only on the selected icon, as set by `setSelectedIndex`.
        if (item.selected) {
            positionIndicator.setVisibility(View.VISIBLE);
        } else {
            // 隐藏
            positionIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Leaves exactly the item at `index` selected. A negative or out-of-range index clears every
     * item.
     */
    public void setSelectedIndex(int index) {
        for (int i = 0; i < dataList.size(); i++) {
            T t = dataList.get(i);
            if (i == index) {
                t.selected = true;
            } else {
                t.selected = false;
            }
        }
        // 刷新
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registration is paired with removal in `onDetachedFromRecyclerView`, so download
        // callbacks only update this adapter while a RecyclerView is showing it.
        ResDownloadManager.getInstance().addListener(iconReadyListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        ResDownloadManager.getInstance().removeListener(iconReadyListener);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 1 and every other position is type 2, which picks the layout in
        // `getItemLayoutId`.
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    public static class IconBean {
        public enum TYPE {
            NO_READY, READY
        }

        public String key;

        /**
         * Only NO_READY makes `bindItem` show the download indicator.
         */
        public IconBean.TYPE downloadState;

        public int iconRes;
        public Drawable drawable;
        public boolean selected;
    }
}
