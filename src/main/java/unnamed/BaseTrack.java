package unnamed;

/**
 * A track; {@link FallbackTrack} is one.
 */
public class BaseTrack {
}
