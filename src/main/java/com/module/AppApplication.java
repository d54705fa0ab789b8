/*
 * Application subclass that runs process-wide startup. While the base context is attached it
 * installs MultiDex and attaches AdManager. onCreate then stores a static context and sets the log
 * level, and only in the main process goes on to initialise config, stats, ads, an error callback,
 * the database, downloads, Glide defaults, module registrations, tracking, shop data and
 * templates. Other classes reach the context through getAppContext.
 */
package com.module;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.RequestManager;
import com.library.utils.AppConfig;
import com.library.utils.AppPreferences;
import com.module.db.DatabaseManager;
import com.module.store.ShopDataManager;
import com.snail.download.DLDownLoadManager;
import com.snail.utilsdk.LogUtils;
import com.snail.utilsdk.ProcessUtil;
import com.st.errorsdk.ExceptionInterceptor;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityStack;
import unnamed.AdManager;
import unnamed.ActivityWatcher;
import unnamed.AppStatsInitializer;
import unnamed.CollageTemplates;
import unnamed.ConfigInitializer;
import unnamed.EventTracker;
import unnamed.ModuleRegistry;
import unnamed.ProcessGuard;
import unnamed.ServiceStarter;
import unnamed.UpdateManager;

public class AppApplication extends Application {

    /**
     * Set at the very start of onCreate, before any early return, so getAppContext works even when
     * startup stops early.
     */
    private static Context appContext;

    /**
     * Keys of the error event: KEY_ERROR is the event name, the others are its parameter names.
     */
    private static String KEY_ERROR = "error", KEY_NAME = "name", KEY_STACK = "stack", KEY_MESSAGE = "message";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs before AdManager.attach so classes in secondary dex files can load when attach
        // needs them.
        MultiDex.install(this);

        AdManager.attach(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // When ProcessGuard reports disabled, nothing else is set up, not even the log level.
        if (ProcessGuard.isDisabled(this)) {
            return;
        }
        ProcessGuard.install(this);

        // Debuggable builds, or builds with LogUtils logging on, get level 5; all others get 0.
        if (isDebuggable()) {
            AppConfig.setLogLevel(5);
        } else {
            AppConfig.setLogLevel(0);
        }

        // Secondary processes stop here, so everything below runs in the main process only.
        if (!ProcessUtil.isMainProcess(this)) {
            return;
        }

        ConfigInitializer.init();

        AppStatsInitializer.initLocalDataAsync();

        AdManager.init(this, getAppContext());

        // A SecurityException or a message containing "Results have already been set" makes the
        // callback return true without reporting; every other throwable is reported as an event
        // and the callback returns false.
        AdManager.getErrorSdk().setCallback(new ExceptionInterceptor() {
            @Override
            public boolean intercept(Throwable throwable) {
                try {
                    if (throwable != null) {
                        if (throwable instanceof SecurityException) {
                            return true;
                        } else if (throwable.getMessage() != null && throwable.getMessage().contains("Results have already been set")) {

                            return true;
                        }
                    }
                } catch (Throwable ignore) {
                }
                try {
                    if (throwable != null) {
                        // Parameters are the class, the message and up to the first 10 stack
                        // frames, each followed by '*': a 3-frame trace gives "f0*f1*f2*".
                        // Failures while building or sending are swallowed, so the callback never
                        // throws.
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put(KEY_NAME, throwable.getClass());
                        params.put(KEY_MESSAGE, throwable.getMessage());
                        StackTraceElement[] stackTraceElement = throwable.getStackTrace();
                        if (stackTraceElement != null) {
                            StringBuilder StringBuilder = new StringBuilder();
                            int min = Math.min(10, stackTraceElement.length);
                            for (int i = 0; i < min; i++) {
                                StringBuilder.append(stackTraceElement[i]);
                                StringBuilder.append("*");
                            }
                            params.put(KEY_STACK, StringBuilder.toString());
                        }
                        AppsFlyerLib.getInstance().trackEvent(getAppContext(), KEY_ERROR, params);
                    }
                } catch (Throwable ignore) {
                }
                return false;
            }
        });

        DatabaseManager.getInstance();

        //初始化下载监听
        DLDownLoadManager.setDebug(isDebuggable());
        DLDownLoadManager.getInstance().init(this);

        //配置Glide默认的磁盘缓存策略
        com.bumptech.glide.Glide.with(this)
                .setDefaultOptions(new RequestManager.DefaultOptions() {
                    @Override
                    public <T> void apply(com.bumptech.glide.GenericRequestBuilder<T, ?, ?, ?> requestBuilder) {
                        // 磁盘缓存原图和转换后的图片
                        requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
                    }
                });

        ModuleRegistry.getInstance().register(this);
        ModuleRegistry.getInstance().register(new ActivityWatcher());
        ModuleRegistry.getInstance().register(new ActivityStack());

        //统计这次安装是否更新了app版本而模拟模板更新
        checkUpdateFlag();
        //tracker初始化
        EventTracker.getInstance().init();

        //刷新商店数据
        ShopDataManager.getInstance().refresh();

        ServiceStarter.start();

        //模版数据初始化
        CollageTemplates.loadCollageData();
    }

    /**
     * The flag is written after the first successful package lookup, whether or not an update ran,
     * so the check happens once. A fresh install (equal install and update times) or versionCode
     * below 20 skips it; an upgrade to versionCode 25 triggers checkForUpdate. If the lookup
     * throws, the flag stays unset and the check repeats next start.
     */
    private void checkUpdateFlag() {
        //读取SP判断是否已经标识
        if (AppPreferences.getBoolean(getAppContext(), "TEMPLATE_STORE_DATA_UPDATE_FLAG")) {
            return;
        }
        //获取包管理类
        PackageManager packageManager = getAppContext().getPackageManager();
        try {
            PackageInfo packageInfo =
                    packageManager.getPackageInfo(getAppContext().getPackageName(), 0);
            if (packageInfo.firstInstallTime == packageInfo.lastUpdateTime
                    || packageInfo.versionCode < 20) {
                //如果是用户安装时获取这个包信息时。跳过
            } else {
                //如果是用户更新版本，触发一次更新
                UpdateManager.getInstance(this).checkForUpdate();
            }
            AppPreferences.putBoolean(getAppContext(), "TEMPLATE_STORE_DATA_UPDATE_FLAG", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Either the manifest's debuggable flag or LogUtils logging counts; any exception yields
     * false.
     */
    public boolean isDebuggable() {
        try {
            return ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) || LogUtils.isLogEnabled();
        } catch (Exception ignored) {
        }
        return false;
    }
}
