/*
 * Shows a short Android toast with the given text and does nothing when the context is null.
 */
package com.brilavan.core.common.ui;

import android.content.Context;

public class Toast {

    public static void show(Context context, String text) {
        if (context != null) {
            android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
