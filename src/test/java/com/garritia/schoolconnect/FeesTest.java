/*
 * Robolectric tests that sign a user in, open the fees screen from its home tile, accept the
 * policy, and check dues, group breakdowns, instalment switches, online payment, blocked payments
 * and receipts. Helpers build the activities from the intents the app really starts and wait for
 * loads by polling until no progress dialog is showing. The `pay` helper drives the payment
 * WebView by hand and returns its result to the fees screen between pause and resume. The static
 * `SchoolServer.gateway` decides whether the bank confirms a payment, and edits to
 * `server.state()` are made while holding the `server` lock.
 */
package com.garritia.schoolconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.garritia.schoolconnect.HomeScreens.HomeActivity;
import com.garritia.schoolconnect.api.responsepojos.UserMaster;
import com.garritia.schoolconnect.fees.FeesHomeActivity;
import com.garritia.schoolconnect.fees.FeesWebViewActivity;
import com.garritia.schoolconnect.fees.ReceiptsActivity;
import com.garritia.schoolconnect.helper.DatabaseHandler;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fees: the fee policy, dues by year and group, instalments, paying online through the bank's page, receipts. */
@RunWith(RobolectricTestRunner.class)
public class FeesTest extends AppTestSupport {

    /**
     * Derived from the clock, so the expected year labels follow the current date, and the
     * academic year is written as "start-end", e.g. YEAR N gives CURRENT "N-(N+1)" and PREVIOUS
     * "(N-1)-N".
     */
    private static final int YEAR = LocalDate.now().getYear();
    private static final String CURRENT = YEAR + "-" + (YEAR + 1);
    private static final String PREVIOUS = (YEAR - 1) + "-" + YEAR;

    @After
    public void unpaidBank() {
        // `gateway` is static, so a test that sets it to true, as payOnline does, would leak into
        // later tests without this reset; with false the bank does not confirm and the payment
        // ends FAILED.
        SchoolServer.gateway = p -> false;
    }

    /** Taps the home screen's Pay Fees tile and lets the fees screen load. */
    private static ActivityController<FeesHomeActivity> openFees(HomeActivity home) {
        // Finds the tile by the tag stored under the floatingActionMenu key;
        // `Integer.valueOf(5).equals(...)` returns false for untagged children instead of
        // throwing, and the loop does not stop, so each matching child is clicked.
        ViewGroup row = home.findViewById(R.id.row1);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (Integer.valueOf(5).equals(row.getChildAt(i).getTag(R.id.floatingActionMenu))) {
                row.getChildAt(i).performClick();
            }
        }
        // Pops the started intent, and the activity is built from that same intent so its extras,
        // such as `currentUserMaster`, reach the fees screen; `setup()` runs it through create,
        // start and resume.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FeesHomeActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<FeesHomeActivity> fees = Robolectric.buildActivity(FeesHomeActivity.class, next).setup();
        waitForLoad();
        return fees;
    }

    /** Signs in, opens the fees screen and accepts the fee policy. */
    private static ActivityController<FeesHomeActivity> feesOf(String userId, String password) {
        // Expects the policy dialog to be showing; for a user who has already accepted,
        // `dialogWith` returns null and the next line throws.
        ActivityController<FeesHomeActivity> fees = openFees(signIn(userId, password));
        dialogWith(R.id.txtAccpet, 0).findViewById(R.id.txtAccpet).performClick();
        return fees;
    }

    private static void waitForLoad() {
        waitUntil("the fees to load", () -> {
            // A dismissed progress dialog stays in `getShownDialogs()` with `isShowing()` false,
            // so the condition becomes true once every progress dialog shown so far is closed.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The showing dialog, shown after the first {@code from} dialogs, that holds the view; null if none. */
    private static Dialog dialogWith(int id, int from) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from newest to oldest and stops at index `from`, so passing the count taken before
        // an action limits the search to later dialogs; e.g. with 3 earlier dialogs and `from` 3,
        // only index 3 onward is checked.
        for (int i = shown.size() - 1; i >= from; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        // Throws if the id is absent from `root` or is not a TextView, which fails the calling
        // test at that lookup.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searching the decor view covers the whole window, including the app bar and the list.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    private static View card(Activity fees, String heading) {
        // Cards are the children of `liMain`; children with no `txtHeading`, such as the totals
        // row, are skipped by the null check, and `contentEquals` compares the CharSequence
        // directly.
        LinearLayout list = fees.findViewById(R.id.liMain);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.txtHeading);
            if (title != null && heading.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        // Failing with the heading in the message shows which card was expected when the list was
        // drawn differently.
        throw new AssertionError("no card " + heading);
    }

    private static JsonObject lastPayment(SchoolServer server) {
        JsonArray payments = server.state().getAsJsonArray("payments");
        // The newest payment is the last element; with an empty `payments` array `get(-1)` throws,
        // so this is used only after a pay link has been tapped.
        return payments.get(payments.size() - 1).getAsJsonObject();
    }

    /**
     * Taps a pay link and runs the payment page it opens as a WebView would: the page starts, the bank's page (its
     * stand-in, fetched here) redirects to the payment's end, and the result goes back to the fees screen.
     */
    private Intent pay(ActivityController<FeesHomeActivity> fees, View link) throws Exception {
        // Clearing first means the wait below can only be satisfied by a start caused by this
        // click.
        shadowOf(fees.get()).clearNextStartedActivities();
        link.performClick();
        waitUntil("the payment page", () -> shadowOf(fees.get()).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult page = shadowOf(fees.get()).getNextStartedActivityForResult();
        // Also pops the plain started-activity queue, so the later
        // `assertNull(getNextStartedActivity())` in payOnline only sees starts made after the
        // payment page.
        shadowOf(fees.get()).getNextStartedActivity();
        assertEquals(FeesWebViewActivity.class.getName(), page.intent.getComponent().getClassName());
        String url = page.intent.getStringExtra("url");
        JsonObject payment = lastPayment(server);
        // The server records the payment as PENDING before the page is opened, and the page URL
        // carries its `paymentID` and `pId` plus `requester=MobileApp`.
        assertEquals("PENDING", payment.get("status").getAsString());
        assertEquals("https://payments-host.example/config/payment/start?paymentID=" + payment.get("paymentID").getAsString()
                + "&parentID=" + payment.get("pId").getAsString() + "&requester=MobileApp", url);
        // Creating the activity loads the start URL into its WebView, which the next assertion
        // checks through the shadow.
        FeesWebViewActivity web = Robolectric.buildActivity(FeesWebViewActivity.class, page.intent).setup().get();
        WebView webView = web.findViewById(R.id.webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A start of the payment page itself must leave the activity running; only the end URL
        // finishes it.
        client.onPageStarted(webView, url, null);
        assertFalse(web.isFinishing());

        // Redirects are turned off so the 302 and its `Location` header, the end URL a browser
        // would be sent to, can be read and handed to the client.
        HttpURLConnection bank = (HttpURLConnection) new URL(url).openConnection();
        bank.setInstanceFollowRedirects(false);
        assertEquals(302, bank.getResponseCode());
        String end = bank.getHeaderField("Location");
        bank.disconnect();
        // The client takes over the end URL, finishes the activity and sets RESULT_OK for both a
        // failed and a paid payment, so success is read from the result's `msg` extra, not the
        // code.
        assertTrue(client.shouldOverrideUrlLoading(webView, end));
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

        // The result is delivered between pause and resume, the order Android uses for
        // `onActivityResult`, and the resume reloads the dues, hence the wait.
        fees.pause();
        shadowOf(fees.get()).receiveResult(page.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        fees.resume();
        waitForLoad();
        return shadowOf(web).getResultIntent();
    }

    @Test
    public void feePolicyIsAskedUntilAccepted() throws Exception {
        HomeActivity home = signIn("GS1001", "aarav@123");
        // The first open is rejected; the same home activity is reused for each open in this test.
        FeesHomeActivity rejected = openFees(home).get();
        Dialog policy = dialogWith(R.id.txtAccpet, 0);
        // Not cancelable, so only the accept or reject buttons close the policy.
        assertFalse(shadowOf(policy).isCancelable());
        String message = text(policy, R.id.txtMessage);
        assertTrue(message.startsWith("Online Fee Policies"));
        assertTrue(message.contains("- Greenfield Public School considers the protection of your personal information"));
        assertTrue(message.contains("School Road, Pune 411001"));
        policy.findViewById(R.id.txtReject).performClick();
        assertTrue(rejected.isFinishing());

        // The earlier policy dialog stays in the shown list, so the count taken here keeps
        // `dialogWith` from finding it again.
        int before = ShadowDialog.getShownDialogs().size();
        FeesHomeActivity fees = openFees(home).get();
        policy = dialogWith(R.id.txtAccpet, before);
        policy.findViewById(R.id.txtAccpet).performClick();
        assertFalse(policy.isShowing());
        assertTrue(((ViewGroup) fees.findViewById(R.id.liMain)).getChildCount() > 0);
        // The child's `pId` is read from the JSON extra the fees screen was started with, and
        // acceptance is stored in the local database as the string "true", not a boolean.
        String pId = new Gson().fromJson(fees.getIntent().getStringExtra("currentUserMaster"), UserMaster.class).pId;
        Cursor child = new DatabaseHandler(app).getUserMasterSpecific(pId);
        assertEquals("true", child.getString(child.getColumnIndexOrThrow("isFeesTC")));

        before = ShadowDialog.getShownDialogs().size();
        // Once accepted, opening the fees screen again shows no policy dialog after the counted
        // ones.
        openFees(home);
        assertNull(dialogWith(R.id.txtAccpet, before));
    }

    @Test
    public void duesByYear() throws Exception {
        FeesHomeActivity fees = feesOf("GS1001", "aarav@123").get();
        assertEquals("FEES : Aarav Sharma (5)", text(fees, R.id.txtTitleAppBar));
        Spinner years = fees.findViewById(R.id.spYear);
        // Two academic years are offered, the current one selected first and the previous one
        // second.
        assertEquals(2, years.getAdapter().getCount());
        assertEquals(CURRENT, years.getSelectedItem());
        assertEquals(PREVIOUS, years.getAdapter().getItem(1));

        // The first child of `liMain` is the totals row, not a card.
        View totals = ((ViewGroup) fees.findViewById(R.id.liMain)).getChildAt(0);
        assertEquals("Fees Details for " + CURRENT, text(totals, R.id.txtFeesYear));
        // Totals are the sum of the cards: current 12000 + 3000 = 15000 and total 24000 + 6000 =
        // 30000, drawn without decimals while the cards show two.
        assertEquals("₹ 15000", text(totals, R.id.txtCurrentDue));
        assertEquals("₹ 30000", text(totals, R.id.txtTotalDue));
        View tuition = card(fees, "TUITION FEES");
        // The tuition card offers instalments and the transport card only a breakdown, as the link
        // texts show.
        assertEquals("(Pay in Instalments)", text(tuition, R.id.txtViewMore));
        assertEquals("₹ 12000.00", text(tuition, R.id.txtCurrentDueValue));
        assertEquals("₹ 24000.00", text(tuition, R.id.txtTotalDueValue));
        View transport = card(fees, "TRANSPORT FEES");
        assertEquals("(View More Details)", text(transport, R.id.txtViewMore));
        assertEquals("₹ 3000.00", text(transport, R.id.txtCurrentDueValue));
        assertEquals("₹ 6000.00", text(transport, R.id.txtTotalDueValue));

        years.setSelection(1);
        // Selecting the paid-up previous year shows the no-data text instead of cards.
        waitUntil("the paid-up year", () -> fees.findViewById(R.id.txtNoDataFound).getVisibility() == View.VISIBLE);
        assertEquals("No data found for " + PREVIOUS, text(fees, R.id.txtNoDataFound));
        assertEquals("FEES : Aarav Sharma (4)", text(fees, R.id.txtTitleAppBar));
        ViewGroup list = fees.findViewById(R.id.liMain);
        View other = list.getChildAt(0);
        // With that year empty, the first row lists the other year that still has dues, CURRENT
        // with its 30000 total, under a prompt to switch years.
        assertEquals(CURRENT, text(other, R.id.txtCurrentDue));
        assertEquals("Select year dropdown", text(other, R.id.lblCurrentDue));
        assertEquals("₹ 30000", text(other, R.id.txtTotalDue));

        // A year the server no longer has: the load ends and its progress closes.
        synchronized (server) {
            // The lock keeps this edit from overlapping the server reading its state; afterwards
            // the fees data has no entry for PREVIOUS.
            server.state().getAsJsonObject("fees").getAsJsonArray("1001").remove(1);
        }
        // Switching away and back forces a fresh request for PREVIOUS; `waitForLoad` returning
        // shows its progress dialog was closed even though no data came.
        years.setSelection(0);
        waitForLoad();
        years.setSelection(1);
        waitForLoad();
        // The title keeps the value from the previous successful load, and the failure is reported
        // only by the toast.
        assertEquals("FEES : Aarav Sharma (4)", text(fees, R.id.txtTitleAppBar));
        assertEquals("No fees for the academic year " + PREVIOUS, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupBreakdown() throws Exception {
        FeesHomeActivity fees = feesOf("GS1001", "aarav@123").get();
        card(fees, "TRANSPORT FEES").findViewById(R.id.txtViewMore).performClick();
        Dialog breakdown = dialogWith(R.id.txtOK, 0);
        // The breakdown, like the policy, can be closed only by its OK button.
        assertFalse(shadowOf(breakdown).isCancelable());
        assertEquals("Transport Fees", text(breakdown, R.id.txtHeading));
        ViewGroup rows = breakdown.findViewById(R.id.liMain);
        // One header row plus one row per quarter.
        assertEquals(4, rows.getChildCount());
        assertEquals("Head", text(rows.getChildAt(0), R.id.txtTitle));
        assertEquals("Amount", text(rows.getChildAt(0), R.id.txtValue));
        assertEquals("Terms", text(rows.getChildAt(0), R.id.txtPayNow));
        // The quarter amounts 0 + 3000 + 3000 add up to the transport total of 6000 shown in
        // duesByYear.
        String[] amounts = {"₹ 0.00", "₹ 3000.00", "₹ 3000.00"};
        for (int i = 1; i <= 3; i++) {
            View row = rows.getChildAt(i);
            assertTrue(text(row, R.id.txtTitle).startsWith("Bus Fee Quarter " + i + "\nPayment Starts:"));
            assertEquals(amounts[i - 1], text(row, R.id.txtValue));
            assertEquals("Quarter " + i, text(row, R.id.txtPayNow));
            // Only the quarter 2 amount is drawn red; the others are black.
            assertEquals(i == 2 ? Color.RED : Color.BLACK, ((TextView) row.findViewById(R.id.txtValue)).getCurrentTextColor());
            // Groups paid without instalments hide the switch entirely (GONE), while the
            // instalment header row below only keeps its space (INVISIBLE).
            assertEquals(View.GONE, row.findViewById(R.id.shouldPay).getVisibility());
        }
        assertEquals("OK", text(breakdown, R.id.txtOK));
        breakdown.findViewById(R.id.txtOK).performClick();
        assertFalse(breakdown.isShowing());
    }

    @Test
    public void instalments() throws Exception {
        ActivityController<FeesHomeActivity> controller = feesOf("GS1002", "diya@123");
        FeesHomeActivity fees = controller.get();
        View tuition = card(fees, "TUITION FEES");
        // This child's tuition card hides the current-due row and offers only the total of 18000.
        assertEquals(View.GONE, tuition.findViewById(R.id.liCurr).getVisibility());
        assertEquals("₹ 18000.00", text(tuition, R.id.txtTotalDueValue));
        tuition.findViewById(R.id.txtViewMore).performClick();
        Dialog choose = dialogWith(R.id.txtOK, 0);
        ViewGroup rows = choose.findViewById(R.id.liMain);
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.shouldPay).getVisibility());
        Switch first = rows.getChildAt(1).findViewById(R.id.shouldPay);
        Switch second = rows.getChildAt(2).findViewById(R.id.shouldPay);
        assertEquals("Proceed to Pay ₹ 18000.00", text(choose, R.id.txtOK));
        // Switches unlock in order: the second is disabled until the first is on.
        assertTrue(first.isEnabled());
        assertFalse(second.isEnabled());

        // The button label changes from the two-decimal 18000.00 shown with no choice to amounts
        // like 9000.0 once a switch is toggled.
        first.performClick();
        assertTrue(second.isEnabled());
        assertEquals("Proceed to Pay ₹ 9000.0", text(choose, R.id.txtOK));
        second.performClick();
        // With the second on, the first is locked so instalments can only be dropped from the end;
        // turning the second off unlocks it again.
        assertFalse(first.isEnabled());
        assertEquals("Proceed to Pay ₹ 18000.0", text(choose, R.id.txtOK));
        second.performClick();
        assertTrue(first.isEnabled());
        assertEquals("Proceed to Pay ₹ 9000.0", text(choose, R.id.txtOK));
        choose.findViewById(R.id.txtOK).performClick();
        // Idling the main looper runs work the dialog's OK posted before the card is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("(Adjust Instalments)", text(tuition, R.id.txtViewMore));
        assertEquals("₹ 9000.0", text(tuition, R.id.txtTotalDueValue));
        // The chosen amount is stored as a Long tag on the pay link, which is what the payment
        // uses.
        assertEquals(9000L, tuition.findViewById(R.id.txtTotalDuePayNow).getTag(R.id.amount));

        // Back on the screen, the dues are drawn again with the choice on the row that shows.
        controller.pause().resume();
        waitForLoad();
        tuition = card(fees, "TUITION FEES");
        assertEquals(View.GONE, tuition.findViewById(R.id.liCurr).getVisibility());
        assertEquals("₹ 9000.0", text(tuition, R.id.txtTotalDueValue));
        assertEquals(9000L, tuition.findViewById(R.id.txtTotalDuePayNow).getTag(R.id.amount));
    }

    @Test
    public void payOnline() throws Exception {
        ActivityController<FeesHomeActivity> controller = feesOf("GS1001", "aarav@123");
        FeesHomeActivity fees = controller.get();
        Intent result = pay(controller, card(fees, "TUITION FEES").findViewById(R.id.txtCurrentDuePayNow));
        JsonObject payment = lastPayment(server);
        // With the default gateway the bank does not confirm, so the payment ends FAILED, no
        // receipts screen is started and the due stays 12000.00.
        assertEquals("FAILED", payment.get("status").getAsString());
        assertEquals("Payment failed: the bank did not confirm the payment.", result.getStringExtra("msg"));
        assertNull(shadowOf(fees).getNextStartedActivity());
        assertEquals("₹ 12000.00", text(card(fees, "TUITION FEES"), R.id.txtCurrentDueValue));

        // From here the gateway confirms, so the second attempt is recorded PAID with a receipt
        // number.
        SchoolServer.gateway = p -> true;
        result = pay(controller, card(fees, "TUITION FEES").findViewById(R.id.txtCurrentDuePayNow));
        payment = lastPayment(server);
        assertEquals("PAID", payment.get("status").getAsString());
        String receiptNo = payment.get("receiptNo").getAsString();
        assertEquals("Payment of Rs. 12000.00 successful. Receipt No. " + receiptNo, result.getStringExtra("msg"));
        // A successful payment takes the user to the receipts screen, whose first entry is the new
        // receipt.
        ReceiptsActivity receipts = follow(fees, ReceiptsActivity.class);
        ViewGroup list = receipts.findViewById(R.id.liMain);
        waitUntil("the receipts", () -> list.getChildCount() > 0);
        assertEquals("Receipt No. : " + receiptNo, text(list.getChildAt(0), R.id.txtreceiptNo));
        assertEquals("₹ 12000.00", text(list.getChildAt(0), R.id.txtAmount));

        View totals = ((ViewGroup) fees.findViewById(R.id.liMain)).getChildAt(0);
        // After paying 12000 of tuition, the totals drop from 15000 to 3000 current and from 30000
        // to 18000 total, and the tuition total drops from 24000 to 12000.
        assertEquals("₹ 3000", text(totals, R.id.txtCurrentDue));
        assertEquals("₹ 18000", text(totals, R.id.txtTotalDue));
        View tuition = card(fees, "TUITION FEES");
        assertEquals(View.GONE, tuition.findViewById(R.id.liCurr).getVisibility());
        assertEquals("₹ 12000.00", text(tuition, R.id.txtTotalDueValue));
    }

    @Test
    public void earlierYearPendingIsListedAndBlocksPaying() throws Exception {
        FeesHomeActivity fees = feesOf("GS1002", "diya@123").get();
        ViewGroup list = fees.findViewById(R.id.liMain);
        // The first row flags the earlier year that still owes 4000, and the current year's totals
        // move to index 2.
        View earlier = list.getChildAt(0);
        assertEquals(PREVIOUS, text(earlier, R.id.txtCurrentDue));
        assertEquals("Select year dropdown", text(earlier, R.id.lblCurrentDue));
        assertEquals("₹ 4000", text(earlier, R.id.txtTotalDue));
        assertEquals("Fees Details for " + CURRENT, text(list.getChildAt(2), R.id.txtFeesYear));

        // The payment count is taken so the test can show that the blocked click creates no
        // payment record.
        int payments = server.state().getAsJsonArray("payments").size();
        shadowOf(fees).clearNextStartedActivities();
        card(fees, "TUITION FEES").findViewById(R.id.txtTotalDuePayNow).performClick();
        AlertDialog pending = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Your previous year fees is pending. Please ensure to pay that first", shadowOf(pending).getMessage().toString());
        tap(pending, AlertDialog.BUTTON_POSITIVE);
        // Dismissing the alert starts no payment page, and the server's payments array keeps its
        // size.
        assertNull(shadowOf(fees).peekNextStartedActivityForResult());
        assertEquals(payments, server.state().getAsJsonArray("payments").size());
    }

    @Test
    public void onlinePaymentOffShowsItsMessageAndNoReceipts() throws Exception {
        ActivityController<FeesHomeActivity> controller = feesOf("GS1003", "kabir@123");
        FeesHomeActivity fees = controller.get();
        shadowOf(fees).clearNextStartedActivities();
        card(fees, "TUITION FEES").findViewById(R.id.txtTotalDuePayNow).performClick();
        // For this child the server's fees entry carries this message, and the click shows it
        // instead of opening a payment page.
        AlertDialog off = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Online payment is not available for this student. Please pay at the school office.",
                shadowOf(off).getMessage().toString());
        tap(off, AlertDialog.BUTTON_POSITIVE);

        synchronized (server) {
            // With the entry's `message` property blanked and the dues reloaded, the same click
            // shows a different fixed message and still opens no page.
            server.state().getAsJsonObject("fees").getAsJsonArray("1003").get(0).getAsJsonObject().addProperty("message", "");
        }
        controller.pause().resume();
        waitForLoad();
        card(fees, "TUITION FEES").findViewById(R.id.txtTotalDuePayNow).performClick();
        AlertDialog none = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Fees is not enabled please contact admin.", shadowOf(none).getMessage().toString());
        assertNull(shadowOf(fees).peekNextStartedActivityForResult());

        fees.findViewById(R.id.txtReceipts).performClick();
        ReceiptsActivity receipts = follow(fees, ReceiptsActivity.class);
        // With no receipts for this child, the list stays empty and the no-data text is shown.
        waitUntil("the empty list", () -> receipts.findViewById(R.id.txtNoDataFound).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ViewGroup) receipts.findViewById(R.id.liMain)).getChildCount());
    }

    @Test
    public void receipts() throws Exception {
        FeesHomeActivity fees = feesOf("GS1001", "aarav@123").get();
        fees.findViewById(R.id.txtReceipts).performClick();
        ReceiptsActivity receipts = follow(fees, ReceiptsActivity.class);
        ViewGroup list = receipts.findViewById(R.id.liMain);
        waitUntil("the receipts", () -> list.getChildCount() > 0);
        // Three receipts are listed, the first being GS-R-0003 for 3000.00 in the current year.
        assertEquals(3, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("₹ 3000.00", text(first, R.id.txtAmount));
        assertEquals("Receipt No. : GS-R-0003", text(first, R.id.txtreceiptNo));
        assertTrue(text(first, R.id.txtfeesDate).startsWith("Fees Date : "));
        assertEquals("Academic Year : " + CURRENT, text(first, R.id.txtfeesYear));
        assertEquals(View.GONE, receipts.findViewById(R.id.txtNoDataFound).getVisibility());

        // Tapping download on one receipt opens its PDF URL with ACTION_VIEW rather than saving
        // it.
        first.findViewById(R.id.imgDownload).performClick();
        Intent open = shadowOf(receipts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://schoolportal.example/receipts/GS-R-0003.pdf"), open.getData());

        // The batch download: a connection dropped part way opens nothing and says so; the next try fetches it whole.
        File folder = new File(Environment.getExternalStorageDirectory(), "SchoolConnect");
        // The batch download writes into this folder, so it is created before the calls.
        folder.mkdirs();
        shadowOf(receipts).clearNextStartedActivities();
        // `droppingHost()` serves a connection that is cut part way; the download then shows the
        // generic error toast and opens no file.
        receipts.DownloadFile2(new ArrayList<>(List.of(droppingHost())), new ArrayList<>(List.of("GS-R-0003.pdf")));
        waitForToast(app.getString(R.string.err_something_went_wrong));
        assertNull(shadowOf(receipts).getNextStartedActivity());
        // Retrying with the real receipt URL succeeds with the success toast.
        receipts.DownloadFile2(new ArrayList<>(List.of(open.getDataString())), new ArrayList<>(List.of("GS-R-0003.pdf")));
        waitForToast("All files download sucessfully.");
        // The saved file must match the served bytes exactly, so a partial file left by the
        // dropped attempt would fail here.
        assertArrayEquals(new URL(open.getDataString()).openStream().readAllBytes(), Files.readAllBytes(new File(folder, "GS-R-0003.pdf").toPath()));
        // The saved file is opened through the app's file provider as a content URI, not a file
        // path.
        assertEquals(Uri.parse("content://com.garritia.schoolconnect.fileprovider/school_connect/GS-R-0003.pdf"), shadowOf(receipts).getNextStartedActivity().getData());
    }
}
