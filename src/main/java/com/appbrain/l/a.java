/*
 * Animates a view's layout over 200 ms by rewriting its layout params on every frame and calling
 * requestLayout, so the parent re-measures each step. Expanding grows the width from 1 pixel to
 * the view's natural width and ends at WRAP_CONTENT. Collapsing shrinks the width to zero and then
 * hides the view. The margin animation slides all four margins from their current values to given
 * targets. Each method first checks the view's animation, so a call made while one is still
 * running is ignored rather than restarted.
 */
package com.appbrain.l;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class a {
    private ViewGroup viewGroup;

    public a(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    public final void a(final View view) {
        // Starts only when no animation is attached or the last one has ended.
        if (view.getAnimation() == null || view.getAnimation().hasEnded()) {
            // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the width the view
            // wants with no parent limit; that is the target of the expand.
            view.measure(0, 0);
            final int measuredWidth = view.getMeasuredWidth();
            Animation animation = new Animation() {

                @Override
                protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
                    view.setVisibility(View.VISIBLE);
                    if (interpolatedTime >= 1.0f) {
                        // The last frame uses WRAP_CONTENT instead of the measured number, so
                        // later content changes still resize the view.
                        view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        // Width grows linearly with time, e.g. a measured width of 200 at time
                        // 0.25 gives 50. Math.max keeps it at least 1, matching the starting width
                        // set below.
                        view.getLayoutParams().width = Math.max(1, (int) (measuredWidth * interpolatedTime));
                    }
                    view.requestLayout();
                }

                @Override
                public final boolean willChangeBounds() {
                    return true;
                }
            };
            view.setVisibility(View.VISIBLE);
            // The view is set to 1 pixel wide before the animation runs, so it starts collapsed
            // rather than showing its full width until the first frame.
            view.getLayoutParams().width = 1;
            view.requestLayout();
            animation.setDuration(200);
            view.startAnimation(animation);
        }
    }

    /**
     * Slides the four margins to left, top, right and bottom. The view's layout params must be
     * MarginLayoutParams, or the cast throws ClassCastException. The listener may be null.
     */
    public final void a(final View view, final int left, final int top, final int right, final int bottom, Animation.AnimationListener animationListener) {
        if (view.getAnimation() == null || view.getAnimation().hasEnded()) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            final int startLeft = marginLayoutParams.leftMargin;
            final int startRight = marginLayoutParams.rightMargin;
            final int startTop = marginLayoutParams.topMargin;
            final int startBottom = marginLayoutParams.bottomMargin;
            // Deltas are taken once from the starting margins. For example, a left margin of 10
            // with a target of 50 gives a delta of 40, so the margin is 30 at time 0.5.
            final int deltaLeft = left - startLeft;
            final int deltaRight = right - startRight;
            final int deltaTop = top - startTop;
            final int deltaBottom = bottom - startBottom;
            Animation animation = new Animation() {

                @Override
                protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    // The last frame writes the exact targets, so rounding down in the int casts
                    // cannot leave the view a pixel short.
                    if (interpolatedTime >= 1.0f) {
                        marginLayoutParams.leftMargin = left;
                        marginLayoutParams.rightMargin = right;
                        marginLayoutParams.topMargin = top;
                        marginLayoutParams.bottomMargin = bottom;
                    } else {
                        marginLayoutParams.leftMargin = startLeft + ((int) (deltaLeft * interpolatedTime));
                        marginLayoutParams.rightMargin = startRight + ((int) (deltaRight * interpolatedTime));
                        marginLayoutParams.topMargin = startTop + ((int) (deltaTop * interpolatedTime));
                        marginLayoutParams.bottomMargin = startBottom + ((int) (interpolatedTime * deltaBottom));
                    }
                    view.requestLayout();
                }

                @Override
                public final boolean willChangeBounds() {
                    return true;
                }
            };
            animation.setDuration(200);
            if (animationListener != null) {
                animation.setAnimationListener(animationListener);
            }
            view.startAnimation(animation);
        }
    }

    /**
     * Collapses the view from its natural width to nothing, then sets it to GONE.
     */
    public final void b(final View view) {
        if (view.getAnimation() == null || view.getAnimation().hasEnded()) {
            view.measure(0, 0);
            final int measuredWidth = view.getMeasuredWidth();
            Animation animation = new Animation() {

                @Override
                protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
                    // Width shrinks linearly, e.g. 200 at time 0.75 gives 50.
                    int width = (int) (measuredWidth * (1.0f - interpolatedTime));
                    // Stops as soon as the width truncates to 0, not only at the final frame.
                    if (interpolatedTime >= 1.0f || width == 0) {
                        // Width goes back to WRAP_CONTENT and the view to GONE, so a later
                        // expand measures the natural width again.
                        view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        view.setVisibility(View.GONE);
                        return;
                    }
                    view.getLayoutParams().width = width;
                    view.requestLayout();
                }

                @Override
                public final boolean willChangeBounds() {
                    return true;
                }
            };
            // Visibility is forced to VISIBLE so the shrink can be seen even if the view was not
            // visible before.
            view.setVisibility(View.VISIBLE);
            animation.setDuration(200);
            view.startAnimation(animation);
        }
    }
}
