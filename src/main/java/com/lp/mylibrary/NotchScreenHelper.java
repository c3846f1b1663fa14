/*
 * Decides once per process whether the screen has a notch, choosing a probe by Build.MANUFACTURER.
 * The Huawei, Xiaomi and vivo probes reach hidden system classes by reflection and return false on
 * any exception. Devices from other makers use the DisplayCutout in the Unity activity's window
 * insets. hasNotch caches its first answer in two static flags, so a call made before the window
 * is attached, when the insets are still null, fixes false for the rest of the process.
 */
package com.lp.mylibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 刘海屏适配
 */
public class NotchScreenHelper {

    /**
     * 小米刘海屏判断.
     *
     * @param activity
     * @return
     */
    private static boolean hasNotchAtXiaoMi(Activity activity) {
        // Stays 0 when the maker check fails or reflection throws, so both cases report no notch.
        int resultCode = 0;
        if(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
            try {
                ClassLoader cl = activity.getClassLoader();
                @SuppressLint("PrivateApi") Class SystemProperties = cl.loadClass("android.os.SystemProperties");
                //参数类型
                Class[] typeArgs = new Class[2];
                typeArgs[0] = String.class;
                typeArgs[1] = int.class;
                Method get = SystemProperties.getMethod("getInt", typeArgs);
                //参数
                Object[] valueArgs = new Object[2];
                valueArgs[0] = "ro.miui.notch";
                // 0 is the default returned when the ro.miui.notch property is absent.
                valueArgs[1] = 0;
                resultCode = (int) get.invoke(SystemProperties, valueArgs);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only a property value of exactly 1 counts as a notch.
        return 1 == resultCode;
    }

    /**
     * 华为刘海屏判断.
     *
     * @param activity
     * @return
     */
    private static boolean hasNotchAtHuawei(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            // Loaded through the activity's class loader; on devices without this class the
            // ClassNotFoundException is caught and the result is false.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // hasNotchInScreen is invoked as a static method, so the Class object is passed as the
            // receiver.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * OPPO刘海屏判断.
     *
     * @param activity
     * @return
     */
    private static boolean hasNotchAtOPPO(Activity activity) {
        // Unlike the other probes, this one catches no exception.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    // 刘海屏
    private static final int VIVO_NOTCH = 0x00000020;//是否有刘海
    // 圆角
    private static final int VIVO_FILLET = 0x00000008;//是否有圆角

    /**
     * vivo刘海屏判断.
     *
     * @param activity
     * @return
     */
    private static boolean hasNotchAtVivo(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // Only the VIVO_NOTCH flag is passed to isFeatureSupport.
            ret = (boolean) get.invoke(FtFeature,VIVO_NOTCH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * @desc：获取三星 Display Cutout
     * @param activity
     * @return
     */
    private static boolean hasNotchSamsung(Activity activity) {
        boolean ret = false;
        try {
            if(!Build.MANUFACTURER.equalsIgnoreCase("samsung")){
                return false;
            }
            Resources resources = activity.getResources();
            // getIdentifier returns 0 when the framework has no such string resource, which leaves
            // spec null and the result false.
            int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = null;
            if (resourceId > 0) {
                spec = resources.getString(resourceId);
            }
            if(spec != null && !TextUtils.isEmpty(spec)){
                ret = true;
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * 其他品牌(9.0以上)刘海屏幕判断.
     *
     * @param activity
     * @return
     */
    private static boolean isOtherBrandHasNotch(Activity activity) {
        // Each guard returns false early. getRootWindowInsets needs API 23 and returns null until
        // the view is attached; getDisplayCutout needs API 28. A cutout counts only if it has at
        // least one bounding rectangle.
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        WindowInsets windowInsets = activity.getWindow().getDecorView()
                .getRootWindowInsets();
        if (windowInsets == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout == null) {
            return false;
        }
        List<Rect> boundingRectList = displayCutout.getBoundingRects();
        if (boundingRectList == null || boundingRectList.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Set after the first hasNotch call and never cleared, so isNotch holds the cached answer for
     * the process.
     */
    private static boolean hasExecuteNotch = false;
    private static boolean isNotch = false;

    /**
     * 按厂商判断是否为刘海屏，结果只计算一次.
     * <p>
     * 使用本方法判断需要在窗体加载完成的时候调用，在
     * onWindowFocusChanged方法中调用为最佳时机
     *
     * @return
     */
    public static boolean hasNotch() {
        if (hasExecuteNotch) {
            return isNotch;
        }

        isNotch = false;
        Activity activity = AndroidPlugin.getUntiyActivity();
        // The maker name is lowercased before matching, so "HUAWEI" selects the Huawei probe and
        // any unmatched maker falls through to the cutout check.
        switch (Build.MANUFACTURER.toLowerCase()) {
            case "huawei":
            case "honour":
                /**
                 * 华为、荣耀刘海屏判断
                 */
                isNotch = hasNotchAtHuawei(activity);
                break;
            case "xiaomi":
                isNotch = hasNotchAtXiaoMi(activity);
                break;
            case "smartisan":
                isNotch = hasNotchSamsung(activity);
                break;
            case "oppo":
                isNotch = hasNotchAtOPPO(activity);
                break;
            case "vivo":
                isNotch = hasNotchAtVivo(activity);
                break;
            default:
                isNotch = isOtherBrandHasNotch(activity);
                break;
        }
        // Set even when the probe failed, so a false caused by an exception is also cached.
        hasExecuteNotch = true;
        return isNotch;
    }
}
