/*
 * Wraps an inflated text view and a badge view layered in the same frame. The setters only forward
 * to the text view, while a pre-draw hook keeps the badge sized to this view.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilavan.mediation.ad.manager.R;

import androidx.core.widget.TextViewCompat;

public class LightTextView extends FrameLayout {
    public TextView textView;
    public MyBadgeView badgeView;

    public LightTextView(Context context) {
        super(context);
        initView();
    }

    public LightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called from every constructor; both fields stay null until inflate has added the layout
     * under this view.
     */
    public void initView() {
        inflate(getContext(), R.layout.light_txtview_layout,this);
        textView = findViewById(R.id.mix_tv_txt);
        badgeView = findViewById(R.id.mix_tv_badge);

        // Runs before every draw, because the listener is never removed. A pass gives the badge
        // this view's height when it changed (a new layout each frame never settles) and calls
        // start with the current measured size. Returning true lets drawing proceed.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = getMeasuredWidth();
                int height = getMeasuredHeight();

                if (badgeView.getLayoutParams().height != height) {
                    // The new params give the badge full width and this view's measured height.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
                    badgeView.setLayoutParams(layoutParams);
                }
                badgeView.start(width, height);
                return true;
            }
        });
    }

    public TextView getTxt() {
        return textView;
    }

    public void setText(String text){
        textView.setText(text);
    }

    public void setTextSize(float size){
        // Sizes are in scaled pixels, so the user's font scale applies.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setAutoSizeText(int autoSizeTextType) {
        // autoSizeTextType is a TextViewCompat auto-size type, and the default auto-size
        // granularity and bounds are used.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView,autoSizeTextType);
    }
}
