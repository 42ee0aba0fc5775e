/*
 * Handles one message in a fixed order: a foreground check, the title and body lookup, the channel
 * choice, the tap intent, and then posting. All state comes from the constructor. Each call that
 * gets past the checks posts one more notification under a new id.
 */
package com.garritia.schoolconnect.firebasepush;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.garritia.schoolconnect.R;
import com.garritia.schoolconnect.SplashActivity;
import com.google.firebase.messaging.NotificationParams;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Shows a push message's notification part ("gcm.n.title" / "gcm.n.body") while the app is not in
 * the foreground. handleNotification() returns false when the app is in the foreground (nothing is
 * shown, the screens handle the message) and true otherwise, which SCFirebaseMessagingService
 * reads as "the message arrived in the background". The executor is not used (callers pass null).
 */
public class DisplayNotification {

    /**
     * Both set once in the constructor.
     */
    private final Context context;
    private final NotificationParams params;

    public DisplayNotification(Context context, NotificationParams params, Executor executor) {
        this.context = context;
        this.params = params;
    }

    public boolean handleNotification() {
        // In the foreground nothing is posted, and false is returned.
        if (isAppForeground()) {
            return false;
        }

        String packageName = context.getPackageName();
        // getPossiblyLocalizedString can resolve a localized string resource named in the message
        // before it falls back to the plain value.
        String title = params.getPossiblyLocalizedString(context.getResources(), packageName, "gcm.n.title");
        String body = params.getPossiblyLocalizedString(context.getResources(), packageName, "gcm.n.body");
        // A data-only message has nothing to show.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) {
            return true;
        }
        // A message with only a body still gets a title, the app name.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = params.getNotificationChannelId();
        // From Android 8.0 a notification needs an existing channel. A missing or unregistered id
        // falls back to the default id, and that channel is created on first use with the app name
        // and default importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channelId == null || notificationManager.getNotificationChannel(channelId) == null) {
                channelId = context.getString(R.string.default_notification_channel_id);
            }
            if (notificationManager.getNotificationChannel(channelId) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
        } else if (channelId == null) {
            // Older versions have no channels, so the id is only handed to the builder.
            channelId = context.getString(R.string.default_notification_channel_id);
        }

        // A tap opens the app from its start screen with the message's own data as extras.
        Intent intent = new Intent(context, SplashActivity.class);
        // Reserved keys are removed, so only the message's custom data pairs become extras.
        intent.putExtras(params.paramsWithReservedKeysRemoved());
        // NEW_TASK is needed to start an activity from a context that is not an activity;
        // CLEAR_TOP drops activities above an existing SplashActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The millisecond time cast to int keeps only its low 32 bits. The value is both the
        // request code, so each PendingIntent stays distinct and keeps its own extras, and the
        // notification id, so later notifications appear beside earlier ones.
        int id = (int) System.currentTimeMillis();
        // ONE_SHOT lets the intent fire only once, and IMMUTABLE stops whoever receives it from
        // changing its contents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // The message's tag, which may be null, together with the id identifies the notification;
        // a later notify with the same pair would replace it.
        notificationManager.notify(params.getString("gcm.n.tag"), id, builder.build());
        Log.e("DisplayNotification", "shown: " + title);
        return true;
    }

    /**
     * Finds this process among the running ones and treats only IMPORTANCE_FOREGROUND as
     * foreground; a null list or no matching pid counts as background.
     */
    private boolean isAppForeground() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
