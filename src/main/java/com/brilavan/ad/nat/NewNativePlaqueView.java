/*
 * Builds a full-screen, half-transparent overlay holding an ad card whose layout is chosen by the
 * ad's substyle, filled with title, description, button text and either the ad's media view or its
 * first image, then added to the shared "plaque" layout by showAd. With a media view, hasMedia is
 * set during construction and showAd is left to the caller; with an image, showAd runs from the
 * load callback, and a missing or failed image reports an open failure. The close button stays
 * invisible until showAd reveals it. closeAD removes the overlay, reports status and notifies the
 * OnCloseListener.
 */
package com.brilavan.ad.nat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.img.PictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.List;

public class NewNativePlaqueView extends FrameLayout {

    public Context context;
    public NativeData nativeData;
    public ImageView closeView;
    public OnCloseListener closeListener;
    public int layoutRes;
    /**
     * Also changes text handling: styles 3 and 6 leave the title view unset and merge the title
     * into the body text.
     */
    public int substyle;
    // 0: landscape, 1: portrait
    public int orientation;
    /**
     * Read from the ad's "y" value in showAd; only a positive value moves the card off centre.
     */
    public int topMargin;
    /**
     * True once a media view or a loaded image is in place; showAd does nothing while it is false.
     */
    public boolean hasMedia;
    public ADParam adParam;
    /**
     * Counts landscape global-layout passes so that listener can unregister itself.
     */
    public int globalLayoutCount;

    /**
     * adParam and substyle are read before initViews because the layout choice and the image
     * callbacks depend on them.
     */
    public NewNativePlaqueView(Context _context, NativeData _nativeData, OnCloseListener _listener) {
        super(_context);
        this.context = _context;
        this.nativeData = _nativeData;
        this.closeListener = _listener;
        adParam = nativeData.getADParam();
        substyle = adParam.getSubstyle();
        // Values 1 to 7 pick their own layout; any other value, including 0 or negatives, falls
        // back to native_plaque_dialog8.
        switch (substyle) {
            case 1:
                layoutRes = R.layout.native_plaque_dialog1;
                break;

            case 2:
                layoutRes = R.layout.native_plaque_dialog2;
                break;

            case 3:
                layoutRes = R.layout.native_plaque_dialog3;
                break;

            case 4:
                layoutRes = R.layout.native_plaque_dialog4;
                break;

            case 5:
                layoutRes = R.layout.native_plaque_dialog5;
                break;

            case 6:
                layoutRes = R.layout.native_plaque_dialog6;
                break;

            case 7:
                layoutRes = R.layout.native_plaque_dialog7;
                break;

            default:
                layoutRes = R.layout.native_plaque_dialog8;
                break;
        }
        initViews();
        // The overlay behind the centred card is black at alpha 0x80, about half transparent.
        setBackgroundColor(Color.parseColor("#80000000"));
    }

    public final void initViews() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // A square display counts as portrait (1).
        if (dm.widthPixels > dm.heightPixels) {
            orientation = 0;
        } else {
            orientation = 1;
        }
        // Inflated without a parent, so the root's XML layout params are dropped; the view gets
        // allLp when added below.
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        // titleText and reLayout are null-checked before use; closeView, mediaLayout, dialogText
        // and dialogBtn are used without a check, so every layout must define them.
        TextView titleText = view.findViewById(R.id.title_text);
        closeView = view.findViewById(R.id.close_view);
        RatioFrameLayout mediaLayout = view.findViewById(R.id.media_layout);
        FrameLayout reLayout = view.findViewById(R.id.re_layout);

        final TextView dialogText = view.findViewById(R.id.dialog_text);
        final TextView dialogBtn = view.findViewById(R.id.dialog_btn);

        String sub_title = "";
        if (!TextUtils.isEmpty(nativeData.getDesc())) {
            sub_title = nativeData.getDesc();
        }
        // A fixed default replaces an empty title, so title is never empty afterwards and the text
        // block below always runs.
        String title = "猜你喜欢";
        if (!TextUtils.isEmpty(nativeData.getTitle())) {
            title = nativeData.getTitle();
        }

        if (!TextUtils.isEmpty(title)) {
            if (titleText != null) {
                if (substyle != 3 && substyle != 6) {
                    titleText.setText(title);
                }
            }
        }

        // Styles 3 and 6 join title and description with two spaces, e.g. "A" and "B" give "A  B",
        // and an empty description leaves "A  ". Other styles show the description, or the title
        // when it is empty.
        if (!TextUtils.isEmpty(sub_title) || !TextUtils.isEmpty(title)) {
            if (substyle == 3 || substyle == 6) {
                sub_title = title + "  " + sub_title;
            } else {
                if (TextUtils.isEmpty(sub_title)) {
                    sub_title = title;
                }
            }
            dialogText.setVisibility(View.VISIBLE);
            dialogText.setText(sub_title);

            ImageView mediaLayoutBg = view.findViewById(R.id.media_layout_bg);
            if (mediaLayoutBg != null) {
                mediaLayoutBg.setVisibility(View.VISIBLE);
            }
        }
        // Without button text the layout's default label stays.
        if (!TextUtils.isEmpty(nativeData.getButtonText())) {
            dialogBtn.setText(nativeData.getButtonText());
        }


        // Setting a listener makes reLayout clickable, so taps on it are consumed without action.
        if (reLayout != null) {
            reLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        // Pulses the button: both axes scale 1.0, 0.8, 1.0 over 1000 ms, repeating indefinitely.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(dialogBtn, "scaleX", new float[]{1.0f, 0.8f, 1.0f});
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(dialogBtn, "scaleY", new float[]{1.0f, 0.8f, 1.0f});
        objectAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
        animatorSet.setDuration(1000);
        animatorSet.play(objectAnimatorX).with(objectAnimatorY);
        animatorSet.start();

        // INVISIBLE keeps its space in the layout, so revealing it later does not shift the card.
        closeView.setVisibility(View.INVISIBLE);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAD();
            }
        });

        // Progress shows a fixed prefix with the rate, e.g. 45 ends in "45%". A failure restores
        // the ad's button text if it has one; finish and install set their own fixed labels.
        nativeData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void downloadActive(int rate) {
                dialogBtn.setText("下载" + rate + "%");
            }

            @Override
            public void downloadFailed(int code, String msg) {
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    dialogBtn.setText(nativeData.getButtonText());
                }
            }

            @Override
            public void downloadFinished() {
                dialogBtn.setText("点击安装");
            }

            @Override
            public void appInstalled() {
                dialogBtn.setText("点击打开");
            }
        });

        // for click
        List<View> clickView = new ArrayList<>();
        View titleveiw = view.findViewById(R.id.p_titleveiw);
        View dialogLayout = view.findViewById(R.id.dialog_layout);

        clickView.add(dialogBtn);
        clickView.add(dialogLayout);
        if (titleveiw != null) {
            clickView.add(titleveiw);
        }
        // for media
        View mediaView = nativeData.getMediaView();
        // A media view gets a fixed 16:9 frame (1.7777778 is 16/9) and a background from the first
        // image URL if any. hasMedia is set at once, so showAd can run right after construction.
        if (mediaView != null) {
            hasMedia = true;
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            mediaLayout.setRatio(1.7777778f);// 16:9
            setMediaBackground(mediaLayout, null);
            mediaLayout.addView(mediaView, lp);
            setGGLogo(mediaLayout);
            clickView.add(mediaView);
        } else {
            List<String> imageList = nativeData.getImageList();
            if (imageList != null && imageList.size() > 0 && !TextUtils.isEmpty(imageList.get(0))) {
                PictureLoader pl = new PictureLoader();
                pl.getPictureBitmap(getContext(), imageList.get(0), 0, new PictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String url, final Bitmap bitmap) {
                        // A null bitmap is treated as a load failure with code -13.
                        if (bitmap == null) {
                            LogUtil.i("NewNativePlaqueView", "load img failed: bitmap is null");
                            hasMedia = false;
                            adParam.openFail("-13", "");
                            return;
                        }
                        LogUtil.i("NewNativePlaqueView", "load img Success url:" + url);
                        ImageView imgView = new ImageView(context);
                        imgView.setImageBitmap(bitmap);

                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        // The frame takes the image's aspect ratio, e.g. 600x300 gives 2.0;
                        // setMediaBackground may then replace it with 1.25 in portrait.
                        float ratio = (float) w / (float) h;
                        mediaLayout.setRatio(ratio);
                        setMediaBackground(mediaLayout, bitmap);

                        LayoutParams iParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT);
                        iParams.gravity = Gravity.CENTER;
                        // Avoid stretch pic.
                        if (w < 150 || h < 150) {
                            iParams.width = w;
                            iParams.height = h;
                        }
                        // Added after the blurred background so it draws on top; the badge is
                        // added last to sit above both.
                        mediaLayout.addView(imgView, iParams);
                        setGGLogo(mediaLayout);
                        hasMedia = true;
                        // On this path the card is shown only after the bitmap has loaded.
                        showAd(adParam);
                    }

                    @Override
                    public void onLoadFail(String url, String errorInfo) {
                        LogUtil.i("NewNativePlaqueView", "load img failed: " + errorInfo);
                        hasMedia = false;
                        adParam.openFail("-13", errorInfo);
                    }

                });
            } else {
                // Without a usable first URL the open fails with -12 and the card is never shown.
                hasMedia = false;
                adParam.openFail("-12", "image url is null");
            }
        }

        LayoutParams allLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Landscape only: the card wraps its width, then after layout its width becomes media
        // width plus dialog padding, raised to at least 90% of reLayout's height. E.g. reLayout
        // 500 px high gives minW 450; with padding 20+20 and media 300, the total 340 becomes 450
        // and the media width 410.
        if (orientation == 0) {
            allLp.width = LayoutParams.WRAP_CONTENT;
            globalLayoutCount = 0;
            mediaLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Counting from zero, the listener unregisters on the third pass, and that
                    // pass still runs the resize.
                    if (globalLayoutCount > 1) {
                        mediaLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    ViewGroup.LayoutParams layoutParams = dialogLayout.getLayoutParams();
                    if (layoutParams != null) {
                        int paddingLeft = dialogLayout.getPaddingLeft();
                        int paddingRight = dialogLayout.getPaddingRight();
                        int mW = mediaLayout.getWidth();

                        int totalW = paddingLeft + paddingRight + mW;

                        int minW = (reLayout.getHeight() * 9 / 10);
                        if (totalW < minW) {
                            ViewGroup.LayoutParams lp = mediaLayout.getLayoutParams();
                            mW = minW - paddingLeft - paddingRight;

                            lp.width = mW;
                            totalW = minW;

                            mediaLayout.setRatio(mW / reLayout.getHeight());
                            mediaLayout.setLayoutParams(lp);
                        }
                        layoutParams.width = totalW;
                        dialogLayout.setLayoutParams(layoutParams);
                    }
                    globalLayoutCount++;
                }
            });
        }
        allLp.gravity = Gravity.CENTER;
        addView(view, allLp);
        // Called after addView, so view.getLayoutParams() returns allLp rather than null.
        nativeData.registerView((ViewGroup) view, clickView, view.getLayoutParams());
    }

    /**
     * Puts a darkened, blurred copy of the ad image behind the media. With a bitmap, landscape
     * always adds it; portrait adds it only for images under 1.25:1 or under 250 px on a side, and
     * then forces ratio 1.25, e.g. 400x400 (ratio 1.0) gets a 1.25 frame with blurred fill.
     * Without a bitmap, a mask view is added at once and filled when the first URL loads; no URL
     * or a failed load gives half-transparent black.
     */
    public final void setMediaBackground(RatioFrameLayout mediaLayout, Bitmap bmp) {
        if (bmp != null) {
            float w = bmp.getWidth();
            float h = bmp.getHeight();
            if (orientation == 1) {
                if (w / h < 1.25f || w < 250 || h < 250) {
                    mediaLayout.setRatio(1.25f);
                    ImageView bg = createMaskView(context);
                    // Blurs an eighth-size copy, e.g. 800x600 becomes 100x75, at radius 1; the
                    // CENTER_CROP mask scales it back up.
                    bg.setImageBitmap(blurBitmap(context, bmp, 1, 0.125f));
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    mediaLayout.addView(bg, params);
                }
            } else {
                ImageView bg = createMaskView(context);
                bg.setImageBitmap(blurBitmap(context, bmp, 1, 0.125f));
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                mediaLayout.addView(bg, params);
            }
        } else {
            List<String> imageList = nativeData.getImageList();
            if (imageList != null && imageList.size() > 0 && !TextUtils.isEmpty(imageList.get(0))) {
                final ImageView bg = createMaskView(context);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                mediaLayout.addView(bg, params);

                PictureLoader pl = new PictureLoader();
                pl.getPictureBitmap(getContext(), imageList.get(0), new PictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String url, final Bitmap bitmap) {
                        if (bitmap == null) {
                            LogUtil.i("NewNativePlaqueView", "load bgimg failed: bitmap is null");
                            mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                            return;
                        }
                        LogUtil.i("NewNativePlaqueView", "load bgimg Success");
                        bg.setImageBitmap(blurBitmap(context, bitmap, 1, 0.125f));
                    }

                    @Override
                    public void onLoadFail(String url, String errorInfo) {
                        LogUtil.i("NewNativePlaqueView", "load bgimg failed: " + errorInfo);
                        mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                });
            } else {
                mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.i("NewNativePlaqueView", "setMediaBG end");
    }

    /**
     * Adds a 30x15 dp badge at the bottom-right; callers add it after the content so it draws on
     * top.
     */
    private void setGGLogo(FrameLayout mediaLayout) {
        ImageView gg = new ImageView(context);
        gg.setImageResource(R.drawable.bg_guanggao_vigame);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DipUtils.dip2px(context, 30), DipUtils.dip2px(context, 15));
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        mediaLayout.addView(gg, params);
    }

    /**
     * CENTER_CROP fills the frame without distortion, and the color filter tints the image with
     * black at alpha 0x99, about 60%, to darken it.
     */
    public final ImageView createMaskView(Context context) {
        ImageView mask = new ImageView(context);
        mask.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mask.setColorFilter(Color.parseColor("#99000000"));
        return mask;
    }

    /**
     * Removal and status updates need adParam; the listener is notified either way. openSuccess is
     * reported at close time, not when the card shows.
     */
    public void closeAD() {
        if (adParam != null) {
            UIConmentUtil.removeView(this);
            adParam.openSuccess();
            adParam.setNativeDataClosedStatus();
        }
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    /**
     * Stores adParam first, so a later closeAD uses this object. With a positive topMargin and the
     * card as the only child, the card moves to top centre at that margin, e.g. y = 120 puts it
     * 120 px from the top. onADShow is called after the overlay is added.
     */
    public void showAd(ADParam adParam) {
        this.adParam = adParam;
        if (hasMedia) {
            // A missing "y" (a plaque open carries none) gives -1, which keeps the card centred.
            topMargin = adParam.getIntValue("y");
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            if (getChildCount() == 1 && topMargin > 0) {
                LayoutParams cardParams = (LayoutParams) getChildAt(0).getLayoutParams();
                cardParams.gravity = Gravity.CENTER_HORIZONTAL;
                cardParams.topMargin = topMargin;
            }
            SDKManager.getInstance().getLayout("plaque").addView(this, params);
            String platName = adParam.getPlatformName();
            // Platform names with this token show the close button at once; others show it after
            // 2000 ms.
            if (!TextUtils.isEmpty(platName) && platName.contains("vivo")) {
                closeView.setVisibility(View.VISIBLE);
            } else {
                // new Handler() binds to the calling thread's Looper, so showAd must run on a
                // thread that has one, normally the main thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeView.setVisibility(View.VISIBLE);
                    }
                }, 2000);
            }
            adParam.onADShow();
        }
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Scales the input by scale, rounding each side, blurs that copy with the RenderScript
     * intrinsic at the given radius, copies the result back into it and returns it. The
     * RenderScript context is destroyed before returning.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bmp, int radius, float scale) {
        Bitmap bitmap = Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * scale),
                Math.round(bmp.getHeight() * scale), false);
        RenderScript rs = RenderScript.create(context);
        Allocation in = Allocation.createFromBitmap(rs, bitmap);

        Allocation out = Allocation.createTyped(rs, in.getType());
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blurScript.setInput(in);
        blurScript.setRadius(radius);
        blurScript.forEach(out);
        out.copyTo(bitmap);
        rs.destroy();
        return bitmap;
    }
}
