/*
 * Keeps an image view's height at its measured width divided by a ratio. The ratio comes from the
 * ratio XML attribute or from setRatio, and with ratio 0 the normal image measuring applies.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.brilavan.mediation.ad.manager.R;

public class RatioImageView extends AppCompatImageView {
    public float ratio = 0;

    public RatioImageView(Context context) {
        super(context);
    }


    /**
     * Only this constructor reads the attribute; the others keep ratio 0 until setRatio is called.
     */
    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        ratio = tArray.getFloat(R.styleable.RatioImageView_ratio, 0);
        tArray.recycle();
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if(ratio!=0) {
            // Example: width 400 with ratio 2 gives an exact height of 200, whatever height the
            // parent offered.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
