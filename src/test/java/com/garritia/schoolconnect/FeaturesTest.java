/*
 * Robolectric tests cover the report card list and its downloads, the attendance and event
 * calendars, the bus on the transport map and the performance card adapter. The calendars are
 * checked day by day. attendanceColour and eventColour recompute each day's expected background
 * from the test server's state, and cell reads the drawn day from a grid whose rows start on
 * Sunday. The map is checked through a GoogleMap built on proxy delegates that record each call as
 * a string. Server state is changed while holding the server's monitor, before the screen under
 * test fetches it.
 */
package com.garritia.schoolconnect;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garritia.schoolconnect.Calendar.MyDynamicCalendar;
import com.garritia.schoolconnect.HomeScreens.HomeActivity;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.ExamListRequest;
import com.garritia.schoolconnect.api.responsepojos.PerformanceCardsObject;
import com.garritia.schoolconnect.attendance.AttendanceActivity;
import com.garritia.schoolconnect.event.EventActivity;
import com.garritia.schoolconnect.performance.PerformanceAdapter;
import com.garritia.schoolconnect.reportcard.ReportCardActivity;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Report cards, the attendance and event calendars, the bus and the performance cards. */
@RunWith(RobolectricTestRunner.class)
public class FeaturesTest extends AppTestSupport {

    /**
     * WHITE is the expected colour for future days and days without an event, SUNDAY for past
     * Sundays, and NO_MARK for past days without a usable attendance mark.
     */
    private static final int WHITE = 0xFFFFFFFF, SUNDAY = 0xFFD5D4D5, NO_MARK = 0xFFD9FDC5;

    /** Taps the home screen's tile for the given actionMenuClick case. */
    private static void openTile(HomeActivity home, int n) {
        // A missing tile makes findTile return null, and the click then throws a
        // NullPointerException.
        findTile(home.getWindow().getDecorView(), n).performClick();
    }

    private static View findTile(View v, int n) {
        // Integer.valueOf(n).equals copes with views that have no tag under this key, since
        // equals(null) is false.
        if (Integer.valueOf(n).equals(v.getTag(R.id.floatingActionMenu))) {
            return v;
        }
        // Searches depth first in child order and returns the first tagged view, with the parent
        // checked before its children.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findTile(((ViewGroup) v).getChildAt(i), n);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row the calendar draws for a day of its month (after a layout pass); the date text is its child. */
    private static View cell(Activity activity, LocalDate day) {
        // Idling the main looper for 100 ms lets the RecyclerView lay out its rows before
        // positions are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView dates = activity.findViewById(R.id.recyclerView_dates);
        // getValue numbers Monday 1 through Sunday 7, and % 7 turns Sunday into 0, matching a grid
        // that starts on Sunday; for example, a month that starts on a Wednesday puts day 10 at
        // position 3 + 10 - 1 = 12.
        int offset = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7;
        // A position that has not been laid out has no view holder, so this throws a
        // NullPointerException instead of returning a wrong row.
        View row = dates.findViewHolderForAdapterPosition(offset + day.getDayOfMonth() - 1).itemView;
        // Checking the printed date catches a wrong offset before any colour is compared.
        assertEquals("" + day.getDayOfMonth(), ((TextView) row.findViewById(R.id.tv_month_date)).getText().toString());
        return row;
    }

    private static int colour(Activity activity, LocalDate day) {
        // Assumes the date text's background is a plain ColorDrawable; any other drawable fails
        // with a ClassCastException.
        return ((ColorDrawable) cell(activity, day).findViewById(R.id.tv_month_date).getBackground()).getColor();
    }

    private static String header(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_month_year)).getText().toString();
    }

    private static boolean pastSunday(LocalDate day) {
        // Today counts as past, so a Sunday today is greyed like earlier Sundays.
        return !day.isAfter(LocalDate.now()) && day.getDayOfWeek() == DayOfWeek.SUNDAY;
    }

    @Test
    public void reportCardsListDownloadAndOpen() throws Exception {
        // No home tile leads here; started with the extras of the home screen's case 3.
        HomeActivity home = signIn("GS1001", "aarav@123");
        // The signed-in user is read from the home screen's private field by reflection and passed
        // on as Gson JSON, the form ReportCardActivity reads from its extras.
        Field user = HomeActivity.class.getDeclaredField("currentUserMaster");
        user.setAccessible(true);
        ReportCardActivity cards = Robolectric.buildActivity(ReportCardActivity.class, new Intent(home, ReportCardActivity.class)
                .putExtra("childName", "Aarav Sharma").putExtra("currentUserMaster", new Gson().toJson(user.get(home)))).setup().get();
        LinearLayout list = cards.findViewById(R.id.liMain);
        // The three cards arrive asynchronously, so the list is checked only once all of them are
        // present.
        waitUntil("report cards", () -> list.getChildCount() == 3);
        assertEquals("Unit Test 1", ((TextView) list.getChildAt(0).findViewById(R.id.txtExamName)).getText().toString());
        assertEquals("Unit Test 2", ((TextView) list.getChildAt(2).findViewById(R.id.txtExamName)).getText().toString());
        // The third card offers no download icon, while the first must show one.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.imgDownload).getVisibility());
        View download = list.getChildAt(0).findViewById(R.id.imgDownload);
        assertEquals(View.VISIBLE, download.getVisibility());

        while (shadowOf(cards).getNextStartedActivity() != null) {
            // the home screen's permission request
        }
        download.performClick();
        // Without WRITE_EXTERNAL_STORAGE a tap only shows the toast, with the text spelled as the
        // app shows it, and starts nothing.
        assertEquals("Storgae Permission Denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cards).getNextStartedActivity());

        shadowOf(cards.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download.performClick();
        waitUntil("the viewer", () -> shadowOf(cards).peekNextStartedActivity() != null);
        File pdf = new File(Environment.getExternalStorageDirectory(), "SchoolConnect/report-card-1001-ut1.pdf");
        // The downloaded file in external storage's SchoolConnect folder must equal the server's
        // bytes.
        assertArrayEquals(server.file("files/report-card-1001-ut1.pdf"), Files.readAllBytes(pdf.toPath()));
        assertEquals("All files download sucessfully.", ShadowToast.getTextOfLatestToast());
        Intent view = shadowOf(cards).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.parse("content://com.garritia.schoolconnect.fileprovider/school_connect/report-card-1001-ut1.pdf"), view.getData());
        // The viewer gets a FileProvider content Uri of type application/pdf plus the read grant
        // flag, so it can open the file without storage access.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A card already in the folder opens at once.
        download.performClick();
        assertEquals(view.getData(), shadowOf(cards).getNextStartedActivity().getData());

        // A download whose connection drops part way opens nothing and says so; the card's next tap fetches it whole.
        cards.DownloadFile2(new ArrayList<>(List.of(droppingHost())), new ArrayList<>(List.of("report-card-1001-term1.pdf")));
        waitForToast(app.getString(R.string.err_something_went_wrong));
        assertNull(shadowOf(cards).getNextStartedActivity());
        // The second card's tap fetches the term file again, and the saved file must match the
        // server's bytes in full.
        list.getChildAt(1).findViewById(R.id.imgDownload).performClick();
        waitUntil("the term card", () -> shadowOf(cards).peekNextStartedActivity() != null);
        assertArrayEquals(server.file("files/report-card-1001-term1.pdf"), Files.readAllBytes(new File(pdf.getParentFile(), "report-card-1001-term1.pdf").toPath()));

        // A child without cards gets the no-data text.
        JsonObject kabir = new JsonObject();
        // A minimal user JSON holding only the pId and database value is enough for the screen to
        // ask for cards and get none.
        kabir.addProperty("pId", "1003#gs_school");
        kabir.addProperty("instDbValue", "gs_school");
        ReportCardActivity none = Robolectric.buildActivity(ReportCardActivity.class, new Intent()
                .putExtra("childName", "Kabir Khan").putExtra("currentUserMaster", kabir.toString())).setup().get();
        waitUntil("no data", () -> none.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);
        // With no cards, the no-data text shows and the main layout is hidden.
        assertEquals(View.GONE, none.findViewById(R.id.mainLinear).getVisibility());
    }

    /** The colour the attendance calendar should give a day, from the stand-in's marks of the child. */
    private int attendanceColour(String pId, LocalDate day) {
        // Order matters: future days come first, then past Sundays, which ignore any mark stored
        // for that day.
        if (day.isAfter(LocalDate.now())) {
            return WHITE;
        }
        if (pastSunday(day)) {
            return SUNDAY;
        }
        for (JsonElement e : server.state().getAsJsonObject("attendance").getAsJsonArray(pId)) {
            String days = e.getAsJsonObject().get("days").getAsString();
            // The month is compared in YearMonth's text form, and the day string must reach this
            // day; a missing month or a shorter string falls through to NO_MARK.
            if (e.getAsJsonObject().get("month").getAsString().equals(YearMonth.from(day).toString()) && days.length() >= day.getDayOfMonth()) {
                // The day's character is looked up in "AHLP-", and its index picks the colour; for
                // example, a days string "PPA" on day 3 gives 'A', index 0, and so the first
                // colour.
                return new int[]{0xFFEA2B22, 0xFFFE9A02, 0xFFFFFE03, 0xFF5BC4FF, NO_MARK}["AHLP-".indexOf(days.charAt(day.getDayOfMonth() - 1))];
            }
        }
        return NO_MARK;
    }

    private void assertAttendanceMonth(AttendanceActivity screen, YearMonth month) {
        for (int d = 1; d <= month.lengthOfMonth(); d++) {
            // Every day of the month is compared, with the day number in the failure message.
            assertEquals("day " + d, attendanceColour("1001", month.atDay(d)), colour(screen, month.atDay(d)));
        }
    }

    @Test
    public void attendanceCalendarByMonthAndRfidLink() throws Exception {
        HomeActivity home = signIn("GS1001", "aarav@123");
        // Tile 7 is the attendance screen.
        openTile(home, 7);
        AttendanceActivity screen = follow(home, AttendanceActivity.class);
        YearMonth now = YearMonth.now();
        // Day 1 is never in the future, so a colour other than white shows that the month's marks,
        // or the Sunday grey, have been drawn.
        waitUntil("this month's marks", () -> colour(screen, now.atDay(1)) != WHITE);
        assertAttendanceMonth(screen, now);

        screen.findViewById(R.id.iv_previous).performClick();
        YearMonth last = now.minusMonths(1);
        // The header joins the month's enum name in upper case with the year.
        assertEquals(last.getMonth() + " " + last.getYear(), header(screen));
        waitUntil("last month's marks", () -> colour(screen, last.atDay(1)) != WHITE);
        assertAttendanceMonth(screen, last);

        screen.findViewById(R.id.iv_next).performClick();
        android.app.Dialog thisMonth = ShadowDialog.getLatestDialog();
        // The progress dialog of the return to this month must close before the next tap, so the
        // two fetches do not overlap.
        waitUntil("this month loaded", () -> !thisMonth.isShowing());
        Thread.sleep(300);   // its marks are drawn after the reply; the next month's fetch waits for them
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.findViewById(R.id.iv_next).performClick();
        YearMonth next = now.plusMonths(1);
        assertEquals(next.getMonth() + " " + next.getYear(), header(screen));
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil("next month loaded", () -> !progress.isShowing());
        // Every day of next month is still in the future, so day 1 stays white after loading.
        assertEquals(WHITE, colour(screen, next.atDay(1)));

        screen.findViewById(R.id.txtRfid).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The RFID link opens WebViewActivity with a URL built from the parent id and the fees
        // database value.
        assertEquals("https://school-portal.example/Fees/student.do?action=viewStudentAttendance&parentId=1001&feesDb=gs_fees", web.getStringExtra("url"));

        // A phone set to Marathi still asks for the month and marks the days as the server names them.
        Locale locale = Locale.getDefault();
        // The default locale is changed for the whole JVM, so the finally block restores it and
        // later tests are not affected.
        Locale.setDefault(Locale.forLanguageTag("mr-IN"));
        try {
            openTile(home, 7);
            AttendanceActivity marathi = follow(home, AttendanceActivity.class);
            waitUntil("this month's marks in Marathi", () -> colour(marathi, now.atDay(1)) != WHITE);
            assertAttendanceMonth(marathi, now);
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** The colour the event calendar should give a day of the given month (1001 is in class 5). */
    private int eventColour(LocalDate day) {
        // Past Sundays win over events; otherwise the first event whose inclusive date range
        // covers the day sets the colour.
        if (pastSunday(day)) {
            return SUNDAY;
        }
        for (JsonElement e : server.state().getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject();
            if (!day.isBefore(LocalDate.parse(ev.get("fromDate").getAsString())) && !day.isAfter(LocalDate.parse(ev.get("toDate").getAsString()))) {
                // The event type's position in the list of three types picks the colour; for
                // example, "Information" is index 1, the second colour.
                return new int[]{0xFFFE9A02, 0xFFFFFE03, 0xFF5BC4FF}[List.of("Holiday", "Information", "Event").indexOf(ev.get("eventType").getAsString())];
            }
        }
        return WHITE;
    }

    private void assertEventMonth(EventActivity screen, YearMonth month) {
        for (int d = 1; d <= month.lengthOfMonth(); d++) {
            assertEquals("day " + d, eventColour(month.atDay(d)), colour(screen, month.atDay(d)));
        }
    }

    @Test
    public void eventCalendarMarksEventsAndShowsThem() throws Exception {
        synchronized (server) {
            // The first event's note is blanked before sign-in, so the screen fetches it already
            // empty.
            server.state().getAsJsonArray("events").get(0).getAsJsonObject().addProperty("eventNote", "");
        }
        HomeActivity home = signIn("GS1001", "aarav@123");
        openTile(home, 2);
        EventActivity screen = follow(home, EventActivity.class);
        YearMonth now = YearMonth.now();
        // Day 12 carries an event in the server's data, so its colour changing shows the month has
        // loaded.
        waitUntil("this month's events", () -> colour(screen, now.atDay(12)) != WHITE);
        assertEventMonth(screen, now);

        cell(screen, now.atDay(12)).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Annual Day", shadowOf(dialog).getTitle().toString());
        assertEquals("Cultural programme in the school auditorium at 5 pm.", shadowOf(dialog).getMessage().toString());
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(!dialog.isShowing());
        // Tapping a day without an event (the 13th, or the 14th when the 13th is a Sunday) must
        // show no new dialog, so the latest dialog stays the closed one.
        cell(screen, now.atDay(now.atDay(13).getDayOfWeek() == DayOfWeek.SUNDAY ? 14 : 13)).performClick();
        assertEquals(dialog, ShadowAlertDialog.getLatestDialog());
        cell(screen, now.atDay(6)).performClick();   // an event with no note
        assertEquals("Parent-Teacher Meeting", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // An empty note gives the dialog an empty message.
        assertEquals("", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        screen.findViewById(R.id.iv_previous).performClick();
        waitUntil("Sports Day", () -> colour(screen, now.minusMonths(1).atDay(15)) != WHITE);
        assertEventMonth(screen, now.minusMonths(1));
        screen.findViewById(R.id.iv_next).performClick();
        // Two taps forward from last month reach next month.
        screen.findViewById(R.id.iv_next).performClick();
        waitUntil("New Year Holiday", () -> colour(screen, now.plusMonths(1).atDay(1)) != WHITE);
        assertEventMonth(screen, now.plusMonths(1));
    }

    /** A GoogleMap whose calls are written to the list, as Google Maps would draw them. */
    private static GoogleMap recordingMap(List<String> calls) {
        // The camera-update delegate answers with a wrapped string of "<position> zoom <level>",
        // so animateCamera records readable text.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(FeaturesTest.class.getClassLoader(),
                new Class[]{ICameraUpdateFactoryDelegate.class}, (p, m, a) -> ObjectWrapper.wrap(a[0] + " zoom " + a[1])));
        BitmapDescriptorFactory.zza((com.google.android.gms.internal.maps.zze) Proxy.newProxyInstance(FeaturesTest.class.getClassLoader(),
                new Class[]{com.google.android.gms.internal.maps.zze.class}, (p, m, a) -> ObjectWrapper.wrap(a[0])));
        return new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(FeaturesTest.class.getClassLoader(),
                new Class[]{IGoogleMapDelegate.class}, (p, m, a) -> {
                    // A MarkerOptions argument is recorded as its position, an ObjectWrapper is
                    // unwrapped to the string inside it, and a call with no arguments records an
                    // empty string.
                    Object arg = a == null ? "" : a[0] instanceof MarkerOptions ? ((MarkerOptions) a[0]).getPosition()
                            : a[0] instanceof ObjectWrapper ? ObjectWrapper.unwrap((ObjectWrapper<?>) a[0]) : a[0];
                    calls.add(m.getName() + " " + arg);
                    // Every map call returns null, so the code under test must not rely on what
                    // addMarker or the other calls return.
                    return null;
                }));
    }

    private void moveBus(double lat, double lng) {
        synchronized (server) {
            // The first bus's route becomes a single [lat, lng] point, which is where the screen
            // should put the bus.
            JsonArray route = new JsonArray();
            JsonArray point = new JsonArray();
            point.add(lat);
            point.add(lng);
            route.add(point);
            server.state().getAsJsonArray("buses").get(0).getAsJsonObject().add("route", route);
        }
    }

    @Test
    public void busShownOnTheMapAndRefreshed() throws Exception {
        // The position is set before sign-in, so the screen's first fetch sees it.
        moveBus(18.5112, 73.8178);
        HomeActivity home = signIn("GS1001", "aarav@123");
        openTile(home, 4);
        TransportActivity screen = follow(home, TransportActivity.class);
        // The bottom panel becomes visible once the bus details have been shown.
        waitUntil("bus details", () -> screen.liBottom.getVisibility() == View.VISIBLE);
        assertEquals("Bus No: MH12-AB-1234", screen.txtBusNo.getText().toString());
        assertEquals("Driver Name: Suresh Patil", screen.txtDriverName.getText().toString());
        assertEquals("Driver Number: 9822000011", screen.txtDriverNumber.getText().toString());
        List<String> calls = new ArrayList<>();
        GoogleMap map = recordingMap(calls);
        screen.loadMap(map);   // what onMapReady does
        // Expected order: cap the zoom at 19, clear the map, add the marker at the bus and animate
        // the camera to it at zoom 17.
        assertEquals(List.of("setMaxZoomPreference 19.0", "clear ", "addMarker lat/lng: (18.5112,73.8178)",
                "animateCamera lat/lng: (18.5112,73.8178) zoom 17.0"), calls);

        moveBus(18.5186, 73.8302);
        screen.findViewById(R.id.txtButtonRefresh).performClick();
        // The refresh is done once the screen's latLng field holds the new latitude; the map is
        // then redrawn by hand.
        waitUntil("new position", () -> screen.latLng.latitude == 18.5186);
        calls.clear();
        screen.loadMap(map);
        assertEquals(List.of("setMaxZoomPreference 19.0", "clear ", "addMarker lat/lng: (18.5186,73.8302)",
                "animateCamera lat/lng: (18.5186,73.8302) zoom 17.0"), calls);
    }

    @Test
    public void childWithoutBusIsToldAndTheScreenCloses() throws Exception {
        // This child has no bus, so the screen must say so instead of showing details.
        HomeActivity home = signIn("GS1003", "kabir@123");
        openTile(home, 4);
        TransportActivity screen = follow(home, TransportActivity.class);
        // The progress dialog is shown first; the message dialog comes once the reply arrives.
        waitUntil("the dialog", () -> !(ShadowAlertDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Your Child has not availed school bus transport!", shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, screen.liBottom.getVisibility());
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog closes the transport screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void performanceCardsBindAndReportTaps() throws Exception {
        ExamListRequest request = new ExamListRequest();
        request.instDbValue = "gs_school";
        request.pId = "1001";
        // Fetches the exam list synchronously through the app's REST client from the test server,
        // giving the adapter real response objects.
        ArrayList<PerformanceCardsObject> exams = RestClient.get().getExamList(request).execute().body().performanceCards;
        List<String> taps = new ArrayList<>();
        // Each callback records its kind and exam id, so the test can check which button reached
        // which callback.
        PerformanceAdapter adapter = new PerformanceAdapter(exams, new PerformanceAdapter.OnItemClickListener() {
            public void onItemClick(PerformanceCardsObject item) {
                taps.add("view " + item.examId);
            }

            public void onItemDownload(PerformanceCardsObject item) {
                taps.add("download " + item.examId);
            }

            public void onItemViewClick(PerformanceCardsObject item) {
                taps.add("online " + item.examId);
            }
        });
        // A plain activity hosts the RecyclerView, so the adapter is tested without any app
        // screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        View card = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Term 1 Examination", ((TextView) card.findViewById(R.id.txtExamName)).getText().toString());
        assertEquals("5 - A", ((TextView) card.findViewById(R.id.txClassDiv)).getText().toString());
        // Both ends of the publish range are expected to be the first day of the month two months
        // back, in dd-MM-yyyy form.
        String date = LocalDate.now().withDayOfMonth(1).minusMonths(2).format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        assertEquals("Publish date: " + date + " to " + date, ((TextView) card.findViewById(R.id.txDate)).getText().toString());
        card.findViewById(R.id.txtView).performClick();
        card.findViewById(R.id.txtViewOnline).performClick();
        card.findViewById(R.id.txtDownload).performClick();
        // The taps are recorded in click order, with txtView mapped to onItemClick, txtViewOnline
        // to onItemViewClick and txtDownload to onItemDownload.
        assertEquals(List.of("view EX2", "online EX2", "download EX2"), taps);
    }
}
