/*
 * Ad data holder that exposes and fills fields inherited from NativeData: title, description,
 * button text, icon URL, logo bitmap, image URLs, media view, render type and a raw data object.
 * The banner views read these through the getters. The ADParam given at construction links the
 * data back to the ad's status.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.brilavan.ad.common.ADParam;

import java.util.List;

public class NativeAdData extends NativeData {

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public View getMediaView() {
        return mediaView;
    }

    public void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public NativeAdData(Context context, ADParam adParams) {
        super(context, adParams);
    }

    public ADParam getAdParam() {
        return mADParam;
    }

    @Override
    public String getButtonText() {
        return mButtonText;
    }

    @Override
    public String getDesc() {
        return mDesc;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    /**
     * Appends to the inherited image list rather than replacing it, so calling this twice keeps
     * both URLs.
     */
    public void setMainImageUrl(String imageUrl) {
        mImageList.add(imageUrl);
    }

    /**
     * Also appends, leaving any URLs already in the list in place.
     */
    public void setImageList(List<String> imageList) {
        mImageList.addAll(imageList);
    }

    /**
     * Only stores the URL; the shown banner views fetch the icon themselves through PictureLoader.
     */
    public void setIconBitmapUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public void setAdLogo(Bitmap logoBitmap) {
        mLogoBitmap = logoBitmap;
    }

    public void setTittle(String title) {
        mTitle = title;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public void setButtonText(String buttonText) {
        mButtonText = buttonText;
    }

    public void setRegisterListener(RegisterListener listener) {
        mRegisterListener = listener;
    }

    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    public DownloadListener getDownloadListener() {
        return mDownloadListener;
    }

    public MediaListener getMediaListener() {
        return mMediaListener;
    }

    public interface DataLoadListener {
        void onDataLoadSuccess();
    }
}
