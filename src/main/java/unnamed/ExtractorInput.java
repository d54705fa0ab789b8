/*
 * Declares a byte-input contract with a read position and a separate peek position. Every read,
 * skip and peek method may throw IOException or InterruptedException. The two variants that take
 * an allowEndOfInput flag return a boolean rather than nothing.
 */
package unnamed;

import java.io.IOException;

public interface ExtractorInput {

    long getPosition();

    int skip(int length) throws IOException, InterruptedException;

    int read(byte[] bytes, int i, int i2) throws IOException, InterruptedException;

    void resetPeekPosition();

    /**
     * Unlike readFully, this reports its outcome as a boolean, and its extra flag controls whether
     * reaching the end is accepted.
     */
    boolean readFullyAllowEnd(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws IOException, InterruptedException;

    long getPeekPosition();

    void peekFully(byte[] bytes, int i, int length) throws IOException, InterruptedException;

    boolean peekAllowEnd(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws IOException, InterruptedException;

    void advancePeekPosition(int length) throws IOException, InterruptedException;

    long getLength();

    void readFully(byte[] bytes, int i, int length) throws IOException, InterruptedException;

    void skipFully(int length) throws IOException, InterruptedException;


}
