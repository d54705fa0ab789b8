/*
 * Shows the locally installed stickers, filters and templates as three swipeable tabs, and writes
 * their on-screen order back to the database when the screen pauses. initData reads the launch
 * extras and builds the tab list before initViews hands that same list to the pager adapter, so
 * the adapter and the onPause pass work on one set of item lists. When any item's stored position
 * differs from its list slot, onPause posts a change event for that resource type. The screen
 * registers on the event bus in onCreate and closes on a close event unless it was opened from
 * home.
 */
package com.module.store.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import camera.photo.beauty.editor.R;

import com.library.base.BaseActivity;
import com.library.utils.DimenUtils;
import com.library.utils.ThreadUtils;
import com.module.db.DatabaseManager;
import com.module.db.FilterDao;
import com.module.db.PrioritizedRecord;
import com.module.db.Sticker;
import com.module.db.StickerDao;
import com.module.db.Template;
import com.module.db.TemplateDao;
import com.module.store.LocalResManager;
import com.module.store.bean.ItemListBean;
import com.module.store.view.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.EventTracker2;
import unnamed.FilterChangedEvent;
import unnamed.CloseEvent;
import unnamed.LocalResPagerAdapter;

public class LocalResManagerActivity extends BaseActivity {

    private ImageView backImage;
    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;

    /**
     * Tabs in fixed order Stickers, Filters, Templates; the titles serve as keys in onPause and as
     * analytics values, and startTab is used directly as an index into this list.
     */
    private List<ItemListBean> tabs = new ArrayList<>();
    /**
     * True when opened from the home screen; close events are then ignored, and the adapter
     * receives it through its constructor.
     */
    private boolean fromHome;
    /**
     * Tab to show first, taken from the intent; defaults to 0, the Stickers tab.
     */
    private int startTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_res_manager);
        // initData must run before initViews, because initViews indexes tabs and hands the list to
        // the adapter.
        initData();
        initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The database writes run off the main thread so the pause is not blocked; the stored
        // order is the list order at the moment this task runs.
        ThreadUtils.executeParallel(new Runnable() {
            @Override
            public void run() {
                for (int index = 0;index < tabs.size();index ++) {
                    ItemListBean item = tabs.get(index);
                    // Each tab is matched by its title, and a tab whose items list is null is
                    // skipped.
                    if (item.items != null && TextUtils.equals(item.title, "Stickers")) {
                        StickerDao stickerDao = DatabaseManager.getInstance().getDaoSession().getStickerDao();
                        boolean outOfOrder = false;
                        // Every sticker is saved with its list slot as its index, even when
                        // unchanged; outOfOrder only records whether any stored index differed.
                        // Example: stored indices 0, 2, 1 in slots 0, 1, 2 are saved as 0, 1, 2
                        // and the event is posted.
                        for (int stickerIndex = 0; stickerIndex < item.items.size() ; stickerIndex++) {
                            Sticker sticker = (Sticker) item.items.get(stickerIndex);
                            if (sticker.getIndex() != stickerIndex) {
                                outOfOrder = true;
                            }
                            sticker.setIndex(stickerIndex);
                            stickerDao.save(sticker);
                        }
                        if (outOfOrder) {
                            // Posted once per tab, after all saves, and only when at least one
                            // index changed.
                            EventBus.getDefault().post(new FilterChangedEvent(LocalResManager.ResType.STICKER));
                        }
                    } else if (item.items != null && TextUtils.equals(item.title, "Filters")) {
                        FilterDao filterDao = DatabaseManager.getInstance().getDaoSession().getFilterDao();
                        boolean outOfOrder = false;
                        for (int filterIndex = 0; filterIndex < item.items.size() ; filterIndex++) {
                            // Filters are cast to PrioritizedRecord and ordered by priority rather
                            // than index, so the slot number is stored as the priority.
                            PrioritizedRecord prioritizedRecord = (PrioritizedRecord) item.items.get(filterIndex);
                            if (prioritizedRecord.getPriority() != filterIndex) {
                                outOfOrder = true;
                            }
                            prioritizedRecord.setPriority(filterIndex);
                            filterDao.save(prioritizedRecord);
                        }
                        if (outOfOrder) {
                            EventBus.getDefault().post(new FilterChangedEvent(LocalResManager.ResType.FILTER));
                        }
                    } else if (item.items != null && TextUtils.equals(item.title, "Templates")) {
                        TemplateDao templateDao = DatabaseManager.getInstance().getDaoSession().getTemplateDao();
                        boolean outOfOrder = false;
                        // Same pass for templates, storing the slot in the index field.
                        for (int templateIndex = 0; templateIndex < item.items.size() ; templateIndex++) {
                            Template template = (Template) item.items.get(templateIndex);
                            if (template.getIndex() != templateIndex) {
                                outOfOrder = true;
                            }
                            template.setIndex(templateIndex);
                            templateDao.save(template);
                        }
                        if (outOfOrder) {
                            EventBus.getDefault().post(new FilterChangedEvent(LocalResManager.ResType.TEMPLATE));
                        }
                    }
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.back_img);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabIndicator = (TabPageIndicator) findViewById(R.id.page_indicator);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter receives the tabs list itself, the same lists the onPause save pass later
        // reads.
        LocalResPagerAdapter adapter = new LocalResPagerAdapter(fromHome);
        adapter.setTabs(tabs);
        viewPager.setAdapter(adapter);

        tabIndicator.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Guards the index before reading tabs; each selected page reports its tab title.
                if (position >= 0 && position < tabs.size()) {
                    ItemListBean item = tabs.get(position);
                    reportTab(item.title);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // When the pager stays on page 0, onPageSelected does not fire, so the first tab is
        // reported here; for any other start tab, setCurrentItem below triggers the report through
        // the listener.
        if (startTab == 0) {
            reportTab(tabs.get(0).title);
        }

        if (startTab >= 0 && startTab < tabs.size()) {
            // Selection is deferred through the indicator's message queue; an out-of-range
            // startTab leaves the pager on page 0.
            tabIndicator.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(startTab);
                }
            });
        }

        initTabStyle();
    }

    private void reportTab(String tabId) {
        // Sends the tab title in lower case, for example "Stickers" as "stickers".
        EventTracker2.event("shop_manage_s").put("eb_key1", tabId.toLowerCase()).send();
    }

    /**
     * Delivered only while registered, between onCreate and onDestroy.
     */
    @Subscribe
    public void onEvent(CloseEvent event) {
        if (fromHome) {
            return; // 从首页进入时不关闭
        }
        finish();
    }

    private void initTabStyle() {

        tabIndicator.setDividerColor(Color.parseColor("#ffffff"));
        tabIndicator.setDividerPadding(10);
        tabIndicator.setIndicatorColor(Color.parseColor("#ff6671"));
        tabIndicator.setTextColorSelected(Color.parseColor("#ff6671"));
        tabIndicator.setTextColor(Color.parseColor("#666666"));
        // The 15 sp text size is converted to pixels, so it follows the user's font scale.
        tabIndicator.setTextSize(DimenUtils.sp2px(this, 15));
    }

    private void initData() {
        fromHome = getIntent().getBooleanExtra("intent_key_enter_from_home", false);
        // Ordinal of the requested resource type, used as a tab index; a missing extra gives 0.
        startTab = getIntent().getIntExtra("intent_key_restype",0);

        ItemListBean localStickerItem = new ItemListBean();
        localStickerItem.items = LocalResManager.getInstance().getStickers();
        localStickerItem.title = "Stickers";
        ItemListBean localFilterItem = new ItemListBean();
        localFilterItem.items = LocalResManager.getInstance().getFilters();
        localFilterItem.title = "Filters";
        ItemListBean localTemplateItem = new ItemListBean();
        localTemplateItem.items = LocalResManager.getInstance().getTemplates();
        localTemplateItem.title = "Templates";
        tabs.add(localStickerItem);
        tabs.add(localFilterItem);
        tabs.add(localTemplateItem);
    }
    /**
     * Builds the launch intent; a null type is sent as 0, so the first tab opens.
     */
    public static void start(Context context, LocalResManager.ResType resType, boolean fromHome) {
        Intent intent = new Intent(context, LocalResManagerActivity.class);
        intent.putExtra("intent_key_enter_from_home", fromHome);
        intent.putExtra("intent_key_restype", resType == null ? 0 : resType.ordinal());
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "shop_manage";
    }
}
