/*
 * Loads app-wide settings from the ConfigVigame.xml asset into one shared instance, then uses them
 * to build the splash screen and set up the full-screen window. initConfig copies every direct
 * child element of the XML root into configValues. It then turns each known key into a typed field
 * through getString2 and getBoolean, getInt or parseHexInt, falling back to a fixed default or to
 * the field's current value. createSplashView and setFullScreen read those fields back through
 * getInstance(), so initConfig must have run on that instance first; otherwise they see the field
 * initializers and nulls. The splash view can show a block of health and publication notices built
 * from these settings.
 */
package com.brilavan.core.kinetic.config;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vi.db.DBUtil;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.CommonUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.R;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.ui.CustomFitViewTextView;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 全局配置文件
 */
public class ConfigVigame {

    /**
     * initConfig sets these from the SplashFile, GameOpenActivity and Company keys. Each becomes
     * "" when its key is absent, and stays null if initConfig never runs or fails before reaching
     * it.
     */
    public String splashFile, gameOpenActivity, company;
    /**
     * initConfig uses the initial values of these six flags as fallbacks when their keys are
     * missing or empty, so changing an initializer changes the default for a config that omits the
     * key.
     */
    public boolean debug = false, sdk = true, noSplash = false, healthMsgEnable = true, bc = false, adTest = false;
    /**
     * Also the fallback for FixSpecialScreen. When true, setFullScreen lets the window extend into
     * a display cutout.
     */
    public boolean fixSpecialScreen = true;
    /**
     * Holds the raw text of every direct child element of the XML root, keyed by element name. A
     * later element with the same name replaces an earlier one.
     */
    public ArrayMap<String, String> configValues = new ArrayMap<>();
    /**
     * Fallback for WithSplashAD when the key is missing or empty.
     */
    public boolean withSplashAd = true;
    /**
     * Filled from BlackFirst, but createSplashView decides the black view from its own blackFirst
     * parameter, so the caller must pass this value in.
     */
    public boolean blackFirst = false;
    public boolean copyright = false;
    /**
     * setFullScreen does nothing at all while this is false, including the cutout and
     * navigation-bar handling.
     */
    public boolean autoFullScreen = true;
    /**
     * After initConfig, screenOrientation is 0 for landscape and 1 for anything else. splashTime
     * defaults to 3000, appDelayTime keeps its current value (0 on a fresh instance),
     * delaySplashAd and companyIndex default to 0, and autoProtocol defaults to -1.
     */
    public int screenOrientation, splashTime, appDelayTime, delaySplashAd, companyIndex, autoProtocol;
    /**
     * getInstance creates this lazily; because the field is public, code elsewhere can also
     * replace it.
     */
    public static ConfigVigame instance;
    /**
     * Either the comma-split Permissions value or two default names when the key is absent.
     * Entries are not trimmed, so "A, B" yields "A" and " B".
     */
    public String[] permissions;
    public String publicationPerson, publicationNum, copyrightPerson, copyrightNum, registeredNum;
    /**
     * healthEnable decides whether createSplashView builds the notice block at all.
     */
    public boolean healthEnable = false, ignorePermissionActivity;
    /**
     * healthColor is a full 32-bit ARGB value parsed from hex, used for all six notice lines.
     * healthBottom is a bottom margin in pixels, or -1 for the default.
     */
    public int healthColor, healthBottom;
    /**
     * Stays "" until initConfig runs, which sets it to the PolicyUrl text or "" again when that
     * key is absent.
     */
    public String policyUrl = "";
    public String agreementUrl = "";

    /**
     * Creates the instance on the first call; later calls return that same object until the
     * instance field is reassigned.
     */
    public static ConfigVigame getInstance() {
        if (instance == null) {
            instance = new ConfigVigame();
        }
        return instance;
    }

    public int getAPPDelayTime() {
        return appDelayTime;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public int getAutoProtocol() {
        return autoProtocol;
    }

    public String getCompany() {
        return company;
    }

    public int getCompanyIndex() {
        return companyIndex;
    }

    public ArrayMap<String, String> getConfigVigames() {
        return configValues;
    }

    public String getCopyrightNum() {
        return copyrightNum;
    }

    public String getCopyrightPerson() {
        return copyrightPerson;
    }

    public int getDelaySplashAD() {
        return delaySplashAd;
    }

    public String getGameOpenActivity() {
        return gameOpenActivity;
    }

    /**
     * A value of -1 makes createSplashView use its default bottom margin of 50dp.
     */
    public int getHealthBottom() {
        return healthBottom;
    }

    /**
     * The alpha byte is included, so a six-digit hex value yields a fully transparent color.
     */
    public int getHealthColor() {
        return healthColor;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public String getPolicyUrl() {
        return policyUrl;
    }

    public String getPublicationNum() {
        return publicationNum;
    }

    public String getPublicationPerson() {
        return publicationPerson;
    }

    public String getRegisteredNum() {
        return registeredNum;
    }

    /**
     * 0 means the config said "landscape" (any case); 1 covers every other value, including a
     * missing key.
     */
    public int getScreenOrientation() {
        return screenOrientation;
    }

    public String getSplashFile() {
        return splashFile;
    }

    public int getSplashTime() {
        return splashTime;
    }

    /**
     * Returns the raw stored text, or "" when the key is missing or the map is null. Unlike
     * getString2, it applies no API-level check and takes no caller default.
     */
    public String getValue(String key) {
        if (configValues != null && configValues.containsKey(key)) {
            return this.configValues.get(key);
        } else {
            return "";
        }
    }

    /**
     * Runs at most once per instance. The flag is set before parsing, so a missing asset or a bad
     * value is not retried by later calls, and the fields keep whatever was set up to the failure.
     */
    public void initConfig(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        // Any exception, including a NumberFormatException from getInt or parseHexInt, ends this
        // block with a log. Settings after the failing one keep their previous values.
        try {
            // If the asset is missing, open throws an IOException that the catch below logs, and
            // every field keeps its initializer.
            InputStream fis = context.getAssets().open("ConfigVigame.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(fis);
            Element root = document.getDocumentElement();
            if (root != null) {
                NodeList children = root.getChildNodes();
                if (children != null) {
                    // Only element children are stored; whitespace text, comments and other node
                    // types between elements are skipped.
                    for (int i = 0; i < children.getLength(); i++) {
                        Node child = children.item(i);
                        if (child.getNodeType() == Node.ELEMENT_NODE) {
                            // getTextContent joins all descendant text, including surrounding
                            // whitespace. For example, "<SplashTime> 3000 </SplashTime>" stores "
                            // 3000 ", and getInt then throws NumberFormatException, which ends the
                            // load.
                            getConfigVigames().put(child.getNodeName(), child.getTextContent());
                        }
                    }
                }
                // Any value other than "landscape" (ignoring case), including "" for a missing
                // key, selects 1.
                setScreenOrientation(getString2("ScreenOrientation", "").equalsIgnoreCase("landscape") ? 0 : 1);
                // Boolean.parseBoolean is true only for "true" in any case. So "1" or "yes" gives
                // false rather than the fallback, while a missing or empty value keeps the field's
                // current value.
                setDebug(getBoolean(getString2("Debug", ""), debug));
                setGameOpenActivity(getString2("GameOpenActivity", ""));
                setSplashFile(getString2("SplashFile", ""));
                setCompany(getString2("Company", ""));
                setSDK(getBoolean(getString2("IsSDK", ""), sdk));
                setWithSplashAD(getBoolean(getString2("WithSplashAD", ""), withSplashAd));
                setNoSplash(getBoolean(getString2("NoSplash", ""), noSplash));
                setBlackFirst(getBoolean(getString2("BlackFirst", ""), blackFirst));
                setFixSpecialScreen(getBoolean(getString2("FixSpecialScreen", ""), fixSpecialScreen));
                setCopyright(getBoolean(getString2("Copyright", ""), copyright));
                setAutoFullScreen(getBoolean(getString2("AutoFullScreen", ""), autoFullScreen));
                // The fallback 3000 applies only when the key is missing or empty; non-numeric
                // text throws instead.
                setSplashTime(getInt(getString2("SplashTime", ""), 3000));
                // The fallback is the shared instance's current value, so an absent key leaves
                // appDelayTime unchanged when this object is that instance.
                setAPPDelayTime(getInt(getString2("APPDelayTime", ""), getInstance().getAPPDelayTime()));
                setDelaySplashAD(getInt(getString2("DelaySplashAD", ""), 0));
                setCompanyIndex(getInt(getString2("CompanyIndex", ""), 0));
                // -1 marks that AutoProtocol was not configured.
                setAutoProtocol(getInt(getString2("AutoProtocol", ""), -1));
                // Unlike the other flags, the fallback here is a fixed false, not the field's
                // current value.
                setIgnorePermissionActivity(getBoolean(getString2("IgnorePermissionActivity", ""), false));
                /***************防沉迷配置******************/
                setHealthEnable(getBoolean(getString2("HealthEnable", ""), healthEnable));
                setHealthMsgEnable(getBoolean(getString2("HealthMsgEnable", ""), healthMsgEnable));
                setCopyrightPerson(getString2("CopyrightPerson", ""));
                setCopyrightNum(getString2("CopyrightNum", ""));
                setPublicationNum(getString2("PublicationNum", ""));
                setPublicationPerson(getString2("PublicationPerson", ""));
                setRegisteredNum(getString2("RegisteredNum", ""));
                // Parsed as bare hex digits with no "#" or "0x" prefix, which would throw.
                // "FF000000" parses to 4278190080, and the int cast keeps the low 32 bits, giving
                // opaque black. "FF0000" gives 0x00FF0000, a fully transparent red.
                setHealthColor(parseHexInt(getString2("HealthColor", ""), Color.BLACK));
                // -1 tells createSplashView to use its 50dp default bottom margin.
                setHealthBottom(getInt(getString2("HealthBottom", ""), -1));
                /* 是否BC版本*/
                setBC(getBoolean(getString2("IsBC", ""), bc));
                setAdTest(getBoolean(getString2("ADTest", ""), adTest));
                setPolicyUrl(getString2("PolicyUrl", ""));
                setAgreementUrl(getString2("AgreementUrl", ""));
                // A missing key, or any API level below 19 where getString2 always returns the
                // default, selects the two-name default. A present but empty Permissions element
                // leaves permissions unchanged, which is null on a fresh instance.
                if (getString2("Permissions", null) != null) {
                    String values = getString2("Permissions", "");
                    if (!TextUtils.isEmpty(values)) {
                        setPermissions(values.split(","));
                    }
                } else {
                    setPermissions(new String[]{"READ_PHONE_STATE", "WRITE_EXTERNAL_STORAGE"});
                }
            }
        } catch (Exception e) {
            // Only the log records a failure; the method returns normally and initialized stays
            // true.
            LogUtil.e("ConfigVigame", "initConfig failed: " + e);
        }
    }

    public boolean isAdTest() {
        return adTest;
    }

    public boolean isAutoFullScreen() {
        return autoFullScreen;
    }

    public boolean isBC() {
        return bc;
    }

    public boolean isBlackFirst() {
        return blackFirst;
    }

    public boolean isCopyright() {
        return copyright;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isFixSpecialScreen() {
        return fixSpecialScreen;
    }

    public boolean isHealthEnable() {
        return healthEnable;
    }

    public boolean isHealthMsgEnable() {
        return healthMsgEnable;
    }

    public boolean isIgnorePermissionActivity() {
        return ignorePermissionActivity;
    }

    public boolean isNoSplash() {
        return noSplash;
    }

    public boolean isSDK() {
        return sdk;
    }

    public boolean isWithSplashAD() {
        return withSplashAd;
    }

    public void setAPPDelayTime(int appDelayTime) {
        this.appDelayTime = appDelayTime;
    }

    public void setAdTest(boolean adTest) {
        this.adTest = adTest;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public void setAutoFullScreen(boolean autoFullScreen) {
        this.autoFullScreen = autoFullScreen;
    }

    public void setAutoProtocol(int autoProtocol) {
        this.autoProtocol = autoProtocol;
    }

    public void setBC(boolean bc) {
        this.bc = bc;
    }

    public void setBlackFirst(boolean blackFirst) {
        this.blackFirst = blackFirst;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCompanyIndex(int companyIndex) {
        this.companyIndex = companyIndex;
    }

    public void setConfigVigames(ArrayMap<String, String> configVigames) {
        this.configValues = configVigames;
    }

    public void setCopyright(boolean copyright) {
        this.copyright = copyright;
    }

    public void setCopyrightNum(String copyrightNum) {
        this.copyrightNum = copyrightNum;
    }

    public void setCopyrightPerson(String copyrightPerson) {
        this.copyrightPerson = copyrightPerson;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDelaySplashAD(int delaySplashAD) {
        this.delaySplashAd = delaySplashAD;
    }

    public void setFixSpecialScreen(boolean fixSpecialScreen) {
        this.fixSpecialScreen = fixSpecialScreen;
    }

    /**
     * Reads the flags from the shared instance rather than from this object. The window flag comes
     * first, then the cutout mode, then hiding the system bars.
     */
    public void setFullScreen(Activity context) {
        if (getInstance().isAutoFullScreen()) {
            context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (getInstance().isFixSpecialScreen()) {
                fixSpecialScreen(context);
            }
            hideVirtualButton(context);
        }
    }

    public void setGameOpenActivity(String gameOpenActivity) {
        this.gameOpenActivity = gameOpenActivity;
    }

    public void setHealthBottom(int healthBottom) {
        this.healthBottom = healthBottom;
    }

    public void setHealthColor(int healthColor) {
        this.healthColor = healthColor;
    }

    public void setHealthEnable(boolean healthEnable) {
        this.healthEnable = healthEnable;
    }

    public void setHealthMsgEnable(boolean healthMsgEnable) {
        this.healthMsgEnable = healthMsgEnable;
    }

    public void setIgnorePermissionActivity(boolean ignorePermissionActivity) {
        this.ignorePermissionActivity = ignorePermissionActivity;
    }

    public void setNoSplash(boolean noSplash) {
        this.noSplash = noSplash;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public void setPolicyUrl(String policyUrl) {
        this.policyUrl = policyUrl;
    }

    public void setPublicationNum(String publicationNum) {
        this.publicationNum = publicationNum;
    }

    public void setPublicationPerson(String publicationPerson) {
        this.publicationPerson = publicationPerson;
    }

    public void setRegisteredNum(String registeredNum) {
        this.registeredNum = registeredNum;
    }

    public void setSDK(boolean isSDK) {
        this.sdk = isSDK;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public void setSplashFile(String splashFile) {
        this.splashFile = splashFile;
    }

    public void setSplashTime(int splashTime) {
        this.splashTime = splashTime;
    }

    public void setWithSplashAD(boolean withSplashAD) {
        this.withSplashAd = withSplashAD;
    }

    /**
     * Returns a plain black view when the blackFirst argument is true, and null when noSplash is
     * set. Otherwise it returns an inflated layout, or null when neither layout resource exists.
     * Every non-null result gets the corner-tap touch listener.
     */
    public View createSplashView(Context context, boolean blackFirst) {
        LogUtil.i("qqqqqq", " createSplashView  ");
        View splashView = null;
        if (blackFirst) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ScaleType.FIT_XY);
            imageView.setLayoutParams(layoutParams);
            imageView.setBackgroundColor(Color.BLACK);
            splashView = imageView;
        } else if (!getInstance().isNoSplash()) {
            // Maps the "unity.splash-mode" meta-data to a scale type: "2" gives CENTER_CROP, "1"
            // gives FIT_CENTER, and any other value gives FIT_XY.
            String splashMode = CommonUtils.getMetaData(context, "unity.splash-mode");
            ScaleType scaleType = ScaleType.FIT_XY;
            if (splashMode.equals("2")) {
                scaleType = ScaleType.CENTER_CROP;
            } else if (splashMode.equals("1")) {
                scaleType = ScaleType.FIT_CENTER;
            }
            // getIdentifier returns 0 when the resource is absent. When a custom_splash_layout
            // exists it is returned as inflated, without the splash image, scale type or notice
            // block below.
            int viewId = context.getResources().getIdentifier("custom_splash_layout", "layout", context.getPackageName());
            if (viewId > 0) {
                splashView = View.inflate(context, viewId, null);
            } else {
                // This layout must contain views with the ids vigame_splash_bg and
                // vigame_splash_tip. findViewById returns null otherwise, and the following calls
                // would throw.
                viewId = context.getResources().getIdentifier("vigame_splash_layout", "layout", context.getPackageName());
                if (viewId > 0) {
                    splashView = View.inflate(context, viewId, null);

                    ImageView imageView = splashView.findViewById(R.id.vigame_splash_bg);
                    imageView.setScaleType(scaleType);
                    // With FIT_XY, the image is forced to match its parent so it stretches over
                    // the whole frame; the parent is expected to be a FrameLayout.
                    if (scaleType == ScaleType.FIT_XY) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        imageView.setLayoutParams(layoutParams);
                    }
                    // SplashFile is an asset path. If opening fails, the IOException is only
                    // printed and the image keeps whatever the layout set. If the data cannot be
                    // decoded, decodeStream returns null and the image is cleared.
                    if (!TextUtils.isEmpty(getInstance().getSplashFile())) {
                        try {
                            InputStream is = context.getAssets().open(getInstance().getSplashFile());
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            is.close();
                            imageView.setImageBitmap(bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Used only when no SplashFile is configured; if the drawable is also
                        // absent, the layout's own image stays.
                        int resId = context.getResources().getIdentifier("bg_splash_vigame", "drawable", context.getPackageName());
                        if (resId > 0) {
                            imageView.setImageResource(resId);
                        }
                    }
                    LinearLayout linearLayout = splashView.findViewById(R.id.vigame_splash_tip);
                    // 6dp is the side margin of the notice block and 50dp is its bottom margin
                    // when HealthBottom is -1.
                    int margin = DipUtils.dip2px(context, 6f);
                    int defaultMargin = DipUtils.dip2px(context, 50f);
                    if (getInstance().isHealthEnable()) {
                        // healthBottom is passed to setMargins as raw pixels, not converted from
                        // dp as the default is.
                        if (getInstance().getHealthBottom() != -1) {
                            // The cast requires the parent of vigame_splash_tip to be a
                            // FrameLayout.
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
                            params.setMargins(margin, 0, margin, getInstance().getHealthBottom());
                            linearLayout.setLayoutParams(params);
                        } else {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
                            params.setMargins(margin, 0, margin, defaultMargin);
                            linearLayout.setLayoutParams(params);
                        }
                        // The title is a bold plain TextView at 16sp. The other five lines are
                        // CustomFitViewTextViews given pixel sizes derived from 16dp and 8dp, plus
                        // a 6dp margin, and each is limited to one line.
                        TextView id_title = new TextView(context);
                        id_title.setMaxLines(1);
                        id_title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        id_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        id_title.setTextColor(context.getResources().getColor(android.R.color.black));
                        id_title.setText(context.getResources().getString(R.string.vigame_health_title));
                        id_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        CustomFitViewTextView id_msg1 = new CustomFitViewTextView(context);
                        id_msg1.setMaxLines(1);
                        id_msg1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        id_msg1.setTextColor(context.getResources().getColor(android.R.color.black));
                        id_msg1.setmMaxTextSize(DipUtils.dip2px(context, 16f));
                        id_msg1.setmMinTextSize(DipUtils.dip2px(context, 8f));
                        id_msg1.setmMargin(DipUtils.dip2px(context, 6f));
                        CustomFitViewTextView id_msg2 = new CustomFitViewTextView(context);
                        id_msg2.setMaxLines(1);
                        id_msg2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        id_msg2.setTextColor(context.getResources().getColor(android.R.color.black));
                        id_msg2.setmMaxTextSize(DipUtils.dip2px(context, 16f));
                        id_msg2.setmMinTextSize(DipUtils.dip2px(context, 8f));
                        id_msg2.setmMargin(DipUtils.dip2px(context, 6f));
                        CustomFitViewTextView id_copyright = new CustomFitViewTextView(context);
                        id_copyright.setMaxLines(1);
                        id_copyright.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        id_copyright.setTextColor(context.getResources().getColor(android.R.color.black));
                        id_copyright.setmMaxTextSize(DipUtils.dip2px(context, 16f));
                        id_copyright.setmMinTextSize(DipUtils.dip2px(context, 8f));
                        id_copyright.setmMargin(DipUtils.dip2px(context, 6f));
                        CustomFitViewTextView id_publication = new CustomFitViewTextView(context);
                        id_publication.setMaxLines(1);
                        id_publication.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        id_publication.setTextColor(context.getResources().getColor(android.R.color.black));
                        id_publication.setmMaxTextSize(DipUtils.dip2px(context, 16f));
                        id_publication.setmMinTextSize(DipUtils.dip2px(context, 8f));
                        id_publication.setmMargin(DipUtils.dip2px(context, 6f));
                        CustomFitViewTextView id_registered = new CustomFitViewTextView(context);
                        id_registered.setMaxLines(1);
                        id_registered.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        id_registered.setTextColor(context.getResources().getColor(android.R.color.black));
                        id_registered.setmMaxTextSize(DipUtils.dip2px(context, 16f));
                        id_registered.setmMinTextSize(DipUtils.dip2px(context, 8f));
                        id_registered.setmMargin(DipUtils.dip2px(context, 6f));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Clearing first means the tip area shows only these six lines, in this
                        // order, whatever the layout file placed there.
                        linearLayout.removeAllViews();
                        linearLayout.addView(id_title, layoutParams);
                        linearLayout.addView(id_msg1, layoutParams);
                        linearLayout.addView(id_msg2, layoutParams);
                        linearLayout.addView(id_copyright, layoutParams);
                        linearLayout.addView(id_publication, layoutParams);
                        linearLayout.addView(id_registered, layoutParams);
                        // 填值
                        String msg1 = context.getResources().getString(R.string.vigame_health_msg1);
                        id_msg1.setText(msg1);
                        id_msg2.setText(R.string.vigame_health_msg2);
                        // The full-width space separator means this string is never empty, so the
                        // width loop always runs.
                        String copyright = getInstance().getCopyrightPerson() + "　" + getInstance().getCopyrightNum();
                        //按显示宽度计算长度，数字和英文字母计半个字符，比msg1短时两侧补全角空格居中
                        float length_1 = 0f;
                        if (!TextUtils.isEmpty(copyright)) {
                            for (int i = copyright.length() - 1; i >= 0; i--) {
                                char temp = copyright.charAt(i);
                                //判断是否为数字和英文
                                if (Character.isDigit(temp)
                                        || (temp >= 'A' && temp <= 'Z')
                                        || (temp >= 'a' && temp <= 'z')) {
                                    length_1 += 0.5;
                                } else {
                                    length_1 += 1.0;
                                }
                            }
                        }
                        if (msg1.length() > length_1) {
                            // With msg1 at 20 characters and length_1 at 4.0, len = (int)((20 - 4)
                            // / 2 + 1) = 9, so nine full-width spaces go on each side. No padding
                            // is added when the line is at least as wide as msg1.
                            int len = (int) ((msg1.length() - length_1) / 2f + 1);
                            if (len > 0) {
                                StringBuffer temp = new StringBuffer();
                                for (int i = 0; i < len; i++) {
                                    temp.append("　");
                                }
                                copyright = temp.toString() + copyright + temp.toString();
                            }
                        }
                        id_copyright.setText(copyright);
                        String publication = getInstance().getPublicationNum() + "　" + getInstance().getPublicationPerson();
                        float length_2 = 0f;
                        if (!TextUtils.isEmpty(publication)) {
                            for (int i = publication.length() - 1; i >= 0; i--) {
                                char temp = publication.charAt(i);
                                //判断是否为数字和英文
                                if (Character.isDigit(temp)
                                        || (temp >= 'A' && temp <= 'Z')
                                        || (temp >= 'a' && temp <= 'z')) {
                                    length_2 += 0.5;
                                } else {
                                    length_2 += 1.0;
                                }
                            }
                        }
                        if (msg1.length() > length_2) {
                            int len = (int) ((msg1.length() - length_2) / 2f + 1);
                            if (len > 0) {
                                StringBuffer temp = new StringBuffer();
                                for (int i = 0; i < len; i++) {
                                    temp.append("　");
                                }
                                publication = temp.toString() + publication + temp.toString();
                            }
                        }
                        id_publication.setText(publication);
                        // The registration line has no separator, so an empty value has length 0.
                        // With a 20-character msg1, it then gets (20 / 2 + 1) = 11 full-width
                        // spaces on each side.
                        String registered = getInstance().getRegisteredNum();
                        float length_3 = 0f;
                        if (!TextUtils.isEmpty(registered)) {
                            for (int i = registered.length() - 1; i >= 0; i--) {
                                char temp = registered.charAt(i);
                                //判断是否为数字和英文
                                if (Character.isDigit(temp)
                                        || (temp >= 'A' && temp <= 'Z')
                                        || (temp >= 'a' && temp <= 'z')) {
                                    length_3 += 0.5;
                                } else {
                                    length_3 += 1.0;
                                }
                            }
                        }
                        if (msg1.length() > length_3) {
                            int len = (int) ((msg1.length() - length_3) / 2f + 1);
                            LogUtil.e("CogfigVigame", "len:" + len);
                            if (len > 0) {
                                StringBuffer temp = new StringBuffer();
                                for (int i = 0; i < len; i++) {
                                    temp.append("　");
                                }
                                id_registered.setText(temp.toString() + registered + temp.toString());
                            } else {
                                id_registered.setText(registered);
                            }
                        } else {
                            id_registered.setText(registered);
                        }
                        //设置文字的颜色
                        id_title.setTextColor(getInstance().getHealthColor());
                        id_msg1.setTextColor(getInstance().getHealthColor());
                        id_msg2.setTextColor(getInstance().getHealthColor());
                        id_copyright.setTextColor(getInstance().getHealthColor());
                        id_publication.setTextColor(getInstance().getHealthColor());
                        id_registered.setTextColor(getInstance().getHealthColor());
                        int healthMsgVisibility = (id_msg1.getText().length() > 0 && getInstance().isHealthMsgEnable())
                                ? View.VISIBLE : View.GONE;
                        //判断是否显示
                        id_title.setVisibility(healthMsgVisibility);
                        id_msg1.setVisibility(healthMsgVisibility);
                        id_msg2.setVisibility(healthMsgVisibility);
                    }

                }
            }
        }
        if (splashView != null) {
            splashView.setOnTouchListener(new View.OnTouchListener() {
                // Counts presses inside the top-left corner. After it reaches 3 it is set to
                // -1000, so a further 1003 corner presses are needed before the action runs again.
                public int tapCount = 0;

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            float x = event.getX();
                            float y = event.getY();
                            LogUtil.i("qqqqqq", " tapCount = " + tapCount);
                            // Coordinates are relative to the splash view, in pixels, so the zone
                            // is a 200 by 200 pixel square. Presses outside it are ignored and do
                            // not reset the count.
                            if (x < 200 && y < 200) {
                                tapCount++;
                                if (tapCount >= 3) {
                                    tapCount = -1000;
                                    try {
                                        // Uses CoreManager's context, not the context passed to
                                        // createSplashView. Any exception is printed, and the log
                                        // line below runs either way.
                                        DBUtil.openDB(CoreManager.getInstance().getContext());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    LogUtil.i("qqqqqq", " DB = " + Utils.getDB());
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning true for every event marks it as handled, so the view's own
                    // onTouchEvent, and any click listener set on it, never runs.
                    return true;
                }
            });
        }
        return splashView;
    }

    /**
     * Only on API 28 and above: SHORT_EDGES lets the window draw into a cutout along the short
     * screen edges. On earlier versions the method does nothing.
     */
    public void fixSpecialScreen(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = context.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            context.getWindow().setAttributes(lp);
        }
    }

    /**
     * On API 19 and above, this hides the navigation and status bars in sticky immersive mode: a
     * swipe shows them only briefly. The LAYOUT flags lay content out as if the bars were hidden,
     * so it does not resize when they reappear.
     */
    public void hideVirtualButton(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19表示4.4
            context.getWindow().getDecorView().setSystemUiVisibility(      //后俩个为全屏时隐藏虚拟按键以及全屏
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }

    /**
     * A null or empty value returns the default. Otherwise Integer.parseInt throws
     * NumberFormatException for spaces, units such as "3000ms" or values outside the int range.
     */
    public final int getInt(String value, int defaultValue) {
        if (!TextUtils.isEmpty(value)) {
            return Integer.parseInt(value);
        }
        return defaultValue;
    }

    /**
     * A null or empty value returns the default; any other text is true only if it equals "true",
     * ignoring case.
     */
    public final boolean getBoolean(String value, boolean defaultValue) {
        if (!TextUtils.isEmpty(value)) {
            return Boolean.parseBoolean(value);
        }
        return defaultValue;
    }

    /**
     * 按16进制解析int数值
     */
    public final int parseHexInt(String value, int defaultValue) {
        // Parsing as a long accepts eight-digit values above 0x7FFFFFFF, such as "FF000000", which
        // Integer.parseInt would reject; the cast then keeps the ARGB bits.
        if (!TextUtils.isEmpty(value)) {
            return (int) Long.parseLong(value, 16);
        }
        return defaultValue;
    }

    /**
     * Below API 19 this always returns the default, so initConfig applies only defaults there even
     * though configValues is filled.
     */
    public final String getString2(String key, String defaultValue) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // A key stored with a null value also falls back to the default, as initConfig relies
            // on when it passes null to test for Permissions.
            if (getConfigVigames().containsKey(key) && getConfigVigames().get(key) != null) {
                return getConfigVigames().get(key);
            }
        }
        return defaultValue;
    }

    /**
     * Set by initConfig before it parses anything, so a failed load does not run again.
     */
    public boolean initialized = false;
}
