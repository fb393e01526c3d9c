/*
 * Loads an ad configuration from JSON and answers lookups that turn a position name into concrete
 * ad placements. loadADConfig gathers raw JSON from a bundled asset file and from an XML prefs
 * file. createWithData then runs parseJson, which fills three lists: sources (each holding
 * placements), positions and strategies. A position names a strategy, the strategy lists sids, and
 * each sid is resolved by scanning the sources for a placement with that sid.
 * getPlacementByPosition adds a rate gate and an optional weighted choice among sids, while the
 * getPlacements overloads return every resolved placement in sid order.
 */
package com.brilavan.core.kinetic.config;

import android.content.Context;
import android.text.TextUtils;

import com.brilavan.core.common.utils.JSONUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * A config is handed out by createWithData only when all three lists parsed as non-empty arrays;
 * the fields stay public and mutable afterwards.
 */
public class ADConfig {

    /**
     * The three lists are final and the parse methods clear and refill them, so references
     * obtained through the getters keep pointing at the live contents.
     */
    public final ADSourceList adSources = new ADSourceList();
    public final ADPositionList adPositions = new ADPositionList();
    public final ADStrategysList strategys = new ADStrategysList();
    public boolean debug = false;
    public String md5;
    /**
     * Keeps "all" when the JSON has no userLabel key.
     */
    public String userLabel = "all";

    /**
     * Returns null for a null or empty string, or when parseJson reports false, so callers never
     * see a partially valid config.
     */
    public static ADConfig createWithData(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        } else {
            ADConfig adConfig = new ADConfig();
            if (adConfig.parseJson(data)) {
                return adConfig;
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the text of the first ConfigAD2 element found under the root of an XML prefs file in
     * the app's files directory. A missing file, malformed XML or absent element is swallowed and
     * yields null.
     */
    public static String readConfigFromPrefs(Context context) {
        String str = null;
        String absolutePath = context.getFilesDir().getAbsolutePath() + File.separator + "VigamePrefs.xml";
        File file = new File(absolutePath);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // Rejects any document carrying a DOCTYPE declaration; if the platform parser does not
            // know this feature, parsing proceeds without it.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // the platform parser may not support this feature
        }
        try {
            // item(0) gives null when no ConfigAD2 element exists, which the next check turns into
            // a null result.
            Element adNode = ((Element) factory.newDocumentBuilder().parse(new FileInputStream(file)).getDocumentElement().getElementsByTagName("ConfigAD2").item(0));
            if (adNode != null) {
                str = adNode.getTextContent();
            }
        } catch (Exception e) {
        }
        return str;
    }

    public static ADConfig loadADConfig(Context context) {
        ADConfig assetConfig = createWithData(readConfigFromAssets(context));
        // a debug config shipped in the assets takes precedence over the stored one
        if (assetConfig != null && assetConfig.debug) {
            return assetConfig;
        }
        // Otherwise a parsable stored config wins; when it is missing or invalid, the asset config
        // is returned, which may itself be null.
        ADConfig prefsConfig = createWithData(readConfigFromPrefs(context));
        return prefsConfig == null ? assetConfig : prefsConfig;
    }

    /**
     * Lists the asset root before opening, so a missing ConfigAD.json returns null instead of
     * throwing. It reads available() bytes in a single read and decodes them as UTF-8; an IO error
     * also gives null.
     */
    public static String readConfigFromAssets(Context context) {
        try {
            String[] list = context.getAssets().list("");
            boolean found = false;
            if (list != null) {
                for (String fileName : list) {
                    if (fileName.equals("ConfigAD.json")) {
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                InputStream stream = context.getAssets().open("ConfigAD.json");
                byte[] bytes = new byte[stream.available()];
                stream.read(bytes);
                stream.close();
                return new String(bytes, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only when adSources, adPositions and strategys all exist and each sub-parse
     * reports true, meaning each array is non-empty. debug, userLabel and md5 are read even when
     * the result is false. A JSONException, for example adPositions present but not an array,
     * skips every later step, so those fields keep their previous values.
     */
    public final boolean parseJson(String json) {
        boolean parseSources = false;
        boolean parsePositions = false;
        boolean parseStrategys = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Sources are parsed first; if a getJSONArray call throws here or on the next lines,
            // the lists after it are left untouched.
            parseSources = jsonObject.has("adSources") ? parseSources(jsonObject.getJSONArray("adSources")) : false;
            parsePositions = jsonObject.has("adPositions") ? parsePositions(jsonObject.getJSONArray("adPositions")) : false;
            parseStrategys = jsonObject.has("strategys") ? parseStrategys(jsonObject.getJSONArray("strategys")) : false;
            if (jsonObject.has("debug")) {
                // Any number other than 1, such as 0 or 2, sets debug to false; a non-numeric
                // value throws and ends parsing.
                this.debug = jsonObject.getInt("debug") == 1;
            }
            if (jsonObject.has("userLabel")) {
                this.userLabel = jsonObject.getString("userLabel");
            }
            if (jsonObject.has("md5")) {
                this.md5 = jsonObject.getString("md5");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parseSources && parsePositions && parseStrategys;
    }

    /**
     * Clears the list, then adds each element that parses. An element that is not an object is
     * logged and skipped. The result is true whenever the array has at least one element, however
     * many were kept, and false for an empty array, which makes parseJson fail.
     */
    public final boolean parsePositions(JSONArray jsonArray) {
        int i = 0;
        this.adPositions.clear();
        boolean hasItems = false;
        while (i < jsonArray.length()) {
            try {
                ADPosition position = new ADPosition();
                if (position.parse(jsonArray.getJSONObject(i))) {
                    this.adPositions.add(position);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            i++;
            hasItems = true;
        }
        if (jsonArray.length() > 0) {
            return true;
        }
        return hasItems;
    }

    /**
     * Same pattern for sources. Objects without a placements key parse to false and are dropped,
     * yet they still count toward a true result.
     */
    public final boolean parseSources(JSONArray jsonArray) {
        int i = 0;
        this.adSources.clear();
        boolean hasItems = false;
        while (i < jsonArray.length()) {
            try {
                ADSource source = new ADSource();
                if (source.parse(jsonArray.getJSONObject(i))) {
                    this.adSources.add(source);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            i++;
            hasItems = true;
        }
        if (jsonArray.length() > 0) {
            return true;
        }
        return hasItems;
    }

    /**
     * Same pattern for strategies. ADStrategy.parse always returns true, so every object element
     * is kept.
     */
    public final boolean parseStrategys(JSONArray jsonArray) {
        int i = 0;
        this.strategys.clear();
        boolean hasItems = false;
        while (i < jsonArray.length()) {
            try {
                ADStrategy strategy = new ADStrategy();
                if (strategy.parse(jsonArray.getJSONObject(i))) {
                    this.strategys.add(strategy);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            i++;
            hasItems = true;
        }
        if (jsonArray.length() > 0) {
            return true;
        }
        return hasItems;
    }

    public String getMd5() {
        return this.md5;
    }

    /**
     * Matches the source name ignoring case, and only the first matching source is searched. If
     * that source lacks the code, null is returned even when a later source with the same name
     * holds it. The code match also ignores case.
     */
    public Placement getPlacementByCode(String sourceName, String code) {
        if (this.adSources.size() <= 0 || TextUtils.isEmpty(sourceName) || TextUtils.isEmpty(code)) {
            return null;
        }
        for (int i = 0; i < this.adSources.size(); i++) {
            if (this.adSources.get(i) != null && ADSource.nameOf(this.adSources.get(i)).toLowerCase().equals(sourceName.toLowerCase())) {
                return this.adSources.get(i).getPlacementByCode(code);
            }
        }
        return null;
    }

    public Placement getPlacementByPosition(String positionName) {
        ADPosition adPosition = this.adPositions.getAdPosition(positionName);
        if (adPosition == null) {
            return null;
        }
        // Rate gate: Math.random() * 100 lies in [0, 100), so a rate of 100 always passes, 30
        // passes on about 30% of calls, and 0 passes only on an exact zero draw. A failed gate
        // returns null.
        if (ADPosition.rateOf(adPosition) >= Math.random() * 100.0d) {
            ADStrategy adStrategy = this.strategys.getADStrategy(ADPosition.strategyOf(adPosition));
            if (adStrategy == null) {
                return null;
            }
            int i = 0;
            // strategies named with "rate" pick a sid index weighted by their rates
            if (ADPosition.strategyOf(adPosition).contains("rate") && ADStrategy.ratesOf(adStrategy).size() > 0) {
                // Worked case: rates [20, 30, 50] sum to 100. A draw of 45.0 meets cumulative 20
                // (below 45), then 50 (at least 45), so index 1 is chosen. If all rates are 0 the
                // draw is 0 and index 0 is chosen.
                int sum = 0;
                for (int j = 0; j < ADStrategy.ratesOf(adStrategy).size(); j++) {
                    sum += ADStrategy.ratesOf(adStrategy).get(j).intValue();
                }
                double random = Math.random() * sum;
                sum = 0;
                for (int j = 0; j < ADStrategy.ratesOf(adStrategy).size(); j++) {
                    sum += ADStrategy.ratesOf(adStrategy).get(j).intValue();
                    if (sum >= random) {
                        i = j;
                        break;
                    }
                }
            }
            // When the strategy name lacks "rate", i stays 0 and the first sid is used. A weighted
            // index past the end of sids returns null. Sources are scanned in order and the first
            // one holding the sid (ignoring case) wins.
            if (ADStrategy.sidsOf(adStrategy).size() > i) {
                String sid = ADStrategy.sidsOf(adStrategy).get(i);
                for (int j = 0; j < this.adSources.size(); j++) {
                    if (this.adSources.get(j) != null && this.adSources.get(j).getPlacementBySid(sid) != null) {
                        return this.adSources.get(j).getPlacementBySid(sid);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns an empty list when the position or its strategy is unknown.
     */
    public ArrayList<Placement> getPlacements(String positionName) {
        ADPosition adPosition = this.adPositions.getAdPosition(positionName);
        ArrayList<Placement> arrayList = new ArrayList<>();
        if (adPosition == null) {
            return arrayList;
        }
        ADStrategy adStrategy = this.strategys.getADStrategy(ADPosition.strategyOf(adPosition));
        if (adStrategy == null) {
            return arrayList;
        }
        int i = 0;
        // Entries follow the strategy's sid order. A sid with no matching placement in any source
        // adds null, which the filtering overloads skip.
        while (i < ADStrategy.sidsOf(adStrategy).size()) {
            // Nothing is added when the source list is empty or its first entry is null, so the
            // result is then empty even for sids that exist.
            if (this.adSources.size() > 0 && this.adSources.get(0) != null) {
                Placement placement = null;
                for (int j = 0; j < this.adSources.size() && placement == null; j++) {
                    placement = this.adSources.get(j) == null ? null : this.adSources.get(j).getPlacementBySid(ADStrategy.sidsOf(adStrategy).get(i));
                }
                arrayList.add(placement);
            }
            i++;
        }
        return arrayList;
    }

    /**
     * Keeps non-null placements whose name matches, ignoring case. That name is the owning
     * source's name, copied in during parsing.
     */
    public ArrayList<Placement> getPlacements(String positionName, String name) {
        ArrayList<Placement> placements = getPlacements(positionName);
        ArrayList<Placement> arrayList = new ArrayList<>();
        for (int i = 0; i < placements.size(); i++) {
            if (placements.get(i) != null && Placement.nameOf(placements.get(i)).equalsIgnoreCase(name)) {
                arrayList.add(placements.get(i));
            }
        }
        return arrayList;
    }

    /**
     * Also requires the placement type to match, ignoring case.
     */
    public ArrayList<Placement> getPlacements(String positionName, String name, String type) {
        ArrayList<Placement> placements = getPlacements(positionName);
        ArrayList<Placement> arrayList = new ArrayList<>();
        for (int i = 0; i < placements.size(); i++) {
            if (placements.get(i) != null && Placement.nameOf(placements.get(i)).equalsIgnoreCase(name)
                    && Placement.typeOf(placements.get(i)).equalsIgnoreCase(type)) {
                arrayList.add(placements.get(i));
            }
        }
        return arrayList;
    }

    /**
     * Unlike getPlacementByCode, the source name must match exactly, case included. Returns null
     * when no source matches, and an empty list when one matches but the type is empty or has no
     * placements.
     */
    public ArrayList<Placement> getPlacementsByType(String sourceName, String type) {
        if (this.adSources.size() > 0) {
            for (int i = 0; i < this.adSources.size(); i++) {
                if (this.adSources.get(i) != null && ADSource.nameOf(this.adSources.get(i)).equals(sourceName)) {
                    return this.adSources.get(i).getPlacementsByType(type);
                }
            }
        }
        return null;
    }

    public ADPositionList getPositionList() {
        return this.adPositions;
    }

    public ADSourceList getSourceList() {
        return this.adSources;
    }

    public ADStrategysList getStrategysList() {
        return this.strategys;
    }

    public String getUserLabel() {
        return this.userLabel;
    }

    /**
     * One named ad slot. It names a strategy and carries a rate, used as a percentage by
     * getPlacementByPosition, which defaults to 100.
     */
    public static class ADPosition {
        public String name;
        public String strategy;
        public String type;
        /**
         * Stays null unless the JSON has an extraparam key. It becomes an empty map when that key
         * holds an empty object, or a non-object that makes getJSONObject throw after the map is
         * created.
         */
        public HashMap<String, String> extraParams = null;
        public int rate;
        /**
         * Flat string view of the position. Extraparam keys are written after the four fixed ones,
         * so an extra key such as rate overwrites the entry here but not the typed field.
         */
        public final HashMap<String, String> values = new HashMap<>();

        public static int rateOf(ADPosition position) {
            return position.rate;
        }

        public static String nameOf(ADPosition position) {
            return position.name;
        }

        public static String strategyOf(ADPosition position) {
            return position.strategy;
        }

        public HashMap<String, String> getExtraParams() {
            return this.extraParams;
        }

        public String getName() {
            return this.name;
        }

        public int getRate() {
            return this.rate;
        }

        public String getStrategy() {
            return this.strategy;
        }

        public String getType() {
            return this.type;
        }

        /**
         * Gives "" rather than null for a key that was never stored.
         */
        public String getValue(String key) {
            return this.values.containsKey(key) ? this.values.get(key) : "";
        }

        /**
         * Always returns true, so every object element in the adPositions array is kept.
         */
        public boolean parse(JSONObject jsonObject) {
            this.name = JSONUtils.getJSonValue(jsonObject, "name", "");
            this.type = JSONUtils.getJSonValue(jsonObject, "type", "");
            this.strategy = JSONUtils.getJSonValue(jsonObject, "strategy", "");
            this.rate = JSONUtils.getJSonValue(jsonObject, "rate", 100);
            this.values.put("name", this.name);
            this.values.put("type", this.type);
            this.values.put("strategy", this.strategy);
            this.values.put("rate", "" + this.rate);
            if (jsonObject.has("extraparam")) {
                try {
                    this.extraParams = new HashMap<>();
                    JSONObject extraObject = jsonObject.getJSONObject("extraparam");
                    JSONArray names = extraObject.names();
                    if (names != null) {
                        for (int i = 0; i < names.length(); i++) {
                            this.extraParams.put(names.getString(i), extraObject.getString(names.getString(i)));
                            this.values.put(names.getString(i), extraObject.getString(names.getString(i)));
                        }
                    } else {
                        return true;
                    }
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return true;
                }
            }
            return true;
        }
    }

    /**
     * One ad network account: credentials plus the placements it serves.
     */
    public static class ADSource {
        public final ArrayList<Placement> placements = new ArrayList<>();
        public String appid;
        public String appkey;
        public String name;

        public static String nameOf(ADSource source) {
            return source.name;
        }

        /**
         * Appends without clearing. Each placement takes this source's name before its own parse,
         * so name must already be set, which parse ensures by assigning it first.
         */
        public void parsePlacements(JSONArray jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                    Placement placement = new Placement();
                    Placement.setName(placement, name);
                    if (placement.parse(jsonObject)) {
                        this.placements.add(placement);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        public String getAppid() {
            return this.appid;
        }

        public String getAppkey() {
            return this.appkey;
        }

        public String getName() {
            return this.name;
        }

        /**
         * Returns the first placement whose code matches ignoring case, or null.
         */
        public Placement getPlacementByCode(String code) {
            if (this.placements.size() > 0) {
                for (int i = 0; i < this.placements.size(); i++) {
                    Placement placement = this.placements.get(i);
                    if (Placement.codeOf(placement).equalsIgnoreCase(code)) {
                        return placement;
                    }
                }
            }
            return null;
        }

        /**
         * The first match wins if several placements share a sid; this is the lookup every sid
         * resolution in ADConfig relies on.
         */
        public Placement getPlacementBySid(String sid) {
            if (this.placements.size() > 0) {
                for (int i = 0; i < this.placements.size(); i++) {
                    Placement placement = this.placements.get(i);
                    if (Placement.sidOf(placement).equalsIgnoreCase(sid)) {
                        return placement;
                    }
                }
            }
            return null;
        }

        /**
         * Only the first placement of the type; getPlacementsByType below returns all of them.
         */
        public Placement getPlacementByType(String type) {
            for (int i = 0; i < this.placements.size(); i++) {
                Placement placement = this.placements.get(i);
                if (Placement.typeOf(placement).equalsIgnoreCase(type)) {
                    return placement;
                }
            }
            return null;
        }

        public ArrayList<Placement> getPlacementsByType(String type) {
            ArrayList<Placement> arrayList = new ArrayList<>();
            if (!TextUtils.isEmpty(type)) {
                for (int i = 0; i < this.placements.size(); i++) {
                    Placement placement = this.placements.get(i);
                    if (Placement.typeOf(placement).equalsIgnoreCase(type)) {
                        arrayList.add(placement);
                    }
                }
            }
            return arrayList;
        }

        /**
         * Returns false only when the placements key is absent. A placements value that is not an
         * array still returns true, leaving no placements.
         */
        public boolean parse(JSONObject jsonObject) {
            this.name = JSONUtils.getJSonValue(jsonObject, "name", "");
            this.appid = JSONUtils.getJSonValue(jsonObject, "appid", "");
            this.appkey = JSONUtils.getJSonValue(jsonObject, "appkey", "");
            if (jsonObject.has("placements")) {
                try {
                    parsePlacements(jsonObject.getJSONArray("placements"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
            return false;
        }
    }

    /**
     * One ad unit. Its name is the owning source's name, not a value read from its JSON.
     */
    public static class Placement {
        public String code;
        public int ecpm;
        public String name;
        public int priority;
        public String sid;
        public String type;
        public String unitid;

        public static String codeOf(Placement placement) {
            return placement.code;
        }

        public static String nameOf(Placement placement) {
            return placement.name;
        }

        /**
         * Returns the name it assigned.
         */
        public static String setName(Placement placement, String name) {
            placement.name = name;
            return name;
        }

        public static String sidOf(Placement placement) {
            return placement.sid;
        }

        public static String typeOf(Placement placement) {
            return placement.type;
        }

        public String getCode() {
            return this.code;
        }

        public int getEcpm() {
            return this.ecpm;
        }

        public String getName() {
            return this.name;
        }

        public int getPriority() {
            return this.priority;
        }

        public String getSid() {
            return this.sid;
        }

        public String getType() {
            return this.type;
        }

        public String getUnitid() {
            return this.unitid;
        }

        /**
         * priority and ecpm fall back to -1 when absent. The method always returns true, so every
         * object element is kept.
         */
        public boolean parse(JSONObject jsonObject) {
            this.code = JSONUtils.getJSonValue(jsonObject, "code", "");
            this.type = JSONUtils.getJSonValue(jsonObject, "type", "");
            this.unitid = JSONUtils.getJSonValue(jsonObject, "unitid", "");
            this.sid = JSONUtils.getJSonValue(jsonObject, "sid", "");
            this.priority = JSONUtils.getJSonValue(jsonObject, "priority", -1);
            this.ecpm = JSONUtils.getJSonValue(jsonObject, "ecpm", -1);
            return true;
        }
    }

    /**
     * An inner, non-static class, so each instance belongs to an enclosing ADConfig. The lookup
     * returns the first name match ignoring case, or null.
     */
    public class ADPositionList extends ArrayList<ADPosition> {

        public ADPosition getAdPosition(String name) {
            for (int i = 0; i < size(); i++) {
                ADPosition position = get(i);
                if (ADPosition.nameOf(position).equalsIgnoreCase(name)) {
                    return position;
                }
            }
            return null;
        }
    }

    /**
     * Returns the first source whose name matches ignoring case, or null.
     */
    public static class ADSourceList extends ArrayList<ADSource> {

        public ADSource getAdSource(String name) {
            for (int i = 0; i < size(); i++) {
                ADSource source = get(i);
                if (ADSource.nameOf(source).equalsIgnoreCase(name)) {
                    return source;
                }
            }
            return null;
        }
    }

    public static class ADStrategysList extends ArrayList<ADStrategy> {

        /**
         * Returns the first strategy whose name matches ignoring case, or null; positions refer to
         * strategies through this name.
         */
        public ADStrategy getADStrategy(String name) {
            for (int i = 0; i < size(); i++) {
                ADStrategy strategy = get(i);
                if (ADStrategy.nameOf(strategy).equalsIgnoreCase(name)) {
                    return strategy;
                }
            }
            return null;
        }
    }

    /**
     * An ordered list of sids, plus optional rates matched to sids by index for the weighted pick
     * in getPlacementByPosition.
     */
    public static class ADStrategy {
        public final ArrayList<Integer> rates = new ArrayList<>();
        public final ArrayList<String> sids = new ArrayList<>();
        public String name;

        public static ArrayList<String> sidsOf(ADStrategy strategy) {
            return strategy.sids;
        }

        public static ArrayList<Integer> ratesOf(ADStrategy strategy) {
            return strategy.rates;
        }

        public static String nameOf(ADStrategy strategy) {
            return strategy.name;
        }

        public String getName() {
            return this.name;
        }

        public ArrayList<Integer> getRates() {
            return this.rates;
        }

        public ArrayList<String> getSids() {
            return this.sids;
        }

        /**
         * A missing or non-array sids value is logged and leaves sids empty, yet still returns
         * true. A bad rate element stops reading further rates but keeps the earlier ones. Values
         * are appended, so parse is meant for a fresh instance.
         */
        public boolean parse(JSONObject jsonObject) {
            this.name = JSONUtils.getJSonValue(jsonObject, "name", "");
            try {
                JSONArray sidArray = jsonObject.getJSONArray("sids");
                for (int i = 0; i < sidArray.length(); i++) {
                    this.sids.add(sidArray.getString(i));
                }
                if (jsonObject.has("rates")) {
                    JSONArray rateArray = jsonObject.getJSONArray("rates");
                    for (int i = 0; i < rateArray.length(); i++) {
                        this.rates.add(Integer.valueOf(rateArray.getInt(i)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
    }
}
