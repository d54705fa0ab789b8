/*
 * Acts as a TrackOutput that throws away what it receives: sample bytes from the input or a buffer
 * are skipped instead of stored, and format and sample metadata are ignored.
 */
package unnamed;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.EOFException;
import java.io.IOException;

public final class ByteReaderSink implements TrackOutput {

  @Override
  public int readData(ExtractorInput input, int length, boolean allowEndOfInput)
      throws IOException, InterruptedException {
    // The skipped count may be less than length; callers use the returned value to track progress.
    int read = input.skip(length);
    if (read == C.RESULT_END_OF_INPUT) {
      if (allowEndOfInput) {
        return C.RESULT_END_OF_INPUT;
      }
      throw new EOFException();
    }
    return read;
  }

  @Override
  public void skipData(ParsableByteArray buffer, int size) {
    buffer.skipBytes(size);
  }

  @Override
  public void onFormat(Format format) {
    // Do nothing.
  }

  @Override
  public void outputSample(long timeUs, int flags, int size, int offset, byte[] encryptionKey) {
    // Do nothing.
  }

}
