/*
 * Static accessors for the logged-in user's data in the BasePreference store: token, phone,
 * passwords, name, UID, a serialized User object and a few per-user flags. Login state depends
 * only on the token. The status helpers read fields of the stored User, which getUser always
 * returns as a non-null object. clearUserInfo is the logout path: it removes the session keys and
 * resets the gesture setting.
 */
package com.ixvaza.unionpay.kernel.data.storage;

import android.text.TextUtils;

import com.ixvaza.unionpay.component.common.base.BasePreference;
import com.ixvaza.unionpay.kernel.data.storage.bean.User;

public class UserPreference extends BasePreference {

    public static String getToken() {
        return (String) get("TOKEN", "");
    }

    public static void putToken(String token) {
        put("TOKEN", token);
    }

    public static String getPhone() {
        return (String) get("user_phone", "");
    }

    public static void putPhone(String phone) {
        put("user_phone", phone);
    }
    public static String getPwd() {
        return (String) get("user_pwd", "");
    }

    public static void putPwd(String pwd) {
        put("user_pwd", pwd);
    }
    public static String getLoginPwd() {
        return (String) get("login_password", "");
    }

    public static void putLoginPwd(String pwd) {
        put("login_password", pwd);
    }
    public static String getUserName() {
        return (String) get("user_name", "");
    }

    public static void putUserName(String userName) {
        put("user_name", userName);
    }

    public static String getUID() {
        return (String) get("UID", "");
    }

    public static void putUID(String UID) {
        put("UID", UID);
    }

    public static User getUser() {
        try {
            // A missing entry, or any exception while reading or casting the stored object, yields
            // an empty User, so this method never returns null.
            User user = (User) getSerialize("user", User.class);
            return user == null ? new User() : user;
        } catch (Exception e) {
            e.printStackTrace();
            return new User();
        }
    }

    public static void putUser(User user) {
        try {
            // Write errors are only printed, so the caller gets no sign that the user was not
            // saved.
            putSerialize("user", user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also removes keys that this class never writes (login_account, AccountList). Removing
     * collection_delay_guarantee_switch makes isOpenCollectionDelay fall back to its default of
     * off.
     */
    public static void clearUserInfo() {
        remove("TOKEN");
        remove("login_account");
        remove("login_password");
        remove("user_name");
        remove("user_phone");
        remove("UID");
        remove("AccountList");
        remove("user");
        remove("collection_delay_guarantee_switch");
        // The gesture flag is set to false rather than removed; its default is also false, so
        // reads give the same result either way.
        setSettingGesture(false);
    }

    public static boolean isLogin() {
        // Only a non-empty token counts as logged in; the token is read from the store twice.
        return !TextUtils.isEmpty(getToken()) && getToken() != null;
    }

    public static boolean isAuthReal() {
        // True when the stored User's merStatus is 0 or 5. Each getUser call deserializes the User
        // again, so one check can read it up to three times.
        User user = getUser();
        if (user == null) {
            return false;
        } else {
            return (getUser().getMerStatus() == 0 || getUser().getMerStatus() == 5);
        }
    }

    /**
     * 是否可以进行认证
     */
    public static boolean isAuthRealIn() {
        User user = getUser();
        if (user == null) {
            return false;
        } else {
            // Same as isAuthReal but also accepts merStatus 3, the value isAuditIng tests for.
            return (getUser().getMerStatus() == 0 || getUser().getMerStatus() == 3 || getUser().getMerStatus() == 5);
        }
    }

    /**
     * 是否 认证失败
     */
    public static boolean isAuditFail() {
        User user = getUser();
        if (user == null) {
            return false;
        } else {
            // True only when merStatus is 4.
            return (getUser().getMerStatus() == 4);
        }
    }

    /**
     * 是否  认证中
     */
    public static boolean isAuditIng() {
        User user = getUser();
        if (user == null) {
            return false;
        } else {
            return (getUser().getMerStatus() == 3);
        }
    }

    /**
     * 是否  认证信用卡
     */
    public static boolean isAuthCard() {
        User user = getUser();
        if (user == null) {
            return false;
        } else {
            // True only when creditCard equals 2.
            return (getUser().getCreditCard() == 2);
        }
    }
    /**
     * 是否  绑定设备
     */
    public static boolean isBindDevice() {
        User user = getUser();
        if (user == null) {
            return false;
        } else {

            // A null posCount counts as 0, so only a positive count means a bound device.
            return (getUser().getPosCount() == null?0:getUser().getPosCount())>0;
        }
    }

    public static void addVersionCode() {
        // Stores the fixed value 16. isVersionChanged compares against the same literal, so the
        // two must change together.
        put("old_app_version", 16);
    }

    public static boolean isVersionChanged() {
        int versionCode = (int) get("old_app_version", 0);
        // 0 is the default when nothing has been stored, so a first run reports a change. After
        // addVersionCode the result stays false until the literal changes.
        if (versionCode == 0) {
            return true;
        } else {
            return versionCode != 16;
        }
    }

    public static void saveString(String key, String value){
        put(key, value);
    }
    public static String getString(String key){
        return (String) get(key, "");
    }
    /**
     * 是否开启收款延保
     */
    public static boolean isOpenCollectionDelay() {
        // The switch is stored as an int, 2 for on and 1 for off; with no entry, the default 1
        // reads as off.
        return (int) get("collection_delay_guarantee_switch", 1) == 2;
    }

    /**
     * 设置是否开启收款延保
     */
    public static void setOpenCollectionDelay(boolean isOpenCollectionDelay) {
        put("collection_delay_guarantee_switch",isOpenCollectionDelay?2:1);
    }


    public static boolean getSettingGesture() {
        // Existing values are stored under this exact key spelling, so changing it would make them
        // unreadable and reset the flag to false.
        return (boolean) get("setting_gessture", false);
    }

    public static void setSettingGesture(boolean settingGesture) {
        put("setting_gessture", settingGesture);
    }
}
