package unnamed;

import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleDecoderException;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;
import com.google.android.exoplayer2.util.Assertions;

import java.util.LinkedList;
import java.util.TreeSet;

/**
 * A {@link SubtitleDecoder} that decodes subtitle streams into a sequence of
 * {@link Subtitle}s.
 */
/* package */ abstract class SimpleSubtitleDecoder implements SubtitleDecoder {

  private final LinkedList<SubtitleInputBuffer> availableInputBuffers;
  private final LinkedList<SubtitleOutputBuffer> availableOutputBuffers;
  /**
   * The drain loop in dequeueOutputBuffer relies on first() being the scheduled buffer with the
   * smallest timeUs.
   */
  private final TreeSet<SubtitleInputBuffer> scheduledInputBuffers;

  private SubtitleInputBuffer currentInputBuffer;
  private long playbackPositionUs;

  /**
   * Creates a decoder that uses ten input buffers and two output buffers.
   */
  public SimpleSubtitleDecoder() {
    // The pools are fixed at ten input and two output buffers. An empty pool makes dequeue return
    // null instead of allocating.
    availableInputBuffers = new LinkedList<>();
    for (int i = 0; i < 10; i++) {
      availableInputBuffers.add(new SubtitleInputBuffer());
    }
    availableOutputBuffers = new LinkedList<>();
    for (int i = 0; i < 2; i++) {
      availableOutputBuffers.add(new CeaOutputBuffer(this));
    }
    scheduledInputBuffers = new TreeSet<>();
  }

  @Override
  public void setPositionUs(long positionUs) {
    this.playbackPositionUs = positionUs;
  }

  @Override
  public SubtitleInputBuffer dequeueInputBuffer() throws SubtitleDecoderException {
    // Only one input buffer may be out at a time; it must be queued before the next dequeue.
    Assertions.checkState(currentInputBuffer == null);
    if (availableInputBuffers.isEmpty()) {
      return null;
    }
    currentInputBuffer = availableInputBuffers.pollFirst();
    return currentInputBuffer;
  }

  @Override
  public void queueInputBuffer(SubtitleInputBuffer inputBuffer) throws SubtitleDecoderException {
    Assertions.checkArgument(inputBuffer != null);
    // Only the buffer handed out by the last dequeueInputBuffer may be queued.
    Assertions.checkArgument(inputBuffer == currentInputBuffer);
    // Decode-only buffers go straight back to the pool and are never scheduled.
    if (inputBuffer.isDecodeOnly()) {
      releaseInputBuffer(inputBuffer);
    } else {
      scheduledInputBuffers.add(inputBuffer);
    }
    currentInputBuffer = null;
  }

  @Override
  public SubtitleOutputBuffer dequeueOutputBuffer() throws SubtitleDecoderException {
    // This check comes before draining, so every return inside the loop has an output buffer to
    // take.
    if (availableOutputBuffers.isEmpty()) {
      return null;
    }
    // Only buffers at or before the playback position are handled. Later ones wait until the
    // position advances.
    while (!scheduledInputBuffers.isEmpty()
        && scheduledInputBuffers.first().timeUs <= playbackPositionUs) {
      SubtitleInputBuffer inputBuffer = scheduledInputBuffers.pollFirst();
      // At the end of the stream, the buffer is not decoded and an output buffer flagged with 4 is
      // returned instead.
      if (inputBuffer.isEndOfStream()) {
        SubtitleOutputBuffer outputBuffer = availableOutputBuffers.pollFirst();
        outputBuffer.addFlag(4);
        releaseInputBuffer(inputBuffer);
        return outputBuffer;
      }
      // A decoded buffer that does not make the decoder ready yields no output, and the loop moves
      // on to the next one.
      decode(inputBuffer);
      if (isDecodeReady()) {
        Subtitle subtitle = createSubtitle();
        // A ready subtitle is dropped when the input buffer is decode-only.
        if (!inputBuffer.isDecodeOnly()) {
          SubtitleOutputBuffer outputBuffer = availableOutputBuffers.pollFirst();
          outputBuffer.setContent(inputBuffer.timeUs, subtitle, Long.MAX_VALUE);
          releaseInputBuffer(inputBuffer);
          return outputBuffer;
        }
      }
      // Every handled buffer returns to the input pool, whether or not it produced output.
      releaseInputBuffer(inputBuffer);
    }
    return null;
  }

  private void releaseInputBuffer(SubtitleInputBuffer inputBuffer) {
    inputBuffer.clear();
    availableInputBuffers.add(inputBuffer);
  }

  protected void releaseOutputBuffer(SubtitleOutputBuffer outputBuffer) {
    outputBuffer.clear();
    availableOutputBuffers.add(outputBuffer);
  }

  @Override
  public void flush() {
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
  public void release() {
    // Do nothing.
  }

  /**
   * Decodes the specified input buffer.
   * <p>
   * If {@link #isDecodeReady()} returns false after the input buffer has been decoded this
   * method will be called again with the next available (and in decode order) input buffer.
   * <p>
   * If {@link #isDecodeReady()} returns true after the input buffer has been decoded,
   * {@link #createSubtitle()} will be called to obtain the decoded {@link Subtitle}.
   *
   * @param inputBuffer The input buffer to decode.
   */
  protected abstract void decode(SubtitleInputBuffer inputBuffer);

  /**
   * Check whether a subtitle can be created. If it can, {@link #createSubtitle()} will be called to
   * obtain the created {@link Subtitle}.
   *
   * @return Whether a subtitle can be created.
   */
  protected abstract boolean isDecodeReady();

  /**
   * Create a {@link Subtitle} from the data stored by the decoder.
   *
   * @return The created {@link Subtitle}.
   */
  protected abstract Subtitle createSubtitle();

}
