package unnamed;

import com.google.android.exoplayer2.text.SubtitleDecoderException;

import java.util.List;

public final class DvbSubtitleDecoder extends com.google.android.exoplayer2.text.oTyULB {

  private final DvbParser bitmapDecoder;

  /**
   * initializationData must have at least one entry. An empty list throws
   * IndexOutOfBoundsException at get(0).
   */
  public DvbSubtitleDecoder(List<byte[]> initializationData) {
    super("DvbDecoder");
    // The first initialization entry holds the horizontal and vertical resolution.
    com.google.android.exoplayer2.util.dzAiYI data =
        new com.google.android.exoplayer2.util.dzAiYI(initializationData.get(0));
    int horizontalRes = data.LgsfnC();
    int verticalRes = data.LgsfnC();
    bitmapDecoder = new DvbParser(horizontalRes, verticalRes);
  }

  /**
   * Delegates to decodeBytes, which returns the more specific DvbSubtitle type.
   */
  @Override
  protected com.google.android.exoplayer2.text.aIALOa LTJtFO(byte[] data, int size, boolean reset)
      throws SubtitleDecoderException {
    return decodeBytes(data, size, reset);
  }

  protected DvbSubtitle decodeBytes(byte[] data, int size, boolean reset) {
    // When reset is true, the parser is reset before this packet is decoded.
    if (reset) {
      bitmapDecoder.reset();
    }
    return new DvbSubtitle(bitmapDecoder.decode(data, size));
  }

}
