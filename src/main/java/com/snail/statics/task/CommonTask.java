/*
 * Uploads normal events. It stores them under TaskType.common and tells TaskManager how long to
 * wait before sending, based on the pending count and the network type. Once prepared, it sends
 * one batch led by common records and topped up with realtime ones.
 */
package com.snail.statics.task;

import android.content.Context;

import com.snail.statics.SnailStaticsAPI;
import com.snail.statics.db.EventDatabase;
import com.snail.statics.db.TaskRecord;
import com.snail.utilsdk.NetworkUtil;
import com.snail.utilsdk.LogUtils;

import java.util.List;

import org.json.JSONObject;

import unnamed.CacheConfig;

/**
 * 普通事任务
 */

class CommonTask extends BaseTask {
    CommonTask(Context context, TaskManager manager) {
        super(context, manager);
    }

    @Override
    void saveData(JSONObject array) {
        LogUtils.logDebug(SnailStaticsAPI.sTAG, "[普通任务:保存数据]");
        getDatabase().insert(TaskType.common, array);
    }

    /**
     * 2、取出来，发送出去，
     * 前提：一定要是非等待状态发起的
     */
    public boolean sendCommon() {
        LogUtils.logDebug(SnailStaticsAPI.sTAG, "[普通任务:task]");
        // Runs only after scheduleNext has marked this task prepared, and refuses while a previous
        // batch is still out.
        if (!isPrepared()) {
            LogUtils.logDebug(SnailStaticsAPI.sTAG, "[普通任务:未就绪]");
            return false;
        }
        if (isSending()) {
            LogUtils.logDebug(SnailStaticsAPI.sTAG, "[普通任务:重复启动，忽略]");
            return false;
        }
        List<TaskRecord> records;
        CacheConfig config = getSendConfig();
        EventDatabase database = getDatabase();
        int max = config.getMaxCount();
        records = database.fetch(TaskType.common, max);
        // Nothing to send: dropping prepared lets scheduleNext choose this task or another one
        // afresh, and runTask then requests a new check.
        if (records.size() == 0) {
            LogUtils.logDebug(SnailStaticsAPI.sTAG, "[普通任务:无数据，发送取消]");
            prepared = false;
            return false;
        }

        // Fills the remaining room with realtime records. For example, with max 50 and 30 common
        // records fetched, it asks for up to 20 now records.
        if (records.size() < max) {
            List<TaskRecord> now = database.fetch(TaskType.now, max - records.size());
            records.addAll(now);
            LogUtils.logDebug(SnailStaticsAPI.sTAG, "[普通任务:添加", now.size() + "条实时事件]");
        }
        LogUtils.logDebug(SnailStaticsAPI.sTAG, "[普通任务:总发送", records.size() + "条]");
        // Set before send, so a repeat trigger is rejected until save or saveWithTag clears it.
        sending = true;
        send(records);
        return true;
    }

    /**
     * 3、同步读取普通数据
     */
    @Override
    int getPendingCount() {
        return getDatabase().count(TaskType.common);
    }

    /**
     * 4、现在就已经是计划普通任务了，这里省略策略判断规则，直接算到库里取，
     * 根据数据库的数量，决定几秒后再发
     */
    @Override
    public long getSendDelay() {
        int count = getPendingCount();
        // -1 tells scheduleNext that this task has nothing pending, so it moves on to the lazy
        // task.
        if (count <= 0) {
            LogUtils.logDebug(SnailStaticsAPI.sTAG, "[普通任务:无数据]");
            return -1;
        }
        CacheConfig config = getSendConfig();
        long delay = NetworkUtil.isWifiConnected(context) ? config.getWifiDelay() : config.getDelay();
        // A backlog above the threshold overrides the network-based delay. For example, with
        // threshold 100 and 150 pending, it returns 5000 ms whether or not Wi-Fi is connected.
        if (config.getThreshold() < count) {
            delay = 5 * 1000L;
        }
        LogUtils.logDebug(SnailStaticsAPI.sTAG, "[普通任务:准备就绪]");
        return delay;
    }
}
