/*
 * Keeps a Path for a PointF keyframe so the point can move along a curve between the start and end
 * values, using the keyframe's two control points.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.utils.Utils;
import com.airbnb.lottie.value.Keyframe;

public class PathKeyframe extends Keyframe<PointF> {
	private Path path;

	public PathKeyframe(LottieComposition composition, Keyframe<PointF> keyFrame) {
		super(composition, keyFrame.startValue, keyFrame.endValue, keyFrame.interpolator, keyFrame.startFrame, keyFrame.endFrame);
		// When the end value is null or start equals end, no path is built and getPath returns
		// null.
		boolean hasPoints = endValue != null && startValue != null && startValue.equals(endValue.x, endValue.y);
		if (endValue == null || hasPoints) {
			return;
		}
		path = Utils.createPath(startValue, endValue, keyFrame.pathCp1, keyFrame.pathCp2);
	}

	Path getPath() {
		return path;
	}
}
