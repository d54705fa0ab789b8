package com.snail.utilsdk;

import android.content.Context;
import android.os.SystemClock;

import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

/**
 * SNTP client (RFC 4330) for the time server named in the app config, section "ntp"
 * {"host", "port"}.
 */
public class NtpClient {

    public interface Callback {
        void onSuccess(long ntpTime);

        /**
         * ntpTime is 0: no time was received.
         */
        void onFailure(long ntpTime);
    }

    /**
     * Bounds only the wait for the reply; the name lookup and the send are not limited by it.
     */
    private static final int TIMEOUT_MS = 5000;
    private static final int PACKET_SIZE = 48;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    /**
     * Seconds from 1900-01-01 (NTP era) to 1970-01-01.
     */
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    /**
     * Asks the server on a new thread and calls back on that thread with the server's time in
     * milliseconds since 1970, corrected by half the round trip.
     */
    public static void requestTime(Context context, final Callback callback) {
        JSONObject config = ConfigUtils.getConfig(context);
        final JSONObject ntp = config == null ? null : config.optJSONObject("ntp");
        new Thread(new Runnable() {
            @Override
            public void run() {
                long time = 0;
                if (ntp != null) {
                    // A missing host gives "", which query answers with 0; 123 is the standard NTP
                    // port.
                    time = query(ntp.optString("host", ""), ntp.optInt("port", 123));
                }
                if (time > 0) {
                    callback.onSuccess(time);
                } else {
                    callback.onFailure(0);
                }
            }
        }, "NtpClient").start();
    }

    public static Date toDate(long time) {
        return new Date(time);
    }

    /**
     * One SNTP exchange; 0 on any failure.
     */
    static long query(String host, int port) {
        if (host.length() == 0) {
            return 0;
        }
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(TIMEOUT_MS);
            byte[] buffer = new byte[PACKET_SIZE];
            // LI 0, version 3, mode 3 (client).
            buffer[0] = 0x1B;
            InetAddress address = InetAddress.getByName(host);
            // elapsedRealtime is monotonic, so a wall clock change during the exchange does not
            // distort the round trip.
            long requestTicks = SystemClock.elapsedRealtime();
            socket.send(new DatagramPacket(buffer, buffer.length, address, port));
            // Reuses the request buffer: the reply overwrites it, and the timestamp is read from
            // there.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            // A shorter reply does not reach the transmit timestamp at bytes 40 to 47.
            if (response.getLength() < PACKET_SIZE) {
                return 0;
            }
            long transmitTime = readTimestamp(buffer, TRANSMIT_TIME_OFFSET);
            // Half the round trip stands in for the reply's travel time: an 80 ms round trip adds
            // 40 ms.
            return transmitTime + (responseTicks - requestTicks) / 2;
        } catch (IOException e) {
            return 0;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * An NTP timestamp (32-bit seconds since 1900, 32-bit fraction) in milliseconds since 1970.
     */
    static long readTimestamp(byte[] buffer, int offset) {
        long seconds = readUnsigned32(buffer, offset);
        long fraction = readUnsigned32(buffer, offset + 4);
        // seconds 2208988801 gives 1000 ms, and fraction 0x40000000 adds 250 ms; fraction * 1000
        // stays below 2^42, so a long does not overflow.
        return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000L / 0x100000000L;
    }

    private static long readUnsigned32(byte[] buffer, int offset) {
        // & 0xFFL removes the sign of Java bytes, so a byte 0xFF reads as 255, not -1.
        return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
                | ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
    }
}
