/*
 * Mutable sample and run tables for one fragment of a media track, reused across fragments rather
 * than rebuilt. reset clears counts and flags between fragments, and allocateTables sizes the
 * tables for the coming sample and run counts. allocateEncryptionData must come before either
 * readEncryptionData overload, which fills the buffer it sized and clears the pending flag.
 */
package unnamed;

import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.IOException;

final class TrackFragment {
    public EncodedPacket encryptionBox;
    public boolean encryptionDataPending;
    public boolean encryptionDataPresent;
    public int encryptionDataSize;
    public ParsableByteArray encryptionData;
    public long auxiliaryDataPosition;
    public long baseDataPosition;
    public int sampleCount;
    public long dataPosition;
    public long[] sampleOffsets;
    public long[] sampleTimesUs;
    public boolean[] sampleIsSyncFrame;
    public boolean[] sampleEncrypted;
    public int[] sampleSizes;
    public long nextFragmentOffset;
    public int trunCount;
    public int[] trunSampleCounts;
    public int[] trunSizes;
    public MediaTrack track;

    public TrackFragment() {
    }

    /**
     * Clears counts and encryption flags only; the arrays and the encryption buffer stay allocated
     * for reuse.
     */
    public void reset() {
        this.sampleCount = 0;
        this.nextFragmentOffset = 0L;
        this.encryptionDataPresent = false;
        this.encryptionDataPending = false;
        this.encryptionBox = null;
    }

    public void allocateTables(int sampleCount, int trunCount) {
        this.sampleCount = sampleCount;
        this.trunCount = trunCount;
        // Arrays are replaced only when they are too short, so their lengths can exceed the
        // counts, and the count fields, not the array lengths, bound the valid entries.
        if(this.sampleSizes == null || this.sampleSizes.length < sampleCount) {
            this.sampleTimesUs = new long[sampleCount];
            this.sampleSizes = new int[sampleCount];
        }

        if(this.trunSampleCounts == null || this.trunSampleCounts.length < trunCount) {
            // grow with some headroom to avoid frequent reallocation
            int tableSize = trunCount * 125 / 100;
            this.trunSampleCounts = new int[tableSize];
            this.trunSizes = new int[tableSize];
            this.sampleOffsets = new long[tableSize];
            this.sampleIsSyncFrame = new boolean[tableSize];
            this.sampleEncrypted = new boolean[tableSize];
        }

    }

    public void allocateEncryptionData(int size) {
        // The buffer is replaced only when its limit is below size, and encryptionDataSize records
        // how many bytes the next read copies.
        if(this.encryptionData == null || this.encryptionData.limit() < size) {
            this.encryptionData = new ParsableByteArray(size);
        }

        this.encryptionDataSize = size;
        this.encryptionDataPresent = true;
        this.encryptionDataPending = true;
    }

    public void readEncryptionData(ExtractorInput input) throws IOException, InterruptedException {
        // Reads exactly encryptionDataSize bytes, then rewinds the buffer so that parsing starts
        // at offset zero.
        input.readFully(this.encryptionData.data, 0, this.encryptionDataSize);
        this.encryptionData.setPosition(0);
        this.encryptionDataPending = false;
    }

    public void readEncryptionData(ParsableByteArray source) {
        source.readBytes(this.encryptionData.data, 0, this.encryptionDataSize);
        this.encryptionData.setPosition(0);
        this.encryptionDataPending = false;
    }

    /**
     * The end offset is the start offset plus the size stored at the same index.
     */
    public long getSampleEndPosition(int index) {
        return this.sampleOffsets[index] + (long)this.trunSizes[index];
    }
}
