package com.brilavan.host;

import com.brilavan.ad.common.ADDefine;
import com.brilavan.ad.common.ADManagerNative;
import com.brilavan.core.kinetic.config.ADConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the ad part of the host game's native core (the absent native library): the
 * plainest Java bodies for the ADNative natives (ShadowADNative), so that an ad runs through the
 * Java code. Positions, strategies and placements come from the sample ConfigAD2 of NativeHost; a
 * load takes the first placement of the position's strategy and hands its param to
 * ADManagerNative, and the item's status is recorded as the Java side reports it. Natives that only
 * tell the game something are logged through NativeHost. HostReset clears the records. A source's
 * first load points the ad stand-ins' pictures at AdPictureHost.
 */
public final class AdHost {
    static Map<Integer, JSONObject> items;
    static Set<String> loadedSources;
    static int nextId;

    private AdHost() {
    }

    static synchronized Map<Integer, JSONObject> items() {
        if (items == null) {
            items = new LinkedHashMap<>();
            loadedSources = new HashSet<>();
        }
        return items;
    }

    static ADConfig config() {
        return ADConfig.createWithData(NativeHost.adCfg);
    }

    static ADConfig.ADPosition position(String name) {
        return config().getPositionList().getAdPosition(name);
    }

    public static int loadAD(String positionName) {
        ADConfig config = config();
        ADConfig.ADPosition position = config.getPositionList().getAdPosition(positionName);
        if (position == null) {
            return ADDefine.ERR_NO_POSITION;
        }
        ADConfig.ADStrategy strategy = config.getStrategysList().getADStrategy(position.getStrategy());
        if (strategy == null || strategy.getSids().isEmpty()) {
            return ADDefine.ERR_SID_ENABLE;
        }
        ADConfig.ADSource source = null;
        ADConfig.Placement placement = null;
        for (ADConfig.ADSource s : config.getSourceList()) {
            placement = s.getPlacementBySid(strategy.getSids().get(0));
            if (placement != null) {
                source = s;
                break;
            }
        }
        if (placement == null) {
            return ADDefine.ERR_PLACEMENT_ERR;
        }
        JSONObject item = new JSONObject();
        synchronized (AdHost.class) {
            if (find(positionName, "1") != null) {
                return ADDefine.ERR_LOADING;
            }
            try {
                if (position.getExtraParams() != null) {
                    for (Map.Entry<String, String> e : position.getExtraParams().entrySet()) {
                        item.put(e.getKey(), e.getValue());
                    }
                }
                nextId++;
                item.put("id", "" + nextId).put("sessionId", "" + nextId).put("status", "1")
                        .put("code", placement.getCode()).put("agent", source.getName()).put("sid", placement.getSid())
                        .put("type", placement.getType()).put("openType", position.getType())
                        .put("positionName", position.getName()).put("strategyName", strategy.getName())
                        .put("ecpm", "" + placement.getEcpm());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            items().put(item.optInt("id"), item);
        }
        if (addSource(source.getName())) {
            AdPictureHost.point();
            ADManagerNative.loadAdSource("{\"name\":" + JSONObject.quote(source.getName()) + ",\"appid\":"
                    + JSONObject.quote(source.getAppid()) + ",\"appkey\":" + JSONObject.quote(source.getAppkey()) + "}");
        }
        ADManagerNative.loadAd(item.toString());
        return item.optInt("sessionId");
    }

    static synchronized boolean addSource(String name) {
        items();
        return loadedSources.add(name);
    }

    /** The first item of the position whose status is one of the given ones, or null. */
    static synchronized JSONObject find(String positionName, String... statuses) {
        for (JSONObject item : items().values()) {
            if (item.optString("positionName").equalsIgnoreCase(positionName)) {
                for (String status : statuses) {
                    if (status.equals(item.optString("status"))) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    public static void setSourceItemStatus(int id, int status) {
        JSONObject item;
        boolean loadEnded;
        synchronized (AdHost.class) {
            item = items().get(id);
            if (item == null) {
                return;
            }
            String before = item.optString("status");
            loadEnded = (status == 3 || status == 4) && ("1".equals(before) || "2".equals(before));
            try {
                item.put("status", "" + status);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        if (loadEnded) {
            ADManagerNative.onLoadEnd(item.optInt("sessionId"), item.toString());
        }
    }

    public static void setLockStatus(int id, int lockStatus) {
        synchronized (AdHost.class) {
            JSONObject item = items().get(id);
            if (item != null) {
                try {
                    item.put("lockStatus", "" + lockStatus);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static String getADCache(String positionName) {
        JSONObject item = find(positionName, "3");
        return item == null ? "" : item.toString();
    }

    public static boolean isADReady(String positionName) {
        return find(positionName, "3") != null;
    }

    public static boolean isAdOpen(String positionName) {
        return find(positionName, "5", "6") != null;
    }

    public static boolean isAdPositionExist(String positionName) {
        return position(positionName) != null;
    }

    public static String getPositionType(String positionName) {
        ADConfig.ADPosition position = position(positionName);
        return position == null ? "" : position.getType();
    }

    public static String getStrategyName(String positionName) {
        ADConfig.ADPosition position = position(positionName);
        return position == null ? "" : position.getStrategy();
    }

    public static void closeAD(String positionName) {
        JSONObject item = find(positionName, "5", "6");
        if (item != null) {
            ADManagerNative.closeAd(item.toString());
        }
    }

    public static void loadAllAD() {
        for (ADConfig.ADPosition position : config().getPositionList()) {
            loadAD(position.getName());
        }
    }
}
