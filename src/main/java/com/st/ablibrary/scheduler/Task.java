/*
 * Holds the settings of one scheduled job, which TaskScheduler reads and updates: when it fires
 * next, how it repeats (every interval for PERIOD, daily at hour for CLOCKING), which broadcast
 * action wakes it, its key, the PendingIntent of its current alarm and a cancelled flag.
 * Subclasses only implement execute(), which the scheduler calls when the alarm broadcast arrives.
 */
package com.st.ablibrary.scheduler;

import android.app.PendingIntent;
import android.content.Context;

/**
 * 描述一个计划任务
 */
public abstract class Task {

    protected Context context;

    public enum ScheduleType {
        PERIOD, CLOCKING
    }

    /**
     * 调度类型，默认周期内循环，允许的实现：周期触发，定点触发
     */
    private ScheduleType scheduleType;

    /**
     * 定点触发时的小时整点
     */
    private int hour;

    /**
     * 计划任务触发的时间（相对于1970年1月1日的时间），会随着任务的完成不断更新
     */
    private long triggerTime = 0;

    /**
     * 计划任务循环执行的时间间隔，ms单位
     */
    private long interval = 0;

    /**
     * 是否被取消
     */
    private boolean cancelled = false;

    /**
     * 触发后的广播action
     */
    private String action = null;

    /**
     * 所有的任务都需设定一个key作为唯一标识
     * 可以用于任务是否重复利用
     * 可以作为广播的附加数据传递
     */
    private String taskKey;

    /**
     * With the defaults (PERIOD, hour 0, triggerTime 0, interval 0), triggerTime 0 lies in the
     * past, so the first alarm fires immediately. An interval of 0 then makes the task run once
     * and be cancelled.
     */
    public Task(Context context) {
        this.scheduleType = ScheduleType.PERIOD;
        this.hour = 0;
        this.context = context;
    }

    /**
     * 与计划任务各字段对应的getters
     */
    public long getTriggerTime() {
        return triggerTime;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * 由于管理器会不断更新triggerTime，因而设计提供方法管理以下字段
     */
    public void setTriggerTime(long triggerTime) {
        this.triggerTime = triggerTime;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }


    public String getTaskKey() {
        return taskKey;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public ScheduleType getScheduleType() {
        return this.scheduleType;
    }

    public void setScheduleType(ScheduleType type) {
        this.scheduleType = type;
    }

    public int getHour() {
        return this.hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    /**
     * 调度系统才需要管理以下字段
     */

    private PendingIntent pendingIntent;

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    /**
     * Replaced on every TaskScheduler.schedule call; cancelling uses the stored value to remove
     * the alarm.
     */
    public void setPendingIntent(PendingIntent intent) {
        this.pendingIntent = intent;
    }

    public void clearPendingIntent() {
        this.pendingIntent = null;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * When true, the scheduler's receiver returns without running execute().
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * 用户仅须实现任务执行体
     */
    public abstract void execute();
}
