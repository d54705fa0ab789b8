/*
 * Shows the stickers of one package as a list of square thumbnails. Each thumbnail is loaded from
 * the `resources` and `id` fields of a `ResourceHolder`.
 */
package com.module.edit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import camera.photo.beauty.editor.R;

import com.library.utils.DimenUtils;
import com.module.edit.bean.ResourceHolder;

import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.BitmapLoader;
import unnamed.ViewHolder;

public class StickerContentAdapter<T extends ResourceHolder> extends BaseRecyclerAdapter<T> {

    public StickerContentAdapter(Context context, List<T> infos) {
        super(context, infos);
    }

    @Override
    public void bindItem(ViewHolder holder, int position, T item) {
        ImageView imageView = (ImageView) holder.getView(R.id.image_view);
        // The item is fetched again by position, so the `item` argument that was passed in is not
        // used.
        item = getItem(position);

        // Both sides of the bitmap request use the same value, 48dp converted to pixels, so
        // thumbnails load as squares.
        int size = DimenUtils.dp2px(context, 48f);
        BitmapLoader.load(imageView, item.resources, item.id, size, size);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public T getItem(int position) {

        // Returns null when the list is empty or the position is past the end.
        if (dataList.size() <= 0 || position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_vp_sticker_package_content;
    }

}
