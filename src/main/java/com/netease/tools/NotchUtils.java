/*
 * Tells Unity whether the screen has a notch, in two ways. IsSureNotch reads the platform
 * DisplayCutout on Android P and later. IsManufactoryNotch runs a vendor-specific probe chosen
 * from a manufacturer name. Both public methods wrap the internal checks, so any exception, such
 * as a missing window or a missing reflected class, becomes false. The vendor probes use system
 * features or hidden classes found only on those vendors' builds, and each returns false when the
 * probe is absent or fails.
 */
package com.netease.tools;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class NotchUtils {
    
    public static final String TAG = "Unity";

    public static boolean IsSureNotch() {
        try {
            return IsSureNotchInternal();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean IsSureNotchInternal() {
        // Android P 以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.d(TAG, "!!! Build.VERSION.SDK_INT >= P");
            // If the decor view is not yet attached, getRootWindowInsets yields null, and the
            // resulting exception becomes false in IsSureNotch.
            DisplayCutout displayCutout = UnityPlayer.currentActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout == null) {
                return false;
            } else {
                int safeInsetLeft = displayCutout.getSafeInsetLeft();
                int safeInsetRight = displayCutout.getSafeInsetRight();
                // Only the left and right insets count, so a cutout reporting safeInsetTop 80 with
                // left and right both 0 gives false.
                if (safeInsetLeft == 0 && safeInsetRight == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        // Android P 以下
        Log.d(TAG, "!!! Build.VERSION.SDK_INT < P");
        // Devices below P always report no notch on this path.
        return false;
    }
    
    public static boolean IsManufactoryNotch(String manufactoryName) {
        try {
            return IsManufactoryNotchInternal(manufactoryName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    private static boolean IsManufactoryNotchInternal(String manufactoryName) {
        // Lowercasing makes the match case-insensitive, and a null name throws, which becomes
        // false. Matching is by substring in a fixed order, so a name containing two vendor words
        // uses the first one checked.
        manufactoryName = manufactoryName.toLowerCase();
        if (manufactoryName.contains("oppo")) {
            return hasNotchInOppo(UnityPlayer.currentActivity);
        }
        if (manufactoryName.contains("vivo")) {
            return hasNotchInVivo(UnityPlayer.currentActivity);
        }
        if (manufactoryName.contains("huawei")) {
            return hasNotchInHuawei(UnityPlayer.currentActivity);
        }
        if (manufactoryName.contains("xiaomi")) {
            return hasNotchInXiaomi(UnityPlayer.currentActivity);
        }
        // Any other manufacturer is reported as having no notch.
        return false;
    }

    // OPPO
    private static boolean hasNotchInOppo(Context context) {
        // Plain system-feature lookup, with no reflection involved.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    // VIVO
    private static boolean hasNotchInVivo(Context context) {
        boolean ret = false;
        try {
            // Loads a hidden platform class by name; on other builds this throws and the result
            // stays false.
            Class FtFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method[] mthds = FtFeature.getDeclaredMethods();
            if (mthds != null) {
                for (int i = 0; i < mthds.length; i++) {
                    Method mtd = mthds[i];
                    // Takes the first declared method with this name, compared ignoring case, and
                    // calls it statically with the constant argument. If no method matches, the
                    // result stays false.
                    if (mtd.getName().equalsIgnoreCase("isFeatureSupport")) {
                        ret = (boolean) mtd.invoke(FtFeature, 0x20);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    // Huawei
    private static boolean hasNotchInHuawei(Context context) {
        boolean ret = false;
        try {
            Class HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // hasNotchInScreen is static, so the class object passed as receiver is ignored.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    // Xiaomi
    private static boolean hasNotchInXiaomi(Context context) {
        boolean ret = false;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method getInt = SystemProperties.getMethod("getInt", String.class, Integer.TYPE);
            // Reads a system property through the hidden SystemProperties.getInt, which defaults
            // to 0 when the property is unset, so only the exact value 1 means a notch.
            int result = (int) getInt.invoke(SystemProperties, "ro.miui.notch", 0);
            if (result == 1) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
