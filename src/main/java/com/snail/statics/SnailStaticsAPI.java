/*
 * Process-wide statistics facade. init creates the lazy singleton, stores a StaticsConfig, starts
 * TaskManager and may hook activity lifecycle callbacks through ActivityMonitor. trackEvent and
 * trackTimer reuse a cached object from EventCache when name and id match; otherwise they build a
 * new one filled with common request data from the config. Timers and per-activity timers live in
 * two Vector lists, walked by the foreground/background and trackActivity methods. Super
 * properties live in the config's params, so those methods need init to have run. destroy clears
 * the singleton.
 */
package com.snail.statics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.snail.statics.db.EventDatabase;
import com.snail.statics.task.TaskManager;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

import unnamed.ActivityEvent;
import unnamed.ActivityMonitor;
import unnamed.BaseEvent;
import unnamed.DefaultConfig;
import unnamed.DeviceUtils;
import unnamed.Event;
import unnamed.EventCache;
import unnamed.StaticsConfig;
import unnamed.StaticsEvent;
import unnamed.SuperProperties;

public class SnailStaticsAPI {

    public static String sTAG = "Snail_Statics";/** Log标签 **/

    /**
     * Set by create and cleared by destroy.
     */
    private static SnailStaticsAPI sInstance;

    /**
     * Timers built by newEventTimer. findTimer searches them by name, and the
     * foreground/background methods pause and resume them together.
     */
    private List<StaticsEvent> timers = new Vector<StaticsEvent>();
    /**
     * One ActivityEvent per activity instance, matched through the activity's hashCode.
     */
    private List<ActivityEvent> activityTimers = new Vector<ActivityEvent>();

    /**
     * Null until init assigns it. getConfig returns it as is, so most public methods depend on
     * init having run.
     */
    private StaticsConfig mIConfig;

    /**
     * Built on first use by getEventCache. The removeCahe methods do nothing while it is still
     * null.
     */
    private EventCache eventCache;

    /**
     * Non-null exactly while lifecycle callbacks are registered; it guards against registering
     * twice.
     */
    private ActivityMonitor activityMonitor;

    private SnailStaticsAPI() {
    }

    /**
     * For example, prefix "game" and eventName "start" give "game_start".
     */
    public static String buildEventName(String prefix, String eventName) {
        return prefix + "_" + eventName;
    }

    /**
     * Joins the parts in reverse order, with one underscore between neighbours: ("a", "b", "c")
     * gives "c_b_a".
     */
    public static String buildEventName(String... eventNames) {
        StringBuilder builder = new StringBuilder();
        for (int index = eventNames.length - 1; index >= 0; index--) {
            builder.append(eventNames[index]);
            // The part at index 0 is appended last and gets no trailing underscore.
            builder.append(index > 0 ? "_" : "");//每两个单词拼接一个下划线
        }
        return builder.toString();
    }



    /**
     * Returns the permission check result, but init discards it, so setup goes on either way.
     */
    private boolean checkConfig() {
        if (mIConfig == null) {//如果没有设置config，使用默认配置进行初始化
            mIConfig = new DefaultConfig(getContext());
        }
        return mIConfig.checkInternetPermission();
    }

    private void checkRegisterActivityMonitor() {
        if (getConfig().isTimerEnabled()) {
            registerActivityMonitor();
        }
    }

    /**
     * Returns an existing instance at once. Otherwise it creates one under the class lock,
     * checking again inside so that two racing callers end up with the same object.
     */
    private static SnailStaticsAPI create() {
        if (sInstance != null) {
            return sInstance;
        }

        synchronized (SnailStaticsAPI.class) {
            if (sInstance != null) {
                return sInstance;
            }

            sInstance = new SnailStaticsAPI();
            return sInstance;
        }
    }

    /**
     * Returns the first entry whose stored hashCode matches the activity, or null when none is
     * tracked.
     */
    private ActivityEvent findEventActivityTimer(Activity activity) {
        if (!activityTimers.isEmpty()) {
            for (ActivityEvent activityTimer : activityTimers) {
                if (activityTimer.isSameActivity(activity.hashCode())) {
                    return activityTimer;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first timer whose matches() accepts the name, or null.
     */
    private StaticsEvent findTimer(String eventName) {
        if (!timers.isEmpty()) {
            for (StaticsEvent timer : timers) {
                if (timer.matches(eventName)) {
                    return timer;
                }
            }
        }
        return null;
    }

    /**
     * Find-or-create runs under the class lock, so two calls for the same activity do not both add
     * an entry. An existing entry keeps its original eventId even when a different one is passed.
     */
    private ActivityEvent getEventActivityTimer(int eventId, Activity activity) {
        synchronized (SnailStaticsAPI.class) {
            ActivityEvent activityTimer = findEventActivityTimer(activity);
            if (activityTimer == null) {
                activityTimer = new ActivityEvent(eventId, activity);
                putCommon(activityTimer);
                activityTimers.add(activityTimer);
            }
            return activityTimer;
        }
    }

    /**
     * 初始化数据
     *
     * @param context 业务层的上下文
     */
    public static SnailStaticsAPI init(Context context) {
        // Any config set earlier is replaced by a fresh DefaultConfig.
        return init(new DefaultConfig(context));
    }

    /**
     * 初始化数据
     *
     * @param config StaticsConfig的实现类
     */
    public static SnailStaticsAPI init(StaticsConfig config) {
        // Reuses an existing singleton, so calling init again swaps the config and reruns setup on
        // the same object, keeping its timers and cache.
        create();
        sInstance.mIConfig = config;
        sInstance.init();
        return sInstance;
    }

    /**
     * Order matters. The config must be in place before TaskManager and onInit read its context,
     * and the monitor is registered last because it reads isTimerEnabled from the config.
     */
    private void init() {
        checkConfig();
        TaskManager.init(getConfig().getContext());
        getConfig().onInit();
        checkRegisterActivityMonitor();
    }

    /**
     * Unlike newEventTimer, this adds the event to no list; trackEvent is its only caller.
     */
    private Event newEvent(int eventId, String eventName) {
        Event event = new Event(eventId, eventName);
        putCommon(event);
        return event;
    }

    /**
     * The timer is also appended to timers, so foreground/background transitions pause and resume
     * it.
     */
    private StaticsEvent newEventTimer(int eventId, String eventName) {
        StaticsEvent event = new StaticsEvent(eventId, eventName);
        putCommon(event);
        timers.add(event);
        return event;
    }

    /**
     * With no config the event is returned untouched. Callers ignore the return value and keep
     * their own reference.
     */
    private BaseEvent putCommon(BaseEvent event) {
        if (mIConfig != null) {
            return mIConfig.fillRequest(event);
        }
        return event;
    }

    /**
     * The activityMonitor null check stops repeated init calls from registering the callbacks
     * twice.
     */
    private void registerActivityMonitor() {
        if (isSupportActivityMonitor() && activityMonitor == null) {
            Application application = (Application) getContext().getApplicationContext();
            activityMonitor = new ActivityMonitor(this);
            application.registerActivityLifecycleCallbacks(activityMonitor);
        }
    }

    /**
     * @return the shared instance of SnailStaticsAPI
     */
    public static SnailStaticsAPI sharedInstance() {
        // Null before init and after destroy.
        return sInstance;
    }

    /**
     * 当应用开启的时候调用。
     */
    public void appBecomeActive() {
        // The walk holds the class lock, the same lock removeTimer takes when it removes entries.
        synchronized (SnailStaticsAPI.class) {
            if (!timers.isEmpty()) {
                for (StaticsEvent event : timers) {
                    if (event != null) {
                        event.resumeTimer();
                    }
                }
            }
        }
    }

    /**
     * 当应用重新进入后台的时候调用。
     */
    public void appEnterBackground() {
        synchronized (SnailStaticsAPI.class) {
            if (!timers.isEmpty()) {
                for (StaticsEvent event : timers) {
                    if (event != null) {
                        event.pauseTimer();
                    }
                }
            }
        }
    }

    /**
     * 清除的所有prop数据
     * 注意：清除所有公用属性，如果业务在清除属性之后还是要调用 SnailStaticsAPI.registerSuperProperties 添加自己的公用属性
     */
    public void clearSuperProperties() {
        // Drops properties added by every register variant, since they all write to the same
        // params.
        getConfig().getParams().clear();
    }

    /**
     * 提交数据
     * 必须在{@link #init(Context)}之后调用
     *
     * @param event 等待提交的事件
     */
    public void commit(Event event) {
        if (event == null) {
            return;
        }
        // This is the deferred path; commitNow goes through Event.finishAndRecord instead.
        event.send();
    }

    public void commitEvent(String eventName) {
        // Nothing is sent when the cache holds no event under that name.
        Event event = getEventCache().getEvent(eventName);
        if (event != null) {
            commit(event);
        }
    }

    public void commitNow(String eventName) {
        Event event = getEventCache().getEvent(eventName);
        if (event != null) {
            commitNow(event);
        }
    }

    /**
     * 提交数据，该接口为即时提交，
     * 必须在{@link #init(Context)}之后调用
     *
     * @param event 等待提交的事件
     */
    public void commitNow(Event event) {
        if (event == null) {
            return;
        }
        Event.finishAndRecord(event);
    }

    /**
     * 注销该 SDK sInstance，注销后 {@link #sharedInstance()} 返回 null
     */
    public void destroy() {
        // Callbacks are removed while the instance still exists, because unRegisterActivityMonitor
        // reaches the Application through getContext on this object.
        unRegisterActivityMonitor();

        TaskManager.getInstance().release();
        sInstance = null;
    }

    public StaticsConfig getConfig() {
        return mIConfig;
    }

    public Context getContext() {
        return getConfig().getContext();
    }

    public EventCache getEventCache() {
        // Built on first use, so trackEvent and trackTimer always have a cache to read.
        if (eventCache == null) {
            eventCache = new EventCache();
        }
        return eventCache;
    }

    /**
     * 获取公用属性的值
     *
     * @param property 公用属性的名字
     * @return 公用属性的值
     */
    public Object getSuperProperties(String property) {
        return getConfig().getParams().get(property);
    }

    public EventDatabase getdbManager() {
        // Passes the config context to TaskManager.init and reads the database from the manager it
        // returns.
        return TaskManager.init(getConfig().getContext()).getDatabase();
    }

    public boolean isOpenActivityMonitor() {
        return isSupportActivityMonitor() && activityMonitor != null;
    }

    public boolean isSupportActivityMonitor() {
        // API level 14 is where Application.registerActivityLifecycleCallbacks became available.
        return Build.VERSION.SDK_INT >= 14;
    }

    /**
     * 注册公用属性(super properties)
     *
     * @param superProperties 作为公用属性的集合
     */
    public void registerSuperProperties(SuperProperties superProperties) {
        getConfig().getParams().register(superProperties);
    }

    /**
     * 注册一个公用属性
     *
     * @param key   注册公共属性的字段名
     * @param value 注册公共属性的字段值
     */
    public void registerSuperProperty(String key, Boolean value) {
        getConfig().getParams().put(key, value);
    }

    /**
     * 注册一个公用属性
     *
     * @param key   注册公共属性的字段名
     * @param value 注册公共属性的字段值
     */
    public void registerSuperProperty(String key, Number value) {
        getConfig().getParams().put(key, value);
    }

    /**
     * 注册一个公用属性
     *
     * @param key   注册公共属性的字段名
     * @param value 注册公共属性的字段值
     */
    public void registerSuperProperty(String key, String value) {
        getConfig().getParams().put(key, value);
    }
    /**
     * 注册一个公用属性
     *
     * @param key   注册公共属性的字段名
     * @param value 注册公共属性的字段值
     */
    public void registerSuperProperty(String key, Date value) {
        getConfig().getParams().put(key, value);
    }
    /**
     * 注册多个公用属性
     *
     * @param properties 注册公共属性的所有字段列表
     */
    public void registerSuperProperty(JSONObject properties) {
        getConfig().getParams().register(properties);
    }

    /**
     * 从事件容器中移除指定的{@link ActivityEvent}
     *
     * @param activityTimer 待移除的 ActivityEvent
     */
    public void remove(ActivityEvent activityTimer) {
        // The unlocked checks return early in the common case. The contains test is repeated under
        // the class lock before removal.
        if (activityTimer == null || activityTimers.isEmpty()) {
            return;
        }

        if (activityTimers.contains(activityTimer)) {
            synchronized (SnailStaticsAPI.class) {
                if (activityTimers.contains(activityTimer)) {
                    activityTimers.remove(activityTimer);
                }
            }
        }
    }

    public void removeCahe(StaticsEvent event) {
        if (event != null && eventCache != null) {
            eventCache.remove(event);
        }
    }

    public void removeCahe(BaseEvent event) {
        if (event == null) {
            return;
        }

        // Dispatches on the runtime type to the typed overloads. A type matching none of the three
        // is ignored.
        if (event instanceof Event) {
            removeCahe((Event) event);
        } else if (event instanceof StaticsEvent) {
            removeCahe((StaticsEvent) event);
        } else if (event instanceof ActivityEvent) {
            removeCahe((ActivityEvent) event);
        }
    }

    public void removeCahe(ActivityEvent event) {
        if (event != null && eventCache != null) {
            eventCache.remove(event);
        }
    }

    public void removeCahe(Event event) {
        if (event != null && eventCache != null) {
            eventCache.remove(event);
        }
    }

    /**
     * 从事件容器中移除指定的{@link StaticsEvent}
     *
     * @param event 待移除的 StaticsEvent
     */
    public void removeTimer(StaticsEvent event) {
        if (event == null || timers.isEmpty()) {
            return;
        }

        if (timers.contains(event)) {
            synchronized (SnailStaticsAPI.class) {
                if (timers.contains(event)) {
                    timers.remove(event);
                }
            }
        }
    }

    /**
     * 更改配置接口，仅当现有配置有效时才会替换
     *
     * @param config 将要更改的配置
     * @return true：更换配置成功，false：更换配置失败
     */
    public boolean setConfig(StaticsConfig config) {
        // The check runs on the current config, not the new one. While the current one fails its
        // permission check, it cannot be replaced here.
        if (mIConfig.checkInternetPermission()) {
            mIConfig = config;
            return true;
        }
        return false;
    }

    public void setServiceABTest(int serviceAbTest) {
        getConfig().setAbTestGroup(serviceAbTest);
    }

    public void trackActivityEventCreate(int eventId, Activity activity) {
        // The process name is refreshed and tracking starts again even when a timer for this activity
        // already exists.
        ActivityEvent activityTimer = getEventActivityTimer(eventId, activity);
        // The process name is read from the current context on every create callback.
        activityTimer.setProcessName(DeviceUtils.getCurrentProcessName(getContext()));
        activityTimer.startTracking();
    }

    public ActivityEvent trackActivityEventDestroy(Activity activity) {
        // Returns the found timer, or null when the activity was never tracked. The entry stays in
        // activityTimers until remove is called.
        ActivityEvent activityTimer = findEventActivityTimer(activity);
        if (activityTimer != null) {
            activityTimer.report();
        }
        return activityTimer;
    }

    public void trackActivityEventDestroy(Activity activity, long destroyTime) {
        ActivityEvent activityTimer = findEventActivityTimer(activity);
        if (activityTimer != null) {
            // This variant hands the given destroy time to submit instead of calling report.
            activityTimer.submit(destroyTime);
        }
    }

    public void trackActivityEventPause(Activity activity) {
        ActivityEvent activityTimer = findEventActivityTimer(activity);
        if (activityTimer != null) {
            // Pause records the elapsed duration and resume restarts the timer. Untracked
            // activities are skipped silently in both.
            activityTimer.recordDuration();
        }
    }

    public void trackActivityEventResume(Activity activity) {
        ActivityEvent activityTimer = findEventActivityTimer(activity);
        if (activityTimer != null) {
            activityTimer.startTimer();
        }
    }

    /**
     * 通过此方法的返回获取该次事件对象的引用，如果该事件先前已经存在，并且事件ID与之前一致，则返回之前创建的事件对象，否则重新创建
     * @param eventId 事件ID
     * @param eventName 事件名称
     * @return 本次事件对象的引用
     */
    public Event trackEvent(int eventId, String eventName) {
        // A cached event whose name matches but whose id differs is not reused. For example, a
        // cached "login" with id 112 and a call with id 113 builds a new event.
        Event event = getEventCache().getEvent(eventName);
        if (event != null) {
            if (event.getEventId() == eventId) {
                return event;
            }
        }
        return newEvent(eventId, eventName);
    }

    /**
     * Shorthands that fix the event id: trackEvent112("x") is trackEvent(112, "x").
     */
    public Event trackEvent112(String eventName) {
        return trackEvent(112, eventName);
    }

    public Event trackEvent113(String eventName) {
        return trackEvent(113, eventName);
    }

    public Event trackEvent216(String eventName) {
        return trackEvent(216, eventName);
    }

    public Event trackEvent217(String eventName) {
        return trackEvent(217, eventName);
    }

    public Event trackEvent218(String eventName) {
        return trackEvent(218, eventName);
    }

    public Event trackEvent511(String eventName) {
        return trackEvent(511, eventName);
    }

    public Event trackEvent512(String eventName) {
        return trackEvent(512, eventName);
    }

    public Event trackEvent513(String eventName) {
        return trackEvent(513, eventName);
    }

    /**
     * @param eventId   事件ID
     * @param eventName 事件名称
     * @return 本次事件对象的引用
     */
    public StaticsEvent trackTimer(int eventId, String eventName) {
        // Same reuse rule as trackEvent, but the cache is read through getTimer, and a newly built
        // timer is also appended to timers.
        StaticsEvent staticsEvent = getEventCache().getTimer(eventName);
        if (staticsEvent != null) {
            if (staticsEvent.getEventId() == eventId) {
                return staticsEvent;
            }
        }
        return newEventTimer(eventId, eventName);
    }

    /**
     * Shorthands that fix the id: trackTimer112("x") is trackTimer(112, "x").
     */
    public StaticsEvent trackTimer112(String eventName) {
        return trackTimer(112, eventName);
    }

    public StaticsEvent trackTimer113(String eventName) {
        return trackTimer(113, eventName);
    }

    public StaticsEvent trackTimer216(String eventName) {
        return trackTimer(216, eventName);
    }

    public StaticsEvent trackTimer217(String eventName) {
        return trackTimer(217, eventName);
    }

    public StaticsEvent trackTimer218(String eventName) {
        return trackTimer(218, eventName);
    }

    public StaticsEvent trackTimer511(String eventName) {
        return trackTimer(511, eventName);
    }

    public StaticsEvent trackTimer512(String eventName) {
        return trackTimer(512, eventName);
    }

    public StaticsEvent trackTimer513(String eventName) {
        return trackTimer(513, eventName);
    }

    /**
     * 事件计时结束。该方法调用后将终止本次事件计时。
     *
     * @param event 等待结束计时的事件
     */
    public void trackTimerEnd(StaticsEvent event) {
        if (event == null) {
            return;
        }
        // This only ends timing; trackTimerEndAndCommitNow uses StaticsEvent.finishAndRecord
        // instead.
        event.finish();
    }

    public void trackTimerEnd(String eventName) {
        // Does nothing when no timer matches the name, since findTimer then returns null.
        trackTimerEnd(findTimer(eventName));
    }

    public void trackTimerEndAndCommitNow(StaticsEvent event) {
        if (event == null) {
            return;
        }
        StaticsEvent.finishAndRecord(event);
    }

    public void unRegisterActivityMonitor() {
        if (isSupportActivityMonitor() && activityMonitor != null) {
            Application application = (Application) getContext().getApplicationContext();
            application.unregisterActivityLifecycleCallbacks(activityMonitor);
            // Resetting the field lets a later registerActivityMonitor register the callbacks
            // again.
            activityMonitor = null;
        }
    }

    /**
     * 删除一个公用属性
     *
     * @param property 公用属性的名字
     */
    public Object unRegisterSuperProperty(String property) {
        return getConfig().getParams().remove(property);
    }
}
