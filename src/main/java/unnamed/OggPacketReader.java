/*
 * Reassembles Ogg packets from pages. Each readPacket call reads page headers and segment data
 * until packetBuffer holds one whole packet, following the page's lacing values, where a lace of
 * 255 means the packet goes on. readPosition carries the next segment index across calls and
 * pages, with -1 meaning a new page header must be read first. computeLacingSize reports how many
 * laces it consumed through the lacingIndex field. Call reset before reading from a new input
 * position, since these fields and the buffer carry over between calls.
 */
package unnamed;

import com.google.android.exoplayer2.extractor.ogg.OggPageHeader;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.IOException;
import java.util.Arrays;

final class OggPacketReader {
    private int lacingIndex;
    private int readPosition = -1;
    private final OggPageHeader pageHeader = new OggPageHeader();
    /**
     * Starts at 65025 bytes, the largest page body Ogg allows (255 segments of 255 bytes); it
     * grows when a packet spans pages.
     */
    private final ParsableByteArray packetBuffer = new ParsableByteArray(new byte[65025], 0);
    private boolean packetComplete;

    OggPacketReader() {
    }

    public void reset() {
        this.pageHeader.reset();
        this.packetBuffer.reset();
        this.readPosition = -1;
        this.packetComplete = false;
    }

    public boolean readPacket(ExtractorInput input) throws IOException, InterruptedException {
        Assertions.checkState(input != null);
        if (this.packetComplete) {
            this.packetComplete = false;
            this.packetBuffer.reset();
        }
        while (!this.packetComplete) {
            int i = this.readPosition;
            if (i < 0) {
                if (!this.pageHeader.populate(input, true)) {
                    return false;
                }
                int segmentIndex = 0;
                int skipBytes = this.pageHeader.headerSize;
                // Skip the rest of a packet continued from the previous page
                if ((this.pageHeader.type & 1) == 1 && this.packetBuffer.limit() == 0) {
                    // Header type bit 1 marks a page that continues an earlier packet; with
                    // nothing buffered, that tail is useless, so its bytes are skipped and reading
                    // starts at the segment after it.
                    skipBytes += computeLacingSize(0);
                    segmentIndex = 0 + this.lacingIndex;
                }
                input.skipFully(skipBytes);
                this.readPosition = segmentIndex;
            }
            int size = computeLacingSize(this.readPosition);
            int nextSegmentIndex = this.readPosition + this.lacingIndex;
            if (size > 0) {
                if (this.packetBuffer.capacity() < this.packetBuffer.limit() + size) {
                    ParsableByteArray array = this.packetBuffer;
                    array.data = Arrays.copyOf(array.data, this.packetBuffer.limit() + size);
                }
                input.readFully(this.packetBuffer.data, this.packetBuffer.limit(), size);
                ParsableByteArray array = this.packetBuffer;
                array.setLimit(array.limit() + size);
                boolean complete = true;
                // Example: laces [255, 100, 50] read from index 0 give size 355 and
                // nextSegmentIndex 2, and since laces[1] is 100 the packet is complete. A run
                // [255, 255] that ends the page leaves the packet incomplete, so the next page's
                // data is appended to it.
                if (this.pageHeader.laces[nextSegmentIndex - 1] == 255) {
                    complete = false;
                }
                this.packetComplete = complete;
            }
            if (nextSegmentIndex == this.pageHeader.pageSegmentCount) {
                nextSegmentIndex = -1;
            }
            this.readPosition = nextSegmentIndex;
        }
        return true;
    }

    public OggPageHeader getPageHeader() {
        return this.pageHeader;
    }

    public ParsableByteArray getPacketBuffer() {
        return this.packetBuffer;
    }

    /**
     * Does nothing when the array is already 65025 long. Otherwise it resizes the array to at
     * least 65025 bytes and never below limit().
     */
    public void trimPacketBuffer() {
        if (this.packetBuffer.data.length == 65025) {
            return;
        }
        ParsableByteArray array = this.packetBuffer;
        array.data = Arrays.copyOf(array.data, Math.max(65025, this.packetBuffer.limit()));
    }

    private int computeLacingSize(int startSegmentIndex) {
        int remainingScanLength;
        this.lacingIndex = 0;
        int packetSize = 0;
        int lacingBytes = 0;
        do {
            remainingScanLength = this.pageHeader.pageSegmentCount;
            if (this.lacingIndex + startSegmentIndex >= remainingScanLength) {
                break;
            }
            int[] laces = this.pageHeader.laces;
            int i = this.lacingIndex;
            this.lacingIndex = i + 1;
            lacingBytes = laces[startSegmentIndex + i];
            packetSize += lacingBytes;
        } while (lacingBytes == 255);
        return packetSize;
    }
}
