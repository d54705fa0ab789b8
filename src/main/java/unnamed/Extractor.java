package unnamed;

import java.io.IOException;

public interface Extractor {
    /**
     * Reports whether the input appears to be in this format.
     */
    boolean sniff(ExtractorInput input) throws IOException, InterruptedException;

    void init(SectionInfo output);

    int read(ExtractorInput input, PositionHolder seekPosition) throws IOException, InterruptedException;

    void seek(long position, long timeUs);

    void release();
}
