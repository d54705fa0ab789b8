/*
 * Binds filter-store items into a RecyclerView grid. Each row shows a preview image, an optional
 * corner badge, a title and a styled set name. Tapping the preview records an analytics event and
 * opens the detail screen for that item. The sourceTag given at construction and the fromStore
 * flag from setFromStore both go into that tap handling.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.bumptech.glide.Glide;

import com.module.store.activity.FilterDetailActivity;
import com.module.store.bean.FilterItemBean;
import com.module.store.bean.ValidatableBean;
import com.module.store.view.FilterSetNameTextView;

import java.util.List;

public class FilterAdapter extends BaseRecyclerAdapter<ValidatableBean> {

    private String sourceTag;
    /**
     * Defaults to false until setFromStore is called, and is read when a preview is tapped, so a
     * later change affects taps on rows already bound.
     */
    private boolean fromStore;

    public FilterAdapter(Context context, List<ValidatableBean> datas, String sourceTag) {
        super(context, datas);
        this.sourceTag = sourceTag;
    }

    public void setFromStore(boolean store) {
        fromStore = store;
    }

    @Override
    public void bindItem(ViewHolder holder, int position, ValidatableBean bean) {
        ImageView iv = (ImageView) holder.getView(R.id.filter_preview);
        ImageView tagIv = (ImageView) holder.getView(R.id.tag_img);
        TextView itemTxt = (TextView) holder.getView(R.id.filter_name);
        FilterSetNameTextView setNameTextView = ((FilterSetNameTextView) holder.getView(R.id.filter_set_name));

        // Every item in the list must be a FilterItemBean, or this cast throws ClassCastException.
        final FilterItemBean item = (FilterItemBean) bean;
        Glide.with(context).load(item.storeImageUrl).into(iv);
        // cornerTag "1" shows the hot badge and "2" the new badge. Any other value, null included,
        // hides it. INVISIBLE keeps the badge's space, so rows stay aligned.
        if (TextUtils.equals(item.cornerTag, "1")) {
            tagIv.setVisibility(View.VISIBLE);
            tagIv.setImageResource(R.drawable.img_shop_hot);
        } else if (TextUtils.equals(item.cornerTag, "2")) {
            tagIv.setVisibility(View.VISIBLE);
            tagIv.setImageResource(R.drawable.img_shop_new);
        } else {
            tagIv.setVisibility(View.INVISIBLE);
        }
        itemTxt.setText(item.title);
        ImageSpanFactory.applyStyle(itemTxt);
        setNameTextView.setText(item.storeFilterSetName);
        setNameTextView.setBackgroundColor(item.storeNameBgColor);
        // A new listener is set on every bind and captures this row's item, so a recycled view
        // opens the item it currently shows.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null sourceTag is sent as "unknown". The event is sent before the
                // detail screen starts.
                EventTracker2.event("shop_res_c")
                        .put("eb_key1", TextUtils.isEmpty(sourceTag) ? "unknown" : sourceTag)
                        .put("eb_key2", item.packageName)
                        .send();
                FilterDetailActivity.startWithBean(context, item, fromStore, sourceTag);
            }
        });
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_view_filter;
    }
}
