/*
 * Supplies ViewPager pages that preview a list of media items, inflating the same layout for each
 * page and showing either a zoomable PhotoView or a FrameVideoView depending on the item's type
 * code. setMediaList copies the list and calls the overridden notifyDataSetChanged, which records
 * the page count. getItemPosition then answers POSITION_NONE for that many lookups, so the pager
 * tears down existing pages through destroyItem and rebuilds them through instantiateItem. Each
 * page object is the inflated view itself, which is why isViewFromObject compares by identity.
 */
package com.module.edit.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import camera.photo.beauty.editor.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.library.frameviedoview.FrameVideoView;
import com.library.frameviedoview.FrameVideoViewListener;
import com.library.photoview.PhotoView;
import com.module.edit.bean.MediaBean;
import com.module.edit.utils.MediaTypeChecker;

import java.util.ArrayList;
import java.util.List;

public class MediaPreviewAdapter extends PagerAdapter {
    private Context          context;
    private List<MediaBean>  mediaList;
    private int              refreshCount;

    public MediaPreviewAdapter(Context context) {
        this.context = context;
    }

    public void setMediaList(List<MediaBean> list) {
        // The list is copied, so later edits to the caller's list do not reach the pager until
        // setMediaList is called again; a null argument throws from the ArrayList constructor.
        this.mediaList = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final MediaBean bean = mediaList.get(position);
        int type = bean.type;

        View view = LayoutInflater.from(context).inflate(R.layout.view_picture_preview, container, false);
        if (MediaTypeChecker.isImage(type)) {
            final PhotoView photoView = (PhotoView) view.findViewById(R.id.image_view);
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            photoView.setVisibility(View.VISIBLE);
            // Type 1 (GIF) is decoded by the PhotoView itself so it can animate, while the other
            // image types go through Glide as a static bitmap with a placeholder shown until it
            // loads.
            if (MediaTypeChecker.isGif(type)) {
                photoView.setImageURI(bean.uri);
                photoView.setDecodeGif(true);
            } else {
                // The target's setResource puts the decoded bitmap straight onto the PhotoView.
                BitmapImageViewTarget target = new BitmapImageViewTarget(photoView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        photoView.setImageBitmap(resource);
                    }
                };
                Glide.with(context)
                        .load(bean.uri)
                        .asBitmap()
                        .placeholder(R.drawable.icon_photo_default)
                        .into(target);
            }
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            // Any type code outside 0 to 3 is treated as video: playback starts as soon as the
            // player is prepared, and a player error is shown as a short toast.
            FrameVideoView videoView = (FrameVideoView) view.findViewById(R.id.video_view);
            videoView.setVisibility(View.VISIBLE);
            videoView.setup(bean.uri);
            videoView.setFrameVideoViewListener(new FrameVideoViewListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }

                @Override
                public void onError(MediaPlayer mediaPlayer, String errorMsg) {
                    Toast.makeText(MediaPreviewAdapter.this.context, errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }

        // The view is added here and returned as the page key, so destroyItem can remove that same
        // view.
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return mediaList == null ? 0 : mediaList.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // With 3 items, refreshCount becomes 3, so the next three getItemPosition calls force a
        // rebuild before the default answer applies again.
        refreshCount = getCount();
        super.notifyDataSetChanged();
    }

    // Forces every page to be recreated once after the data set changes.
    @Override
    public int getItemPosition(Object object) {
        // Each call uses up one forced rebuild, for example 3, 2, 1, then 0 falls through to the
        // superclass result.
        if (refreshCount > 0) {
            refreshCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
