/*
 * Robolectric tests of the parent's chat screens against the SchoolServer's seed data: the open
 * and closed history lists, starting a chat, and the details screen with replies and polling. Each
 * test either signs in as Aarav's parent or builds a screen from a hand-made intent. It then spins
 * the main looper until rows or spinners fill, and checks both the views and the server's stored
 * JSON. Helpers read server.state() directly and change it to play the school's side, so edits
 * made there show up in later responses.
 */
package com.garritia.schoolconnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garritia.schoolconnect.HomeScreens.HomeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat with the school: open and closed chats, a new chat, reading and replying. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestSupport {

    /**
     * Works like follow but returns the controller, so a test can later pause, stop, restart or
     * destroy the started activity. getNextStartedActivity removes the intent from the queue, so
     * each call sees the next one.
     */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** The home screen's chat button, as a signed-in parent of Aarav taps it. */
    private ActivityController<ChatHistoryActivity> chatHistory() {
        // Uses the seed parent account whose pid starts with 1001; these tests rely on that
        // account's chats.
        HomeActivity home = signIn("GS1001", "aarav@123");
        // The looper is run until the chat button exists and is visible, and only then is it
        // tapped.
        waitUntil("the chat button", () -> home.findViewById(R.id.fabChat) != null
                && home.findViewById(R.id.fabChat).getVisibility() == View.VISIBLE);
        // Clears the activities queued during sign-in, so open() reads the intent started by the
        // chat tap rather than an earlier one.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.fabChat).performClick();
        return open(home, ChatHistoryActivity.class);
    }

    /** The list's rows once n of them are laid out. */
    private static List<View> rows(Activity activity, int n) {
        // Both counts are checked because the adapter can report n items before the RecyclerView
        // has laid out n child views. Each pass also gives 20 ms of looper time so layout can run.
        RecyclerView list = activity.findViewById(R.id.rvChatHistory);
        waitUntil(n + " rows", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getAdapter() != null && list.getAdapter().getItemCount() == n && list.getChildCount() == n;
        });
        // When the child count equals the item count, every item has a laid-out row, so child i is
        // taken as row i.
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * A wrong id gives a NullPointerException and a view that is not a TextView gives a
     * ClassCastException, and either one fails the test.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, so ids in the app bar, such as the title, are found as well as
     * those in the content.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Joins the items in List.toString form, for example [Select, Principal], so a whole spinner
     * is compared in one assertion.
     */
    private static String items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            items.add(spinner.getAdapter().getItem(i).toString());
        }
        return items.toString();
    }

    /**
     * setSelection alone does not run the screen's reaction. Idling the main looper for 20 ms lets
     * the selection listener and any view updates run before the test reads them.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** "dd MMM yyyy hh:mm a" of today less some days, at the given time. */
    private static String shown(int daysAgo, String time) {
        // The seed chat dates lie a fixed number of days before today, so the expected text is
        // rebuilt from the current day. Locale.US matches the month names of the app's display
        // format.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(day.getTime()) + " " + time;
    }

    private JsonArray chats() {
        // Tests both read the app's writes through this array and edit its objects to change what
        // the server returns.
        return server.state().getAsJsonObject("chat").getAsJsonArray("communications");
    }

    /**
     * Linear search by id that fetches the array again on each pass. It returns null for an
     * unknown id, so callers that chain on the result fail with a NullPointerException.
     */
    private JsonObject chat(String id) {
        for (int i = 0; i < chats().size(); i++) {
            if (chats().get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                return chats().get(i).getAsJsonObject();
            }
        }
        return null;
    }

    /** A reply of the class teacher, as the school's side stores it. */
    private void teacherReplies(String text) {
        // The append happens while holding the server object's lock, because the details screen
        // keeps polling while the test adds the message.
        synchronized (server) {
            JsonObject message = new JsonObject();
            // The id is 9 followed by the current message count. For example, seed chat 7001 holds
            // two messages, so the first reply gets id 92 and the next one 93.
            message.addProperty("id", "9" + chat("7001").getAsJsonArray("messages").size());
            message.addProperty("teacherId", "202");
            message.addProperty("text", text);
            // created uses the server's dd-MM-yyyy HH:mm:ss form, the same pattern the app parses
            // chat dates with.
            message.addProperty("created", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new java.util.Date()));
            chat("7001").getAsJsonArray("messages").add(message);
        }
    }

    /** A second staff member in one of the chat lists, as the school's side stores it. */
    private void addStaff(String list, String json) {
        // The JSON text uses lenient Gson syntax with bare keys and single quotes, and it is added
        // as-is to the named list, such as subjectTeachers or roles.
        server.state().getAsJsonObject("chat").getAsJsonArray(list).add(JsonParser.parseString(json));
    }

    private Intent chatIntent(Class<?> screen) {
        // Builds a screen's intent without signing in. It carries the extras the chat screens
        // read: the pid in pId#instDb form, the institution database, class 5, division A, the
        // PRIMARY section and seed chat 7001.
        return new Intent(app, screen).putExtra("pid", "1001#gs_school")
                .putExtra("instadb", "gs_school").putExtra("class", "5").putExtra("div", "A").putExtra("section", "PRIMARY")
                .putExtra("communication_id", "7001");
    }

    @Test
    public void openChats() {
        ActivityController<ChatHistoryActivity> controller = chatHistory();
        ChatHistoryActivity history = controller.get();
        // The pid extra keeps its #gs_school suffix; only the part before the first # is compared.
        assertEquals("1001", history.getIntent().getStringExtra("pid").split("#")[0]);
        assertEquals("Chat History", text(history, R.id.txtTitleAppBar));
        assertEquals(View.VISIBLE, history.findViewById(R.id.rlCloseChat).getVisibility());
        assertEquals(View.VISIBLE, history.findViewById(R.id.fabNewChat).getVisibility());

        View row = rows(history, 1).get(0);
        assertEquals("Class Teacher", text(row, R.id.txtRole));
        assertEquals("Absence on Monday", text(row, R.id.txtMessage));
        // Seed chat 7001 was created three days ago at 10:05, and the row shows it converted to
        // the display format.
        assertEquals(shown(3, "10:05 AM"), text(row, R.id.txtMsgDate));

        // Tapping a row starts the details screen with that chat's id and institution database as
        // extras.
        row.performClick();
        Intent details = shadowOf(history).getNextStartedActivity();
        assertEquals(ChatDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("7001", details.getStringExtra("communication_id"));
        assertEquals("gs_school", details.getStringExtra("instadb"));
    }

    @Test
    public void closedChats() {
        ChatHistoryActivity history = chatHistory().get();
        rows(history, 1);
        // The closed list uses the same layout ids as the open list but hides both the new-chat
        // and the closed-chat controls.
        history.findViewById(R.id.rlCloseChat).performClick();
        ChatClosedHistoryActivity closed = open(history, ChatClosedHistoryActivity.class).get();
        assertEquals("Closed Chat History", text(closed, R.id.txtTitleAppBar));
        assertEquals(View.GONE, closed.findViewById(R.id.fabNewChat).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.rlCloseChat).getVisibility());

        View row = rows(closed, 1).get(0);
        assertEquals("Subject Teacher (MATHEMATICS)", text(row, R.id.txtRole));
        assertEquals("Doubt in fractions homework", text(row, R.id.txtMessage));

        // a closed chat reads as closed and takes no input
        row.performClick();
        ActivityController<ChatDetailsActivity> controller = open(closed, ChatDetailsActivity.class);
        ChatDetailsActivity details = controller.get();
        // Waiting for the single message row means the closed state is checked only after the
        // details have loaded.
        rows(details, 1);
        assertEquals(View.VISIBLE, details.findViewById(R.id.txtChatClosed).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.etMessage).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.icSend).getVisibility());
        // The details screen keeps polling the server, so it is taken through pause, stop and
        // destroy before the test ends.
        controller.pause().stop().destroy();
    }

    @Test
    public void chatListsShowAChatWithAnotherDateFormat() {
        // Chat 7003 is moved to this parent and given a slash-style created date. Both lists must
        // still show it: first while it is active, then after active is set to 0. In each case
        // rows() fails the test unless exactly two rows appear.
        chat("7003").addProperty("parentId", "1001");
        chat("7003").addProperty("created", "01/05/2024 18:45");
        rows(Robolectric.buildActivity(ChatHistoryActivity.class, chatIntent(ChatHistoryActivity.class)).setup().get(), 2);
        chat("7003").addProperty("active", "0");
        rows(Robolectric.buildActivity(ChatClosedHistoryActivity.class, chatIntent(ChatClosedHistoryActivity.class)).setup().get(), 2);
    }

    @Test
    public void startAChat() {
        // Adds a second SCIENCE teacher for class 5A. The subject spinner then lists SCIENCE
        // twice, and picking either entry names both teachers in the title.
        addStaff("subjectTeachers", "{ORG_TEACHER_ROLE_ID: '605', SUB_ID: 'SCIENCE', TECH_FIRST_NAME: 'Kavita',"
                + " TECH_LAST_NAME: 'Rao', TEACHER_ID: '207', CLASS: '5', DIVISION: 'A'}");
        ActivityController<ChatHistoryActivity> history = chatHistory();
        rows(history.get(), 1);
        history.get().findViewById(R.id.fabNewChat).performClick();
        ChatActivity chat = open(history.get(), ChatActivity.class).get();
        // Pausing and stopping the history screen matches what Android does while ChatActivity
        // covers it. This makes the later restart().resume() a real return to the list.
        history.pause().stop();
        assertEquals("Start New Chat", text(chat, R.id.txtTitleAppBar));

        Spinner roles = chat.findViewById(R.id.spMain);
        waitUntil("the roles", () -> roles.getAdapter() != null);
        assertEquals("[Select, Principal, Class Teacher, Subject Teacher, Accounts Office]", items(roles));
        // Position 3 is Subject Teacher in the role list asserted just above.
        select(roles, 3);
        Spinner teachers = chat.findViewById(R.id.spSubjectTeacher);
        waitUntil("the subject teachers", () -> teachers.getAdapter() != null);
        assertEquals(View.VISIBLE, teachers.getVisibility());
        assertEquals("[MATHEMATICS, SCIENCE, ENGLISH, SCIENCE]", items(teachers));
        // Position 1 is the first SCIENCE entry, yet the title lists both SCIENCE teachers, one
        // per line.
        select(teachers, 1);
        assertEquals("Message to SCIENCE\nVikram Joshi\nKavita Rao", text(chat, R.id.txtTeacherTitle));

        type(chat, R.id.etSubject, "Science project");
        type(chat, R.id.etMessage, "Which topics can we choose?");
        chat.findViewById(R.id.txtSubmit).performClick();
        // Success shows as the toast, after which the screen finishes itself.
        waitForToast("Message Sent successfully!");
        assertTrue(chat.isFinishing());
        // The new chat is looked up as 7004, the id after the seed chats 7001 to 7003. Its roleId,
        // subject and message text are then checked as the server stored them.
        JsonObject started = chat("7004");
        assertEquals("1001", started.get("parentId").getAsString());
        assertEquals("602", started.get("roleId").getAsString());
        assertEquals("SCIENCE", started.get("subId").getAsString());
        assertEquals("Which topics can we choose?", started.get("detail").getAsString());

        // back on the open list, the new chat is on top
        history.restart().resume();
        // On return the history list has two rows, with the new chat placed above the seed chat.
        List<View> rows = rows(history.get(), 2);
        assertEquals("Subject Teacher (SCIENCE)", text(rows.get(0), R.id.txtRole));
        assertEquals("Science project", text(rows.get(0), R.id.txtMessage));
        assertEquals("Absence on Monday", text(rows.get(1), R.id.txtMessage));
    }

    @Test
    public void startAChatChecksRoleSubjectAndMessage() {
        // Adds another Principal for the PRIMARY section, so the title names two principals, one
        // per line.
        addStaff("roles", "{ORG_TEACHER_ROLE_ID: '506', ROLE_CODE: 'P', ROLE_NAME: 'Principal', TECH_FIRST_NAME: 'Arun',"
                + " TECH_LAST_NAME: 'Kapoor', SECTION_NAME: 'PRIMARY'}");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent(ChatActivity.class)).setup().get();
        Spinner roles = chat.findViewById(R.id.spMain);
        waitUntil("the roles", () -> roles.getAdapter() != null);
        // Submit checks role, then subject, then message, and stops at the first missing one with
        // its own toast.
        chat.findViewById(R.id.txtSubmit).performClick();
        assertEquals("Please select user type to chat", ShadowToast.getTextOfLatestToast());

        select(roles, 1);
        assertEquals(View.GONE, chat.findViewById(R.id.spSubjectTeacher).getVisibility());
        assertEquals("Message to Principal \nSunita Rao\nArun Kapoor", text(chat, R.id.txtTeacherTitle));
        chat.findViewById(R.id.txtSubmit).performClick();
        assertEquals("Please enter subject", ShadowToast.getTextOfLatestToast());
        type(chat, R.id.etSubject, "Bus timings");
        chat.findViewById(R.id.txtSubmit).performClick();
        assertEquals("Please enter message", ShadowToast.getTextOfLatestToast());
        // After 200 ms of looper time there are still three chats, which shows that none of the
        // rejected submits reached the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(3, chats().size());

        // a role other than the subject teacher is written to by its own role id
        type(chat, R.id.etMessage, "Is there a bus after the annual day?");
        chat.findViewById(R.id.txtSubmit).performClick();
        waitForToast("Message Sent successfully!");
        assertEquals("501", chat("7004").get("roleId").getAsString());
        assertEquals("NA", chat("7004").get("subId").getAsString());
    }

    @Test
    public void startAChatOfflineAsksForARole() {
        // With no active network the screen still opens, and submit fails on the role check first.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent(ChatActivity.class)).setup().get();
        chat.findViewById(R.id.txtSubmit).performClick();
        assertEquals("Please select user type to chat", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readAndReply() {
        ChatHistoryActivity history = chatHistory().get();
        rows(history, 1).get(0).performClick();
        ActivityController<ChatDetailsActivity> controller = open(history, ChatDetailsActivity.class);
        ChatDetailsActivity details = controller.get();

        // Chat 7001 starts with two message rows: the teacher's reply, which shows a name, and the
        // parent's own message. The parent's row layout has no teacher-name view at all.
        List<View> rows = rows(details, 2);
        assertEquals("Class Teacher [Aarav Sharma]", text(details, R.id.txtRole));
        assertEquals("Message Subject: Absence on Monday", text(details, R.id.txtMsgTitle));
        assertEquals("Aarav was unwell and could not attend school on Monday.", text(details, R.id.txtMessage));
        // The header date is shown exactly as stored, unlike the row dates, which are converted.
        assertEquals(chat("7001").get("created").getAsString(), text(details, R.id.txtMsgDate));
        assertEquals("Rahul Mehta", text(rows.get(0), R.id.txtTeacherName));
        assertEquals("Noted. I hope he feels better soon.", text(rows.get(0), R.id.txtMessage));
        assertEquals(shown(3, "12:30 PM"), text(rows.get(0), R.id.txtMsgDate));
        assertNull(rows.get(1).findViewById(R.id.txtTeacherName));
        assertEquals("Thank you, he is back at school today.", text(rows.get(1), R.id.txtMessage));
        assertEquals(View.GONE, details.findViewById(R.id.txtChatClosed).getVisibility());

        // the school's reply arrives with the next poll
        teacherReplies("Please send the medical note.");
        // The test triggers no refresh; rows() waits for the screen's own poll to bring in the
        // third message.
        assertEquals("Please send the medical note.", text(rows(details, 3).get(2), R.id.txtMessage));

        details.findViewById(R.id.icSend).performClick();
        assertEquals("Please enter message!", ShadowToast.getTextOfLatestToast());
        // The surrounding spaces are trimmed before sending, and the input field is cleared
        // afterwards.
        type(details, R.id.etMessage, "  I will send it tomorrow.  ");
        details.findViewById(R.id.icSend).performClick();
        // The sent message appears as a fourth row without a teacher name. The server stores it
        // without teacherId, which is how the parent's own messages look.
        View mine = rows(details, 4).get(3);
        assertNull(mine.findViewById(R.id.txtTeacherName));
        assertEquals("I will send it tomorrow.", text(mine, R.id.txtMessage));
        assertEquals("", text(details, R.id.etMessage));
        JsonArray stored = chat("7001").getAsJsonArray("messages");
        assertEquals(4, stored.size());
        assertEquals("I will send it tomorrow.", stored.get(3).getAsJsonObject().get("text").getAsString());
        assertFalse(stored.get(3).getAsJsonObject().has("teacherId"));
        controller.pause().stop().destroy();
    }

    @Test
    public void chatPollingKeepsGoingOfflineAndAfterReturning() {
        ActivityController<ChatDetailsActivity> controller =
                Robolectric.buildActivity(ChatDetailsActivity.class, chatIntent(ChatDetailsActivity.class)).setup();
        ChatDetailsActivity details = controller.get();
        rows(details, 2);

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        assertNotNull(online);
        // Clearing the toasts first means only a new no-internet toast can end the wait. That
        // toast shows polling still runs while offline; the network is then restored.
        shadowOf(network).setActiveNetworkInfo(null);
        ShadowToast.reset();
        waitForToast("No Internet Connection! Please check your network.");
        shadowOf(network).setActiveNetworkInfo(online);

        // away and back: polling goes on
        controller.pause().stop();
        controller.restart().resume();
        rows(details, 2);
        teacherReplies("See you at the meeting.");
        rows(details, 3);
        controller.pause().stop().destroy();
    }
}
