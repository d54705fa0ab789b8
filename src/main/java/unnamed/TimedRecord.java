/*
 * Abstract ExoPlayer buffer that adds a public timestamp and count.
 */
package unnamed;

import com.google.android.exoplayer2.decoder.Buffer;

public abstract class TimedRecord extends Buffer {

    public long timestamp;

    public int count;
}
