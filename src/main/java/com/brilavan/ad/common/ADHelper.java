/*
 * Entry point the game uses to load, open and close ads by position name. Each call turns the
 * position into a strategy name through ADNative and stores load or open listeners in two maps
 * keyed by that name. Load and open work is handed to ADManager, or to SDKManager when an ADParam
 * is already held. Event methods such as clicked, loaded and close find the listener through the
 * ADParam's strategy name and call it. A listener must therefore be registered before its events
 * arrive. Positions that share a strategy share one listener, and a later registration replaces an
 * earlier one.
 */
package com.brilavan.ad.common;

import android.text.TextUtils;

import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.jni.ADNative;

import java.util.HashMap;

/**
 * 广告外部调用类
 */
public class ADHelper extends SingletonParent {
    public static ADHelper getInstance() {
        // The shared instance is looked up by class through SingletonParent, then cast.
        return (ADHelper) SingletonParent.getInstance(ADHelper.class);
    }

    /**
     * 广告加载接口
     */
    public interface ADLoadListener {
        //配置加载中
        public void onLoading();
        //调用错误
        public void onError(ADError error);
        //加载结束
        public void onLoadEnd();
        //加载错误
        public void onLoadError(ADParam adParam, ADError error);
        //加载成功
        public void onLoaded(ADParam adParam);
    }
    /**
     *  广告展示接口
     */
    public interface ADOpenListener {
        //调用错误
        public void onError(ADError error);
        //点击
        public void onClicked(ADParam adParam);
        //关闭
        public void onClose(ADParam adParam);
        //奖励
        public void onReward(ADParam adParam);

        //展示
        public void onShow(ADParam adParam);

        //展示错误
        public void onOpenError(ADParam adParam, ADError error);
    }

    //广告加载监听
    public final HashMap<String, ADLoadListener> loadListeners = new HashMap<>();
    //广告展示监听
    public final HashMap<String, ADOpenListener> openListeners = new HashMap<>();

    public final ADOpenListener getOpenListener(ADParam adParam) {
        // Returns null when adParam is null, its strategy name is empty, or no open listener is
        // stored; the size check only skips the lookup.
        if (adParam != null && !TextUtils.isEmpty(adParam.getStrategyName())&&openListeners.size()>0) {
            return openListeners.get(adParam.getStrategyName());
        }
        return null;
    }

    public final ADLoadListener getLoadListener(ADParam adParam) {
        // Unlike getOpenListener, this does not check whether the map is empty; get simply returns
        // null when nothing is stored.
        if (adParam != null && !TextUtils.isEmpty(adParam.getStrategyName())) {
            return loadListeners.get(adParam.getStrategyName());
        }
        return null;
    }

    /**
     * 获取广告位类型
     * @param positionName
     * @return
     */
    public String getPositionType(String positionName) {
        return ADNative.nativegetPositionType(positionName);
    }

    /**
     * 设置广告展示回调监听
     * @param positionName
     * @param openListener
     */
    public void setADOpenListener(String positionName, ADOpenListener openListener) {
        String strategyName = ADNative.getStrategyName(positionName);
        // When the position has no strategy, the listener is dropped silently.
        if (!TextUtils.isEmpty(strategyName)) {
            openListeners.put(strategyName, openListener);
        }
    }

    /**
     * 设置广告加载回调监听
     * @param positionName
     * @param loadListener
     */
    public void setLoadListener(String positionName, ADLoadListener loadListener) {
        String strategyName = ADNative.getStrategyName(positionName);
        if (!TextUtils.isEmpty(strategyName)) {
            loadListeners.put(strategyName, loadListener);
        }
    }

    /**
     * 广告是否准备好
     * @param positionName
     * @return
     */
    public boolean isADReady(String positionName)
    {
        return  ADManager.getInstance().isADReady(positionName);
    }

    /**
     * 加载广告
     * @param positionName
     */
    public void loadAD(String positionName) {
        // Passing null keeps any listener already stored for the strategy, because only a non-null
        // listener is stored.
        loadAD(positionName, null);
    }

    /**
     * 加载广告
     * @param positionName
     * @param loadListener
     */
    public void loadAD(String positionName, ADLoadListener loadListener) {
        ADError error = null;
        String strategyName = ADNative.getStrategyName(positionName);
        LogUtil.i(ADDefine.TAG, " loadAD -- " +strategyName) ;
        if (!TextUtils.isEmpty(strategyName)) {
            if(loadListener != null){
                loadListeners.put(strategyName,loadListener);
            }
            // The result is a session id of zero or more on success, or one of the negative
            // ADDefine.ERR codes.
            int sessionId = ADManager.getInstance().loadAD(positionName);
            LogUtil.i(ADDefine.TAG, " loadAD --   sessionId = "+sessionId) ;
            // The code becomes the error's code string; for example -2 gives "-2" with "ad is
            // loading", while -6 has no message here and gives "-6" with an empty one.
            if (sessionId < 0) {
                if (sessionId == ADDefine.ERR_NO_POSITION) {
                    error = new ADError(""+ADDefine.ERR_NO_POSITION, "no this position", "", "");
                } else if (sessionId == ADDefine.ERR_LOADING) {
                    error = new ADError(""+ADDefine.ERR_LOADING, "ad is loading", "", "");
                } else if (sessionId == ADDefine.ERR_MAX_NUM) {
                    error = new ADError(""+ADDefine.ERR_MAX_NUM, "max limit", "", "");
                } else if (sessionId == ADDefine.ERR_SID_ENABLE) {
                    error = new ADError(""+ADDefine.ERR_SID_ENABLE, "can load sid is null", "", "");
                } else if (sessionId == ADDefine.ERR_PLACEMENT_ERR) {
                    error = new ADError(""+ADDefine.ERR_PLACEMENT_ERR, "load placement is error", "", "");
                } else {
                    error = new ADError(""+sessionId, "", "", "");
                }
                LogUtil.i(ADDefine.TAG, " loadAD --   error ： "+error.printStackTrace()) ;
                if(loadListener!= null){
                    loadListener.onError(error);
                    // onLoadEnd follows onError at once, so a synchronous failure still closes the
                    // listener's load cycle.
                    loadListener.onLoadEnd();
                }
            } else {
                if(loadListener!= null){
                    // A started load reports only onLoading; loaded, loadError and loadEnd arrive
                    // later through the event methods.
                    loadListener.onLoading();
                }
            }
        } else {
            if(loadListener!= null){
                // An empty strategy name is reported as a missing position, the same as
                // ERR_NO_POSITION from ADManager.
                error = new ADError(""+ADDefine.ERR_NO_POSITION, "no this position", "", "");
                loadListener.onError(error);
                loadListener.onLoadEnd();
            }
        }
    }

    /**
     * 打开广告
     * @param positionName
     * @param adContainer
     */
    public void openAD(String positionName,final ADContainer adContainer) {
        openAD(positionName, adContainer, null);
    }

    /**
     * 打开广告
     * @param positionName
     * @param adContainer
     * @param openListener
     */
    public void openAD(String positionName, final ADContainer adContainer, ADOpenListener openListener) {
        ADError error = null;
        String strategyName = ADNative.getStrategyName(positionName);
        if (!TextUtils.isEmpty(strategyName)) {
            if(openListener != null){
                openListeners.put(strategyName,openListener);
            }
            boolean status;
            // The container decides which ADManager overload runs; the four numeric arguments are
            // always zero here.
            if (adContainer != null) {
                status = ADManager.getInstance().openAD(positionName,0,0,0,0, adContainer);
            } else {
                status = ADManager.getInstance().openAD(positionName,0,0,0,0);
            }
            // Any false result is reported as ERR_TIME_LIMIT, whatever the cause inside ADManager.
            if (!status) {
                if(openListener != null) {
                    error = new ADError("" + ADDefine.ERR_TIME_LIMIT, "time is limit ", "", "");
                    openListener.onError(error);
                }
            }
        }else {
            if(openListener != null) {
                error = new ADError("" + ADDefine.ERR_NO_POSITION, "no this position", "", "");
                openListener.onError(error);
            }
        }
    }

    /**
     * 使用已有广告参数打开广告
     * @param positionName
     * @param adParam
     * @param adContainer
     * @param openListener
     */
    public void openAD(String positionName, ADParam adParam, ADContainer adContainer, ADOpenListener openListener) {
        ADError error = null;
        String strategyName = ADNative.getStrategyName(positionName);
        LogUtil.i(ADDefine.TAG, "openAD   strategyName = " + strategyName);
        LogUtil.i(ADDefine.TAG, "openAD   listener = " + openListener);
        if (!TextUtils.isEmpty(strategyName)) {
            if(openListener != null){
                openListeners.put(strategyName,openListener);
            }
            // The given ADParam is reused with its position name overwritten, and it is opened
            // directly through SDKManager instead of ADManager.
            if (adParam != null) {
                adParam.setPositionName(positionName);
                SDKManager.getInstance().openAD(adParam, adContainer);
            } else {
                if(openListener != null) {
                    // The literal code "-1" equals ERR_NO_POSITION's value, although here it means
                    // the ADParam is missing.
                    error = new ADError("-1", "adParam is null", "", "");
                    openListener.onError(error);
                }
            }
        }else {
            if(openListener != null) {
                error = new ADError("" + ADDefine.ERR_NO_POSITION, "no this position", "", "");
                openListener.onError(error);
            }
        }
    }

    /**
     * 点击广告事件
     * @param adParam
     */
    public void clicked(ADParam adParam) {
        ADOpenListener openListener = getOpenListener(adParam);
        if (openListener != null) {
            openListener.onClicked(adParam);
        }
    }

    /**
     * 广告关闭事件
     * @param adParam
     */
    public void close(ADParam adParam) {
        LogUtil.i(ADDefine.TAG,"close   "+openListeners.size());
        // The close event reaches the listener only if one is stored under the ADParam's strategy
        // name.
        ADOpenListener openListener = getOpenListener(adParam);
        if (openListener != null) {
            LogUtil.i(ADDefine.TAG,"close  111111 ");
            openListener.onClose(adParam);
        }
    }

    /**
     * 广告奖励事件
     * @param adParam
     */
    public void reward(ADParam adParam) {
        ADOpenListener openListener = getOpenListener(adParam);
        if (openListener != null) {
            openListener.onReward(adParam);
        }
    }

    /**
     * 广告错误事件
     * @param adParam
     * @param error
     */
    public void loadError(ADParam adParam, ADError error) {
        ADLoadListener loadListener = getLoadListener(adParam);
        if (loadListener != null) {
            loadListener.onLoadError(adParam, error);
        }
    }

    /**
     * 广告加载成功事件
     * @param adParam
     */
    public void loaded(ADParam adParam) {
        ADLoadListener loadListener = getLoadListener(adParam);
        if (loadListener != null) {
            loadListener.onLoaded(adParam);
        }
    }

    /**
     * 广告打开错误事件
     * @param adParam
     * @param error
     */
    public void openError(ADParam adParam, ADError error) {
        ADOpenListener openListener = getOpenListener(adParam);
        if (openListener != null) {
            openListener.onOpenError(adParam, error);
        }
    }

    /**
     * 广告加载结束事件
     * @param strategyName
     */
    public void loadEnd(String strategyName) {
        // Looked up by strategy name directly, so no ADParam is needed to end a load cycle.
        ADLoadListener loadListener = loadListeners.get(strategyName);
        if (loadListener != null) {
            loadListener.onLoadEnd();
        }
    }

    public void closeAD(ADParam adParam)
    {
        // A null ADParam is ignored and nothing is closed.
        if(adParam!=null) {
            SDKManager.getInstance().closeAD(adParam);
        }
    }

    /**
     * 广告展示成功事件
     * @param adParam
     */
    public void show(ADParam adParam) {
        ADOpenListener openListener = getOpenListener(adParam);
        if (openListener != null) {
            openListener.onShow(adParam);
        }
    }

    /**
     * 获取原生广告数据
     * @param positionName
     * @return
     */
    public NativeData getNativeData(String positionName) {
        // Native data is fetched by position name from SDKManager, with no strategy lookup here.
        return SDKManager.getInstance().getNativeData(positionName);
    }

    /**
     * 获取原生广告数据
     * @param adParam
     * @return
     */
    public NativeData getNativeData(ADParam adParam) {
        return SDKManager.getInstance().getNativeData(adParam);
    }


}
