/*
 * Lets a delegate condition run only after a time gate on the stored install time. The ntp flag
 * picks either the server-time key or the device-time key, and TimeChecker compares that time
 * against the configured timeout for this banner type and position.
 */
package unnamed;

import android.text.TextUtils;

import com.snail.utilsdk.LogUtils;
import com.st.basesdk.SdkManager;

public class InstallTimeCondition extends BaseCondition {
    public InstallTimeCondition(AdContext context, MessageData config, boolean ntp) {
        this(context, config, ntp, false);
    }

    public InstallTimeCondition(AdContext context, MessageData config, boolean ntp, boolean shortTime) {
        super(context, config, ntp, shortTime);
        timeout = config.getTimeout();
        timeKey = ntp ? "key_install_ntp_time" : "key_install_system_time";
    }

    @Override
    public boolean checkCondition() {
        // NTP-based keys require the server time; request it and fail until it is available.
        if (TextUtils.equals(timeKey, "key_install_ntp_time")
                && !SdkManager.getInstance().getNtpClient().hasServerTime()) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logDebug("AdModule", "没获取到服务器时间-----key===" + timeKey + "---position===" + position);
            }
            // Asks for server time and fails for now; a later check can pass once the time is
            // available.
            SdkManager.getInstance().getNtpClient().requestServerTime();
            return false;
        }
        // When debugging is enabled, step events are sent before and after the time check.
        if (debugEnabled) {
            EventTracker2.event("setep_2").send();
        }
        if (!TimeChecker.check(timeKey, timeout, bannerType, position)) {
            return false;
        }
        if (debugEnabled) {
            EventTracker2.event("setep_3").send();
        }
        return delegate.checkCondition();
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public void updateConfig(MessageData config) {
        // Only timeout is refreshed here; timeKey stays as set in the constructor.
        super.updateConfig(config);
        this.timeout = config.getTimeout();
    }
}
