/*
 * Keeps a network-time clock: after a time arrives, getCurrentTime adds the boot-clock time
 * elapsed since then, and until one arrives it returns System.currentTimeMillis. init picks and
 * persists a sync scheme, then posts NtpSyncTask on a main-looper handler. The old scheme calls
 * NtpClient, sending success to onNtpTimeReceived and failure to scheduleRetry. The new scheme
 * passes the first AB test server id to NtpRequestManager. Several timestamps are also persisted
 * through SpManager, and the methods that read them use appContext, which only init sets.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.snail.utilsdk.AppUtils;
import com.snail.utilsdk.LogUtils;
import com.snail.utilsdk.NetworkUtil;
import com.snail.utilsdk.NtpClient;
import com.snail.utilsdk.ProcessUtil;
import com.snail.utilsdk.SpManager;

/*
 * NTP 时间管理者
 * 1.每次获得 NTP 时间后，都调用 onNtpTimeReceived(long ntpTime) 方法刷新。
 * 2.其它地方通过调用 getCurrentTime() 方法，返回实时刷新的时间。如果没有获得 NTP 时间，返回系统当前时间。
 */
public class NtpTimeManager {


    private static NtpTimeManager instance;
    private Context appContext;
    /**
     * Bound to the main looper, so the sync task, retries and received-time updates all run on the
     * main thread one after another, never overlapping on retryCount, ntpTimeBase or synced.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created once by init, and the null check keeps a repeated init from posting a second task.
     */
    private Runnable syncRunnable;

    //Ntp时间基准值
    private long ntpTimeBase;

    //Ntp时间基准值对应的开机时间   (每次获得NTP时间时都更新)
    private long elapsedBaseRealtime;

    //是否已同步到了ntp时间
    private boolean synced;

    //重试次数
    private int retryCount;

    //最大重试次数
    private static int maxRetryCount = 3;

    //重试间隔时间(默认5分钟)
    private static long defaultRetryDelayMs = 5 * 60 * 1000;

    //在线情况下，重试时间间隔
    private static long onlineRetryDelayMs = 2 * 60 * 1000;

    //scheme:0:没获取到;1:老版本；2:新版本
    private boolean useOldVersion;


    /**
     * 获取单例对象
     */
    public static NtpTimeManager getInstance() {
        if (instance == null) {
            synchronized (NtpTimeManager.class) {
                // 再检查一次，因为可能有两个
                // 线程进入到这一步
                if (instance == null) {
                    instance = new NtpTimeManager();
                }
            }
        }

        return instance;
    }

    //记录安装用户安装时的系统时间
    private void recordInstallSystemTime() {
        long time = SpManager.getDefault(appContext).getLong("key_install_system_time", 0L);
        // A stored 0 means nothing was recorded, so only the first launch's system time is kept.
        if (time == 0) {
            SpManager.getDefault(appContext).putLong("key_install_system_time", System.currentTimeMillis());
        }
    }

    /**
     * 重试同步ntp时间
     */
    public void scheduleRetry() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With maxRetryCount 3, failures one to three each raise retryCount and queue
                // another attempt. A fourth failure resets it to 0 and queues nothing, so retries
                // stop until restartSync runs.
                if (!synced && retryCount < maxRetryCount) {
                    retryCount++;

                    //重试间隔：如果在线，间隔2min；如果不在线，间隔5min
                    handler.postDelayed(syncRunnable, NetworkUtil.isNetworkAvailable(appContext) ? onlineRetryDelayMs : defaultRetryDelayMs);
                } else {
                    retryCount = 0;
                }
            }
        });
    }


    /**
     * 是否已获取到NTP时间
     */
    public boolean isSynced() {
        return synced;
    }

    /**
     * 记录安装时的ntp时间到本地
     */
    public void saveInstallNtpTime(long ntpTime) {
        long time = SpManager.getDefault(appContext).getLong("key_install_ntp_time", 0L);
        // Only the first time is kept, which also marks the user for the old scheme on later
        // inits.
        if (time == 0) {
            SpManager.getDefault(appContext).putLong("key_install_ntp_time", ntpTime);
        }
    }







    public NtpTimeManager() {

    }



    /**
     * 初始化
     */
    public void init(Context context) {
        this.appContext = context.getApplicationContext();

        boolean isNewUser = false;
        // 0 means no scheme is stored, 1 means the old scheme, and 2 means the new one. With
        // nothing stored, a user with a saved install NTP time is set to 1, and any other user is
        // set to 2.
        int ntpVersion = SpManager.getDefault(appContext).getInt("key_ntp_version", 0);
        if (ntpVersion == 1) {
            isNewUser = true;
            useOldVersion = true;
        } else if (ntpVersion == 2) {
            isNewUser = true;
            useOldVersion = false;
        }

        //如果无版本信息,更新老用户
        if (!isNewUser) {
            if (getInstallNtpTime() != 0) {
                SpManager.getDefault(appContext).putInt("key_ntp_version", 1);
                useOldVersion = true;
            } else {
                SpManager.getDefault(appContext).putInt("key_ntp_version", 2);
                useOldVersion = false;
            }
        }

        //启动Ntp同步
        if (syncRunnable == null) {

            // Posted right away rather than waiting for a retry delay.
            syncRunnable = new NtpSyncTask();

            //立即请求ntp时间
            handler.post(syncRunnable);
        }

        //记录deviceFirstOpenTime
        recordInstallSystemTime();
    }

    /**
     * 获取安装时的系统时间
     */
    public long getInstallSystemTime() {
        return SpManager.getDefault(appContext).getLong("key_install_system_time", 0L);
    }

    /**
     * 获取安装时的ntp时间
     */
    public long getInstallNtpTime() {
        return SpManager.getDefault(appContext).getLong("key_install_ntp_time", 0L);

    }

    /**
     * 每次获得 NTP 时间后，调用此方法刷新 NTP 时间
     */
    public void onNtpTimeReceived(final long ntpTime) {


        handler.post(new Runnable() {
            @Override
            public void run() {
                // Non-positive times are dropped before anything is persisted or the base is
                // changed.
                if (ntpTime <= 0) {
                    return;
                }

                //保存到本地
                saveInstallNtpTime(ntpTime);

                //记录新版本升级的ntp时间
                recordVersionUpdate(ntpTime);

                ntpTimeBase = ntpTime;
                elapsedBaseRealtime = SystemClock.elapsedRealtime();
                synced = true;

                if (LogUtils.isLogEnabled()) {
                    String currentNtpTime2 = NtpClient.toDate(ntpTime).toString();
                    LogUtils.logDebug("ABTest", "Ntp---currentNtpTime==", currentNtpTime2, "--cu:" + ntpTime);
                }
            }
        });
    }


    /**
     * 返回实时刷新的NTP时间,没有就返回系统时间
     */
    public long getCurrentTime() {
        if (!synced) {
            return System.currentTimeMillis();
        }

        // For example, with ntpTimeBase 1,000,000 set at elapsedRealtime 50,000, a call at
        // elapsedRealtime 53,000 returns 1,003,000, whatever the wall clock says.
        return (ntpTimeBase + (SystemClock.elapsedRealtime() - elapsedBaseRealtime));
    }

    /**
     * 重新开始同步 Ntp
     */
    public void restartSync() {
        if (synced) {
            return;
        }

        // Removing any pending delayed retry first leaves only this immediate run queued.
        // retryCount is not reset.
        handler.removeCallbacks(syncRunnable);
        handler.post(syncRunnable);
    }

    //记录刷新后的ntp时间
    public void recordVersionUpdate(long ntpTime) {
        // Only the main process writes these keys. A stored version of 0 differs from any nonzero
        // version code, so the first time received after install is also stored as an update time.
        if (ProcessUtil.isMainProcess(appContext)) {
            int oldVersion = SpManager.getDefault(appContext).getInt("key_last_version", 0);
            int curVersion = AppUtils.getVersionCode(appContext, appContext.getPackageName());
            if (curVersion != oldVersion) {
                //保存新版本
                SpManager.getDefault(appContext).putInt("key_last_version", curVersion);

                //保存新版本的ntp时间
                SpManager.getDefault(appContext).putLong("key_update_ntp_time", ntpTime);

                //保存新版本的系统时间
                SpManager.getDefault(appContext).putLong("key_update_system_time", System.currentTimeMillis());
            }
        }
    }

    public boolean isUseOldVersion() {
        if (LogUtils.isLogEnabled()) {
            LogUtils.logDebug("ABTest", "Ntp---mUseOldVersion==" + useOldVersion);
        }
        return useOldVersion;
    }

    public class NtpSyncTask implements Runnable {

        @Override
        public void run() {
            if (isUseOldVersion()) {
                //旧采集
                NtpClient.requestTime(appContext, new NtpClient.Callback() {
                    @Override
                    public void onSuccess(long ntpTime) {
                        onNtpTimeReceived(ntpTime);
                    }

                    @Override
                    public void onFailure(long ntpTime) {
                        // The failure's ntpTime argument is ignored, and the retry logic decides
                        // whether another attempt is queued.
                        scheduleRetry();
                    }
                });
            } else {
                //新采集
                if (ABTestServerIds.serverIds != null && ABTestServerIds.serverIds.length > 0) {
                    NtpRequestManager.getInstance().request(ABTestServerIds.serverIds[0]);
                }
            }
        }
    }
}
