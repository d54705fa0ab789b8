/*
 * Turns each CategoryBean into one row. getItemViewType sends the category type's ordinal, and
 * onCreateViewHolder maps it back to the enum to pick the banner, ad or list layout.
 * onBindViewHolder then fills the row and builds a fresh inner adapter on every bind: a
 * BannerPagerAdapter, a FilterAdapter or the inner PackAdapter. The showMore flag is the state
 * they all share. It feeds the banner's detail flag, the filter adapter's store flag, the "more"
 * link's visibility and the detail screens' entry mode, so setShowMore must rebind every row.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.bumptech.glide.Glide;
import com.module.store.activity.StickerDetailActivity;
import com.module.store.activity.TemplateDetailActivity;
import com.module.store.bean.CategoryBean;
import com.module.store.bean.ItemBean;
import com.module.store.bean.StickerItemBean;
import com.module.store.bean.TemplateItemBean;
import com.module.store.bean.ValidatableBean;

import java.util.List;

/**
 * The rows of one store page, one per category: a banner pager, a list of sticker, filter or
 * template packs under the category's name (each opening its detail screen), or a native ad.
 * On the home's preview (setShowMore) each list row also links to the store, and detail screens
 * open as entered from home.
 */
public class StoreAdapter extends RecyclerView.Adapter<ViewHolder> {

    /** Native ad position of the AD rows. */
    private static final int AD_POSITION = 1002;

    private final Context context;
    /**
     * This is the caller's list, held as given. A null list shows no rows, but a row can only be
     * bound when the list is non-null.
     */
    private final List<CategoryBean> categories;
    private final String pageTitle;
    /**
     * Starts false and only setShowMore changes it, to true; nothing here sets it back.
     */
    private boolean showMore;

    public StoreAdapter(Context context, List<CategoryBean> categories, String pageTitle) {
        this.context = context;
        this.categories = categories;
        this.pageTitle = pageTitle;
    }

    public void setShowMore() {
        showMore = true;
        // A full rebind is needed because the flag is read only in onBindViewHolder. Rows already
        // on screen would otherwise keep the hidden "more" link and the old flags in their inner
        // adapters.
        notifyDataSetChanged();
    }

    /** Binds the AD rows again, so they show the ad that is waiting now. */
    public void notifyAdItemsChanged() {
        // Goes through getItemCount, so a null list gives zero passes. Each AD row is rebound, and
        // that asks AdManager for the native ad again.
        for (int i = 0; i < getItemCount(); i++) {
            if (categories.get(i).type == CategoryBean.CategoryType.AD) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is the view type, so different categories of the same type share recycled
        // holders. For example, two STICKER rows both give STICKER's ordinal.
        return categories.get(position).type.ordinal();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // This reverses getItemViewType. A view type that is neither BANNER nor AD falls through
        // to the category list layout.
        CategoryBean.CategoryType type = CategoryBean.CategoryType.values()[viewType];
        if (type == CategoryBean.CategoryType.BANNER) {
            return new ViewHolder(inflater.inflate(R.layout.item_store_banner, parent, false));
        } else if (type == CategoryBean.CategoryType.AD) {
            return new ViewHolder(inflater.inflate(R.layout.item_store_ad, parent, false));
        }
        ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.item_store_category, parent, false));
        // The horizontal layout manager is set once when the holder is created and kept when the
        // holder is recycled. Only the adapter changes per bind.
        RecyclerView list = holder.getView(R.id.category_list);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CategoryBean category = categories.get(position);
        switch (category.type) {
            case BANNER:
                ViewPager pager = holder.getView(R.id.banner_pager);
                // A new pager adapter is built for every bind, so a rebound banner row starts over
                // from the category's current items.
                BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(category.items);
                bannerAdapter.setSource(pageTitle);
                bannerAdapter.setDetailFlag(showMore);
                pager.setAdapter(bannerAdapter);
                break;
            case AD:
                // The ad is requested on every bind, not once per holder. This is what lets
                // notifyAdItemsChanged show an ad that has arrived since.
                AdManager.getInstance().showNativeAd(AD_POSITION, (ViewGroup) holder.getView(R.id.ad_container), 0);
                break;
            default:
                TextView title = holder.getView(R.id.category_title);
                title.setText(category.name);
                ImageSpanFactory.applyStyle(title);
                View more = holder.getView(R.id.category_more);
                // Visible only after setShowMore, which is the home's preview; on the store's own
                // pages the link is gone.
                more.setVisibility(showMore ? View.VISIBLE : View.GONE);
                // The listener is replaced on every bind and captures this row's category, so a
                // recycled holder never opens the tab of the row it showed before.
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openStore(category.type);
                    }
                });
                RecyclerView list = holder.getView(R.id.category_list);
                // FILTER rows get a FilterAdapter. Every other list type, such as STICKER or
                // TEMPLATE, goes to PackAdapter, which treats its items as ItemBeans.
                if (category.type == CategoryBean.CategoryType.FILTER) {
                    FilterAdapter filterAdapter = new FilterAdapter(context, category.items, pageTitle);
                    filterAdapter.setFromStore(showMore);
                    list.setAdapter(filterAdapter);
                } else {
                    list.setAdapter(new PackAdapter(category.items));
                }
                break;
        }
    }

    /**
     * Opens the store screen as the home does, on the tab of the category's type (the store's
     * EnterTabType: 1 stickers, 2 filters, 3 templates).
     */
    private void openStore(CategoryBean.CategoryType type) {
        // STICKER gives 1 and FILTER gives 2; any other type gives 3. Only list rows call this, so
        // a TEMPLATE row opens tab 3.
        int tab = type == CategoryBean.CategoryType.STICKER ? 1 : type == CategoryBean.CategoryType.FILTER ? 2 : 3;
        // The store activity is named by a string, so the intent depends only on that class name
        // being present in the app's package.
        Intent intent = new Intent().setClassName(context, "com.module.store.activity.StoreActivity");
        intent.putExtra("EnterStoreType", 0);
        intent.putExtra("EnterTabType", tab);
        context.startActivity(intent);
    }

    /** Sticker and template packs of a category: picture and name; a tap opens the pack's detail. */
    private class PackAdapter extends BaseRecyclerAdapter<ValidatableBean> {

        PackAdapter(List<ValidatableBean> items) {
            super(StoreAdapter.this.context, items);
        }

        @Override
        protected int getItemLayoutId(int viewType) {
            return R.layout.item_store_pack;
        }

        @Override
        public void bindItem(ViewHolder holder, int position, final ValidatableBean bean) {
            // Items of sticker and template categories must be ItemBeans, or this cast throws.
            final ItemBean item = (ItemBean) bean;
            ImageView image = holder.getView(R.id.res_img);
            Glide.with(context).load(item.storeImageUrl).placeholder(R.drawable.icon_photo_default).into(image);
            TextView name = holder.getView(R.id.res_title);
            name.setText(item.title);
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tapped item that is neither a sticker nor a template bean does nothing.
                    if (item instanceof StickerItemBean) {
                        // Passing showMore opens the detail as entered from home, and pageTitle is
                        // passed as the source, the same as for the banner.
                        StickerDetailActivity.start(context, (StickerItemBean) item, showMore, pageTitle);
                    } else if (item instanceof TemplateItemBean) {
                        TemplateDetailActivity.startWithBean(context, (TemplateItemBean) item, showMore, pageTitle);
                    }
                }
            });
        }
    }
}
