/*
 * Posts a configuration request for a set of server ids and hands the decrypted reply to an
 * AdConfigCallback. fetchConfigs skips ids already in flight, which are tracked in requestedIds.
 * It builds a JSON body from the remaining ids plus device parameters, encrypts it, builds headers
 * from the encrypted text and enqueues the call through the Firebase Performance wrapper around
 * OkHttp. The asynchronous callback releases the ids, then either retries by calling fetchConfigs
 * again with an address taken from urls, or reports success or final failure to the callback.
 * failureCount is shared by every call on one instance, and HttpErrorInterceptor reports HTTP
 * error codes as responses come back.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.snail.utilsdk.CommonParams;
import com.snail.utilsdk.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigFetcher {

    private OkHttpClient httpClient;
    private Context context;
    /**
     * Device id, channel, country, language and install source are read from this object on each
     * fetch; the object itself is obtained once from BaseSdkManager at construction.
     */
    private DeviceInfo mLegacyDeviceInfo;
    private AdConfigCallback mCallback;
    /**
     * When true, every retry goes to urls.testUrl whatever the failure was; the first request
     * still uses the address passed to fetchConfigs.
     */
    private boolean useTestServer;
    /**
     * Failures are counted across all calls on this instance. The count resets to 0 on any
     * response, and also when a failure finds it already at 3.
     */
    private int failureCount;
    private int versionCode;
    // The config addresses of the app config (normal, test, by IP) that the retries use.
    private ABTestConfig urls;

    /**
     * Holds the ids of requests in flight as decimal strings such as "12", so contains and remove
     * compare strings. remove(id+"") therefore resolves to remove(Object) rather than the
     * index-based remove(int). An id is added before sending and removed in either callback.
     */
    private ArrayList requestedIds = new ArrayList();

    /**
     * The version code and config addresses are captured once here, so later changes to them are
     * not seen by this fetcher.
     */
    public AdConfigFetcher(Context context, AdConfigCallback callback)
    {
        this.versionCode = com.snail.utilsdk.AppUtils.getVersionCode(context);
        this.context = context;
        this.mCallback = callback;
        this.urls = ABTestConfig.load(context);

        this.mLegacyDeviceInfo = com.st.basesdk.BaseSdkManager.getInstance()
                .getDeviceInfo();

        // One client is built per fetcher and reused for every request and retry, each with
        // 30-second connect, read and write timeouts.
        this.httpClient = new OkHttpClient.Builder()
                .addInterceptor(new HttpErrorInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public void setUseTestServer(boolean useTestServer) {
        this.useTestServer = useTestServer;
    }

    /**
     * Sends one POST for the serverIds not already in flight; if every id is in flight, nothing is
     * sent and no callback runs. A duplicate inside serverIds is sent once, because its first copy
     * is added to requestedIds before the second is checked: {5, 5, 8} sends [5, 8]. The callbacks
     * still receive the full serverIds array.
     */
    public void fetchConfigs(int[] serverIds,String configUrl, final boolean fromBlackSDK) {

        // Boxed Integer ids claimed by this call only; the callbacks release exactly these,
        // leaving ids owned by other in-flight calls alone.
        final ArrayList requestingIds = new ArrayList();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(configUrl).header("content-type", "application/x-www-form-urlencoded");

        try {
            JSONObject requestParams = new JSONObject();
            JSONArray ids = new JSONArray();

            for (int id : serverIds) {
                if (requestedIds.contains(id+"")) {
                    if (LogUtils.isLogEnabled()) LogUtils.logInfo("ABTest","业务id："+id+"--正在请求");
                } else {
                    requestedIds.add(id+"");
                    requestingIds.add(id);
                    ids.put(id);
                }
            }
            // Nothing was added to requestedIds in this case, so returning needs no cleanup.
            if (ids.length() == 0) return;
            requestParams.put("server_ids", ids);

            JSONObject basicParams = CommonParams.buildAdParams(this.context, versionCode,
                    this.mLegacyDeviceInfo.getDeviceId(),
                    this.mLegacyDeviceInfo.getChannel(),
                    this.mLegacyDeviceInfo.getCountry(),
                    this.mLegacyDeviceInfo.getLanguage(),
                    this.mLegacyDeviceInfo.getInstallSource());

            requestParams.put("basic", basicParams);

            String params = requestParams.toString();
            if (LogUtils.isLogEnabled()) LogUtils.logInfo("ABTest","请求参数=",params);
            if (LogUtils.isLogEnabled()) LogUtils.logInfo("ABTest","url=",configUrl);
            // If encryption throws, params keeps the plain JSON text, and that text is what the
            // headers and body are built from.
            try {
                //加密
                params =  CryptoUtils.encrypt(params,"UTF-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Headers are built from params after encryption, from the same string that becomes
            // the body.
            Headers headers = CommonParams.buildSignedHeaders(params,true);
            if (LogUtils.isLogEnabled()) LogUtils.logInfo("ABTest","headers=",headers.toString());
            if (LogUtils.isLogEnabled()) LogUtils.logInfo("ABTest","加密后=请求参数=",params);
            RequestBody body = CommonParams.buildRequestBody(params);

            Call requestCall = httpClient.newCall(requestBuilder.headers(headers).post(body).build());
            FirebasePerfOkHttpClient.enqueue(requestCall,new Callback() {
                @Override
                public void onFailure(Call call, IOException error) {
                    // Ids are released before any retry so that the recursive fetchConfigs below
                    // does not skip them as still in flight.
                    for (Integer id : (ArrayList<Integer>) requestingIds) {
                        requestedIds.remove(id+"");
                    }

                    // Up to three retries follow the first attempt: failureCount goes 0, 1, 2, 3
                    // on the first three failures, and the fourth failure finds 3, resets it and
                    // reports to the callback.
                    if (AdConfigFetcher.this.failureCount < 3) {
                        ++AdConfigFetcher.this.failureCount;

                        // The retry address depends on the error. An SSLException or any unmatched
                        // error goes to urls.url, and an error whose text contains
                        // "UnknownHostException" goes to urls.ipUrl; with useTestServer every case
                        // uses urls.testUrl.
                        if (error instanceof SSLException) {
                            //HTTPs访问失败，重新请求
                            AdConfigFetcher.this.fetchConfigs(serverIds,useTestServer?urls.testUrl:urls.url,fromBlackSDK);
                            if (LogUtils.isLogEnabled()) LogUtils.logInfo("ABTest","SSLException=",error.getClass().getName());
                        } else  if (error.toString().contains("UnknownHostException")) {
                            //域名访问失败，降级用IP进行访问接口
                            AdConfigFetcher.this.fetchConfigs(serverIds,useTestServer?urls.testUrl:urls.ipUrl,fromBlackSDK);

                            if (LogUtils.isLogEnabled()) LogUtils.logInfo("ABTest","UnknownHostException=",error.getClass().getName());
                        } else {
                            if (LogUtils.isLogEnabled()) LogUtils.logInfo("ABTest","not===UnknownHostException=",error.getClass().getName());
                            AdConfigFetcher.this.fetchConfigs(serverIds,useTestServer?urls.testUrl:urls.url, fromBlackSDK);
                        }
                    } else {
                        AdConfigFetcher.this.failureCount = 0;

                        if (AdConfigFetcher.this.mCallback != null) {
                            // The failure is reported by the error's class name only, for example
                            // java.net.SocketTimeoutException.
                            AdConfigFetcher.this.mCallback.onConfigFailed(error.getClass().getName(), serverIds, fromBlackSDK,"1");
                        }
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any response counts as success here, including an HTTP error status the
                    // interceptor has already reported: the counter resets and the body goes to
                    // onConfigReceived.
                    AdConfigFetcher.this.failureCount = 0;

                    for (Integer id : (ArrayList<Integer>) requestingIds) {
                        requestedIds.remove(id+"");
                    }

                    // With no callback set, the body is never read.
                    if (AdConfigFetcher.this.mCallback != null) {
                        String content = response.body().string();
                        // Every double-quote character is removed, not just the outer ones, so
                        // "abc" with its quotes becomes abc.
                        content = content.replace("\"","");
                        if (LogUtils.isLogEnabled()) LogUtils.logInfo("ABTest","解密前onResponse=",content);
                        // If decryption throws, the quote-stripped text is passed on as it is.
                        try {
                            //解密
                            content = CryptoUtils.decrypt(content,"UTF-8");
                            LogUtils.logInfo("ABTest","解密后-onResponse=",content);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        AdConfigFetcher.this.mCallback.onConfigReceived(content, serverIds,fromBlackSDK);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs inside the OkHttp chain for every request made through httpClient. It only reports and
     * returns the response untouched, so onResponse still runs for error codes.
     */
    class HttpErrorInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);

            if (response != null) {
                int code = response.code();
                // Codes below 200 and from 400 up are reported; a 3xx code such as 302 is not.
                if (code < 200 || code >= 400) {
                    StringBuilder builder = new StringBuilder();
                    // The id list comes from the static ABTestServerIds.serverIds, not from this
                    // request's ids. {3, 7, 9} gives "3,7,9", and a null array gives an empty
                    // string; the status is passed as text, for example "500".
                    if (ABTestServerIds.serverIds != null) {
                        int len = ABTestServerIds.serverIds.length;
                        for (int i = 0; i < len; ++i) {
                            builder.append(ABTestServerIds.serverIds[i]);
                            if (i != len - 1) builder.append(",");
                        }
                    }
                    ErrorReporter.report("",builder.toString(), ""+code);
                }
            }

            return response;
        }
    }

}
