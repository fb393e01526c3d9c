/*
 * Checks that SinglePageAppManager delivers matching local broadcasts to its LocalReceiver only
 * while the activity is resumed. It is given an activity, the receiver and a lazy IntentFilter.
 * Every send is synchronous, so each broadcast is delivered or dropped before the next lifecycle
 * step. The expected list of 1 and 3 shows two things: 2, sent while paused, is lost rather than
 * queued, and 4, whose action does not match the filter, never arrives.
 */
package com.vellafen.baselib.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.LazyKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SinglePageAppManagerTest {

    @Test
    public void receiverGetsLocalBroadcastsOnlyWhileThePageIsResumed() {
        // setup() leaves the activity resumed, so the first broadcast should already be received.
        ActivityController<FragmentActivity> page = Robolectric.buildActivity(FragmentActivity.class).setup();
        List<String> received = new ArrayList<>();
        LocalReceiver receiver = new LocalReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("n"));
            }
        };
        new SinglePageAppManager(page.get(), receiver, LazyKt.lazyOf(new IntentFilter("page.refresh")));
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(page.get());
        broadcasts.sendBroadcastSync(new Intent("page.refresh").putExtra("n", "1"));
        page.pause();
        broadcasts.sendBroadcastSync(new Intent("page.refresh").putExtra("n", "2"));
        page.resume();
        broadcasts.sendBroadcastSync(new Intent("page.refresh").putExtra("n", "3"));
        broadcasts.sendBroadcastSync(new Intent("other").putExtra("n", "4"));
        assertEquals(List.of("1", "3"), received);
    }
}
