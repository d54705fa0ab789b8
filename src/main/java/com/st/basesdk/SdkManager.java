/*
 * Keeps one process-wide SdkManager whose NtpTime turns a single NTP answer into an offset from
 * the device clock. requestServerTime starts at most one request at a time and does nothing
 * without the ad SDK context. Until a request succeeds, hasServerTime is false and getServerTime
 * returns the plain device time, since the offset starts at zero.
 */
package com.st.basesdk;

import com.snail.utilsdk.NtpClient;
import com.st.adsdk.AdSdkContext;

/** The base SDK's services: the server (NTP) time that time-based ad conditions use. */
public class SdkManager {
    private static SdkManager instance;
    private final NtpTime ntpTime = new NtpTime();

    /** The server time, asked for through NtpClient; none until an answer came. */
    public static class NtpTime {
        private volatile long offset;
        private volatile boolean known;
        private volatile boolean requesting;

        public boolean hasServerTime() {
            return known;
        }

        public long getServerTime() {
            return System.currentTimeMillis() + offset;
        }

        public void requestServerTime() {
            if (requesting || AdSdkContext.getContext() == null) {
                return;
            }
            requesting = true;
            NtpClient.requestTime(AdSdkContext.getContext(), new NtpClient.Callback() {
                @Override
                public void onSuccess(long ntpTime) {
                    // For example, an NTP time of 1,000,500 with a device clock of 1,000,000 gives
                    // an offset of 500, which is added to every later device reading.
                    offset = ntpTime - System.currentTimeMillis();
                    known = true;
                    requesting = false;
                }

                @Override
                public void onFailure(long ntpTime) {
                    // A failure only clears the flag, so a later call can try again; any earlier
                    // offset stays in use.
                    requesting = false;
                }
            });
        }
    }

    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public NtpTime getNtpClient() {
        return ntpTime;
    }
}
