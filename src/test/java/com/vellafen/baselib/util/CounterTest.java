/*
 * Checks that a Counter bound to ON_STOP adds one observer to the activity's lifecycle and removes
 * it at that event only. Start, resume and pause keep the count one above the baseline, and stop
 * brings it back. The baseline is read before the Counter exists because the activity may already
 * hold observers of its own.
 */
package com.vellafen.baselib.util;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CounterTest {

    @Test
    public void stopsAtItsLifecycleEventAndAtNoOther() {
        ActivityController<FragmentActivity> page = Robolectric.buildActivity(FragmentActivity.class).create();
        LifecycleRegistry lifecycle = (LifecycleRegistry) page.get().getLifecycle();
        int observers = lifecycle.getObserverCount();
        new Counter(page.get(), Lifecycle.Event.ON_STOP);
        page.start().resume().pause();
        assertEquals(observers + 1, lifecycle.getObserverCount());
        page.stop();
        assertEquals(observers, lifecycle.getObserverCount());
    }
}
