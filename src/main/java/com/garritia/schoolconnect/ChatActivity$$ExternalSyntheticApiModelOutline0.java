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

public final /* synthetic */ class ChatActivity$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ void m() {
    }

    /**
     * The trailing int is passed on as registerReceiver's flags, and the sticky Intent it returns,
     * or null, comes back unchanged.
     */
    public static /* synthetic */ Intent m(DetailActivity detailActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return detailActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    public static /* synthetic */ Intent m(DetailActivity detailActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, String str, Handler handler, int i) {
        return detailActivity.registerReceiver(broadcastReceiver, intentFilter, str, handler, i);
    }

    public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }
}
