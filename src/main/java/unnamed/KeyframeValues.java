/*
 * Base for animatable values backed by a list of Lottie keyframes. A single value is wrapped in a
 * one-keyframe list. The given list is kept without copying, and toString prints it, or nothing
 * when it is empty.
 */
package unnamed;

import com.airbnb.lottie.value.Keyframe;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

abstract class KeyframeValues<V, O> implements AnimatableValueProvider<V, O> {
    final List<Keyframe<V>> values;

    KeyframeValues(V values0) {
        this(Collections.singletonList(new Keyframe<>(values0)));
    }

    KeyframeValues(List<Keyframe<V>> valuesy) {
        values = valuesy;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        if ( !values.isEmpty()) {
            sb.append("values=");
            sb.append(Arrays.toString(values.toArray()));
        }
        return sb.toString();
    }
}
