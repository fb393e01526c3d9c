/*
 * Checks that CustomFitViewTextView, built with a 10px minimum, a 40px maximum and a 20px margin,
 * keeps its text size when the text fits and otherwise shrinks it to the width less the margin,
 * never going below the minimum. Native graphics mode gives real text measurement, so the sizes
 * come from actual glyph widths.
 */
package com.brilavan.core.kinetic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.brilavan.core.kinetic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomFitViewTextViewTest {

    /**
     * Runs a full measure, layout and draw into a bitmap at the given width and 100px height, then
     * returns the size the view ended with.
     */
    private static float drawnSize(CustomFitViewTextView view, String text, int width) {
        view.setText(text);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, 100));
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 100);
        view.draw(new Canvas(Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888)));
        return view.getTextSize();
    }

    @Test
    public void shrinksTextToTheWidthWithinItsLimits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.customMinTextSize, "10px")
                .addAttribute(R.attr.customMaxTextSize, "40px")
                .addAttribute(R.attr.customMargin, "20px")
                .build();
        CustomFitViewTextView view = new CustomFitViewTextView(activity, attrs);
        assertEquals(10f, view.getmMinTextSize(), 0f);
        assertEquals(40f, view.getmMaxTextSize(), 0f);
        // The starting size is 30px, between the two limits, so both shrinking and clamping can be
        // seen.
        view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 30f);

        // fits: the size stays
        assertEquals(30f, drawnSize(view, "ab", 1000), 0f);
        // too wide: shrinks to the width less the margin
        float size = drawnSize(view, "abcdefghijklmnopqrstuvwxyz0123456789", 400);
        assertTrue(size < 30f && size >= 10f);
        // A width of 400 less the 20px margin leaves 380px; the fitted text must measure within
        // that, with 1px of slack for rounding.
        assertTrue(view.getPaint().measureText(view.getText().toString()) <= 380f + 1f);
        // far too wide: stops at the minimum
        assertEquals(10f, drawnSize(view, "abcdefghijklmnopqrstuvwxyz".repeat(20), 400), 0f);
    }
}
