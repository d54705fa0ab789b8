/*
 * Counterpart of the common task for realtime events. They are stored under TaskType.now, and any
 * pending one makes the task ready after a fixed 5 seconds. A send fills its batch from realtime
 * records first, then from common ones.
 */
package com.snail.statics.task;

import android.content.Context;

import com.snail.statics.SnailStaticsAPI;
import com.snail.statics.db.EventDatabase;
import com.snail.statics.db.TaskRecord;
import com.snail.utilsdk.LogUtils;

import java.util.List;

import org.json.JSONObject;

import unnamed.CacheConfig;

/**
 * 实时事件，直接发送
 */

class RealtimeTask extends BaseTask {
    RealtimeTask(Context context, TaskManager manager) {
        super(context, manager);
    }

    /**
     * 1、事件保存到实时数据库
     *
     * @param array
     */
    @Override
    void saveData(JSONObject array) {
        LogUtils.logDebug(SnailStaticsAPI.sTAG, "[实时任务:保存数据]");
        getDatabase().insert(TaskType.now, array);

    }

    /**
     * 2、取出来，如果少了就从普通事件中取出来，发送出去，
     * 前提：一定要是非等待状态发起的
     */
    public boolean sendRealtime() {
        LogUtils.logDebug(SnailStaticsAPI.sTAG, "[实时任务:task]");
        // Same gates as sendCommon: the task must have been prepared by scheduleNext and must not
        // already be sending.
        if (!isPrepared()) {
            LogUtils.logDebug(SnailStaticsAPI.sTAG, "[实时任务:未就绪]");
            return false;
        }
        if (isSending()) {
            LogUtils.logDebug(SnailStaticsAPI.sTAG, "[实时任务:重复启动，忽略]");
            return false;
        }
        List<TaskRecord> records;
        CacheConfig config = getSendConfig();
        EventDatabase database = getDatabase();
        int max = config.getMaxCount();
        records = database.fetch(TaskType.now, max);
        // With no realtime records, prepared is dropped and false is returned, so runTask asks for
        // a new check.
        if (records.size() == 0) {
            prepared = false;
            return false;
        }
        // Tops up with common records. For example, max 50 with 10 realtime records fetched asks
        // for up to 40 common ones.
        if (records.size() < max) {
            List<TaskRecord> commons = database.fetch(TaskType.common, max - records.size());
            records.addAll(commons);
            LogUtils.logDebug(SnailStaticsAPI.sTAG, "[实时任务:添加", commons.size() + "条普通事件]");
        }
        LogUtils.logDebug(SnailStaticsAPI.sTAG, "[实时任务:总发送", records.size() + "条]");
        // Marked before sending, so a repeated trigger is ignored until a callback clears it.
        sending = true;
        send(records);
        return true;
    }

    /**
     * 3、同步读取实时数据
     */
    @Override
    int getPendingCount() {
        return getDatabase().count(TaskType.now);
    }

    /**
     * 4、现在就已经是计划实时任务了，这里省略策略判断规则，直接算到库里取，
     * 根据数据库的数量，决定几秒后再发
     */
    @Override
    public long getSendDelay() {
        // -1 means nothing is pending, and scheduleNext then tries the common task instead.
        if (getPendingCount() <= 0) {
            LogUtils.logDebug(SnailStaticsAPI.sTAG, "[实时任务:无数据]");
            return -1;
        }
        LogUtils.logDebug(SnailStaticsAPI.sTAG, "[实时任务:准备就绪]");
        //实时事件固定5秒后发送
        return 5 * 1000L;
    }
}
