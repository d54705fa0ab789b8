/*
 * Binds one album row in a RecyclerView list: each MediaFileInfo supplies a cover image, a name
 * and a bracketed number. The base adapter calls bindItem for each visible row and getItemLayoutId
 * to inflate the row layout.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.bumptech.glide.Glide;

import com.module.edit.bean.MediaBean;
import com.module.edit.bean.MediaFileInfo;

import java.util.List;
import java.util.Locale;

public class AlbumAdapter extends BaseRecyclerAdapter<MediaFileInfo> {

    public AlbumAdapter(Context context, List<MediaFileInfo> datas) {
        super(context, datas);
    }

    @Override
    public void bindItem(ViewHolder holder, int position, MediaFileInfo albumBean) {
        ImageView mIvImg = holder.getView(R.id.item_gallery_albums_img);
        TextView mTvName = holder.getView(R.id.item_gallery_albums_name);
        TextView mTvCount = holder.getView(R.id.item_gallery_albums_count);
        // The bracketed number comes from getPosition() and is formatted with the default locale's
        // digits, so 12 becomes "(12)".
        String count = String.format(Locale.getDefault(), "(%d)", albumBean.getPosition());

        MediaBean fileBean = albumBean.getMedia();
        // With no media the cover is not loaded. Otherwise Glide decodes the uri as a bitmap,
        // shows the placeholder until it is ready, and center-crops it to fill the view.
        if (fileBean != null) {
            Glide.with(context)
                    .load(fileBean.uri)
                    .asBitmap()
                    .placeholder(R.drawable.icon_photo_default)
                    .centerCrop()
                    .into(mIvImg);
        }
        mTvName.setText(albumBean.getFileName());
        mTvCount.setText(count);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_rv_gallery_albums;
    }
}
