/*
 * Shows native ads inside the SDK's "msg" layout and tracks them per ADParam. loadNativeAdResource
 * fetches an ad's image URLs through PictureLoader and stores the finished bitmap list in
 * bitmapMap. rendNativeAD then picks an open method by render type and substyle. That method takes
 * the list out of bitmapMap, builds the view, registers it with the NativeData, reports
 * openSuccess or openFail, and records the view in viewMap. Closing, from a view's close listener
 * or from closeAd, removes the view and its viewMap entry and marks the ADParam closed. Bitmaps
 * must be stored before rendering; otherwise an open needs a media view, or the "model" render
 * type where the method accepts it.
 */
package com.brilavan.ad.nat;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.img.PictureLoader;
import com.brilavan.core.common.ui.Toast;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.DeviceUtil;
import com.brilavan.core.common.utils.Size;
import com.brilavan.core.kinetic.autotest.AutoTestParam;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AdNativeRend {
    /**
     * Single shared object, created lazily by getInstance; since the field is public it can also
     * be set directly.
     */
    public static AdNativeRend instance;
    /**
     * View currently shown for each ADParam. The open methods remove any view already recorded for
     * their ADParam before showing a new one, and the close paths drop the entry.
     */
    public HashMap<ADParam, ViewGroup> viewMap = new HashMap<>();
    /**
     * Bitmaps loaded by loadNativeAdResource, keyed like viewMap. Every open method except
     * openModelMsg removes the entry as it reads it, so a loaded list serves one open only and a
     * re-open needs a new load.
     */
    public HashMap<ADParam, List<Bitmap>> bitmapMap = new HashMap<>();

    /**
     * Creates the shared renderer on the first call and returns that same object afterwards.
     */
    public static AdNativeRend getInstance() {
        if (instance == null) {
            instance = new AdNativeRend();
        }
        return instance;
    }

    /**
     * Full-screen variant: width, height, x and y are only logged, because the view is added with
     * MATCH_PARENT in both directions. It needs at least one loaded bitmap or a media view, and
     * only the first bitmap is passed to renderView. On success the whole view is the single click
     * view. Its close listener removes it, marks the ADParam closed and drops it from viewMap.
     */
    public final void openBottomButtonMsg(NativeData nativeData, int width, int height, int x, int y) {
        Log.i("AdNativeRend", "openMsgWithBottomButton:width=" + width + ",height=" + height + ",x=" + x + ",y=" + y);
        // The previous view for this ADParam is removed first, so it is gone even when this open
        // then fails.
        if (viewMap.get(nativeData.getADParam()) != null) {
            UIConmentUtil.removeView(viewMap.get(nativeData.getADParam()));
        }
        final List<Bitmap> bitmaplist = bitmapMap.get(nativeData.getADParam());
        // The list is taken out here, whether or not the open below succeeds.
        bitmapMap.remove(nativeData.getADParam());

        if ((bitmaplist != null && bitmaplist.size() > 0) || nativeData.getMediaView() != null) {
            final NativeFullScreenView fullScreenView = new NativeFullScreenView(SDKManager.getInstance().getApplication());
            fullScreenView.renderView(nativeData, bitmaplist != null && bitmaplist.size() > 0 ? bitmaplist.get(0) : null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            List<View> clickViews = new ArrayList<>();
            clickViews.add(fullScreenView);
            SDKManager.getInstance().getLayout("msg").addView(fullScreenView, layoutParams);
            fullScreenView.setId(R.id.dn_id_msg_FullScreen);
            nativeData.registerView(fullScreenView, clickViews, layoutParams);
            fullScreenView.setClickCloseListener(new NativeFullScreenView.CloseClickListener() {
                @Override
                public void closeClicked() {
                    UIConmentUtil.removeView(fullScreenView);
                    nativeData.getADParam().setNativeDataClosedStatus();
                    viewMap.remove(nativeData.getADParam());
                }
            });
            nativeData.getADParam().openSuccess();
            viewMap.put(nativeData.getADParam(), fullScreenView);
        } else {
            // Reached when there are no bitmaps and no media view; the previous view was already
            // removed above.
            nativeData.getADParam().openFail("", "Bitmap is null");
        }
    }

    /**
     * Closes the first shown ad whose position name equals positionName. The loop breaks right after
     * removing the entry, so the key set is never iterated again after the change.
     */
    public void closeAd(String positionName) {
        for (ADParam param : viewMap.keySet()) {
            if (param.getPositionName().equals(positionName)) {
                UIConmentUtil.removeView(viewMap.get(param));
                viewMap.remove(param);
                param.setNativeDataClosedStatus();
                break;
            }
        }
    }

    /**
     * Renders a NativeMsgView of type NATIVE_MAG_ALL_TYPE at the caller's position after fitting
     * it to the display. The fitted width, height, x and y and the view type are written through
     * the ADParam's getParams map before renderView receives that ADParam. The view is then added
     * with its own layout params.
     */
    public final void openAllTypeMsg(NativeData nativeData, int width, int height, int x, int y) {
        Log.i("AdNativeRend", "openMsgWithBottomButton:width=" + width + ",height=" + height + ",x=" + x + ",y=" + y);
        if (viewMap.get(nativeData.getADParam()) != null) {
            UIConmentUtil.removeView(viewMap.get(nativeData.getADParam()));
        }
        final List<Bitmap> bitmaplist = bitmapMap.get(nativeData.getADParam());
        bitmapMap.remove(nativeData.getADParam());

        if ((bitmaplist != null && bitmaplist.size() > 0) || nativeData.getMediaView() != null){
            final NativeMsgView msgView = new NativeMsgView(SDKManager.getInstance().getApplication(), NativeMsgView.NATIVE_MAG_ALL_TYPE);
            Size windowSize = DeviceUtil.getDisplaySize(SDKManager.getInstance().getCurrentActivity());
            // Fitting compares y + width with the display height. Example: display 1080 by 1920, y
            // 1500, width 600: 2100 exceeds 1920, so width becomes 420 and x becomes (1080 - 420)
            // / 2 = 330, and height is left as given. A y beyond the display height shows a toast
            // and returns without openSuccess or openFail, after the old view and the cached
            // bitmaps were already dropped.
            if (y + width > windowSize.getHeight() && y <= windowSize.getHeight()) {
                width = windowSize.getHeight() - y;
                x = (windowSize.getWidth() - width) / 2;
            } else if (y > windowSize.getHeight()) {
                Toast.show(SDKManager.getInstance().getCurrentActivity(), "y值大于屏幕高");
                return;
            }

            Log.i("AdNativeRend", "openMsgWithBottomButton2:width=" + width + ",height=" + height + ",x=" + x + ",y=" + y + ",windowWith=" + windowSize.getWidth() + ",windowHeight=" + windowSize.getHeight());
            HashMap<String, String> params = nativeData.getADParam().getParams();
            params.put("width", String.valueOf(width));
            params.put("height", String.valueOf(height));
            params.put("x", String.valueOf(x));
            params.put("y", String.valueOf(y));
            params.put("defStyleAttr", String.valueOf(NativeMsgView.NATIVE_MAG_ALL_TYPE));
            msgView.renderView(nativeData, nativeData.getADParam(), bitmaplist);
            msgView.setClickCloseListener(new NativeMsgView.CloseClickListener() {
                @Override
                public void closeClicked() {
                    UIConmentUtil.removeView(msgView);
                    nativeData.getADParam().setNativeDataClosedStatus();
                    viewMap.remove(nativeData.getADParam());
                }
            });

            List<View> clickViews = new ArrayList<>();
            clickViews.add(msgView);
            msgView.setId(R.id.dn_id_msg_Bottom);
            nativeData.registerView(msgView, clickViews, msgView.getLayoutParams());
            SDKManager.getInstance().getLayout("msg").addView(msgView, msgView.getLayoutParams());
            nativeData.getADParam().openSuccess();
            // The view is recorded only after a successful open, so closeAd and later opens can
            // find it.
            viewMap.put(nativeData.getADParam(), msgView);
        } else {
            nativeData.getADParam().openFail("", "Bitmap is null");
        }
    }

    /**
     * Same flow as openAllTypeMsg, but it uses view type NATIVE_MAG_ALL_NO_TYPE and a 4:3 width
     * when fitting.
     */
    public final void openRightBottomMsg(NativeData nativeData, int width, int height, int x, int y) {
        Log.i("AdNativeRend", "openMsgWithBottomButton:width=" + width + ",height=" + height + ",x=" + x + ",y=" + y);
        if (viewMap.get(nativeData.getADParam()) != null) {
            UIConmentUtil.removeView(viewMap.get(nativeData.getADParam()));
        }
        final List<Bitmap> bitmaplist = bitmapMap.get(nativeData.getADParam());
        bitmapMap.remove(nativeData.getADParam());

        if ((bitmaplist != null && bitmaplist.size() > 0) || nativeData.getMediaView() != null){
            final NativeMsgView msgView = new NativeMsgView(SDKManager.getInstance().getApplication(), NativeMsgView.NATIVE_MAG_ALL_NO_TYPE);
            Size windowSize = DeviceUtil.getDisplaySize(SDKManager.getInstance().getCurrentActivity());
            if (y + width > windowSize.getHeight() && y <= windowSize.getHeight()) {
                // The fitted width is the space left below y times 4/3, truncated. Example:
                // display 1080 by 1920, y 1500: 420 * 4/3 = 560, and x = (1080 - 560) / 2 = 260.
                width = (int) ((windowSize.getHeight() - y) * (4f / 3f));
                x = (windowSize.getWidth() - width) / 2;
            } else if (y > windowSize.getHeight()) {
                Toast.show(SDKManager.getInstance().getCurrentActivity(), "y值大于屏幕高");
                return;
            }

            Log.i("AdNativeRend", "openMsgWithBottomButton2:width=" + width + ",height=" + height + ",x=" + x + ",y=" + y + ",windowWith=" + windowSize.getWidth() + ",windowHeight=" + windowSize.getHeight());
            HashMap<String, String> params = nativeData.getADParam().getParams();
            params.put("width", String.valueOf(width));
            params.put("height", String.valueOf(height));
            params.put("x", String.valueOf(x));
            params.put("y", String.valueOf(y));
            params.put("defStyleAttr", String.valueOf(NativeMsgView.NATIVE_MAG_ALL_NO_TYPE));
            msgView.renderView(nativeData, nativeData.getADParam(), bitmaplist);
            msgView.setClickCloseListener(new NativeMsgView.CloseClickListener() {
                @Override
                public void closeClicked() {
                    UIConmentUtil.removeView(msgView);
                    nativeData.getADParam().setNativeDataClosedStatus();
                    viewMap.remove(nativeData.getADParam());
                }
            });

            List<View> clickViews = new ArrayList<>();
            clickViews.add(msgView);
            msgView.setId(R.id.dn_id_msg_RightBottom);
            nativeData.registerView(msgView, clickViews, msgView.getLayoutParams());
            SDKManager.getInstance().getLayout("msg").addView(msgView, msgView.getLayoutParams());
            nativeData.getADParam().openSuccess();
            viewMap.put(nativeData.getADParam(), msgView);
        } else {
            nativeData.getADParam().openFail("", "Bitmap is null");
        }
    }

    /**
     * Renders a NativeMsgWithMainPicture. It also proceeds with no bitmaps and no media view when
     * the render type is "model". It removes the previous view only inside that success branch, so
     * a failed open leaves the old view shown.
     */
    public final void openMainPictureMsg(NativeData nativeData, int width, int height, int x, int y) {
        Log.i("AdNativeRend", "openNativeMsgWithMainPicture:width=" + width + ",height=" + height + ",x=" + x + ",y=" + y);
        final List<Bitmap> bitmapList = bitmapMap.get(nativeData.getADParam());
        bitmapMap.remove(nativeData.getADParam());

        if ((bitmapList != null && bitmapList.size() > 0) || nativeData.getMediaView() != null || nativeData.getRenderType().equals("model")) {
            if (viewMap.get(nativeData.getADParam()) != null) {
                UIConmentUtil.removeView(viewMap.get(nativeData.getADParam()));
            }

            Size windowSize = DeviceUtil.getDisplaySize(SDKManager.getInstance().getCurrentActivity());
            if (y + width > windowSize.getHeight() && y <= windowSize.getHeight()) {
                // The fitted width uses 16:9. Example: display 1080 by 1920, y 1500 gives 420 *
                // 16/9 = 746.67, truncated to 746, and x = (1080 - 746) / 2 = 167.
                width = (int) ((windowSize.getHeight() - y) * (16f / 9f));
                x = (windowSize.getWidth() - width) / 2;
            } else if (y > windowSize.getHeight()) {
                Toast.show(SDKManager.getInstance().getCurrentActivity(), "y值大于屏幕高");
                return;
            }

            Log.i("AdNativeRend", "openMsgWithBottomButton2:width=" + width + ",height=" + height + ",x=" + x + ",y=" + y + ",windowWith=" + windowSize.getWidth() + ",windowHeight=" + windowSize.getHeight());
            // Unlike the NativeMsgView variants, no defStyleAttr entry is written here.
            HashMap<String, String> params = nativeData.getADParam().getParams();
            params.put("width", String.valueOf(width));
            params.put("height", String.valueOf(height));
            params.put("x", String.valueOf(x));
            params.put("y", String.valueOf(y));
            final NativeMsgWithMainPicture msgView = new NativeMsgWithMainPicture(SDKManager.getInstance().getApplication());
            msgView.renderView(nativeData, nativeData.getADParam(), bitmapList);
            msgView.setClickCloseListener(new NativeMsgWithMainPicture.CloseClickListener() {
                @Override
                public void closeClicked() {
                    UIConmentUtil.removeView(msgView);
                    nativeData.getADParam().setNativeDataClosedStatus();
                    viewMap.remove(nativeData.getADParam());
                }
            });
            List<View> clickViews = new ArrayList<>();
            clickViews.add(msgView);
            msgView.setId(R.id.dn_id_msg_MainPicture);
            nativeData.registerView(msgView, clickViews, msgView.getLayoutParams());
            SDKManager.getInstance().getLayout("msg").addView(msgView, msgView.getLayoutParams());
            nativeData.getADParam().openSuccess();
            viewMap.put(nativeData.getADParam(), msgView);
            Log.i("AdNativeRend", "openNativeMsgWithMainPicture success  id is " + nativeData.getADParam().getId());
        } else {
            Log.i("AdNativeRend", "openNativeMsgWithMainPicture openFail " + nativeData.getADParam().getParams().toString());
            nativeData.getADParam().openFail("", "Not bitmap");
        }
    }

    /**
     * Renders the model type as an empty FrameLayout, sized by layout params and placed by
     * margins. It is added to the msg layout and given to registerView as both the container and
     * the only click view. No close listener is set here; closeAd removes it by position name. Any
     * other render type fails the open.
     */
    public final void openModelMsg(NativeData nativeData, int width, int height, int x, int y) {
        Log.i("AdNativeRend", "openNativeMsgWithModel:width=" + width + ",height=" + height + ",x=" + x + ",y=" + y);
        if (nativeData.getRenderType().equals("model")) {
            if (viewMap.get(nativeData.getADParam()) != null) {
                UIConmentUtil.removeView(viewMap.get(nativeData.getADParam()));
            }

            Application mApplication = SDKManager.getInstance().getApplication();
            Size windowSize = DeviceUtil.getDisplaySize(SDKManager.getInstance().getCurrentActivity());
            // Fitting works on copies of the arguments. Example: display 1080 by 1920, y 1500,
            // width 600 gives newWidth 420 and newX 330, and newHeight is also set to 420, making
            // the area square. When no fitting is needed, the given size is used unchanged.
            int newWidth = width;
            int newHeight = height;
            int newX = x;
            int newY = y;
            if (newY + newWidth > windowSize.getHeight() && newY <= windowSize.getHeight()) {
                newWidth = windowSize.getHeight() - newY;
                newX = (windowSize.getWidth() - newWidth) / 2;
                newHeight = newWidth;
            } else if (newY > windowSize.getHeight()) {
                Toast.show(SDKManager.getInstance().getCurrentActivity(), "y值大于屏幕高");
                return;
            }

            FrameLayout frameLayout = new FrameLayout(mApplication);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(newWidth, newHeight);
            layoutParams.leftMargin = newX;
            layoutParams.topMargin = newY;
            Log.i("AdNativeRend", "openNativeMsgWithModel2:width=" + newWidth + ",height=" + newHeight + ",x=" + newX + ",y=" + newY + ",windowWith=" + windowSize.getWidth() + ",windowHeight=" + windowSize.getHeight());
            List<View> clickViews = new ArrayList<View>();
            clickViews.add(frameLayout);
            SDKManager.getInstance().getLayout("msg").addView(frameLayout, layoutParams);
            nativeData.registerView(frameLayout, clickViews, layoutParams);

            viewMap.put(nativeData.getADParam(), frameLayout);
            nativeData.getADParam().openSuccess();
        } else {
            Log.i("AdNativeRend", "openNativeMsgWithModel openFail " + nativeData.getADParam().getParams().toString());
            nativeData.getADParam().openFail("", "openNativeMsgWithModel open fail");
        }

    }

    /**
     * Loads each non-null image URL of the ad's NativeData through PictureLoader into one shared
     * list; a null adParam does nothing. The first non-null bitmap to arrive becomes the
     * NativeData's big bitmap. Successful results are added even when the bitmap is null. A failed
     * picture sets the load-fail status and adds nothing, so that list never reaches the required
     * count and is not stored.
     */
    public void loadNativeAdResource(ADParam adParam) {
        if (adParam != null) {
            final NativeData nativeData = SDKManager.getInstance().getNativeData(adParam);
            if (nativeData != null && nativeData.getImageList() != null && nativeData.getImageList().size() > 0) {
                final List<Bitmap> bitmapList = new ArrayList<Bitmap>();
                for (String url : nativeData.getImageList()) {
                    if (url != null) {
                        PictureLoader.getInstance().getPictureBitmap(SDKManager.getInstance().getApplication(), url, new PictureLoader.PictureBitmapListener() {
                            @Override
                            public void onLoadSuccess(String url, Bitmap bitmap) {
                                if (bitmap != null && nativeData.getBigBitmap() == null) {
                                    nativeData.setBigBitmap(bitmap);
                                }

                                bitmapList.add(bitmap);

                                // The list is stored only once the number of results equals the
                                // number of non-null image URLs.
                                if (bitmapList.size() == nativeData.getImageList().size() - Collections.frequency(nativeData.getImageList(), null)) {
                                    // Example: URLs [a, null, b] need two results, so the second
                                    // completed load stores the list.
                                    bitmapMap.put(adParam, bitmapList);
                                }
                            }

                            @Override
                            public void onLoadFail(String url, String message) {
                                adParam.setStatusLoadFail("", "Picture load failed.");
                            }
                        });
                    }
                }
            } else if (nativeData == null || nativeData.getMediaView() == null && !TextUtils.equals(nativeData.getRenderType(), "model")) {
                adParam.openFail("", "NativeAd load failed.");
            }
        }
    }

    /**
     * Entry point for showing an ad: a null NativeData is ignored. A zero height becomes 9/16 of
     * the width; with integer division, width 640 gives 360. The ADParam's params go to
     * AutoTestParam before dispatch.
     */
    public void rendNativeAD(NativeData nativeData, int width, int height, int x, int y) {
        if (nativeData != null) {
            if (height == 0) {
                height = width * 9 / 16;
            }

            ADParam adParam = nativeData.getADParam();
            AutoTestParam.setOpenADParams(adParam.getParams());
            // The "model" render type always goes to openModelMsg, whatever the substyle.
            if (nativeData.getRenderType().equals("model")) {
                openModelMsg(nativeData, width, height, x, y);
            } else {
                int nativeStyle = 0;
                if (adParam != null) {
                    nativeStyle = adParam.getSubstyle();
                }
                // Substyle 0 and any unknown value open the all-type message. Substyle 1 opens the
                // full-screen view, 2 the main picture view and 3 the right-bottom view.
                switch (nativeStyle) {
                    case 0:
                        openAllTypeMsg(nativeData, width, height, x, y);
                        break;
                    case 1:
                        openBottomButtonMsg(nativeData, width, height, x, y);
                        break;
                    case 2:
                        openMainPictureMsg(nativeData, width, height, x, y);
                        break;
                    case 3:
                        openRightBottomMsg(nativeData, width, height, x, y);
                        break;
                    default:
                        openAllTypeMsg(nativeData, width, height, x, y);
                        break;
                }
            }
        }
    }
}
