/*
 * Static helpers that pass straight through to platform calls: two overloads call registerReceiver
 * on a DetailActivity and return its Intent, and one builds a NotificationChannel from an id, a
 * name and an importance.
 */
package com.garritia.schoolconnect;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

public final class PlatformCalls {
    public static void noOp() {
    }

    /**
     * The trailing int is passed on as registerReceiver's flags, and the sticky Intent it returns,
     * or null, comes back unchanged.
     */
    public static Intent registerReceiver(DetailActivity detailActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        return detailActivity.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

    public static Intent registerReceiver(DetailActivity detailActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, String broadcastPermission, Handler handler, int flags) {
        return detailActivity.registerReceiver(broadcastReceiver, intentFilter, broadcastPermission, handler, flags);
    }

    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
