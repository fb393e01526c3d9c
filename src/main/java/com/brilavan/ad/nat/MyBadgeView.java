/*
 * Animates a shine stripe from a background loop rather than a view animator. Attaching starts the
 * loop through TaskManager, start(width, height) supplies the sweep size and lets the stripe move,
 * and stop() pauses it without ending the loop. The loop advances offsetX and requests a redraw,
 * and onDraw reads offsetX, width and height to draw the stripe. Each loop keeps the counter value
 * it started with.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.brilavan.core.common.task.TaskManager;
import com.brilavan.core.common.utils.LogUtil;

/**
 * Draws a translucent slanted stripe that sweeps left to right across the view on a background
 * task, which runs while the view is attached.
 */
public class MyBadgeView extends View {
	public int width, height;
	public Path path;
	public Paint paint;
	/**
	 * Written by start and stop on the caller's thread and read by the loop, hence volatile; while
	 * it is false the loop only idles every 130 ms.
	 */
	public volatile boolean running;
	public int offsetX;
	// The sweep loop started last; a loop ends once this moves on (a detach or a newer start).
	public volatile int loop;

	public MyBadgeView(Context context) {
		this(context, null);
	}

	public MyBadgeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAnimation();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Bumping the counter ends the running loop on its next check.
		loop++;
	}

	public void startAnimation() {
		final int current = ++loop;
		TaskManager.getInstance().runProxy(new Runnable() {
			@Override
			public void run() {
				while (current == loop) {
					if (running) {
						// At the right edge the sweep pauses 1 s, then restarts one step left of
						// the view so the stripe slides in. With width 200 the offset runs 0, 20,
						// …, 200, pauses, then −20, 0, …
						if (offsetX >= width) {
							LogUtil.e("MyBadgeView", "x:"+offsetX+",mWidth:"+width);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
							offsetX = (int) (width * 0.1) * -1;
						} else {
							offsetX = (int) (offsetX + width * 0.1);
						}
						try {
							// postInvalidate is used because this runs off the main thread; onDraw
							// then reads the new offset.
							postInvalidate();
							Thread.sleep(130);
						} catch (InterruptedException e) {
						}
					} else {
						try {
							Thread.sleep(130);
						} catch (InterruptedException e) {
						}
					}
				}
			}
		});
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#5bffffff"));
		path = new Path();
		// Parallelogram: the top edge runs from offsetX to +20% of the width and the bottom edge
		// from +20% to +40%, so the stripe leans right.
		path.moveTo(offsetX, 0);
		path.lineTo(offsetX + (int) (width * 0.2), 0);
		path.lineTo(offsetX + (int) (width * 0.4), height);
		path.lineTo(offsetX + (int) (width * 0.2), height);
		path.close();
		canvas.drawPath(path, paint);
	}

	public void start(int width, int height) {
		this.width = width;
		this.height = height;
		running = true;
	}

	public void stop() {
		running = false;
	}
}
