/*
 * Shared base for the upload tasks. It keeps the prepared and sending flags that TaskManager and
 * the subclasses use to gate uploads, caches the send config and the manager's database, and hands
 * a batch to its StatsUploader. Both EventRecordStore callbacks end a send: each clears both flags
 * and calls onTaskFinished, which requests another check.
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
import unnamed.EventRecordStore;
import unnamed.StatsUploader;
import unnamed.StaticsConfig;

/**
 * 带事件的实体
 */

abstract class BaseTask implements EventRecordStore {
    //上下文
    Context context;
    private StatsUploader uploader;
    private EventDatabase database;
    private CacheConfig sendConfig;
    //上层的manager
    TaskManager manager;
    //默认设置参数
    StaticsConfig config;
    //是否就绪，（scheduler已安排）
    boolean prepared = false;
    //是否在发送中（防重复发送）
    boolean sending = false;

    BaseTask(Context context, TaskManager manager) {
        this.context = context;
        this.manager = manager;
        config = SnailStaticsAPI.sharedInstance().getConfig();
        uploader = new StatsUploader(this);
    }

    /**
     * Clears only prepared; a send already in flight keeps sending true until save or saveWithTag
     * clears it.
     */
    public void cancel() {
        if (prepared) {
            prepared = false;
            LogUtils.logDebug(SnailStaticsAPI.sTAG, "任务取消");
        }
    }

    boolean isSending() {
        return sending;
    }

    /**
     * Built from config on first use and reused for every later send.
     */
    CacheConfig getSendConfig() {
        if (sendConfig == null) {
            sendConfig = config.createCollector();
        }
        return sendConfig;
    }

    /**
     * Success-style path: records go to dispatchEvents, the scheduler backoff is reset, and the
     * manager records a success time before rescheduling.
     */
    @Override
    public void save(List<TaskRecord> lists) {
        LogUtils.logDebug(SnailStaticsAPI.sTAG, "onSucess()");
        manager.dispatchEvents(lists);
        manager.resetScheduler();
        prepared = false;
        sending = false;
        manager.onTaskFinished(true);
    }

    /**
     * Failure path: records go back through saveEvents, the backoff grows, and both flags are
     * cleared so scheduleNext can pick a task again.
     */
    @Override
    public void saveWithTag(List<TaskRecord> lists, String tag) {
        LogUtils.logDebug(SnailStaticsAPI.sTAG, "onFailure():" + tag);
        manager.saveEvents(lists);
        manager.addEmergencyTime();
        prepared = false;
        sending = false;
        manager.onTaskFinished(false);
    }

    abstract void saveData(JSONObject array);

    public EventDatabase getDatabase() {
        if (database == null) {
            database = manager.getDatabase();
        }
        return database;
    }

    /**
     * 4、发送出去，
     * 前提：一定要是非等待状态发起的
     */
    void send(List<TaskRecord> records) {
        uploader.upload(records);
    }

    abstract int getPendingCount();

    abstract long getSendDelay();

    boolean isPrepared() {
        return prepared;
    }

}
