/*
 * Holds the rate-prompt settings: parseJSON copies integers out of a non-empty JSON object and
 * keeps that object, so toJSON hands back exactly what was parsed.
 */
package com.module.rate

import com.snail.utilsdk.LogUtils
import org.json.JSONObject
import unnamed.DataContainer

private const val TAG = "GpReview"

class RateBean : DataContainer<RateBean> {
    var configureId = 0
        private set
    var funSwitch = 0
    var funRateTime = 0
    var funRateAgain = 0
    var funRateTop = 0
    var funRatePpportunity = 0
    private var jsonObject: JSONObject? = null
    override fun getData(): RateBean {
        return RateBean()
    }

    override fun toJSON(): JSONObject? {
       return jsonObject
    }

    override fun parseJSON(data: JSONObject?) {
        // Null or empty input changes nothing, so every field keeps its earlier value.
        if (data != null && data.length() > 0) {
            jsonObject = data
            configureId = data.optInt("configure_id", 0)
            funSwitch = data.optInt("ad_switch", 0)
            funRateTime = data.optInt("fun_ratetime", 0)
            funRateAgain = data.optInt("fun_rateagain",0)
            // A missing key gives 2, so two refusals stop the prompt, while an unparsed bean keeps
            // 0.
            funRateTop = data.optInt("fun_ratetop",2)
            funRatePpportunity = data.optInt("fun_ratetimes",0)
            LogUtils.logWarn(TAG, "data:$data")
        }
    }
}
