/*
 * On each load, restarts an animation from the supplied provider on the target's view, if the
 * target has one.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

public class AnimatingViewTarget<R> implements DrawableLoader<R> {

    interface AnimationProvider {
        Animation getAnimation();
    }

    private final AnimationProvider provider;

    AnimatingViewTarget(AnimationProvider provider) {
        this.provider = provider;
    }

    @Override
    public boolean load(R model, DrawableTarget target) {
        View view = target.getView();
        if (view != null) {
            // Clearing first cancels whatever animation the view was still running before the new
            // one starts.
            view.clearAnimation();
            Animation anim = provider.getAnimation();
            view.startAnimation(anim);
        }
        // Returns false in every case, whether or not a view was animated.
        return false;
    }
}
