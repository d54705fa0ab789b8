/*
 * Inflates a bottom bar whose center button reports clicks through ClickCallback, and which hides
 * and shows itself as content scrolls when its parent is a CoordinatorLayout. On the first measure
 * the bar installs MainBottomBehavior in its layout params. The behavior listens to vertical
 * nested scrolls and derives a direction from consumed distance or fling velocity. With one reused
 * animator it then slides the bar down by its height or back to zero, keeping a hidden flag and
 * the last direction across callbacks.
 */
package com.module.main.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import camera.photo.beauty.editor.R;

public class MainBottomBar extends FrameLayout implements View.OnClickListener {

    public static interface ClickCallback {
        public void onCenterClick();
    }

    private int bottomBarHeight = 0;

    private FrameLayout centerButton;
    private boolean translationEnabled = true;
    private ClickCallback callback;

    private MainBottomBehavior behavior;
    private boolean translationInitialized = false;

    public MainBottomBar(Context context) {
        this(context, null);
    }

    public MainBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainBottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_main_bottom_bar, this);

        // Hide distance floor: the behavior slides the bar by the larger of this and the bar's
        // measured height.
        bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.main_bottom_bar_real_height);

        centerButton = (FrameLayout) findViewById(R.id.main_bottom_center_btn);
        centerButton.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The parent and its CoordinatorLayout params exist by the first measure, so a call made
        // earlier that only stored the flag is applied here; translationInitialized limits this to
        // one run.
        if (!translationInitialized) {
            setBehaviorTranslationEnabled(translationEnabled);
            translationInitialized = true;
        }
    }

    public void setBehaviorTranslationEnabled(boolean enabled) {
        translationEnabled = enabled;

        // Outside a CoordinatorLayout only the flag is stored. An existing behavior is
        // reconfigured in place, so its hidden state and animator carry over.
        if (getParent() instanceof CoordinatorLayout) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (behavior == null) {
                behavior = new MainBottomBehavior<View>(enabled, bottomBarHeight);
            } else {
                behavior.setConfig(enabled, bottomBarHeight);
            }
            ((CoordinatorLayout.LayoutParams) params).setBehavior(behavior);
        }
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }

        if (v == centerButton) {
            callback.onCenterClick();
        }
    }

    public void setCallback(ClickCallback callback) {
        this.callback = callback;
    }

    public static class MainBottomBehavior<V extends View> extends
            CoordinatorLayout.Behavior<V> {

        private static final Interpolator interpolator = new LinearOutSlowInInterpolator();

        private boolean behaviorEnabled = true;
        private int bottomBarHeight = 0;

        private int touchSlop;

        private boolean hidden = false;
        /**
         * -1 asks to show the bar and 1 to hide it; 0 means no direction has been seen yet and
         * animates nothing.
         */
        private int scrollDirection = 0;

        private ViewPropertyAnimatorCompat animator;

        public MainBottomBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MainBottomBehavior(boolean enabled, int bottomBarHeight) {
            this.behaviorEnabled = enabled;
            this.bottomBarHeight = bottomBarHeight;
        }

        public void setConfig(boolean enabled, int bottomBarHeight) {
            this.behaviorEnabled = enabled;
            this.bottomBarHeight = bottomBarHeight;
        }

        @Override
        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target,
                                      int dx, int dy, int[] consumed, int type) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }

        @Override
        public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target,
                                   int dxConsumed, int dyConsumed, int dxUnconsumed,
                                   int dyUnconsumed, int type) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed,
                                 dxUnconsumed, dyUnconsumed, type);

            if (touchSlop == 0) {
                ViewConfiguration configuration = ViewConfiguration.get(child.getContext());
                // Half the platform slop is the threshold: with a scaled slop of 24 px, consumed
                // steps below 12 px are ignored, so small jitters do not toggle the bar.
                touchSlop = configuration.getScaledTouchSlop() / 2;
            }

            if (Math.abs(dyConsumed) < touchSlop) {
                return;
            }

            // Negative consumed dy (content moving back toward its start) shows the bar and
            // positive dy hides it; zero cannot reach here past the slop check.
            if (dyConsumed < 0) {
                scrollDirection = -1;
            } else if (dyConsumed > 0) {
                scrollDirection = 1;
            }

            animateDirection(child, scrollDirection);
        }

        @Override
        public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target,
                                       int type) {
            // Reapplies the last direction when the gesture ends, which is where a direction set
            // only by onNestedPreFling takes effect.
            animateDirection(child, scrollDirection);
            super.onStopNestedScroll(coordinatorLayout, child, target, type);
        }

        @Override
        public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target,
                                        float velocityX, float velocityY) {
            // Only records the direction from the fling's vertical velocity, positive meaning
            // hide; the animation waits for onStopNestedScroll.
            scrollDirection = (velocityY > 0) ? 1 : -1;
            return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
        }

        private void animateDirection(V child, int direction) {
            if (!behaviorEnabled) {
                return;
            }

            // The hidden flag makes each transition run once, so repeated events in the same
            // direction start no new animation.
            if (direction == -1 && hidden) {
                hidden = false;
                animateOffset(child, 0, false, true);
            } else if (direction == 1 && !hidden) {
                hidden = true;
                // Translating down by at least the full height moves the whole bar past the bottom
                // edge.
                animateOffset(child, Math.max(child.getHeight(), bottomBarHeight), false, true);
            }
        }

        private void animateOffset(V child, int offset, boolean force, boolean animation) {
            // Both callers in this class pass force false and animation true, so a disabled
            // behavior never animates and every move takes 300 ms.
            if (!behaviorEnabled && !force) {
                return;
            }

            prepareAnimator(child, animation);
            animator.translationY(offset).start();
        }

        private void prepareAnimator(V child, boolean animation) {
            if (animator == null) {
                // One animator bound to this child is created on first use and reused for later
                // moves.
                animator = ViewCompat.animate(child);
                animator.setDuration(animation ? 300 : 0);
                animator.setUpdateListener(new ViewPropertyAnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(View view) {

                    }
                });
                animator.setInterpolator(interpolator);
            } else {
                animator.setDuration(animation ? 300 : 0);
                // Cancelling the running move before translationY is set lets a reverse direction
                // start at once from the current position.
                animator.cancel();
            }
        }

        @Override
        public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child,
                                           View directTargetChild, View target, int nestedScrollAxes,
                                           int type) {
            // Only vertical nested scrolls are accepted, so horizontal ones never reach
            // onNestedScroll.
            return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
        }
    }

}
