/*
 * Exercises the app's push handling by calling its Firebase messaging service directly, the way
 * Firebase would deliver a token or a message, and by broadcasting a connectivity change. The
 * helpers write to and read from the shared `server` state under its monitor, read stored
 * circulars from the app's database, and inspect posted notifications and the intents they launch.
 * Each test signs in one or two children, triggers a push or a reconnect, then waits on the main
 * looper until the server's login count, the device key, the database or the notifications show
 * the expected effect. Statics that stand for process memory are reset before every test.
 */
package com.garritia.schoolconnect;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.widget.ListView;

import com.garritia.schoolconnect.HomeScreens.HomeActivity;
import com.garritia.schoolconnect.api.responsepojos.CommonPojo;
import com.garritia.schoolconnect.firebasepush.SCFirebaseInstanceIDService;
import com.garritia.schoolconnect.firebasepush.SCFirebaseMessagingService;
import com.garritia.schoolconnect.helper.DatabaseHandler;
import com.garritia.schoolconnect.helper.PrefUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications (the app's messaging service, called as FCM would) and the sync when the network comes back. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

    @Before
    public void newProcess() {
        // The messaging statics live for the whole JVM, so without this reset a token or flag set
        // by one test would leak into the next; resetting them also imitates a fresh process, as
        // the token test does again mid-way.
        SCFirebaseInstanceIDService.setDeviceToken("");
        SCFirebaseMessagingService.setDataUpdatedInBackground(false);
    }

    private SCFirebaseMessagingService service() {
        // Each call builds a new service instance and runs its onCreate, so tests never share
        // service fields.
        return Robolectric.buildService(SCFirebaseMessagingService.class).create().get();
    }

    /**
     * Takes alternating keys and values; an odd count throws at data[i + 1]. For example
     * message("Type", "ALERT") yields a single data entry Type=ALERT.
     */
    private static RemoteMessage message(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("000000000000@fcm.googleapis.com");
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        return message.build();
    }

    private void addChild(String userId, String password) {
        // firstTime "false" opens the login screen as "add another child", which finishes itself
        // on success instead of starting the home screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("firstTime", "false")).setup().get();
        type(login, R.id.etUserID, userId);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.txtLogin).performClick();
        // Finishing is the only visible sign that the extra child was accepted, so the helper
        // waits on it before the test carries on.
        waitUntil("the child added", login::isFinishing);
    }

    /** A circular the school publishes now, for every child. */
    private void schoolPublishesCircular(String id) {
        JsonObject circular = new JsonObject();
        circular.addProperty("kind", "CIRCULAR");
        circular.addProperty("to", "all");
        circular.addProperty("circularTransId", id);
        circular.addProperty("subject", "Winter uniform");
        circular.addProperty("description", "Winter uniform is compulsory from Monday.");
        // a minute ahead, so that it is after the last fetch made within this second
        circular.addProperty("sentDate", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + 60000)));
        circular.addProperty("senderName", "Sunita Rao");
        JsonArray files = new JsonArray();
        files.add("annual-day-circular.pdf");
        circular.add("files", files);
        // Every read and write of server.state() in this file holds the server monitor, so a feed
        // edit never interleaves with another holder of that lock.
        synchronized (server) {
            server.state().getAsJsonArray("feed").add(circular);
        }
    }

    private int logins(String pId) {
        synchronized (server) {
            JsonObject login = server.state().getAsJsonObject("logins").getAsJsonObject(pId);
            // A child with no login entry, or an entry without a count, counts as 0, so tests can
            // take a "before" value even before the first sync.
            return login == null || !login.has("count") ? 0 : login.get("count").getAsInt();
        }
    }

    private String deviceKey(String pId) {
        synchronized (server) {
            JsonObject device = server.state().getAsJsonObject("devices").getAsJsonObject(pId);
            // Null means no device entry exists yet for that child, which a string comparison
            // against an expected token simply treats as not yet sent.
            return device == null ? null : device.get("deviceKey").getAsString();
        }
    }

    /** The stored attachments of a circular of a child, or null when it is not stored. */
    private String circular(String pId, String id) {
        // The pId argument is the stored key, which the tests pass in the form "1001#gs_school";
        // only the first matching row is read.
        Cursor c = new DatabaseHandler(app).getReadableDatabase().rawQuery(
                "SELECT attachments FROM Circular WHERE pId = ? AND circularTransId = ?", new String[]{pId, id});
        return c.moveToFirst() ? c.getString(0) : null;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        // Reads every notification posted through the manager, whatever its id.
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        // Sorting makes the list independent of posting order, so two children notified by
        // background threads compare equal to one fixed string.
        Collections.sort(texts);
        return texts;
    }

    private static Intent tap(Notification notification) {
        // The intent saved in the notification's PendingIntent is what a tap on it would launch.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static Intent started(android.app.Activity from, Class<?> screen) {
        // Drains the activity's queue of started intents, discarding non-matching ones, so a
        // second call for the same screen finds nothing; fails when no started intent names the
        // screen.
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /** A second of the main looper, for work that ends with nothing to see. */
    private static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // Used before asserting that nothing happened: it gives background work time to finish, so
        // a late notification would still be caught.
        waitUntil("a second", () -> System.currentTimeMillis() > end);
    }

    private void setOnline(NetworkInfo network) {
        // A null active network makes the app see itself as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    @Test
    public void newDeviceToken() {
        signIn("GS1001", "aarav@123");
        addChild("GS1002", "diya@123");
        // With two children signed in, one new token must be stored locally and sent for each of
        // them.
        service().onNewToken("token-77");
        assertEquals("token-77", PrefUtils.getDeviceToken(app));
        waitUntil("both keys", () -> "token-77".equals(deviceKey("1001")) && "token-77".equals(deviceKey("1002")));
    }

    @Test
    public void deviceTokenIsKeptOfflineAndSentBeforeFirebaseAnswers() {
        signIn("GS1001", "aarav@123");
        // The current network is kept so it can be put back after the offline step.
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setOnline(null);
        service().onNewToken("token-88");
        setOnline(online);
        assertEquals("token-88", PrefUtils.getDeviceToken(app));
        // The token was saved while offline, so the server still holds an older key for this
        // child.
        assertFalse("token-88".equals(deviceKey("1001")));

        // the app starts again: until Firebase answers, the saved token is the device's
        SCFirebaseInstanceIDService.setDeviceToken("");
        // Any message triggers a re-sync; with the in-memory token cleared, only the token saved
        // in preferences can reach the server.
        service().onMessageReceived(message("Type", "ALERT"));
        waitUntil("the re-sync with the saved token", () -> "token-88".equals(deviceKey("1001")));
    }

    @Test
    public void chatMessage() {
        signIn("GS1001", "aarav@123");
        // A first chat arrives before the one checked, so the assertion shows the later message's
        // notification is the one under id 1.
        service().onMessageReceived(message("Type", "Communication", "msg", "An earlier chat", "communicationid", "7000"));
        service().onMessageReceived(message("Type", "Communication", "msg", "Rahul Mehta replied: Please send the medical note.",
                "communicationid", "7001"));
        Notification shown = shadowOf(notifications()).getNotification(1);
        assertEquals("Rahul Mehta replied: Please send the medical note.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tapped intent must carry the chat id, since each following screen passes it on.
        assertEquals("7001", tap(shown).getStringExtra("communicationId"));

        // Follows the tap as the user would: home opens chat history, which opens the chat details
        // for that id.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap(shown)).setup().get();
        Intent history = started(home, ChatHistoryActivity.class);
        assertEquals("7001", history.getStringExtra("communicationId"));
        ChatHistoryActivity chats = Robolectric.buildActivity(ChatHistoryActivity.class, history).setup().get();
        Intent details = started(chats, ChatDetailsActivity.class);
        ActivityController<ChatDetailsActivity> chat = Robolectric.buildActivity(ChatDetailsActivity.class, details).setup();
        waitUntil("the chat", () -> "Class Teacher [Aarav Sharma]".equals(
                ((android.widget.TextView) chat.get().findViewById(R.id.txtRole)).getText().toString()));
        // Tearing down the chat screen stops its work before the next test runs.
        chat.pause().stop().destroy();
    }

    @Test
    public void onlineTest() {
        signIn("GS1001", "aarav@123");
        // The push carries all the test fields; rollNo is not among them.
        service().onMessageReceived(message("Type", "ONLINETEST", "TestDuration", "30 min", "TeacherName", "Vikram Joshi",
                "TestStartTime", "21-12-2026 10:00", "TestSubject", "Science", "className", "5", "pId", "1001",
                "TestDescription", "States of matter", "onlineTestId", "OT88", "NoOfQuestions", "20", "divName", "A",
                "instDbValue", "gs_school"));
        // This notification is posted under id 1001, the child's pId in the push, and names the
        // child in capitals.
        Notification shown = shadowOf(notifications()).getNotification(1001);
        assertEquals("New message received for AARAV SHARMA", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap(shown)).setup().get();
        ListView feed = home.findViewById(R.id.mainListView);
        waitUntil("the test in the feed", () -> {
            // The adapter may be absent or empty until the feed loads, so the loop checks both
            // before reading rows.
            for (int i = 0; feed != null && feed.getAdapter() != null && i < feed.getAdapter().getCount(); i++) {
                CommonPojo row = (CommonPojo) feed.getAdapter().getItem(i);
                if ("ONLINE MCQ TEST".equals(row.classWorkType) && "Science MCQ EXAM".equals(row.subject)) {
                    // The row keeps the test details as JSON text in its description, including
                    // the pushed test id and a rollNo of 12.
                    return row.description.contains("\"onlineTestId\":\"OT88\"") && row.description.contains("\"rollNo\":\"12\"");
                }
            }
            return false;
        });
    }

    @Test
    public void otherMessages() {
        signIn("GS1001", "aarav@123");
        addChild("GS1002", "diya@123");
        // The circular is placed on the server first, so the push only tells the app to fetch it.
        schoolPublishesCircular("290");
        service().onMessageReceived(message("Type", "CIRCULAR"));
        // One CIRCULAR push fetches for each signed-in child, and each child with something new
        // gets a notification of its own.
        waitUntil("both notified", () -> notificationTexts().size() == 2);
        assertEquals("[New message received for AARAV SHARMA, New message received for DIYA SHARMA]", notificationTexts().toString());
        assertTrue(circular("1001#gs_school", "290") != null && circular("1002#gs_school", "290") != null);
        // The second child's notification is id 1002, and its tap opens the home screen on tab
        // position 1.
        assertEquals(1, tap(shadowOf(notifications()).getNotification(1002)).getIntExtra("tabPos", -1));

        // nothing new: nobody is notified
        notifications().cancelAll();
        // The login count is the only sign that the re-sync reached the server, since nothing new
        // means no notification.
        int before = logins("1002");
        service().onMessageReceived(message("Type", "ALERT"));
        waitUntil("the re-sync", () -> logins("1002") == before + 1);
        settle();
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void inTheBackground() {
        // firstTime "true" makes login start the home screen, which is then built from that very
        // intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("firstTime", "true")).setup().get();
        type(login, R.id.etUserID, "GS1001");
        type(login, R.id.etPassword, "aarav@123");
        login.findViewById(R.id.txtLogin).performClick();
        waitUntil("home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        // Stopping the home screen and marking the process cached below makes the app look as if
        // it runs in the background.
        home.pause().stop();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        schoolPublishesCircular("291");
        int before = logins("1001");

        // Shaped like a raw delivery with notification fields: the notification shown below
        // carries the gcm.n.body text, while the Type data still triggers a fetch.
        Intent fcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", "0:1766000000%ab")
                .putExtra("from", "000000000000").putExtra("gcm.n.e", "1").putExtra("gcm.n.title", "Greenfield Public School")
                .putExtra("gcm.n.body", "A new circular: Winter uniform").putExtra("Type", "CIRCULAR");
        service().handleIntent(fcm);
        assertEquals("[A new circular: Winter uniform]", notificationTexts().toString());
        // The flag records that data changed while the app was in the background.
        assertTrue(SCFirebaseMessagingService.isDataUpdatedInBackground());
        waitUntil("the data refreshed", () -> circular("1001#gs_school", "291") != null);
        settle();
        // Exactly one extra login proves the background refresh fetched once, not once per path.
        assertEquals(before + 1, logins("1001"));

        // Back in the foreground, resuming the home screen must notice the flag, show the refresh
        // dialog and clear the flag.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        home.restart().resume();
        boolean refreshed = false;
        // Any shown ProgressDialog with the refresh text counts, whatever else was shown before
        // it.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            refreshed |= d instanceof ProgressDialog && "Refreshing screen for new messages..".equals(
                    String.valueOf(shadowOf((ProgressDialog) d).getMessage()));
        }
        assertTrue(refreshed);
        assertFalse(SCFirebaseMessagingService.isDataUpdatedInBackground());
    }

    @Test
    public void connectivityBack() {
        signIn("GS1001", "aarav@123");
        addChild("GS1002", "diya@123");
        schoolPublishesCircular("292");
        // Both children are summed because one reconnect syncs each of them, which should add 2.
        int before = logins("1001") + logins("1002");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A reconnect that brings new data posts one general notice under id 100 rather than one
        // per child.
        waitUntil("the new update notice", () -> shadowOf(notifications()).getNotification(100) != null);
        assertEquals("You have received a new update from School",
                shadowOf(notifications()).getNotification(100).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        waitUntil("both children synced", () -> circular("1001#gs_school", "292") != null && circular("1002#gs_school", "292") != null);
        assertEquals(before + 2, logins("1001") + logins("1002"));
        // stored in the form the feed's rows read: @name#path
        assertEquals("@annual-day-circular.pdf#https://schoolportal.example/files/annual-day-circular.pdf",
                circular("1002#gs_school", "292"));

        // all seen (as the home screen leaves them when it stops) and nothing new: no notice
        notifications().cancelAll();
        // Marks every stored item as seen, as the home screen does when it stops, so the next sync
        // finds nothing new to announce.
        new DatabaseHandler(app).updateAllNewTags();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The second reconnect still syncs both children, taking the total to 4 above the start,
        // but posts nothing.
        waitUntil("the re-sync", () -> logins("1001") + logins("1002") == before + 4);
        settle();
        assertEquals(0, shadowOf(notifications()).size());
    }
}
