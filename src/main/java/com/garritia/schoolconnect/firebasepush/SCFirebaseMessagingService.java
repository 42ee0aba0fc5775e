/*
 * Receives Firebase Cloud Messaging traffic for the app and turns it into local notifications and
 * local database updates. handleIntent runs first for each delivery: it hands the extras to
 * DisplayNotification, passes the intent on to the Firebase base class unless a background
 * notification message was already handled, and in the background case starts a full refresh.
 * onMessageReceived branches on the payload's Type: Communication shows a message, ONLINETEST
 * shows a notice and stores the test as a class-work row, and any other type triggers the refresh.
 * The refresh reads every stored user from DatabaseHandler into masterList and sends one login
 * request per user. A ProcessLoginDATA task then saves the returned alerts, circulars, class work
 * and moments, and posts a notification when any row was new.
 */
package com.garritia.schoolconnect.firebasepush;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.NotificationParams;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.garritia.schoolconnect.HomeScreens.HomeActivity;
import com.garritia.schoolconnect.R;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.LoginRequest;
import com.garritia.schoolconnect.api.requestmodels.MCQOnlineEXAM;
import com.garritia.schoolconnect.api.responsepojos.Alert;
import com.garritia.schoolconnect.api.responsepojos.Attachment;
import com.garritia.schoolconnect.api.responsepojos.AttachmentOther;
import com.garritia.schoolconnect.api.responsepojos.Circular;
import com.garritia.schoolconnect.api.responsepojos.ClassWork;
import com.garritia.schoolconnect.api.responsepojos.LoginResponse;
import com.garritia.schoolconnect.api.responsepojos.Moment;
import com.garritia.schoolconnect.api.responsepojos.Photos;
import com.garritia.schoolconnect.api.responsepojos.SubmittedAttachment;
import com.garritia.schoolconnect.api.responsepojos.UserMaster;
import com.garritia.schoolconnect.helper.DatabaseHandler;
import com.garritia.schoolconnect.helper.Functions;
import com.garritia.schoolconnect.helper.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Instance fields carry state from one step to the next, so a value set while handling a message
 * is still on the service object when a later callback, such as ProcessLoginDATA.onPostExecute,
 * reads it.
 */
public class SCFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Channel used only by showTestNotification; message notifications on Android O and later post
     * to the separate SchoolConnect channel.
     */
    private static final String CHANNEL_ID = "default_channel";
    private String title = "";
    private String body = "";
    private String type = "";
    /**
     * Notification text chosen in onMessageReceived and later handed to the senders by
     * ProcessLoginDATA. sendSimpleNotificationOreoPush and sendNotification replace it with a line
     * built from the student name, so only the Communication senders show it as written.
     */
    private String MSG = "";
    /**
     * Read by the pre-Oreo senders: 1 selects the long vibration pattern, and any other value
     * selects the pattern that does not vibrate.
     */
    private int vibration = 0;
    private String lat = "";
    private String longi = "";
    private String productId = "";
    private Intent intent;
    private int mNotificationId;
    private long msgID;
    private boolean sound;
    /**
     * Users loaded by fetchUserMaster, rebuilt as a new list on each call; getLatestData walks it
     * by index, and that index doubles as the tab position.
     */
    ArrayList<UserMaster> masterList;
    /**
     * Process-wide flag, set true by handleIntent when a background refresh is started and left
     * true until setDataUpdatedInBackground(false) is called.
     */
    private static boolean dataUpdatedInBackground = false;

    /**
     * The flag is raised as soon as the login requests are queued, before any response is saved,
     * so it only marks that a refresh was started.
     */
    public static boolean isDataUpdatedInBackground() {
        return dataUpdatedInBackground;
    }

    public static void setDataUpdatedInBackground(boolean dataUpdatedInBackground) {
        SCFirebaseMessagingService.dataUpdatedInBackground = dataUpdatedInBackground;
    }

    /**
     * Forwards each new FCM registration token to SCFirebaseInstanceIDService.onTokenRefresh,
     * together with the application context and the connectivity service.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        SCFirebaseInstanceIDService.onTokenRefresh(token, getApplicationContext(), getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /**
     * Shows a one-button dialog whose button only dismisses it; an AlertDialog needs a context
     * that can host a window, such as an Activity.
     */
    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Posts a diagnostic notification that opens the given intent; it always uses notification id
     * 0, so each call replaces the previous test notice.
     */
    public static void showTestNotification(Context context, Intent intentTest, String message) {
        // CLEAR_TOP brings an existing instance of the target activity to the front and drops the
        // activities above it, instead of stacking a new copy.
        intentTest.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets the pending intent fire once; FLAG_IMMUTABLE keeps the receiving side
        // from altering the wrapped intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentTest,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle("Pinnacle Test System")
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Since Android Oreo, channels are needed for showing notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps its original importance and sound,
            // so repeated calls only refresh its name and description.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Default Channel", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Channel for default notifications");
            notificationManager.createNotificationChannel(channel);
        }

        // Check for POST_NOTIFICATIONS permission before showing notification
        if (ActivityCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") !=
                PackageManager.PERMISSION_GRANTED) {
            // Without the permission nothing is posted, although the channel above has already
            // been created.
            return;
        }

        notificationManager.notify(0, builder.build());
    }

    /**
     * Overrides the base entry point that receives each FCM intent, so this runs before the base
     * class dispatches anything to onMessageReceived.
     */
    @Override
    public void handleIntent(Intent intent) {
        try {
            String action = intent.getAction();
            // A missing extras bundle is replaced with an empty one, so NotificationParams always
            // has a bundle to read.
            Bundle data = intent.getExtras();

            if (data == null) {
                data = new Bundle();
            }
            NotificationParams params = new NotificationParams(data);

            // The boolean from handleNotification is treated as "app in background" for the rest
            // of this method.
            DisplayNotification displayNotification = new DisplayNotification(this, params, null);
            boolean isBackground = displayNotification.handleNotification();
            // A background notification is shown above; Firebase would show it a second time.
            if (!isBackground || !params.isNotification()) {
                // The base class still runs for foreground deliveries and for data-only messages,
                // which is how onMessageReceived gets called for them.
                super.handleIntent(intent);
            }
            if (!isBackground) {
                System.out.println("Action is Foreground  " + action);
            } else {
                System.out.println("Action is Background  " + action);

                //Fetch latest data in the background (fetchUserMaster goes on to getLatestData)
                fetchUserMaster();

                setDataUpdatedInBackground(true);
            }
        } catch (Exception e) {
            // Any exception, including one from DisplayNotification, is printed and dropped; if it
            // happens before the super call, the base class never sees this intent.
            System.out.println(e.getMessage());
        }
    }

    /**
     * FCM calls this off the main thread, which lets the online-test branch use the database
     * inline.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        try {
            Log.e("onMessageReceived", "---" + remoteMessage.getData());
            // Default text, used as is only by the refresh path, where ProcessLoginDATA later
            // passes it to the senders.
            MSG = "You have received a new message from School" + "";

            // type starts empty and is replaced only when the payload has a Type key; the
            // comparisons below ignore case, so COMMUNICATION and Communication match alike.
            if (remoteMessage.getData() != null && remoteMessage.getData().get("Type") != null) {
                type = remoteMessage.getData().get("Type").toString();
            }

            // The test flag lives in SCFirebaseInstanceIDService; when it is set, each received
            // message also posts a diagnostic notice naming its type.
            if (SCFirebaseInstanceIDService.isShowTestNotification()) {
                Intent intentTestPayload = new Intent(this, HomeActivity.class);
                showTestNotification(this, intentTestPayload, "Yes Received Foreground Message of type " + type);
            }

            if (type.equalsIgnoreCase("Communication")) {
                // Appending "" makes the value a String even when the msg key is missing, in which
                // case the text shown is null.
                MSG = remoteMessage.getData().get("msg") + "";
                String communicationId = remoteMessage.getData().get("communicationid");
                // On Oreo and later a notification needs a channel, and only the Oreo sender
                // creates one; both senders post under id 1, so a newer communication replaces the
                // older one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    sendOtherSimpleNotificationOreoPush(MSG, communicationId);
                } else {
                    sendOtherNotification(MSG, communicationId);
                }

            } else if (type.equalsIgnoreCase("ONLINETEST")) {
                try {
                    DatabaseHandler dh = new DatabaseHandler(getApplicationContext());
                    dh.openDataBase();

                    // Each of these keys must be present: toString on a missing value throws, and
                    // the inner catch then skips both the notification and the saved row.
                    String TestDuration = remoteMessage.getData().get("TestDuration").toString();
                    String TeacherName = remoteMessage.getData().get("TeacherName").toString();
                    String TestStartTime = remoteMessage.getData().get("TestStartTime").toString();
                    String TestSubject = remoteMessage.getData().get("TestSubject").toString();
                    String className = remoteMessage.getData().get("className").toString();
                    String pId = remoteMessage.getData().get("pId").toString();
                    String TestDescription = remoteMessage.getData().get("TestDescription").toString();
                    String onlineTestId = remoteMessage.getData().get("onlineTestId").toString();
                    String NoOfQuestions = remoteMessage.getData().get("NoOfQuestions").toString();
                    String divName = remoteMessage.getData().get("divName").toString();
                    String instDbValue = remoteMessage.getData().get("instDbValue").toString();
                    String studentName = "";
                    String rollNo = "";

                    // 100 is the fallback notification id; pId is already non-null at this point,
                    // so Integer.valueOf sets the id, e.g. "42" gives 42, and a non-numeric value
                    // throws into the inner catch.
                    int PID = 100;
                    if (pId != null) {
                        PID = Integer.valueOf(pId);
                    }

                    // Stored users are looked up by the composite key pId#instDbValue, e.g.
                    // "42#inst1"; without a cursor the name and roll number stay empty.
                    Cursor cursor = dh.getUserMasterSpecific(pId + "#" + instDbValue);
                    if (cursor != null) {
                        studentName = cursor.getString(cursor.getColumnIndexOrThrow("studentName"));
                        rollNo = cursor.getString(cursor.getColumnIndexOrThrow("rollNo"));
                    }

                    MSG = "MCQ online test received for " + studentName;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Tab 0 goes to HomeActivity as the tabPos extra, and the numeric pId is
                        // both the notification id and, on Oreo, the pending-intent request code.
                        sendSimpleNotificationOreoPush(MSG, 0, PID, studentName);
                    } else {
                        sendNotification(MSG, 0, PID, studentName);
                    }

                    // The exam object serves only to build the JSON stored below: studentName and
                    // rollNo come from the local lookup, and every other field comes from the
                    // payload.
                    MCQOnlineEXAM exam = new MCQOnlineEXAM();
                    exam.TestDuration = TestDuration;
                    exam.TeacherName = TeacherName;
                    exam.TestStartTime = TestStartTime;
                    exam.TestSubject = TestSubject;
                    exam.className = className;
                    exam.pId = pId;
                    exam.TestDescription = TestDescription;
                    exam.onlineTestId = onlineTestId;
                    exam.NoOfQuestions = NoOfQuestions;
                    exam.divName = divName;
                    exam.instDbValue = instDbValue;
                    exam.studentName = studentName;
                    exam.rollNo = rollNo;

                    // The local receive time, in day-month-year 24-hour form, is stored as the
                    // row's sent date.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    String currentDateandTime = sdf.format(new Date());

                    String jsonData = new Gson().toJson(exam);

                    // Arguments follow the order of the class-work save in ProcessLoginDATA:
                    // transaction id "0", type ONLINE MCQ TEST, date TestStartTime, subject
                    // "<TestSubject> MCQ EXAM", the exam JSON as description, the receive time as
                    // sent date, the teacher as sender, no attachments, homework submission and
                    // status both "N", and empty exam, sender-id and validity fields.
                    long insert = dh.saveClassWork(pId, instDbValue, "0", "ONLINE MCQ TEST",
                            TestStartTime, exam.TestSubject + " MCQ EXAM", jsonData, currentDateandTime, TeacherName, "", "",
                            "N", "", "N", "", "", "", "",
                            "", "", "", "", "",
                            "","");

                    Log.e("#online mcq", "done");

                    dh.close();
                } catch (Exception e) {
                    Log.e("#exc", e.toString());
                }

            } else {
                // Every other type, including an empty one, reloads all stored users and refreshes
                // each of them from the server.
                fetchUserMaster();
            }
        } catch (Exception e) {
            // Failures outside the online-test branch are logged and dropped, and no notification
            // is shown for them.
            Log.e("#EXC", e.toString());
        }
    }

    /**
     * Builds and posts the per-student notification on Android O and later. The message argument
     * is overwritten with an upper-cased student line, e.g. studentName "abc" gives "New message
     * received for ABC".
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void sendSimpleNotificationOreoPush(String message, int tabPos, int pId, String studentName) {
        Log.e("onMessageReceived", "** sendSimpleNotificationOreoPush,studentName=" + studentName + ",tabP=" + tabPos + ",pID=" + pId);
        message = "New message received for " + studentName.toUpperCase();
        // isFromNotification "true" and tabPos are the extras HomeActivity receives when the
        // notification is tapped.
        Intent i = new Intent(this, HomeActivity.class).putExtra("isFromNotification", "true").putExtra("tabPos", tabPos);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the notification's id, so each shown notification keeps its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, pId, i,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The tone is addressed as a raw resource of the installed package, so it follows the
        // package name at runtime.
        Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notificationtone);
        NotificationCompat.Builder nBuilder =
                new NotificationCompat.Builder(this, "SchoolConnect")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(message).setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The SchoolConnect channel is created before each post. Android keeps the sound and
        // importance from the channel's first creation, so changing the tone or usage here only
        // takes effect once the channel no longer exists on the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && soundUri != null) {
            // Changing Default mode of notification
            nBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            // USAGE_ALARM plays the channel tone on the alarm stream, so it follows the alarm
            // volume rather than the notification volume.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    // This is the type of sound such as Music, Notification, Ringtone
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    // This is type of event called usage
                    .setUsage(AudioAttributes.USAGE_ALARM).build();

            // channel_id, channel_name, importance
            NotificationChannel nc = new NotificationChannel("SchoolConnect", "School Connect", NotificationManager.IMPORTANCE_HIGH);
            nc.setSound(soundUri, audioAttributes);
            notificationManager.createNotificationChannel(nc);
        }
        // With pId as the id, each student has one notification slot: a new notice for the same
        // student replaces the old one, and other students keep theirs.
        notificationManager.notify(pId, nBuilder.build());
    }

    /**
     * Opens HomeActivity with isFromNotification "false" and the communication id as a string; the
     * concatenation turns a null id into "null".
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void sendOtherSimpleNotificationOreoPush(String message, String communicationId) {
        Intent i = new Intent(this, HomeActivity.class).putExtra("isFromNotification", "false").putExtra("communicationId", "" + communicationId);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // All communications share request code 1 and notification id 1, so FLAG_UPDATE_CURRENT
        // puts the newest communicationId into the one pending intent and the newest notice
        // replaces the previous one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, i,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notificationtone);
        NotificationCompat.Builder nBuilder =
                new NotificationCompat.Builder(this, "SchoolConnect")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(message).setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Same SchoolConnect channel setup as the per-student sender, so both kinds of notice
        // share one channel and its settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && soundUri != null) {
            // Changing Default mode of notification
            nBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    // This is the type of sound such as Music, Notification, Ringtone
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    // This is type of event called usage
                    .setUsage(AudioAttributes.USAGE_ALARM).build();

            // channel_id, channel_name, importance
            NotificationChannel nc = new NotificationChannel("SchoolConnect", "School Connect", NotificationManager.IMPORTANCE_HIGH);
            nc.setSound(soundUri, audioAttributes);
            notificationManager.createNotificationChannel(nc);
        }
        notificationManager.notify(1, nBuilder.build());
    }

    /**
     * Pre-Oreo counterpart of sendSimpleNotificationOreoPush: it uses no channel, sets vibration
     * and priority on the builder itself, and shows the same student-name message.
     */
    private void sendNotification(String message, int tabPos, int pId, String studentName) {
        Log.e("onMessageReceived", "--- sendNotification");
        message = "New message received for " + studentName.toUpperCase();
        Intent i = new Intent(this, HomeActivity.class).putExtra("isFromNotification", "true").putExtra("tabPos", tabPos);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is shared by all calls, so FLAG_UPDATE_CURRENT replaces the extras of the
        // one pending intent with this call's tabPos.
        pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, i,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri soundUri = null;
        // The fixed package name in this URI must match the installed application id for the tone
        // to resolve.
        soundUri = Uri.parse("android.resource://com.garritia.schoolconnect/" + R.raw.notificationtone);
        //Vibrate the mobile phone
        long[] pattern = new long[]{0};
        // Vibration patterns alternate wait and vibrate times in milliseconds: {0} waits 0 ms and
        // never vibrates, while the five-entry pattern waits 1 s, vibrates 1 s, pauses 1 s,
        // vibrates 1 s and pauses 1 s.
        if (vibration == 1) {
            pattern = new long[]{1000, 1000, 1000, 1000, 1000};
        }

        // BigTextStyle shows its bigText, the fixed School Connect, in place of the content text
        // when the notification is expanded.
        NotificationCompat.Builder notificationBuilder
                = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText("School Connect"))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle("School Connect")
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(soundUri)
                .setVibrate(pattern)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Random rnd = new Random();
        mNotificationId = rnd.nextInt();

        // Posted under pId, like the Oreo sender, so each student keeps one notification on older
        // devices too.
        notificationManager.notify(pId, notificationBuilder.build());
    }

    /**
     * Pre-Oreo counterpart of the communication sender; unlike it, this one sets
     * isFromNotification to "true" and passes the id as given.
     */
    private void sendOtherNotification(String message, String communicationId) {
        Intent i = new Intent(this, HomeActivity.class).putExtra("isFromNotification", "true").putExtra("communicationId", communicationId);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Shares request code 0 with sendNotification, so a later student or communication notice
        // replaces the extras held by this pending intent.
        pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, i,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri soundUri = null;
        soundUri = Uri.parse("android.resource://com.garritia.schoolconnect/" + R.raw.notificationtone);
        //Vibrate the mobile phone
        long[] pattern = new long[]{0};
        if (vibration == 1) {
            pattern = new long[]{1000, 1000, 1000, 1000, 1000};
        }

        NotificationCompat.Builder notificationBuilder
                = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText("School Connect"))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle("School Connect")
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(soundUri)
                .setVibrate(pattern)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Random rnd = new Random();
        mNotificationId = rnd.nextInt();

        // Id 1 matches the Oreo communication sender, so only the latest communication stays
        // visible.
        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * Single source of the small icon used by the test and pre-Oreo notifications.
     */
    private static int getNotificationIcon() {
        return R.mipmap.ic_launcher;
    }

    /**
     * Written by the two pre-Oreo senders just before each use, so it holds the last pending
     * intent they built.
     */
    private PendingIntent pendingIntent;

    /**
     * Sends one login request per user in masterList and checks connectivity before each one;
     * offline users are skipped, and an empty list sends nothing. fetchUserMaster must fill
     * masterList first.
     */
    private void getLatestData() {
        for (int i = 0; i < masterList.size(); i++) {
            if (Functions.isConnected(getApplicationContext())) {
                // The loop index becomes the tabPos of that user's notification, so the row order
                // from getUserMaster decides the mapping.
                callLoginAPI(masterList.get(i).UserID, masterList.get(i).Pass, masterList.get(i).pId, i, masterList.get(i).studentName);
            }
        }//Loop
    }

    /**
     * Rebuilds masterList from every row of the local user table and then starts the server
     * refresh; a null or empty cursor leaves the list empty.
     */
    private void fetchUserMaster() {
        try {
            masterList = new ArrayList<>();
            DatabaseHandler dh = new DatabaseHandler(this);
            dh.openDataBase();

            Cursor cursor = dh.getUserMaster();

            if (cursor != null && cursor.getCount() > 0) {
                // moveToFirst is needed before the do-while because the loop body reads the
                // current row before the first moveToNext.
                cursor.moveToFirst();
                do {
                    UserMaster user = new UserMaster();

                    user.schoolName = cursor.getString(cursor.getColumnIndexOrThrow("schoolName"));
                    user.schoolLogo = cursor.getString(cursor.getColumnIndexOrThrow("schoolLogo"));
                    user.pId = cursor.getString(cursor.getColumnIndexOrThrow("pId"));
                    user.parentName = cursor.getString(cursor.getColumnIndexOrThrow("parentName"));
                    user.studentName = cursor.getString(cursor.getColumnIndexOrThrow("studentName"));
                    user.className = cursor.getString(cursor.getColumnIndexOrThrow("className"));
                    user.divisionName = cursor.getString(cursor.getColumnIndexOrThrow("divisionName"));
                    user.rollNo = cursor.getString(cursor.getColumnIndexOrThrow("rollNo"));
                    user.UserID = cursor.getString(cursor.getColumnIndexOrThrow("UserID"));
                    user.Pass = cursor.getString(cursor.getColumnIndexOrThrow("Pass"));
                    user.instDbValue = cursor.getString(cursor.getColumnIndexOrThrow("instDbValue"));
                    user.feesDbName = cursor.getString(cursor.getColumnIndexOrThrow("feesDbName"));
                    user.feesEntryType = cursor.getString(cursor.getColumnIndexOrThrow("feesEntryType"));
                    user.admissionType = cursor.getString(cursor.getColumnIndexOrThrow("admissionType"));
                    user.configProp = cursor.getString(cursor.getColumnIndexOrThrow("configProp"));
                    user.localhostProp = cursor.getString(cursor.getColumnIndexOrThrow("localhostProp"));
                    user.sectionName = cursor.getString(cursor.getColumnIndexOrThrow("sectionName"));
                    user.ssoName = cursor.getString(cursor.getColumnIndexOrThrow("ssoName"));
                    user.ssoPass = cursor.getString(cursor.getColumnIndexOrThrow("ssoPass"));
                    user.gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));
                    user.profilePhoto = cursor.getString(cursor.getColumnIndexOrThrow("profilePhoto"));
                    user.websiteURL = cursor.getString(cursor.getColumnIndexOrThrow("websiteURL"));
                    user.isFeesTC = cursor.getString(cursor.getColumnIndexOrThrow("isFeesTC"));

                    masterList.add(user);
                } while (cursor.moveToNext());
            }

            // The handler is closed before the network calls start, and each ProcessLoginDATA task
            // opens its own.
            dh.close();

            getLatestData();
        } catch (Exception e) {
            // Any failure, such as a column missing from the cursor, ends the refresh before any
            // request is sent.
            Log.e("#EXC 1", e.toString());
        }
    }

    /**
     * Logs in again with a stored user's credentials, sending firstCall "N" together with the last
     * fetch date and the album id stored for this pId. enqueue returns at once, and the response
     * arrives later.
     */
    private void callLoginAPI(String userName, String password, final String pId, final int tabPosition, String studentName) {
        try {
            LoginRequest request = new LoginRequest();
            request.userName = userName;
            request.password = password;
            request.deviceKey = PrefUtils.getDeviceToken(getApplicationContext());
            request.deviceType = Functions.getDeviceModel(getApplicationContext());

            request.appVersion = Functions.getVersionName(getApplicationContext());
            // albumId is looked up per pId, while lastFetchDate is a single value shared by all
            // users.
            request.albumId = PrefUtils.getMomentId(getApplicationContext(), pId);
            request.lastFetchDate = PrefUtils.getLastFetchDate(getApplicationContext());
            request.firstCall = "N";

            Log.e("FMC callLoginAPI Request", request.toString());

            // Retrofit runs the call on its own thread and delivers the callback on the Android
            // main thread, which is why the database work is handed to an AsyncTask.
            RestClient.get().doLogin(request).enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                    // Only a body whose loginStatus equals success, ignoring case, is processed;
                    // other bodies leave the database untouched.
                    if (response.body() != null && response.body().loginStatus.equalsIgnoreCase("success")) {
                        Log.e("FMC callLoginAPI response", response.toString());
                        new ProcessLoginDATA(tabPosition, pId, studentName).execute(response.body());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {

                }
            });
        } catch (Exception e) {
            Log.e("EXC In HomeActivity", e.toString());
        }
    }


    /**
     * Saves one user's login response off the main thread and, when any row was new, posts that
     * user's notification from onPostExecute. As an inner class it uses the service's context, MSG
     * and notification methods.
     */
    public class ProcessLoginDATA extends AsyncTask<LoginResponse, Void, Boolean> {
        int tabP = 0;
        int pID = 0;
        String studentName = "";

        public ProcessLoginDATA(int tabPosition, String pId, String studentName) {
            this.tabP = tabPosition;
            this.studentName = studentName;

            // pId must contain '#': the text before the first '#' becomes the notification id,
            // e.g. "42#inst1" gives 42, and a non-numeric prefix falls back to 100.
            int loc = pId.indexOf("#");
            String temp = pId.substring(0, loc);
            try {
                pID = Integer.valueOf(temp);
            } catch (Exception e) {
                pID = 100;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(LoginResponse... params) {
            // Only the first response is read; callLoginAPI passes exactly one.
            LoginResponse responseObj = params[0];
            boolean isNewData = false;
            try {
                DatabaseHandler dh = new DatabaseHandler(getApplicationContext());
                dh.openDataBase();

                //first update user master
                dh.updateUserMaster(responseObj.pId, responseObj.admissionNo,
                        responseObj.schoolName, responseObj.schoolLogo, responseObj.parentName, responseObj.studentName,
                        responseObj.className, responseObj.divisionName, responseObj.rollNo, responseObj.instDbValue,
                        responseObj.feesDbName, responseObj.feesEntryType, responseObj.configProp, responseObj.localhostProp,
                        responseObj.admissionType, responseObj.sectionName, responseObj.ssoName, responseObj.ssoPass,
                        responseObj.gender, responseObj.profilePhoto, responseObj.websiteURL, responseObj.featureMap.features.get(0).ADD_CHILD,
                        responseObj.featureMap.features.get(0).PERSONAL_INFO, responseObj.featureMap.features.get(0).EVENT_CAL,
                        responseObj.featureMap.features.get(0).PROGRESS_REPORT, responseObj.featureMap.features.get(0).PAY_FEES,
                        responseObj.featureMap.features.get(0).TRANSPORT, responseObj.featureMap.features.get(0).ATTENDANCE,
                        responseObj.featureMap.features.get(0).LOGOUT, responseObj.featureMap.features.get(0).CONTACT_US,
                        (responseObj.rfOrgId != null && !responseObj.rfOrgId.equalsIgnoreCase(""))? responseObj.rfOrgId:"",
                        responseObj.featureMap.features.get(0).PARENT_EDIT_PROFILE);

                // Alerts, circulars, class work and moments are saved in that order, and any save
                // that returns a non-zero id marks the response as new data.
                for (int j = 0; j < responseObj.ALERT.size(); j++) {
                    Alert alert = responseObj.ALERT.get(j);

                    List<Attachment> list = alert.attachments;
                    String attachments = "";
                    for (int i = 0; i < list.size(); i++) {
                        // Each attachment is appended as @type#name#location~size, e.g. two files
                        // give "@pdf#a.pdf#/docs~120@jpg#b.jpg#/img~45"; an empty list gives an
                        // empty string and a count of 0.
                        attachments += "@" + list.get(i).fileType + "#" + list.get(i).fileName + "#" + list.get(i).fileLocation + "~" + list.get(i).fileSize;
                    }

                    long id = dh.saveAlert(responseObj.pId, responseObj.instDbValue, alert.alertTransId, alert.alertMessage,
                            alert.sentDate, alert.sentBy, alert.alertTransId,
                            list.size() + "", attachments, alert.sentByID, alert.startDate, alert.expiryDate);
                    // Only a non-zero id from saveAlert counts as new data; zero leaves isNewData
                    // as it was.
                    if (id != 0) {
                        isNewData = true;
                    }
                }

                for (int j = 0; j < responseObj.CIRCULAR.size(); j++) {
                    Circular circular = responseObj.CIRCULAR.get(j);

                    List<AttachmentOther> list = circular.attachments;
                    String typedAttachments = "";
                    for (int i = 0; i < list.size(); i++) {
                        typedAttachments += "@" + list.get(i).fileType + "#" + list.get(i).fileName + "#" + list.get(i).filePath + "~" + list.get(i).fileSize;
                    }

                    List<AttachmentOther> list2 = circular.attachments;
                    String attachments = "";
                    for (int i = 0; i < list2.size(); i++) {
                        // Circular rows are stored with the shorter @name#path form, e.g.
                        // "@a.pdf#/docs", while the count is the size of the full attachment list.
                        attachments += "@" + list2.get(i).fileName + "#" + list2.get(i).filePath;
                    }

                    long id = dh.saveCircular(responseObj.pId, responseObj.instDbValue, circular.circularTransId,
                            circular.subject, circular.description, circular.sentDate, circular.senderName,
                            list.size() + "", attachments, circular.sentByID, circular.startDate, circular.expiryDate);
                    if (id != 0) {
                        isNewData = true;
                    }
                }

                for (int j = 0; j < responseObj.CLASSWORK.size(); j++) {
                    ClassWork classWork = responseObj.CLASSWORK.get(j);

                    List<AttachmentOther> list = classWork.attachments;
                    String attachments = "";
                    for (int i = 0; i < list.size(); i++) {
                        attachments += "@" + list.get(i).fileType + "#" + list.get(i).fileName + "#" + list.get(i).filePath + "~" + list.get(i).fileSize;
                    }
                    List<SubmittedAttachment> list2 = classWork.submitedFile;
                    String submittedFiles = "";
                    for (int i = 0; i < list2.size(); i++) {
                        // Submitted homework files use the same short @name#path form.
                        submittedFiles += "@" + list2.get(i).fileName + "#" + list2.get(i).filePath;
                    }

                    long id = dh.saveClassWork(responseObj.pId, responseObj.instDbValue,
                            classWork.classWorkTransId, classWork.classWorkType, classWork.classWorkDate, classWork.subject, classWork.description,
                            classWork.sentDate, classWork.senderName, list.size() + "", attachments, classWork.hwSubmitAllowed,
                            classWork.homeworkId, classWork.submitStatus, submittedFiles, classWork.examStartDate, classWork.examStartTimeHour,
                            classWork.examStartTimeMinute, classWork.examEndDate, classWork.examEndTimeHour, classWork.examEndTimeMinute,
                            classWork.examMaxMarks, classWork.sentByID, classWork.startDate, classWork.expiryDate);
                    if (id != 0) {
                        isNewData = true;
                    }
                }

                for (int j = 0; j < responseObj.MOMENTS.size(); j++) {
                    Moment moment = responseObj.MOMENTS.get(j);

                    List<Photos> list = moment.photos;
                    String photos = "";
                    for (int i = 0; i < list.size(); i++) {
                        // Moment photos use the typed form, with image name and location in place
                        // of file name and path.
                        photos += "@" + list.get(i).fileType + "#" + list.get(i).imageName + "#" + list.get(i).imageLoc + "~" + list.get(i).fileSize;
                    }

                    long id = dh.saveMoment(responseObj.pId, responseObj.instDbValue, moment.albumId, moment.albumTitle,
                            moment.albumDesc, moment.imageName, moment.imageLoc,
                            moment.sentDate, moment.sentBy, list.size() + "", photos, moment.sentByID, moment.startDate, moment.expiryDate);
                    if (id != 0) {
                        isNewData = true;
                    }
                }
                //update time stamp only if it has new data
                if (isNewData) {
                    // Because the stamp is shared by all users, a new row for any user moves the
                    // fetch date for every later request.
                    PrefUtils.setLastFetchDate(getApplicationContext());
                }

                dh.close();
            } catch (Exception e) {
                // An exception stops the remaining saves; rows already saved stay, and isNewData
                // keeps the value reached so far.
                Log.e("EXC", e.toString());
            }
            return isNewData;
        }

        @Override
        protected void onPostExecute(Boolean isNewData) {
            super.onPostExecute(isNewData);
            Log.e("onMessageReceived", "isNewData = " + isNewData);
            // Runs on the main thread after doInBackground; a notification is posted only when new
            // rows were saved, under this user's numeric pID and tab position.
            if (isNewData == true) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    sendSimpleNotificationOreoPush(MSG, tabP, pID, studentName);
                } else {
                    sendNotification(MSG, tabP, pID, studentName);
                }
            }
        }
    }

}
