/*
 * Recycler adapter for collage templates. The last row is an entry item with its own layout, and
 * every other row previews a PolygonList. The previewed row at selectedPosition is drawn in a
 * highlight colour, and the others in dark grey.
 */
package unnamed;

import android.content.Context;

import camera.photo.beauty.editor.R;

import com.module.collage.bean.PolygonList;
import com.module.collage.view.CollagePreviewView;

import java.util.List;

public class CollageTemplateAdapter extends BaseRecyclerAdapter<PolygonList> {
    public static int TYPE_ITEM = 1;
    public static int TYPE_ENTER = 2;
    
    private int selectedPosition = -1;
    
    public CollageTemplateAdapter(Context context, List<PolygonList> list) {
        super(context, list);
    }
    
    @Override
    public int getItemViewType(int position) {
        // Example: with 5 items, position 4 is TYPE_ENTER and positions 0 to 3 are TYPE_ITEM.
        if (getItemCount() > 0 && position == getItemCount() - 1) {
            return TYPE_ENTER;
        }
        
        return TYPE_ITEM;
    }
    
    @Override
    protected int getItemLayoutId(int type) {
        if (type == TYPE_ENTER) {
            return R.layout.item_view_collage_template_enter;
        }
        return R.layout.item_view_collage_template;
    }
    
    @Override
    public void bindItem(ViewHolder holder, int position, PolygonList item) {
        // The entry row needs no binding; its layout is static.
        if (getItemViewType(position) == TYPE_ENTER) {
        
        } else if (getItemViewType(position) == TYPE_ITEM) {
            CollagePreviewView collagePreviewView = (CollagePreviewView) holder.getView(R.id.collage_template_view);
            collagePreviewView.setTemplate(item);
            if (position == selectedPosition) {
                collagePreviewView.setColor(0xFFFF6671);
            } else {
                collagePreviewView.setColor(0xFF333333);
            }
        }
    }
    
    public void setSelectedPosition(int selectedPosition) {
        // Out-of-range positions are ignored and leave the current selection unchanged.
        if (selectedPosition < 0 || selectedPosition >= dataList.size()) {
            return;
        }
        // Redraws the previously selected row so it loses its highlight, then redraws the new one
        // with it. -1 means nothing was selected yet.
        if (this.selectedPosition != -1) {
            notifyItemChanged(this.selectedPosition);
        }
        this.selectedPosition = selectedPosition;
        notifyItemChanged(this.selectedPosition);
    }
}
