/*
 * Holds the shared names for tracking events logged at app start, on the splash page, during
 * config requests, at permission prompts and in the agreement dialogs. It also defines enums for
 * config result codes and config kinds. Start-up points pair an int id with an event name, while
 * the other events have a name only.
 */
package com.brilavan.core.kinetic.api;

public final class Constant {

    // 启动页和各Activity.onCreate/onResume运行打点
    public static final int POINT_APP_CREATE = 1;
    /**
     * Points pair an int id with an event name. Ids 1 to 4 cover application create, the start
     * page, launch and the main activity, and 0 marks the icon start.
     */
    public static final String EVENT_APP_CREATE = "sdk_application_create"; //subApplication.onCreate打点
    public static final int POINT_START_ACTIVITY = 2;
    public static final String EVENT_START_ACTIVITY = "sdk_start_activity_create"; //启动页onCreate打点
    public static final int POINT_LAUNCH_ACTIVITY = 3;
    public static final String EVENT_LAUNCH_ACTIVITY = "sdk_launch_activity";
    public static final int POINT_GAME_ACTIVITY = 4;
    public static final String EVENT_GAME_ACTIVITY = "sdk_main_activity_create";
    /**
     * The init event and the two resume events of the main activity have no int id.
     */
    public static final String EVENT_ANDROID_SDK_INIT = "sdk_main_activity_init";
    public static final String EVENT_ANDROID_SDK_RESUME = "sdk_main_activity_resume";
    public static final String EVENT_ANDROID_SDK_RESUME_AFTER = "sdk_main_activity_resume_after";
    public static final int POINT_ICON = 0;
    public static final String EVENT_ICON = "app_start";

    // 配置拉取完成&配置失败原因统计
    public static final String EVENT_SPLASH_CFG_GET = "sdk_splash_cfg_resp_new";

    // 配置拉取请求量统计
    public static final String EVENT_SPLASH_CFG_REQ = "sdk_splash_cfg_req_new";

    // 启动页开屏显示&点击
    public static final String EVENT_SPLASH_START = "app_splash_start";

    // 启动页广告弹出首页显示&点击
    public static final String EVENT_START_SHOW = "app_start_show";

    // 游戏启动页展示&点击
    public static final String EVENT_APP_HOME_SHOW = "app_home_show";

    // 请求权限弹框点击
    public static final String EVENT_FINISH_PERMISSION = "app_reqpermission_over";

    // 请求权限弹框出现
    public static final String EVENT_SHOW_PERMISSION = "app_reqpermission_show";

	//弹框显示
	public static final String EVENT_AGREEMENT_POP = "app_agreement_show";
	//关闭(点不同意)
	public static final String EVENT_AGREEMENT_X = "app_agreement_x_click";
	//同意
	public static final String EVENT_AGREEMENT_AGREE = "app_agreement_agree_click";
	//不同意
	public static final String EVENT_AGREEMENT_DECLINED = "app_agreement_close_click";
	//用户协议
	public static final String EVENT_AGREEMENT_USER = "app_user_agreement_click";
	//隐私协议
	public static final String EVENT_AGREEMENT_PRIVACY = "app_privacy_agreement_click";
	//二次弹框显示
	public static final String EVENT_AGREEMENT_DIALOG_POP = "app_agreement_show_again";
	//二次弹框关闭(点不同意)
	public static final String EVENT_AGREEMENT_DIALOG_X = "app_agreement_again_x_click";
	//二次弹框同意
	public static final String EVENT_AGREEMENT_DIALOG_AGREE = "app_agreement_again_agree_click";
	//二次弹框不同意
	public static final String EVENT_AGREEMENT_DIALOG_DECLINED = "app_agreement_again_close_click";


    /**
     * Result of a config fetch: SUCCESS, or why it failed, such as a task already running, an
     * expired result, no network, a timeout or connection error, a bad config, an API problem, a
     * debug problem or the listing switch being off.
     */
    public enum CFGCODE {
        // 成功
        SUCCESS,

        // 任务正在处理中
		FAIL_TASKING,

        //已过有效期
        FAIL_EXPIRES,

        // 网络环境没有
        FAIL_NET,

        // 超时/链接失败
        FAIL_CONNECT_ERROR,

        // 配置返回错误
        FAIL_CONFIG_ERROR,

        // 接口问题
        FAIL_APIGET,

        // Debug有问题
        FAIL_DEBUG,

        // 下架开关没开
        FAIL_ADFLAG,
    }

    /**
     * Kind of config being fetched: app start, ads, mini games or game config.
     */
    public enum CFGTYPE {
        // app启动
        CTYPE_MM,
        // 广告
        CTYPE_AD,
        // 小游戏
        CTYPE_XYX,
		// 游戏配置
		CTYPE_GAME,
    }
    
    /**
     * Two event names used when setting the buy channel.
     */
    public static final String EVENT_SET_BUY_CHANNEL = "sdk_b_ch";

    public static final String EVENT_SET_BUY_CHANNEL1 = "sdk_b_ch1";
}
