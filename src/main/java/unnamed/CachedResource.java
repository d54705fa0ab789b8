package unnamed;

/**
 * A resource kept in a {@link ResourceStore}.
 */
public interface CachedResource {
}
