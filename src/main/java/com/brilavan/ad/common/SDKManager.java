/*
 * Routes ad requests, which arrive as JSON strings, to platform adapters and places the resulting
 * views into container layouts kept for each activity. applicationAttachBaseContext reads adapter
 * class names from XML assets and creates the adapters by reflection, so it must run before
 * applicationOnCreate, the lifecycle forwards, and any load or open call. loadAD registers an
 * ADParam by id in adParams and asks the matching adapter to load it; native-type loads store
 * their NativeData in nativeDataArray under the same id. openAD, closeAD and checkAD find the
 * registered param by the JSON "id", then either render stored native data (banner view, plaque
 * view, AdNativeRend) or delegate to the adapter. The string entry points loadAD, openAD, closeAD
 * and checkAD post their work to the UI thread through ThreadUtil.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.brilavan.ad.nat.AdNativeRend;
import com.brilavan.ad.nat.MixNativeBannerView;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.NewNativePlaqueView;
import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.ThreadUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.autotest.AutoTestParam;
import com.brilavan.core.kinetic.futils.OBFileUtils;
import com.brilavan.core.kinetic.jni.ADNative;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public final class SDKManager extends SingletonParent
{
  /**
   * Fully qualified adapter class names, filled by loadAdapterNames and read by loadAdapters; a
   * name is added only if absent, so each appears once.
   */
  public static final List<String> adapterNames = new ArrayList<String>();
  /**
   * Outer key is the activity's hashCode as a string; the inner map goes from a position or type
   * name to its container, and several names share one FrameLayout (for example "banner" and
   * "natBanner").
   */
  public HashMap<String, HashMap<String, FrameLayout>> layouts;
  public NewNativePlaqueView plaqueView;
  /**
   * One MixNativeBannerView per ad id, created in openAD for msg-type banners and reused on later
   * opens with the same id; closeAD closes the view but leaves the map entry in place.
   */
  public HashMap<Integer, MixNativeBannerView> mBannerViews;
  /**
   * NativeData keyed by ad id, written by the listener set in loadAD and removed after an adapter
   * open attempt or in openResult.
   */
  public SparseArray<NativeData> nativeDataArray;
  public boolean autoHideFlag;
  public Application application;
  public List<BaseAdapter> adapters;
  public Activity activity;
  /**
   * Activity that was current when a banner was last opened; isBannerActivityChanged compares it
   * with activity.
   */
  public Activity bannerActivity;
  /**
   * Registered params keyed by id, filled by loadAD; openAD prunes closed and load-failed entries
   * once more than 30 are held.
   */
  public HashMap<Integer, ADParam> adParams;

  public SDKManager()
  {
    new Handler(Looper.getMainLooper());
    this.layouts = new HashMap();
    this.mBannerViews = new HashMap();
    this.application = null;
    this.adapters = new ArrayList();
    this.activity = null;
    this.bannerActivity = null;

    this.adParams = new HashMap();
    this.nativeDataArray = new SparseArray();
    this.autoHideFlag = false;
  }

  /**
   * Returns the single instance that SingletonParent keeps for this class.
   */
  public static SDKManager getInstance()
  {
    return (SDKManager)SingletonParent.getInstance(SDKManager.class);
  }

  /**
   * getLayout and getCurrentActivity read this field, so it must be set before any ad is opened.
   */
  public void activityOnCreate(Activity activity)
  {
    this.activity = activity;
  }

  /**
   * Forwards the pause to each non-null adapter in registration order.
   */
  public void activityOnPause(Activity activity)
  {
    Iterator localIterator = this.adapters.iterator();
    while (localIterator.hasNext())
    {
      BaseAdapter localBaseAdapter = (BaseAdapter)localIterator.next();
      if (localBaseAdapter != null)
        localBaseAdapter.onPause();
    }
  }

  public void activityOnResume(Activity activity)
  {
    // Stored before the adapters are resumed, so an adapter calling getCurrentActivity inside
    // onResume sees the resumed activity.
    this.activity = activity;
    LogUtil.i("ADDefine", "activityOnResume   ------------   mActivity = " + this.activity);
    for (BaseAdapter localBaseAdapter : this.adapters) {
      if (localBaseAdapter != null) {
        localBaseAdapter.onResume();
      }
    }
  }

  /**
   * For every position except "icon" and "miniVideo", the container's old children are removed
   * first, so one ad view is shown at a time; those two share a layout and add views side by side.
   */
  public void addADView(View adView, String position)
  {
    FrameLayout localFrameLayout = getLayout(position);
    if (localFrameLayout != null) {
      if ((!"icon".equals(position)) && (!"miniVideo".equals(position))) {
        localFrameLayout.removeAllViews();
      }
      localFrameLayout.addView(adView);
    }
  }

  public void applicationAttachBaseContext(Application application, Context context)
  {
    this.application = application;
    // Order matters: names must be read before adapters are registered, and registerAdapter passes
    // this.activity to init, which is whatever activity was last stored (null before the first
    // activityOnCreate).
    loadAdapterNames();
    loadAdapters();
    if (this.adapters.size() > 0)
      for (int i = 0; i < this.adapters.size(); i++)
        this.adapters.get(i).applicationAttachBaseContext(application, context);
  }

  public void applicationOnCreate(Application application)
  {
    this.application = application;
    // Forwards only to adapters that applicationAttachBaseContext registered; without that call
    // the list is empty and nothing happens.
    if (this.adapters.size() > 0)
      for (int i = 0; i < this.adapters.size(); i++)
        this.adapters.get(i).applicationOnCreate(application);
  }

  public final ADParam getAdParamById(int adId)
  {
    // Negative ids give null; unknown ids also give null from the map.
    if (adId < 0) {
      return null;
    }
    return this.adParams.get(Integer.valueOf(adId));
  }

  /**
   * The "id" value is parsed as a decimal int, so {"id":"12"} finds key 12; a non-numeric id
   * throws NumberFormatException, which is not caught here.
   */
  public final ADParam getAdParamByMap(HashMap<String, String> map) {
    if (map == null)
      return null;
    String id = map.get("id");
    if (id == null) {
      return null;
    }
    return this.adParams.get(Integer.valueOf(Integer.parseInt(id)));
  }

  public void checkAD(String paramJson)
  {
    // JSON without a registered id is ignored; the synchronized block covers only posting the
    // runnable, not its later run.
    final ADParam adParam = getAdParamByMap(string2Map(paramJson));
    if (adParam != null) {
      synchronized (this) {
        ThreadUtil.runOnUiThread(new Runnable()
        {
          public void run()
          {
            String platformName = adParam.getPlatformName();
            BaseAdapter localBaseAdapter = SDKManager.this.getAdapterByName(platformName);
            if (localBaseAdapter != null)
              localBaseAdapter.checkAD(adParam);
            else
              LogUtil.i("ADDefine", "closeAD  not find this platform : " + platformName);
          }
        });
      }
    }
  }

  /**
   * The incoming param may be a new object, so the registered entry is found by id, updated
   * through copyParamsFrom, and used for the platform and types from then on.
   */
  public void closeAD(ADParam adParam)
  {
    LogUtil.i("ADDefine", "closeAD   adParam = " + adParam);
    ADParam originalParams = getAdParamById(adParam.getId());
    if (originalParams != null) {
      originalParams.copyParamsFrom(adParam);
      String platformName = originalParams.getPlatformName();
      // Any native rendering for this position is closed before the adapter is involved.
      AdNativeRend.getInstance().closeAd(adParam.getPositionName());
      BaseAdapter localBaseAdapter = getAdapterByName(platformName);
      LogUtil.i("ADDefine", "closeAD   platform : " + platformName + "  positionName = " + adParam.getPositionName() + " type = " + adParam.getType() + " openType = " + adParam.getOpenType());
      if(originalParams.getType().equalsIgnoreCase("msg") && originalParams.getType().equalsIgnoreCase("msg") ) {
        // Only ids that got a banner view in openAD's msg-banner path have an entry here.
        if(mBannerViews.containsKey(originalParams.getId())) {
          MixNativeBannerView localView  = this.mBannerViews.get(adParam.getId());
          if(localView != null) {
            localView.closeAD();
          }
        }
      }
      if (localBaseAdapter != null) {
        // The type is taken from the incoming param and the open type from the registered one; a
        // msg plaque closes the shared plaque view instead of calling the adapter.
        if((TextUtils.equals(adParam.getType(), "msg")) && (TextUtils.equals(originalParams.getOpenType(), "plaque"))) {
          if(plaqueView != null) {
            plaqueView.closeAD();
          }
        }else {
          localBaseAdapter.closeAD(originalParams);
        }
      }
      else  LogUtil.i("ADDefine", "closeAD  not find this platform : " + platformName);
    }
  }

  public void closeAD(String paramJson)
  {
    // Unknown ids are ignored, and the close itself runs later on the UI thread.
    final ADParam adParam = getAdParamByMap(string2Map(paramJson));
    if (adParam != null) {
      synchronized (this) {
        ThreadUtil.runOnUiThread(new Runnable()
        {
          public void run()
          {
            closeAD(adParam);
          }
        });
      }
    }
  }

  public void discardAd(String paramJson)
  {
    // Runs on the calling thread; unknown ids are ignored.
    ADParam localADParam = getAdParamByMap(string2Map(paramJson));
    if (localADParam != null)
      localADParam.discardAd();
  }

  /**
   * Linear, case-insensitive scan in registration order, so the first adapter with a matching name
   * wins; a null name never matches and gives null.
   */
  public final BaseAdapter getAdapterByName(String platformName)
  {
    Iterator localIterator = this.adapters.iterator();
    while (localIterator.hasNext())
    {
      BaseAdapter localBaseAdapter = (BaseAdapter)localIterator.next();
      if ((localBaseAdapter != null) && (localBaseAdapter.getName().equalsIgnoreCase(platformName)))
        return localBaseAdapter;
    }
    return null;
  }

  /**
   * Calls registerAdapter once for each name; names that fail to load or init are skipped, and the
   * list is not cleared, so each call appends new instances.
   */
  public final void loadAdapters()
  {
    Iterator localIterator = adapterNames.iterator();
    while (localIterator.hasNext()) {
      String adapterName = (String)localIterator.next();
      registerAdapter(adapterName);
    }
  }

  public ADParam getAdParam(String paramJson)
  {
    // Same lookup as getAdParamByMap, but null or empty JSON returns null up front.
    if (TextUtils.isEmpty(paramJson))
      return null;
    HashMap localHashMap = string2Map(paramJson);
    String id = (String)localHashMap.get("id");
    if (id == null)
      return null;
    return this.adParams.get(Integer.valueOf(Integer.parseInt(id)));
  }

  public Application getApplication()
  {
    return this.application;
  }

  public Activity getCurrentActivity()
  {
    // Null until activityOnCreate or activityOnResume has stored an activity.
    LogUtil.i("ADDefine", "getCurrentActivity   ------------   mActivity = " + this.activity);
    return this.activity;
  }

  public FrameLayout getLayout(String adParamName)
  {
    // Containers are cached per activity instance
    String key = this.activity.hashCode() + "";
    HashMap<String, FrameLayout> cacheLayout = this.layouts.get(key);
    FrameLayout layout;
    // When the cache exists but lacks the name, control falls through to build a dedicated layout
    // below.
    if (cacheLayout != null) {
      if (cacheLayout.containsKey(adParamName)) {
        return cacheLayout.get(adParamName);
      }
    } else {
      // The first call for an activity builds four shared containers; addContentView stacks them
      // in order, so splash sits above msg, which sits above banner and icon.
      cacheLayout = new HashMap<String, FrameLayout>();
      layout = new FrameLayout(this.activity);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      // 81 is Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL (80 | 1).
      params.gravity = 81;
      this.activity.addContentView(layout, params);
      cacheLayout.put("icon", layout);
      cacheLayout.put("miniVideo", layout);
      FrameLayout layout1 = new FrameLayout(this.activity);
      // Only the banner container wraps its content height, so banners stay at the bottom and do
      // not cover the screen.
      FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      params1.gravity = 81;
      this.activity.addContentView(layout1, params1);
      cacheLayout.put("banner", layout1);
      cacheLayout.put("natBanner", layout1);
      FrameLayout layout2 = new FrameLayout(this.activity);
      FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      params2.gravity = 81;
      this.activity.addContentView(layout2, params2);
      cacheLayout.put("msg", layout2);
      cacheLayout.put("yuans", layout2);
      FrameLayout layout3 = new FrameLayout(this.activity);
      FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      this.activity.addContentView(layout3, params3);
      cacheLayout.put("splash", layout3);
      cacheLayout.put("natSplash", layout3);

      this.layouts.put(key, cacheLayout);
      // Returns here for the eight names just mapped; any other name goes on to get its own
      // layout.
      if (cacheLayout.get(adParamName) != null) {
        return cacheLayout.get(adParamName);
      }
    }
    // A name outside the eight gets a full-size layout of its own. For example,
    // getLayout("reward") on a new activity builds the four shared containers, then a fifth one
    // cached under "reward".
    layout = new FrameLayout(this.activity);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    this.activity.addContentView(layout, params);
    cacheLayout.put(adParamName, layout);
    this.layouts.put(key, cacheLayout);
    return layout;
  }

  public NativeData getNativeData(ADParam adParam) {
    if (adParam != null) {
      LogUtil.e("ADDefine", "get id:" + adParam.getId() + ",name:" + adParam.getType());
      LogUtil.e("ADDefine", "nativeDataArray:" + nativeDataArray.toString());
      // Looks up by id and does not remove the entry; the stored data's own param copies the
      // status of the passed param so both agree.
      NativeData nativeData = nativeDataArray.get(adParam.getId());
      if(nativeData != null) {
        nativeData.getADParam().copyStatusFrom(adParam);
      }
      return nativeData;
    }
    LogUtil.i("ADDefine", "getNativeData error :  param is null");
    return null;
  }

  public NativeData getNativeData(String positionName){
    // Zero geometry for all four values.
    return getNativeData(positionName, 0,0,0,0);
  }

  public NativeData getNativeData(String positionName, int x, int y, int width, int height) {
    // The native layer returns the cached ad for this position as JSON; a fresh ADParam is built
    // only to carry its id into the lookup, and a result without "id", including empty or
    // malformed JSON, gives null.
    HashMap localHashMap = string2Map(ADNative.getADCache(positionName, x, y, width, height, 0));
    if (localHashMap.containsKey("id")) {
      return getNativeData(new ADParam(localHashMap));
    }
    LogUtil.i("ADDefine", "getNativeData error :  HashMap is null,PositionName is " + positionName);
    return null;
  }

  public int getPauseTime(int adId) {
    ADParam localADParam = getAdParamById(adId);
    if (localADParam != null) {
      // Returns 0 when the id is not registered.
      return localADParam.getPauseTime();
    }
    return 0;
  }

  // Collects adapter class names from the "adaptername" element of each XML file in the mapped asset folder
  public void loadAdapterNames()
  {
    // Cleared first so repeated calls do not keep stale names.
    adapterNames.clear();
    try
    {
      // The asset folder name goes through OBFileUtils' mapping before it is listed.
      String adFolder = OBFileUtils.getInstance().getMappingPath("wbADFiles");
      String[] fileNames = this.application.getAssets().list(adFolder);
      if ((fileNames != null) && (fileNames.length > 0)) {
        int i = fileNames.length;
        int j = 0;
        while (j < i) {
          String fileName = fileNames[j];
          // Only .xml files are read; the first "adaptername" element anywhere under the root
          // counts, and duplicates across files are skipped.
          if (fileName.endsWith(".xml")) {
            InputStream localInputStream = this.application.getAssets().open(adFolder + "/" + fileName);
            DocumentBuilderFactory localDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder localDocumentBuilder = localDocumentBuilderFactory.newDocumentBuilder();
            Document localDocument = localDocumentBuilder.parse(localInputStream);
            localInputStream.close();
            Element root = localDocument.getDocumentElement();
            if (root != null) {
              Element adapterElement = (Element)root.getElementsByTagName("adaptername").item(0);
              if ((adapterElement != null) && (!adapterNames.contains(adapterElement.getTextContent())))
                adapterNames.add(adapterElement.getTextContent());
            }
          }
          j++;
        }
      }
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    catch (ParserConfigurationException localParserConfigurationException)
    {
      localParserConfigurationException.printStackTrace();
    }
    catch (SAXException localSAXException)
    {
      localSAXException.printStackTrace();
    }
  }

  public void hideBanner()
  {
    // INVISIBLE keeps the container's space; since "natBanner" shares this container, its ads are
    // hidden too.
    ThreadUtil.runOnUiThread(new Runnable()
    {
      public void run()
      {
        FrameLayout localFrameLayout = SDKManager.this.getLayout("banner");
        if (localFrameLayout != null)
          localFrameLayout.setVisibility(View.INVISIBLE);
      }
    });
  }

  public void hideMsgAD()
  {
    // "yuans" shares the msg container, so it is hidden as well.
    ThreadUtil.runOnUiThread(new Runnable()
    {
      public void run()
      {
        FrameLayout localFrameLayout = SDKManager.this.getLayout("msg");
        if (localFrameLayout != null)
          localFrameLayout.setVisibility(View.INVISIBLE);
      }
    });
  }

  public final void registerAdapter(String adapterName)
  {
    if (adapterName == null) {
      return;
    }
    // Uses the class loader of this class; the class must extend BaseAdapter and have a public
    // no-arg constructor.
    ClassLoader adapterLoader = SDKManager.class.getClassLoader();
    try {
      assert (adapterLoader != null);
      Class adapterParent = BaseAdapter.class;
      Class adapterClass = adapterLoader.loadClass(adapterName);
      if (adapterParent.isAssignableFrom(adapterClass)) {
        BaseAdapter baseAdapter = (BaseAdapter)adapterClass.newInstance();
        // Only adapters whose init returns true are kept; any exception, such as a missing class,
        // is printed and that adapter is skipped.
        if (baseAdapter.init(this.activity)) {
          this.adapters.add(baseAdapter);
        }
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public boolean isAutoHideFlag()
  {
    return this.autoHideFlag;
  }

  public boolean isBannerActivityChanged()
  {
    // Compares references, so a banner opened in activity A and a later resume of activity B gives
    // true.
    if (this.bannerActivity != this.activity)
      return true;
    return false;
  }

  public void loadAD(String jsonStr)
  {
    final ADParam adParam = new ADParam();
    // A failed parse does nothing; a later load with the same id replaces the earlier entry.
    if (adParam.parse(jsonStr)) {
      synchronized (this) {
        // Stored before the load is posted, so openAD and closeAD can find the id even before the
        // adapter starts loading.
        this.adParams.put(Integer.valueOf(adParam.getId()), adParam);

        ThreadUtil.runOnUiThread(new Runnable()
        {
          public void run()
          {
            String platformName = adParam.getPlatformName();
            BaseAdapter localBaseAdapter = SDKManager.this.getAdapterByName(platformName);
            if (localBaseAdapter != null) {
              // Types "msg", "yuans" and any type containing "nat" get a listener that stores
              // their NativeData under the ad id for later opens.
              if(adParam.getType().equals("msg")  ||  adParam.getType().equals("yuans")  || adParam.getType().contains("nat")) {
                adParam.setNativeDataLoadListener(new ADParam.NativeDataLoadListener() {
                  @Override
                  public void onDataLoadSuccess(NativeData nativeData) {
                    nativeDataArray.put(adParam.getId(),nativeData);
                    LogUtil.i("ADDefine"," onDataLoadSuccess  id : "+adParam.getId());
                  }

                  @Override
                  public void onDataLoadFailed(String code, String msg) {
                    LogUtil.i("ADDefine"," onDataLoadFailed  id : "+adParam.getId());
                  }
                });
              }
              // Status is set to loading before the adapter call, and the ad type is reported to
              // ADMonitor after it.
              adParam.startLoad();
              localBaseAdapter.loadAD(adParam);
              ADMonitor.getInstance().monitorReport(adParam.getType());
            }else {
              // A load-fail status makes the entry eligible for pruning by removeInvialedParams.
              adParam.setStatusLoadFail("","not find this platform : " + platformName);
              LogUtil.i("ADDefine", "loadAD   not find this platform : " + platformName);
            }
          }
        });
      }
    }
  }

  public boolean loadAdSource(ADSourceParam adSourceParam) {
    // Returns true as soon as the load is posted through HandlerUtil, not when it succeeds; false
    // means no adapter has that name.
    final BaseAdapter baseAdapter = getAdapterByName(adSourceParam.getPlatformName());
    if (baseAdapter != null) {
      HandlerUtil.post(new Runnable() {
        @Override
        public void run() {
          baseAdapter.loadAdSource(adSourceParam);
        }
      });
      return true;
    } else {
      return false;
    }
  }

  public void openAD(String paramJson)
  {
    HashMap<String, String> params = string2Map(paramJson);

    final ADParam adParam = getAdParamByMap(params);
    if (adParam != null) {
      // The whole JSON map is stored on the registered param before the open is posted.
      adParam.setParams2(params );
      synchronized (this) {
        ThreadUtil.runOnUiThread(new Runnable()
        {
          public void run()
          {
            // The container fires onADShow for icon and miniVideo types or the icon open type,
            // then places the view through addADView; getActivity reads the current activity when
            // it is called.
            openAD(adParam, new ADContainer() {
              @Override
              public void addADView(View adView, String position) {
                if(adParam != null){
                  if(adParam.getType().equals("icon") || adParam.getType().equals("miniVideo") || adParam.getOpenType().equals("icon") ){
                    adParam.onADShow();
                  }
                }
                SDKManager.getInstance().addADView(adView , position);
              }

              @Override
              public Activity getActivity() {
                return SDKManager.this.getCurrentActivity();
              }
            });
          }
        });
      }
    }

  }

  public boolean openAD(ADParam paramADParam, ADContainer container)
  {
    // The param must already be registered by loadAD, otherwise false is returned; settings from
    // the caller's param are copied onto the registered one.
    final ADParam localADParam = getAdParamById(paramADParam.getId());
    if (localADParam != null) {
      AutoTestParam.setOpenADParams(localADParam.getParams());
      localADParam.copyParamsFrom(paramADParam);
      String platformName = localADParam.getPlatformName();
      // Pruning may drop other closed or failed entries, keeping the map from growing without
      // bound.
      if (adParams.size() > 30)
        removeInvialedParams();
      // The msg open type renders stored native data directly; if the position is already open and
      // new data exists, the old ad is closed first.
      if (localADParam.getOpenType().equalsIgnoreCase("msg")) {
        String positionName = localADParam.getPositionName();
        NativeData nativeData = SDKManager.getInstance().getNativeData(paramADParam);
        if((ADNative.isAdOpen(positionName) && (nativeData !=null) )) {
          AdNativeRend.getInstance().closeAd(positionName);
          ADManager.getInstance().closeAD(positionName);
        }
        if(nativeData != null) {
          // Each geometry value is parsed with Integer.parseInt, so width, height, x and y must be
          // decimal integer strings; on this path the native data stays in nativeDataArray.
          AdNativeRend.getInstance().rendNativeAD(nativeData, Integer.parseInt(paramADParam.getValue("width")), Integer.parseInt(paramADParam.getValue("height")), Integer.parseInt(paramADParam.getValue("x")), Integer.parseInt(paramADParam.getValue("y")));
          return true;
        } else {
          LogUtil.e("SDKManager", "--原生广告打开失败--");
          return false;
        }
      } else {
        BaseAdapter localBaseAdapter = getAdapterByName(platformName);
        LogUtil.e("SDKManager", "openType:" + localADParam.getOpenType() + ",type:" + localADParam.getType());
        if (localBaseAdapter != null) {
          LogUtil.e("SDKManager", "openAD:   1 ");
          if (localADParam.getOpenType().equalsIgnoreCase("banner")) {
            // Records which activity holds the banner for isBannerActivityChanged.
            this.bannerActivity = this.activity;
          }
          LogUtil.e("SDKManager", "openAD:   getOpenType " + localADParam.getOpenType());
          LogUtil.e("SDKManager", "openAD:   getId " + localADParam.getId());

          if (localADParam.getOpenType().equalsIgnoreCase("banner") && localADParam.getType().equalsIgnoreCase("msg")) {
            NativeAdData naData = (NativeAdData) getNativeData(localADParam);
            if(naData != null ) {
              localADParam.onSelfShow();
              localADParam.setStatusOpening();
              MixNativeBannerView mixNativeBannerView ;
              // Reuses the banner view created for this id on an earlier open.
              if(mBannerViews.containsKey(localADParam.getId())) {
                mixNativeBannerView = mBannerViews.get(localADParam.getId());
              } else {
                Context context = CoreManager.getInstance().getContext();
                LogUtil.e("SDKManager", "context:" + context);
                mixNativeBannerView =  new MixNativeBannerView(context);
                mBannerViews.put(localADParam.getId(), mixNativeBannerView);
              }

              if(container == null) {
                // Same default container as openAD(String): onADShow for icon types, then
                // placement by position.
                container = new ADContainer() {
                  @Override
                  public void addADView(View adView, String position) {
                    if(localADParam != null){
                      if(localADParam.getType().equals("icon") || localADParam.getType().equals("miniVideo") || localADParam.getOpenType().equals("icon") ){
                        localADParam.onADShow();
                      }
                    }
                    SDKManager.getInstance().addADView(adView , position);
                  }

                  @Override
                  public Activity getActivity() {
                    return SDKManager.this.getCurrentActivity();
                  }
                };
              }

              mixNativeBannerView.openAD(naData,container);
              // The data is used up, so the next open needs a fresh load.
              nativeDataArray.remove(localADParam.getId());
              return true;
            }
            localADParam.openFail("", "native data is null");
            return false;
          } else if(TextUtils.equals(paramADParam.getType(), "msg") && (TextUtils.equals(localADParam.getOpenType(), "plaque"))) {
            if (plaqueView == null) {
              localADParam.onSelfShow();
              localADParam.setStatusOpening();
              // The plaque is built with CoreManager's activity rather than this.activity.
              plaqueView = new NewNativePlaqueView(CoreManager.getInstance().getActivity(), nativeDataArray.get(localADParam.getId()), new NewNativePlaqueView.OnCloseListener() {
                @Override
                public void onClose() {
                  plaqueView = null;
                }
              });

              plaqueView.showAd(paramADParam);
            } else {
              localADParam.openFail("","NewNativePlaqueView is showing");
              LogUtil.i("ADDefine", "NewNativePlaqueView is showing");
              nativeDataArray.remove(localADParam.getId());
            }
          } else {
            localADParam.onSelfShow();
            localADParam.setStatusOpening();
            if(container != null) {
              localBaseAdapter.openAD(localADParam,container);
            } else {
              localBaseAdapter.openAD(localADParam,new ADContainer() {
                @Override
                public void addADView(View adView, String position) {
                  if(localADParam != null){
                    if(localADParam.getType().equals("icon") || localADParam.getType().equals("miniVideo") || localADParam.getOpenType().equals("icon") ){
                      localADParam.onADShow();
                    }
                  }
                  SDKManager.getInstance().addADView(adView , position);
                }

                @Override
                public Activity getActivity() {
                  return SDKManager.this.getCurrentActivity();
                }
              });
            }
          }
          // Every adapter path drops the id's native data after the open attempt.
          nativeDataArray.remove(localADParam.getId());

          return true;
        } else {
          // Without a matching adapter the open fails, the data is dropped, and false is returned.
          localADParam.openFail("", "not find this platform : " + platformName);
          LogUtil.i("ADDefine","openAD  not find this platform : " + platformName);
          nativeDataArray.remove(localADParam.getId());
        }
      }

    }
    return false;
  }

  public void openResult(String paramJson, int result)
  {
    LogUtil.i("ADDefine", "openResult --  " + paramJson );
    // The param is built only for its id; the native data is dropped and the result is passed on
    // to ADManager.
    ADParam openParam = new ADParam( string2Map(paramJson ));
    nativeDataArray.remove(openParam.getId());
    ADManager.getInstance().openResultNative(openParam,result);

  }

  // Drops params that are closed or failed to load
  public void removeInvialedParams()
  {
    // Uses the same monitor as loadAD's put; removal goes through the iterator so the key set can
    // change during the loop.
    synchronized (this) {
      Iterator localIterator = this.adParams.keySet().iterator();
      while (localIterator.hasNext()) {
        Object adId = localIterator.next();

        ADParam localADParam = this.adParams.get(adId);
        if ((localADParam != null) && ((localADParam.getStatus() == ADParam.ADItemStaus_Closed) || (localADParam.getStatus() == ADParam.ADItemStaus_LoadFail))) {
          localIterator.remove();
        }
      }
    }
  }

  public void setAutoHideFlag(boolean autoHideFlag) {
    this.autoHideFlag = autoHideFlag;
  }

  public void showBanner()
  {
    // VISIBLE restores the banner container, and natBanner with it, since they share one layout.
    ThreadUtil.runOnUiThread(new Runnable()
    {
      public void run()
      {
        FrameLayout localFrameLayout = SDKManager.this.getLayout("banner");
        if (localFrameLayout != null)
          localFrameLayout.setVisibility(View.VISIBLE);
      }
    });
  }

  public void showMsgAD()
  {
    // Also shows "yuans" ads, which share the msg container.
    ThreadUtil.runOnUiThread(new Runnable()
    {
      public void run()
      {
        FrameLayout localFrameLayout = SDKManager.this.getLayout("msg");
        if (localFrameLayout != null)
          localFrameLayout.setVisibility(View.VISIBLE);
      }
    });
  }

  /**
   * Flattens the top-level JSON object into a string map, with values coerced by getString, so
   * {"id":5,"w":"320"} becomes {"id":"5","w":"320"}; null, empty or malformed input gives an empty
   * map.
   */
  public HashMap<String, String> string2Map(String paramJson) {
    HashMap localHashMap = new HashMap();
    try {
      if (!TextUtils.isEmpty(paramJson)) {
        JSONObject localJSONObject = new JSONObject(paramJson);
        JSONArray localJSONArray = localJSONObject.names();
        for (int i = 0; localJSONArray != null && i < localJSONArray.length(); i++)
          localHashMap.put(localJSONArray.getString(i), localJSONObject.getString(localJSONArray.getString(i)));
      }
    }
    catch (JSONException localJSONException) {
      localJSONException.printStackTrace();
    }
    return localHashMap;
  }
}
