/*
 * Implements ExoPlayer's Subtitle over a list of WebVTT cues. The constructor records each cue's
 * start and end times. A sorted copy of all those times is the event timeline behind
 * getNextEventTimeIndex, getEventTimeCount and getEventTime. getCues scans the unsorted pairs for
 * the cues active at a time and merges the active cues that report isNormalCue into one text cue.
 */
package unnamed;

import android.text.SpannableStringBuilder;

import com.google.android.exoplayer2.text.webvtt.WebvttCue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class SubtitleCueList implements com.google.android.exoplayer2.text.Subtitle {

    private final int cueCount;
    private final List<WebvttCue> cues;
    private final long[] sortedTimesUs;
    private final long[] timesUs;

    public SubtitleCueList(List<WebvttCue> cues) {
        super();
        this.cues = cues;
        cueCount = cues.size();
        // Cue i keeps its start at index 2i and its end at 2i+1, so getCues can pair them without
        // sorting.
        timesUs = new long[cueCount * 2];
        for (int i = 0; i < cueCount; ++i) {
            final WebvttCue cue = cues.get(i);
            int arrayIndex = i * 2;
            timesUs[arrayIndex] = cue.startTime;
            timesUs[arrayIndex + 1] = cue.endTime;
        }
        // Sorted separately so timesUs keeps each cue's pairs; duplicates stay, giving exactly two
        // events per cue.
        sortedTimesUs = Arrays.copyOf(timesUs, timesUs.length);
        Arrays.sort(sortedTimesUs);
    }

    @Override
    public int getNextEventTimeIndex(final long timeUs) {
        // Finds the first time strictly greater than timeUs; past the end it gives -1. Example:
        // [0, 1000, 1000, 2000] with timeUs 1000 returns 3.
        final int index = com.google.android.exoplayer2.util.Util.binarySearchCeil(sortedTimesUs, timeUs, false, false);
        return index < sortedTimesUs.length ? index : -1;
    }

    @Override
    public int getEventTimeCount() {
        return sortedTimesUs.length;
    }

    @Override
    public long getEventTime(final int index) {
        com.google.android.exoplayer2.util.Assertions.checkArgument(index >= 0);
        com.google.android.exoplayer2.util.Assertions.checkArgument(index < sortedTimesUs.length);
        return sortedTimesUs[index];
    }

    /**
     * A cue is active when start <= timeUs < end. Non-normal cues are added in list order. Active
     * normal cues are joined with newlines into one new cue, added last. Example: normal A and B
     * plus non-normal X give [X, "A\nB"]. No active cues return an empty list.
     */
    @Override
    public List<com.google.android.exoplayer2.text.Cue> getCues(final long timeUs) {
        List<com.google.android.exoplayer2.text.Cue> list = null;
        WebvttCue firstNonTextCue = null;
        SpannableStringBuilder textBuilder = null;
        for (int i = 0; i < cueCount; ++i) {
            final long[] arr = timesUs;
            final int index = i * 2;
            if (arr[index] <= timeUs && timeUs < arr[index + 1]) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                final WebvttCue cue = cues.get(i);
                if (cue.isNormalCue()) {
                    if (firstNonTextCue == null) {
                        firstNonTextCue = cue;
                    }
                    else if (textBuilder == null) {
                        textBuilder = new SpannableStringBuilder();
                        textBuilder.append(firstNonTextCue.text)
                                .append("\n")
                                .append(cue.text);
                    }
                    else {
                        textBuilder.append("\n").append(cue.text);
                    }
                }
                else {
                    list.add(cue);
                }
            }
        }
        // A single normal cue is added as the original object; only two or more get a new merged
        // cue.
        if (textBuilder != null) {
            list.add(new WebvttCue(textBuilder));
        }
        else if (firstNonTextCue != null) {
            list.add(firstNonTextCue);
        }
        return (list != null) ? list : Collections.emptyList();
    }
}
