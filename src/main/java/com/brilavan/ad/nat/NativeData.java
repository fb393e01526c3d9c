/*
 * Holds one native ad's content (title, description, icon URL, image list, logo, big image, button
 * text, optional media view, render type) together with its ADParam, and lets an adapter attach
 * callbacks. A renderer reads the getters to fill its own views and then calls registerView.
 * registerView reports the show through ADParam and then hands the layout and clickable views to
 * the RegisterListener, so that listener must be assigned before it runs. Icon, download and video
 * listeners are only stored here; their interfaces list the events an adapter can forward.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADParam;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 文件说明：原生广告 数据基类
 */
public class NativeData {
    public String mTitle;  // 广告标题
    public String mDesc;  // 广告描述
    public String mIconUrl;  //主图 icon地址
    public Bitmap bigBitmap;  // 应用大图
    public Bitmap mLogoBitmap;   // 广告logo

    public List<String> mImageList = new ArrayList<>();  // 应用图片地址列表
    public Object data;   // 聚合中广告平台返回广告数据对象
    public Context mContext; // 上下文
    public ADParam mADParam;   // 广告参数对象

    public View mediaView;
    public RegisterListener mRegisterListener;
    public IconLoadSuccessLiastener mIconLoadSuccessListener;
    public DownloadListener mDownloadListener;
    public MediaListener mMediaListener;
    public String mButtonText;
    /**
     * Expected to hold one of the Ad_Render_Type_* constants below, but nothing here checks that.
     */
    public String renderType;
    public static final String Ad_Render_Type_Video = "video";  //有视频广告
    public static final String Ad_Render_Type_SignleImg = "SignleImg";  //单图广告
    public static final String Ad_Render_Type_GroupImgs = "GroupImgs";  //组图广告
    public static final String Ad_Render_Type_Model = "model";   //自渲染广告(聚合平台广告数据中自带广告view)

    public NativeData() {

    }

    /**
     * Only the context and ADParam are set here; content fields stay null and mImageList stays
     * empty until assigned directly.
     */
    public NativeData(Context con, ADParam adParam){
        mContext = con;
        mADParam = adParam;
    }

    public ADParam getADParam() {
        return mADParam;
    }
    /**    获取广告logo*/
    public Bitmap getAdLogo() {
        return mLogoBitmap;
    }
    /**    获取应用大图*/
    public Bitmap getBigBitmap() {
        return bigBitmap;
    }
    /**    获取文字按钮文本*/
    public String getButtonText() {
        return mButtonText;
    }
    /**    获取广告描述*/
    public String getDesc() {
        return mDesc;
    }
    /**    获取主图icon地址*/
    public String getIconUrl() {
        return mIconUrl;
    }
    /**    获取图片地址列表*/
    public List<String> getImageList() {
        return mImageList;
    }
    /**    获取视频view*/
    public View getMediaView() {
        return mediaView;
    }
    /**    获取广告标题*/
    public String getTitle() {
        return mTitle;
    }

    public String getRenderType() {
        return renderType;
    }

    public void registerView(ViewGroup layout, final List<View> clickViews,
                                 ViewGroup.LayoutParams iconlayoutParams) {
        // The cast throws ClassCastException for anything that is not a FrameLayout.LayoutParams,
        // while null passes through; a caller whose argument is statically
        // FrameLayout.LayoutParams reaches the overload below directly.
        registerView(layout,clickViews,(FrameLayout.LayoutParams) iconlayoutParams);
    }
    public void registerView(ViewGroup layout, final List<View> clickViews,
                             FrameLayout.LayoutParams iconlayoutParams) {
        // Without an ADParam the show callbacks are skipped, but registration below still happens.
        if (mADParam!=null) {
            mADParam.onSelfShow();
            mADParam.onADShow();
        }
        // mRegisterListener has no setter and no null check, so it must be assigned directly
        // beforehand, or a NullPointerException is thrown after the show events have already
        // fired.
        mRegisterListener.registerAd(layout,clickViews,iconlayoutParams);

    }

    public void setBigBitmap(Bitmap bitmap) {
        bigBitmap = bitmap;
    }


    public void setIconLoadSuccessListener(IconLoadSuccessLiastener iconLoadSuccessListener) {
        mIconLoadSuccessListener = iconLoadSuccessListener;
    }

    public void setDownloadListener(DownloadListener mDownloadListener) {
        this.mDownloadListener = mDownloadListener;
    }


    public void setMediaListener(MediaListener mediaListener) {
        mMediaListener = mediaListener;
    }

    public interface IconLoadSuccessLiastener {
        void onIconLoadSuccess(Bitmap bitmap);
    }
    public interface RegisterListener {
        void registerAd(ViewGroup layout, List<View> views, FrameLayout.LayoutParams layoutParams);
    }
    public interface DownloadListener {
        void appInstalled();

        void downloadActive(int progress);

        void downloadFailed(int code, String msg);

        void downloadFinished();
    }
    public interface MediaListener {
        void onProgressUpdate(long current, long duration);
        void onVideoError(int code, String msg);
        void onVideoLoad();
        void onVideoAdComplete();
        void onVideoAdStartPlay();
        void onVideoAdContinuePlay();
        void onVideoAdPaused();
    }
}
