/*
 * Checks that TextScaleTransition returns no animator when the text's scale did not change between
 * start and end. When the scale did change, it must return an animator that sets the view to the
 * captured end scale. Values are captured from a real TextView, and the animation is run to its
 * end by idling Robolectric's main looper.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.transition.TransitionValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TextScaleTransitionTest {

    @Test
    public void animatesTextViewFromStartScaleToEndScale() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        TextScaleTransition transition = new TextScaleTransition();
        TransitionValues start = new TransitionValues(text);
        transition.captureStartValues(start);
        TransitionValues same = new TransitionValues(text);
        transition.captureEndValues(same);
        // Start and end hold the same scale, so there is nothing to animate.
        assertNull(transition.createAnimator(new FrameLayout(text.getContext()), start, same));

        // The end values are captured at 0.8, and then the view is reset to 1, so only the
        // animator can bring it back to 0.8.
        text.setScaleX(0.8f);
        TransitionValues end = new TransitionValues(text);
        transition.captureEndValues(end);
        text.setScaleX(1f);
        Animator animator = transition.createAnimator(new FrameLayout(text.getContext()), start, end);
        assertNotNull(animator);
        animator.start();
        // Advances the main looper's clock by a second, so the animation runs to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0.8f, text.getScaleX(), 0.001f);
        // Only scaleX was set, yet scaleY must also reach 0.8, so the animator scales both axes to
        // the captured value.
        assertEquals(0.8f, text.getScaleY(), 0.001f);
    }
}
