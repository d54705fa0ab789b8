package unnamed;

import com.google.android.exoplayer2.text.SubtitleDecoderException;
import com.google.android.exoplayer2.util.Assertions;

import java.util.LinkedList;
import java.util.TreeSet;

/**
 * A {@link com.google.android.exoplayer2.text.oSUGSe} that decodes subtitle streams into a sequence of
 * {@link com.google.android.exoplayer2.text.aIALOa}s.
 */
/* package */ abstract class SimpleSubtitleDecoder implements com.google.android.exoplayer2.text.oSUGSe {

  private final LinkedList<com.google.android.exoplayer2.text.LgsfnC> availableInputBuffers;
  private final LinkedList<com.google.android.exoplayer2.text.tpeYlu> availableOutputBuffers;
  /**
   * The drain loop in dequeueOutputBuffer relies on first() being the scheduled buffer with the
   * smallest oTyULB.
   */
  private final TreeSet<com.google.android.exoplayer2.text.LgsfnC> scheduledInputBuffers;

  private com.google.android.exoplayer2.text.LgsfnC currentInputBuffer;
  private long playbackPositionUs;

  /**
   * Creates a decoder that uses ten input buffers and two output buffers.
   */
  public SimpleSubtitleDecoder() {
    // The pools are fixed at ten input and two output buffers. An empty pool makes dequeue return
    // null instead of allocating.
    availableInputBuffers = new LinkedList<>();
    for (int i = 0; i < 10; i++) {
      availableInputBuffers.add(new com.google.android.exoplayer2.text.LgsfnC());
    }
    availableOutputBuffers = new LinkedList<>();
    for (int i = 0; i < 2; i++) {
      availableOutputBuffers.add(new pqqSLr(this));
    }
    scheduledInputBuffers = new TreeSet<>();
  }

  @Override
  public Object LTJtFO() throws Exception {
    return dequeueInputBuffer();
  }

  @Override
  public void LTJtFO(Object inputBuffer) throws Exception {
    queueInputBuffer((com.google.android.exoplayer2.text.LgsfnC) inputBuffer);
  }

  @Override
  public Object NOOEYa() throws Exception {
    return dequeueOutputBuffer();
  }

  @Override
  public void LTJtFO(long positionUs) {
    this.playbackPositionUs = positionUs;
  }

  public com.google.android.exoplayer2.text.LgsfnC dequeueInputBuffer() throws SubtitleDecoderException {
    // Only one input buffer may be out at a time; it must be queued before the next dequeue.
    Assertions.NOOEYa(currentInputBuffer == null);
    if (availableInputBuffers.isEmpty()) {
      return null;
    }
    currentInputBuffer = availableInputBuffers.pollFirst();
    return currentInputBuffer;
  }

  public void queueInputBuffer(com.google.android.exoplayer2.text.LgsfnC inputBuffer) throws SubtitleDecoderException {
    Assertions.LTJtFO(inputBuffer != null);
    // Only the buffer handed out by the last dequeueInputBuffer may be queued.
    Assertions.LTJtFO(inputBuffer == currentInputBuffer);
    // Buffers with c_() true go straight back to the pool and are never scheduled.
    if (inputBuffer.c_()) {
      releaseInputBuffer(inputBuffer);
    } else {
      scheduledInputBuffers.add(inputBuffer);
    }
    currentInputBuffer = null;
  }

  public com.google.android.exoplayer2.text.tpeYlu dequeueOutputBuffer() throws SubtitleDecoderException {
    // This check comes before draining, so every return inside the loop has an output buffer to
    // take.
    if (availableOutputBuffers.isEmpty()) {
      return null;
    }
    // Only buffers at or before the playback position are handled. Later ones wait until the
    // position advances.
    while (!scheduledInputBuffers.isEmpty()
        && scheduledInputBuffers.first().oTyULB <= playbackPositionUs) {
      com.google.android.exoplayer2.text.LgsfnC inputBuffer = scheduledInputBuffers.pollFirst();
      // With oTyULB() true, the buffer is not decoded and an output buffer flagged with 4 is
      // returned instead.
      if (inputBuffer.oTyULB()) {
        com.google.android.exoplayer2.text.tpeYlu outputBuffer = availableOutputBuffers.pollFirst();
        outputBuffer.NOOEYa(4);
        releaseInputBuffer(inputBuffer);
        return outputBuffer;
      }
      // A decoded buffer that does not make the decoder ready yields no output, and the loop moves
      // on to the next one.
      decode(inputBuffer);
      if (isDecodeReady()) {
        com.google.android.exoplayer2.text.aIALOa subtitle = createSubtitle();
        // A ready subtitle is dropped when the input buffer has c_() set.
        if (!inputBuffer.c_()) {
          com.google.android.exoplayer2.text.tpeYlu outputBuffer = availableOutputBuffers.pollFirst();
          outputBuffer.LTJtFO(inputBuffer.oTyULB, subtitle, Long.MAX_VALUE);
          releaseInputBuffer(inputBuffer);
          return outputBuffer;
        }
      }
      // Every handled buffer returns to the input pool, whether or not it produced output.
      releaseInputBuffer(inputBuffer);
    }
    return null;
  }

  private void releaseInputBuffer(com.google.android.exoplayer2.text.LgsfnC inputBuffer) {
    inputBuffer.LTJtFO();
    availableInputBuffers.add(inputBuffer);
  }

  protected void releaseOutputBuffer(com.google.android.exoplayer2.text.tpeYlu outputBuffer) {
    outputBuffer.LTJtFO();
    availableOutputBuffers.add(outputBuffer);
  }

  @Override
  public void oTyULB() {
    // Returns scheduled and outstanding input buffers to the pool. Output buffers held by callers
    // come back only through releaseOutputBuffer.
    playbackPositionUs = 0;
    while (!scheduledInputBuffers.isEmpty()) {
      releaseInputBuffer(scheduledInputBuffers.pollFirst());
    }
    if (currentInputBuffer != null) {
      releaseInputBuffer(currentInputBuffer);
      currentInputBuffer = null;
    }
  }

  @Override
  public void LSutru() {
    // Do nothing.
  }

  /**
   * Decodes the specified input buffer.
   * <p>
   * If {@link #isDecodeReady()} returns false after the input buffer has been decoded this
   * method will be called again with the next available (and in decode order) input buffer.
   * <p>
   * If {@link #isDecodeReady()} returns true after the input buffer has been decoded,
   * {@link #createSubtitle()} will be called to obtain the decoded {@link com.google.android.exoplayer2.text.aIALOa}.
   *
   * @param inputBuffer The input buffer to decode.
   */
  protected abstract void decode(com.google.android.exoplayer2.text.LgsfnC inputBuffer);

  /**
   * Check whether a subtitle can be created. If it can, {@link #createSubtitle()} will be called to
   * obtain the created {@link com.google.android.exoplayer2.text.aIALOa}.
   *
   * @return Whether a subtitle can be created.
   */
  protected abstract boolean isDecodeReady();

  /**
   * Create a {@link com.google.android.exoplayer2.text.aIALOa} from the data stored by the decoder.
   *
   * @return The created {@link com.google.android.exoplayer2.text.aIALOa}.
   */
  protected abstract com.google.android.exoplayer2.text.aIALOa createSubtitle();

}
