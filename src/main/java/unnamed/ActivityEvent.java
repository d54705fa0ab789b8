/*
 * Records one activity's lifetime as a reportable event. The constructor keeps the activity's hash
 * and class names. startTracking stamps the creation time and builds a fresh millisecond timer,
 * and startTimer and recordDuration add elapsed time to that timer. report fills the properties
 * with process name, names, create and destroy times and duration, then queues the event with
 * TaskManager, but only when shouldRecord allows. In both cases it then removes the event from
 * SnailStaticsAPI and sets the flag. The overridden putProperty overloads route through the typed
 * put methods, so the number filter applies to every property.
 */
package unnamed;

import android.app.Activity;

import com.snail.statics.SnailStaticsAPI;
import com.snail.statics.task.TaskManager;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ActivityEvent extends BaseEvent implements ReportEntity {

    protected String canonicalName;
    protected String activityName;
    private String processName;
    private int activityHash;
    protected Date createdTime;

    protected Date destroyedTime;
    /**
     * Stays null until startTracking runs. startTimer, recordDuration and a recording report all
     * dereference it, so startTracking must come first.
     */
    private DurationTimer timer;


    public ActivityEvent(int event_id, Activity a) {
        super(event_id, "activity");
        // Only the hash is kept, not the Activity itself; isSameActivity compares a caller's hash
        // against it.
        this.activityHash = a.hashCode();
        this.activityName = a.getClass().getSimpleName();
        this.canonicalName = a.getClass().getCanonicalName();
    }

    public void report() {
        if (shouldRecord()) {
            // The destroy time is taken at report time, not when the activity object is created or
            // released.
            destroyedTime = new Date();

            putDate("time_stamp", new Date());
            putString("process_name", processName);
            putString("activity_name", activityName);
            putString("canonical_name", canonicalName);
            putDate("activity_create_time", createdTime);
            putDate("activity_destroyed_time", destroyedTime);
            putNumber("event_duration", timer.getDuration());

            TaskManager.getInstance().addEvent(this);
        }
        // These removals and the flag run whether or not the event was queued.
        SnailStaticsAPI.sharedInstance().remove(this);
        SnailStaticsAPI.sharedInstance().removeCahe(this);
        putFlag(true);
    }

    @Override
    public BaseEvent initProperties() {
        return init();
    }

    public ActivityEvent setProcessName(String processName) {
        this.processName = processName;
        return this;
    }

    public ActivityEvent putBoolean(String key, Boolean value) {
        super.putProperty(key, value);
        return this;
    }

    public ActivityEvent putNumber(String key, Number value) {
        if (value instanceof Integer
                || value instanceof Double
                || value instanceof Float
                || value instanceof Long
                || value instanceof Short
                || value instanceof Byte) {
            super.putProperty(key, value);
        }else {
            // Other Number types, such as BigDecimal or AtomicInteger, are not stored. The
            // exception is only printed, never thrown, and the chain still returns this.
            new NumberFormatException("Number:" + value + "not support,[Integer,Double,Float,Long,ShortByte]").printStackTrace();
        }
        return this;
    }

    public ActivityEvent putString(String key, String value) {
        super.putProperty(key, value);
        return this;
    }

    public ActivityEvent putDate(String key, Date value) {
        super.putProperty(key, value);
        return this;
    }

    @Override
    public JSONObject toJson() {
        return super.toJson();
    }

    public void submit(long delayMillis) {
        // Hands the event to the TaskManager worker to run after delayMillis.
        TaskManager.getInstance().getWorker().sendTask(this,null,delayMillis);
    }

    public boolean isSameActivity(int hash) {
        return this.activityHash == hash;
    }

    @Override
    public BaseEvent putProperty(String key, Boolean value) {
        return putBoolean(key,value);
    }

    @Override
    public BaseEvent putProperty(String key, Number value) {
        return putNumber(key,value);
    }

    @Override
    public BaseEvent putProperty(String key, String value) {
        return putString(key,value);
    }



    @Override
    public BaseEvent putProperty(String key, Date value) {
        return putDate(key, value);
    }

    /**
     * Runs the base initialisation but returns this typed as ActivityEvent; initProperties
     * delegates here.
     */
    public ActivityEvent init() {
        super.initProperties();
        return this;
    }

    public void startTimer() {
        timer.setStartTime(System.currentTimeMillis());
    }

    public void recordDuration() {
        final long currentMillis = System.currentTimeMillis();
        // Example: with the start at 1000 ms and now at 4500 ms, 3500 ms is added, then the start
        // is reset so the next call counts only from now.
        final long diffMillis = currentMillis - timer.getStartTime();
        timer.addDuration(diffMillis);
        timer.setStartTime(System.currentTimeMillis());
    }


    public ActivityEvent startTracking(){
        this.createdTime = new Date();
        this.timer = new DurationTimer(TimeUnit.MILLISECONDS);
        return this;
    }
}
