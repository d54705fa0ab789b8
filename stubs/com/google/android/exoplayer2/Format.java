// Stand-in for ExoPlayer's Format (ExoPlayer is not served): a media format, here only the text sample
// formats that unnamed/DefaultTsPayloadReaderFactory builds for closed captions.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.drm.DrmInitData;

/**
 * Keeps only the fields these text formats set; unlike ExoPlayer's Format, it has no equals or
 * hashCode, so two formats with equal fields still compare as different objects.
 */
public final class Format {
    public final String id;
    public final String sampleMimeType;
    public final String codecs;
    public final int bitrate;
    public final int selectionFlags;
    public final String language;
    public final int accessibilityChannel;
    public final DrmInitData drmInitData;

    private Format(String id, String sampleMimeType, String codecs, int bitrate, int selectionFlags,
                   String language, int accessibilityChannel, DrmInitData drmInitData) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.selectionFlags = selectionFlags;
        this.language = language;
        this.accessibilityChannel = accessibilityChannel;
        this.drmInitData = drmInitData;
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, String codecs, int bitrate,
                                                int selectionFlags, String language, DrmInitData drmInitData) {
        return createTextSampleFormat(id, sampleMimeType, codecs, bitrate, selectionFlags, language, -1, drmInitData);
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, String codecs, int bitrate,
                                                int selectionFlags, String language, int accessibilityChannel,
                                                DrmInitData drmInitData) {
        return new Format(id, sampleMimeType, codecs, bitrate, selectionFlags, language, accessibilityChannel,
                drmInitData);
    }
}
