/*
 * Pager adapter that turns a list of store items into full-width banner pages. For each page it
 * picks an image URL by item kind, shows a placeholder, and loads the bitmap with Glide. For
 * sticker, filter and template items it also opens the matching detail screen on tap and sends a
 * click event. The detail flag and source are read inside the click handler, so values set after
 * the pages are built still apply. destroyItem removes the same view that instantiateItem added
 * and returned, and isViewFromObject relies on that pairing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import camera.photo.beauty.editor.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.module.store.activity.FilterDetailActivity;
import com.module.store.activity.StickerDetailActivity;
import com.module.store.activity.TemplateDetailActivity;
import com.module.store.bean.FilterItemBean;
import com.module.store.bean.ItemBean;
import com.module.store.bean.StickerItemBean;
import com.module.store.bean.TemplateItemBean;
import com.module.store.bean.UrlItemBean;
import com.module.store.bean.ValidatableBean;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    /**
     * Stored as given and may be null, which getCount reports as zero pages.
     */
    private List<ValidatableBean> items;
    /**
     * Passed unchanged to whichever detail screen a click opens.
     */
    private boolean detailFlag;
    /**
     * Passed to the detail screens and recorded as eb_key1 in the click event.
     */
    private String source;

    public BannerPagerAdapter(List<ValidatableBean> items) {
        this.items = items;
    }

    public void setDetailFlag(boolean flag) {
        this.detailFlag = flag;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        final ValidatableBean item = items.get(position);
        // Stays null when the item matches none of the kinds below, or when the sticker has no
        // first preview.
        String imageUrl = null;
        boolean isSticker = item instanceof StickerItemBean;
        if (isSticker) {
            // The empty catch covers a null or empty preview list; only the first preview URL is
            // ever used.
            try {
                imageUrl = ((StickerItemBean) item).previewUrlList.get(0);
            } catch (Exception e) { }
        } else if (item instanceof FilterItemBean) {
            imageUrl = ((FilterItemBean) item).storeImageUrl;
        } else if (item instanceof UrlItemBean) {
            imageUrl = ((UrlItemBean) item).url;
        } else if (item instanceof TemplateItemBean) {
            imageUrl = ((TemplateItemBean) item).storeBannerUrl;
        }

        final ImageView imageView = new ImageView(container.getContext());
        // The placeholder is shown centred and unscaled; the scale type switches to centre-crop
        // only when the real bitmap arrives in onResourceReady.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.icon_photo_default);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Loading into a custom SimpleTarget hands the decoded bitmap to this code rather than
        // straight to the view, which lets the scale type change together with the image.
        Glide.with(container.getContext())
                .load(imageUrl)
                .asBitmap().placeholder(R.drawable.icon_photo_default)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setImageBitmap(resource);
                    }
                });

        // URL items get no click listener, so tapping their banner does nothing.
        if (isSticker || item instanceof FilterItemBean || item instanceof TemplateItemBean) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item instanceof StickerItemBean) {
                        StickerDetailActivity.start(container.getContext(), (StickerItemBean) item, detailFlag, source);
                    } else if (item instanceof FilterItemBean) {
                        FilterDetailActivity.startWithBean(container.getContext(), (FilterItemBean) item, detailFlag, source);
                    } else {
                        TemplateDetailActivity.startWithBean(container.getContext(), (TemplateItemBean) item, detailFlag, source);
                    }
                    // The event records the source and the item's package name; the cast requires
                    // every clickable kind to be an ItemBean.
                    EventTracker2.event("shop_banner_c")
                            .put("eb_key1", source)
                            .put("eb_key2", ((ItemBean) item).packageName)
                            .send();
                }
            });
        }
        container.addView(imageView, params);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object passed back by the pager is the ImageView returned from instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is its own key, so an identity comparison is enough.
        return view == object;
    }
}
