/*
 * Animates a point by driving separate x and y float animations with one shared progress value.
 * setProgress moves both animations, copies their values into a single reused PointF, then
 * notifies listeners. Every value accessor returns that same PointF, so callers see it change on
 * the next progress update.
 */
package unnamed;

import android.graphics.PointF;

import java.util.Collections;

/**
 * 由独立的 x、y 动画组合出一个点
 */

public class SplitPointAnimation extends KeyframesList {

    private final KeyframesList<Float, Float> xAnimation;
    private final KeyframesList<Float, Float> yAnimation;
    private final PointF point = new PointF();

    @Override
    Object getKeyframeValue(Keyframe keyframe, float keyframeProgress) {
        return computeValue(keyframe, keyframeProgress);
    }

    public SplitPointAnimation(
            KeyframesList<Float, Float> xAnimation,
            KeyframesList<Float, Float> yAnimation) {
        // Gets an empty keyframe list because the value never comes from keyframes of its own.
        super(Collections.<Keyframe<PointF>>emptyList());

        this.xAnimation = xAnimation;
        this.yAnimation = yAnimation;

        // Fills the point from both animations at the current progress as soon as they are
        // assigned.
        setProgress(getProgress());
    }

    @Override
    public void setProgress(float progress) {
        xAnimation.setProgress(progress);
        yAnimation.setProgress(progress);
        // The point is updated before the listeners run, so each listener reads the new
        // coordinates.
        point.set(xAnimation.getValue(), yAnimation.getValue());
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    @Override
    public Object getValue() {
        return getPoint();
    }

    public PointF getPoint() {
        // Ignores keyframes; computeValue returns the shared point whatever its arguments.
        return computeValue(null, 0);
    }

    PointF computeValue(Keyframe<PointF> keyframe, float keyframeProgress) {
        return point;
    }
}
