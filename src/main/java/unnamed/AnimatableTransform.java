/*
 * Holds seven animatable values for a Lottie transform, set once by the constructor and read back
 * through getters. The no-argument constructor fills every slot with a freshly built default
 * instance. createAnimation wraps this object in a TransformAnimation, and toContent returns null,
 * so the transform yields no drawable content of its own.
 */
package unnamed;

import android.graphics.PointF;

import com.airbnb.lottie.LottieDrawable;

public class AnimatableTransform implements com.airbnb.lottie.model.content.ContentModel {
    /**
     * All slots are final, and their declared types, not their names, define what each holds:
     * position accepts any AnimatableValueProvider of PointF, while the others are concrete
     * classes.
     */
    private final AnimatablePointValue anchorPoint;
    private final AnimatableValueProvider<PointF, PointF> position;
    private final AnimatableScaleValue rotation;
    private final FloatKeyframeAnimation scale;
    private final AnimatableIntegerValue skew;
    private final FloatKeyframeAnimation skewAngle;
    private final FloatKeyframeAnimation opacity;

    public AnimatableTransform() {
        this(new AnimatablePointValue(), new AnimatablePointValue(), new AnimatableScaleValue(), new FloatKeyframeAnimation(), new AnimatableIntegerValue(), new FloatKeyframeAnimation(), new FloatKeyframeAnimation());
    }

    public AnimatableTransform(AnimatablePointValue anchorPoint, AnimatableValueProvider<PointF, PointF> position, AnimatableScaleValue rotation, FloatKeyframeAnimation scale, AnimatableIntegerValue skew, FloatKeyframeAnimation skewAngle, FloatKeyframeAnimation opacity) {
        this.anchorPoint = anchorPoint;
        this.position = position;
        this.rotation = rotation;
        this.scale = scale;
        this.skew = skew;
        this.skewAngle = skewAngle;
        this.opacity = opacity;
    }

    public AnimatablePointValue getAnchorPoint() {
        return this.anchorPoint;
    }

    public AnimatableValueProvider<PointF, PointF> getPosition() {
        return this.position;
    }

    public AnimatableScaleValue getRotation() {
        return this.rotation;
    }

    public FloatKeyframeAnimation getScale() {
        return this.scale;
    }

    public AnimatableIntegerValue getSkew() {
        return this.skew;
    }

    public FloatKeyframeAnimation getSkewAngle() {
        return this.skewAngle;
    }

    public FloatKeyframeAnimation getOpacity() {
        return this.opacity;
    }

    /**
     * Each call returns a new TransformAnimation built from this same model object.
     */
    public TransformAnimation createAnimation() {
        return new TransformAnimation(this);
    }

    @Override
    public Content toContent(LottieDrawable drawable, com.airbnb.lottie.model.layer.BaseLayer layer) {
        return null;
    }
}
