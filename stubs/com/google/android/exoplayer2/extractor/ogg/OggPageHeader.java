// Stand-in for ExoPlayer's OggPageHeader (ExoPlayer is not served): reads an Ogg page header (27 bytes, then the
// lacing values) by peeking; used by unnamed/OggPacketReader and unnamed/OggSeeker.
package com.google.android.exoplayer2.extractor.ogg;

import java.io.IOException;

import unnamed.ExtractorInput;

public final class OggPageHeader {
    private static final int HEADER_SIZE = 27;

    /**
     * Unlike ExoPlayer's OggPageHeader, this one keeps no revision, stream serial number, page
     * sequence number or checksum.
     */
    public int type;
    public long granulePosition;
    public int pageSegmentCount;
    public int headerSize;
    public int bodySize;
    public final int[] laces = new int[255];

    private final byte[] scratch = new byte[255];

    public void reset() {
        type = 0;
        granulePosition = 0;
        pageSegmentCount = 0;
        headerSize = 0;
        bodySize = 0;
    }

    /**
     * Peeks the header at the input's peek position. Returns false at the end of the input or on a header that is
     * not an Ogg page of version 0 when quiet, else throws.
     */
    public boolean populate(ExtractorInput input, boolean quiet) throws IOException, InterruptedException {
        reset();
        byte[] header = new byte[HEADER_SIZE];
        if (input.getLength() != -1 && input.getLength() - input.getPeekPosition() < HEADER_SIZE
                || !input.peekAllowEnd(header, 0, HEADER_SIZE, true)) {
            if (quiet) {
                return false;
            }
            throw new java.io.EOFException();
        }
        if (header[0] != 'O' || header[1] != 'g' || header[2] != 'g' || header[3] != 'S' || header[4] != 0) {
            if (quiet) {
                return false;
            }
            throw new IOException("not an Ogg page");
        }
        type = header[5] & 0xFF;
        granulePosition = 0;
        for (int i = 13; i >= 6; i--) {
            granulePosition = granulePosition << 8 | (header[i] & 0xFF);
        }
        pageSegmentCount = header[26] & 0xFF;
        headerSize = HEADER_SIZE + pageSegmentCount;
        input.peekFully(scratch, 0, pageSegmentCount);
        for (int i = 0; i < pageSegmentCount; i++) {
            laces[i] = scratch[i] & 0xFF;
            bodySize += laces[i];
        }
        return true;
    }
}
