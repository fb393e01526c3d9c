/*
 * Holds one helper that detaches a view from its parent, which lets the view be added elsewhere.
 */
package com.brilavan.core.common.ui;

import android.view.View;
import android.view.ViewGroup;

public class UIConmentUtil {

    /**
     * Detaches the view from its parent; null or unattached views are left alone.
     */
    public static void removeView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
