/*
 * Sizes a FrameLayout from one measured side and a ratio read from the frameratio XML attribute.
 * The two-argument constructor also records whether the screen was wider than tall at inflation.
 * onMeasure then fixes the width from the height in landscape, or the height from the width in
 * portrait. A ratio of 0 leaves measuring to FrameLayout.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.brilavan.mediation.ad.manager.R;

public class RatioFrameLayout extends FrameLayout {

    /**
     * Width divided by height. Example: ratio 1.5 in portrait with width 300 gives an exact height
     * of 200, and in landscape with height 200 it gives an exact width of 300.
     */
    public float ratio = 0;
    // 0: landscape, 1: portrait
    public int orientation;

    /**
     * Only the attrs constructor reads the ratio and the orientation. Here both stay 0, so there
     * is no override until setRatio is called.
     */
    public RatioFrameLayout(Context context) {
        super(context);
    }


    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout);
        ratio = tArray.getFloat(R.styleable.RatioFrameLayout_frameratio, 0);
        tArray.recycle();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        orientation = outMetrics.widthPixels > outMetrics.heightPixels ? 0 : 1;
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(orientation == 0){
            int size = MeasureSpec.getSize(heightMeasureSpec);
            if(ratio!=0){
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (size * ratio), MeasureSpec.EXACTLY);
            }
        }else{
            int size = MeasureSpec.getSize(widthMeasureSpec);
            if(ratio!=0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (size / ratio), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
