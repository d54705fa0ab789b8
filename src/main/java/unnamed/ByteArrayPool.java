package unnamed;

import android.util.Log;

import com.bumptech.glide.util.Util;

import java.util.Queue;

/**
 * Reuse pool of 64 KiB arrays, keeping at most 32 of them (2 MiB).
 */
public final class ByteArrayPool {

    // The size of array to allocate.
    private static final int ARRAY_SIZE = 65536;
    // The maximum number of arrays kept in the pool.
    private static final int MAX_POOL_SIZE = 32;
    // Arrays available for reuse.
    private final Queue<byte[]> buffers;
    private static final ByteArrayPool instance = new ByteArrayPool();

    public static ByteArrayPool getInstance() {
        return instance;
    }

    private ByteArrayPool() {
        buffers = Util.createQueue(0);
    }

    /**
     * Never returns null; if the pool is empty it allocates a new array outside the lock. Reused
     * arrays keep their old contents.
     */
    public byte[] acquire() {
        byte[] buffer;
        synchronized (buffers) {
            buffer = buffers.poll();
        }

        if (buffer == null) {
            buffer = new byte[ARRAY_SIZE];
            if (Log.isLoggable("ByteArrayPool", Log.DEBUG)) {
                Log.d("ByteArrayPool", "Created temp bytes");
            }
        }

        return buffer;
    }

    /**
     * Returns false when the array was not kept: wrong length or pool full.
     */
    public boolean release(byte[] buffer) {
        if (buffer.length != ARRAY_SIZE) {
            // Only arrays of the pooled size are kept.
            return false;
        }
        // Re-add the buffer unless the pool is already full.
        synchronized (buffers) {
            if (buffers.size() < MAX_POOL_SIZE) {
                buffers.offer(buffer);
            } else {
                return false;
            }
        }
        return true;
    }

}
