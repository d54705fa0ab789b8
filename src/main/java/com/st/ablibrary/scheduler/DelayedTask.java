/*
 * Subclasses of Task that set their first trigger time from a timestamp read from the default
 * SharedPreferences, then hand themselves to the TaskScheduler singleton, which repeats them every
 * interval when interval is above 0.
 */
package com.st.ablibrary.scheduler;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 任务调度体，根据持久化的时间戳调用定时调度器 TaskScheduler
 */
public abstract class DelayedTask extends Task{

    public DelayedTask(Context context) {
        super(context);
    }

    public void scheduleWithPersistedTime(String interfaceKey, long interval, String requestTimeKey, String action) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        TaskScheduler scheduler = TaskScheduler.getInstance(context);

        setTaskKey(interfaceKey);

        final long currentTimeMillis = System.currentTimeMillis();
        // 0 is the default for a missing key, so an absent timestamp and a stored 0 are both
        // treated as a first start.
        final long lastUpdateTimeMillis = settings.getLong(requestTimeKey, 0);
        long triggerTime;

        // 只是根据持久化的时间戳重设定时器
        if (lastUpdateTimeMillis == 0) {
            // 没有持久化时间戳时，立即执行一次
            execute();
            // 第1次启动，也设置定时任务，后续按照周期循环
            triggerTime = currentTimeMillis + interval;
        } else {
            // Example: stored 1000, interval 500. At now 1200 the alarm is set for 1500. At now
            // 1600 that time has passed, so the alarm is set for now and fires at once.
            long fireTimeMillis = lastUpdateTimeMillis + interval;
            // 如果定时时间已过，则以当前时间重新设定定时器
            if (fireTimeMillis >= currentTimeMillis && fireTimeMillis > currentTimeMillis) {
                // 如果定时时间还未到，则按照之前持久化的时间戳设置定时器
                triggerTime = fireTimeMillis;
            } else {
                triggerTime = currentTimeMillis;
            }
        }

        // 设置定时任务
        setTriggerTime(triggerTime);
        setInterval(interval);
        setAction(action);

        scheduler.schedule(this);
    }
}
