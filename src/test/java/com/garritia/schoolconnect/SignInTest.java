/*
 * Drives the app's start and sign-in screens in Robolectric against the shared test `server`: the
 * splash screen choosing login or home, logging in and the local storage that follows, a forced
 * update, input checks and duplicate children, and the reset-password flow. Tests press views,
 * then wait for toasts, dialogs or started activities, and check the server state and the local
 * database afterwards. One more test drives the fragment stack behind the back button of any
 * screen.
 */
package com.garritia.schoolconnect;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garritia.schoolconnect.HomeScreens.HomeActivity;
import com.garritia.schoolconnect.fragments.BaseFragment;
import com.garritia.schoolconnect.helper.DatabaseHandler;
import com.garritia.schoolconnect.helper.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start and its first jobs: splash, log in, reset password. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport {

    private Cursor children() throws Exception {
        DatabaseHandler db = new DatabaseHandler(app);
        // The tests read columns without moving the cursor first, so they rely on the cursor from
        // getUserMaster being positioned on its first row.
        return db.getUserMaster();
    }

    @Test
    public void startOpensLoginWhenNoChildIsSignedIn() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen records the installed version code on its first run.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("appVersionCode", 0));
        assertEquals(0, children().getCount());   // the database was copied from the asset
        // Advances the main looper by 1.1 seconds so that the splash's delayed step runs.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(1100));
        LoginActivity login = follow(splash, LoginActivity.class);
        // With no child stored, login opens as a first sign-in.
        assertEquals("true", login.getIntent().getStringExtra("firstTime"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startOpensHomeWhenAChildIsSignedIn() throws Exception {
        signIn("GS1001", "aarav@123");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // This extra tells the home screen it was opened from the splash screen.
        assertEquals("true", next.getStringExtra("ComingFromSplashActivity"));
    }

    @Test
    public void logInStoresTheChildAndOpensHome() throws Exception {
        HomeActivity home = signIn("GS1001", "aarav@123");
        assertTrue(PrefUtils.isLogin(app));
        Cursor child = children();
        assertEquals(1, child.getCount());
        // The stored child row keeps the ID as entered and the student's name from the server's
        // answer.
        assertEquals("GS1001", child.getString(child.getColumnIndexOrThrow("UserID")));
        assertEquals("Aarav Sharma", child.getString(child.getColumnIndexOrThrow("studentName")));
        DatabaseHandler db = new DatabaseHandler(app);
        String pId = child.getString(child.getColumnIndexOrThrow("pId"));
        // Signing in also fills the alert, circular, classwork and moment tables for that child,
        // so the feed has data at once.
        assertTrue(db.getAlert(pId).getCount() > 0);
        assertTrue(db.getCircular(pId).getCount() > 0);
        assertTrue(db.getClasswork(pId).getCount() > 0);
        assertTrue(db.getMoment(pId).getCount() > 0);
        assertFalse(home.isFinishing());
    }

    @Test
    public void logInStopsAtAForcedUpdate() throws Exception {
        // A newer Play Store version together with forceUpdate "Y" makes the login answer demand
        // an update.
        server.state().getAsJsonObject("school").addProperty("playStoreAppVersion", "2.0");
        server.state().getAsJsonObject("school").addProperty("forceUpdate", "Y");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("firstTime", "true")).setup().get();
        type(login, R.id.etUserID, "GS1001");
        type(login, R.id.etPassword, "aarav@123");
        login.findViewById(R.id.txtLogin).performClick();
        assertEquals("New Update Available!", shadowOf(answer(null)).getTitle().toString());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The user stays logged in even though the update dialog stops the move to the home
        // screen.
        assertTrue(PrefUtils.isLogin(app));
    }

    @Test
    public void logInChecksFieldsPasswordAndKnownChildren() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("firstTime", "true")).setup().get();
        type(login, R.id.etUserID, "GS1001");
        // With an empty password the app rejects the form locally, which the empty logins object
        // on the server confirms.
        login.findViewById(R.id.txtLogin).performClick();
        assertEquals("Please enter UserID & Password", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.state().getAsJsonObject("logins").size());

        type(login, R.id.etPassword, "wrong");
        login.findViewById(R.id.txtLogin).performClick();
        // Waits for the toast to change, since the previous toast is still the latest until the
        // server answers.
        waitUntil("the server's answer", () -> !"Please enter UserID & Password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Invalid User ID or Password", ShadowToast.getTextOfLatestToast());
        assertEquals(0, children().getCount());
        assertNull(shadowOf(login).getNextStartedActivity());

        signIn("GS1001", "aarav@123");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("firstTime", "false")).setup().get();
        // The lower-case ID is still recognised as the child already stored, so the duplicate
        // check ignores case.
        type(again, R.id.etUserID, "gs1001");
        type(again, R.id.etPassword, "aarav@123");
        again.findViewById(R.id.txtLogin).performClick();
        assertEquals("User already  logged-in", ShadowToast.getTextOfLatestToast());
    }

    /** The dialog that shows the server's answer (the progress dialog shows first). */
    private static AlertDialog answer(AlertDialog previous) {
        // A null previous accepts any new dialog; skipping ProgressDialog matters because the
        // progress dialog is shown first and is itself an AlertDialog.
        waitUntil("the server's answer", () -> ShadowAlertDialog.getLatestDialog() != previous
                && !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void resetPasswordSendsSchoolCodeAndMobile() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("firstTime", "true")).setup().get();
        login.findViewById(R.id.txtForgotPassword).performClick();
        ForgotPasswordActivity forgot = follow(login, ForgotPasswordActivity.class);

        // The school-code label explains the code in a help dialog, which is then dismissed.
        forgot.findViewById(R.id.txtSchoolCode).performClick();
        AlertDialog help = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(help).getMessage().toString().startsWith("School Code is the starting 2 characters"));
        tap(help, AlertDialog.BUTTON_POSITIVE);

        forgot.findViewById(R.id.txtLogin).performClick();
        // Sending with both fields empty gives this toast and shows no dialog, so the help dialog
        // is still the latest one.
        assertEquals("Please Enter Registered mobile number with School", ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.etSchoolCode, "GS");
        type(forgot, R.id.etMobile, "9999999999");
        forgot.findViewById(R.id.txtLogin).performClick();
        // A mobile number unknown to the school gets a refusal dialog and the screen stays open.
        AlertDialog refused = answer(help);
        tap(refused, AlertDialog.BUTTON_POSITIVE);
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.etMobile, "9876500001");
        forgot.findViewById(R.id.txtLogin).performClick();
        AlertDialog sent = answer(refused);
        // The confirmation names only the last four digits of the number, and the server records a
        // single SMS.
        assertTrue(shadowOf(sent).getMessage().toString().contains("ending 0001"));
        assertEquals(1, server.state().getAsJsonArray("smsSent").size());
        tap(sent, AlertDialog.BUTTON_POSITIVE);
        // Confirming the sent dialog closes the screen.
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void resetPasswordLeftWhileSendingShowsNoAnswer() throws Exception {
        ActivityController<ForgotPasswordActivity> controller = Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
        type(controller.get(), R.id.etSchoolCode, "GS");
        type(controller.get(), R.id.etMobile, "9876500001");
        controller.get().findViewById(R.id.txtLogin).performClick();
        AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The screen is destroyed while the request is still running.
        controller.pause().stop().destroy();
        long end = System.currentTimeMillis() + 2000;
        waitUntil("two seconds", () -> System.currentTimeMillis() > end);
        // After two seconds the progress dialog is still the latest one, so no answer dialog was
        // shown for the destroyed screen.
        assertSame(progress, ShadowAlertDialog.getLatestDialog());
    }

    /** Any screen's back press: the top fragment of its stack goes first, then the last one can be popped. */
    @Test
    public void backPopsTheTopFragment() throws Exception {
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // The fragments need a view with the contentFrame id to attach to; -1 is MATCH_PARENT in
        // both directions.
        FrameLayout contentFrame = new FrameLayout(screen);
        contentFrame.setId(R.id.contentFrame);
        screen.addContentView(contentFrame, new ViewGroup.LayoutParams(-1, -1));
        BaseFragment first = new BaseFragment();
        BaseFragment second = new BaseFragment();
        screen.pushAddFragments(first, false, false);
        screen.pushAddFragments(second, false, false);

        // With two fragments on the stack, back removes only the top one and leaves the activity
        // open.
        screen.onBackPressed();
        assertEquals(1, screen.getFragments().size());
        assertTrue(first.isAdded());
        assertFalse(second.isAdded());
        assertFalse(screen.isFinishing());

        // Popping the last fragment empties the stack and detaches it.
        screen.popFragments(true);
        assertTrue(screen.getFragments().isEmpty());
        assertFalse(first.isAdded());
    }
}
