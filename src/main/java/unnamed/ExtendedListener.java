package unnamed;

/**
 * Declares no members beyond those it inherits from ModelLoader.
 */
public interface ExtendedListener extends ModelLoader {
}
