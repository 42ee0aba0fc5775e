/*
 * Robolectric tests that drive the home screen through the app's real activities against the test
 * server's JSON state, reached through the inherited `server` field. Signing in goes through
 * LoginActivity, and the intent that login starts is used to build HomeActivity. Adding a child
 * goes through the More dialog, a login started for a result, and the result handed back between
 * pause and resume. Helpers find each child's pager page by its fragment tag, read that page's
 * ListView and build its rows from the adapter. Every change to the server state is made under
 * `synchronized (server)` so it is never half-written while the app's requests read it.
 */
package com.garritia.schoolconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garritia.schoolconnect.HomeScreens.HomeActivity;
import com.garritia.schoolconnect.api.responsepojos.CommonPojo;
import com.garritia.schoolconnect.helper.DatabaseHandler;
import com.garritia.schoolconnect.helper.Functions;
import com.garritia.schoolconnect.helper.PrefUtils;
import com.garritia.schoolconnect.helper.Prefs;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: each child's feed, refresh, filters, children, sign-out, the feature tiles and chat. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    /** Signs in on a fresh install and keeps the home screen's controller (for pause/resume). */
    static ActivityController<HomeActivity> signedIn(String userId, String password) {
        // A "firstTime" extra of "true" marks the sign-in of a fresh install; addChild instead
        // uses the intent the app itself builds, which carries "false".
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("firstTime", "true")).setup().get();
        type(login, R.id.etUserID, userId);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.txtLogin).performClick();
        // The login answers from a background request, so the test polls; peek leaves the intent
        // in place for the get on the next line to consume.
        waitUntil("home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        // The controller is returned rather than the activity so tests can pause, resume or
        // destroy the screen; setup has already run create, start and resume.
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    /**
     * No login happens here, so this only works after an earlier signedIn has stored the session;
     * both extras are strings, not booleans.
     */
    static HomeActivity openedFromSplash() {
        return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("isFromNotification", "false")
                .putExtra("ComingFromSplashActivity", "true")).setup().get();
    }

    /** More → Add Child → the login screen for a result → back on home. */
    static void addChild(ActivityController<HomeActivity> c, String userId, String password) {
        HomeActivity home = c.get();
        home.findViewById(R.id.imgMore).performClick();
        // The positive button of the More dialog is Add Child; logOutAChild shows that the
        // negative button is the logout.
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // Login is started for a result, so the intent comes from the for-result queue, and the
        // same intent is later passed to receiveResult.
        Intent toLogin = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("false", toLogin.getStringExtra("firstTime"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.etUserID, userId);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.txtLogin).performClick();
        // The login screen finishes once the child is added, which is the signal that its result
        // code and intent are set.
        waitUntil("child added", login::isFinishing);
        // The result is delivered while home is paused and home is then resumed, as the platform
        // orders it; home may reload its children on resume.
        c.pause();
        shadowOf(home).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        c.resume();
    }

    /** The screen draws a frame a second later (the pager's page change scrolls while frames are drawn). */
    static void frame(Activity a) {
        // Moving the clock a second forward runs posts delayed by up to that long; drawing the
        // decor view into a bitmap then drives the pager's scroll, and the final idle runs what
        // the draw posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = a.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment page(HomeActivity home, int page) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so position n is the fragment of the n-th child; this is null until the adapter has made
        // that page.
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
    }

    static ListView list(HomeActivity home, int page) {
        Fragment f = page(home, page);
        // Null while the page or its view does not exist yet, so loadedList can keep polling
        // instead of failing.
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.mainListView);
    }

    static ListView loadedList(HomeActivity home, int page) {
        // list() is called again on each poll because the page's fragment or view may be replaced
        // while the feed loads.
        waitUntil("feed of page " + page, () -> list(home, page) != null && list(home, page).getAdapter() != null);
        return list(home, page);
    }

    static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the convertView makes the adapter inflate a new row on each call, so
            // the returned rows are not attached to the ListView.
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** Each row's kind: its DataType, or the classwork type of classwork. */
    static List<String> kinds(ListView list) {
        List<String> kinds = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CommonPojo item = (CommonPojo) list.getAdapter().getItem(i);
            // Classwork carries a non-empty classWorkType, such as "HOMEWORK", which is used in
            // place of its DataType; any other item, for example an alert, gives its enum name
            // "ALERT". A null classWorkType would throw here.
            kinds.add(item.classWorkType.isEmpty() ? item.DataType.name() : item.classWorkType);
        }
        return kinds;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString().trim();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The row whose view `id` shows `text`, or null. */
    static View row(ListView list, int id, String text) {
        for (View r : rows(list)) {
            // Row layouts differ by item kind, so rows without the view are skipped; the first
            // matching row is returned.
            if (r.findViewById(id) != null && text(r, id).equals(text)) {
                return r;
            }
        }
        return null;
    }

    static List<String> tiles(HomeActivity home, int row) {
        List<String> titles = new ArrayList<>();
        ViewGroup g = home.findViewById(row);
        for (int i = 0; i < g.getChildCount(); i++) {
            // Each child of a tile row is one tile carrying a txtTitle, so list order matches the
            // order the tiles appear on screen.
            titles.add(text(g.getChildAt(i), R.id.txtTitle));
        }
        return titles;
    }

    /** The next screen started: its class and the given extras, '|'-joined. */
    static String started(Activity from, String... extras) {
        // getNextStartedActivity consumes the intent, so repeated calls walk through started
        // screens in order, and it fails with a NullPointerException when nothing was started. A
        // missing extra is appended as "null".
        Intent i = shadowOf(from).getNextStartedActivity();
        StringBuilder s = new StringBuilder(i.getComponent().getShortClassName());
        for (String key : extras) {
            s.append('|').append(i.getStringExtra(key));
        }
        return s.toString();
    }

    /** The object of a state array whose `key` is `value`. */
    JsonObject find(String array, String key, String value) {
        // Reads the live state without taking the lock; the returned object is not a copy, so
        // callers that edit it hold the server lock.
        for (JsonElement e : server.state().getAsJsonArray(array)) {
            // Values are compared as strings, and objects that lack the key are skipped.
            if (e.getAsJsonObject().has(key) && value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A new alert on the server, sent now (a second after the last fetch). */
    void newAlert(String id, String message) throws InterruptedException {
        // sentDate has one-second precision, so sleeping just over a second makes the new alert
        // strictly later than the time of the last fetch.
        Thread.sleep(1100);
        synchronized (server) {
            // Copying alert 101 gives the new alert every field a stored alert has; deepCopy
            // leaves 101 itself unchanged, and "deleted" is dropped in case 101 carries it.
            JsonObject a = find("feed", "alertTransId", "101").deepCopy();
            a.addProperty("alertTransId", id);
            a.addProperty("alertMessage", message);
            a.addProperty("sentBy", "Sports Teacher");
            a.remove("deleted");
            // Locale.US keeps the date digits and separators the same whatever the default locale
            // is.
            a.addProperty("sentDate", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date()));
            server.state().getAsJsonArray("feed").add(a);
        }
    }

    void schoolConfig(String key, String value) {
        synchronized (server) {
            server.state().getAsJsonObject("school").getAsJsonObject("userConfig").addProperty(key, value);
        }
    }

    /**
     * The page fragment is itself the refresh listener, so calling onRefresh directly stands in
     * for the swipe gesture.
     */
    static void pullDown(HomeActivity home, int page) {
        ((SwipeRefreshLayout.OnRefreshListener) page(home, page)).onRefresh();
    }

    @Test
    public void seeAChildsFeed() throws Exception {
        HomeActivity home = signedIn("GS1001", "aarav@123").get();
        ListView list = loadedList(home, 0);
        assertEquals("Greenfield Public School|Aarav Sharma|5 A", text(home, R.id.txtSchoolName) + "|"
                + text(home, R.id.txtMoreAboutChild) + "|" + text(home, R.id.txtClassName));

        // 3 alerts, 2 circulars, 6 classwork (a lecture among them), 2 albums; deleted items were never stored
        List<View> rows = rows(list);
        // The counts in the comment above add up: 3 + 2 + 6 + 2 = 13.
        assertEquals(13, rows.size());
        SimpleDateFormat shown = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US);
        for (int i = 0; i < rows.size(); i++) {
            // The feed is newest first: each row's shown date may equal the one above it but is
            // never later.
            assertTrue(i == 0 || !shown.parse(text(rows.get(i), R.id.txtDate)).after(shown.parse(text(rows.get(i - 1), R.id.txtDate))));
            // On the first load every row still carries its NEW tag.
            assertEquals(View.VISIBLE, rows.get(i).findViewById(R.id.txtNewTag).getVisibility());
        }

        View alert = row(list, R.id.txtAuthorName, "Transport Office");
        // The shown date must equal the app's own conversion of the server's sentDate for alert
        // 102.
        assertEquals(Functions.getConvertedDate(find("feed", "alertTransId", "102").get("sentDate").getAsString()), text(alert, R.id.txtDate));
        assertEquals("ATTACHMENT [2]", text(alert, R.id.txtAttachment));
        // Of the two attachments, the image sits in mygrid and the other file in mygrid2, where
        // its name is shown without the extension.
        assertEquals(1, ((ViewGroup) alert.findViewById(R.id.mygrid)).getChildCount());
        assertEquals("bus-timings", text(((ViewGroup) alert.findViewById(R.id.mygrid2)).getChildAt(0), R.id.txtFileName));
        View linked = row(list, R.id.txtAuthorName, "Rahul Mehta");
        // The link in the message text is turned into a URL span, which is read back here.
        assertEquals("https://schoolportal.example/", ((TextView) linked.findViewById(R.id.expandable_text)).getUrls()[0].getURL());

        // classwork attachments are stored typed (type#name#url~size) and shown as tiles
        View homework = row(list, R.id.txtSubject, "Mathematics");
        assertEquals("HOMEWORK|Upload Submission", text(homework, R.id.txtType) + "|" + text(homework, R.id.txtSubmitClassWork));
        // The file name view's tag is the Download object that the click handler uses, so it holds
        // the full file name and URL.
        MyCustomAdapter.Download file = (MyCustomAdapter.Download) ((ViewGroup) homework.findViewById(R.id.mygrid2)).getChildAt(0)
                .findViewById(R.id.txtFileName).getTag();
        assertEquals("fractions-worksheet.pdf https://schoolportal.example/files/fractions-worksheet.pdf", file.fileName + " " + file.url);

        View album = row(list, R.id.txtSubject, "Sports Day");
        assertEquals("Sunita Rao", text(album, R.id.txtAuthorName));
        assertEquals(3, ((ViewGroup) album.findViewById(R.id.mygrid)).getChildCount());
        assertEquals(1, ((ViewGroup) row(list, R.id.txtType, "LECTURE").findViewById(R.id.mygrid2)).getChildCount());
    }

    @Test
    public void refreshOnOpeningAndByPullingDown() throws Exception {
        loadedList(signedIn("GS1001", "aarav@123").get(), 0);
        // The unread count stored after the first load is read before the server changes, to
        // compare with the badge later.
        int unread = new DatabaseHandler(app).getNewTagCount("1001#gs_school");
        newAlert("105", "Sports kit is needed tomorrow.");
        synchronized (server) {
            find("feed", "alertTransId", "101").addProperty("deleted", true);
        }

        // Opening as from the splash screen starts a refresh that should pick up both the new
        // alert and the deletion of 101.
        HomeActivity home = openedFromSplash();
        // The badge shows the count stored before this refresh answers, which is why it equals the
        // value read before the new alert existed.
        assertEquals(View.VISIBLE, HomeActivity.txtNewTag1.getVisibility());   // the child's unread count
        assertEquals(String.valueOf(unread), HomeActivity.txtNewTag1.getText().toString());
        waitUntil("the new alert", () -> list(home, 0) != null && list(home, 0).getAdapter() != null
                && row(list(home, 0), R.id.expandable_text, "Sports kit is needed tomorrow.") != null);
        View deleted = row(list(home, 0), R.id.txtAuthorName, "Principal");
        assertEquals("This message is deleted", text(deleted, R.id.expandable_text));
        // A deleted item stays in the list, greyed with 0xFFD3D3D3 and without its NEW tag.
        assertEquals(0xFFD3D3D3, ((ColorDrawable) deleted.findViewById(R.id.liMain).getBackground()).getColor());
        assertEquals(View.GONE, deleted.findViewById(R.id.txtNewTag).getVisibility());
        JsonObject acks = server.state().getAsJsonObject("acks");
        // Acknowledgements are stored per parent id, with one array per item type, so the wait
        // ends when all four types have arrived.
        waitUntil("deletions acknowledged", () -> acks.has("1001") && acks.getAsJsonObject("1001").size() == 4);
        JsonObject acked = acks.getAsJsonObject("1001");
        assertEquals("[\"101\",\"104\"] [\"203\"] [\"8308\"] [\"403\"]",
                acked.get("ALERT") + " " + acked.get("CIRCULAR") + " " + acked.get("CLASSWORK") + " " + acked.get("MOMENTS"));
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // The server's store version matches the app's, so the latest dialog, if there is one, is
        // not the update prompt.
        assertNotEquals("New Update Available!", last == null ? null : shadowOf(last).getTitle());   // same version

        pullDown(home, 0);
        // The first pull finds nothing new since the reopening; the second pull follows newAlert
        // and reports new messages.
        waitForToast("No New Message received");
        newAlert("106", "Library books are due on Monday.");
        pullDown(home, 0);
        waitForToast("Some new messages received");
        waitUntil("the pulled alert", () -> row(list(home, 0), R.id.expandable_text, "Library books are due on Monday.") != null);
        // 13 rows plus alerts 105 and 106 gives 15; alert 101 still counts, as its deleted row.
        assertEquals(15, list(home, 0).getAdapter().getCount());
    }

    @Test
    public void refreshSaysWhyItCannot() throws Exception {
        HomeActivity home = signedIn("GS1001", "aarav@123").get();
        loadedList(home, 0);
        synchronized (server) {
            // Changing the stored password makes the refresh's sign-in fail on the server, which
            // the app reports in a toast.
            find("children", "pId", "1001").addProperty("password", "changed");
        }
        pullDown(home, 0);
        waitForToast("Invalid User ID or Password");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pullDown(home, 0);
        // Without a network the toast is shown at once, so no wait is needed before reading it.
        assertEquals("No Internet Connection! Please check your network.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingBeforeTheFeedLoadsOrARefreshAnswers() throws Exception {
        ActivityController<HomeActivity> c = signedIn("GS1001", "aarav@123");
        loadedList(c.get(), 0);
        addChild(c, "GS1002", "diya@123");
        loadedList(c.get(), 1);
        // Holding the server lock keeps the refresh from being answered until the screen has been
        // destroyed.
        synchronized (server) {   // the refresh's answer comes after the parent has left
            pullDown(c.get(), 1);
            c.pause().stop().destroy();
        }
        // The answer arrives on another thread in real time, so the main looper is idled
        // repeatedly for 1.5 seconds to run any callback it posts to the destroyed screen; the
        // test passes if nothing throws.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is captured instead of run, so the feed reads only start after the screen
        // below has been destroyed.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);   // the feeds are read after the parent has left
        Robolectric.buildActivity(HomeActivity.class, c.get().getIntent()).setup().pause().stop().destroy();
        // Without captured tasks the test would prove nothing about loads that finish after the
        // screen is gone.
        assertFalse(loads.isEmpty());
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingAfterTwentyIdleMinutesStartsAgainAtSplash() {
        ActivityController<HomeActivity> c = signedIn("GS1001", "aarav@123");
        loadedList(c.get(), 0);
        c.pause();
        // A last-open time of 21 minutes ago is past the twenty-minute limit the test name states,
        // so resume sends the user back to the splash screen. The key is spelled as the app stores
        // it.
        Prefs.with(app).save("lastAppOpentTime", "" + new DateTime().minusMinutes(21));
        c.resume();
        assertEquals(".SplashActivity", started(c.get()));
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void filterTheFeed() {
        HomeActivity home = signedIn("GS1001", "aarav@123").get();
        ListView list = loadedList(home, 0);
        home.findViewById(R.id.liFilterAlert).performClick();
        assertEquals(Arrays.asList("ALERT", "ALERT", "ALERT"), kinds(list));
        home.findViewById(R.id.liFilterCircular).performClick();
        assertEquals(Arrays.asList("CIRCULAR", "CIRCULAR"), kinds(list));
        home.findViewById(R.id.liFilterAssignment).performClick();   // no lecture or exam paper
        // Six classwork items minus the lecture and the two exam papers leave these three.
        assertEquals(Arrays.asList("HOMEWORK", "ONLINE MCQ TEST", "HOMEWORK"), kinds(list));
        home.findViewById(R.id.liFilterMoments).performClick();
        assertEquals(Arrays.asList("MOMENT", "MOMENT"), kinds(list));
        home.findViewById(R.id.liFilterALL).performClick();
        assertEquals(13, list.getAdapter().getCount());
    }

    @Test
    public void switchChild() {
        ActivityController<HomeActivity> c = signedIn("GS1001", "aarav@123");
        HomeActivity home = c.get();
        loadedList(home, 0);
        home.findViewById(R.id.imgChildImage).performClick();
        AlertDialog alone = ShadowAlertDialog.getLatestAlertDialog();
        // With one child, the picker dialog says there is no other profile instead of listing
        // children.
        assertEquals("You don't have other child profile!", shadowOf(alone).getMessage().toString());
        tap(alone, AlertDialog.BUTTON_POSITIVE);

        synchronized (server) {
            JsonObject flags = new JsonObject();
            flags.addProperty("PAY_FEES", "N");
            flags.addProperty("PROGRESS_REPORT", "N");
            // Turning off fees and progress report for the second child removes the Pay Fees and
            // Performance tiles from its screen.
            find("children", "pId", "1002").add("features", flags);
        }
        addChild(c, "GS1002", "diya@123");
        loadedList(home, 1);
        assertEquals("Diya Sharma", text(home, R.id.txtMoreAboutChild));
        // Tiles fill rows four at a time, so six tiles give 4 + 2 and Website moves up into the
        // first row, while Aarav's eight give 4 + 4.
        assertEquals(Arrays.asList("Profile", "Events", "Attendance", "Website"), tiles(home, R.id.row1));
        assertEquals(Arrays.asList("Contact Us", "Transport"), tiles(home, R.id.row2));
        // The alert filter is picked on the second child's page to check that it carries over to
        // the first child's page.
        home.findViewById(R.id.liFilterAlert).performClick();

        home.findViewById(R.id.imgChildImage).performClick();
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        // The picker lists only the other children, here just one.
        assertEquals(1, shadowOf(pick).getAdapter().getCount());
        assertEquals("Aarav Sharma", shadowOf(pick).getAdapter().getItem(0));
        shadowOf(pick).clickOnItem(0);
        // The pager moves while frames are drawn, so a frame is needed before checking the current
        // item.
        frame(home);
        assertEquals(0, HomeActivity.viewPager.getCurrentItem());
        assertEquals("Aarav Sharma|5 A", text(home, R.id.txtMoreAboutChild) + "|" + text(home, R.id.txtClassName));
        assertEquals(0xFFE7CB75, ((ColorDrawable) home.findViewById(R.id.liMoreAboutChild).getBackground()).getColor());
        assertEquals(Arrays.asList("Profile", "Events", "Pay Fees", "Attendance"), tiles(home, R.id.row1));
        assertEquals(Arrays.asList("Website", "Contact Us", "Performance", "Transport"), tiles(home, R.id.row2));
        assertEquals(Arrays.asList("ALERT", "ALERT", "ALERT"), kinds(list(home, 0)));   // the chosen filter stays
    }

    @Test
    public void addAChild() {
        ActivityController<HomeActivity> c = signedIn("GS1001", "aarav@123");
        HomeActivity home = c.get();
        loadedList(home, 0);
        addChild(c, "GS1002", "diya@123");
        ListView second = loadedList(home, 1);
        // Adding a child moves the pager to the new child's page.
        assertEquals(1, HomeActivity.viewPager.getCurrentItem());
        assertEquals("Diya Sharma|2 B", text(home, R.id.txtMoreAboutChild) + "|" + text(home, R.id.txtClassName));
        View chart = row(second, R.id.txtSubject, "EVS");   // a classwork image
        // A classwork image is shown in mygrid, and its imgProfile view carries the Download tag.
        assertEquals("plants-chart.png", ((MyCustomAdapter.Download) ((ViewGroup) chart.findViewById(R.id.mygrid)).getChildAt(0)
                .findViewById(R.id.imgProfile).getTag()).fileName);

        addChild(c, "GS1003", "kabir@123");
        loadedList(home, 2);
        assertEquals("Kabir Khan", text(home, R.id.txtMoreAboutChild));
        home.findViewById(R.id.imgMore).performClick();
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // With three children, choosing Add Child again shows the limit message instead of
        // starting a login.
        assertEquals("You cannot add more than 3 children. Delete any one child details to add the new child",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anItemWithAnotherDateFormatComesLast() {
        synchronized (server) {
            JsonObject odd = find("feed", "alertTransId", "102").deepCopy();
            odd.addProperty("alertTransId", "107");
            // This date does not follow the "dd-MM-yyyy HH:mm:ss" form the other items use, so the
            // item sorts last.
            odd.addProperty("sentDate", "2024-05-01 10:00");
            server.state().getAsJsonArray("feed").add(odd);
        }
        ActivityController<HomeActivity> c = signedIn("GS1001", "aarav@123");
        List<ListView> lists = new ArrayList<>(Arrays.asList(loadedList(c.get(), 0)));
        addChild(c, "GS1002", "diya@123");
        lists.add(loadedList(c.get(), 1));
        addChild(c, "GS1003", "kabir@123");
        lists.add(loadedList(c.get(), 2));
        // The copy of alert 102 reaches each of the three children's feeds, and in each one it
        // comes last.
        for (ListView list : lists) {
            assertEquals("2024-05-01 10:00", ((CommonPojo) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).sentDate);
        }
    }

    @Test
    public void logOutAChild() throws Exception {
        ActivityController<HomeActivity> c = signedIn("GS1001", "aarav@123");
        HomeActivity home = c.get();
        loadedList(home, 0);
        addChild(c, "GS1002", "diya@123");
        loadedList(home, 1);
        // Clearing earlier starts makes started() below read the restart that follows the logout.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.imgMore).performClick();
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are your sure you wish to Logout for Diya Sharma ?", shadowOf(confirm).getMessage().toString());
        tap(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Logged out successfully for Diya Sharma", ShadowToast.getTextOfLatestToast());
        DatabaseHandler db = new DatabaseHandler(app);
        // Logging out one child removes only that child's user row and stored alerts.
        assertEquals(1, db.getUserMaster().getCount());
        assertEquals(0, db.getAlert("1002#gs_school").getCount());
        assertTrue(home.isFinishing());
        // peek keeps the restart intent so it can build the next screen, while started() on the
        // next line consumes it.
        Intent again = shadowOf(home).peekNextStartedActivity();
        assertEquals(".HomeScreens.HomeActivity", started(home));

        HomeActivity last = Robolectric.buildActivity(HomeActivity.class, again).setup().get();
        loadedList(last, 0);
        last.findViewById(R.id.imgMore).performClick();
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, db.getUserMaster().getCount());
        assertFalse(PrefUtils.isLogin(app));
        // Logging out the last child clears the login state and returns to the login screen as a
        // fresh install.
        assertEquals(".LoginActivity|true", started(last, "firstTime"));
    }

    @Test
    public void copyAMessage() {
        View alert = row(loadedList(signedIn("GS1001", "aarav@123").get(), 0), R.id.txtAuthorName, "Principal");
        alert.findViewById(R.id.imgCopy).performClick();
        assertEquals("School will remain closed on Friday for the local elections.",
                ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text Copied!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updatePrompt() {
        signedIn("GS1001", "aarav@123");
        synchronized (server) {
            // A store version above the app's own makes the next opening show the update prompt.
            server.state().getAsJsonObject("school").addProperty("playStoreAppVersion", "2.0");
        }
        HomeActivity home = openedFromSplash();
        waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "New Update Available!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt cannot be dismissed without choosing a button.
        assertFalse(shadowOf(update).isCancelable());
        shadowOf(home).clearNextStartedActivities();
        tap(update, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.garritia.schoolconnect", store.getAction() + " " + store.getDataString());
    }

    @Test
    public void featureTiles() {
        HomeActivity home = signedIn("GS1001", "aarav@123").get();
        loadedList(home, 0);
        // The arrow expands the layout that holds the feature tiles.
        home.findViewById(R.id.imgArrow).performClick();
        assertTrue(((net.cachapa.expandablelayout.ExpandableLayout) home.findViewById(R.id.expandableLayout)).isExpanded());
        ViewGroup row1 = home.findViewById(R.id.row1), row2 = home.findViewById(R.id.row2);
        shadowOf(home).clearNextStartedActivities();

        row1.getChildAt(0).performClick();
        assertEquals(".ProfileActivity|1001#gs_school|Y|GR5012|Male|gs_fees",
                started(home, "pId", "PARENT_EDIT_PROFILE", "admissionNo", "gender", "instDbValue"));
        row1.getChildAt(1).performClick();
        assertEquals(".event.EventActivity|1001#gs_school|Aarav Sharma|gs_school", started(home, "pId", "childName", "instDbValue"));
        row1.getChildAt(2).performClick();
        // The fees screen receives the whole user record as JSON and contact text that includes
        // the school name, so only parts of each are matched.
        assertTrue(started(home, "currentUserMaster", "contact").matches("\\.fees\\.FeesHomeActivity\\|\\{.*\"pId\":\"1001#gs_school\".*}\\|.*Greenfield Public School.*"));
        row1.getChildAt(3).performClick();
        assertEquals(".attendance.AttendanceActivity|1001#gs_school|Aarav Sharma|gs_fees|RF-GS|gs_school",
                started(home, "pId", "childName", "feesDbValue", "rfid", "instDbValue"));

        row2.getChildAt(0).performClick();
        WebViewActivity site = follow(home, WebViewActivity.class);
        assertEquals("https://schoolportal.example/", shadowOf((WebView) site.findViewById(R.id.webview)).getLastLoadedUrl());
        row2.getChildAt(1).performClick();
        ContactUsActivity contact = follow(home, ContactUsActivity.class);
        assertTrue(text(contact, R.id.txtContactUs).contains("School Road, Pune 411001"));
        row2.getChildAt(2).performClick();
        WebViewActivity performance = follow(home, WebViewActivity.class);
        // The performance page is the report card URL built from the school database, class,
        // division and parent id.
        assertEquals("https://portal.example/admin/exam.do?action=viewReportCardWebView&dbName=gs_school&classId=5&divId=A&parentId=1001",
                shadowOf((WebView) performance.findViewById(R.id.webview)).getLastLoadedUrl());
        row2.getChildAt(3).performClick();
        assertEquals(".TransportActivity|GR5012", started(home, "admissionNo"));
    }

    @Test
    public void chatButton() throws Exception {
        schoolConfig("COMMUNICATION_PARENT", "N");
        HomeActivity home = signedIn("GS1001", "aarav@123").get();
        loadedList(home, 0);
        View fab = page(home, 0).getView().findViewById(R.id.fabChat);
        // Nothing becomes visible to wait for, so the looper is idled for 1.5 seconds of real time
        // to let the configuration answer arrive.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();   // the configuration's answer arrives meanwhile
        }
        assertEquals(View.GONE, fab.getVisibility());

        schoolConfig("COMMUNICATION_PARENT", "Y");
        pullDown(home, 0);   // reads the configuration again
        waitUntil("chat button", () -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        assertEquals(".ChatHistoryActivity|1001#gs_school|gs_school|5|A|PRIMARY", started(home, "pid", "instadb", "class", "div", "section"));
    }

    @Test
    public void allItemsOfOneType() {
        loadedList(signedIn("GS1001", "aarav@123").get(), 0);
        String[] types = {"ALERT", "CIRCULAR", "CLASSWORK", "LECTURE", "MOMENT"};
        // The expected kinds are listed in the order the five types are visited, and their total
        // of 13 matches the home feed.
        String[] kinds = {"ALERT", "ALERT", "ALERT", "CIRCULAR", "CIRCULAR", "EXAM PAPER", "HOMEWORK", "ONLINE MCQ TEST", "HOMEWORK",
                "EXAM PAPER", "LECTURE", "MOMENT", "MOMENT"};
        List<String> all = new ArrayList<>();
        for (String type : types) {
            // Each type opens its own screen listing every item of that type for the child.
            DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent()
                    .putExtra("pId", "1001#gs_school").putExtra("type", type)).setup().get();
            ListView list = detail.findViewById(R.id.mainListView);
            waitUntil(type + " list", () -> list.getAdapter() != null);
            assertEquals("ALL " + type, text(detail, R.id.txtTitleAppBar));
            // Building every row checks that each row of the type-specific list can be made.
            assertEquals(list.getAdapter().getCount(), rows(list).size());
            all.addAll(kinds(list));
        }
        assertEquals(Arrays.asList(kinds), all);
    }
}
