/*
 * Simpler banner: renderView copies the title, description, logo and optional button text from a
 * NativeAdData into the inflated layout and loads the icon by URL. The close button is wired each
 * time the view is attached. It removes the view from its parent when removeOnClose is set, then
 * notifies the CloseClickListener if one is present. renderView also registers an icon-load
 * callback on the ad data, so the icon can appear later even if it was hidden during rendering.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavan.core.common.img.PictureLoader;
import com.brilavan.mediation.ad.manager.R;

public class NativeBannerView extends FrameLayout {

    public TextView titleView;
    public TextView descView;
    public TextView buttonView;
    public ImageView iconView;
    public ImageView closeView;


    public ImageView logoView;
    public CloseClickListener closeListener;
    /**
     * Defaults to true, but each renderView call overwrites it; it is read only when the close
     * button is tapped.
     */
    public boolean removeOnClose = true;

    public NativeBannerView(Context context) {
        this(context, null);
    }

    public NativeBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.native_all_banner, this, true);

        titleView = findViewById(R.id.tv_tittle);
        descView = findViewById(R.id.tv_desc);
        buttonView = findViewById(R.id.tv_btn);
        iconView = findViewById(R.id.img_icon);
        logoView = findViewById(R.id.img_logo);
        closeView = findViewById(R.id.img_close);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set on every attach so the listener is in place before the view can be tapped. Removal
        // happens before the callback, so with removeOnClose true the callback runs after the view
        // is already detached.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (removeOnClose) {
                    ViewGroup parent = (ViewGroup) getParent();
                    if (parent != null) {
                        parent.removeView(NativeBannerView.this);
                    }
                }
                if (closeListener != null) {
                    closeListener.closeClicked();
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

    public void renderView(NativeAdData adData, boolean showBtn, boolean removeOnClose) {
        this.removeOnClose = removeOnClose;
        // Only null hides a row; an empty string is still set as empty text.
        if (adData.getTitle() != null) {
            titleView.setText(adData.getTitle());
        } else {
            titleView.setVisibility(GONE);
        }

        if (adData.getDesc() != null) {
            descView.setText(adData.getDesc());

        } else {
            descView.setVisibility(GONE);
        }

        // The icon is hidden when there is no URL or when the load fails.
        if (adData.getIconUrl() != null) {
            PictureLoader.getInstance().getPictureBitmap(getContext(), adData.getIconUrl(), new PictureLoader.PictureBitmapListener() {
                @Override
                public void onLoadFail(String url, String message) {
                    iconView.setVisibility(GONE);
                }

                @Override
                public void onLoadSuccess(String url, Bitmap bitmap) {
                    iconView.setImageBitmap(bitmap);
                }
            });

        } else {
            iconView.setVisibility(GONE);
        }

        if (adData.getAdLogo() != null) {
            logoView.setImageBitmap(adData.getAdLogo());
        }

        // The button becomes visible only when showBtn is set and text exists; otherwise its
        // visibility stays as the layout defines it.
        if (showBtn && adData.getButtonText() != null) {
            buttonView.setVisibility(VISIBLE);
            buttonView.setText(adData.getButtonText());
        }

        // Shows the icon whenever the ad data reports a loaded icon, undoing an earlier GONE from
        // a missing URL or a failed load.
        adData.setIconLoadSuccessListener(new NativeData.IconLoadSuccessLiastener() {
            @Override
            public void onIconLoadSuccess(Bitmap bitmap) {
                iconView.setImageBitmap(bitmap);
                iconView.setVisibility(VISIBLE);
            }
        });

    }

    public void setClickCloseListener(CloseClickListener listener) {
        closeListener = listener;
    }

    public interface CloseClickListener {
        void closeClicked();
    }
}
