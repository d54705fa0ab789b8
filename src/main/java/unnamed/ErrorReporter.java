package unnamed;

import com.snail.statics.SnailStaticsAPI;

/**
 * Reports a failed config request (the server ids asked for and the HTTP status) as a stats event.
 */
public class ErrorReporter {

    public static void report(String message, String serverIds, String code) {
        // Uses id 513, not the 512 of EventTracker2 events. All three values go as strings.
        SnailStaticsAPI.sharedInstance().trackEvent513("ab_request_error")
                .put("msg", message)
                .put("server_id", serverIds)
                .put("error_code", code)
                .send();
    }
}
