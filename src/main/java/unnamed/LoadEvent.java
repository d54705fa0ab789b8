package unnamed;

/**
 * What a load reports to its {@link Callback}.
 */
public class LoadEvent {
}
