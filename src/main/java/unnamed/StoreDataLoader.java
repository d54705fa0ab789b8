/*
 * Loads one JSON resource for a subclass, which supplies the cache key and subfolder, extra
 * request fields, a validity check, a parser and a log tag. run checks validity, then tries the
 * cache (a key-value store first, then a file). Only on a miss does it build an encrypted, signed
 * POST, whose asynchronous result lands in onResponse or onFailure. Results and errors reach the
 * listener through notifySuccess and notifyError, and notifyError also decides retries, so
 * setListener must be called before enqueue. Each instance works on its own copy of the shared
 * extras bundle.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.library.utils.StorageUtils;
import com.library.utils.ThreadUtils;
import com.snail.utilsdk.ActiveTimeHelper;
import com.snail.utilsdk.CommonParams;
import com.snail.utilsdk.FileStore;
import com.snail.utilsdk.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable request queued on ThreadUtils.executeSerial. It answers from the cache when it can and otherwise
 * posts a signed request. Failures re-enqueue it until the retries run out.
 */
public abstract class StoreDataLoader<T> implements Runnable, okhttp3.Callback {

    ExtrasStore cacheStore;
    DataLoadCallback<T> listener;

    Bundle params;
    okhttp3.Interceptor interceptor;
    String url, backupUrl;
    /**
     * Cache lifetime in milliseconds: 2 × 4 × 60 × 60 × 1000 = 28,800,000, or eight hours. A value
     * of zero or less makes run skip the cache read.
     */
    long cacheMaxAge = 2 * 4 * 60 * 60 * 1000;

    /**
     * The three timeouts are in milliseconds and replace the 30-second defaults only when
     * positive.
     */
    long connectTimeout;
    long readTimeout;
    long writeTimeout;
    boolean cacheWritable = true;
    boolean retryEnabled = true;
    /**
     * Defaults to 0, which sends the first error straight to the listener.
     */
    int maxRetries;
    private int retryCount;

    public StoreDataLoader() {
        initParams();
    }

    public abstract String getCacheKey();

    public abstract String getCacheSubDir();

    public abstract void addRequestParams(JSONObject data) throws JSONException;

    public abstract T parseResponse(JSONObject data);

    public abstract boolean isParamsValid();

    public abstract String getTag();

    private void initParams() {
        UpdateManager manager = UpdateManager.getInstance();
        cacheStore = manager.getExtrasStore();
        // Cloned so the per-request keys added in sendRequest stay out of the shared extras
        // bundle.
        params = (Bundle) cacheStore.getExtras().clone();
    }

    public StoreDataLoader setListener(DataLoadCallback<T> listener) {
        this.listener = listener;
        return this;
    }

    public void enqueue() {
        ThreadUtils.executeSerial(this);
    }

    /**
     * Codes used in this class: 1 for a network failure, 2 for empty or unparsable data, 3 for a
     * non-success status and 4 for invalid parameters.
     */
    void notifyError(int code, String msg) {
        // Each retry re-runs the whole Runnable, cache check included. With maxRetries 2, the
        // third failure reaches the listener. retryCount is never reset, so a reused instance
        // keeps the retries it has already spent.
        if (retryEnabled && retryCount < maxRetries) {
            retryCount++;
            enqueue();
        } else {
            if (listener != null) {
                listener.notifyError(code, msg);
            }
        }
    }

    void notifySuccess(T data, boolean cache) {
        if (listener != null) {
            listener.notifySuccess(data, cache);
        }
    }

    private String getRequestUrl() {
        // Every retry goes to backupUrl when one is set, and otherwise back to url.
        if (retryEnabled && retryCount > 0) {
            return TextUtils.isEmpty(backupUrl) ? url : backupUrl;
        } else {
            return url;
        }
    }

    @Override
    public void run() {
        if (!isParamsValid()) {
            new IllegalArgumentException("Id cannot 0 or Ids is null").printStackTrace();
            // Goes through notifyError, so invalid parameters are re-enqueued while retries
            // remain.
            notifyError(4, "Id cannot 0 or Ids is null");
            return;
        }

        if (cacheMaxAge > 0) {
            final T resp = readFromCache(cacheMaxAge);
            if (resp != null) {
                notifySuccess(resp, true);
                return;
            }
        }
        sendRequest();
    }

    private void sendRequest() {
        UpdateManager updateManager = UpdateManager.getInstance();
        Context context = updateManager.appContext;

        final int activeDays = ActiveTimeHelper.getInstallDays(context,
                System.currentTimeMillis());

        try {
            // These puts share one try, so a failure in one skips the puts after it.
            params.putInt("install_days", activeDays);
            Locale locale = context.getResources().getConfiguration().locale;
            params.putString("os_language", locale.getLanguage());
            String netType = DeviceUtils.getNetworkType2(context);
            params.putString("net", netType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final JSONObject root = new JSONObject();
        final JSONObject basicDataParams = new JSONObject();
        for (String key : params.keySet()) {
            try {
                basicDataParams.put(key, params.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Subclass fields go in first, so a subclass key named basic is overwritten. A
        // JSONException here leaves basic out of the body.
        try {
            addRequestParams(root);

            root.put("basic", basicDataParams);
            log("start request:%s", root);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String rootContent = root.toString();
        try {
            // If encryption fails, the plain JSON is sent; the signature covers whichever text is
            // sent.
            rootContent = CryptoUtils.encrypt(rootContent, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        okhttp3.Headers headers = CommonParams.buildSignedHeaders(rootContent, true);

        okhttp3.RequestBody requestBody = CommonParams.buildRequestBody(rootContent);
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        String requestUrl = getRequestUrl();
        // An empty URL reports code 1 to the listener directly and bypasses the retry logic.
        if (TextUtils.isEmpty(requestUrl)) {
            if (listener != null) {
                listener.notifyError(1, "Url cannot is null！");
            }
            return;
        }
        requestBuilder = requestBuilder.url(requestUrl)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .headers(headers);
        final okhttp3.Request request = requestBuilder.post(requestBody).build();
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();

        builder.connectTimeout(30, TimeUnit.SECONDS).readTimeout(30,
                TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(retryEnabled);

        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        if (this.connectTimeout > 0) {
            builder.connectTimeout(this.connectTimeout, TimeUnit.MILLISECONDS);
        }
        if (this.readTimeout > 0) {
            builder.readTimeout(this.readTimeout, TimeUnit.MILLISECONDS);
        }
        if (this.writeTimeout > 0) {
            builder.writeTimeout(this.writeTimeout, TimeUnit.MILLISECONDS);
        }
        // Asynchronous: the outcome arrives in onFailure or onResponse on this instance.
        FirebasePerfOkHttpClient.enqueue(builder.build().newCall(request), this);
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        e.printStackTrace();
        notifyError(1, e.getMessage());
    }

    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        String data = response.body().string();
        // Every double quote is removed before decrypting. If decryption throws, the
        // quote-stripped raw text is parsed instead.
        data = data.replace("\"", "");
        try {
            data = CryptoUtils.decrypt(data, "UTF-8");
            log("onResponse=%s", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        log("返回网络数据():%s", TextUtils.isEmpty(data) ? "null" : data);

        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject json = new JSONObject(data);
                // Only the JSON status field decides success; the HTTP status code is not checked.
                if ("success".equalsIgnoreCase(json.optString("status"))) {
                    // Saved before parsing, so a successful response whose parseResponse returns
                    // null can still be cached. When caching is on, parseResponse also sees the
                    // added cache_create_time.
                    saveToCache(json);
                    T result = parseResponse(json);
                    if (result != null) {
                        log("onResponse():success");
                        notifySuccess(result, false);
                    } else {
                        log("onResponse():data is null");
                        notifyError(2, "data is null");
                    }
                } else {
                    log("onResponse():data status no success");
                    notifyError(3, "data status no success");
                }
            } else {
                log("onResponse():data is null");
                notifyError(2, "data is null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            log("onResponse():%s", e.getMessage());
            notifyError(2, e.getMessage());
        }
    }

    String getCacheDir() {
        String dir = StorageUtils.getCacheDirPath(UpdateManager.getInstance().appContext);
        if (TextUtils.isEmpty(dir)) {
            return "";
        }

        String subDir = getCacheSubDir();
        if (TextUtils.isEmpty(subDir)) {
            return "";
        } else {
            return dir + subDir + File.separator;
        }
    }

    private T readFromCache(long expire) {
        String key = getCacheKey();
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        // The key-value store is read first. On a miss, the file copy is read and written back to
        // the store, even when it is empty.
        String content = readCache(key);
        if (TextUtils.isEmpty(content)) {
            String dir = getCacheDir();
            if (TextUtils.isEmpty(dir)) {
                return null;
            }
            content = FileStore.readFile(dir, key, true);
            writeCache(key, content);
        }

        if (TextUtils.isEmpty(content)) {
            return null;
        }

        try {
            JSONObject data = new JSONObject(content);
            long createTime = data.optLong("cache_create_time");
            // abs() makes a timestamp in the future count as fresh too. With the eight-hour
            // default, data saved three hours ago is parsed and data saved nine hours ago is not.
            // A missing timestamp reads as 0 and fails this check at the default lifetime.
            if (Math.abs(System.currentTimeMillis() - createTime) < expire) {
                return parseResponse(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected String readCache(String key) {
        return cacheStore.getString(getClass(), key);
    }

    protected void writeCache(String key, String value) {
        cacheStore.putString(getClass(), key, value);
    }

    private void saveToCache(JSONObject json) {
        if (!cacheWritable) {
            return;
        }

        try {
            json.put("cache_create_time", System.currentTimeMillis());
            String key = getCacheKey();
            String content = json.toString();

            String dir = StoreDataLoader.this.getCacheDir();
            // A missing directory or key skips both the store write and the file write.
            if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(key)) {
                return;
            }

            writeCache(key, content);
            FileStore.writeFile(dir, key, content, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void log(String format, Object... args) {
        if (LogUtils.isLogEnabled() && args != null) {
            // The tag goes first, followed by the caller's arguments.
            Object[] formatArgs = new Object[args.length + 1];
            formatArgs[0] = getTag();
            System.arraycopy(args, 0, formatArgs, 1, args.length);
            LogUtils.logInfo("ResSdk", String.format("%s," + format, formatArgs));
        }
    }

    public interface DataLoadCallback<T> {
        /**
         * cache is true when the data came from the stored copy and false for a fresh network
         * response.
         */
        void notifySuccess(T data, boolean cache);

        void notifyError(int code, String message);
    }
}
