/*
 * Chooses and launches one splash ad. A map from lowercased agent names to adapter class names is
 * built from XML files under the assets folder wbADFiles. The placement, sources and strategies
 * come from the bundled config, or from config text that getNetSplashConfig cached in shared
 * preferences when the bundled config is missing. A weighted random draw picks a sid, which is
 * matched to a source whose adapter is loaded by reflection and told to open the ad. Every failure
 * path reports -1 through ADManagerNative.openResult, and the singleton's fields hold state across
 * calls.
 */
package com.brilavan.ad.common;

import android.content.Context;
import android.text.TextUtils;

import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.net.HttpResponse;
import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.common.task.TaskManager;
import com.brilavan.core.common.task.Worker;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.SPUtil;
import com.brilavan.core.kinetic.api.DNReport;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.config.ADConfig;
import com.brilavan.tj.umeng.UMengCommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class SplashADManager extends SingletonParent {
    /**
     * Keys are lowercased agent names, and values are adapter class names that openSplash passes
     * to Class.forName.
     */
    public HashMap<String, String> agentAdapters = new HashMap<String, String>();      //广告插件
    public ADConfig adConfig = null;           //config解析类  用来获取数据
    /**
     * Set before any file is read, so a load that fails partway is not retried and keeps whatever
     * entries it already added.
     */
    public boolean agentsLoaded = false;       //是否读取插件文件

    //获取单例
    public static SplashADManager getInstance() {
        return (SplashADManager) getInstance(SplashADManager.class);
    }

    //自带读取配置文件接口
    public ADConfig getADConfig(Context context) {
        // Only a non-null result is cached, so if loadADConfig returns null, every later call
        // tries again.
        if (adConfig == null) {
            adConfig = ADConfig.loadADConfig(context);
        }
        return adConfig;
    }

    //网络更新splash配置
    public void getNetSplashConfig(Context ctx) {
        DNReport.reportEvent("sdk_splash_cfg_req_new");
        final String configUrl;
        JSONObject jsonBuilder = new JSONObject();
        try {
            jsonBuilder.put("appid", Utils.get_appid());
            jsonBuilder.put("pid", Utils.get_prjid());
            jsonBuilder.put("cha_id", Utils.getChannel());
        } catch (JSONException ex) {
        }
        // The request parameters go Base64-encoded in the query string, and the POST body is
        // empty; if a put throws, the URL is still built from whatever fields were set.
        configUrl = "https://cfg.splash-vendor.example/v1/splash?value=" + Base64Util.encode(jsonBuilder.toString());
        // Runs on a worker thread and only stores the response body, so the splash being opened
        // now is unaffected; later openSplash calls read it only when the bundled config is null.
        TaskManager.getInstance().run(new Worker() {
            @Override
            public void work() {
                HttpResponse response = new HttpClient().post(configUrl, "");
                DNReport.reportEvent("sdk_splash_cfg_resp_new");        // 数据上报
                //更新本地config配置文件
                SPUtil.setString("vigame_adCfg2", "config", response.getBody());
            }
        });
    }

    //通过广告源名称获取开屏广告适配类名
    public String getSplashClassName(String adName) {
        // Lowercased to match the keys that loadAgents stores.
        return agentAdapters.get(adName.toLowerCase());  // 根据名字获取adapter
    }

    //读取assets/wbADFiles的插件保存
    public void loadAgents(Context context) {
        if (agentsLoaded) {
            return;
        }
        agentsLoaded = true;
        agentAdapters.clear();
        // A single try wraps the whole loop, so an I/O or parse error in one file stops the
        // reading of all remaining files.
        try {
            String adFiles[] = context.getAssets().list("wbADFiles");
            if (adFiles != null && adFiles.length > 0) {
                for (String adFile : adFiles) {
                    if (adFile.endsWith(".xml")) {
                        InputStream inputStream = context.getAssets().open("wbADFiles/" + adFile);
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        Document doc = builder.parse(inputStream);
                        inputStream.close();
                        Element root = doc.getDocumentElement();
                        if (root != null) {
                            // Only the first agent element and the first adaptername element of
                            // each file are read.
                            Element agentElement = (Element) root.getElementsByTagName("agent").item(0);
                            String agent = null;
                            if (agentElement != null) {
                                agent = agentElement.getTextContent();
                            }
                            if (agent != null && !agentAdapters.containsKey(agent)) {
                                Element adapterElement = (Element) root.getElementsByTagName("adaptername").item(0);
                                if (adapterElement != null) {
                                    agentAdapters.put(agent.toLowerCase(), adapterElement.getTextContent());
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
        } catch (ParserConfigurationException e) {
        } catch (SAXException e) {
        }
    }

    //打开开屏逻辑
    public boolean openSplash(){
        if (!agentsLoaded) {
            loadAgents(SDKManager.getInstance().getApplication());
        }
        ADConfig.ADPosition adPosition = null;          //广告位
        ArrayList<ADConfig.ADSource> adSources = null;  //广告源
        ADConfig.ADStrategysList adStrategysList=null;  //广告份额list
        String userlabel="all";
        String NetConfig = "";
        boolean NetExempt = false;
        //首先尝试读取本地config配置
        getADConfig(SDKManager.getInstance().getApplication());
        if (adConfig == null) {
            NetConfig = SPUtil.getString("vigame_adCfg2", "config", "");
            if (!TextUtils.isEmpty(NetConfig)) {
                ADConfig config = ADConfig.createWithData(NetConfig);
                if ((config != null) && config.getPositionList().size() > 0) {
                    adPosition = config.getPositionList().getAdPosition("splash");
                    adSources = config.getSourceList();
                    adStrategysList=config.getStrategysList();
                    // In this branch, userlabel stays "all", and this flag is passed to the
                    // six-argument openSplash as its save argument.
                    NetExempt = true;
                }
            }
        } else {
            //赋值广告位数据
            adPosition = adConfig.getPositionList().getAdPosition("splash");
            adSources = adConfig.getSourceList();
            adStrategysList=adConfig.getStrategysList();
            userlabel=adConfig.getUserLabel();
        }
        //判断是否读取
        if ((adPosition == null || adSources == null || adStrategysList == null)) {
            ADManagerNative.openResult("" + "", -1);
            return false;
        }
        String adName = "";         //广告来源名称
        String appid = "";          //广告来源属性
        String appkey = "";         //广告来源属性
        String adID = "";           //广告位id
        String adStyle="";
        // Stays 0 unless a rate draw changes it, so non-rate strategies use their first sid.
        // Before that, the placement must have type splash and pass a percent check: with a rate
        // of 30, the check passes when Math.random()*100 is at most 30, about 30% of calls.
        // Utils.getAFlag() must also be non-zero.
        int tempIndex=0;
        //判断广告逻辑
        if (adPosition.getType().equals("splash") && ((adPosition.getRate() >= (Math.random() * 100)))) {
            //判断AFlag开关
            if (Utils.getAFlag() != 0) {
                ADConfig.ADStrategy adStrategy=adStrategysList.getADStrategy(adPosition.getStrategy());
                if(adStrategy==null){
                    ADManagerNative.openResult(NetConfig, -1);
                    return  false;
                }
                // This is a weighted pick: with rates [20, 30, 50], total is 100, and with rand
                // 42.7 the running sum is 20, then 50 >= 42.7, so tempIndex is 1.
                if(adPosition.getStrategy().contains("rate") && adStrategy.getRates().size()>0){
                    int total = 0;        //广告总份额数
                    for(int m=0;m<adStrategy.getRates().size();m++){
                        total=total+adStrategy.getRates().get(m);
                    }
                    double rand = Math.random() * total;
                    int tempTotal=0;
                    for(int m=0;m<adStrategy.getRates().size();m++){
                        tempTotal=tempTotal+adStrategy.getRates().get(m);
                        if(tempTotal>=rand){
                            tempIndex=m;
                            break;
                        }
                    }
                    // tempTotal here is the running sum at the chosen index, not the overall
                    // total.
                    LogUtil.d("SplashADManager", "splashmanager   rand = " + rand +"   tempIndex = " + tempIndex + "  total = " + tempTotal);
                }
                // If the strategy has no sid at the chosen index, control falls through to the
                // error report below.
                if(adStrategy.getSids().size() > tempIndex){
                    String sid=adStrategy.getSids().get(tempIndex);
                    // The loop does not break, so the last source holding the sid wins; if none
                    // holds it, adName stays empty and the call below reports failure.
                    for(int i = 0 ; i< adSources.size(); i++){
                        if(adSources.get(i)!=null && adSources.get(i).getPlacementBySid(sid)!=null){
                            adName = adSources.get(i).getName();
                            appid = adSources.get(i).getAppid();
                            appkey = adSources.get(i).getAppkey();
                            adID = adSources.get(i).getPlacementBySid(sid).getCode();
                            adStyle= adSources.get(i).getPlacementBySid(sid).getType();
                        }
                    }
                    // The label is static, so it reaches only SplashEventReport instances
                    // constructed after this call.
                    SplashEventReport.setUserLabel(userlabel);
                    return openSplash(adName, appid, appkey, adID, adStyle,NetExempt);
                }
            }
        }
        //通知用户发生错误
        ADManagerNative.openResult(NetConfig, -1);
        return false;
    }

    //打开广告接口
    public boolean openSplash(String adAgentName, String appid, String appkey, String adId,String adStyle, boolean save) {
        LogUtil.d("SplashManager", "splashmanager   adAgentName = " + adAgentName);
        if (adAgentName.length() > 0 && adId.length() > 0) {
            String className = getSplashClassName(adAgentName);
            if (className != null && className.length() > 0) {
                try {
                    // The adapter needs a public no-argument constructor and a public openSplash
                    // method taking four Strings in the order id, appid, appkey, style.
                    Class<?> clazz = Class.forName(className);
                    Object objSplash = clazz.newInstance();
                    ADParam.splashTrack(adAgentName, ADParam.EVENTStatus.DEFAULT, adId);
                    Method openSplash = clazz.getMethod("openSplash", String.class, String.class, String.class, String.class);
                    openSplash.invoke(objSplash, adId, appid, appkey,adStyle);

                    // True is returned once invoke returns; any Throwable, including one thrown
                    // inside the adapter, skips to the failure report.
                    UMengCommonUtil.event("app_splash_start");
                    return true;
                } catch (Throwable t) {
                }
            }
        }
        // Reports the agent name, which may be empty, with -1.
        ADManagerNative.openResult(adAgentName, -1);
        return false;
    }

}
