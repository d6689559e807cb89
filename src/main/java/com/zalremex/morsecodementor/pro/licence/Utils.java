/*
 * Reads the version details of any installed package through the PackageManager. When the package
 * cannot be found it logs a warning and returns a fallback value, so callers never handle
 * NameNotFoundException.
 */
package com.zalremex.morsecodementor.pro.licence;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

public class Utils {

    /**
     * Determine the version name
     */
    public static String getVersionName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flags of 0 request only the basic package info, which already includes both version
            // fields.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (NameNotFoundException e) {
            Log.w(SharedConstants.TAG, "Couldn't get the version name", e);
            // Callers get this text instead of an exception, so it can appear in strings shown to
            // the user.
            return "Version Name Not Found";
        }
    }

    /**
     * Determine the build number
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            Log.w(SharedConstants.TAG, "Couldn't get the version name", e);
            // -1 is below any real version code, so threshold checks such as greater-than-5 fail
            // for a missing package.
            return -1;
        }
    }

    /**
     * Convenience method for building a String containing version name and version code
     */
    public static String getFullVersionInfo(Context context, String packageName) {
        // Queries the package twice; name "2" with code 2 gives "2_2", and a missing package gives
        // "Version Name Not Found_-1".
        return getVersionName(context, packageName) + "_" + getVersionCode(context, packageName);
    }
}
