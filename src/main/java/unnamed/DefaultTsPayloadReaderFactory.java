/*
 * Chooses an ExoPlayer payload reader for each transport-stream elementary stream type, and builds
 * the caption reader that the H.264 and H.265 readers receive. An int bit mask given at
 * construction turns some stream types off and controls how caption formats are chosen. Caption
 * formats come either from the list fixed at construction or, per stream, from a caption
 * descriptor in that stream's descriptor bytes. createInitialPayloadReaders returns an empty
 * array, so no readers exist before streams are reported.
 */
package unnamed;

import android.util.SparseArray;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.ts.Ac3Reader;
import com.google.android.exoplayer2.extractor.ts.AdtsReader;
import com.google.android.exoplayer2.extractor.ts.DtsReader;
import com.google.android.exoplayer2.extractor.ts.DvbSubtitleReader;
import com.google.android.exoplayer2.extractor.ts.H262Reader;
import com.google.android.exoplayer2.extractor.ts.H264Reader;
import com.google.android.exoplayer2.extractor.ts.H265Reader;
import com.google.android.exoplayer2.extractor.ts.Id3Reader;
import com.google.android.exoplayer2.extractor.ts.MpegAudioReader;
import com.google.android.exoplayer2.extractor.ts.PesReader;
import com.google.android.exoplayer2.extractor.ts.SectionReader;
import com.google.android.exoplayer2.extractor.ts.SeiReader;
import com.google.android.exoplayer2.extractor.ts.SpliceInfoSectionReader;
import com.google.android.exoplayer2.extractor.ts.TsPayloadReader;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DefaultTsPayloadReaderFactory implements TsPayloadReader.Factory {
    /**
     * Empty only when bit 32 is set and an empty list was passed. Under bit 32 it is used as is;
     * otherwise it is the fallback for streams without a caption descriptor.
     */
    private final List<Format> closedCaptionFormats;
    private final int flags;

    public DefaultTsPayloadReaderFactory() {
        this(0);
    }

    public DefaultTsPayloadReaderFactory(int flags) {
        this(flags, Collections.emptyList());
    }

    public DefaultTsPayloadReaderFactory(int flags, List<Format> closedCaptionFormats) {
        this.flags = flags;
        List<Format> formats = closedCaptionFormats;
        // Without bit 32 and with no formats given, a single CEA-608 text format is used, so the
        // default case still has a caption track.
        if(!this.isFlagSet(32)) {
            if(closedCaptionFormats.isEmpty()) {
                formats = Collections.singletonList(Format.createTextSampleFormat(null, "application/cea-608", null, -1, 0, null, null));
            }
        }

        this.closedCaptionFormats = formats;
    }

    @Override
    public SparseArray<TsPayloadReader> createInitialPayloadReaders() {
        return new SparseArray<>();
    }

    @Override
    public TsPayloadReader createPayloadReader(int streamType, TsPayloadReader.EsInfo esInfo) {
        // Each case wraps an elementary-stream reader in a PesReader, except type 134, which gets
        // a section reader. Bits 2, 4 and 16 disable the types that check them, and disabled or
        // unlisted types return null.
        switch(streamType) {
            case 2:
                return new PesReader(new H262Reader());
            case 3:
            case 4:
                return new PesReader(new MpegAudioReader(esInfo.language));
            case 15:
                if(this.isFlagSet(2)) {
                    return null;
                }

                return new PesReader(new AdtsReader(false, esInfo.language));
            case 21:
                return new PesReader(new Id3Reader());
            case 27:
                if(this.isFlagSet(4)) {
                    return null;
                }

                // The H.264 reader also takes bits 1 and 8 as its two boolean options.
                return new PesReader(new H264Reader(this.buildCaptionReader(esInfo), this.isFlagSet(1), this.isFlagSet(8)));
            case 36:
                return new PesReader(new H265Reader(this.buildCaptionReader(esInfo)));
            case 89:
                return new PesReader(new DvbSubtitleReader(esInfo.descriptors));
            case 129:
            case 135:
                return new PesReader(new Ac3Reader(esInfo.language));
            case 130:
            case 138:
                return new PesReader(new DtsReader(esInfo.language));
            case 134:
                if(this.isFlagSet(16)) {
                    return null;
                }

                return new SectionReader(new SpliceInfoSectionReader());
            default:
                return null;
        }
    }

    /**
     * Under bit 32 the fixed formats are used and no descriptors are read. Otherwise descriptors
     * are walked as tag, length and body. Each caption descriptor replaces the running list with
     * its own services, so the last one wins, and a stream with none keeps the constructor's list.
     */
    private SeiReader buildCaptionReader(TsPayloadReader.EsInfo esInfo) {
        if(this.isFlagSet(32)) {
            return new SeiReader(this.closedCaptionFormats);
        } else {
            ParsableByteArray descriptorData = new ParsableByteArray(esInfo.descriptorBytes);
            List<Format> defaultFormats = this.closedCaptionFormats;

            List<Format> formats;
            List<Format> nextFormats;
            for(formats = defaultFormats; descriptorData.bytesLeft() > 0; formats = nextFormats) {
                int descriptorTag = descriptorData.readUnsignedByte();
                int descriptorLength = descriptorData.readUnsignedByte();
                int nextDescriptorPosition = descriptorData.getPosition() + descriptorLength;
                nextFormats = formats;
                // caption service descriptor
                if(descriptorTag == 134) {
                    List<Format> serviceFormats = new ArrayList<>();
                    // The low five bits give the service count, and each service takes six bytes:
                    // a three-character language, a flags byte and two skipped bytes. For example,
                    // a first byte of 0xE2 gives 0xE2 & 31 = 2 services.
                    int serviceCount = descriptorData.readUnsignedByte() & 31;

                    for(int service = 0; service < serviceCount; ++service) {
                        String language = descriptorData.readString(3);
                        int serviceFlags = descriptorData.readUnsignedByte();
                        boolean isDigital;
                        // A set top bit selects CEA-708 with the low six bits as the channel, so
                        // flags 0x85 give 0x85 & 63 = 5; a clear top bit selects CEA-608 on
                        // channel 1.
                        if((serviceFlags & 128) != 0) {
                            isDigital = true;
                        } else {
                            isDigital = false;
                        }

                        String mimeType;
                        int accessibilityChannel;
                        if(isDigital) {
                            mimeType = "application/cea-708";
                            accessibilityChannel = serviceFlags & 63;
                        } else {
                            mimeType = "application/cea-608";
                            accessibilityChannel = 1;
                        }

                        serviceFormats.add(Format.createTextSampleFormat(null, mimeType, null, -1, 0, language, accessibilityChannel, null));
                        descriptorData.skipBytes(2);
                    }

                    nextFormats = serviceFormats;
                }

                // Jumping to the position computed from the length keeps parsing aligned whatever
                // the body held, including bodies of other tags that were never read.
                descriptorData.setPosition(nextDescriptorPosition);
            }

            return new SeiReader(formats);
        }
    }

    /**
     * True when any bit of the given mask is set in the constructor's flags.
     */
    private boolean isFlagSet(int flag) {
        boolean isSet;
        if((this.flags & flag) != 0) {
            isSet = true;
        } else {
            isSet = false;
        }

        return isSet;
    }
}
