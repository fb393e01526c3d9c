// Stand-in for the GDT ad SDK (com.qq.e, a vendor AAR no registry serves): the plain placeholder every
// stand-in ad shows. A solid panel with its label; a tap on it is a click, "Close" closes it, and being
// attached to a window is the exposure. Without a close action it has no "Close".
package com.qq.e.comm.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PlaceholderView extends FrameLayout {
    private final Runnable onExposure;
    private boolean exposed;
    public final TextView closeButton;


    public PlaceholderView(Context context, String label, Runnable onExposure, final Runnable onClick, final Runnable onClose) {
        super(context);
        this.onExposure = onExposure;
        setBackgroundColor(Color.rgb(30, 90, 160));
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(-1, -1));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        closeButton = new TextView(context);
        if (onClose == null) {
            return;
        }
        closeButton.setText("Close");
        closeButton.setTextColor(Color.BLACK);
        closeButton.setBackgroundColor(Color.rgb(240, 240, 240));
        closeButton.setPadding(16, 8, 16, 8);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose.run();
            }
        });
        addView(closeButton, new LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!exposed) {
            exposed = true;
            onExposure.run();
        }
    }

    public void detach() {
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
    }
}
