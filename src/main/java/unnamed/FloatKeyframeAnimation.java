package unnamed;

import java.util.List;

public class FloatKeyframeAnimation extends KeyframeValues<Float, Float> {

    /**
     * Passes 0f to the base constructor in place of a keyframe list.
     */
    FloatKeyframeAnimation() {
        super(0f);
    }

    public FloatKeyframeAnimation(List<Keyframe<Float>> keyframes) {
        super(keyframes);
    }

    @Override
    public KeyframesList<Float, Float> createKeyframeValues() {
        return new FloatKeyframesList(values);
    }
}
