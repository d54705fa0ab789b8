package unnamed;

import com.snail.statics.SnailStaticsAPI;
import com.snail.statics.db.TaskRecord;
import com.snail.utilsdk.LogUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a batch of records on its own thread to the config's report URL:
 * {"common": {super properties}, "events": [event, ...]}. A 2xx answer hands the records back to
 * the store as sent (save), anything else as failed (saveWithTag, with the reason).
 */
public class StatsUploader {
    /**
     * One thread is shared by all uploaders, so uploads run one at a time, in call order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final EventRecordStore store;

    public StatsUploader(EventRecordStore store) {
        this.store = store;
    }

    public void upload(final List<TaskRecord> records) {
        // The config is taken on the caller's thread when upload is called, not when the task
        // runs.
        final StaticsConfig config = SnailStaticsAPI.sharedInstance().getConfig();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String failure;
                try {
                    int code = config.createHttpSender().post(config.getReportUrl(), buildBody(config, records));
                    // Only 2xx counts as sent; redirects and every other code go to saveWithTag.
                    if (code >= 200 && code < 300) {
                        store.save(records);
                        return;
                    }
                    failure = "http " + code;
                } catch (Exception e) {
                    // This also catches the JSONException from buildBody, so one record that does
                    // not parse fails the whole batch.
                    failure = e.toString();
                }
                LogUtils.logDebug(SnailStaticsAPI.sTAG, "[上传失败]" + failure);
                store.saveWithTag(records, failure);
            }
        });
    }

    static String buildBody(StaticsConfig config, List<TaskRecord> records) throws JSONException {
        JSONArray events = new JSONArray();
        // An empty list still posts a body with an empty events array.
        for (TaskRecord record : records) {
            // Each record holds one event as a JSON object string.
            events.put(new JSONObject(record.getJson()));
        }
        JSONObject body = new JSONObject();
        // The common part is read again for each upload.
        body.put("common", config.getCommonParams().toJson());
        body.put("events", events);
        return body.toString();
    }
}
