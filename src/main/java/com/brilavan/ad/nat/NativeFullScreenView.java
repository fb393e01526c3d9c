/*
 * Builds a full-screen native ad view by inflating a fixed layout, binding its child views once,
 * and filling them from a NativeData in renderView. The icon loads asynchronously when a URL
 * exists, with defaultBitmap as the fallback. The big image is sized from the screen width and
 * shows defaultBitmap, and any media view is added to the media container at the same size.
 * createRoundBitmap scales a bitmap to a target size, draws it with rounded corners and a white
 * border, and serves both the icon and the big image; close clicks are forwarded to the
 * CloseClickListener.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.img.PictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.DeviceUtil;
import com.brilavan.mediation.ad.manager.R;

public class NativeFullScreenView extends FrameLayout {

    public ImageView iconView;  //图标
    public ImageView bigImageView;  //大图
    public FrameLayout mediaContainer;  //视频容器
    public TextView titleView;   //标题
    public TextView descView;  //描述
    public TextView buttonView;  //按钮
    public ImageView logoView;  //广告主
    public ImageView closeView;  //关闭按钮
    public CloseClickListener closeClickListener;   //关闭点击事件

    public NativeFullScreenView(Context context) {
        this(context, null);
    }

    public NativeFullScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeFullScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating into this must come before bindViews, because each findViewById there looks up
        // a child of the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.native_all_msg_fullscreen, this);
        bindViews();
    }
    //绑定view
    public final void bindViews(){
        iconView = findViewById(R.id.img_icon);
        bigImageView = findViewById(R.id.img_big);
        mediaContainer = findViewById(R.id.media_container);
        titleView = findViewById(R.id.tv_tittle);
        descView = findViewById(R.id.tv_desc);
        buttonView = findViewById(R.id.tv_btn);
        logoView = findViewById(R.id.img_logo);
        closeView = findViewById(R.id.img_close);

    }
    //渲染页面
    public void renderView(NativeData nativeData, Bitmap defaultBitmap){
        /*图标*/
        if (nativeData.getIconUrl() != null){

            // Every icon path reads iconView's layout width and height, which must be positive
            // pixel sizes: createRoundBitmap passes them to Bitmap.createBitmap, which rejects
            // MATCH_PARENT or WRAP_CONTENT values.
            PictureLoader.getInstance().getPictureBitmap(getContext(), nativeData.getIconUrl(), new PictureLoader.PictureBitmapListener() {
                @Override
                public void onLoadFail(String url, String msg) {
                    // A failed load falls back to defaultBitmap with the same 10dp corners and 1dp
                    // border; a null default clears the icon.
                    iconView.setImageBitmap(createRoundBitmap(defaultBitmap, iconView.getLayoutParams().width
                            , iconView.getLayoutParams().height
                            , DipUtils.dip2px(SDKManager.getInstance().getApplication(), 10)
                            , DipUtils.dip2px(SDKManager.getInstance().getApplication(), 1)));
                }

                @Override
                public void onLoadSuccess(String url, Bitmap bmp) {
                    iconView.setImageBitmap(createRoundBitmap(bmp, iconView.getLayoutParams().width
                            , iconView.getLayoutParams().height
                            , DipUtils.dip2px(SDKManager.getInstance().getApplication(), 10)
                            , DipUtils.dip2px(SDKManager.getInstance().getApplication(), 1)));
                }
            });
        }else{
            iconView.setImageBitmap(createRoundBitmap(defaultBitmap, iconView.getLayoutParams().width
                    , iconView.getLayoutParams().height
                    , DipUtils.dip2px(SDKManager.getInstance().getApplication(), 10)
                    , DipUtils.dip2px(SDKManager.getInstance().getApplication(), 1)));
        }

        /*大图 */
        FrameLayout.LayoutParams bigLayoutParams = (FrameLayout.LayoutParams) bigImageView.getLayoutParams();
        int displayWidth = DeviceUtil.getDisplaySize(SDKManager.getInstance().getApplication()).getWidth();
        // The big image takes 90% of the screen width at 16:9; a 1080px display gives 972 x 546,
        // since 972*9/16 = 546.75 is truncated.
        int childWidth = displayWidth * 9 / 10;
        int childHeight = childWidth * 9 / 16;
        bigLayoutParams.width = childWidth;
        bigLayoutParams.height = childHeight;
        bigImageView.setLayoutParams(bigLayoutParams);
        // The big image shows only defaultBitmap, with 5dp corners; nothing from nativeData's
        // image list is loaded here.
        bigImageView.setImageBitmap(createRoundBitmap(defaultBitmap,bigLayoutParams.width
                ,bigLayoutParams.height
                ,DipUtils.dip2px(SDKManager.getInstance().getApplication(), 5)
                ,DipUtils.dip2px(SDKManager.getInstance().getApplication(), 1)));

        //交互介绍视频
        if (nativeData.getMediaView() != null){
            final FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(bigLayoutParams.width,bigLayoutParams.height);
            View video = nativeData.getMediaView();
            video.setBackgroundColor(SDKManager.getInstance().getApplication().getResources().getColor(R.color.plaque_background));
            // The media view must not already have a parent, or addView throws
            // IllegalStateException, so each media view can be rendered only once.
            mediaContainer.addView(video, mediaParams);
        }

        /*广告主 logo图片 */
        logoView.setImageBitmap(nativeData.getAdLogo());

        /*标题、描述、按钮文字 */
        titleView.setText(nativeData.getTitle() != null ? nativeData.getTitle() : "");
        descView.setText(nativeData.getDesc() != null ? nativeData.getDesc() : "");
        buttonView.setText(TextUtils.isEmpty(nativeData.getButtonText()) ? "立即下载" : nativeData.getButtonText());

        // The cast requires buttonView's parent in the inflated layout to be a RelativeLayout; the
        // width becomes 80% of the screen, e.g. 864px on a 1080px display.
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams)buttonView.getLayoutParams();
        textParams.width = displayWidth * 8 / 10;
        buttonView.setLayoutParams(textParams);

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set before or after renderView;
                // with none set, clicks do nothing.
                if (closeClickListener!=null){
                    closeClickListener.closeClicked();
                }
            }
        });

    }
    //关闭按钮点击事件
    public void setClickCloseListener(CloseClickListener listener) {
        closeClickListener = listener;
    }
    //关闭事件接口
    public interface CloseClickListener {
        void closeClicked();
    }

    //给bitmap 切圆角
    public final Bitmap createRoundBitmap(Bitmap bitmap, int width, int height, int corners, int borderWidth){
        // A null source returns null, which setImageBitmap treats as clearing the image.
        if (bitmap == null) {
            return null;
        }
        //原图 高度
        int oldHeight = bitmap.getHeight();
        //放大倍数 / 缩小倍数
        float scanleW = width * 1f / bitmap.getWidth();
        //放大倍数 / 缩小倍数
        float scanleH = height * 1f / oldHeight;
        //创建一个矩阵 用于缩放图片大小
        Matrix matrix = new Matrix();
        //缩放图片大小
        matrix.setScale(scanleW, scanleH);
        //创建目标大小的bitmap
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        //这里是对着色器的一个操作
        BitmapShader bs = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        //对着色器用矩阵进行缩放
        bs.setLocalMatrix(matrix);
        p.setShader(bs);
        //画一个区域
        RectF rectF = new RectF(borderWidth, borderWidth, width - borderWidth, height - borderWidth);
        c.drawRoundRect(rectF, corners, corners, p);

        //白色描边
        if (borderWidth > 0){
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            c.drawRoundRect(rectF, corners, corners, borderPaint);
        }

        return bmp;
    }

}
