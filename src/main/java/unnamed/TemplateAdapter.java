/*
 * Binds template rows from a list of TemplatePackageDataBean and keeps one selected position.
 * bindItem marks the row at that position as selected. setSelectedPosition moves the selection by
 * redrawing only the previous row and the new one.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.bumptech.glide.Glide;
import com.module.template.bean.TemplatePackageDataBean;

import java.util.List;

/**
 * The template chooser's rows: the installed template's icon or the store cover, its title, a
 * download mark on templates not installed yet, and the selected row highlighted.
 */
public class TemplateAdapter extends BaseRecyclerAdapter<TemplatePackageDataBean> {
    /**
     * -1 means no row is selected, so no position matches it in bindItem.
     */
    private int selectedPosition = -1;

    public TemplateAdapter(Context context, List<TemplatePackageDataBean> list) {
        super(context, list);
    }

    @Override
    protected int getItemLayoutId(int type) {
        return R.layout.item_rv_template;
    }

    @Override
    public void bindItem(ViewHolder holder, int position, TemplatePackageDataBean item) {
        ImageView cover = (ImageView) holder.getView(R.id.template_cover);
        // When info is set, the icon comes from the template package's own resources. Entries
        // without it load coverUrl through Glide.
        if (item.info != null) {
            cover.setImageDrawable(item.info.getResources().getDrawable(item.info.getIconId()));
        } else {
            Glide.with(context).load(item.coverUrl).into(cover);
        }
        ((TextView) holder.getView(R.id.template_title)).setText(item.title);
        // Only the READY state hides the download mark, and every other state, such as NO_READY,
        // shows it.
        holder.getView(R.id.template_download).setVisibility(
                item.state == TemplatePackageDataBean.TYPE.READY ? android.view.View.GONE : android.view.View.VISIBLE);
        holder.itemView.setSelected(position == selectedPosition);
    }

    public void setSelectedPosition(int selectedPosition) {
        int old = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        // With no earlier selection (-1) only the new row is redrawn. The new row is redrawn even
        // when it equals the old one.
        if (old >= 0) {
            notifyItemChanged(old);
        }
        notifyItemChanged(selectedPosition);
    }
}
