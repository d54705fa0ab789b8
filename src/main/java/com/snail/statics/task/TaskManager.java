/*
 * Singleton that routes tracked events into realtime, common and lazy tasks and schedules their
 * uploads on one worker thread. Incoming events are filtered, classified and posted to the
 * TaskHandler as JSON. Stored data and finished sends both lead to requestCheck. scheduleNext
 * picks the highest-priority task with pending data (realtime, then common, then lazy), marks it
 * prepared and posts a delayed check carrying its hashCode. runTask then sends the task whose hash
 * matches. A connectivity receiver and the scheduler's backoff delay gate and stretch this cycle.
 */
package com.snail.statics.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.snail.statics.SnailStaticsAPI;
import com.snail.statics.db.EventDatabase;
import com.snail.statics.db.TaskRecord;
import com.snail.utilsdk.NetworkUtil;
import com.snail.utilsdk.LogUtils;

import java.util.List;

import org.json.JSONObject;

import unnamed.BaseEvent;
import unnamed.DefaultPersister;
import unnamed.DeviceUtils;
import unnamed.Dispatcher;
import unnamed.Persister;
import unnamed.Reporter;

public class TaskManager {
    //静态入口
    private static TaskManager instance;
    //上下文
    private Context context;
    //数据库
    private EventDatabase database;
    //使用case定时任务
    private Reporter scheduler;
    //管理多进程数据库
    private boolean multiProcess = false;
    /**
     * Starts false, so scheduleNext does nothing until the receiver has seen a connected network.
     */
    private boolean networkAvailable;
    //数据在哪个线程
    private TaskHandler workerHandler;
    private Persister classifier;
    //普通的计划任务
    private CommonTask commonTask;
    //实时计划任务
    private RealtimeTask realtimeTask;
    //懒任务
    private LazyTaskSender lazyTask;
    //最后一次成功时间
    private long lastSuccessTime = 0;
    //过滤器
    private Dispatcher filter;

    /**
     * On reconnect the backoff is shortened and a check is requested. On loss, every task's
     * prepared flag is cleared, so any delayed check that arrives fails its prepared gate; a send
     * already in flight keeps its sending flag.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores null intents and anything other than a connectivity change.
            if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            if (NetworkUtil.isNetworkAvailable(context)) {
                networkAvailable = true;
                LogUtils.logDebug(SnailStaticsAPI.sTAG, "[管理器:网络恢复]");
                resumeScheduler();
                requestCheck();
            } else {
                networkAvailable = false;
                LogUtils.logDebug(SnailStaticsAPI.sTAG, "[管理器:网络断开]");
                if (realtimeTask != null) {
                    realtimeTask.cancel();
                }
                if (commonTask != null) {
                    commonTask.cancel();
                }
                if (lazyTask != null) {
                    lazyTask.cancel();
                }
            }
        }
    };

    /**
     * 初始化
     */
    private TaskManager(Context context) {
        // loadProcessConfig must run before getDatabase, because the database is opened with the
        // multiProcess flag it sets.
        this.context = context.getApplicationContext();
        loadProcessConfig();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(connectivityReceiver, intentFilter);
    }

    private CommonTask getCommonTask() {
        if (commonTask == null) {
            commonTask = new CommonTask(context, this);
        }
        return commonTask;
    }

    /**
     * 静态入口
     */
    public static TaskManager getInstance() {
        return instance;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public static TaskManager init(Context context) {
        // Double-checked creation: the first call builds the instance and registers the receiver,
        // and later calls return it and ignore their context. getInstance returns null before this
        // call and after release.
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Cached after the first lookup; a null from the config is looked up again on the next call.
     */
    private Dispatcher getFilter() {
        if (filter == null) {
            filter = SnailStaticsAPI.sharedInstance().getConfig().getDispatcher();
        }
        return filter;
    }

    private void loadProcessConfig() {
        //获取配置的进程名称
        String processName = SnailStaticsAPI.sharedInstance().getConfig().getDbUpgradeData();
        boolean mainProcess = DeviceUtils.isMainProcess(context);
        // With no process name configured, multiProcess simply follows whether this is the main
        // process.
        if (TextUtils.isEmpty(processName)) {
            multiProcess = mainProcess;
            return;
        }
        // A configured name must be a suffix such as :sync, appended to the package name to match
        // the running process. In any other process multiProcess stays false.
        if (!processName.startsWith(":")) {
            throw new UnsupportedOperationException("json配置文件中up_db_data_process进程名" + processName + "要以:开头");
        }
        //当前是否是服务
        if (DeviceUtils.isNamedProcess(context, context.getPackageName() + processName)) {
            multiProcess = true;
        }
    }

    private boolean passesFilter(BaseEvent event) {
        if (event == null) {
            return false;
        }
        // A null event is rejected, and a missing dispatcher lets every event through.
        if (filter == null) {
            getFilter();
        }
        return filter == null || filter.accept(event);
    }

    /**
     * May stay null; every use checks it, and a null scheduler adds no backoff.
     */
    private Reporter getScheduler() {
        if (scheduler == null) {
            scheduler = SnailStaticsAPI.sharedInstance().getConfig().getReporter();
        }
        return scheduler;
    }

    private Persister getClassifier() {
        if (classifier == null) {
            classifier = SnailStaticsAPI.sharedInstance().getConfig().createPersister();
        }
        // Falls back to DefaultPersister when the config supplies none, so addEvent always has a
        // classifier.
        if (classifier == null) {
            classifier = new DefaultPersister();
        }
        return classifier;
    }

    private RealtimeTask getRealtimeTask() {
        if (realtimeTask == null) {
            realtimeTask = new RealtimeTask(context, this);
        }
        return realtimeTask;
    }

    private LazyTaskSender getLazyTask() {
        if (lazyTask == null) {
            lazyTask = new LazyTaskSender(context, this);
        }
        return lazyTask;
    }

    /**
     * 启动线程
     */
    private TaskHandler createWorker() {
        // One lazily started looper thread; messages posted through the TaskHandler run on it one
        // at a time.
        HandlerThread handlerThread = new HandlerThread("com.snail.statics.worker", 1);
        handlerThread.start();
        return new TaskHandler(this, handlerThread.getLooper());
    }

    void resetScheduler() {
        if (getScheduler() != null) {
            getScheduler().reset();
        }
    }

    public void requestCheck() {
        LogUtils.logDebug(SnailStaticsAPI.sTAG, "");
        getWorker().sendCheck();
    }

    public void addLazyEvent(BaseEvent event) {
        if (!passesFilter(event)) {
            return;
        }
        // The event is serialized on the caller's thread and only the JSON is passed to the
        // worker.
        getWorker().sendLazyJson(event.toJson());
    }

    /**
     * 触发事件监听，从其他线程过来
     */
    void runTask(int taskHash) {
        LogUtils.logDebug(SnailStaticsAPI.sTAG, "[管理器:onNext]");
        //是否是实时任务
        if (getRealtimeTask().hashCode() == taskHash && getRealtimeTask().sendRealtime()) {
            return;
        }
        //是否是批量的任务
        if (getLazyTask().hashCode() == taskHash && getLazyTask().trySendLazyData()) {
            return;
        }
        //否则走下一个
        if (getCommonTask().hashCode() == taskHash && getCommonTask().sendCommon()) {
            return;
        }
        requestCheck();
    }

    public void addEvent(BaseEvent event) {
        if (event == null) {
            return;
        }
        // Types other than now, common and lazy, including null, take the common path.
        TaskType type = getClassifier().classify(event);
        if (type == TaskType.now) {
            addRealtimeEvent(event);
        } else if (type == TaskType.common) {
            addCommonEvent(event);
        } else if (type == TaskType.lazy) {
            addLazyEvent(event);
        } else {
            addCommonEvent(event);
        }
    }

    void saveData(TaskType type, JSONObject json) {
        // A null json is dropped without a check. Any type other than now or lazy, including null,
        // is stored as common, and the check afterwards lets scheduling see the new data.
        if (json == null) {
            return;
        }
        if (type == TaskType.now) {
            getRealtimeTask().saveData(json);
        } else if (type == TaskType.lazy) {
            getLazyTask().saveData(json);
        } else {
            getCommonTask().saveData(json);
        }
        requestCheck();
    }

    /**
     * Hands records back to the worker after a failed send; dispatchEvents does the same after a
     * successful one.
     */
    void saveEvents(List<TaskRecord> array) {
        getWorker().sendSaveRecords(array);
    }

    void onTaskFinished(boolean success) {
        LogUtils.logDebug(SnailStaticsAPI.sTAG, "[管理器:网络任务完成]");
        // lastSuccessTime is updated only on success, but a new check is requested either way.
        if (success) {
            lastSuccessTime = System.currentTimeMillis();
        }
        requestCheck();
    }

    /**
     * Called on reconnect to shorten the backoff.
     */
    void resumeScheduler() {
        if (getScheduler() != null) {
            getScheduler().decreaseDelay();
        }
    }

    /**
     * 启动线程
     */
    public TaskHandler getWorker() {
        if (workerHandler == null) {
            workerHandler = createWorker();
        }
        return workerHandler;
    }

    public void addCommonEvent(BaseEvent event) {
        if (!passesFilter(event)) {
            return;
        }
        getWorker().sendCommonJson(event.toJson());
    }

    void dispatchEvents(List<TaskRecord> jsons) {
        getWorker().sendRecords(jsons);
    }

    /**
     * 选择一个合适的任务给它
     */
    void scheduleNext() {
        LogUtils.logDebug(SnailStaticsAPI.sTAG, "");
        // Gives up while offline, while any task is mid-send, or while realtime is already
        // prepared, so nothing is scheduled beside a send in flight.
        if (!networkAvailable) {
            LogUtils.logDebug(SnailStaticsAPI.sTAG, "auto：[管理器:网络错误，取消]");
            return;
        }
        long pendingDelay = -1;
        //实时任务
        RealtimeTask realtime = getRealtimeTask();
        //被安排发送的任务
        BaseTask selected = realtime;
        //如果正在发送，忽略
        if (realtime.isSending()) {
            LogUtils.logDebug(SnailStaticsAPI.sTAG, "auto：[管理器:任务繁忙，忽略]");
            return;
        }
        //普通任务
        CommonTask common = getCommonTask();
        //如果正在发送，忽略
        if (common.isSending()) {
            LogUtils.logDebug(SnailStaticsAPI.sTAG, "auto：[管理器:任务繁忙，忽略]");
            return;
        }
        //懒任务
        LazyTaskSender lazyTask = getLazyTask();
        //如果正在发送，忽略
        if (lazyTask.isSending()) {
            LogUtils.logDebug(SnailStaticsAPI.sTAG, "auto：[管理器:任务繁忙，忽略]");
            return;
        }

        if (realtime.isPrepared()) {
            LogUtils.logDebug(SnailStaticsAPI.sTAG, "auto：[管理器:实时任务准备中，忽略]");
            return;
        }
        pendingDelay = realtime.getSendDelay();
        // Realtime wins whenever it has data. The other tasks lose prepared, so a delayed check
        // already posted for them fails its gate.
        if (pendingDelay >= 0) {
            LogUtils.logDebug(SnailStaticsAPI.sTAG, "auto：[管理器:实时事件可发送]");
            common.cancel();
            lazyTask.cancel();
            realtime.prepared = true;
        } else {
            pendingDelay = common.getSendDelay();
            if (pendingDelay >= 0) {
                LogUtils.logDebug(SnailStaticsAPI.sTAG, "auto：[管理器:普通事件可发送]");
                // A prepared common task already has its delayed check posted; returning avoids
                // posting a second one.
                if (common.isPrepared()) {
                    LogUtils.logDebug(SnailStaticsAPI.sTAG, "auto：[管理器:普通任务准备中，忽略]");
                    return;
                }
                lazyTask.cancel();
                realtime.cancel();
                common.prepared = true;
                selected = common;
            } else {
                pendingDelay = lazyTask.getSendDelay();
                //懒任务
                if (pendingDelay >= 0) {
                    LogUtils.logDebug(SnailStaticsAPI.sTAG, "auto：[管理器:惰性事件可发送]");
                    // Same guard as for common: a prepared lazy task already has a check waiting.
                    if (lazyTask.isPrepared()) {
                        LogUtils.logDebug(SnailStaticsAPI.sTAG, "auto：[管理器:惰性任务准备中，忽略]");
                        return;
                    }
                    common.cancel();
                    realtime.cancel();
                    lazyTask.prepared = true;
                    selected = lazyTask;
                } else {
                    LogUtils.logDebug(SnailStaticsAPI.sTAG, "auto：[管理器:全部无数据，忽略]");
                    return;
                }
            }
        }
        // The wait is the task delay plus the scheduler's backoff. For example, a 30000 ms Wi-Fi
        // delay with 10000 ms backoff posts the check 40000 ms out, carrying the chosen task's
        // hash.
        long backoffDelay = getScheduler() != null ? getScheduler().getCurrentDelay() : 0;
        long totalDelay = pendingDelay + backoffDelay;
        getWorker().sendDelayedCheck(selected.hashCode(), totalDelay);
    }

    /**
     * Called from saveWithTag to grow the scheduler delay that scheduleNext adds to each later
     * wait.
     */
    void addEmergencyTime() {
        LogUtils.logDebug(SnailStaticsAPI.sTAG, "[管理器:应急时间增加]");
        if (getScheduler() != null) {
            getScheduler().increaseDelay();
        }
    }

    /**
     * Opened on first use with the multiProcess flag decided in the constructor.
     */
    public EventDatabase getDatabase() {
        if (database == null) {
            database = EventDatabase.open(context, multiProcess);
        }
        return database;
    }

    public void addRealtimeEvent(BaseEvent event) {
        if (!passesFilter(event)) {
            return;
        }
        getWorker().sendNowJson(event.toJson());
    }

    /**
     * Unregisters the receiver, closes the database, detaches the handler from this manager and
     * clears the singleton, so a later init builds a fresh manager.
     */
    public void release() {
        LogUtils.logDebug(SnailStaticsAPI.sTAG, "");
        context.unregisterReceiver(connectivityReceiver);
        if (database != null) {
            database.close();
        }
        if (workerHandler != null) {
            workerHandler.clearManager();
        }
        instance = null;
    }

}
