package unnamed;

import com.snail.statics.SnailStaticsAPI;

/**
 * Times how long a page is shown: start() when it shows, stop() when it goes; each stop records
 * the page's timer event (named after the page, id 512) with event_duration in ms.
 */
public class PageTracker {
    private final String pageName;
    private StaticsEvent timer;

    public PageTracker(String pageName) {
        this.pageName = pageName;
    }

    public void start() {
        SnailStaticsAPI api = SnailStaticsAPI.sharedInstance();
        // A second start while timing is ignored, so the running timer is not replaced. Without
        // the statistics API nothing is timed, and stop does nothing.
        if (timer != null || api == null) {
            return;
        }
        timer = api.trackTimer512(pageName);
        timer.resumeTimer();
    }

    public void stop() {
        if (timer == null) {
            return;
        }
        timer.pauseTimer();
        timer.finish();
        // Cleared so that the next start opens a new timer and a repeated stop does nothing.
        timer = null;
    }
}
