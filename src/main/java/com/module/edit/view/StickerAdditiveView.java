/*
 * Sticker layer on the shared additive editing view. It turns a tapped sticker-panel entry into a
 * StickerItem and adds it through controller, and shows only the original while the compare
 * control is held. It reports gestures on sticker items to EventTracker2 under a settable event
 * name. getAllAddedStickerString and hasItems read the controller's current items.
 */
package com.module.edit.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;

import com.module.additive.view.AdditiveView;
import com.module.edit.adapter.StickerPackagePagerAdapter;
import com.module.edit.bean.ResourceHolder;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdditiveItem;
import unnamed.EventTracker2;
import unnamed.ItemPlacement;
import unnamed.StickerItem;

public class StickerAdditiveView extends AdditiveView implements StickerPackagePagerAdapter.OnStickerItemClickListener, ContrastView.ContrastTouchListener {
    /**
     * Event name for the gesture reports below; setFucStaticsEventName replaces it.
     */
    private String statisticsEventName = "stcikerbox_c";

    public StickerAdditiveView(Context context) {
        super(context);
    }

    public StickerAdditiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerAdditiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFucStaticsEventName(String eventName) {
        statisticsEventName = eventName;
    }

    /**
     * Does nothing without a controller. The placement takes fixed 0.5, 0.5, 0 and resId divided
     * by the view width; before layout the width is 0 and the float division gives infinity.
     */
    @Override
    public void onItemClick(View view, int position, ResourceHolder stickerItem) {
        if (controller != null) {
            StickerItem item = new StickerItem(BitmapFactory.decodeResource(stickerItem.resources, stickerItem.id),
                    stickerItem.name, stickerItem.height);
            ItemPlacement placement = new ItemPlacement(0.5f, 0.5f, 0, ((float)stickerItem.resId / getWidth()));
            controller.addItem(item, placement);
        }
    }

    /**
     * While the compare control is held, only the original is shown; the press is also logged.
     */
    @Override
    public void onContrastDown() {
        setShowOriginOnly(true);
        EventTracker2.event("sticker_compare_c").send();
    }

    @Override
    public void onContrastUp() {
        setShowOriginOnly(false);
    }

    /**
     * Each report pairs an eb_key1 action label with fileName#key as eb_key2; other item types get
     * only the base behaviour.
     */
    @Override
    public void onScaleHandleDown(AdditiveItem item) {
        super.onScaleHandleDown(item);
        if (item instanceof StickerItem) {
            StickerItem stickerItem = (StickerItem) item;
            EventTracker2.event(statisticsEventName).put(
                    "eb_key1", "rotate_scale")
                    .put("eb_key2", stickerItem.getFileName() + "#" + stickerItem.getKey()).send();
        }
    }

    /**
     * The copy gesture is reported with the "transparency" label.
     */
    @Override
    public void onItemCopy(AdditiveItem item) {
        super.onItemCopy(item);
        if (item instanceof StickerItem) {
            StickerItem stickerItem = (StickerItem) item;
            EventTracker2.event(statisticsEventName).put(
                    "eb_key1", "transparency")
                    .put("eb_key2", stickerItem.getFileName() + "#" + stickerItem.getKey()).send();
        }
    }

    @Override
    public void onItemDeleted(AdditiveItem item) {
        super.onItemDeleted(item);
        if (item instanceof StickerItem) {
            StickerItem stickerItem = (StickerItem) item;
            EventTracker2.event(statisticsEventName).put(
                    "eb_key1", "delete")
                    .put("eb_key2", stickerItem.getFileName() + "#" + stickerItem.getKey()).send();
        }
    }

    @Override
    public void onItemFlip(AdditiveItem item) {
        super.onItemFlip(item);
        if (item instanceof StickerItem) {
            StickerItem stickerItem = (StickerItem) item;
            EventTracker2.event(statisticsEventName).put(
                    "eb_key1", "flip")
                    .put("eb_key2", stickerItem.getFileName() + "#" + stickerItem.getKey()).send();
        }
    }

    @Override
    public String getStatisticsName() {
        return "sticker";
    }

    /**
     * Takes the text after each sticker file name's last dot, skips repeats and joins the values
     * with commas in item order. Example: "a.heart", "b.star", "c.heart" gives "heart,star". A
     * suffix shorter than two characters, or no dot, keeps the whole name. Null names are skipped,
     * and the result is empty without a controller.
     */
    public String getAllAddedStickerString() {
        StringBuilder sb = new StringBuilder();
        if (controller != null) {
            List<AdditiveItem> items = controller.getItems();

            List<String> statisticsNames = new ArrayList<>();
            for (AdditiveItem item : items) {
                if (item instanceof StickerItem) {
                    String fileName = ((StickerItem) item).getFileName();
                    if (fileName != null) {
                        int index = fileName.lastIndexOf(".");
                        if (index != -1 && index < fileName.length() - 2) {
                            fileName = fileName.substring(index + 1);
                        }

                        if (!statisticsNames.contains(fileName)) {
                            if (sb.toString().length() > 0) {
                                sb.append(",");
                            }
                            statisticsNames.add(fileName);
                            sb.append(fileName);
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * False when no controller is attached.
     */
    public boolean hasItems() {
        return controller != null && controller.getItems().size() > 0;
    }
}
