/*
 * Decodes DVB bitmap subtitles for ExoPlayer by passing each sample to a DvbParser sized from the
 * stream's initialization data. The parser lives as long as the decoder, and its state carries
 * across samples until a reset.
 */
package unnamed;

import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.SubtitleDecoderException;
import com.google.android.exoplayer2.text.dvb.DvbParser;
import com.google.android.exoplayer2.text.dvb.DvbSubtitle;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.util.List;

public final class DvbSubtitleDecoder extends com.google.android.exoplayer2.text.SimpleSubtitleDecoder {

  private final DvbParser bitmapDecoder;

  public DvbSubtitleDecoder(List<byte[]> initializationData) {
    super("DvbDecoder");
    // The first initialization entry holds the horizontal and vertical resolution.
    ParsableByteArray data =
        new ParsableByteArray(initializationData.get(0));
    // Each readUnsignedShort consumes two bytes, so the first entry must hold at least four bytes:
    // width, then height.
    int horizontalRes = data.readUnsignedShort();
    int verticalRes = data.readUnsignedShort();
    bitmapDecoder = new DvbParser(horizontalRes, verticalRes);
  }

  @Override
  protected Subtitle decode(byte[] data, int size, boolean reset)
      throws SubtitleDecoderException {
    return decodeBytes(data, size, reset);
  }

  protected DvbSubtitle decodeBytes(byte[] data, int size, boolean reset) {
    // Clears the parser's carried-over state before this sample when the caller signals a
    // discontinuity.
    if (reset) {
      bitmapDecoder.reset();
    }
    // Wraps the parsed cues for this sample in a DvbSubtitle.
    return new DvbSubtitle(bitmapDecoder.decode(data, size));
  }

}
