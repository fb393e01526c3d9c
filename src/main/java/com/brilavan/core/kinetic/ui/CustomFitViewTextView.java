/*
 * Shrinks a text view's font after layout so its text fits the measured width. onMeasure stores
 * the width spec size minus a margin in viewWidth. Each onDraw compares the text's measured width
 * with that value and, on overflow, scales the size down in proportion. The result is clamped
 * between minTextSize and maxTextSize and applied in pixels. The limits and margin come from dp
 * defaults, which XML attributes or the setters can replace.
 */
package com.brilavan.core.kinetic.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.R;

/**
 * TextView that shrinks its text size to fit the view width
 */
public class CustomFitViewTextView extends AppCompatTextView {
	private static final String TAG = "CustomFitViewTextView";
	public float minTextSize = 4;
	public float maxTextSize = 10;
	public float margin = 6;
	/**
	 * Written only by onMeasure and read by onDraw; it stays 0 until the first measure pass, so
	 * any non-empty text counts as overflowing before then.
	 */
	public int viewWidth; // record view width

	public CustomFitViewTextView(Context context) {
		this(context, null);
		applyAttributes(context,null);
	}

	public CustomFitViewTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		applyAttributes(context,attrs);
	}

	public CustomFitViewTextView(Context context, AttributeSet attrs,
                                 int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context,attrs);
	}

	/**
	 * Reads the size limits and the margin from the XML attributes
	 */
	public final void applyAttributes(Context context, AttributeSet attrs) {
		// The defaults are reset on every call, so a call made after the setters overwrite their
		// values; each constructor in the chain repeats this.
		minTextSize = DipUtils.dip2px(context,8);
		maxTextSize = DipUtils.dip2px(context,16);
		margin = DipUtils.dip2px(context, 6);
		if(attrs==null)return;
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomFitViewTextView);
		// getDimension returns pixels, so XML values and the dp defaults end up in the same unit
		// as getTextSize.
		minTextSize = attributes.getDimension(R.styleable.CustomFitViewTextView_customMinTextSize, minTextSize);
		maxTextSize = attributes.getDimension(R.styleable.CustomFitViewTextView_customMaxTextSize, maxTextSize);
		margin = attributes.getDimension(R.styleable.CustomFitViewTextView_customMargin, margin);

		attributes.recycle();
	}

	public float getmMargin() {
		return margin;
	}

	public float getmMaxTextSize() {
		return maxTextSize;
	}

	public float getmMinTextSize() {
		return minTextSize;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Scale the text size down when the text is wider than the view
		TextPaint textPaint = getPaint();
		float textSize = getTextSize();
		String text = getText().toString();
		float textFrameWidth = textPaint.measureText(text);

		if (textFrameWidth > viewWidth) {
			// Scales linearly by width, e.g. text measuring 300 px at size 30 in a viewWidth of
			// 200 gives 200 / (300 / 30) = 20, before clamping.
			textSize = viewWidth / (textFrameWidth / textSize);
			// clamp to the configured minimum and maximum
			if (textSize < minTextSize) {
				textSize = minTextSize;
			}
			if (textSize > maxTextSize) {
				textSize = maxTextSize;
			}
			LogUtil.d(TAG, "mViewWidth:" + viewWidth);
			LogUtil.d(TAG, "mMinTextSize:" + minTextSize + ",newTextSize:"
					+ textSize + ",mMaxTextSize:" + maxTextSize);
			// The size is only recomputed when the text overflows, so text that fits keeps
			// whatever size it already has.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}

	/**
	 * Records the available width minus the margin
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Uses the spec size rather than the measured width, e.g. a 300 px spec with a 12 px
		// margin gives viewWidth 288; the int cast drops any fraction.
		viewWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) - margin);
	}

	public void setmMargin(float mMargin) {
		this.margin = mMargin;
	}

	public void setmMaxTextSize(float mMaxTextSize) {
		this.maxTextSize = mMaxTextSize;
	}

	public void setmMinTextSize(float mMinTextSize) {
		this.minTextSize = mMinTextSize;
	}

}
