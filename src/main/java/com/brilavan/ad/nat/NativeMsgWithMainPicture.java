/*
 * Shows a native ad as a main picture, a row of pictures or a media view, with its logo and a
 * close button, sized at 16:9. renderView takes bitmaps that are already loaded, sets the logo and
 * pictures, and then calls setLayout. setLayout sizes and positions the view from the ADParam and
 * keeps it, so that attaching the view to a window afterwards reports openSuccess. The close
 * button removes the view and then notifies the listener.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.List;

public class NativeMsgWithMainPicture extends FrameLayout {
    /**
     * Called after the close button has removed this view; when null, the view is still removed.
     */
    public CloseClickListener closeClickListener;

    public ImageView bigImageView;//原图
    public FrameLayout mediaViewContainer;//视频容器
    public ImageView logoView;//LOGO
    public RelativeLayout middleLayout;

    /**
     * Built by setLayout and applied as this view's own params, carrying its size and its left/top
     * position.
     */
    public FrameLayout.LayoutParams layoutParams;

    /**
     * Stored by setLayout; onAttachedToWindow reports openSuccess through it only when it is
     * non-null.
     */
    public ADParam adParam = null;

    public interface CloseClickListener {
        void closeClicked();
    }

    public void setClickCloseListener(CloseClickListener listener) {
        this.closeClickListener = listener;
    }

    public NativeMsgWithMainPicture(Context context) {
        this(context, null);
    }

    public NativeMsgWithMainPicture(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * A single layout is always inflated; defStyle is only passed on to FrameLayout.
     */
    public NativeMsgWithMainPicture(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.native_msg_main_picture, this, true);

        // 初始化控件
        mediaViewContainer = this.findViewById(R.id.fl_mediaViewContainer);
        middleLayout = this.findViewById(R.id.rl_middle);
        bigImageView = this.findViewById(R.id.img_big);
        logoView = this.findViewById(R.id.img_logo);
        // The close view is kept in a local, because its click handler is the only code that uses
        // it. The handler removes this view first and then notifies the listener.
        ImageView closeView = this.findViewById(R.id.img_close);

        if (closeView != null) {
            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UIConmentUtil.removeView(NativeMsgWithMainPicture.this);
                    if (closeClickListener != null) {
                        closeClickListener.closeClicked();
                    }
                }
            });
        }
    }

    /**
     * 使用已加载好的图片列表渲染
     */
    public void renderView(NativeData nativeData, ADParam adParam, List<Bitmap> listBitmap) {

        //e.处理Logo
        Bitmap tempLogoBmp = nativeData.getAdLogo();
        // The logo is replaced only when NativeData supplies a bitmap; otherwise the inflated logo
        // view is left as it was.
        if (tempLogoBmp != null) {
            logoView.setImageBitmap(tempLogoBmp);
        }

        //f.处理图片或视频

        if (listBitmap != null && listBitmap.size() != 0) {
            // One bitmap fills bigImageView. A null or empty list leaves the picture area as it
            // was inflated.
            if (listBitmap.size() == 1) {
                bigImageView.setImageBitmap(listBitmap.get(0));
            } else {
                // Several bitmaps become an equal-width horizontal row, in list order, inside
                // mediaViewContainer.
                final LinearLayout listImageVl = new LinearLayout(getContext());
                listImageVl.setOrientation(LinearLayout.HORIZONTAL);
                final LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                ll.weight = 1;
                for (Bitmap tempBitmap : listBitmap) {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageBitmap(tempBitmap);
                    listImageVl.addView(imageView, ll);
                }
                mediaViewContainer.addView(listImageVl, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        // A media view is added after any picture row, so it is drawn above it in the same
        // container.
        if (nativeData.getMediaView() != null) {
            mediaViewContainer.addView(nativeData.getMediaView(), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        //3.完成自渲染广告外层布局的定制（尺寸和位置）
        setLayout(adParam);
    }
    /**
     * Scales the view from the "width" value of adParam and places it using "x" and "y" as left
     * and top margins in a FrameLayout parent.
     */
    private void setLayout(ADParam adParam) {
        this.adParam = adParam;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = 1;
        if (adParam.getIntValue("width") > 0) {
            width = adParam.getIntValue("width");
        } else {
            // Without a positive width, the shorter screen side is used; a 1080x1920 screen gives
            // width 1080.
            width = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        if (adParam.getIntValue("height") > 0) {
            adParam.getIntValue("height");
        }
        int left = adParam.getIntValue("x");
        int top = adParam.getIntValue("y");
        Log.i("NativeMsgView", "width=" + adParam.getIntValue("width") + ",height=" + adParam.getIntValue("height") + ",x=" + adParam.getIntValue("x") + ",y=" + adParam.getIntValue("y"));
        // CENTER_INSIDE shrinks a large logo to fit its view without cropping it or stretching it.
        logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(DipUtils.dip2px(SDKManager.getInstance().getApplication(), 18), DipUtils.dip2px(SDKManager.getInstance().getApplication(), 18));
        logoParams.leftMargin = DipUtils.dip2px(SDKManager.getInstance().getApplication(), 2);
        logoParams.bottomMargin = DipUtils.dip2px(SDKManager.getInstance().getApplication(), 2);
        logoParams.gravity = Gravity.BOTTOM | Gravity.START;

        LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.layoutParams = layoutParams;
        layoutParams.width = width;
        // Height is 9/16 of the width, truncated to an int: width 1080 gives 607.5, which becomes
        // 607.
        layoutParams.height = (int) (0.5625f * width);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;

        // The picture area fills the whole view.
        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        middleLayout.setLayoutParams(rlLayoutParams);

        // Always true here, since the params were just built above.
        if (this.layoutParams != null) {
            setLayoutParams(this.layoutParams);
        }
    }


    /**
     * Returns the params cast to FrameLayout.LayoutParams, the type that setLayout installs.
     */
    @Override
    public LayoutParams getLayoutParams() {
        return (LayoutParams) super.getLayoutParams();
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports the ad as shown only if renderView, through setLayout, ran before the view was
        // attached.
        if (adParam != null) {
            adParam.openSuccess();
        }
    }
}
