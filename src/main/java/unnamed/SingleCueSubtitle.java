/*
 * Presents a fixed cue list, empty for EMPTY and one cue otherwise, as a subtitle with a single
 * event at time 0: negative times show nothing, and every time from 0 on shows the list.
 */
package unnamed;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Assertions;

import java.util.Collections;
import java.util.List;

/* Subtitle implementation containing a single cue. */
final class SingleCueSubtitle implements Subtitle {

    public static final SingleCueSubtitle EMPTY = new SingleCueSubtitle();

    private final List<Cue> cues;

    public SingleCueSubtitle(Cue cue) {
        this.cues = Collections.singletonList(cue);
    }

    private SingleCueSubtitle() {
        cues = Collections.emptyList();
    }

    @Override
    public long getEventTime(int eventTimeIndex) {
        Assertions.checkArgument(eventTimeIndex == 0);
        return 0;
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        return timeUs >= 0 ? cues : Collections.emptyList();
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        // Before time 0 the single event, index 0, is still ahead; from 0 on none is left, which
        // -1 reports.
        return timeUs < 0 ? 0 : -1;
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }

}
