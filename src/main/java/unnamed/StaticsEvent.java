/*
 * Analytics event that collects typed fields and measures its own duration with a pausable
 * millisecond timer. Finishing stamps the elapsed time and current date, then hands the event to a
 * task-manager queue chosen by the finishing method. It then removes itself from the statistics
 * API's timer and cache lists and marks itself finished. The put overrides forward to the
 * chainable add methods, so callers get this type back either way.
 */
package unnamed;

import com.snail.statics.SnailStaticsAPI;
import com.snail.statics.task.TaskManager;
import com.snail.utilsdk.LogUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class StaticsEvent extends BaseEvent {

    private DurationTimer timer = new DurationTimer(TimeUnit.MILLISECONDS);
    /**
     * Starts true, so the first resumeIfPaused call starts the timer.
     */
    private boolean paused = true;

    public StaticsEvent(int channelId, String name) {
        super(channelId, name);
    }

    /**
     * The four finishing paths differ only in the queue: addCommonEvent here, addRealtimeEvent and
     * addLazyEvent below, and addEvent in finish.
     */
    public static void finishAndSend(StaticsEvent event) {
        // When shouldRecord is false nothing is queued, but the event is still removed from the
        // timer and cache lists and marked finished.
        if (event.shouldRecord()) {
            event.addNumber("event_duration", event.elapsedTime());
            event.addDate("time_stamp", new Date());
            TaskManager.getInstance().addCommonEvent(event);
        }
        SnailStaticsAPI.sharedInstance().removeTimer(event);
        SnailStaticsAPI.sharedInstance().removeCahe(event);
        event.setFinished(true);
    }

    public static void finishAndRecord(StaticsEvent event) {
        if (event.shouldRecord()) {
            event.addNumber("event_duration", event.elapsedTime());
            event.addDate("time_stamp", new Date());
            TaskManager.getInstance().addRealtimeEvent(event);
        }
        SnailStaticsAPI.sharedInstance().removeTimer(event);
        SnailStaticsAPI.sharedInstance().removeCahe(event);
        event.setFinished(true);
    }

    public static void finishAndStore(StaticsEvent event) {
        if (event.shouldRecord()) {
            event.addNumber("event_duration", event.elapsedTime());
            event.addDate("time_stamp", new Date());
            TaskManager.getInstance().addLazyEvent(event);
        }
        SnailStaticsAPI.sharedInstance().removeTimer(event);
        SnailStaticsAPI.sharedInstance().removeCahe(event);
        event.setFinished(true);
    }

    /**
     * Pairs with pauseIfRunning; both check the flag, so a repeated call leaves the timer as it
     * is.
     */
    public void resumeIfPaused() {
        if (paused) {
            resumeTimer();
        }
    }

    public void finish() {
        if (shouldRecord()) {
            addNumber("event_duration", elapsedTime());
            addDate("time_stamp", new Date());
            TaskManager.getInstance().addEvent(this);
        }
        SnailStaticsAPI.sharedInstance().removeTimer(this);
        SnailStaticsAPI.sharedInstance().removeCahe(this);
        setFinished(true);
    }

    @Override
    public BaseEvent clear() {
        return this.reset();
    }

    public StaticsEvent addBoolean(String key, Boolean value) {
        super.putBoolean(key, value);
        return this;
    }

    public StaticsEvent addNumber(String key, Number value) {
        super.putNumber(key, value);
        return this;
    }

    public StaticsEvent addString(String key, String value) {
        super.putString(key, value);
        return this;
    }

    public StaticsEvent addDate(String key, Date value) {
        super.putDate(key, value);
        return this;
    }

    /**
     * The finished state is stored through the base putFlag; the putFlag override below routes
     * back here, and this calls super, which ends the chain.
     */
    public StaticsEvent setFinished(boolean status) {
        super.putFlag(status);
        return this;
    }

    @Override
    public JSONObject toJson() {
        return super.toJson();
    }

    public StaticsEvent reset() {
        super.clear();
        return this;
    }

    /**
     * Each put override forwards to its add method, and that method calls the super version; if
     * add called this.put instead, the two would recurse without end.
     */
    @Override
    public BaseEvent putBoolean(String key, Boolean value) {
        return addBoolean(key, value);
    }

    @Override
    public BaseEvent putNumber(String key, Number value) {
        return addNumber(key, value);
    }

    @Override
    public BaseEvent putString(String key, String value) {
        return addString(key, value);
    }

    @Override
    public BaseEvent putDate(String key, Date value) {
        return addDate(key, value);
    }

    @Override
    public BaseEvent putFlag(boolean value) {
        return setFinished(value);
    }

    public void pauseTimer() {
        if (LogUtils.isLogEnabled()) {
            LogUtils.logDebug(SnailStaticsAPI.sTAG, "计时器", tag, "暂停");
        }
        timer.pause();
        paused = true;
    }

    /**
     * The timer was built with milliseconds, and the finishing methods store this value as
     * event_duration.
     */
    public long elapsedTime() {
        return timer.getElapsed();
    }

    public void pauseIfRunning() {
        if (!paused) {
            pauseTimer();
        }
    }

    public void resumeTimer() {
        // The timer restarts from the current wall-clock time in milliseconds.
        timer.start(System.currentTimeMillis());
        paused = false;
        if (LogUtils.isLogEnabled()) {
            LogUtils.logDebug(SnailStaticsAPI.sTAG, "计时器", tag, "恢复");
        }
    }
}
