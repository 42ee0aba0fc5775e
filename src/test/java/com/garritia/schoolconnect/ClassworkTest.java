/*
 * Robolectric tests drive the screen that the home feed opens for classwork and exam papers. They
 * attach pictures from the camera and gallery and documents from a picker, confirm the submission,
 * and check what the test server stored. Helpers find a feed row by its subject text, open the
 * submit screen from that row's button, answer its activity requests with prepared results and
 * read back the attachment rows. An upload takes two steps: confirmSubmit captures the upload
 * service's start intent, then runUpload builds and starts FileUploadService with that intent and
 * collects the notification titles once the service stops itself.
 */
package com.garritia.schoolconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.garritia.schoolconnect.HomeScreens.HomeActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Classwork and exam papers: attach files, submit and upload them, view submissions, results and online tests. */
@RunWith(RobolectricTestRunner.class)
public class ClassworkTest extends AppTestSupport {

    /** The home feed's row with this subject, as the list shows it. */
    private static View feedRow(HomeActivity home, String subject) {
        ListView list = home.findViewById(R.id.mainListView);
        // Waits for the adapter to hold more than one row before scanning, so the search runs over
        // a loaded list.
        waitUntil("the feed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes getView build a fresh row for position i, so the returned
            // row carries whatever listeners getView attaches.
            View row = adapter.getView(i, null, list);
            TextView text = row.findViewById(R.id.txtSubject);
            // Rows without a subject view are skipped, and the first row whose subject matches
            // exactly is returned.
            if (text != null && text.getText().toString().equals(subject)) {
                return row;
            }
        }
        // Throwing AssertionError fails the calling test the same way a failed assert would.
        throw new AssertionError("no row " + subject);
    }

    private static String text(View parent, int id) {
        // A missing id gives a NullPointerException here, and a view that is not a TextView gives
        // a ClassCastException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window through its decor view, so any view on the screen can be read
        // by id.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The submission screen the row's button opens. */
    private static SubmitClassWorkActivity openSubmit(HomeActivity home, String subject) {
        // The feed row is rebuilt by feedRow, and clicking its submit button is what starts
        // SubmitClassWorkActivity.
        feedRow(home, subject).findViewById(R.id.txtSubmitClassWork).performClick();
        return follow(home, SubmitClassWorkActivity.class);
    }

    /** The camera takes a picture. */
    private static void camera(SubmitClassWorkActivity submit) {
        submit.findViewById(R.id.liCamera).performClick();
        // Taking the next request consumes it, so later calls see only requests made after this
        // click.
        ShadowActivity.IntentForResult camera = shadowOf(submit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A small bitmap filled with one colour gives the screen non-empty pixels to save as the
        // picture.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        // Replying with the same intent lets Robolectric route the result to the request code the
        // screen used; the bitmap travels in the "data" extra, as ACTION_IMAGE_CAPTURE returns it
        // when no output Uri is given.
        shadowOf(submit).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    /** The gallery hands back a picture. */
    private void gallery(SubmitClassWorkActivity submit) throws Exception {
        // Writes a real 40x40 PNG into the cache directory so the returned file Uri points at
        // readable image bytes.
        File picture = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        submit.findViewById(R.id.liGallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(submit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The picked image comes back as a file Uri in the result's data.
        shadowOf(submit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** The names of the attachment rows. */
    private static List<String> attached(SubmitClassWorkActivity submit) {
        // One name per child row of the documents layout, in the order the rows are shown.
        LinearLayout rows = submit.findViewById(R.id.liDocuments);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(text(rows.getChildAt(i), R.id.txtFileName));
        }
        return names;
    }

    /** The activity of this class the given one starts. */
    private static Intent started(Activity from, Class<?> expected) {
        // A one-element array lets the lambda hand its result out to this method.
        Intent[] found = new Intent[1];
        waitUntil(expected.getSimpleName(), () -> {
            // Drains started activities in order until one targets the expected class; any
            // non-matching intent taken on the way is discarded.
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                // A non-matching intent leaves found[0] null, so the loop pulls the next one; for
                // example, a browser intent followed by the slider intent ends with the slider
                // intent stored.
                found[0] = next.getComponent() != null && next.getComponent().getClassName().equals(expected.getName()) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static AlertDialog latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is a subclass of AlertDialog, so a showing spinner is reported as null
        // and callers never read its message as a prompt.
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    /** Confirms the submission; returns the upload service's start intent. */
    private Intent confirmSubmit(SubmitClassWorkActivity submit) {
        submit.findViewById(R.id.txtSubmit).performClick();
        AlertDialog confirm = latestAlert();
        // Only the start of the message is checked, so anything the prompt appends after it does
        // not matter.
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("Do you wish to Submit ?"));
        tap(confirm, AlertDialog.BUTTON_POSITIVE);
        // Peeking waits for the service start without consuming it; the next line then takes it.
        waitUntil("the upload service", () -> shadowOf((Application) app).peekNextStartedService() != null);
        return shadowOf((Application) app).getNextStartedService();
    }

    /** Android runs the foreground service; returns the notification titles once it has stopped itself. */
    private List<String> runUpload(Intent start) {
        // Creates the service and delivers the captured intent through startCommand with flags 0
        // and start id 1, the steps the system would perform.
        FileUploadService service = Robolectric.buildService(FileUploadService.class, start).create().startCommand(0, 1).get();
        waitUntil("the upload", () -> shadowOf(service).isStoppedBySelf());
        List<String> titles = new ArrayList<>();
        // Every posted notification is read; String.valueOf turns a missing title into the text
        // "null" instead of failing.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    private JsonObject stored(String homeworkId, String pId) {
        // Scans the server's submissions linearly and returns the first entry matching both the
        // homework id and the pId, or null when there is none.
        for (JsonElement e : server.state().getAsJsonArray("submissions")) {
            JsonObject sub = e.getAsJsonObject();
            if (sub.get("homeworkId").getAsString().equals(homeworkId) && sub.get("pId").getAsString().equals(pId)) {
                return sub;
            }
        }
        return null;
    }

    @Test
    public void attachImages() throws Exception {
        // Each test signs in afresh and opens the Mathematics row's submit screen.
        SubmitClassWorkActivity submit = openSubmit(signIn("GS1001", "aarav@123"), "Mathematics");
        assertEquals("SUBMIT CLASSWORK", text(submit, R.id.txtTitleAppBar));
        // Robolectric records requestPermissions as a started-for-result activity with this
        // action, so the first request is the permission prompt.
        ShadowActivity.IntentForResult asked = shadowOf(submit).getNextStartedActivityForResult();   // the permission dialog
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.intent.getAction());
        // Answers with the first two permissions denied (-1, PERMISSION_DENIED) and the third
        // granted (0), which must produce the storage toast.
        submit.onRequestPermissionsResult(asked.requestCode,
                asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"), new int[]{-1, -1, 0});
        assertEquals("Allow permission for storage access!", ShadowToast.getTextOfLatestToast());

        camera(submit);
        gallery(submit);
        List<String> names = attached(submit);
        assertEquals(2, names.size());
        // Both names share the prefix built from pId 1001 and homework 8301, the same ids stored()
        // looks up; the running index after that prefix, 0 and then 1, follows the order the
        // pictures were attached.
        assertTrue(names.get(0).matches("gs_school_1001_8301_0HW_\\d+1\\.jpeg"));
        assertTrue(names.get(1).matches("gs_school_1001_8301_1HW_\\d+1\\.jpeg"));
        // The attached picture must also exist, with some content, under the app's files directory
        // in SchoolConnect.
        assertTrue(new File(app.getFilesDir(), "SchoolConnect/" + names.get(0)).length() > 0);
        LinearLayout rows = submit.findViewById(R.id.liDocuments);
        ImageView thumb = rows.getChildAt(0).findViewById(R.id.imgThumb);
        // The thumbnail is only checked once some drawable has been set on it.
        waitUntil("the thumbnail", () -> thumb.getDrawable() != null);

        rows.getChildAt(0).findViewById(R.id.imgRemove).performClick();
        AlertDialog ask = latestAlert();
        assertEquals("Do you wish to remove?", shadowOf(ask).getMessage().toString());
        // The negative answer leaves both attachments in place.
        tap(ask, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, attached(submit).size());
        rows.getChildAt(0).findViewById(R.id.imgRemove).performClick();
        tap(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        // The positive answer removes the first row, leaving only the second name.
        assertEquals(names.subList(1, 2), attached(submit));

        for (int i = 0; i < 4; i++) {
            gallery(submit);
        }
        // One remaining attachment plus four gallery picks reaches five, the screen's limit.
        assertEquals(5, attached(submit).size());
        // The head of the pending requests is recorded before the click; an unchanged head after
        // it shows the camera click at the limit started nothing and only showed the toast.
        ShadowActivity.IntentForResult last = shadowOf(submit).peekNextStartedActivityForResult();
        submit.findViewById(R.id.liCamera).performClick();
        assertEquals("You can upload maximum 5 files", ShadowToast.getTextOfLatestToast());
        assertEquals(last, shadowOf(submit).peekNextStartedActivityForResult());
    }

    @Test
    public void attachDocument() throws Exception {
        SubmitClassWorkActivity submit = openSubmit(signIn("GS1001", "aarav@123"), "Mathematics");
        submit.findViewById(R.id.liFile).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(submit).getNextStartedActivityForResult();
        // The picker must use this request code, because the result is delivered through the same
        // request.
        assertEquals(987, picker.requestCode);
        // the picker answers with a document provider's Uri (its name from the provider, its content from the test)
        Uri picked = FileProvider.getUriForFile(app, "com.garritia.schoolconnect.fileprovider",
                new File(Environment.getExternalStorageDirectory(), "SchoolConnect/essay.pdf"));
        byte[] content = "%PDF-1.4 my essay".getBytes();
        // Robolectric's content resolver serves these bytes for the provider Uri, so the screen
        // copies test content, not a real file.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(content));
        // The picked document comes back as the Uri in the result's data, answering the picker
        // request by its intent.
        shadowOf(submit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

        List<String> names = attached(submit);
        // Unlike pictures, a document keeps its picked file name after the shared prefix and
        // index.
        assertEquals(List.of("gs_school_1001_8301_0HW_essay.pdf"), names);
        // The saved copy must match the provider's bytes exactly.
        assertArrayEquals(content, Files.readAllBytes(new File(app.getFilesDir(), "SchoolConnect/" + names.get(0)).toPath()));
    }

    @Test
    public void submitClasswork() throws Exception {
        HomeActivity home = signIn("GS1001", "aarav@123");
        SubmitClassWorkActivity submit = openSubmit(home, "Mathematics");
        // Submitting with no attachments stops at a toast and starts no upload.
        submit.findViewById(R.id.txtSubmit).performClick();
        assertEquals("Please attach documents", ShadowToast.getTextOfLatestToast());
        camera(submit);
        gallery(submit);
        List<String> names = attached(submit);

        Intent start = confirmSubmit(submit);
        AlertDialog wait = latestAlert();
        // After confirming, an information dialog is shown; its positive button closes the submit
        // screen while the service carries on.
        assertTrue(shadowOf(wait).getMessage().toString().startsWith("Please wait while file(s) getting uploaded"));
        tap(wait, AlertDialog.BUTTON_POSITIVE);
        assertTrue(submit.isFinishing());

        assertTrue(runUpload(start).contains("File Uploaded successfully"));
        JsonObject sub = stored("8301", "1001");
        // Files are stored in attachment order; each stored file's name and the server's bytes at
        // its path must match the local copy.
        for (int i = 0; i < 2; i++) {
            JsonObject file = sub.getAsJsonArray("files").get(i).getAsJsonObject();
            assertEquals(names.get(i), file.get("fileName").getAsString());
            assertArrayEquals(Files.readAllBytes(new File(app.getFilesDir(), "SchoolConnect/" + names.get(i)).toPath()),
                    server.file(file.get("path").getAsString()));
        }

        // the screen's link now lists the stored files
        SubmitClassWorkActivity again = openSubmit(home, "Mathematics");
        // Reopening the screen and tapping the link hands the stored files to ImageSliderActivity.
        again.findViewById(R.id.txtViewFiles).performClick();
        Intent slider = started(again, ImageSliderActivity.class);
        assertEquals(2, slider.getIntExtra("count", 0));
        assertEquals("@" + names.get(0) + "#https://schoolportal.example/submissions/8301/1001/" + names.get(0),
                slider.getStringExtra("files").split("(?=@)")[0]);
    }

    @Test
    public void refusedUploadNotifiesFailure() throws Exception {
        SubmitClassWorkActivity submit = openSubmit(signIn("GS1001", "aarav@123"), "Mathematics");
        camera(submit);
        Intent start = confirmSubmit(submit);
        // Holds the server's monitor while changing its state, keeping the edit apart from other
        // code that synchronizes on it.
        synchronized (server) {   // meanwhile the teacher stops taking submissions
            for (JsonElement e : server.state().getAsJsonArray("feed")) {
                // Matches feed entries by their serialized JSON containing this homework id.
                if (e.toString().contains("\"homeworkId\":\"8301\"")) {
                    // Submissions are turned off after the confirmation but before the service
                    // runs, so only the upload itself is refused.
                    e.getAsJsonObject().addProperty("hwSubmitAllowed", "N");
                }
            }
        }
        assertTrue(runUpload(start).contains("Failed to send file(s), Please try again!"));
        // A refused upload leaves no submission entry for the homework and child.
        assertNull(stored("8301", "1001"));
    }

    @Test
    public void submitExamPaper() throws Exception {
        HomeActivity home = signIn("GS1001", "aarav@123");
        View row = feedRow(home, "Mathematics Unit Test 2");
        assertEquals("View / Edit ANSWER PAPER", text(row, R.id.txtSubmitClassWork));
        SubmitClassWorkActivity exam = openSubmit(home, "Mathematics Unit Test 2");
        assertEquals("SUBMIT EXAM PAPER", text(exam, R.id.txtTitleAppBar));
        // Exam papers have a higher limit than classwork, shown in the top label.
        assertTrue(text(exam, R.id.txtLabelTop).contains("(Maximum 10 documents)"));
        camera(exam);
        assertTrue(runUpload(confirmSubmit(exam)).contains("File Uploaded successfully"));
        // One camera picture yields exactly one stored file for the exam's homework id.
        assertEquals(1, stored("8305", "1001").getAsJsonArray("files").size());

        SubmitClassWorkActivity over = openSubmit(home, "Science Unit Test 1");
        camera(over);
        over.findViewById(R.id.txtSubmit).performClick();
        tap(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        waitForToast("Exam is not started yet or time is over!");
        // Confirming this exam ends with the toast; no upload service was started and nothing was
        // stored.
        assertNull(shadowOf((Application) app).getNextStartedService());
        assertNull(stored("8306", "1001"));
    }

    @Test
    public void viewSubmissions() throws Exception {
        HomeActivity home = signIn("GS1001", "aarav@123");
        SubmitClassWorkActivity submit = openSubmit(home, "Mathematics");
        assertEquals("CLICK TO VIEW PREVIOUS UPLOADED FILES", text(submit, R.id.txtViewFiles));
        submit.findViewById(R.id.txtViewFiles).performClick();
        // The Mathematics homework has no submissions yet, so the link only shows the not-found
        // toast.
        waitForToast("Files not found!!!");

        View past = feedRow(home, "English");
        assertEquals("View Submission", text(past, R.id.txtSubmitClassWork));
        past.findViewById(R.id.txtSubmitClassWork).performClick();
        // For a past submission, the feed row's button opens the slider straight from the home
        // screen without going through the submit screen.
        Intent slider = started(home, ImageSliderActivity.class);
        assertEquals(1, slider.getIntExtra("count", 0));
        assertEquals("@essay-aarav-page1.png#https://schoolportal.example/submissions/8302/1001/essay-aarav-page1.png",
                slider.getStringExtra("files"));
    }

    @Test
    public void viewExamResult() throws Exception {
        HomeActivity home = signIn("GS1001", "aarav@123");
        SubmitClassWorkActivity over = openSubmit(home, "Science Unit Test 1");
        assertEquals("CLICK TO VIEW RESULT", text(over, R.id.txtViewFiles));
        over.findViewById(R.id.txtViewFiles).performClick();
        waitUntil("the result", () -> latestAlert() != null);
        // The result dialog joins the score and the remarks with a blank line between them.
        assertEquals("Your Result: 17/20\n\nRemarks: Good work, revise chapter 3.", shadowOf(latestAlert()).getMessage().toString());

        SubmitClassWorkActivity open = openSubmit(home, "Mathematics Unit Test 2");
        open.findViewById(R.id.txtViewFiles).performClick();
        // An exam without a declared result shows a toast instead of a dialog.
        waitForToast("Result not declared!!!");
    }

    @Test
    public void onlineMcqTestRow() throws Exception {
        HomeActivity home = signIn("GS1001", "aarav@123");
        View row = feedRow(home, "General Knowledge");
        assertEquals("ONLINE MCQ TEST", text(row, R.id.txtType));
        assertEquals("Sunita Rao", text(row, R.id.txtAuthorName));
        String details = text(row, R.id.txtSubmissionDate);
        assertTrue(details.startsWith("Exam Description: Quiz on India and the world.\n\nExam Date: "));
        // The details text starts with the description and date block and ends with the duration
        // and question-count lines.
        assertTrue(details.endsWith("\nExam Duration: 30 minutes\nNo. of Questions: 20"));
        assertEquals("START/VIEW EXAM", text(row, R.id.txtSubmitClassWork));

        row.findViewById(R.id.txtSubmitClassWork).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The query carries the test id, user id, roll number and class and division; the full
        // name goes into first_name with its space encoded as "+", and last_name is left empty.
        assertEquals("https://online.exams.example/login?test_id=OT77&user_id=1001&roll_no=12&first_name=Aarav+Sharma"
                + "&last_name=&className=5&divName=A", browser.getDataString());
    }
}
