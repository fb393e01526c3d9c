/*
 * Renders one native ad into one of two inflated layouts, one with an action button and one
 * without, and fills in its title, description, icon, logo, pictures or media view and button
 * text. It then sizes and positions the whole view and its inner parts from the "width", "x" and
 * "y" values of the ADParam. Callers pick the layout through the constructor's third argument,
 * then call one of the two renderView methods, then attach the view. One renderView loads images
 * itself through PictureLoader and reports load status to ADParam; the other takes bitmaps that
 * are already loaded. setLayout keeps the ADParam so that onAttachedToWindow can report
 * openSuccess. Download callbacks from NativeData rewrite the button text, and the close button
 * removes the view and notifies a listener.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.img.PictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.List;

/**
 * Description:自渲染的类
 * <p>
 * 1.根据广告类型，填充不同的UI样式
 * 2.自渲染处理：填充数据
 * 3.完成自渲染广告外层布局的定制（尺寸和位置）
 */
public class NativeMsgView extends FrameLayout {
    /**
     * Called after the close button has already removed this view from its parent; when null, the
     * view is still removed and no one is notified.
     */
    public CloseClickListener closeClickListener;

    public ImageView iconView;//图标
    public TextView titleView;//标题
    public TextView descView;//简短描述
    public ImageView bigImageView;//原图
    public FrameLayout mediaViewContainer;//视频容器
    public TextView actionView;//按钮文字
    public ImageView logoView;//LOGO
    public ImageView closeView;//关闭按钮
    public RelativeLayout adContentLayout;
    public LinearLayout titleLayout;
    public RelativeLayout middleLayout;

    /**
     * Copied from the constructor's defStyle. setLayout branches on it, so a value other than 0 or
     * 1 leaves the view and its children unsized.
     */
    public int layoutType;

    /**
     * Built by setLayout and applied as this view's own params. It carries the ad's width, height
     * and left/top margins within a FrameLayout parent.
     */
    public FrameLayout.LayoutParams layoutParams;

    /**
     * Stored by setLayout. onAttachedToWindow calls openSuccess through it, so a view that is
     * attached before any renderView call reports nothing.
     */
    public ADParam adParam = null;

    /**
     * The constructor's third argument selects the layout: NATIVE_MAG_ALL_TYPE (0) inflates the
     * layout with an action button and NATIVE_MAG_ALL_NO_TYPE (1) the one without. setLayout
     * sizes the view by the same two values.
     */
    public static int NATIVE_MAG_ALL_NO_TYPE = 1;//无按钮
    public static int NATIVE_MAG_ALL_TYPE = 0;//有按钮

    public interface CloseClickListener {
        void closeClicked();
    }

    public void setClickCloseListener(CloseClickListener listener) {
        this.closeClickListener = listener;
    }

    public NativeMsgView(Context context) {
        this(context, null);
    }

    /**
     * The int picks the inflated layout as well as the default style; see the three-argument
     * constructor.
     */
    public NativeMsgView(Context context,
                         int defStyleAttr) {
        this(context, null, defStyleAttr);
    }

    public NativeMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * defStyle is passed to FrameLayout as defStyleAttr and also chooses the layout. The one- and
     * two-argument constructors pass 0, which gives the layout with a button. Any value other than
     * 0 or 1 inflates nothing, so every findViewById below returns null and later calls that touch
     * these views will throw.
     */
    public NativeMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.layoutType = defStyle;
        if (defStyle == NATIVE_MAG_ALL_TYPE) {
            Log.i("NativeMsgView", "defStyleAttr = " + defStyle);
            LayoutInflater.from(context).inflate(R.layout.native_all_msg, this, true);
        } else if (defStyle == NATIVE_MAG_ALL_NO_TYPE) {
            Log.i("NativeMsgView", "defStyleAttr = " + defStyle);
            LayoutInflater.from(context).inflate(R.layout.native_msg_all_no_button, this, true);
        }

        // 初始化控件
        iconView = this.findViewById(R.id.img_icon);
        adContentLayout = this.findViewById(R.id.rl_adContent);
        titleLayout = this.findViewById(R.id.ll_tittle);
        middleLayout = this.findViewById(R.id.rl_middle);
        titleView = this.findViewById(R.id.tv_tittle);
        actionView = this.findViewById(R.id.tv_action);
        descView = this.findViewById(R.id.tv_desc);
        bigImageView = this.findViewById(R.id.img_big);
        mediaViewContainer = this.findViewById(R.id.fl_mediaViewContainer);
        logoView = this.findViewById(R.id.img_logo);
        closeView = this.findViewById(R.id.img_close);
        // findViewById gives null when the inflated layout has no close view, so the click handler
        // is attached only when one exists. The handler removes this view first and only then
        // tells the listener.
        if (closeView != null) {
            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UIConmentUtil.removeView(NativeMsgView.this);
                    if (closeClickListener != null) {
                        closeClickListener.closeClicked();
                    }
                }
            });
        }
    }


    /**
     * Loads the pictures from their URLs, then sizes the view. setLayout must run before the view
     * is attached, because it stores adParam, which onAttachedToWindow needs to report
     * openSuccess.
     */
    public void renderView(NativeData nativeData, ADParam adParam) {
        //2.自渲染处理：填充数据
        bindData(nativeData, adParam);
        //3.完成自渲染广告外层布局的定制（尺寸和位置）
        setLayout(adParam);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Every size below is scaled from a single width, using design numbers based on a
     * 720-pixel-wide layout. Multiplication happens before integer division, so for width 1080,
     * 18*3*1080/720 = 58320/720 = 81.
     */
    private void setLayout(ADParam adParam) {
        this.adParam = adParam;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = 1;
        if (adParam.getIntValue("width") > 0) {
            width = adParam.getIntValue("width");
        } else {
            // With no positive width given, the shorter screen side is used, so a 1080x1920 screen
            // gives width 1080 in either orientation.
            width = Math.min(metrics.widthPixels, metrics.heightPixels);
        }

        if (adParam.getIntValue("height") > 0) {
            adParam.getIntValue("height");
        }
        // x and y become left and top margins, so they position the ad only inside a FrameLayout
        // parent that honours margins.
        int left = adParam.getIntValue("x");
        int top = adParam.getIntValue("y");
        Log.i("NativeMsgView", "width=" + adParam.getIntValue("width") + ",height=" + adParam.getIntValue("height") + ",x=" + adParam.getIntValue("x") + ",y=" + adParam.getIntValue("y"));

        LayoutParams layoutParams;
        // The layout with a button is square: its height equals its width.
        if (layoutType == NATIVE_MAG_ALL_TYPE) {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            this.layoutParams = layoutParams;
            layoutParams.width = width;
            layoutParams.height = width;
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            RelativeLayout.LayoutParams rlLayoutParams;


            // The content block takes the full width and lets its own content set its height.
            RelativeLayout.LayoutParams adContentLayoutParam = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
            adContentLayout.setLayoutParams(adContentLayoutParam);

            // Title band height scales as 54/720 of the width, giving 54 px at width 720.
            rlLayoutParams = new RelativeLayout.LayoutParams(width, 18 * 3 * width / 720);
            int middleTopMargin = rlLayoutParams.topMargin + 4 * 3 * width / 720;
            // Puts the title band below the picture area. At width 720 the band sits at 12 + 84 +
            // 426 = 522 px from the top, while the picture area runs from 90 to 516.
            rlLayoutParams.topMargin = middleTopMargin + 28 * 3 * width / 720 + 426 * width / 720;
            rlLayoutParams.leftMargin = DipUtils.dip2px(getContext(), 10);
            rlLayoutParams.rightMargin = DipUtils.dip2px(getContext(), 10);
            titleLayout.setLayoutParams(rlLayoutParams);
            // Text size is in raw pixels: 30 px at width 720, 45 px at width 1080.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * width / 720);


            // The picture area is 426/720 of the width high, inset 10 dp on each side.
            rlLayoutParams = new RelativeLayout.LayoutParams(width, 426 * width / 720);
            rlLayoutParams.topMargin = 30 * 3 * width / 720;
            rlLayoutParams.leftMargin = DipUtils.dip2px(getContext(), 10);
            rlLayoutParams.rightMargin = DipUtils.dip2px(getContext(), 10);
            middleLayout.setLayoutParams(rlLayoutParams);


            // The description is 84 px high at width 720, with a 6 px bottom margin and 33 px
            // text.
            rlLayoutParams = new RelativeLayout.LayoutParams(width, 28 * 3 * width / 720);
            rlLayoutParams.bottomMargin = 2 * 3 * width / 720;
            rlLayoutParams.leftMargin = DipUtils.dip2px(getContext(), 10);
            rlLayoutParams.rightMargin = DipUtils.dip2px(getContext(), 10);
            descView.setLayoutParams(rlLayoutParams);
            descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 33 * width / 720);



            // The button is half the width and 110/598 of the width high; at width 720 it is
            // 360x132 px, centred at the bottom of the content block.
            rlLayoutParams = new RelativeLayout.LayoutParams(width / 2, 110 * width / 598);
            // The button height is passed through DipUtils.px2dip, and four tenths of that value
            // is kept. setTextSize(float) reads it in sp, so the label scales with the button.
            int textSize = DipUtils.px2dip(getContext(), (width * 110 / 598f)) * 4 / 10;
            actionView.setTextSize(textSize);
            rlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlLayoutParams.topMargin = 5 * 3 * width / 720;
            actionView.setLayoutParams(rlLayoutParams);


        } else if (layoutType == NATIVE_MAG_ALL_NO_TYPE) {
            // The layout without a button is 4:3, so width 720 gives height 540.
            layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            this.layoutParams = layoutParams;
            layoutParams.width = width;
            layoutParams.height = width * 3 / 4;
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            RelativeLayout.LayoutParams rlLayoutParams;


            RelativeLayout.LayoutParams adContentLayoutParam = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
            adContentLayout.setLayoutParams(adContentLayoutParam);

            // No top margin here, so the title band sits at the top; its text is 40 px at width
            // 720.
            rlLayoutParams = new RelativeLayout.LayoutParams(width, 18 * 3 * width / 720);
            rlLayoutParams.leftMargin = DipUtils.dip2px(getContext(), 10);
            rlLayoutParams.rightMargin = DipUtils.dip2px(getContext(), 10);
            titleLayout.setLayoutParams(rlLayoutParams);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * width / 720);

            rlLayoutParams = new RelativeLayout.LayoutParams(width, 426 * width / 720);
            middleLayout.setLayoutParams(rlLayoutParams);


            // The description is pinned to the bottom of its parent and limited by setMaxEms(13)
            // to about 13 characters' width, leaving room for the button on the right.
            rlLayoutParams = new RelativeLayout.LayoutParams(width, 28 * 3 * width / 720);
            rlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            descView.setLayoutParams(rlLayoutParams);
            descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 33 * width / 720);
            descView.setMaxEms(13);

            // The button is a third of the width, at the bottom right; at width 720 it is 240x132
            // px with a 15 px bottom margin and a 9 px right margin.
            rlLayoutParams = new RelativeLayout.LayoutParams(width / 3, 110 * width / 598);
            int textSize = DipUtils.px2dip(getContext(), (width * 110 / 598f)) * 4 / 10;
            actionView.setTextSize(textSize);
            rlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlLayoutParams.bottomMargin = 5 * 3 * width / 720;
            rlLayoutParams.rightMargin = 3 * 3 * width / 720;
            actionView.setLayoutParams(rlLayoutParams);

        }


        // Null only when layoutType matched neither branch in this or an earlier call; in that
        // case the view keeps whatever params it already had.
        if (this.layoutParams != null) {
            setLayoutParams(this.layoutParams);
        }
    }


    /**
     * Fills the views from NativeData and loads the icon and pictures asynchronously through
     * PictureLoader. The picture loads, not the icon, decide the load status reported to adParam.
     */
    public final void bindData(NativeData nativeData, ADParam adParam) {

        //b.处理标题,没有标题则隐藏大图标
        String title = nativeData.getTitle();
        // A missing title also hides the icon, even when an icon URL is present. A missing
        // description hides only the description.
        if (title != null) {
            this.titleView.setText(title);
        } else {
            this.iconView.setVisibility(GONE);
            this.titleView.setVisibility(GONE);
        }

        //c.处理描述信息
        String desc = nativeData.getDesc();
        if (desc != null) {
            this.descView.setText(desc);
        } else {
            this.descView.setVisibility(GONE);
        }

        //d.处理icon
        String iconUrl = nativeData.getIconUrl();
        // The icon is loaded asynchronously; a failed load hides the icon instead of leaving a
        // blank slot.
        if (iconUrl != null) {
            PictureLoader.getInstance().getPictureBitmap(getContext(), iconUrl, new PictureLoader.PictureBitmapListener() {


                @Override
                public void onLoadSuccess(String imgPath, Bitmap bmp) {
                    iconView.setImageBitmap(bmp);
                }

                @Override
                public void onLoadFail(String imgPath, String info) {
                    iconView.setVisibility(GONE);
                }
            });
        } else {
            this.iconView.setVisibility(GONE);
        }

        //e.处理Logo
        Bitmap tempLogoBmp = nativeData.getAdLogo();
        if (tempLogoBmp != null) {
            logoView.setImageBitmap(tempLogoBmp);
        }

        //f.处理图片或视频
        if (nativeData.getImageList() != null) {
            // A single URL goes into bigImageView, and its load result alone sets success or
            // failure on adParam. When getImageList returns null, bindData reports no load status
            // at all.
            if (nativeData.getImageList().size() == 1) {
                PictureLoader.getInstance().getPictureBitmap(getContext(), nativeData.getImageList().get(0), new PictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String imgPath, Bitmap bmp) {
                        bigImageView.setImageBitmap(bmp);
                        adParam.setStatusLoadSuccess();
                    }

                    @Override
                    public void onLoadFail(String imgPath, String info) {
                        adParam.setStatusLoadFail("", "Image load failed," + info);
                    }
                });
            } else {
                // Several URLs are shown as a horizontal row inside mediaViewContainer. Pictures
                // are added in the order their loads finish, not in list order. Success is
                // reported only when the row's child count reaches the list size. Each failure
                // reports a failure and adds no child, so after any failure success is never
                // reported.
                final LinearLayout listImageVl = new LinearLayout(getContext());
                listImageVl.setOrientation(LinearLayout.HORIZONTAL);
                final LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // MATCH_PARENT width with weight 1 on every child gives each picture an equal
                // share of the row's width.
                ll.weight = 1;
                for (String picUrl : nativeData.getImageList()) {
                    PictureLoader.getInstance().getPictureBitmap(getContext(), picUrl, new PictureLoader.PictureBitmapListener() {
                        @Override
                        public void onLoadSuccess(String imgPath, Bitmap bmp) {
                            ImageView imageView = new ImageView(getContext());
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setImageBitmap(bmp);
                            listImageVl.addView(imageView, ll);
                            if (listImageVl.getChildCount() == nativeData.getImageList().size()) {
                                adParam.setStatusLoadSuccess();
                            }
                        }

                        @Override
                        public void onLoadFail(String imgPath, String info) {
                            adParam.setStatusLoadFail("", "Image load failed," + info);
                        }
                    });
                }
                // The row is attached at once and fills in later as the loads finish.
                mediaViewContainer.addView(listImageVl, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        // A media view is added after any picture row, so it is drawn on top of it in the same
        // container.
        if (nativeData.getMediaView() != null) {
            mediaViewContainer.addView(nativeData.getMediaView(), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        //g.处理按钮文案（没有按钮文案时默认显示“点击下载”）
        this.actionView.setText(TextUtils.isEmpty(nativeData.getButtonText()) ? "点击下载" : nativeData.getButtonText());
        // The button text follows the download state: "点击打开" once installed, "点击安装" when finished,
        // "下载N%" while in progress, and back to "点击下载" on failure.
        nativeData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void appInstalled() {
                actionView.setText("点击打开");
            }

            @Override
            public void downloadFailed(int code, String msg) {
                actionView.setText("点击下载");
            }

            @Override
            public void downloadFinished() {
                actionView.setText("点击安装");
            }

            @Override
            public void downloadActive(int progress) {
                actionView.setText("下载" + progress + "%");
            }
        });
    }

    @Override
    public LayoutParams getLayoutParams() {
        // Returns the params cast to FrameLayout.LayoutParams, the type that setLayout installs.
        return (LayoutParams) super.getLayoutParams();
    }

    public ViewGroup getMediaViewContainer() {
        return mediaViewContainer;
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports the ad as shown only after setLayout has stored adParam, so a renderView call
        // must come before the view is attached.
        if (adParam != null) {
            adParam.openSuccess();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    /**
     * 使用已加载好的图片列表渲染
     */
    public void renderView(NativeData nativeData, ADParam adParam, List<Bitmap> listBitmap) {
        //b.处理标题,没有标题则隐藏大图标
        String title = nativeData.getTitle();
        // Same filling as bindData, except that the pictures come from already loaded bitmaps and
        // no load status is reported; setLayout runs at the end.
        if (title != null) {
            this.titleView.setText(title);
        } else {
            this.iconView.setVisibility(GONE);
            this.titleView.setVisibility(GONE);
        }

        //c.处理描述信息
        String desc = nativeData.getDesc();
        if (desc != null) {
            this.descView.setText(desc);
        } else {
            this.descView.setVisibility(GONE);
        }

        //d.处理icon
        String iconUrl = nativeData.getIconUrl();
        if (iconUrl != null) {
            PictureLoader.getInstance().getPictureBitmap(getContext(), iconUrl, new PictureLoader.PictureBitmapListener() {


                @Override
                public void onLoadSuccess(String imgPath, Bitmap bmp) {
                    iconView.setImageBitmap(bmp);
                }

                @Override
                public void onLoadFail(String imgPath, String info) {
                    iconView.setVisibility(GONE);
                }
            });
        } else {
            this.iconView.setVisibility(GONE);
        }

        //e.处理Logo
        Bitmap tempLogoBmp = nativeData.getAdLogo();
        if (tempLogoBmp != null) {
            logoView.setImageBitmap(tempLogoBmp);
        }

        //f.处理图片或视频

        if (listBitmap != null && listBitmap.size() != 0) {
            // One bitmap goes into bigImageView. A null or empty list leaves the picture area as
            // it was inflated.
            if (listBitmap.size() == 1) {
                bigImageView.setImageBitmap(listBitmap.get(0));
            } else {
                // The row is built synchronously, so the pictures keep the order of listBitmap.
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
        // As in bindData, a media view is added above any picture row.
        if (nativeData.getMediaView() != null) {
            mediaViewContainer.addView(nativeData.getMediaView(), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }


        //g.处理按钮文案（没有按钮文案时默认显示“点击下载”）
        this.actionView.setText(TextUtils.isEmpty(nativeData.getButtonText()) ? "点击下载" : nativeData.getButtonText());
        // Same button-text mapping for download states as in bindData.
        nativeData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void appInstalled() {
                actionView.setText("点击打开");
            }

            @Override
            public void downloadFailed(int code, String msg) {
                actionView.setText("点击下载");
            }

            @Override
            public void downloadFinished() {
                actionView.setText("点击安装");
            }

            @Override
            public void downloadActive(int progress) {
                actionView.setText("下载" + progress + "%");
            }
        });


        //3.完成自渲染广告外层布局的定制（尺寸和位置）
        setLayout(adParam);
    }
}
