/*
 * Robolectric tests that call the a class on a TextView laid out in a plain activity, then check
 * its width, visibility and margins after a set amount of frame time, with the main looper driven
 * by hand.
 */
package com.appbrain.l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ATest {

    /** Runs display frames, one each 16 ms, for the given time. */
    private static void frames(long millis) {
        // Steps of 16 ms until millis is reached, so 100 gives 7 steps (112 ms) and 300 gives 19
        // steps (304 ms).
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static TextView viewOnScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        TextView view = new TextView(activity);
        // With WRAP_CONTENT, the minimum width gives the view a nonzero size to lay out even with
        // no text.
        view.setMinWidth(200);
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // Lets the first layout passes run before any test starts.
        frames(100);
        return view;
    }

    @Test
    public void widensThenNarrowsToGoneIgnoringCallsWhileRunning() {
        TextView view = viewOnScreen();
        a animations = new a((ViewGroup) view.getParent());
        animations.a(view);
        // No frame has run yet, so this is the width straight after the call.
        assertEquals(1, view.getLayoutParams().width);
        animations.b(view); // ignored: the widening runs
        frames(300);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.getLayoutParams().width);
        assertEquals(View.VISIBLE, view.getVisibility());

        animations.b(view);
        frames(300);
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void movesMarginsToTheTargetsAndTellsTheListener() {
        TextView view = viewOnScreen();
        // An array, so the anonymous listener can set a flag through a local that stays
        // effectively final.
        boolean[] ended = {false};
        new a((ViewGroup) view.getParent()).a(view, 10, 20, 30, 40, new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                ended[0] = true;
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        frames(300);
        // The margins are read from the view's own layout params, which are MarginLayoutParams
        // because its parent is a LinearLayout.
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertEquals(10, margins.leftMargin);
        assertEquals(20, margins.topMargin);
        assertEquals(30, margins.rightMargin);
        assertEquals(40, margins.bottomMargin);
        assertTrue(ended[0]);
    }
}
