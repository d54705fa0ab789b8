package unnamed;

import com.google.android.exoplayer2.decoder.CryptoInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Decoder buffer whose primary data buffer is allocated or grown on demand according to its
 * allocation mode.
 */
public class ByteBufferHolder extends com.google.android.exoplayer2.decoder.Buffer {

	/**
	 * Supplemental information about the buffer.
	 */
	public final CryptoInfo supplementalData;

	public long timeUs;

	/**
	 * The buffer's data, or {@code null} if no data has been set.
	 */
	public ByteBuffer buffer;

	private final int allocationMode;

	/**
	 * Creates a holder that may not allocate a buffer.
	 */
	public static ByteBufferHolder createEmpty() {
		return new ByteBufferHolder(0);
	}

	/**
	 * @param allocationMode The allocation mode for the primary buffer data: 0 disables allocation,
	 *     1 allocates heap buffers and 2 allocates direct buffers.
	 */
	public ByteBufferHolder(int allocationMode) {
		this.supplementalData = new CryptoInfo();
		this.allocationMode = allocationMode;
	}

	/**
	 * Ensures that the primary buffer is large enough to accommodate a specified write position.
	 *
	 * <p>If the capacity of the buffer is sufficient, this method is a no-op.
	 *
	 * <p>Otherwise, the primary {@link #buffer} is replaced with a new, larger buffer allocated using
	 * the holder's allocation mode, and the data up to the old buffer's position is copied into it.
	 *
	 * @param positionIncrement The required increment on top of the current {@link ByteBuffer#position()} of
	 *     the primary {@link #buffer}.
	 * @throws IllegalStateException If the allocation mode does not allow allocating a buffer.
	 */
	public void ensureCapacity(int positionIncrement) throws IllegalStateException {
		// With no buffer yet, the increment alone becomes the capacity. Mode 0 throws here.
		if (buffer == null) {
			buffer = allocate(positionIncrement);
			return;
		}

		// Check whether the current buffer is sufficient.
		int capacity = buffer.capacity();
		int position = buffer.position();
		// Example: position 100 and increment 50 need 150. A capacity of 120 is replaced by
		// exactly 150, with no extra headroom.
		int requiredCapacity = position + positionIncrement;
		if (capacity >= requiredCapacity) {
			return;
		}

		// Allocate a new buffer and copy the data into it.
		ByteBuffer newBuffer = allocate(requiredCapacity);
		// Only bytes before the old position are kept. After the put, the new buffer's position
		// equals the old position, so writing resumes where it stopped.
		if (position > 0) {
			// Copy data up to the current position from the old buffer to the new one.
			((Buffer) buffer).position(0);
			((Buffer) buffer).limit(position);
			newBuffer.put(buffer);
		}

		// Set the new buffer.
		buffer = newBuffer;
	}

	/** Returns whether the holder has no {@link #buffer} and may not allocate one. */
	public final boolean isEmpty() {
		return buffer == null && allocationMode == 0;
	}

	/** Returns whether flag 0x40000000 is set. */
	public final boolean hasEncryptedFlag() {
		return hasFlag(1073741824);
	}

	/** Flips {@link #buffer}. */
	public final void flip() {
		((Buffer) buffer).flip();
	}

	@Override
	public void clear() {
		super.clear();
		// Resets position and limit only; contents and capacity remain for reuse.
		if (buffer != null) {
			((Buffer) buffer).clear();
		}
	}

	private ByteBuffer allocate(int positionIncrement) {
		switch (allocationMode) {
			case 1:
				return ByteBuffer.allocate(positionIncrement);
			case 2:
				return ByteBuffer.allocateDirect(positionIncrement);
			case 0:
			default:
				// Mode 0 and any unknown mode both throw, reporting the current capacity against
				// the requested size.
				int currentCapacity = (buffer == null) ? 0 : buffer.capacity();
				throw new IllegalStateException(
					"Buffer too small (" + currentCapacity + " < " + positionIncrement + ")");
		}
	}

}
