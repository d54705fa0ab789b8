/*
 * Posts one configurable notification on a schedule. The first step is init: it loads the
 * notification id and, if the id is positive, builds package-specific click and remove broadcast
 * actions, registers the receiver, and then registers as a ConfigCenter listener. onChanged splits
 * the bean's showHours and hands them to TaskScheduler with this object as the Runnable. Each
 * run() re-fetches the bean, checks canNotify, stores it in currentBean and loads images through
 * Glide. The Glide callbacks call showNotification, which posts under the fixed id 22. Taps come
 * back through onReceive, which either opens gaUrl or passes landPage to LandPageListeners,
 * depending on pushPosition.
 */
package com.st.ablibrary.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.snail.utilsdk.ConfigUtils;
import com.snail.utilsdk.LogUtils;
import com.snail.utilsdk.Navigator;
import com.snail.utilsdk.SpManager;
import com.snail.utilsdk.SpStore;
import com.st.ablibrary.scheduler.TaskScheduler;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ConfigCenter;
import com.bumptech.glide.request.animation.GlideAnimation;
import unnamed.ListenerHolder;

public class MessageController extends BroadcastReceiver implements ListenerHolder.ChangeListener, Runnable {
    private static volatile MessageController instance;
    /**
     * Set in init as a fixed prefix plus the package name, so each host app listens only to its
     * own broadcasts; null until init sees a positive id.
     */
    private String clickAction;
    /**
     * Config key of the notification bean; 0 disables everything else init would set up.
     */
    private int notificationId = 0;
    private String removeAction;

    private Context context;
    private SpStore settings;
    /**
     * Written only by run() after canNotify passes. The Glide callbacks and onReceive read it when
     * they fire, so a later run may have replaced it by then.
     */
    private MessageNotificationBean currentBean;

    private void createChannel(NotificationManager notificationManager, String channelId) {
        // Channels exist only on API 26+, matching the builder branch in buildAndNotify that
        // passes a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "notificatino", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("notificatino");
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Receives the bean's landPage when a notification whose pushPosition is not 1 is tapped.
     */
    public interface LandPageListener {
        void onLandPage(String landPage);
    }

    private ArrayList<LandPageListener> listeners = new ArrayList<LandPageListener>();

    public static MessageController getInstance() {
        if (instance == null) {
            synchronized (MessageController.class) {
                if (instance == null) {
                    instance = new MessageController();
                }
            }
        }
        return instance;
    }

    private static boolean isWithinRules(Context context, MessageNotificationBean bean) {
        //[1]检查推送开关
        if (bean.pushSwitch != 1) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logDebug("ABTest", "下发为关，故不执行任务:");
            }
            return false;
        }
        //[2]是否超过安装时长
        if (EventReporter.hasInstalledLongEnough(bean.installTimeLong * 3600000L) == false) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logDebug("ABTest", "没超过安装时长，故不执行任务:");
            }
            return false;
        }
        //[3]黑名单，白名单处理
        if (EventReporter.isBlacklisted(context, bean.blackList)) {
            return false;
        }
        // Passing the blacklist is not enough: only a whitelist match returns true.
        if (EventReporter.isWhitelisted(context, bean.whiteList)) {
            return true;
        }
        return false;
    }

    /**
     * Rule and interval rejections return silently; only the missing-permission case reports an
     * event.
     */
    private boolean canNotify(MessageNotificationBean bean) {
        if (!isWithinRules(context, bean)) {
            return false;
        }
        //是否在间隔时间内
        if (!EventReporter.isIntervalPassed(settings, "update_notification_key", bean.intervalDay)) {
            return false;
        }

        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            EventReporter.report("push_no_permission", "" + bean.notificationId, bean.configureId, bean.userTraceId, bean.getGaId());
            return false;
        }

        return true;
    }

    /**
     * Both actions share one filter, so onReceive tells them apart by action string. Called only
     * from init, after both actions are built.
     */
    private void registerReceiver() {
        IntentFilter f = new IntentFilter();
        f.addAction(removeAction);
        f.addAction(clickAction);
        context.registerReceiver(this, f);
    }

    private void loadNotificationId(Context context) {
        JSONObject json = ConfigUtils.getConfig(context);
        if (json != null) {
            JSONObject message = json.optJSONObject("message");
            if (message != null) {
                notificationId = message.optInt("notification", 0);
            }
        }

    }


    /**
     * The show time is recorded before posting, so a post that buildAndNotify drops or that throws
     * still counts against the interval. The show event is reported either way.
     */
    private void showNotification(MessageNotificationBean bean, Bitmap icon, Bitmap picIcon) {

        //记录显示时间，用于间隔
        EventReporter.recordTime(settings, "update_notification_key");

        buildAndNotify(bean, icon, picIcon);
        EventReporter.report("fupdate_show", "" + bean.notificationId, bean.configureId, bean.userTraceId, bean.getGaId());

    }

    /**
     * Cancels the fixed id 22 that buildAndNotify posts under, so a new post replaces the old one
     * instead of stacking.
     */
    private void removeNotification() {
        if (LogUtils.isLogEnabled()) {
            LogUtils.logInfo("ABTest", "removeNotificationAd==");
        }

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        notificationManager.cancel(22);
    }


    /**
     * Path for pushPosition 1. A missing gaUrl aborts. A missing icon or a failed icon load still
     * shows the notification without images. picIcon is always null here, so style 3 and 4 banners
     * stay empty.
     */
    private void loadIconThenShow() {

        //缺少gaurl url字段，则不执行接下来得任务
        if (TextUtils.isEmpty(currentBean.gaUrl)) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logDebug("ABTest", "gaUrl为空，故不执行任务:");
            }
            return;
        }

        if (TextUtils.isEmpty(currentBean.iconUrl)) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logInfo("ABTest", "mIconUrl为空=");
            }
            showNotification(currentBean, null, null);
            return;
        }

        Glide.with(context).load(currentBean.iconUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (LogUtils.isLogEnabled()) {
                    LogUtils.logInfo("ABTest", "onResourceReady=icon=");
                }
                showNotification(currentBean, resource, null);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (LogUtils.isLogEnabled()) {
                    LogUtils.logInfo("ABTest", "onLoadFailed=icon=");
                }
                showNotification(currentBean, null, null);
            }
        });

    }

    /**
     * Path for any other pushPosition. It requires landPage, and unlike loadIconThenShow, a
     * missing or failed image cancels the notification entirely.
     */
    private void loadNotificationImages() {
        //落地页为空则不执行
        if (TextUtils.isEmpty(currentBean.landPage)) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logDebug("ABTest", "landpage为空，故不执行任务:");
            }
            return;
        }
        BitmapTypeRequest<String> requestBuilder;
        SimpleTarget simpleTarget;

        // Style 4 loads only the banner picture; no icon is fetched.
        if (currentBean.showStyle == 4) {
            if (TextUtils.isEmpty(currentBean.picUrl)) {
                if (LogUtils.isLogEnabled()) {
                    LogUtils.logInfo("ABTest", "mPicUrl为空,故不执行任务");
                }
                return;
            }
            requestBuilder = Glide.with(context).load(currentBean.picUrl).asBitmap();
            simpleTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (LogUtils.isLogEnabled()) {
                        LogUtils.logInfo("ABTest", "onResourceReady=icon=");
                    }
                    showNotification(currentBean, null, resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    if (LogUtils.isLogEnabled()) {
                        LogUtils.logInfo("ABTest", "onLoadFailed=icon=");
                    }
                }
            };
        } else {
            //ab弹窗配置得icon为空，故不会显示
            if (TextUtils.isEmpty(currentBean.iconUrl)) {
                if (LogUtils.isLogEnabled()) {
                    LogUtils.logInfo("ABTest", "mIconUrl为空,故不执行任务");
                }
                return;
            }
            requestBuilder = Glide.with(context).load(currentBean.iconUrl).asBitmap();
            simpleTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (LogUtils.isLogEnabled()) {
                        LogUtils.logInfo("ABTest", "onResourceReady=icon=");
                    }

                    // Style 3 chains a banner load after the icon. With an empty picUrl it shows
                    // icon-only, but if the banner load fails nothing is shown.
                    if (currentBean.showStyle == 3 && !TextUtils.isEmpty(currentBean.picUrl)) {
                        Glide.with(context).load(currentBean.picUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bannerBitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (LogUtils.isLogEnabled()) {
                                    LogUtils.logInfo("ABTest", "onResourceReady=icon=");
                                }
                                showNotification(currentBean, resource, bannerBitmap);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                if (LogUtils.isLogEnabled()) {
                                    LogUtils.logInfo("ABTest", "onLoadFailed=icon=");
                                }
                            }
                        });

                    } else {
                        showNotification(currentBean, resource, null);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    if (LogUtils.isLogEnabled()) {
                        LogUtils.logInfo("ABTest", "onLoadFailed=icon=");
                    }
                }
            };
        }
        // Starts the request chosen above; the callbacks, not this method, post the notification.
        requestBuilder.into(simpleTarget);
    }


    /**
     * Chooses the layout by showStyle: 2; 3 (a collapsed view plus an expanded view with a
     * banner); 4 (banner in the collapsed view); any other value, including the default 1, uses
     * layout one. Title, subtitle and icon go on the collapsed view for every style.
     */
    public void buildAndNotify(MessageNotificationBean bean, Bitmap icon, Bitmap picIcon) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        removeNotification();

        RemoteViews contentView;
        RemoteViews bigContentView = null;
        if (bean.showStyle == 2) {
            contentView = new RemoteViews(context.getPackageName(), com.example.administrator.absdk.R.layout.ab_notification_two_layout);
        } else if (bean.showStyle == 3) {
            contentView = new RemoteViews(context.getPackageName(), com.example.administrator.absdk.R.layout.ab_notification_three_1_layout);
            bigContentView = new RemoteViews(context.getPackageName(), com.example.administrator.absdk.R.layout.ab_notification_three_layout);
            bigContentView.setTextViewText(com.example.administrator.absdk.R.id.Summary, bean.appTitle);
            bigContentView.setTextViewText(com.example.administrator.absdk.R.id.tips, bean.appSubtitle);
            if (icon != null) {
                bigContentView.setImageViewBitmap(com.example.administrator.absdk.R.id.icon, icon);
            }
            //banner，
            if (picIcon != null) {
                bigContentView.setImageViewBitmap(com.example.administrator.absdk.R.id.banner_image, picIcon);
            }
        } else if (bean.showStyle == 4) {
            contentView = new RemoteViews(context.getPackageName(), com.example.administrator.absdk.R.layout.ab_notification_four_layout);
            if (picIcon != null) {
                contentView.setImageViewBitmap(com.example.administrator.absdk.R.id.banner_image, picIcon);
            }
        } else {
            contentView = new RemoteViews(context.getPackageName(), com.example.administrator.absdk.R.layout.ab_notification_one_layout);
        }
        contentView.setTextViewText(com.example.administrator.absdk.R.id.Summary, bean.appTitle);
        contentView.setTextViewText(com.example.administrator.absdk.R.id.tips, bean.appSubtitle);

        if (icon != null) {
            contentView.setImageViewBitmap(com.example.administrator.absdk.R.id.icon, icon);
        }


        Intent notificationAdClickIntent = new Intent(clickAction);
        // Both PendingIntents use request code 0 with FLAG_UPDATE_CURRENT, but their actions
        // differ, so neither overwrites the other.
        PendingIntent clickIntent = PendingIntent.getBroadcast(context, 0, notificationAdClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        int defaults = 0;

        Intent notificationAdRemoveIntent = new Intent(removeAction);

        // Each switch equal to 1 ORs in a platform default. For example, lights and sound on gives
        // DEFAULT_LIGHTS | DEFAULT_SOUND = 4 | 1 = 5.
        if (bean.isLightEnabled()) {
            defaults = defaults | Notification.DEFAULT_LIGHTS;
        }
        if (bean.isVibrateEnabled()) {
            defaults = defaults | Notification.DEFAULT_VIBRATE;
        }
        if (bean.isRingEnabled()) {
            defaults = defaults | Notification.DEFAULT_SOUND;
        }
        PendingIntent removeIntent = PendingIntent.getBroadcast(context, 0, notificationAdRemoveIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        String channelId = "channeId";
        createChannel(notificationManager, channelId);

        NotificationCompat.Builder builder;
        // On API 26+ the builder must carry the channel created above for the post to appear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            //noinspection deprecation
            builder = new NotificationCompat.Builder(context);
        }

        if (bigContentView != null) {
            builder.setCustomBigContentView(bigContentView);
        }

        Notification notification = builder
                .setCustomContentView(contentView)
                .setDefaults(defaults)
                .setSmallIcon(com.example.administrator.absdk.R.drawable.ab_notification_default)
                .setWhen(System.currentTimeMillis())
                .setTicker("")
                .setAutoCancel(true)
                .setContentIntent(clickIntent)
                .setDeleteIntent(removeIntent).build();

        // Exceptions from notify are printed and swallowed, so showNotification still reports the
        // show event.
        try {
            notificationManager.notify(22, notification);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // clickAction is non-null here because the receiver is registered only after init
            // builds it.
            if (clickAction.equals(action)) {
                // A tap before any bean has passed canNotify is ignored.
                if (currentBean == null) {
                    return;
                }
                if (currentBean.pushPosition == 1) {
                    // Uses the context stored by init rather than the receiver's argument; only
                    // this branch reports a click event.
                    Navigator.open(this.context, currentBean.gaUrl, true);
                    EventReporter.report("fupdate_click", "" + currentBean.notificationId, currentBean.configureId, currentBean.userTraceId, currentBean.getGaId());
                } else {
                    for (LandPageListener listener : listeners) {
                        listener.onLandPage(currentBean.landPage);
                    }
                }

            } else if (removeAction.equals(action)) {

            }
        }
    }


    /**
     * Invoked by TaskScheduler at the scheduled hours. It fetches a fresh bean each time and
     * stamps notificationId on it, since parseJSON does not set that field.
     */
    @Override
    public void run() {
        //获取当前消息配置数据
        if (LogUtils.isLogEnabled()) {
            LogUtils.logDebug("ABTest", "开始消息任务:");
        }
        final MessageNotificationBean bean = ConfigCenter.getInstance().getBean(notificationId, MessageNotificationBean.class);
        if (bean == null) {
            return;
        }
        bean.notificationId = notificationId;

        //是否满足通知条件
        if (canNotify(bean) == false) {
            return;
        }

        currentBean = bean;
        // The same pushPosition test decides what onReceive does on a tap.
        if (currentBean.pushPosition == 1) {
            loadIconThenShow();
        } else {
            loadNotificationImages();
        }
    }


    /**
     * Reschedules run() from the comma-separated showHours: "9,20" becomes ["9","20"] under the
     * prefix update_task_prefix_. An empty showHours splits to a single empty entry.
     */
    @Override
    public void onChanged(int key, boolean fireChange) {
        if (key == notificationId) {
            MessageNotificationBean bean = ConfigCenter.getInstance().getBean(notificationId, MessageNotificationBean.class);
            if (bean == null) {
                return;
            }
            bean.notificationId = notificationId;

            String[] hours = bean.showHours.split(",");

            TaskScheduler.getInstance(context).refreshTasks(hours, "update_task_prefix_", this);

            if (fireChange == false) {
                EventReporter.report("fupdate_req_s", "" + bean.notificationId, bean.configureId, bean.userTraceId, bean.getGaId());
            }

        }
    }

    /**
     * context is stored before the id check because loadNotificationId and every later path need
     * it. Registration with ConfigCenter comes last, so context, actions and settings are already
     * set before onChanged or run can be reached.
     */
    public void init(Context context) {
        this.context = context;
        loadNotificationId(context);

        if (notificationId > 0) {
            this.context = context;
            clickAction = "com.st.ablibrary.message.notificationAd.click" + this.context.getPackageName();
            removeAction = "com.st.ablibrary.message.notificationAd.remove" + this.context.getPackageName();
            settings = SpManager.getDefault(this.context);
            registerReceiver();
            ConfigCenter.getInstance().register(notificationId, this, true);
        }
    }

}
