/*
 * Inflates a fixed plaque layout, fills its title, description, icon, one or more large images, an
 * optional media view and a logo from a NativeAdData, then shows itself centred in a
 * non-cancelable Dialog at a caller-given size. renderView is the entry point and ends by calling
 * showInDialog, so the dialog field is set only after rendering. The close button is wired in
 * onAttachedToWindow: a click detaches the view, cancels any dialog and notifies the
 * CloseClickListener. Large-image load callbacks report success or failure to the ad's parameter
 * object.
 */
package com.brilavan.ad.nat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.core.common.img.PictureLoader;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.mediation.ad.manager.R;

public class NativePlaqueView extends FrameLayout {

    public ImageView iconView;

    public TextView titleView;

    public TextView descView;

    public ImageView bigImageView;

    /**
     * Receives the horizontal multi-image strip and any media view, each added at full size.
     */
    public FrameLayout videoContainer;

    public ImageView logoView;

    public ImageView closeView;

    /**
     * Set only by showInDialog and null until then, which is why the close handler checks it.
     */
    public Dialog dialog;

    /**
     * Optional; invoked after the view is removed and the dialog cancelled.
     */
    public CloseClickListener closeClickListener;

    public static interface CloseClickListener{
        public void closeClicked();
    }

    public NativePlaqueView(Context context) {
        this(context,null);
    }

    public NativePlaqueView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The other constructors end here. Inflation attaches native_all_plaque directly to this
     * FrameLayout, so the findViewById lookups below search that tree and must come after it.
     */
    public NativePlaqueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.native_all_plaque,this,true);

        rootView = findViewById(R.id.rl_plaque_container);
        iconView = findViewById(R.id.img_icon);
        titleView = findViewById(R.id.tv_tittle);
        descView = findViewById(R.id.tv_desc);
        bigImageView = findViewById(R.id.img_big);
        videoContainer = findViewById(R.id.plaque_video_container);
        logoView = findViewById(R.id.img_logo);
        closeView = findViewById(R.id.img_close);

    }

    /**
     * Assigned in the constructor, so setRootViewBg works any time after construction.
     */
    public View rootView;

    public void setRootViewBg(int color){
        rootView.setBackgroundColor(color);
    }



    /**
     * Each call builds a new Dialog with the library style and overwrites the field. Width and
     * height are pixels or constants such as MATCH_PARENT. Back presses and outside touches cannot
     * dismiss it, so the close button is the exit shown here.
     */
    public final void showInDialog(int width,int height){
        LayoutParams layoutParams = new LayoutParams(width,height);
        layoutParams.gravity = Gravity.CENTER;
        dialog = new Dialog(getContext(),R.style.NativeExpressDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // A View can have only one parent, so this view must not already be attached elsewhere
        // when this runs.
        window.addContentView(this,layoutParams);
        dialog.show();
    }




    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The listener is set each time the view attaches, so it is in place once the dialog shows
        // the view.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal comes first, then the dialog is cancelled, then the listener is told, so
                // a listener sees the view already detached.
                UIConmentUtil.removeView(NativePlaqueView.this);
                if (dialog!=null){
                    dialog.cancel();
                }
                if (closeClickListener!=null){
                    closeClickListener.closeClicked();
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }



    /**
     * Fills each part, then shows the dialog. A null title or description hides that view instead
     * of leaving layout defaults; the icon hides on a null URL or failed load. Image loads are
     * asynchronous, so the dialog can appear before bitmaps arrive.
     */
    public void renderView(final NativeAdData nativeAdData,int width,int height){

        if (nativeAdData.getTitle()!=null){
            titleView.setText(nativeAdData.getTitle());
        }else {
            titleView.setVisibility(GONE);
        }

        if(nativeAdData.getDesc()!=null){
            descView.setText(nativeAdData.getDesc());
        }else {
            descView.setVisibility(GONE);
        }

        if(nativeAdData.getIconUrl()!=null){
            PictureLoader.getInstance().getPictureBitmap(getContext(), nativeAdData.getIconUrl(), new PictureLoader.PictureBitmapListener() {
                @Override
                public void onLoadSuccess(String url, Bitmap bitmap) {
                    iconView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFail(String url, String msg) {
                    iconView.setVisibility(GONE);
                }
            });
        }else {
            iconView.setVisibility(GONE);
        }


        // A null image list leaves bigImageView untouched and reports no load status.
        if (nativeAdData.getImageList()!=null){



            // A single URL goes to the big image view, and its result sets the ad status.
            if (nativeAdData.getImageList().size()==1){

                PictureLoader.getInstance().getPictureBitmap(getContext(), nativeAdData.getImageList().get(0), new PictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        bigImageView.setImageBitmap(bitmap);
                        nativeAdData.getAdParam().setStatusLoadSuccess();
                    }

                    @Override
                    public void onLoadFail(String url, String msg) {
                        nativeAdData.getAdParam().setStatusLoadFail("","Image load failed,"+msg);
                    }
                });
            }else {

                // Any other size, including an empty list, uses a horizontal strip; an empty list
                // adds an empty strip and sets no status. Weight 1 on every child splits the width
                // evenly among the bitmaps that have arrived.
                final LinearLayout imageLayout = new LinearLayout(getContext());
                imageLayout.setOrientation(LinearLayout.HORIZONTAL);
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;

                for (String url:nativeAdData.getImageList()){
                    PictureLoader.getInstance().getPictureBitmap(getContext(), url, new PictureLoader.PictureBitmapListener() {
                        @Override
                        public void onLoadSuccess(String url, Bitmap bitmap) {
                            ImageView imageView = new ImageView(getContext());
                            imageView.setImageBitmap(bitmap);
                            imageLayout.addView(imageView,layoutParams);

                            // Success is reported once the child count reaches the list size, e.g.
                            // with three URLs after the third successful load. Children appear in
                            // arrival order, not list order.
                            if (imageLayout.getChildCount() == nativeAdData.getImageList().size()){
                                nativeAdData.getAdParam().setStatusLoadSuccess();
                            }
                        }

                        @Override
                        public void onLoadFail(String url, String msg) {
                            nativeAdData.getAdParam().setStatusLoadFail("","Image load failed,"+msg);
                        }
                    });
                }
                LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                videoContainer.addView(imageLayout,imageParams);
            }
        }

        // The media view is added after any strip, so it draws above it in the shared container.
        // Only playback start is handled, hiding the big image.
        if (nativeAdData.getMediaView()!=null){
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            videoContainer.addView(nativeAdData.getMediaView(), layoutParams);
            nativeAdData.setMediaListener(new NativeData.MediaListener() {

                @Override
                public void onVideoError(int what, String msg) {

                }

                @Override
                public void onVideoLoad() {

                }

                @Override
                public void onVideoAdStartPlay() {
                    bigImageView.setVisibility(GONE);
                }

                @Override
                public void onVideoAdComplete() {

                }

                @Override
                public void onVideoAdContinuePlay() {

                }

                @Override
                public void onVideoAdPaused() {

                }

                @Override
                public void onProgressUpdate(long currentPosition, long duration) {

                }
            });
        }

        // Without a logo bitmap the layout's default image stays.
        if (nativeAdData.getAdLogo()!=null){
            logoView.setImageBitmap(nativeAdData.getAdLogo());
        }

        showInDialog(width, height);
    }

    /**
     * Replaces any earlier listener; null turns notification off.
     */
    public void setClickCloseListener(CloseClickListener listener){
        closeClickListener =listener;
    }

}
