/*
 * Shows a horizontal list of templates and routes every selection, from a tap or from binding a
 * new list, through handleTemplateClick. READY items become the selected position and are reported
 * to the OnTemplateSelectedListener. Items not yet downloaded or still downloading open a
 * StoreDownloadDialog instead and leave the selection unchanged. The list comes from
 * TemplateRepository, either by index in loadTemplates or from the count and key parsed out of the
 * entry data in setEnterFuncData. currentDialog tracks the last dialog opened so it can be
 * dismissed on new entry data, a new tap or detaching.
 */
package com.module.template.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import camera.photo.beauty.editor.R;

import com.module.db.Template;
import com.module.edit.view.base.BaseBarView;
import com.module.store.LocalResManager;
import com.module.store.view.StoreDownloadDialog;
import com.module.template.bean.TemplatePackageDataBean;

import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.EnterFuncParser;
import unnamed.TemplateAdapter;
import unnamed.TemplateRepository;

/**
 * 模板列表
 */
public class TemplateChooseBarView extends BaseBarView implements BaseRecyclerAdapter.OnItemClickListener {

    private TemplateAdapter adapter;
    private List<TemplatePackageDataBean> presetTemplates;
    private RecyclerView recyclerView;
    private OnTemplateSelectedListener selectedListener;
    /**
     * Holds the last dialog opened by handleTemplateClick. It is set to null after detaching.
     */
    private StoreDownloadDialog currentDialog;

    public TemplateChooseBarView(Context context) {
        super(context);
    }

    public TemplateChooseBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateChooseBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /**
     * Runs from onFinishInflate, so recyclerView is found only after inflation. loadTemplates and
     * setEnterFuncData both rely on that lookup having happened.
     */
    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.template_recycler_view);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void loadTemplates(int templateIndex, String templateId) {
        List<TemplatePackageDataBean> templateList
                = TemplateRepository.getInstance().getTemplates(templateIndex, true);
        bindTemplates(templateList, templateId);
    }

    /**
     * Every call replaces the adapter, so the selection held by the previous adapter is dropped.
     * The chosen item goes through handleTemplateClick, so binding a list whose chosen item is not
     * READY opens the download dialog right away.
     */
    private void bindTemplates(List<TemplatePackageDataBean> templateList, String templateId) {
        presetTemplates = templateList;

        adapter = new TemplateAdapter(getContext(), presetTemplates);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        //选中与templateId匹配的模板，没有匹配时选中第一个
        if (adapter.getItemCount() > 0) {
            // Example: for ids [a, b, c], templateId b selects position 1. An unknown or empty
            // templateId selects position 0.
            int selectedPosition = 0;
            if (!TextUtils.isEmpty(templateId)) {
                for (int i = 0; i < presetTemplates.size(); i++) {
                    if (TextUtils.equals(presetTemplates.get(i).templateId, templateId)) {
                        selectedPosition = i;
                        break;
                    }
                }
            }
            handleTemplateClick(adapter.getItem(selectedPosition), selectedPosition);
        }
    }

    @Override
    public void setEnterFuncData(String data) {
        super.setEnterFuncData(data);

        // Any open dialog is closed first, even when data is null and nothing else happens.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }

        if (data == null) {
            return;
        }

        // Nothing is rebound when no local template matches data or its package is not ready, so
        // the current list stays.
        Template template = LocalResManager.getInstance().findTemplate(data);
        if (template != null) {
            EnterFuncParser entryFuncDataParser = new EnterFuncParser(template.getPath());
            if (entryFuncDataParser.isReady()) {
                List<TemplatePackageDataBean> templateList
                        = TemplateRepository.getInstance().getTemplates(entryFuncDataParser.getCount(), true);
                bindTemplates(templateList, entryFuncDataParser.getKey());
            }

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = null;
    }

    @Override
    public void onItemClick(View view, int position) {
        // position must be within presetTemplates. Dismissing first means a tap replaces the open
        // dialog rather than stacking a second one.
        TemplatePackageDataBean data = presetTemplates.get(position);

        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }

        handleTemplateClick(data, position);
    }

    public void handleTemplateClick(TemplatePackageDataBean bean, int position) {
        if (bean != null) {
            if (bean.state == TemplatePackageDataBean.TYPE.NO_READY) {
                // Both not-ready cases build a dialog with state 3, so its mode follows
                // bean.closable, and only NO_READY gets the custom apply text. bean.applyFrom goes
                // in as downloadFrom, while the dialog's own applyFrom is fixed at 2.
                currentDialog = new StoreDownloadDialog.Builder()
                        .setStaticsPageName("Edit")
                        .setCoverUrl(bean.coverUrl)
                        .setClosable(bean.closable)
                        .setBtnApplyStr(getResources().getString(R.string.store_download_btn_4))
                        .setResInfo(LocalResManager.ResType.TEMPLATE, bean.resName, bean.templateId, bean.applyFrom)
                        .create(getContext(), 3, 2);
                currentDialog.show();

            } else if (bean.state == TemplatePackageDataBean.TYPE.DOWNLOADING) {
                currentDialog = new StoreDownloadDialog.Builder()
                        .setStaticsPageName("Edit")
                        .setCoverUrl(bean.coverUrl)
                        .setClosable(bean.closable)
                        .setResInfo(LocalResManager.ResType.TEMPLATE, bean.resName, bean.templateId, bean.applyFrom)
                        .create(getContext(), 3, 2);
                currentDialog.show();

            } else {
                // READY items, and any state not matched above, move the highlight and notify the
                // listener if one is set.
                adapter.setSelectedPosition(position);
                if (selectedListener != null) {
                    selectedListener.onTemplateSelected(bean);
                }
            }
        }
    }

    public void setOnTemplateSelectedListener(OnTemplateSelectedListener listener) {
        this.selectedListener = listener;
    }

    public interface OnTemplateSelectedListener {
        void onTemplateSelected(TemplatePackageDataBean data);
    }
}
