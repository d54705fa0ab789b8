/*
 * Lists locally installed stickers, filters (PrioritizedRecord) and templates in one RecyclerView,
 * choosing a branch by each item's runtime type. Each branch shows the resource's icon and title
 * and opens the matching detail activity on tap. It also wires a delete button that asks for
 * confirmation. On confirm it removes the row, deletes the file at the item's path and deletes the
 * database record. It then posts a FilterChangedEvent on EventBus and sends an analytics event.
 * Built-in stickers and two fixed filter keys get a dimmed, disabled delete button.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.module.db.DatabaseManager;
import com.module.db.PrioritizedRecord;
import com.module.db.Sticker;
import com.module.db.Template;
import com.module.store.LocalResManager;
import com.module.store.activity.FilterDetailActivity;
import com.module.store.activity.StickerDetailActivity;
import com.module.store.activity.TemplateDetailActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

import kotlin.jvm.functions.Function1;

public class ItemAdapter extends BaseRecyclerAdapter {

    /**
     * Passed unchanged to every detail activity's start method; the adapter itself never branches
     * on it.
     */
    private boolean isLocalMode;
    public ItemAdapter(Context context, List dataList,boolean isLocalMode) {
        super(context, dataList);
        this.isLocalMode = isLocalMode;
    }

    @Override
    public void bindItem(final ViewHolder holder, final int position, final Object item) {
        final ImageView imageView = (ImageView) holder.getView(R.id.res_img);
        TextView textView = (TextView) holder.getView(R.id.res_title);
        final View deleteImg=holder.getView(R.id.delete_img);
        // Stays null for items of any other type.
        View.OnClickListener deleteListener=null;
        // Reset before branching because holders are reused. Otherwise a row last bound to a
        // built-in item would keep its dimmed, disabled button.
        deleteImg.setAlpha(1.0f);
        deleteImg.setEnabled(true);
        if(item instanceof Sticker){
            PluginContext pluginResHandle = ((Sticker)item).getResource();
            // Returns before any view is set, so the row keeps whatever the reused holder last
            // showed, including its click and delete listeners.
            if (pluginResHandle == null || !pluginResHandle.isReady()) {
                return;
            }
            // Built-in stickers cannot be deleted
            for (String resKey : StickerConfig.lipstickResKeys) {
                if (TextUtils.equals(resKey, pluginResHandle.getKey())) {
                    deleteImg.setAlpha(0.3f);
                    deleteImg.setEnabled(false);
                }
            }
            // Uses only the first image id as the thumbnail, so getImageIds must not be empty
            // here.
            Drawable mImage = pluginResHandle.getResources().getDrawable(pluginResHandle.getImageIds().get(0));
            imageView.setImageDrawable(mImage);
            textView.setText(pluginResHandle.getTitle());
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StickerDetailActivity.startWithZipPath(holder.getItemView().getContext(),((Sticker)item).getPath(),isLocalMode);
                }
            });
            deleteListener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built on each click, using the image view's context.
                    ConfirmDialog dialog = new ConfirmDialog(imageView.getContext());
                    dialog.setTitle(R.string.dialog_title);
                    dialog.setMessage(R.string.local_delete_tips);
                    dialog.setNegativeButton(R.string.dialog_btn_no, null);
                    // The positive action is a Kotlin Function1. invoke casts its argument to View
                    // and returns whatever onConfirm returns, which is null.
                    dialog.setPositiveButton(R.string.dialog_btn_yes, new Function1() {
                        @Override
                        public Object invoke(Object o) {
                            return onConfirm((View) o);
                        }

                        public kotlin.Unit onConfirm(View view) {
                            // position was captured at bind time. If the list has since shrunk to
                            // it or below, the confirm does nothing. For example, with size 3 and
                            // position 3, 3 > 2 and it returns.
                            if(position>dataList.size()-1){
                                return null;
                            }

                            // The row is removed and the whole adapter refreshed before the file
                            // and record are deleted. The boolean result of file.delete is
                            // ignored.
                            removeItem(position);
                            notifyDataSetChanged();
                            File file=new File(((Sticker)item).getPath());
                            file.delete();
                            // The sticker DAO removes the record; the event then carries the
                            // STICKER type and the removed key to subscribers.
                            DatabaseManager.getInstance().getDaoSession().getStickerDao().delete((Sticker)item);
                            EventBus.getDefault().post(new FilterChangedEvent(LocalResManager.ResType.STICKER,((Sticker) item).getKey()));
                            String pkgName=((Sticker) item).getKey();
                            // eb_key1 names the category and eb_key2 carries the resource key.
                            EventTracker2.event("shop_manage_delete_c")
                                    .put("eb_key1","stickers")
                                    .put("eb_key2",pkgName)
                                    .send();
                            return null;
                        }

                    });
                    dialog.show();
                }
            };
        }else if(item instanceof PrioritizedRecord){
            // Mirrors the sticker branch, but uses a single icon id, the filter DAO and the FILTER
            // event type.
            FilterPlugin resHandle = ((PrioritizedRecord)item).getResource();
            if (resHandle == null || !resHandle.isReady()) {
                return;
            }
            // Built-in filters cannot be deleted
            if(TextUtils.equals(resHandle.getKey(), "editor.beauty.photo.res.filter.portrait")
                    || TextUtils.equals(resHandle.getKey(),"editor.beauty.photo.res.filter.sweet")){
                deleteImg.setEnabled(false);
                deleteImg.setAlpha(0.3f);
            }
            Drawable mImage = resHandle.getResources().getDrawable(resHandle.getIconId());
            imageView.setImageDrawable(mImage);
            textView.setText(resHandle.getTitle());
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterDetailActivity.startWithPath(holder.getItemView().getContext(),((PrioritizedRecord)item).getPath(),isLocalMode);
                }
            });
            deleteListener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog dialog = new ConfirmDialog(imageView.getContext());
                    dialog.setTitle(R.string.dialog_title);
                    dialog.setMessage(R.string.local_delete_tips);
                    dialog.setNegativeButton(R.string.dialog_btn_no, null);
                    dialog.setPositiveButton(R.string.dialog_btn_yes, new Function1() {
                        @Override
                        public Object invoke(Object o) {
                            return onConfirm((View) o);
                        }

                        public kotlin.Unit onConfirm(View view) {
                            // Same stale-position guard as in the sticker branch.
                            if(position>dataList.size()-1){
                                return null;
                            }

                            removeItem(position);
                            notifyDataSetChanged();
                            File file=new File(((PrioritizedRecord)item).getPath());
                            file.delete();
                            // Deletes through the filter DAO, then announces the FILTER key.
                            DatabaseManager.getInstance().getDaoSession().getFilterDao().delete((PrioritizedRecord)item);
                            EventBus.getDefault().post(new FilterChangedEvent(LocalResManager.ResType.FILTER,((PrioritizedRecord) item).getKey()));
                            String pkgName=((PrioritizedRecord) item).getKey();
                            EventTracker2.event("shop_manage_delete_c")
                                    .put("eb_key1","filters")
                                    .put("eb_key2",pkgName)
                                    .send();
                            return null;
                        }

                    });
                    dialog.show();
                }
            };
        }
        else if(item instanceof Template){
            final Template template=(Template) item;
            // This branch has no built-in check, so every ready template keeps an enabled delete
            // button.
            EnterFuncParser resHandle = ((Template)item).getResource();
            if (resHandle == null || !resHandle.isReady()) {
                return;
            }
            Drawable mImage = resHandle.getResources().getDrawable(resHandle.getIconId());
            imageView.setImageDrawable(mImage);
            textView.setText(resHandle.getTitle());
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TemplateDetailActivity.startWithPath(holder.getItemView().getContext(),template.getPath(),isLocalMode);
                }
            });
            deleteListener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog dialog = new ConfirmDialog(imageView.getContext());
                    dialog.setTitle(R.string.dialog_title);
                    dialog.setMessage(R.string.local_delete_tips);
                    dialog.setNegativeButton(R.string.dialog_btn_no, null);
                    dialog.setPositiveButton(R.string.dialog_btn_yes, new Function1() {
                        @Override
                        public Object invoke(Object o) {
                            return onConfirm((View) o);
                        }

                        public kotlin.Unit onConfirm(View view) {
                            if(position>dataList.size()-1){
                                return null;
                            }

                            removeItem(position);
                            notifyDataSetChanged();
                            File file=new File(((Template)item).getPath());
                            file.delete();
                            // Deletes through the template DAO, then announces the TEMPLATE key.
                            DatabaseManager.getInstance().getDaoSession().getTemplateDao().delete((Template)item);
                            EventBus.getDefault().post(new FilterChangedEvent(LocalResManager.ResType.TEMPLATE,((Template) item).getKey()));
                            String pkgName=((Template) item).getKey();
                            EventTracker2.event("shop_manage_delete_c")
                                    .put("eb_key1","templates")
                                    .put("eb_key2",pkgName)
                                    .send();
                            return null;
                        }

                    });
                    dialog.show();
                }
            };
        }
        // For other item types this sets null, which clears any delete listener left on a reused
        // holder.
        deleteImg.setOnClickListener(deleteListener);
    }

    @Override
    protected int getItemLayoutId(int type) {
        // All three item types share one layout.
        return R.layout.item_view_local_res_item;
    }
}
