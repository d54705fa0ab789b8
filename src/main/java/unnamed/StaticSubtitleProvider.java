package unnamed;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Assertions;

import java.util.Collections;
import java.util.List;

/**
 * A {@link Subtitle} that provides a fixed list of cues.
 */
/* package */ final class StaticSubtitleProvider implements Subtitle {

    private final List<Cue> cues;

    /**
     * Constructs a subtitle provider from a single static list of cues.
     *
     * @param cues The cues.
     */
    public StaticSubtitleProvider(List<Cue> cues) {
        this.cues = Collections.unmodifiableList(cues);
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        // Cues are shown for any time at or after 0. A negative time yields an empty list.
        return timeUs >= 0 ? cues : Collections.<Cue>emptyList();
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        // The only event is at time 0. Before it the next event is index 0; from 0 on, -1 means no
        // further events.
        return timeUs < 0 ? 0 : -1;
    }

    @Override
    public long getEventTime(int index) {
        // Index 0 is the only valid event index.
        Assertions.checkArgument(index == 0);
        return 0;
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }
}
