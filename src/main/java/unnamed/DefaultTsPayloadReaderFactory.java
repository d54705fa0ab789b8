package unnamed;

import android.util.SparseArray;

import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DefaultTsPayloadReaderFactory implements SectionReader.Factory {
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
        // Unless flag 32 is set, an empty list falls back to one CEA-608 format, used when no
        // caption service descriptor is present.
        if(!this.isFlagSet(32)) {
            if(closedCaptionFormats.isEmpty()) {
                formats = Collections.singletonList(Format.LTJtFO(null, "application/cea-608", null, -1, 0, null, null));
            }
        }

        this.closedCaptionFormats = formats;
    }

    @Override
    public SparseArray<SectionReader> createInitialPayloadReaders() {
        return new SparseArray<>();
    }

    @Override
    public SectionReader createPayloadReader(int streamType, SectionReader.EsInfo esInfo) {
        // Flags 2, 4 and 16 each suppress one reader here; those types and unknown types yield
        // null.
        switch(streamType) {
            case 2:
                return new PesReader(new Mpeg2VideoReader());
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

                // Flags 1 and 8 are passed through to the H.264 reader unchanged.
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

                return new PsiSectionReader(new Scte35Reader());
            default:
                return null;
        }
    }

    private CaptionServiceReader buildCaptionReader(SectionReader.EsInfo esInfo) {
        // With flag 32 set, descriptors are ignored and the configured formats are used as given.
        if(this.isFlagSet(32)) {
            return new CaptionServiceReader(this.closedCaptionFormats);
        } else {
            com.google.android.exoplayer2.util.dzAiYI descriptorData = new com.google.android.exoplayer2.util.dzAiYI(esInfo.descriptorBytes);
            List<Format> defaultFormats = this.closedCaptionFormats;

            List<Format> formats;
            List<Format> nextFormats;
            // Descriptors are read as tag, length and body until no bytes remain.
            for(formats = defaultFormats; descriptorData.NOOEYa() > 0; formats = nextFormats) {
                int descriptorTag = descriptorData.CFChBu();
                int descriptorLength = descriptorData.CFChBu();
                // Taken right after tag and length, so every body is skipped in full however much
                // of it was read; e.g. position 10 and length 6 give 16.
                int nextDescriptorPosition = descriptorData.LSutru() + descriptorLength;
                nextFormats = formats;
                // caption service descriptor
                if(descriptorTag == 134) {
                    List<Format> serviceFormats = new ArrayList<>();
                    // Low five bits give the service count, 0 to 31; zero yields an empty list
                    // that still replaces the defaults.
                    int serviceCount = descriptorData.CFChBu() & 31;

                    for(int service = 0; service < serviceCount; ++service) {
                        String language = descriptorData.aIALOa(3);
                        int serviceFlags = descriptorData.CFChBu();
                        boolean isDigital;
                        // Top bit set marks a CEA-708 service, whose channel comes from the low
                        // six bits.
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

                        serviceFormats.add(Format.LTJtFO(null, mimeType, null, -1, 0, language, accessibilityChannel, null));
                        descriptorData.LSutru(2);
                    }

                    // A later caption service descriptor replaces earlier results, so the last one
                    // wins.
                    nextFormats = serviceFormats;
                }

                descriptorData.oTyULB(nextDescriptorPosition);
            }

            return new CaptionServiceReader(formats);
        }
    }

    private boolean isFlagSet(int flag) {
        boolean isSet;
        // True when any bit of the given mask is set.
        if((this.flags & flag) != 0) {
            isSet = true;
        } else {
            isSet = false;
        }

        return isSet;
    }
}
