/*
 * Binds gallery MediaBean items into a grid. Each cell loads its uri through Glide and shows an
 * overlay with how many times the item appears in the fragment's selection list. countSelected
 * rescans that list on every bind. refreshItem lets a caller redraw each row holding an equal item
 * after the selection changes.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.bumptech.glide.Glide;
import com.module.edit.bean.MediaBean;
import com.module.gallery.view.GalleryFragment;
import com.module.gallery.view.SquareImageView;

import java.util.List;

public class GalleryPhotoAdapter extends BaseRecyclerAdapter<MediaBean> {

    /**
     * getMediaList is read again on every bind, so the overlay always reflects the selection at
     * that moment.
     */
    private GalleryFragment selector;

    public GalleryPhotoAdapter(GalleryFragment selector, Context context, List<MediaBean> dataList) {
        super(context, dataList);
        this.selector = selector;
    }

    @Override
    public void bindItem(ViewHolder holder, int position, final MediaBean item) {

        View selectedOverlay = holder.getView(R.id.selected_overlay);
        // A count of zero hides the overlay but keeps its space, since it uses INVISIBLE. An item
        // selected twice shows "2".
        int count = countSelected(item);
        if (count == 0) {
            selectedOverlay.setVisibility(View.INVISIBLE);
        } else {
            selectedOverlay.setVisibility(View.VISIBLE);
            TextView countView = (TextView) selectedOverlay.findViewById(R.id.current_photo_count);
            countView.setText(String.valueOf(count));
        }

        SquareImageView imageView = (SquareImageView) holder.getView(R.id.photo_view);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Glide.with(context)
                .load(item.uri)
                .asBitmap()
                .placeholder(R.drawable.icon_photo_default)
                .centerCrop()
                .into(imageView);

    }

    private int countSelected(final MediaBean item) {
        List<MediaBean> selecteds = selector.getMediaList();

        if (selecteds == null) {
            return 0;
        }
        if (item == null) {
            return 0;
        }

        int count = 0;
        // Matches with equals, so each duplicate entry in the selection adds one to the count.
        for (MediaBean media : selecteds) {
            if (item.equals(media)) {
                count++;
            }
        }

        return count;
    }

    public void refreshItem(MediaBean item) {
        if (item == null) {
            return;
        }

        int position = 0;
        // Does not stop at the first match; the position of every equal entry is notified.
        for (MediaBean media : dataList) {
            if (item.equals(media)) {
                notifyItemChanged(position);
            }
            position++;
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_rv_gallery_photo;
    }

}
