/*
 * Runs a group of view property animators together and applies a shared duration, interpolator and
 * listener when start is called. Configuration calls are ignored once the set has started. An
 * internal adapter turns the many per-animator callbacks into one start event and one end event.
 * After the last end it clears started, so the set can run again.
 */
package unnamed;

import static android.support.annotation.RestrictTo.Scope.LIBRARY;

import android.support.annotation.RestrictTo;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

@RestrictTo(LIBRARY)
public class ViewAnimatorSet {
  final ArrayList<ViewPropertyAnimatorCompat> animators =
      new ArrayList<ViewPropertyAnimatorCompat>();
  /**
   * -1 means each animator keeps its own duration.
   */
  private long duration = -1;
  private Interpolator interpolator;

  private boolean started;

  public ViewAnimatorSet add(ViewPropertyAnimatorCompat animator) {
    if (!started) {
      animators.add(animator);
    }
    return this;
  }

  public ViewAnimatorSet playSequentially(ViewPropertyAnimatorCompat anim1,
      ViewPropertyAnimatorCompat anim2) {
    animators.add(anim1);
    // The second animator is delayed by the first one's duration as read at this call. Both are
    // started together in start, but they play one after the other.
    anim2.setStartDelay(anim1.getDuration());
    animators.add(anim2);
    return this;
  }

  public void start() {
    if (started) {
      return;
    }

    for (ViewPropertyAnimatorCompat animator : animators) {
      if (duration >= 0) {
        animator.setDuration(duration);
      }
      if (interpolator != null) {
        animator.setInterpolator(interpolator);
      }
      if (listener != null) {
        // The shared adapter, not the user listener, is attached to each animator.
        animator.setListener(listenerAdapter);
      }
      animator.start();
    }
    started = true;
  }

  void resetStarted() {
    started = false;
  }

  public void cancel() {
    if (!started) {
      return;
    }
    for (ViewPropertyAnimatorCompat animator : animators) {
      animator.cancel();
    }
    started = false;
  }

  public ViewAnimatorSet setDuration(long duration) {
    if (!started) {
      this.duration = duration;
    }
    return this;
  }

  public ViewAnimatorSet setInterpolator(Interpolator interpolator) {
    if (!started) {
      this.interpolator = interpolator;
    }
    return this;
  }

  ViewPropertyAnimatorListener listener;

  public ViewAnimatorSet setListener(ViewPropertyAnimatorListener listener) {
    if (!started) {
      this.listener = listener;
    }
    return this;
  }

  private final ViewPropertyAnimatorListenerAdapter listenerAdapter =
      new ViewPropertyAnimatorListenerAdapter() {

        // This flag is separate from the outer started flag. It makes sure the user listener hears
        // only the first animator's start, which is reported with a null view.
        private boolean started = false;
        private int endCount = 0;

        @Override public void onAnimationStart(View view) {
          if (started) {
            return;
          }
          started = true;
          if (listener != null) {
            listener.onAnimationStart(null);
          }
        }

        void resetState() {
          endCount = 0;
          started = false;
          resetStarted();
        }

        @Override public void onAnimationEnd(View view) {
          endCount++;
          // With three animators, the user's onAnimationEnd fires on the third end; then the
          // counters and the outer started flag are reset.
          if (endCount == animators.size()) {
            if (listener != null) {
              listener.onAnimationEnd(null);
            }
            resetState();
          }
        }
      };
}
