/*
 * Builds a banner ad from a NativeAdData. initData picks a height and layout from the ad's
 * substyle and fills the title, description and button text. It then places the ad's media view,
 * its big bitmap, or an icon fetched by URL beside the text, sizing it from the screen width.
 * openAD is the entry point: it runs initData, wires the close image to closeAD, adds the view to
 * the ADContainer and reports the open through the ad's ADParam. initData stores adData, which
 * closeAD later needs to remove the view and mark the ad closed.
 */
package com.brilavan.ad.nat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.core.common.img.PictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.DeviceUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.mediation.ad.manager.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MixNativeBannerView extends FrameLayout {

    /**
     * Set by initData; closeAD does nothing while it is null, so the close image has no effect
     * before data is bound.
     */
    public NativeAdData adData;
    public TextView titleView;
    public TextView descView;
    public LightTextView buttonView;
    public LightTextView secondButtonView;
    public ImageView closeImage;
    public FrameLayout videoContainer; //视频容器
    /**
     * Shows the big bitmap, or the icon when the ad has neither a media view nor a big bitmap;
     * hidden whenever the media view is used.
     */
    public ImageView bigImage;
    public ImageView logoImage;//logo标签
    public RelativeLayout rootLayout;
    /**
     * Display width in pixels, read again on each initData call; the image and video widths are
     * carved out of it.
     */
    public int screenWidth;
    public MixNativeBannerView(Context context) {
        super(context, null);
        initView(context);
    }

    public MixNativeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context);
    }

    public MixNativeBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor calls this, so all child references are looked up before initData can run.
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mix_native_all_banner, this, true);

        titleView = findViewById(R.id.mix_tv_tittle);
        descView = findViewById(R.id.mix_tv_desc);
        buttonView = findViewById(R.id.mix_tv_btn);
        secondButtonView = findViewById(R.id.mix_tv_btn1);
        logoImage = findViewById(R.id.mix_img_logo);
        closeImage = findViewById(R.id.mix_img_close);
        bigImage = findViewById(R.id.mix_img_big);
        videoContainer = findViewById(R.id.mix_min_video);
        rootLayout = findViewById(R.id.mix_native_root);
    }

    /**
     * 开始动画
     * @param view
     */
    public void startPulseAnimation(View view) {
        // Both axes shrink to 80% and back together. The 1000 ms duration set on the AnimatorSet
        // applies to each child, so one pulse takes a second. Each animator repeats infinitely, so
        // the pulse never ends on its own.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.8f, 1.0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.8f, 1.0f);
        animator1.setRepeatCount(ValueAnimator.INFINITE); //循环
        animator2.setRepeatCount(ValueAnimator.INFINITE);
        animatorSet.setDuration(1000);// 设置持续时间
        animatorSet.play(animator1).with(animator2); //同时执行
        animatorSet.start();//开始动画
    }

    /**
     * Needs initData to have run first, since adData is only set there; the view leaves its parent
     * before the ad status is marked closed.
     */
    public void closeAD() {
        if (adData != null) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
            }
            adData.getAdParam().setStatusClosed();

        }
    }


    /**
     * Fixed 120dp width reserved for the text column; initData subtracts it from the screen width
     * to find room for the image or video.
     */
    public int getTxtWidth() {
        return DipUtils.dip2px(getContext(), 120f);
    }

    /**
     * Steps run in order: fixed text widths, a substyle switch that sets the root height and picks
     * which button shows, text binding, the media, bitmap or icon block, the logo, click
     * registration, then the pulse animation. The rootHeight produced by the switch feeds the
     * width math in the media block.
     */
    public void initData(NativeAdData adData) {

        screenWidth = DeviceUtil.getDisplaySize(CoreManager.getInstance().getContext()).getWidth();

        int subType = adData.getAdParam().getSubstyle();
        // 80dp square; it is reserved out of the screen width for the image area except in
        // substyle 4, and it is the icon size in the fallback layout.
        int icon_wh = DipUtils.dip2px(getContext(), 80);

        RelativeLayout.LayoutParams layoutParams;
        // Title and description start at 100dp wide, with the description below the title;
        // substyle 4 without media or bitmap later replaces these with wider, centred params.
        layoutParams = new RelativeLayout.LayoutParams(DipUtils.dip2px(getContext(), 100), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DipUtils.dip2px(getContext(), 2);
        titleView.setLayoutParams(layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(DipUtils.dip2px(getContext(), 100), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DipUtils.dip2px(getContext(), 4);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.mix_tv_tittle);
        descView.setLayoutParams(layoutParams);


        LogUtil.e("MixNativeBannerView", "subType:" + subType);

        // Fixed default label, used when the ad's button text is null or empty.
        String butStr = "立即查看";
        if (!TextUtils.isEmpty(adData.getButtonText())) {
            butStr = adData.getButtonText();
        }
        LogUtil.e("MixNativeBannerView", "btn txt:" + adData.getButtonText());
        FrameLayout.LayoutParams rootLayoutParams;
        int dp = 50;
        // 根布局高度(px)
        int rootHeight;
        // Substyle picks the root height: 1 → 80dp, 2 → 100dp, 3 → 120dp, 4 → 150dp, anything else
        // (including 0) → 50dp. Every branch assigns rootHeight, which the compiler requires
        // before it is read below.
        switch (subType) {
            case 1:
                buttonView.setVisibility(View.VISIBLE);
                secondButtonView.setVisibility(GONE);
                buttonView.setText(butStr);
                dp = 80;
                rootHeight = DipUtils.dip2px(getContext(), dp);
                rootLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rootHeight);
                rootLayout.setLayoutParams(rootLayoutParams);
                break;
            case 2:
                buttonView.setVisibility(View.VISIBLE);
                buttonView.setText(butStr);
                secondButtonView.setVisibility(GONE);
                dp = 100;
                rootHeight = DipUtils.dip2px(getContext(), dp);
                rootLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rootHeight);
                rootLayout.setLayoutParams(rootLayoutParams);
                break;
            case 3:
                buttonView.setVisibility(View.VISIBLE);
                buttonView.setText(butStr);
                secondButtonView.setVisibility(GONE);
                dp = 120;
                rootHeight = DipUtils.dip2px(getContext(), dp);
                rootLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rootHeight);
                rootLayout.setLayoutParams(rootLayoutParams);
                break;
            // Substyle 4 hides the normal button and shows the second one below the description,
            // so the second button becomes the click and pulse target later.
            case 4:
                secondButtonView.setVisibility(VISIBLE);
                buttonView.setVisibility(GONE);
                secondButtonView.setText(butStr);
                layoutParams = new RelativeLayout.LayoutParams(DipUtils.dip2px(getContext(), 100), ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = DipUtils.dip2px(getContext(), 4);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.mix_tv_desc);
                secondButtonView.setLayoutParams(layoutParams);
                dp = 150;
                rootHeight = DipUtils.dip2px(getContext(), dp);
                rootLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rootHeight);
                rootLayout.setLayoutParams(rootLayoutParams);
                break;
            default:
                secondButtonView.setVisibility(GONE);
                buttonView.setVisibility(View.VISIBLE);
                buttonView.setText(butStr);
                dp = 50;
                rootHeight = DipUtils.dip2px(getContext(), dp);
                rootLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rootHeight);
                rootLayout.setLayoutParams(rootLayoutParams);
                break;
        }

        // Stored so closeAD can later remove the view and mark this ad closed.
        this.adData = adData;
        if (!TextUtils.isEmpty(adData.getTitle())) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(adData.getTitle());
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(adData.getDesc())) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(adData.getDesc());
        } else {
            descView.setVisibility(View.GONE);
        }

        // Runs after the description check so an empty title still shows a fixed fallback text
        // instead of a missing title row; this overrides the GONE set just above.
        if (TextUtils.isEmpty(adData.getTitle())) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText("猜你喜欢");
        }

        Bitmap bitmap = adData.getBigBitmap();
        // Any exception in this layout block is caught and dropped, so the logo, click
        // registration and animation still run.
        try {
            // A media view wins over any bitmap. The container is emptied first so that binding
            // again does not stack a second media view.
            if(adData.getMediaView() != null) {
                //存在视频控件
                videoContainer.removeAllViews();
                RelativeLayout.LayoutParams params1;
                // Keeps a 16:9 box at root height; the ratio is rounded to 1.78 before
                // multiplying. Example at density 3, substyle 1: 240 px × 1.78 = 427 px.
                int videoWidth = (int) (rootHeight * (new BigDecimal(16.f / 9).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));

                // Room left for the media is the screen minus the icon and text widths, e.g. 1080
                // − 240 − 360 = 480 px at density 3; substyle 4 skips the icon reservation, giving
                // 720.
                int imageWidth = screenWidth-icon_wh-getTxtWidth();
                if (subType == 4) {
                    imageWidth = screenWidth-getTxtWidth();
                }
                // If the 16:9 box does not fit, the video is clamped to the available width and
                // the button text drops to a fixed 10sp. For example, substyle 4 gives 450 × 1.78
                // = 801 > 720.
                if (imageWidth <= videoWidth) {
                    buttonView.setAutoSizeText(TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
                    buttonView.setTextSize(10);
                    videoWidth = imageWidth;
                }
                params1 = new RelativeLayout.LayoutParams(videoWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                // 4dp gap between the media and the text column.
                params1.rightMargin = DipUtils.dip2px(getContext(), 4);
                videoContainer.setLayoutParams(params1);
                bigImage.setVisibility(GONE);
                videoContainer.setVisibility(View.VISIBLE);
                videoContainer.addView(adData.getMediaView());
            } else if (bitmap != null) {

                RelativeLayout.LayoutParams params1;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int imageWidth = screenWidth-icon_wh-getTxtWidth();
                if (subType == 4) {
                    imageWidth = screenWidth-getTxtWidth();
                }
                // Width the bitmap would take at root height with its aspect ratio kept, the ratio
                // rounded to two decimals. A 1280×720 bitmap at the default 50dp (150 px at
                // density 3) gives 150 × 1.78 = 267 px.
                int scaledWidth = (int) (rootHeight * (new BigDecimal(width * 1.0f / height).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
                // The narrower width wins: 267 < 480, so the image gets 267 px. When the scaled
                // width is equal or larger, the image keeps the available width and the button
                // text shrinks to 10sp instead.
                if (imageWidth > scaledWidth) {
                    imageWidth = scaledWidth;
                } else {
                    buttonView.setAutoSizeText(TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
                    buttonView.setTextSize(10);
                }
                params1 = new RelativeLayout.LayoutParams(imageWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                params1.rightMargin = DipUtils.dip2px(getContext(), 4);
                bigImage.setLayoutParams(params1);

                bigImage.setImageBitmap(adData.getBigBitmap());

                videoContainer.setVisibility(GONE);
                bigImage.setVisibility(View.VISIBLE);
            } else {
                //没有视频和大图时,隐藏视频容器,显示图标
                RelativeLayout.LayoutParams params1;
                // Margins are in dp and converted to px when applied.
                int iconLeftMargin = 10;
                int iconRightMargin = 4;
                // Substyles 0 and 1 make the icon a square as tall as the root, with no left
                // margin.
                if (subType == 0 || subType == 1) {
                    icon_wh = rootHeight;
                    iconLeftMargin = 0;
                }else if (subType == 4) {
                    icon_wh = DipUtils.dip2px(getContext(), 80);
                    int textWidth = (int)((screenWidth -icon_wh)*0.7);
                    int rightMar = (int)((screenWidth -icon_wh)*0.15);
                    // Converted to dp because iconRightMargin is passed through dip2px below, so
                    // it ends near the original pixel value.
                    rightMar = DipUtils.px2dip(getContext(), rightMar);
                    //重新设置文案+按钮位置
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams2.topMargin = DipUtils.dip2px(getContext(), 4);
                    layoutParams2.bottomMargin = DipUtils.dip2px(getContext(), 2);
                    layoutParams2.addRule(RelativeLayout.BELOW, R.id.mix_tv_desc);
                    secondButtonView.setLayoutParams(layoutParams2);
                    layoutParams2 = new RelativeLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams2.topMargin = DipUtils.dip2px(getContext(), 2);
                    titleView.setLayoutParams(layoutParams2);
                    titleView.setGravity(Gravity.CENTER);


                    layoutParams2 = new RelativeLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams2.topMargin = DipUtils.dip2px(getContext(), 4);
                    layoutParams2.addRule(RelativeLayout.BELOW, R.id.mix_tv_tittle);
                    descView.setLayoutParams(layoutParams2);
                    descView.setGravity(Gravity.CENTER);

                    iconRightMargin = rightMar;
                }

                // Substyle 4 only centres the icon vertically, so it stays at the start edge
                // beside the text; the other substyles centre it both ways.
                params1 = new RelativeLayout.LayoutParams(icon_wh, icon_wh);
                if (subType != 4) {
                    params1.addRule(RelativeLayout.CENTER_IN_PARENT);
                }else{
                    params1.addRule(RelativeLayout.CENTER_VERTICAL);
                }
                params1.leftMargin = DipUtils.dip2px(getContext(), iconLeftMargin);
                params1.rightMargin = DipUtils.dip2px(getContext(), iconRightMargin);
                bigImage.setLayoutParams(params1);
                bigImage.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(GONE);
                // The icon loads asynchronously and the image view is hidden if the load fails;
                // with no URL it is hidden at once.
                if (adData.getIconUrl() != null) {
                    PictureLoader.getInstance().getPictureBitmap(getContext(), adData.getIconUrl(), new PictureLoader.PictureBitmapListener() {
                        @Override
                        public void onLoadFail(String url, String message) {
                            bigImage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadSuccess(String url, Bitmap bitmap) {
                            bigImage.setImageBitmap(bitmap);
                        }
                    });
                } else {
                    bigImage.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }

        // Without a logo bitmap, the logo view keeps whatever the layout gives it.
        if (adData.getAdLogo() != null) {
            logoImage.setImageBitmap(adData.getAdLogo());
        }

        // Click targets are the visible button (the second button for substyle 4) plus the whole
        // banner. The view's current layout params are passed along as FrameLayout params.
        List<View> clickViews = new ArrayList<>();
        if (subType == 4) {
            clickViews.add(secondButtonView);
        } else {
            clickViews.add(buttonView);
        }
        clickViews.add(this);
        adData.registerView(this, clickViews, (FrameLayout.LayoutParams) getLayoutParams());

        // Pulses the same button that was registered for clicks.
        if (subType == 4) {
            startPulseAnimation(secondButtonView);
        } else {
            startPulseAnimation(buttonView);
        }
    }

    /**
     * Binds data first so adData is set before the close listener can call closeAD. It then adds
     * this view to the container, passing "banner", and reports success.
     */
    public void openAD(NativeAdData adData, ADContainer adContainer) {
        initData(adData);
        closeImage.setOnClickListener(null);
        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAD();
            }
        });
        adContainer.addADView(this, "banner");
        adData.getAdParam().openSuccess();
    }

}
