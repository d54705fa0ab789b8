/*
 * Runs Task objects from AlarmManager broadcasts. The first time schedule() sees a task key, it
 * registers one dynamic BroadcastReceiver for that key. Each call then sets an alarm whose
 * PendingIntent broadcasts the task's action with the key and this instance's token. When the
 * broadcast arrives, the receiver runs the stored task, works out the next trigger time and calls
 * schedule() again, so a task keeps re-arming itself until cancelled. The shared scheduledTasks
 * map ties each key to its task and receiver; cancelByKey and refreshTasks remove entries, cancel
 * alarms and unregister receivers.
 */
package com.st.ablibrary.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.snail.utilsdk.LogUtils;

import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 任务调度工具，利用 AlarmManager 调度周期任务及定点任务
 * 支持：定时循环的任务，定点的任务
 */
public class TaskScheduler {

    private AlarmManager alarmManager;
    private ConcurrentHashMap<String, ScheduledEntry> scheduledTasks;
    private Context context;
    private static TaskScheduler instance;
    /**
     * A fresh value is made for each scheduler instance. The receiver ignores broadcasts whose
     * token differs, so an intent with the right action and key but built elsewhere does not run a
     * task.
     */
    private final String callbackToken = UUID.randomUUID().toString();

    /**
     * Synchronized lazy singleton: only the context from the first call is kept, and later ctx
     * arguments are ignored.
     */
    public static synchronized TaskScheduler getInstance(Context ctx) {
        if (instance == null) {
            instance = new TaskScheduler(ctx);
        }
        return instance;
    }

    /**
     * With a null ctx all fields stay null, and schedule, cancelByKey and refreshTasks then return
     * early without doing anything.
     */
    private TaskScheduler(Context ctx) {
        if (ctx == null) {
            return;
        }
        this.context = ctx;
        alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        scheduledTasks = new ConcurrentHashMap<>();
    }

    private class ScheduledEntry {
        Task task;
        BroadcastReceiver receiver;

        private ScheduledEntry(Task t, BroadcastReceiver r) {
            this.task = t;
            this.receiver = r;
        }
    }

    /**
     * 调度系统启动一个任务，适用于定时、定点
     */
    public void schedule(Task task) {
        // The action is required because it is both the alarm Intent's action and the receiver's
        // IntentFilter.
        if (context == null || alarmManager == null || task == null ||
                TextUtils.isEmpty(task.getAction()) || scheduledTasks == null) {
            return;
        }

        // Only the first schedule() for a key registers a receiver; re-arming from onReceive finds
        // the key and skips this. The map keeps the first Task object, so broadcasts run that one
        // even if another object with the same key is scheduled later. A null key makes
        // ConcurrentHashMap throw NullPointerException.
        synchronized (scheduledTasks) {
            if (!scheduledTasks.containsKey(task.getTaskKey())) {
                scheduledTasks.put(task.getTaskKey(), registerReceiver(task,context));
            }
        }

        Intent intent = new Intent(task.getAction());
        intent.setPackage(context.getPackageName());
        intent.putExtra("key_scheduler_task", task.getTaskKey());
        intent.putExtra("key_scheduler_token", callbackToken);
        // Every task uses request code 0. PendingIntents match on action and package but not on
        // extras, so tasks with different actions get separate alarms. Rescheduling the same
        // action updates the extras, and AlarmManager replaces that action's earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        task.setPendingIntent(pendingIntent);
        long triggerTime = task.getTriggerTime();

        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    // RTC_WAKEUP takes wall-clock epoch milliseconds, so a triggerTime already
                    // past fires at once. When exact alarms are refused with a SecurityException,
                    // the inexact set() is used instead.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
                } catch (SecurityException exactEx) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
                }
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
            }
        }catch(SecurityException ex){
            LogUtils.logDebug("ABTest","SecurityException");
        }
    }

    /**
     * Several tasks may share one action, and every receiver for that action gets each broadcast,
     * so each receiver checks the key against the ownKey it captured.
     */
    private ScheduledEntry registerReceiver(Task task , Context context) {
        final String ownKey = task.getTaskKey();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String taskKey = intent.getStringExtra("key_scheduler_task");

                if (TextUtils.isEmpty(taskKey) || TextUtils.isEmpty(action) || scheduledTasks == null) {
                    return;
                }
                if (!TextUtils.equals(taskKey, ownKey)) {
                    return;
                }
                if (!callbackToken.equals(intent.getStringExtra("key_scheduler_token"))) {
                    return;
                }

                ScheduledEntry entry = null;
                // A missing entry means the task was cancelled after the broadcast was sent.
                synchronized (scheduledTasks) {
                    entry = scheduledTasks.get(taskKey);
                }
                if (entry == null) {
                    return;
                }
                Task t = entry.task;
                if (t == null || t.isCancelled()) {
                    return;
                }

                if (LogUtils.isLogEnabled()) {
                    LogUtils.logInfo("ABTest", "onReceive()---taskKey：", taskKey, " action: ", action);
                }

                long interval;
                long triggerTime;

                // PERIOD: the next trigger is measured from the end of execute(), e.g. interval
                // 60000 sets an alarm one minute after the task finished. An interval of 0 or less
                // makes it a one-shot task.
                if (t.getScheduleType() == Task.ScheduleType.PERIOD) {
                    t.execute();
                    interval = t.getInterval();
                    if (interval > 0) {
                        triggerTime  = System.currentTimeMillis() + interval;
                        t.setTriggerTime(triggerTime);
                        schedule(t);
                    } else {
                        cancel(t);
                    }
                } else if (t.getScheduleType() == Task.ScheduleType.CLOCKING) {
                    Calendar cal = Calendar.getInstance();
                    int hour = t.getHour();
                    int currentHour = cal.get(Calendar.HOUR_OF_DAY);
                    int currentMin = cal.get(Calendar.MINUTE);

                    if (hour >= 0) {
                        // The task runs only if the broadcast arrives in the first 10 minutes of
                        // its hour. Example with hour 9: at 09:05 it runs, and the next alarm is
                        // tomorrow 09:00:00. At 07:40, 2 hours are added and minutes reset, giving
                        // 09:00:00 today. At 09:15 or 22:00 it does not run and waits for tomorrow
                        // 09:00:00.
                        if (currentHour == hour && currentMin < 10) {
                            t.execute();
                            // 已执行，下一个定点是明天的
                            cal.add(Calendar.DAY_OF_MONTH, 1);
                            cal.set(Calendar.HOUR_OF_DAY, hour);
                        } else {
                            // 还未到触发的小时，推迟到该小时
                            if (currentHour < hour) {
                                cal.add(Calendar.HOUR_OF_DAY, (hour - currentHour));
                            }
                            // 已过触发的小时，设定到明天该小时
                            else {
                                cal.add(Calendar.DAY_OF_MONTH, 1);
                                cal.set(Calendar.HOUR_OF_DAY, hour);
                            }
                        }
                        // Seconds are zeroed here, while milliseconds keep the value
                        // Calendar.getInstance() had.
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        triggerTime = cal.getTimeInMillis();

                        t.setTriggerTime(triggerTime);

                        schedule(t);
                    } else { // 小时无效，取消任务
                        cancel(t);
                    }
                }
            }
        };

        context.registerReceiver(receiver, new IntentFilter(task.getAction()));

        return new ScheduledEntry(task, receiver);
    }

    /**
     * The entry is removed and the task marked cancelled before the alarm is cancelled and the
     * receiver unregistered. A broadcast handled meanwhile therefore finds no entry or a cancelled
     * task and does not run it.
     */
    public void cancelByKey(String taskKey) {
        if (TextUtils.isEmpty(taskKey)) {
            return;
        }

        ScheduledEntry entry = null;

        if (scheduledTasks != null) {
            synchronized (scheduledTasks) {
                entry = scheduledTasks.remove(taskKey);
            }
        } else {
            return;
        }

        if (entry != null) {
            Task task = entry.task;
            if (task != null) {
                if(LogUtils.isLogEnabled()) {
                    LogUtils.logInfo("ABTest", "stopTask---taskKey：", taskKey);
                }
                task.setCancelled(true);

                PendingIntent pendingIntent = task.getPendingIntent();
                if (pendingIntent != null && alarmManager != null) {
                    alarmManager.cancel(pendingIntent);
                }
                task.clearPendingIntent();
            }

            BroadcastReceiver receiver = entry.receiver;
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
        }
    }

    public void cancel(Task task){
        if(task != null){
            cancelByKey(task.getTaskKey());
        }
    }

    /**
     * 调度器支持刷新消息任务
     * 因为可能被动态删除key就需要注销冲对应的广播
     */
    public void refreshTasks(final String[] tasks,String taskPrefix, final Runnable runnable){
        if(scheduledTasks == null){
            return;
        }

        // schedule() inside this block locks scheduledTasks again; Java monitors are reentrant, so
        // the same thread does not block itself.
        synchronized (scheduledTasks){
            if(LogUtils.isLogEnabled()) {
                LogUtils.logDebug("ABTest", "----删除无用消息任务-start----");
            }

            // Only keys starting with taskPrefix are touched. Example: prefix "msg_", tasks
            // {"8","20"}, with keys msg_8 and msg_9 present: msg_9 is cancelled, msg_8 is kept,
            // and msg_20 is added below. A null tasks array cancels every prefixed key.
            for(String timerKey :  scheduledTasks.keySet()){
                if(timerKey.startsWith(taskPrefix)){
                    boolean stillNeed = false;
                    if(tasks != null){
                        for(String task : tasks){
                            if(TextUtils.equals(taskPrefix + task,timerKey)){
                                stillNeed = true;
                            }
                        }
                    }
                    if(stillNeed){
                        if(LogUtils.isLogEnabled()) {
                            LogUtils.logDebug("ABTest", "该消息任务还需要，不处理:" + timerKey);
                        }
                    }else{
                        if(LogUtils.isLogEnabled()) {
                            LogUtils.logDebug("ABTest", "该消息任务不需要，故删除:" + timerKey);
                        }
                        // Removing during keySet iteration is allowed on a ConcurrentHashMap,
                        // whose iterators do not throw ConcurrentModificationException.
                        ScheduledEntry entry = scheduledTasks.remove(timerKey);
                        if (entry != null) {
                            Task task = entry.task;
                            if (task != null) {
                                task.setCancelled(true);

                                PendingIntent pendingIntent = task.getPendingIntent();
                                if (pendingIntent != null && alarmManager != null) {
                                    alarmManager.cancel(pendingIntent);
                                }
                                task.clearPendingIntent();
                            }
                            BroadcastReceiver receiver = entry.receiver;
                            if (receiver != null) {
                                context.unregisterReceiver(receiver);
                            }
                        }
                    }
                }else{
                    if(LogUtils.isLogEnabled()) {
                        LogUtils.logDebug("ABTest", "非消息任务，不处理:" + timerKey);
                    }
                }
            }

            if(LogUtils.isLogEnabled()) {
                LogUtils.logDebug("ABTest", "----删除无用消息任务-end----");
                LogUtils.logDebug("ABTest", "----添加新增消息任务-start----");
            }

            if(tasks != null){
                for(String task:tasks){
                    try{
                        if(Integer.parseInt(task) < 0 || Integer.parseInt(task) > 23){
                            if(LogUtils.isLogEnabled()) {
                                LogUtils.logDebug("ABTest", "不在0到23范围，不处理:" + task);
                            }
                            continue;
                        }
                    }catch(Exception ex){
                        if(LogUtils.isLogEnabled()) {
                            LogUtils.logDebug("ABTest", "非整数，不处理:" + task);
                        }
                        continue;
                    }

                    // The key uses the string as given, so "08" passes the range check but gives
                    // key prefix+"08", not prefix+"8".
                    String hourTaskKey = taskPrefix + task;
                    if(scheduledTasks.containsKey(hourTaskKey)){
                        if(LogUtils.isLogEnabled()) {
                            LogUtils.logDebug("ABTest", "该消息任务已存在，不需要添加:" + hourTaskKey);
                        }
                    }else{
                        if(LogUtils.isLogEnabled()) {
                            LogUtils.logDebug("ABTest", "添加新的信息任务:" + hourTaskKey);
                        }
                        Task delayedTask = new Task(context) {
                            @Override
                            public void execute() {
                                if(runnable != null){
                                    runnable.run();
                                }
                            }
                        };
                        // triggerTime stays 0, so the first alarm fires at once. The CLOCKING
                        // branch in the receiver then either runs the task or moves it to its
                        // hour. Every task created here shares the one runnable.
                        delayedTask.setScheduleType(Task.ScheduleType.CLOCKING);
                        delayedTask.setHour(Integer.parseInt(task));
                        delayedTask.setAction(hourTaskKey);
                        delayedTask.setTaskKey(hourTaskKey);

                        TaskScheduler scheduler = TaskScheduler.getInstance(context);
                        scheduler.schedule(delayedTask);
                    }
                }
            }

            if(LogUtils.isLogEnabled()) {
                LogUtils.logDebug("ABTest", "----添加新增消息任务-end----");
            }
        }
    }

}
