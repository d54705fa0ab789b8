package unnamed;

/** Request settings of a module that carry nothing beyond the defaults. */
public class PlainAdConfig {
}
