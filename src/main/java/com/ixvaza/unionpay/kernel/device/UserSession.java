/*
 * Holds the user's login data in UserPreference and ends the app. A lazily built single instance
 * offers saving the phone, user and token, clearing them, and an exit that finishes all activities
 * and then stops the process.
 */
package com.ixvaza.unionpay.kernel.device;

import android.app.ActivityManager;
import android.content.Context;

import com.ixvaza.unionpay.component.AppContext;
import com.ixvaza.unionpay.component.util.ActivityStack;
import com.ixvaza.unionpay.kernel.data.storage.UserPreference;
import com.ixvaza.unionpay.kernel.data.storage.bean.User;

public class UserSession {

    private static UserSession instance = null;

    public static UserSession getInstance() {
        if (instance == null) {
            // Double-checked creation locks on ActivityStack.class, so only one instance is built
            // under concurrent calls.
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    public void saveUser(User user) {
        // An exception stops the remaining puts, but those already done stay stored.
        try {
            UserPreference.putPhone(user.getLinkPhone());
            UserPreference.putUser(user);
            UserPreference.putToken(user.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 清除本地储存的用户信息，不杀进程
     */
    public void clearUser() {
        UserPreference.clearUserInfo();
    }

    /**
     * 退出程序时调用：关闭所有的Activity，并杀掉整个应用进程。
     */
    public void exit() {
        try {
            Context context = AppContext.getContext().getApplicationContext();
            // Activities are finished before the process is killed so each can close first.
            ActivityStack.getInstance().finishAll();
            // 杀死该应用进程
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            mActivityManager.killBackgroundProcesses(context.getPackageName());
            // Any exception on the way is swallowed and exit simply returns.
            System.exit(0);
        } catch (Exception e) {

        }
    }
}
