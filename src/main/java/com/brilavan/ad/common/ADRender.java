/*
 * Tracks one ad placement from its load request to its close and passes ad events on to a single
 * StatusListener. A render registers itself with ADManager when it is constructed. load() asks
 * ADManager for a session and checks the native cache for a ready ADParam. Once a param is
 * attached through setParam, show() writes the stored layout into it and hands it to SDKManager to
 * open. close() goes through ADManager, and onClose() unregisters the render and releases its
 * param lock.
 */
package com.brilavan.ad.common;

import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.jni.ADNative;

public class ADRender {


    /**
     * Callbacks fired by the on* relay methods below and by load(); onLoadEnd reports true only
     * when a param ended up attached.
     */
    public interface StatusListener {
        public void onLoadError(ADError error);
        public void onLoadEnd(boolean isLoad);
        public void onLoaded();
        public void onLoading();
        public void onShow();
        public void onClose();
        public void onClicked();
        public void onReward();
        public void onOpenError(ADError error);
    }


    public String positionName = "";
    public ADParam param = null;
    public StatusListener listener = null;
    public int x;
    public int y;
    public int width;
    public int height;
    public int zIndex;

    /**
     * Set by ADManager.loadAD in load(); negative values are error codes that load() matches
     * against the ADDefine constants.
     */
    public int sessionId = -1;

    /**
     * Set by show() and checked by close(), which only closes a render that was shown and is not
     * closed yet.
     */
    public boolean showing = false;
    public boolean closed = false;
    /**
     * Once render() has run, both show() overloads return at once.
     */
    public boolean rendered = false;
    //标志 load回调已经回调，后续一些纠正从缓存拿ParamItem的操作不触发load回调
    public boolean loadEnded = false;

    private ADRender() {
    }
    /**
     * Registering with ADManager here means each render must be released with destory() to be
     * removed from the manager again.
     */
    public ADRender(String placementName) {
         positionName = placementName;
        ADManager.getInstance().addRender(this);
    }

    public static ADRender create(String placementName) {
        return new ADRender(placementName);
    }


    /**
     * Unregisters the render and sets the param's lock status back to 0, so load() no longer skips
     * it in the cache. It then drops param and listener, so any later relay call reaches no
     * listener.
     */
    public void destory() {
        ADManager.getInstance().removeRender(this);
        if (param != null) {
            param.setLockStatus(0);
        }
        param = null;
        listener = null;
    }



    /**
     * On failure (sessionId < 0), a cached unlocked param still completes the load through
     * onLoadEnd. Otherwise the code becomes an ADError, and the listener gets onLoadError and then
     * onLoadEnd(false). On success, an unlocked cached param ends the call silently; otherwise
     * onLoading is reported.
     */
    public void load() {
        sessionId = ADManager.getInstance().loadAD(positionName);
        if (sessionId<0) {
            // The cache is queried with the current geometry, so setAttrs has to be called before
            // load() for it to take effect.
            String adCache = ADNative.getADCache( positionName, width, height,  x, y, zIndex);
            ADParam tmpParam = SDKManager.getInstance().getAdParam( adCache);
            // Lock status 1 is set by setParam on a param already attached to a render, so such a
            // param is not reused here.
            if (tmpParam != null && tmpParam.getLockStatus() != 1) {
                this. onLoadEnd( tmpParam);
                return;
            }

            ADError error = null;
            if (sessionId == ADDefine.ERR_NO_POSITION) {
                error = new ADError("-1","no this position","","");
            } else if (sessionId == ADDefine.ERR_LOADING) {
                error = new ADError("-2","ad is loading","","");
            } else if (sessionId == ADDefine.ERR_MAX_NUM) {
                error = new ADError("-3","max limit","","");
            } else if (sessionId == ADDefine.ERR_SID_ENABLE) {
                error = new ADError("-4","can load sid is null","","");
            } else if (sessionId == ADDefine.ERR_PLACEMENT_ERR) {
                error = new ADError("-5","load placement is error","","");
            } else {
                error = new ADError(sessionId+"","","","");
            }

            if (listener != null) {
                listener.onLoadError( error);
                listener.onLoadEnd(false);
            }
        } else {
            String adCache = ADNative.getADCache( positionName, width, height, x, y, zIndex);
            ADParam tmpParam = SDKManager.getInstance().getAdParam( adCache);
            // Returns without attaching the cached param and without firing any callback.
            if (tmpParam != null && tmpParam.getLockStatus() != 1) {
                return;
            }

            if (listener!=null) {
                listener.onLoading();
            }
        }

    }

    /**
     * True only while a param is attached and its status is below ADItemStaus_Opening; show() uses
     * the same test.
     */
    public boolean canShow() {
        return param!=null && param.getStatus()<ADParam.ADItemStaus_Opening;
    }

    /**
     * Does nothing after render(). Otherwise it copies x, y, width and height into the param as
     * strings before SDKManager opens it, so the opened param carries the current layout.
     */
    public void show(ADContainer container) {
        if (rendered) return;

        if (param!=null && param.getStatus()<ADParam.ADItemStaus_Opening) {
            if (container == null) {
                LogUtil.i("ADDefine", " show error ---  container is null");
                return;
            }
            // showing is set before openAD is called, so close() is allowed from this point on.
            showing = true;
            param.setValue("x", x+"");
            param.setValue("y", y+"");
            param.setValue("width", width+"");
            param.setValue("height", height+"");
            SDKManager.getInstance().openAD(param, container);
        } else {
            LogUtil.i("ADDefine", " show error ---  param status is error");
        }


    }

    public void show(String position, ADContainer container) {
        if (rendered) return;

        if (param!=null && param.getStatus()<ADParam.ADItemStaus_Opening) {
            if (container == null) {
                LogUtil.i("ADDefine", " show error ---  container is null");
                return;
            }
            showing = true;
            // Replaces the position name set in setParam with the given position.
            param.setPositionName(position);
            param.setValue("x", x+"");
            param.setValue("y", y+"");
            param.setValue("width", width+"");
            param.setValue("height", height+"");
            SDKManager.getInstance().openAD(param, container);
        } else {
            LogUtil.i("ADDefine", " show error ---  param status is error");
        }
    }

    /**
     * Marks the render as rendered, which blocks both show() overloads, then has the NativeRender
     * draw the view.
     */
    public void render(NativeRender nativeRender) {
        rendered = true;
        nativeRender.renderAdView();
    }

    /**
     * Runs at most once per render: closed stays true afterwards, and a render that was never
     * shown is not closed.
     */
    public void close() {
        LogUtil.i("ADDefine", " ADRender close   isShowing = " + showing + "  isclosed = " + closed);
        if (showing && !closed) {
            closed = true;
            ADManager.getInstance().closeAD(this);
        }
    }

    public NativeData getNativeData() {
        return SDKManager.getInstance().getNativeData(param);
    }

    public void setAttrs(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setAttrs(int x, int y, int width, int height, int zIndex) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.zIndex = zIndex;
    }

    public boolean isShowing() {
        return showing;
    }

    public String getPositionName() {
        return positionName;
    }

    /**
     * Asks the native layer on every call; setParam stores the result as the param's open type.
     */
    public String getPositionType() {
        return ADNative.nativegetPositionType(positionName);
    }

    public int getSessionId() {
        return sessionId;
    }

    public ADParam getParam() {
        return param;
    }

    /**
     * Keeps only the first param; later calls are ignored. Attaching stamps the open type and this
     * render's position name, and sets lock status 1, which load() treats as taken.
     */
    public void setParam(ADParam param) {
        if (this.param == null) {
            this.param = param;
            param.setOpenType( getPositionType());
            this.param.setPositionName( positionName);
            param.setLockStatus(1);
        }
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }



    public void onLoadError(ADError error) {
        if (listener != null) {
            listener.onLoadError(error);
        }
    }
    // 等同于onLoadError 和onLoaded中的一个
    public void onLoadEnd(ADParam tmpParam) {
        if(loadEnded) return;
        loadEnded = true;
        if (tmpParam!=null && param==null) {
            setParam( tmpParam);
            if (listener != null) {
                listener.onLoaded();
            }
        }

        if (listener != null) {
            listener.onLoadEnd(param == null ? false : true);
        }
    }

    /**
     * Unlike onLoadEnd, this is not guarded by loadEnded and never fires onLoadEnd; it only
     * attaches the first param.
     */
    public void onLoaded(ADParam tmpParam) {
        if (param==null && tmpParam!=null) {
            setParam( tmpParam);
            if (listener != null) {
                listener.onLoaded();
            }
        }
    }


    public void onShow() {
        if (listener != null) {
            listener.onShow();
        }
    }

    /**
     * The listener is told before onDestory clears it; reversing the order would drop the onClose
     * callback.
     */
    public void onClose() {
        if (listener != null) {
            listener.onClose();
        }
        onDestory();
    }

    public void onDestory() {
        destory();
    }

    public void onClicked() {
        if (listener != null) {
            listener.onClicked();
        }
    }

    public void onReward() {
        if (listener != null) {
            listener.onReward();
        }
    }


    public void onOpenError(ADError error) {
        if (listener != null) {
            listener.onOpenError(error);
        }
    }





}
