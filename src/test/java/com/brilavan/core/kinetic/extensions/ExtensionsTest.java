package com.brilavan.core.kinetic.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtensionsTest {

    @Test
    public void cdKeyRedemptionReportsFailureOfflineOnAWorker() throws Exception {
        BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(1);
        CDKey.use("ABCD-1234", data -> results.add(new Object[]{data, Thread.currentThread()}));
        Object[] result = results.poll(30, TimeUnit.SECONDS);
        CDKey.DhmData data = (CDKey.DhmData) result[0];
        assertEquals("-1", data.state);
        assertNull(data.price);
        assertNull(data.message);
        assertNotEquals(Looper.getMainLooper().getThread(), result[1]);
    }
}
