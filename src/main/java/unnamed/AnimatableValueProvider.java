package unnamed;

/**
 * Creates the keyframe list for a value; type parameters pass straight through.
 */
public interface AnimatableValueProvider<K, A> {
    KeyframesList<K, A> createKeyframeValues();
}
