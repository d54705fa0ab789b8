/*
 * Runs the delayed check that decides whether to show the rate dialog. RateLauncher stores
 * rateFrom and the activity here, then posts a message with messageId. handleMessage resolves the
 * weak activity reference, and if the activity is still alive, canShow runs a chain of gates
 * before show builds and opens a RateDialog. The showing flag is set and cleared by RateDialog and
 * keeps a second dialog from opening while one is up.
 */
package com.module.rate

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.snail.utilsdk.LogUtils
import com.snail.utilsdk.NetworkUtil
import unnamed.ConfigCenter
import unnamed.AdManager
import java.lang.ref.WeakReference
import kotlin.math.abs

private const val TAG = "GpReview"

internal class RateHandler : Handler(Looper.getMainLooper()) {
    var showing = false
    /**
     * A weak reference, so a pending delayed message does not keep a closed activity alive; if the
     * activity has been collected, the check is dropped.
     */
    private var activityRef: WeakReference<Activity>? = null
    var rateFrom = ""
    private val configId = 408

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        if (msg != null && msg.what == messageId) {
            if (activityRef != null) {
                val activity = activityRef!!.get()
                if (activity != null) {
                    showIfAllowed(activity)
                }
            }
        }
    }

    fun setActivity(context: Activity) {
        activityRef = WeakReference(context)
    }

    private fun showIfAllowed(activity: Activity): Boolean {
        if (!canShow(activity, rateFrom)) {
            return false
        }
        show(activity, rateFrom)
        return true
    }

    /**
     * Returns true only when every gate passes, in this order: network, privacy dialog shown, no
     * earlier store review, config loaded, switch on, entry point match, install age, time since
     * last refusal, refusal count, and an activity that is not finishing with no dialog already
     * showing.
     */
    fun canShow(context: Activity, rateFrom: String): Boolean {
        LogUtils.logWarn(TAG, "开始检测")
        if (!NetworkUtil.isNetworkAvailable(context)) {
            LogUtils.logWarn(TAG, "no net")
            return false
        }
        if (!AdManager.getInstance().isPrivacyDialogShown) {
            LogUtils.logWarn(TAG, "隐私弹窗还没展示")
            return false
        }
        val dataManger = RateState.getInstance()
        if (dataManger.reviewsSucceeded) {
            LogUtils.logWarn(TAG, "has Reviewed")
            return false
        }
        val rateBean = ConfigCenter.getInstance().getBean(configId, RateBean::class.java)
        if (rateBean == null) {
            LogUtils.logWarn(TAG, "AB bean = null")
            // A missing config starts a fetch and fails this check, so a later scheduled check can
            // pass once the config arrives.
            ConfigCenter.getInstance().requestConfig(configId)
            return false
        }
        if (rateBean.funSwitch != 1) {
            LogUtils.logWarn(TAG, "funSwitch != 1")
            return false
        }
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        if (info != null) {
            val installTime = info.firstInstallTime
            val now = System.currentTimeMillis()
            // A value of 1 limits the prompt to the photo entry point and 2 to edit; any other
            // value allows every entry point. Example: 2 with rateFrom photo fails.
            if (rateBean.funRatePpportunity == 1 && rateFrom != "photo" ||
                rateBean.funRatePpportunity == 2 && rateFrom != "edit"
            ) {
                LogUtils.logWarn(TAG, "类型不匹配")
                return false
            }
            // funRateTime is in seconds
            if (abs(now - installTime) < rateBean.funRateTime * 1000L) {
                LogUtils.logWarn(TAG, "Length of installation is not enough " + rateBean.funRateTime)
                return false
            }
            // funRateAgain is in minutes
            if (abs(now - dataManger.lastRefusedTime) < rateBean.funRateAgain * 60 * 1000) {
                LogUtils.logWarn(TAG, "previous show  is not enough " + rateBean.funRateAgain)
                return false
            }
            // With the default limit of 2, the prompt stops after two recorded refusals.
            if (dataManger.refusedTimes >= rateBean.funRateTop) {
                LogUtils.logWarn(TAG, "showTimes [" + dataManger.refusedTimes + "] is over  " + rateBean.funRateTop)
                return false
            }
            if (context.isFinishing || showing) {
                LogUtils.logWarn(TAG, "showing or activity is finish")
                return false
            }
            return true
        }
        return false
    }

    /**
     * Opens a dialog without running canShow, so callers must check first; it fetches the bean
     * from ConfigCenter again.
     */
    fun show(context: Activity, rateFrom: String) {
        val reviewDialog = RateDialog(context)
        reviewDialog.setRateBean(ConfigCenter.getInstance().getBean(configId,
            RateBean::class.java))
        reviewDialog.showFrom(rateFrom)
    }
}
