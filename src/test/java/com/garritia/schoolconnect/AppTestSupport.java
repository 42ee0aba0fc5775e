package com.garritia.schoolconnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.bumptech.glide.request.target.ViewTarget;
import com.garritia.schoolconnect.HomeScreens.HomeActivity;
import com.garritia.schoolconnect.helper.Prefs;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server stand-in back at its seed data, waiting for the app's background work, signing in
 * through the login screen. Robolectric makes a new Application for each test in one class loader, so the libraries'
 * once-per-process state is cleared after each test, as a new process would have it.
 */
abstract class AppTestSupport {

    protected SchoolServer server;
    protected final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        server = SchoolServer.start();
        server.reset();
    }

    @After
    public void endProcess() throws Exception {
        Field tagUsed = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
        tagUsed.setAccessible(true);
        tagUsed.set(null, false);
        FirebaseApp.clearInstancesForTest();
        Field prefs = Prefs.class.getDeclaredField("singleton");
        prefs.setAccessible(true);
        prefs.set(null, null);
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");   // roots under this test's folders
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
    }

    /** Taps a dialog's button; the dialog handles it on the main looper. */
    static void tap(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network replies and AsyncTasks arrive on other threads). */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The URL of a file on a host whose connections drop part way through the body, as a lost network does. */
    static String droppingHost() throws IOException {
        ServerSocket host = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket s = host.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + host.getLocalPort() + "/file.pdf";
    }

    /** The activity the given one started, created and resumed as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** A parent signs in on a fresh install's login screen; returns the home screen it opens. */
    static HomeActivity signIn(String userId, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("firstTime", "true")).setup().get();
        type(login, R.id.etUserID, userId);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.txtLogin).performClick();
        waitUntil("home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login, HomeActivity.class);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
