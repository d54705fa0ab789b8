/*
 * Entry points for the rate prompt: showRate either opens the dialog at once when forced, or
 * debounces through the shared reviewHandler, where a new request cancels any pending one. After
 * the delay, only the latest activity and entry point are checked.
 */
@file:JvmName("RateLauncher")

package com.module.rate

import android.app.Activity
import com.snail.utilsdk.LogUtils

private const val TAG = "GpReview"

internal val reviewHandler = RateHandler()

// Message id used for the delayed rate check
val messageId = RateDialog::javaClass.hashCode()

fun scheduleShow(activity: Activity, rateFrom: String, delay: Long) {
    showRate(activity, rateFrom, delay, false)
}

fun showRate(activity: Activity, rateFrom: String, delay: Long, forced: Boolean) {
    if (activity.isFinishing) {
        return
    }
    if (forced) {
        RateDialog(activity).showFrom(rateFrom)
        LogUtils.logWarn(TAG, "强制弹窗")
        return
    }
    LogUtils.logWarn(TAG, "交互")
    if (reviewHandler.hasMessages(messageId)) {
        reviewHandler.removeMessages(messageId)
    }
    reviewHandler.rateFrom = rateFrom
    reviewHandler.setActivity(activity)
    reviewHandler.sendEmptyMessageDelayed(messageId, delay)
}
