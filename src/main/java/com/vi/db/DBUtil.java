/*
 * Exposes one static switch that sets the SDK-wide debug value in Utils to 1; repeated calls
 * simply store the same value again.
 */
package com.vi.db;

import android.content.Context;

import com.brilavan.core.kinetic.common.param.Utils;

/**
 * The hidden debug entry behind the splash (three taps in its top-left corner): it switches the
 * SDK's debug state on, which the splash then logs through Utils.getDB().
 */
public final class DBUtil {

    public static void openDB(Context context) {
        Utils.setDB(1);
    }
}
