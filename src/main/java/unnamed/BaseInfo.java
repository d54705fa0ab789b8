package unnamed;

/**
 * Base of the descriptions of an ad module ({@link ModuleInfo}).
 */
public interface BaseInfo {
}
