/*
 * Holds float keyframes and builds Lottie's float keyframe animation from them; the no-argument
 * constructor passes 0f to the base instead of a keyframe list.
 */
package unnamed;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public class FloatKeyframeAnimation extends KeyframeValues<Float, Float> {

    FloatKeyframeAnimation() {
        super(0f);
    }

    public FloatKeyframeAnimation(List<Keyframe<Float>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<Float, Float> createKeyframeValues() {
        // The fully qualified name is needed because this class shares its simple name with
        // Lottie's class.
        return new com.airbnb.lottie.animation.keyframe.FloatKeyframeAnimation(values);
    }
}
