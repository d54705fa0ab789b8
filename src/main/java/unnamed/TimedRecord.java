package unnamed;

/**
 * Adds a timestamp and a count to DecoderBuffer. No units or ranges are enforced here.
 */
public abstract class TimedRecord extends DecoderBuffer {

    public long timestamp;

    public int count;
}
