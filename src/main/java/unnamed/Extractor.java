/*
 * Contract for a media container reader: sniff the input, attach an output, read with a
 * PositionHolder for seek requests, seek, and release.
 */
package unnamed;

import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;

import java.io.IOException;

public interface Extractor {
    boolean sniff(ExtractorInput input) throws IOException, InterruptedException;

    void init(ExtractorOutput output);

    int read(ExtractorInput input, PositionHolder seekPosition) throws IOException, InterruptedException;

    void seek(long position, long timeUs);

    void release();
}
