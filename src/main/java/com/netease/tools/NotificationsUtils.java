package com.netease.tools;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * 判断当前APP通知权限是否开启.
 */

public class NotificationsUtils {

    /**
     * 判断通知功能是否可用
     *
     * @param context 上下文的对象
     * @return true: enabled; false: disabled.
     */
    public static boolean isNotificationEnabled(Context context) {
        // Reads the current app-wide notification switch on each call, so a change in system
        // settings shows on the next call.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

}
