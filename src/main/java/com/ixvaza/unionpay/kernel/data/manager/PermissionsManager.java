/*
 * Finds the Android runtime permissions the app lacks and asks for them in one system dialog. It
 * also offers helpers to check or request a single permission. getPersimmions runs only on API 23
 * or higher. It queues the two location permissions whenever they are missing, and passes the rest
 * through addPermission, which queues a missing permission only when the system says no rationale
 * is due. All queued permissions are requested together under request code 127, and the answer
 * arrives in the activity's permission-result callback.
 */
package com.ixvaza.unionpay.kernel.data.manager;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class PermissionsManager {

    private static String permissionInfo;
    /**
     * Request code for every requestPermissions call in this class, so the activity's result
     * callback can recognise the reply by the value 127.
     */
    private static final int SDK_PERMISSION_REQUEST = 127;
    /**
     * Compared against Build.VERSION.SDK_INT as the runtime-permission cutoff. It is a mutable
     * public static, so changing it moves the gate in both getPersimmions and checkPermissions.
     */
    public static int VERSION_CODES_M = 23;

    /**
     * Returns true when the permission is already granted or when a rationale should be shown, and
     * in those cases leaves the list unchanged. A missing permission with no rationale due is
     * appended and the method returns false. Example: CAMERA is not granted and the user declined
     * it earlier, so a rationale is due, the method returns true, and getPersimmions adds a Deny
     * line instead of requesting CAMERA.
     */
    @TargetApi(23)
    private static boolean addPermission(Activity activity,ArrayList<String> permissionsList, String permission) {
        if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)){
                return true;
            }else{
                permissionsList.add(permission);
                return false;
            }

        }else{
            return true;
        }
    }

    /**
     * 检查并申请权限
     */
    @TargetApi(23)
    public static void getPersimmions(Activity activity) {
        // Below the cutoff nothing is checked or requested, because Android grants these
        // permissions at install time there.
        if (android.os.Build.VERSION.SDK_INT >= VERSION_CODES_M) {
            ArrayList<String> permissions = new ArrayList<>();

            // Location permissions bypass addPermission, so each one is queued whenever it is
            // missing, even if a rationale is due.
            if (ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            // For each permission below, a true result (already granted or rationale due) appends
            // a line to the static permissionInfo text instead of queuing a request.
            if (addPermission(activity,permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }

            if (addPermission(activity,permissions, Manifest.permission.READ_PHONE_STATE)) {
                permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
            }
            if (addPermission(activity,permissions, Manifest.permission.CAMERA)) {
                permissionInfo += "android.permission.CAMERA Deny \n";
            }
            if (addPermission(activity,permissions, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionInfo += "android.permission.READ_EXTERNAL_STORAGE Deny \n";
            }
            if (addPermission(activity,permissions, Manifest.permission.ACCESS_NETWORK_STATE)) {
                permissionInfo += "android.permission.ACCESS_NETWORK_STATE Deny \n";
            }
            if (addPermission(activity,permissions, Manifest.permission.CHANGE_WIFI_STATE)) {
                permissionInfo += "android.permission.CHANGE_WIFI_STATE Deny \n";
            }
            if (addPermission(activity,permissions, Manifest.permission.ACCESS_WIFI_STATE)) {
                permissionInfo += "android.permission.ACCESS_WIFI_STATE Deny \n";
            }
            if (addPermission(activity,permissions, Manifest.permission.WRITE_SETTINGS)) {
                permissionInfo += "android.permission.WRITE_SETTINGS Deny \n";
            }
            // This permission is passed as a literal string rather than a Manifest constant.
            if (addPermission(activity,permissions, "android.permission.WRITE_APN_SETTINGS")) {
                permissionInfo += "android.permission.WRITE_APN_SETTINGS Deny \n";
            }

            // The size check skips the system dialog when nothing was queued.
            if (permissions.size() > 0) {
                ActivityCompat.requestPermissions(activity,permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }
    }

    /**
     * 检查权限
     */
    public boolean checkPermissions(Activity mActivity,String permission) {
        // Returns true below API 23 or when the permission is granted. When it is not granted,
        // both branches return false, so callers cannot tell whether a rationale is due.
        if (Build.VERSION.SDK_INT >= VERSION_CODES_M && ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,permission)) {
                return false;
            }
            return false;
        }
        return true;
    }
    /**
     * Asks for one permission without any SDK or grant check, reusing request code 127.
     */
    public void requestPermissions(Activity mActivity,String permission) {
        ActivityCompat.requestPermissions(mActivity, new String[]{permission},
                SDK_PERMISSION_REQUEST);
    }


}
