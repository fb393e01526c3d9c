/*
 * Holds the privacy-policy and user-agreement settings (two page URLs, a flag and a contact email)
 * in a shared singleton, filled first from a locally cached JSON string and later from a network
 * response that is cached in turn. getInstance triggers readConfig, which parses the cache at most
 * once per instance; saveConfig stores a new string under the same key, marks the config as loaded
 * and reparses it. loadConfigFromNet reports the flag to a callback, and openAgreement and
 * openPolicy build page addresses from the current URLs plus app details and show them in a web
 * dialog.
 */
package com.brilavan.core.kinetic.extensions;

import android.app.Activity;
import android.text.TextUtils;

import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.api.DNReport;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.core.kinetic.web.WebUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Agreement extends SingletonParent {
    /**
     * Stays DEFAULT until a config supplies agreementFlag; loadConfigFromNet treats DEFAULT as not
     * yet known.
     */
    public int agreementFlag = DEFAULT;
    public String email = "";
    public String policyUrl = "https://pro.pages.example/pro/gamePrivate.html";
    public String agreementUrl = "https://pro.pages.example/pro/agreement.html";

    /**
     * loaded is set only by saveConfig; requested makes readConfig parse the cache just once.
     */
    public boolean loaded = false;
    public boolean requested = false;

    public static final int DEFAULT = -1;
    public static final int DEFAULTMUST = 6;

    public static Agreement getInstance() {
        Agreement self = (Agreement) getInstance(Agreement.class);
        self.readConfig();
        return self;
    }

    public int getAgreementFlag() {
        return agreementFlag;
    }

    public String getAgreementUrl() {
        // A non-empty URL from ConfigVigame takes precedence over the value parsed here;
        // getPolicyUrl uses the same rule.
        if(!TextUtils.isEmpty(ConfigVigame.getInstance().getAgreementUrl())){
            return ConfigVigame.getInstance().getAgreementUrl();
        }
        return agreementUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getPolicyUrl() {
        if(!TextUtils.isEmpty(ConfigVigame.getInstance().getPolicyUrl())){
            return ConfigVigame.getInstance().getPolicyUrl();
        }
        return policyUrl;
    }

    public final void parseConfig(String configStr) {
        if (TextUtils.isEmpty(configStr)) {
            return;
        }
        try {
            JSONObject config = new JSONObject(configStr);
            if (config.has("policyUrl")) {
                policyUrl = config.getString("policyUrl");
            }
            if (config.has("agreementUrl")) {
                agreementUrl = config.getString("agreementUrl");
            }
            if (config.has("agreementFlag")) {
                // getString also accepts a JSON number, so 3 and "3" both give 3; a non-numeric
                // value throws NumberFormatException, caught below, leaving fields assigned
                // earlier in this call updated and email unchanged.
                agreementFlag = Integer.parseInt(config.getString("agreementFlag"));
            }
            if (config.has("email")) {
                email = config.getString("email");
            }
        } catch (JSONException | NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    public final void readConfig() {
        // Skipped once a network config has been saved, so the cached string cannot overwrite
        // newer values already in memory.
        if (!loaded && !requested) {
            requested = true;

            String configStr = MMKVUtils.getString("dn_agreement", "");
            parseConfig(configStr);
        }
    }

    public final void saveConfig(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        loaded = true;
        // Cached under the key readConfig reads, so the next launch starts from this response.
        MMKVUtils.getMMKV().putString("dn_agreement", str);
        parseConfig(str);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadConfigFromNet(final OnResultListener callback) {
        // A known flag is reported at once; the network branch below calls back only if the flag
        // was still DEFAULT when the response arrived. If that response is empty, saveConfig
        // ignores it and the callback receives DEFAULT, -1.
        if (agreementFlag != DEFAULT && null != callback) {
            callback.onResult(agreementFlag);
        }

        // A request starts on every call until a response has been saved.
        if (!loaded) {
            String cfgUrl = "https://cfg.config.example/getMmparam/v2?appid=";
            cfgUrl += Utils.get_appid();
            cfgUrl += "";
            cfgUrl += Utils.getChannel();
            cfgUrl += "&pid=";
            cfgUrl += Utils.get_prjid();
            cfgUrl += "";
            cfgUrl += ConfigVigame.getInstance().getCompanyIndex();
            DNReport.getNetAgreementConfig(cfgUrl, new DNReport.NetResponseCallback() {
                @Override
                public void onResult(String string) {
                    boolean bChanged = readAgreementFlag(Agreement.this)==DEFAULT;
                    saveConfigOf(Agreement.this, string);
                    if (null != callback && bChanged) {
                        callback.onResult(readAgreementFlag(Agreement.this));
                    }
                }
            });
        }
    }

    public static int readAgreementFlag(Agreement that) {
        return that.agreementFlag;
    }

    public static void saveConfigOf(Agreement that, String str) {
        that.saveConfig(str);
    }

    public void openAgreement(Activity activity, int type) {
        // The page address is the configured URL followed by the type, app name and channel, so it
        // follows getAgreementUrl's override.
        String urlBase = getAgreementUrl() + "";
        urlBase += type;
        urlBase += "&appname=";
        urlBase += Utils.get_appname();
        urlBase += "";
        urlBase += Utils.getChannel();
        String title = "\u300a\u7528\u6237\u534f\u8bae\u300b";
        String content = "";

        WebUtil.getInstance().openDialogWebView(activity, urlBase, title, content);
    }

    public void openPolicy(Activity activity, int type) {
        String urlBase = getPolicyUrl() + "";
        urlBase += type;
        urlBase += "&appname=";
        urlBase += Utils.get_appname();
        // The policy address also repeats type as the name parameter.
        urlBase += "&name=";
        urlBase += type;
        urlBase += "";
        urlBase += Utils.getChannel();
        String title = "";
        String content = "";

        WebUtil.getInstance().openDialogWebView(activity, urlBase, title, content);
    }

    public interface OnResultListener {
        void onResult(int flag);
    }
}
