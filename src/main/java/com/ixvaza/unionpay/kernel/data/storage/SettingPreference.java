/*
 * Static accessors for app-wide settings kept in the key-value store inherited from
 * BasePreference. The location and channel values are also held in memory in Constant.Cache
 * fields. Their setters turn null into "", write the cache, and persist only non-empty values.
 * Their getters return the cached value and fall back to the stored one when the cache is empty,
 * as after a process restart. Other settings go straight to the store, with lists and the user
 * config saved as Gson JSON strings and parsed into new objects on each read.
 */
package com.ixvaza.unionpay.kernel.data.storage;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvaza.unionpay.component.AppContext;
import com.ixvaza.unionpay.component.common.Constant;
import com.ixvaza.unionpay.component.common.NetConfig;
import com.ixvaza.unionpay.component.common.base.BasePreference;
import com.ixvaza.unionpay.component.util.NetworkUtils;
import com.ixvaza.unionpay.component.util.ValidateUtils;
import com.ixvaza.unionpay.kernel.data.storage.bean.CityBean;
import com.ixvaza.unionpay.kernel.data.storage.bean.FunctionMenu;
import com.ixvaza.unionpay.kernel.data.storage.bean.Insurance;
import com.ixvaza.unionpay.kernel.data.storage.bean.UserConfig;

import java.util.ArrayList;
import java.util.List;

public class SettingPreference extends BasePreference {

    /**
     * 保存城市
     */
    public static void setCity(String value) {
        // Example: setCity("A") leaves both cache and store at "A". A later setCity(null) empties
        // the cache but keeps "A" stored, so getCity still returns "A". An empty value therefore
        // never erases the persisted city.
        Constant.Cache.city = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constant.Cache.city)) {
            put("city", Constant.Cache.city);
        }
    }

    public static String getCity() {
        String value = Constant.Cache.city;
        // The cast expects the stored "city" entry to be a String; with no entry the default "" is
        // returned.
        return TextUtils.isEmpty(value) ? (String) get("city", "") : value;
    }

    /**
     * 保存省份
     */
    public static void setProvince(String value) {
        Constant.Cache.province = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constant.Cache.province)) {
            put("province", Constant.Cache.province);
        }
    }

    public static String getProvince() {
        String value = Constant.Cache.province;
        return TextUtils.isEmpty(value) ? (String) get("province", "") : value;
    }

    /**
     * 保存区/县
     */
    public static void setDistrict(String value) {
        Constant.Cache.district = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constant.Cache.district)) {
            put("district", Constant.Cache.district);
        }
    }

    public static String getDistrict() {
        String value = Constant.Cache.district;
        return TextUtils.isEmpty(value) ? (String) get("district", "") : value;
    }

    public static String getAddress() {
        final String value = Constant.Cache.address;
        // Unlike the other location getters, this returns fixed placeholder text rather than ""
        // when no address is stored.
        return TextUtils.isEmpty(value) ? (String) get("address", "未获取到位置") : value;
    }

    public static void setAddress(String value) {
        Constant.Cache.address = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constant.Cache.address)) {
            put("address", Constant.Cache.address);
        }
    }

    public static String getLatitude() {
        String value = Constant.Cache.latitude;
        return TextUtils.isEmpty(value) ? (String) get("latitude", "") : value;
    }

    public static void setLatitude(String value) {
        Constant.Cache.latitude = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constant.Cache.latitude)) {
            put("latitude", Constant.Cache.latitude);
        }
    }

    public static String getLongitude() {
        String value = Constant.Cache.longitude;
        return TextUtils.isEmpty(value) ? (String) get("longitude", "") : value;
    }

    public static void setLongitude(String value) {
        Constant.Cache.longitude = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constant.Cache.longitude)) {
            put("longitude", Constant.Cache.longitude);
        }
    }

    public static boolean getOpenLogPrint() {
        return (boolean) get("is_open_log", false);
    }

    public static void setOpenLogPrint(boolean value) {
        put("is_open_log", value);
    }

    public static String getChannel() {
        String value = Constant.Cache.channel;

        // Java evaluates the default argument first, so NetworkUtils.getChannel runs whenever the
        // cache is empty, even when a stored channel exists and is the value returned.
        return TextUtils.isEmpty(value) ? (String) get("channel", NetworkUtils.getChannel(AppContext.getContext())) : value;
    }

    public static void setChannel(String value) {
        Constant.Cache.channel = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constant.Cache.channel)) {
            put("channel", Constant.Cache.channel);
        }
    }

    public static String getString(String key) {
        return (String) get(key, "");
    }

    /**
     * 通过key 保存数据
     *
     * @param key   保存的key
     * @param value 保存的value
     */
    public static void saveString(String key, String value) {
        put(key, value);
    }

    public static void setDay(String key, String day) {
        // Keys get a "day_" prefix, so setDay("x", ...) writes "day_x" and getSaveDay("x") reads
        // the same entry.
        put("day_" + key, day);
    }

    public static String getSaveDay(String key) {
        return (String) get("day_" + key, "");
    }

    /**
     * 保存小额金额
     */
    public static void setSmallAmount(Double value) {
        // The Double is converted to a Float through its decimal text, so precision drops to float
        // range. A null value becomes the text "null", and Float.parseFloat throws
        // NumberFormatException.
        put("smallAmount", Float.parseFloat(String.valueOf(value)));
    }

    public static Double getSmallAmount() {
        // The Float is turned back into a Double through its text, so 0.1 stored as 0.1f comes
        // back as 0.1 rather than the widened 0.10000000149011612. With nothing stored the result
        // is 0.0.
        return Double.valueOf(String.valueOf((Float) get("smallAmount", 0f)));
    }

    public static NetConfig.Environment getCurrentEnv() {
        // An empty or unknown stored name matches no enum constant, so the loop falls through to
        // NetConfig.defaultEnvironment.
        String name = (String) get("current_env", "");
        if (name != null) {
            for (NetConfig.Environment environment : NetConfig.Environment.values()) {
                if (environment.name().equals(name)) {
                    return environment;
                }
            }
        }
        return NetConfig.defaultEnvironment;
    }

    public static void setCurrentEnv(NetConfig.Environment environment) {
        // Stores the constant's name, which is what getCurrentEnv compares against; a null
        // environment throws NullPointerException here.
        put("current_env", environment.name());
    }

    public static ArrayList<CityBean> getCityList() {
        String config = (String) get("basics_city_datas", "");
        // An empty stored string gives a new empty list rather than null, so callers can iterate
        // without a null check.
        if (ValidateUtils.isEmpty2(config)) {
            return new ArrayList<>();
        } else {
            // The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
            // CityBean objects instead of generic maps.
            return new Gson().fromJson(config, new TypeToken<List<CityBean>>() {
            }.getType());
        }
    }

    public static void putCityList(List<CityBean> list) {
        put("basics_city_datas", new Gson().toJson(list));
    }

    public static boolean isShowNoviceGuide() {
        // Defaults to false and becomes true once showNoviceGuide runs; nothing in this class sets
        // it back to false.
        return (boolean) get("novice_guide", false);
    }

    public static void showNoviceGuide() {
        put("novice_guide", true);
    }

    public static boolean isShowPolicyDialog() {
        // Same one-way flag pattern as the novice guide: false until showPolicyDialog stores true.
        return (boolean) get("policy_dialog", false);
    }

    public static void showPolicyDialog() {
        put("policy_dialog", true);
    }

    public static UserConfig getUserConfig() {
        String config = (String) get("user_config", "");
        if (ValidateUtils.isEmpty2(config)) {
            return new UserConfig();
        } else {
            return new Gson().fromJson(config, UserConfig.class);
        }
    }

    public static void setUserConfig(UserConfig config) {
        if (config == null) {
            // Storing "" for null means the next getUserConfig call returns a fresh default
            // UserConfig.
            put("user_config", "");
        } else {
            put("user_config", new Gson().toJson(config));
        }
    }

    public static boolean getWelfareSwitch() {
        // Unlike the other flags here, this switch reads as true when it was never set.
        return (boolean) get("key_welfare_switch", true);
    }

    public static void setWelfareSwitch(boolean isWelfareSwitch) {
        put("key_welfare_switch", isWelfareSwitch);
    }

    /**
     * Each call parses the stored JSON again, so the returned list is a separate object, and
     * changes to it persist only after setFunctionDate is called.
     */
    public static List<FunctionMenu> getFunctionDate() {
        String config = (String) get("function_menu_data", "");
        if (ValidateUtils.isEmpty2(config)) {
            return new ArrayList<>();
        } else {
            return new Gson().fromJson(config, new TypeToken<List<FunctionMenu>>() {
            }.getType());
        }
    }

    public static void setFunctionDate(List<FunctionMenu> functionList) {
        put("function_menu_data", new Gson().toJson(functionList));
    }

    public static List<Insurance> getInsuranceDate() {
        String config = (String) get("insurance_data", "");
        if (ValidateUtils.isEmpty2(config)) {
            return new ArrayList<>();
        } else {
            return new Gson().fromJson(config, new TypeToken<List<Insurance>>() {
            }.getType());
        }
    }

    public static void setInsuranceDate(List<Insurance> insuranceDate) {
        put("insurance_data", new Gson().toJson(insuranceDate));
    }
}
