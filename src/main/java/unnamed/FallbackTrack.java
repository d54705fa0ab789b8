/*
 * Final BaseTrack subclass that adds no members of its own.
 */
package unnamed;

public final class FallbackTrack extends BaseTrack {}
