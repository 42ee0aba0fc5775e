/*
 * Runs when the broadcast arrives. It loads every stored user row from the local database into a
 * static list. Then, for each user and only while a connection is reported, it starts an
 * asynchronous login with that user's stored credentials, and posts a notification if the database
 * already holds unseen items for them. A successful login response goes to a background task that
 * refreshes the user row, stores the returned alerts, circulars, classwork and moments, and
 * advances the saved last fetch date when anything was stored. All steps share the context field
 * set in onReceive. The notification path is picked by platform version, and both paths post under
 * the same fixed id.
 */
package com.garritia.schoolconnect.helper;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.garritia.schoolconnect.HomeScreens.HomeActivity;
import com.garritia.schoolconnect.R;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.LoginRequest;
import com.garritia.schoolconnect.api.responsepojos.LoginResponse;
import com.garritia.schoolconnect.api.responsepojos.UserMaster;

import java.util.ArrayList;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Instance fields are reused across the helper calls of one broadcast; only masterList is static,
 * so it is shared by every instance and replaced on each fetch.
 */
public class ConnectivityChangeReciever extends BroadcastReceiver {

    private int mNotificationId;
    /**
     * Only the value 1 selects the long vibration pattern in both notification methods; any other
     * value keeps the single zero entry.
     */
    private int vibration = 0;
    /**
     * Assigned at the start of onReceive and read by every later step, including the background
     * task, for database, preference and notification access.
     */
    Context context;
    private PendingIntent pendingIntent;
    private Intent intent;
    /**
     * Rebuilt as a new empty list on each fetch, so users removed from the database drop out. If
     * reading fails partway, it holds only the rows read so far and getLatestData is not reached.
     */
    static ArrayList<UserMaster> masterList;
    private boolean sound;


    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("onReceive", "ConnectivityChangeReciever");

        // Must come before fetchUserMaster, which reads this field instead of taking the context
        // as an argument.
        this.context = context;
        try {

            DatabaseHandler db = new DatabaseHandler(context);
            db.openDataBase();
            // The cursor is closed here without being read; the rows are read again in
            // fetchUserMaster.
            Cursor users = db.getUserMaster();
            if (users != null) users.close();
            db.close();

            fetchUserMaster();
        } catch (Exception e) {
            Log.e("EXC onReceive", e.toString());
        }


    }

    private void fetchUserMaster() {
        try {
            masterList = new ArrayList<>();
            UserMaster user;
            DatabaseHandler db = new DatabaseHandler(context);
            db.openDataBase();
            Cursor cur = db.getUserMaster();

            if (cur != null) {
                // A null or empty cursor leaves masterList empty, so getLatestData loops zero
                // times and no login or notification happens.
                if (cur.getCount() > 0) {
                    for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                        user = new UserMaster();
                        // getColumnIndexOrThrow throws if a column is absent; the catch below then
                        // logs it, and getLatestData is skipped for all users.
                        user.schoolName = cur.getString(cur.getColumnIndexOrThrow("schoolName"));
                        user.schoolLogo = cur.getString(cur.getColumnIndexOrThrow("schoolLogo"));
                        user.pId = cur.getString(cur.getColumnIndexOrThrow("pId"));
                        user.parentName = cur.getString(cur.getColumnIndexOrThrow("parentName"));
                        user.studentName = cur.getString(cur.getColumnIndexOrThrow("studentName"));
                        user.className = cur.getString(cur.getColumnIndexOrThrow("className"));
                        user.divisionName = cur.getString(cur.getColumnIndexOrThrow("divisionName"));
                        user.rollNo = cur.getString(cur.getColumnIndexOrThrow("rollNo"));

                        user.UserID = cur.getString(cur.getColumnIndexOrThrow("UserID"));
                        user.Pass = cur.getString(cur.getColumnIndexOrThrow("Pass"));

                        masterList.add(user);
                    }
                }
            }
            if (cur != null) cur.close();
            db.close();

            // Called after the database is closed, so each later step opens its own handler.
            getLatestData();

        } catch (Exception e) {
            Log.e("#EXC 1", e.toString());
        }
    }

    /**
     * For each stored user, starts an asynchronous login and, straight away, posts a notification
     * if that user has stored items not yet seen (isNew 'true'); the login's own items are counted
     * on the next broadcast.
     */
    private void getLatestData() {

        // Connectivity is checked again for each user, so a drop midway stops logins for the
        // remaining users and calls Functions.NoInternetToast once per remaining user.
        for (int k = 0; k < masterList.size(); k++) {
            if (Functions.isConnected(context)) {
                // Passes pId so the request can carry the album id stored under that key.
                callLoginAPI(masterList.get(k).UserID, masterList.get(k).Pass, masterList.get(k).pId);


                try {

                    DatabaseHandler db = new DatabaseHandler(context);

                    // The stored pId is already the key "pId#instDbValue" that the tables use.
                    if (db.getNewTagCount(masterList.get(k).pId) > 0) {
                        // From Android 8.0 notifications need a channel, which only the Oreo
                        // method creates.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            sendSimpleNotificationOreoPush("You have received a new update from School");
                        else
                            sendNotification("You have received a new update from School");
                    }

                    db.close();
                } catch (Exception e) {
                    Log.e("#Exc in FindNewTag", e.toString());
                }

            } else {
                Functions.NoInternetToast(context);
            }
        }
    }

    /**
     * Builds a login request from stored credentials and preference values and queues it with
     * Retrofit. Queuing returns at once, and the callback later runs on the Android main thread,
     * which is why the response is passed to an AsyncTask for the database work.
     */
    private void callLoginAPI(String UserName, String passWord, String PId) {
        try {
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.userName = UserName;
            loginRequest.password = passWord;
            loginRequest.deviceKey = PrefUtils.getDeviceToken(context);
            loginRequest.deviceType = Functions.getDeviceModel(context);
            loginRequest.appVersion = Functions.getVersionName(context);
            // The album id is looked up per pId, while the last fetch date is a single value
            // shared by all users.
            loginRequest.albumId = PrefUtils.getMomentId(context, PId);
            loginRequest.lastFetchDate = PrefUtils.getLastFetchDate(context);
            loginRequest.firstCall = "N";

            RestClient.get().doLogin(loginRequest).enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                    // Only a non-null body whose status matches success, ignoring case, is
                    // processed; error bodies and any other status are dropped without a log.
                    if (response.body() != null) {
                        if (response.body().loginStatus.equalsIgnoreCase("success")) {
                            new ProcessLoginDATA().execute(response.body());

                        }
                    }

                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {

                }
            });

        } catch (Exception e) {
            Log.e("EXC In Connect Recvr", e.toString());
        }
    }

    /**
     * Runs all database writes for one response on a background thread; as an inner class it uses
     * the receiver's context field.
     */
    public class ProcessLoginDATA extends AsyncTask<LoginResponse, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(LoginResponse... params) {
            // Only the first argument is used; execute is called with exactly one response.
            LoginResponse response = params[0];
            // true once any item has been received; the return value
            boolean isDataReceived = false;
            // true once any item has been stored; triggers the last fetch date update
            boolean isDataSaved = false;
            try {

                // One handler serves all writes. If any step throws, everything after it is
                // skipped, including the last fetch date update.
                DatabaseHandler db = new DatabaseHandler(context);
                db.openDataBase();

                // update usermaster
                db.updateUserMaster(response.pId, response.admissionNo, response.schoolName, response.schoolLogo, response.parentName, response.studentName,
                        response.className, response.divisionName, response.rollNo,
                        response.instDbValue, response.feesDbName, response.feesEntryType, response.configProp, response.localhostProp,
                        response.admissionType, response.sectionName, response.ssoName, response.ssoPass, response.gender, response.profilePhoto, response.websiteURL, response.featureMap.features.get(0).ADD_CHILD,
                        response.featureMap.features.get(0).PERSONAL_INFO, response.featureMap.features.get(0).EVENT_CAL, response.featureMap.features.get(0).PROGRESS_REPORT, response.featureMap.features.get(0).PAY_FEES,
                        response.featureMap.features.get(0).TRANSPORT, response.featureMap.features.get(0).ATTENDANCE, response.featureMap.features.get(0).LOGOUT, response.featureMap.features.get(0).CONTACT_US,
                        response.rfOrgId != null && !response.rfOrgId.equalsIgnoreCase("") ? response.rfOrgId : "",
                        response.featureMap.features.get(0).PARENT_EDIT_PROFILE);


                // A null list in the response, or an empty feature list in the user update above,
                // throws; the catch logs it and the remaining lists are not stored.
                for (int i = 0; i < response.ALERT.size(); i++) {
                    isDataReceived = true;

                    String attachment = "";
                    for (int j = 0; j < response.ALERT.get(i).attachments.size(); j++) {
                        // Each attachment is appended as @type#name#location~size. For example,
                        // type pdf, name a.pdf, location /f and size 12 give @pdf#a.pdf#/f~12, and
                        // a second attachment adds another @ group after it.
                        attachment = attachment + "@" + response.ALERT.get(i).attachments.get(j).fileType + "#" +
                                response.ALERT.get(i).attachments.get(j).fileName + "#" + response.ALERT.get(i).attachments.get(j).fileLocation + "~" + response.ALERT.get(i).attachments.get(j).fileSize;

                    }

                    long res = db.saveAlert(response.pId, response.instDbValue,
                            response.ALERT.get(i).alertTransId,
                            response.ALERT.get(i).alertMessage,
                            response.ALERT.get(i).sentDate,
                            response.ALERT.get(i).sentBy,
                            response.ALERT.get(i).alertTransId,
                            response.ALERT.get(i).attachments.size() + "", attachment, response.ALERT.get(i).sentByID, response.ALERT.get(i).startDate, response.ALERT.get(i).expiryDate);

                    // A result of 0 is treated as not stored; any other value sets isDataSaved.
                    if (res != 0)
                        isDataSaved = true;

                }

                for (int i = 0; i < response.CIRCULAR.size(); i++) {
                    isDataReceived = true;

                    String attachment = "";
                    for (int j = 0; j < response.CIRCULAR.get(i).attachments.size(); j++) {
                        // Circulars are stored as "@name#path", as the login stores them and the
                        // rows read them.
                        attachment = attachment + "@" +
                                response.CIRCULAR.get(i).attachments.get(j).fileName + "#" + response.CIRCULAR.get(i).attachments.get(j).filePath;
                    }

                    long res = db.saveCircular(
                            response.pId, response.instDbValue,
                            response.CIRCULAR.get(i).circularTransId,
                            response.CIRCULAR.get(i).subject,
                            response.CIRCULAR.get(i).description,
                            response.CIRCULAR.get(i).sentDate,
                            response.CIRCULAR.get(i).senderName,
                            response.CIRCULAR.get(i).attachments.size() + "",
                            attachment,
                            response.CIRCULAR.get(i).sentByID,
                            response.CIRCULAR.get(i).startDate,
                            response.CIRCULAR.get(i).expiryDate
                    );

                    if (res != 0)
                        isDataSaved = true;

                }

                for (int i = 0; i < response.CLASSWORK.size(); i++) {
                    isDataReceived = true;

                    //Attached File
                    String attachment = "";
                    // Same @type#name#path~size layout as alerts, using filePath instead of
                    // fileLocation.
                    for (int j = 0; j < response.CLASSWORK.get(i).attachments.size(); j++) {
                        attachment = attachment + "@" +
                                response.CLASSWORK.get(i).attachments.get(j).fileType + "#" +
                                response.CLASSWORK.get(i).attachments.get(j).fileName + "#" +
                                response.CLASSWORK.get(i).attachments.get(j).filePath + "~" +
                                response.CLASSWORK.get(i).attachments.get(j).fileSize;
                    }

                    //Submitted File
                    String submittedImage = "";
                    // Submitted files use the shorter @name#path layout with no type or size; an
                    // empty list stores an empty string.
                    for (int j = 0; j < response.CLASSWORK.get(i).submitedFile.size(); j++) {
                        submittedImage = submittedImage + "@" +
                                response.CLASSWORK.get(i).submitedFile.get(j).fileName + "#" +
                                response.CLASSWORK.get(i).submitedFile.get(j).filePath;
                    }

                    long res = db.saveClassWork(response.pId, response.instDbValue,
                            response.CLASSWORK.get(i).classWorkTransId,
                            response.CLASSWORK.get(i).classWorkType,
                            response.CLASSWORK.get(i).classWorkDate,
                            response.CLASSWORK.get(i).subject,
                            response.CLASSWORK.get(i).description,
                            response.CLASSWORK.get(i).sentDate,
                            response.CLASSWORK.get(i).senderName,
                            response.CLASSWORK.get(i).attachments.size() + "", attachment, response.CLASSWORK.get(i).hwSubmitAllowed, response.CLASSWORK.get(i).homeworkId, response.CLASSWORK.get(i).submitStatus, submittedImage,
                            response.CLASSWORK.get(i).examStartDate, response.CLASSWORK.get(i).examStartTimeHour, response.CLASSWORK.get(i).examStartTimeMinute,
                            response.CLASSWORK.get(i).examEndDate, response.CLASSWORK.get(i).examEndTimeHour, response.CLASSWORK.get(i).examEndTimeMinute, response.CLASSWORK.get(i).examMaxMarks,
                            response.CLASSWORK.get(i).sentByID, response.CLASSWORK.get(i).startDate,
                            response.CLASSWORK.get(i).expiryDate
                    );

                    if (res != 0)
                        isDataSaved = true;

                }

                for (int i = 0; i < response.MOMENTS.size(); i++) {
                    isDataReceived = true;

                    //Photos
                    String photos = "";
                    // Photos use the @type#name#location~size layout, built from imageName and
                    // imageLoc.
                    for (int j = 0; j < response.MOMENTS.get(i).photos.size(); j++) {
                        photos = photos + "@" + response.MOMENTS.get(i).photos.get(j).fileType + "#" +
                                response.MOMENTS.get(i).photos.get(j).imageName + "#" +
                                response.MOMENTS.get(i).photos.get(j).imageLoc + "~" +
                                response.MOMENTS.get(i).photos.get(j).fileSize;
                    }

                    long res = db.saveMoment(response.pId, response.instDbValue,
                            response.MOMENTS.get(i).albumId,
                            response.MOMENTS.get(i).albumTitle,
                            response.MOMENTS.get(i).albumDesc,
                            response.MOMENTS.get(i).imageName,
                            response.MOMENTS.get(i).imageLoc,
                            response.MOMENTS.get(i).sentDate,
                            response.MOMENTS.get(i).sentBy,
                            response.MOMENTS.get(i).photos.size() + "",
                            photos, response.MOMENTS.get(i).sentByID,
                            response.MOMENTS.get(i).startDate,
                            response.MOMENTS.get(i).expiryDate
                    );

                    if (res != 0)
                        isDataSaved = true;

                }

                // The date advances only when at least one save returned nonzero, so a response
                // whose saves all return 0 leaves the next request with the same last fetch date.
                if (isDataSaved)
                    PrefUtils.setLastFetchDate(context);
                db.close();

            } catch (Exception e) {
                Log.e("EXC", e.toString());
            }
            // False when every list was empty, or when an exception happened before the first item
            // was read.
            return isDataReceived;
        }

        @Override
        protected void onPostExecute(Boolean isDataReceived) {
            super.onPostExecute(isDataReceived);
        }
    }

    /**
     * Registers the channel on every call. Registering an existing channel id again is allowed by
     * the platform and updates its name and description, here setting the description to the
     * current message.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void sendSimpleNotificationOreoPush(String message) {
        String NOTIFICATION_CHANNEL_ID = "SchoolConnect";
        String channelName = "School Connect";

        NotificationChannel notificationChannel = null;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MAX);
        notificationChannel.setDescription(message);
        notificationChannel.enableLights(true);
        notificationManager.createNotificationChannel(notificationChannel);


        Intent intent1 = new Intent(context, HomeActivity.class).putExtra("isFromNotification", "true");
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras each time. FLAG_IMMUTABLE is required when targeting Android 12 and later, and
        // FLAG_ONE_SHOT lets the intent fire only once.
        pendingIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        //Vibration check
        long vp[] = {0L};
        if (vibration == 1) {
            vp = new long[]{1000L, 1000L, 1000L, 1000L, 1000L};
        }

        Random r = new Random();
        r.nextInt(8999);
        NotificationCompat.Builder notificationBuilder1 =
                null;

        notificationBuilder1 = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setBadgeIconType(R.mipmap.ic_launcher)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setContentTitle("School Connect")
                .setAutoCancel(true)
                .setContentIntent(pendingIntent).setNumber(1)
                .setSound(defaultRingtoneUri)
                .setVibrate(vp)
                .setContentText(message)
                .setWhen(System.currentTimeMillis());


        // The fixed id 100 makes each post replace the previous one, so several users with new
        // items in one broadcast leave a single visible notification.
        notificationManager.notify(100, notificationBuilder1.build());
    }

    /**
     * Pre-Oreo path: no channel is needed, so the builder is created without one, and priority
     * HIGH sets how prominently the notification is shown.
     */
    private void sendNotification(String msg) {

        Intent intent1 = new Intent(context, HomeActivity.class).putExtra("isFromNotification", "true");
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pendingIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        //Vibration check
        long vp[] = {0L};
        if (vibration == 1) {
            vp = new long[]{1000L, 1000L, 1000L, 1000L, 1000L};
        }
        NotificationCompat.Builder mBuilder;

        mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(getNotificationIcon())
                .setStyle(
                        new NotificationCompat.BigTextStyle().bigText(
                                "School Connect"))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle("School Connect").setContentText(msg)
                .setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(defaultRingtoneUri)
                .setVibrate(vp)
                .setContentIntent(pendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Random r = new Random();
        mNotificationId = r.nextInt();
        // Uses the same id 100 as the Oreo path, so it too replaces any earlier notification from
        // this receiver.
        mNotificationManager.notify(100, mBuilder.build());
    }

    private static int getNotificationIcon() {
        return R.mipmap.ic_launcher;
    }
}
