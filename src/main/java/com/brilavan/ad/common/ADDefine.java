/*
 * Constants shared by the ad layer: a result enum, context ids, error and status codes, ad type
 * names and a cache folder name. Adapters compare ADParam types against the type strings, and
 * ADHelper turns the negative load codes into ADError messages.
 */
package com.brilavan.ad.common;

public class ADDefine {

    //广告
    public static final String AD_POSITION_GAME_AWAKEN = "game_awaken";
    //常量
    public static final String TAG = "ADDefine";
    /**
     * 结果类型
     */
    public enum ADResult {
        SUCCESS,
        FAIL
    }
    /**
     * 广告上下文参数接口
     */
    public static final int PARAM_LOAD =0;
    public static final int PARAM_OPEN =1;
    public static final int PARAM_CLOSE =2;
    /**
     * 广告加载参数接口
     */
    public static final int ERR_NO_POSITION = -1;//广告位置为空
    public static final int ERR_LOADING = -2;  //正在加载中
    public static final int ERR_MAX_NUM= -3;  //超过最大次数限制
    public static final int ERR_SID_ENABLE = -4;  //无法加载，sid为空
    public static final int ERR_PLACEMENT_ERR = -5; //展示位置错误
    public static final int ERR_TIME_LIMIT = -6;  //时间限制不可展示
    public static final int ERR_UNKNOW = -10;  //发生未知错误
    public static final int ERR_NO_DATA = -11;//无填充(广告信息为空)
    public static final int ERR_IMG_URL = -12;//图片地址错误
    public static final int ERR_IMG_NULL = -13;//图片资源为空
    public static final int ERR_CONTEXT_NULL = -14;//上下文为空
    public static final int ERR_LOAD_TIMEOUT = -15;  //加载超时
    public static final int ERR_NO_READY = -16;  //广告资源没有准备好
    public static final int ERR_VIDEO_NOT_END = -17;  //视频未播放结束
    /**
     * Zero separates the negative load errors from the positive SFAIL status codes, which run from
     * 1 to 8.
     */
    public static final int SUCCESS = 0; //成功
    public static final int SFAIL_APIGET = 1;
    public static final int SFAIL_DEBUG = 2; //debug
    public static final int SFAIL_ADFLAG = 3; //adflag关闭广告
    public static final int SFAIL_EXPIRES = 4; //过期
    public static final int SFAIL_TASKING = 5; //正在处理
    public static final int SFAIL_NET = 6; //网络错误
    public static final int SFAIL_CONNECT_ERROR = 7; //网络连接超时或无连接
    public static final int SFAIL_CONFIG_ERROR = 8; //配置文件错误

    /**
     * 广告类型
     */
    public static final String ADAPTER_TYPE_SPLASH="splash";
    /**
     * Adapters match these strings in switch statements, so values must agree exactly, case
     * included; for example "plaqueVideo" differs from "plaquevideo".
     */
    public static final String ADAPTER_TYPE_PLAQUE="plaque";
    public static final String ADAPTER_TYPE_PLAQUEVEDIO ="plaqueVideo";
    public static final String ADAPTER_TYPE_BANNER="banner";
    public static final String ADAPTER_TYPE_ICON="icon";
    public static final String ADAPTER_TYPE_MSG="msg";
    public static final String ADAPTER_TYPE_NATBANNER="natBanner";
    public static final String ADAPTER_TYPE_YUANS="yuans";
    public static final String ADAPTER_TYPE_NATPLAQUE="natPlaque";
    public static final String ADAPTER_TYPE_NATSPLASH="natSplash";
    public static final String ADAPTER_TYPE_VIDEO ="video";
    public static final String ADAPTER_TYPE_MINI_VIDEO ="miniVideo";
    public static final String ADAPTER_TYPE_NATVIDEO ="natVideo";

    //缓存文件夹
    public static final String AD_FILES_PATH = "wbADFiles";
    /**
     * Lowercase, so it does not equal ADAPTER_TYPE_MINI_VIDEO's "miniVideo".
     */
    public static final String AD_TYPE_MINIVIDEO = "minivideo";
}
