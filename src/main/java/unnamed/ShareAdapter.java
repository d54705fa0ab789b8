/*
 * Binds each ShareItem of the share screen's grid into the item_share layout, with the item's icon
 * in the image view and its label in the text view.
 */
package unnamed;

import android.content.Context;

import camera.photo.beauty.editor.R;

import java.util.List;

/**
 * The share screen's grid of share targets.
 */
public class ShareAdapter extends BaseRecyclerAdapter<ShareItem> {

    public ShareAdapter(Context context, List<ShareItem> items) {
        super(context, items);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_share;
    }

    @Override
    public void bindItem(ViewHolder holder, int position, ShareItem item) {
        // The icon can be null, because ShareItem's icon is nullable; a null drawable just leaves
        // the image view empty.
        holder.findImageView(R.id.share_item_icon).setImageDrawable(item.getIcon());
        holder.findTextView(R.id.share_item_name).setText(item.getLabel());
    }
}
