// Stand-in for ExoPlayer's TsPayloadReader (ExoPlayer is not served): a reader of one MPEG-TS stream's payload,
// with the factory that unnamed/DefaultTsPayloadReaderFactory implements and the stream info it is given.
package com.google.android.exoplayer2.extractor.ts;

import android.util.SparseArray;

import java.util.List;

/**
 * There is no init, seek or consume here, unlike ExoPlayer's TsPayloadReader.
 */
public interface TsPayloadReader {

    interface Factory {
        SparseArray<TsPayloadReader> createInitialPayloadReaders();

        TsPayloadReader createPayloadReader(int streamType, EsInfo esInfo);
    }

    /** An elementary stream as the program map table describes it. */
    final class EsInfo {
        public final String language;
        public final List<DvbSubtitleInfo> descriptors;
        public final byte[] descriptorBytes;

        public EsInfo(String language, List<DvbSubtitleInfo> descriptors, byte[] descriptorBytes) {
            this.language = language;
            this.descriptors = descriptors;
            this.descriptorBytes = descriptorBytes;
        }
    }

    /** A DVB subtitle descriptor of a stream. */
    final class DvbSubtitleInfo {
    }

    /** Hands out the track ids of a stream's readers. */
    final class TrackIdGenerator {
    }
}
