/*
 * Lets a model build a Lottie keyframe animation from its stored values.
 */
package unnamed;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

public interface AnimatableValueProvider<K, A> {
    BaseKeyframeAnimation<K, A> createKeyframeValues();
}
