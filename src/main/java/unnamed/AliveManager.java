package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.snail.statics.SnailStaticsAPI;
import com.snail.utilsdk.ActiveTimeHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports that the app is active when statistics start (first_active 1 on the first activation of
 * the install), then keeps reporting it is alive once every session timeout. Each named timer
 * sends an event of its name (id 112); the config's receiver hears of each.
 */
public class AliveManager {
    static final int ALIVE_EVENT_ID = 112;
    private final StaticsConfig config;
    /**
     * Timers post to the main looper, so every report after the first runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, AliveTimer> timers = new HashMap<>();

    public AliveManager(StaticsConfig config) {
        this.config = config;
    }

    public void start() {
        boolean first = ActiveTimeHelper.getActiveInfo(config.getContext(), System.currentTimeMillis()).consumeFirstFlag();
        // first_active is 1 only when consumeFirstFlag returned true.
        Event event = SnailStaticsAPI.sharedInstance().trackEvent(ALIVE_EVENT_ID, "active").put("first_active", first ? 1 : 0);
        event.send();
        ActivityEventListener receiver = config.getReceiver();
        if (receiver != null) {
            receiver.onActive(event);
        }
        // restart reports at once, so start sends both an active and an alive event.
        getTimer("alive").restart();
    }

    /**
     * One timer per name, created on first request; synchronized so two callers never create two
     * timers for the same name.
     */
    public synchronized AliveTimer getTimer(String name) {
        AliveTimer timer = timers.get(name);
        if (timer == null) {
            timer = new AliveTimer(name);
            timers.put(name, timer);
        }
        return timer;
    }

    public class AliveTimer implements Runnable {
        private final String name;

        AliveTimer(String name) {
            this.name = name;
        }

        /**
         * Reports now and again after every session timeout from now.
         */
        public void restart() {
            // Drops the pending run first, so a name keeps a single chain of reports; without
            // this, each restart would add another chain.
            handler.removeCallbacks(this);
            run();
        }

        @Override
        public void run() {
            SnailStaticsAPI api = SnailStaticsAPI.sharedInstance();
            // Without the API this returns before posting again, which ends the chain until the
            // next restart.
            if (api == null) {
                return;
            }
            Event event = api.trackEvent(ALIVE_EVENT_ID, name);
            event.send();
            ActivityEventListener receiver = config.getReceiver();
            if (receiver != null) {
                receiver.onAlive(event);
            }
            // Reschedules itself, so the name reports once every session timeout.
            handler.postDelayed(this, config.getSessionTimeoutMs());
        }
    }
}
