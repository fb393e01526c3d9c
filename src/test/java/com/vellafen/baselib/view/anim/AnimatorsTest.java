/*
 * Tests BaseAnimator and five subclasses against a FragmentActivity's lifecycle. An animator
 * played while paused must not start until resume, must cancel on pause and must restart on the
 * next resume, and the same rule holds inside a start delay. play$default is the static helper
 * Kotlin generates for a function with default arguments. Its int is a bit mask of the arguments
 * that take their defaults, and its last argument must be null.
 */
package com.vellafen.baselib.view.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AnimatorsTest {

    @Test
    public void eachAnimatorStartsOnResumeCancelsOnPauseAndRestartsOnNextResume() {
        // The page is paused before play is called, so the animators are asked to play while not
        // resumed.
        ActivityController<FragmentActivity> page = Robolectric.buildActivity(FragmentActivity.class).setup().pause();
        Lifecycle lifecycle = page.get().getLifecycle();
        View view = new View(page.get());
        BaseAnimator[] animators = {
                new JumpAnimator(lifecycle, view, 0f, -20f, 0f), new JitterAnimator(lifecycle, view),
                new RotationAnimator(lifecycle, view, 0f, 360f), new SpinAnimator(lifecycle, view, 0f, 360f),
                new ZoomAnimator(lifecycle, view, 1f, 1.2f, 1f)};
        for (BaseAnimator animator : animators) {
            // Mask 1 marks the first argument as defaulted, so the 500 passed here is ignored and
            // the default delay applies; after resume that delay is expected to be 0.
            BaseAnimator.play$default(animator, 500L, 1, null);
            assertFalse(animator.getAnimator().isStarted());
        }
        page.resume();
        for (BaseAnimator animator : animators) {
            assertEquals(0L, animator.getAnimator().getStartDelay());
            assertTrue(animator.getAnimator().isRunning());
        }
        page.pause();
        for (BaseAnimator animator : animators) {
            assertFalse(animator.getAnimator().isStarted());
        }
        page.resume();
        for (BaseAnimator animator : animators) {
            assertTrue(animator.getAnimator().isRunning());
        }
    }

    @Test
    public void playSetsTheGivenDelayAndRejectsSuperCallsWithDefaults() {
        ActivityController<FragmentActivity> page = Robolectric.buildActivity(FragmentActivity.class).setup();
        JumpAnimator jump = new JumpAnimator(page.get().getLifecycle(), new View(page.get()), 0f, -20f);
        // Mask 0 leaves no argument defaulted, so 300 ms reaches play as the start delay.
        BaseAnimator.play$default(jump, 300L, 0, null);
        assertEquals(300L, jump.getAnimator().getStartDelay());
        assertTrue(jump.getAnimator().isStarted());
        // paused within its delay: it does not play while the page is paused and restarts on resume
        page.pause();
        assertFalse(jump.getAnimator().isStarted());
        page.resume();
        assertTrue(jump.getAnimator().isStarted());
        // A non-null last argument is how Kotlin's generated helper marks a super call with
        // defaults, which it refuses with this exception.
        assertThrows(UnsupportedOperationException.class, () -> BaseAnimator.play$default(jump, 0L, 1, new Object()));
    }
}
