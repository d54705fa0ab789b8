/*
 * Builds the outline of an animated Lottie ellipse as an Android Path. The size and position
 * keyframe lists are registered with the layer and report changes back here, which marks the
 * cached path stale and invalidates the drawable. getPath then rebuilds the path lazily from four
 * cubic curves, shifts it to the animated position and applies any simultaneous trim path found by
 * setContents. Value callbacks can override the position and size animations.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.content.ShapeTrimPath;

import java.util.List;

public class EllipseContent implements PathContent, KeyframesList.AnimationListener, KeyPathElement {
    private final Path path = new Path();
    private final String name;
    private final com.airbnb.lottie.model.content.CircleShape shapeData;
    private final LottieDrawable drawable;
    private final KeyframesList<?, PointF> positionAnimation;
    private final KeyframesList<?, PointF> sizeAnimation;
    private TrimPathContent trimPath;

    /**
     * Cache flag for path: cleared by invalidatePath and set at the end of getPath.
     */
    private boolean pathValid;

  public EllipseContent(LottieDrawable drawable, com.airbnb.lottie.model.layer.BaseLayer layer,
                        com.airbnb.lottie.model.content.CircleShape shapeData) {
        this.name = shapeData.getName();
        this.drawable = drawable;

        positionAnimation = shapeData.getPosition().createAnimation();
        sizeAnimation = shapeData.getSize().createAnimation();
        this.shapeData = shapeData;

        layer.addAnimation(positionAnimation);
        layer.addAnimation(sizeAnimation);
        positionAnimation.addUpdateListener(this);
        sizeAnimation.addUpdateListener(this);
    }

    @Override public void onValueChanged() {
        invalidatePath();
    }

    private void invalidatePath() {
        pathValid = false;
        drawable.invalidateSelf();
    }

    @Override public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // Scans only the contents drawn before this shape. If several simultaneous trim paths are
        // there, the last one is kept, but each of them gets this as a listener.
        for (int i = 0; i < contentsBefore.size(); i++) {
            Content content = contentsBefore.get(i);
            if (content instanceof TrimPathContent
                && ((TrimPathContent) content).getType() == ShapeTrimPath.Type.Simultaneously) {
                trimPath = (TrimPathContent) content;
                trimPath.addListener(this);
            }
        }
    }

    @Override public String getName() {
        return name;
    }

    @Override public Path getPath() {
        if (pathValid) {
            return path;
        }

        path.reset();
        // The sizeAnimation value supplies the width and height here, and the positionAnimation
        // value supplies the offset below.
        PointF size = sizeAnimation.getValue();
        float halfWidth = size.x / 2f;
        float halfHeight = size.y / 2f;
        // 0.55228 is the usual Bezier constant for approximating a quarter ellipse. For a size of
        // 100 by 50, halfWidth 50 and halfHeight 25 give control offsets of about 27.61 and 13.81.
        float cpw = halfWidth * 0.55228f;
        float cph = halfHeight * 0.55228f;
        path.reset();
        // Both branches start at the top point and pass through the four axis extremes; only the
        // direction of travel differs.
        if (shapeData.isReversed()) {
            // Counter clockwise.
            path.moveTo(0, -halfHeight);
            path.cubicTo(0 - cpw, -halfHeight, -halfWidth, 0 - cph, -halfWidth, 0);
            path.cubicTo(-halfWidth, 0 + cph, 0 - cpw, halfHeight, 0, halfHeight);
            path.cubicTo(0 + cpw, halfHeight, halfWidth, 0 + cph, halfWidth, 0);
            path.cubicTo(halfWidth, 0 - cph, 0 + cpw, -halfHeight, 0, -halfHeight);
        } else {
            // Clockwise.
            path.moveTo(0, -halfHeight);
            path.cubicTo(0 + cpw, -halfHeight, halfWidth, 0 - cph, halfWidth, 0);
            path.cubicTo(halfWidth, 0 + cph, 0 + cpw, halfHeight, 0, halfHeight);
            path.cubicTo(0 - cpw, halfHeight, -halfWidth, 0 + cph, -halfWidth, 0);
            path.cubicTo(-halfWidth, 0 - cph, 0 - cpw, -halfHeight, 0, -halfHeight);
        }

        // The curve is built around the origin and then moved, so in the example above a position
        // of (10, 20) moves the top point from (0, -25) to (10, -5).
        PointF position = positionAnimation.getValue();
        path.offset(position.x, position.y);

        path.close();

        PathUtils.trim(path, trimPath);

        pathValid = true;
        return path;
    }

  @Override
  public void resolveKeypath(
          KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
    KeyPathResolver.resolve(keyPath, depth, accumulator, currentPartialKeyPath, this);
  }

  @Override
  public <T> void addValueCallback(
          T property, ValueCallback<T> callback) {
    // Properties are compared by identity, and any other property is silently ignored.
    if (property == com.airbnb.lottie.LottieProperty.POSITION) {
      positionAnimation.setValueCallback((ValueCallback<PointF>) callback);
    } else if (property == com.airbnb.lottie.LottieProperty.ELLIPSE_SIZE) {
      sizeAnimation.setValueCallback((ValueCallback<PointF>) callback);
    }
  }
}
