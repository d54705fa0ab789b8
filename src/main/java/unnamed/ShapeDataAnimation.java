/*
 * Animates a GradientColor between keyframes into one reused buffer.
 */
package unnamed;

import com.airbnb.lottie.model.content.GradientColor;

import java.util.List;

public class ShapeDataAnimation extends KeyframeValueAnimation {

    private final GradientColor shapeData;

    @Override
    Object getValue(Keyframe keyframe, float keyframeProgress) {
        return interpolateShape(keyframe, keyframeProgress);
    }

    public ShapeDataAnimation(List keyframes) {
        super(keyframes);

        // The buffer size comes from the first keyframe's start value. A null start gives size 0,
        // and an empty list throws.
        GradientColor initialShapeData = (GradientColor) ((Keyframe) keyframes.get(0)).startValue;
        int numCurves = initialShapeData != null ? initialShapeData.getSize() : 0;
        shapeData = new GradientColor(new float[numCurves], new int[numCurves]);
    }

    GradientColor interpolateShape(Keyframe<GradientColor> keyframe, float keyframeProgress) {
        // The same instance is overwritten on every call, so a caller that keeps a value must copy
        // it.
        shapeData.lerp(keyframe.startValue, keyframe.endValue, keyframeProgress);
        return shapeData;
    }
}
