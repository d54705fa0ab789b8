/*
 * Holds track groups, track selections, a period uid and renderer configurations for one period.
 * It can check, index by index, whether another holder's selections and configurations are equal.
 */
package unnamed;

import com.google.android.exoplayer2.RendererConfiguration;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.Util;

public final class PeriodHolder {

    public final Object periodUid;
    public final TrackGroupArray mediaPeriod;
    public final TrackSelectionArray trackSelectorResult;
    public final RendererConfiguration[] sampleStreams;

    public PeriodHolder(TrackGroupArray mediaPeriod, TrackSelectionArray trackSelectorResult, Object periodUid,
                        RendererConfiguration[] sampleStreams) {
        this.mediaPeriod = mediaPeriod;
        this.trackSelectorResult = trackSelectorResult;
        this.periodUid = periodUid;
        this.sampleStreams = sampleStreams;
    }

    /**
     * Returns whether this holder is equivalent to another one at every index.
     *
     * @param other The other holder.
     * @return Whether this holder is equivalent to the other one.
     */
    public boolean isEquivalentTo(PeriodHolder other) {
        if (other == null) {
            return false;
        }
        // Loops over this holder's selection length only. The other holder and both sampleStreams
        // arrays need at least that many entries. periodUid is not compared.
        for (int i = 0; i < trackSelectorResult.length; i++) {
            if (!isEquivalentAt(other, i)) {
                return false;
            }
        }
        return true;
    }

    public boolean isEquivalentAt(PeriodHolder other, int index) {
        if (other == null) {
            return false;
        }
        // Util.areEqual counts two nulls as equal, so a disabled index in both holders matches.
        return Util.areEqual(trackSelectorResult.get(index), other.trackSelectorResult.get(index))
                && Util.areEqual(sampleStreams[index], other.sampleStreams[index]);
    }

}
