package unnamed;

import java.io.IOException;

/**
 * Incremental reader for integers whose width in octets is set by the leading mark bit of their
 * first byte; reset() discards a read in progress.
 */
final class VarintReader {

    private static final int STATE_BEGIN_READING = 0;
    private static final int STATE_READ_CONTENTS = 1;

    private static final long VARINT_UNKNOWN_VALUE = -1L;
    private static final long VARINT_MAX_LENGTH_EXCEEDED_VALUE = -2L;

    /**
     * Index i holds the mark for a width of i + 1 octets, so 0x80 means 1 octet and 0x01 means 8.
     */
    private static final long[] LENGTH_MASKS = new long[] {
            0x80,
            0x40,
            0x20,
            0x10,
            0x08,
            0x04,
            0x02,
            0x01
    };

    private final byte[] buffer;

    private int state;
    private int varintLength;

    public VarintReader() {
        buffer = new byte[8];
    }

    public void reset() {
        state = STATE_BEGIN_READING;
        varintLength = 0;
    }

    /**
     * Reads a variable-length integer whose length in octets is given by the leading length mark
     * of its first byte. If {@code removeLengthMask} is set, the mark is removed from the
     * resulting value.
     *
     * @param input The {@link ExtractorInput} from which to read the variable-length integer.
     * @param allowEndOfInput True if encountering the end of the input having read no data is
     *     allowed, in which case {@link #VARINT_UNKNOWN_VALUE} is returned.
     * @param removeLengthMask removes the variable-length integer length mask, if present, from the
     *     result.
     * @param maxLength Maximum allowed read width in octets.
     * @return The integer read, {@link #VARINT_MAX_LENGTH_EXCEEDED_VALUE} if its width exceeds
     *     {@code maxLength}, or {@link #VARINT_UNKNOWN_VALUE} if the first byte could not be read.
     * @throws IOException If an error occurs reading from the input.
     * @throws InterruptedException If the thread is interrupted.
     */
    public long readVarint(
            ExtractorInput input, boolean allowEndOfInput, boolean removeLengthMask, int maxLength)
            throws IOException, InterruptedException {
        // State survives a thrown read; if readFully fails, the next call reuses buffer[0] and its
        // width instead of reading a new first byte.
        if (state == STATE_BEGIN_READING) {
            // Read the first byte to establish the length.
            if (!input.readFullyAllowEnd(buffer, 0, /* length= */ 1, allowEndOfInput)) {
                return VARINT_UNKNOWN_VALUE;
            }
            // A first byte of 0x00 has no mark and gives -1.
            varintLength = findLengthMask(buffer[0] & 0xFF);
            if (varintLength == -1) {
                throw new IllegalStateException("No valid varint length mask found");
            }
            state = STATE_READ_CONTENTS;
        }
        if (varintLength > maxLength) {
            // The first byte is already consumed; later calls start at a fresh first byte.
            state = STATE_BEGIN_READING;
            return VARINT_MAX_LENGTH_EXCEEDED_VALUE;
        }
        if (varintLength != 1) {
            // The remaining varintLength - 1 octets go into buffer from index 1.
            input.readFully(buffer, 1, varintLength - 1);
        }
        state = STATE_BEGIN_READING;
        return decodeValue(buffer, varintLength, removeLengthMask);
    }

    public int getVarintLength() {
        return varintLength;
    }

    /**
     * Returns the width in octets of a varint given its first byte, or -1 if the byte carries no
     * length mask.
     */
    public static int findLengthMask (final int prefix) {
        // The highest set bit wins; e.g. prefix 0x1F matches 0x10 at index 3, giving width 4.
        for (int i = 0; i < LENGTH_MASKS.length; i++) {
            if ((LENGTH_MASKS[i] & prefix) != 0) {
                return i + 1;
            }
        }
        return -1;
    }

    public static long decodeValue(byte[] bytes, int length, boolean removeLengthMask) {
        // E.g. bytes 0x41 0x02, length 2, mark removed: 0x41 & ~0x40 = 0x01, then (0x01 << 8) |
        // 0x02 = 258.
        long value = bytes[0] & 0xFF;
        if (removeLengthMask) {
            value &= ~LENGTH_MASKS[length - 1];
        }
        for (int i = 1; i < length; i++) {
            value <<= 8; value |= (bytes[i] & 0xFF);
        }
        return value;
    }
}
