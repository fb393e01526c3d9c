/*
 * Draws the drawable raw resource native_msg_gif_border as a looping animation with
 * android.graphics.Movie. The constructor decodes the resource once. onMeasure derives scale
 * factors and the scaled image size from the measure spec, and onLayout centers that image in the
 * view. onDraw picks the frame for the elapsed time, draws it scaled and invalidates so the next
 * frame follows. The running flag, set in the constructor, gates all drawing.
 */
package com.brilavan.ad.nat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("AppCompatCustomView")
public class GifBorderView extends View {

    public boolean running = false;
    public Paint paint;
    public InputStream inputStream = null;
    public Movie movie = null;
    public long startTime = 0;
    public int imageWidth, imageHeight;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float offsetX, offsetY;

    public enum TYPE {
        FIT_CENTER,
        STREACH_TO_FIT,
        AS_IS,
    }

    public GifBorderView(Context context) {
        this(context, null);
    }

    public GifBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Renders this view in software so that Movie.draw works on the canvas it receives.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();

        TYPE scaleType = TYPE.STREACH_TO_FIT;

        running = true;

        // getIdentifier looks the resource up by name at runtime. If it is absent it returns 0,
        // openRawResource throws and construction fails.
        inputStream = getContext().getResources().openRawResource(context.getResources().getIdentifier("native_msg_gif_border",
                "drawable", context.getPackageName()));
        try {

            // 获取资源文件
            movie = Movie.decodeStream(inputStream);

        } catch (Exception e) {
            e.printStackTrace();
            // Fallback: decodes whatever bytes readAll can still read from the same stream.
            byte[] array = readAll(inputStream);
            movie = Movie.decodeByteArray(array, 0, array.length);
        }
        try {
            inputStream.close();
        } catch (IOException e) {
        }

    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1. An IOException ends the copy and
     * returns the bytes collected so far, and the stream is left open for the caller.
     */
    public static byte[] readAll(InputStream input) {
        ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        try {
            for (int n; (n = input.read(buffer)) >= 0; ) {
                output.write(buffer, 0, n);
            }
        } catch (IOException e) {
        }
        return output.toByteArray();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (running) {
            long curTime = SystemClock.uptimeMillis();
            // The first drawn frame fixes the start of playback.
            if (startTime == 0) {
                startTime = curTime;
            }
            if (movie != null) {

                paint.setAntiAlias(true);

                int duration = movie.duration();

                // A zero duration is treated as one second, so the modulo below never divides by
                // zero.
                if (duration == 0) {
                    duration = 1000;
                }

                // Example: a duration of 1200 ms with 3000 ms elapsed gives frame time 600 ms.
                int relTime = (int) ((curTime - startTime) % duration);
                movie.setTime(relTime);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    canvas.saveLayer(0, 0, getWidth(), getHeight(), paint);
                } else {
                    canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
                }

                canvas.scale(scaleX, scaleY);

                // The position is divided by the scale because the canvas is already scaled. For
                // example, offsetX 50 at scaleX 2 draws at 25 scaled units, which is 50 pixels on
                // screen.
                movie.draw(canvas, offsetX / scaleX, offsetY / scaleY);

                canvas.restore();

                // Requests another draw at once, so the animation keeps advancing while the view
                // is drawn.
                invalidate();

            }
        }

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Centers the scaled image. For example, a 400 px wide view with a 360 px image gives
        // offsetX 20; when the view gets exactly its measured size, both offsets are 0.
        offsetX = ((getWidth() - imageWidth) / 2f);
        offsetY = ((getHeight() - imageHeight) / 2f);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int measureWidth, measureHeight;
        if (movie != null) {
            int gifWidth = movie.width();
            int gifHeight = movie.height();

            // Each scale is the spec size divided by the GIF's, so the GIF is stretched or shrunk
            // to fit. For example, a 200 px wide GIF in a 400 px spec gets scaleX 2.0, an 800 px
            // wide one 0.5; both are measured 400 px wide.
            if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
                // With an UNSPECIFIED spec the GIF keeps its natural size on that axis.
                scaleX = 1f;
            } else {
                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                if (gifWidth > width) {
                    scaleX = width / (float) gifWidth;
                } else {
                    scaleX = width / (float) gifWidth;
                }
            }

            if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
                scaleY = 1f;
            } else {
                int height = View.MeasureSpec.getSize(heightMeasureSpec);
                if (gifHeight > height) {
                    scaleY = height / (float) gifHeight;
                } else {
                    scaleY = height / (float) gifHeight;
                }
            }

            // The measured size is the scaled GIF size, truncated to whole pixels, and is kept for
            // the centering in onLayout.
            measureWidth = imageWidth = (int) (gifWidth * scaleX);
            measureHeight = imageHeight = (int) (gifHeight * scaleY);
        } else {
            // Without a decoded movie, the view measures to its suggested minimum size.
            measureWidth = getSuggestedMinimumWidth();
            measureHeight = getSuggestedMinimumHeight();
        }
        setMeasuredDimension(measureWidth, measureHeight);
    }
}
