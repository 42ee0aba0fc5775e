/*
 * Tests of feed attachments and media screens, in which the test plays the system download manager
 * by hand: request finds the app's download request in the download manager shadow, and complete
 * fetches the file from its URL into the request's destination and sets the request's status. The
 * app then opens the file, shows the image viewer or reports a failure, and the tests check the
 * intents and toasts that follow. The download services are run directly, and notificationsUntil
 * steps the main looper one task at a time while it records every notification title shown.
 */
package com.garritia.schoolconnect;

import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garritia.schoolconnect.HomeScreens.HomeActivity;
import com.garritia.schoolconnect.api.responsepojos.CommonPojo;
import com.google.android.exoplayer2.Player;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.otaliastudios.zoom.ZoomImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attachments and media: opening a feed row's files, the image viewer and slider, lecture videos, the PDF screen. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends AppTestSupport {

    /**
     * Every attachment URL the tests match starts with this prefix, so request() finds downloads
     * by prefix plus file name.
     */
    private static final String FILES = "https://schoolportal.example/files/";

    @Test
    public void openAnAttachmentFromAFeedRow() throws Exception {
        HomeActivity home = home();
        ComponentName pdfApp = new ComponentName("com.example.pdf", "com.example.pdf.ViewerActivity");
        // A fake PDF viewer with an ACTION_VIEW filter for application/pdf gives the app a handler
        // to open; the next test leaves it out to reach the fallback.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(pdfApp);
        IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
        pdfs.addCategory(Intent.CATEGORY_DEFAULT);
        pdfs.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(pdfApp, pdfs);
        View alert = row(home, p -> "102".equals(p.alertTransId));

        tile(alert, "bus-timings.pdf").performClick();
        // The download shows a progress dialog, which is still open until the download completes.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Downloading Please wait...", shadowOf(progress).getMessage().toString());
        DownloadManager.Request request = complete("bus-timings.pdf", DownloadManager.STATUS_SUCCESSFUL);
        // The app asks for the file inside its own external "downloads" directory.
        assertEquals(new File(app.getExternalFilesDir("downloads"), "bus-timings.pdf").getPath(),
                shadowOf(request).getDestination().getPath());
        Intent opened = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The downloaded PDF is opened through the app's content provider URI, not as a file path.
        assertEquals("content://com.garritia.schoolconnect.provider/downloads/bus-timings.pdf", opened.getDataString());
        assertEquals("application/pdf", opened.getType());
        assertFalse(progress.isShowing());
        assertEquals("Download Complete!", ShadowToast.getTextOfLatestToast());

        // already on the device: it opens at once
        int requests = downloads().getRequestCount();
        // The file now exists, so a second tap opens it with no new download request.
        tile(alert, "bus-timings.pdf").performClick();
        assertEquals(opened.getData(), shadowOf(home).getNextStartedActivity().getData());
        assertEquals(requests, downloads().getRequestCount());

        // an image after the pdf opens in the viewer as the row's only image
        tile(alert, "bus-route-map.png").performClick();
        complete("bus-route-map.png", DownloadManager.STATUS_SUCCESSFUL);
        Intent image = nextStarted(home);
        assertEquals(ImageViewerActivity.class.getName(), image.getComponent().getClassName());
        // The PNG is the row's second attachment, so the position extra is 1, yet it is the row's
        // only image, so the viewer shows "(1 of 1)".
        assertEquals(1, image.getIntExtra("position", -1));
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, image).setup().get();
        assertEquals("(1 of 1)", text(viewer.findViewById(R.id.txtDesc)));
        // With a single image the bottom bar with previous and next is hidden.
        assertEquals(View.GONE, viewer.findViewById(R.id.rlBottom).getVisibility());
        waitUntil("the downloaded image", () -> ((ImageView) viewer.findViewById(R.id.img)).getDrawable() != null);
    }

    @Test
    public void attachmentFallbacksFailuresAndOtherFiles() throws Exception {
        addFeed("{kind: 'ALERT', to: 'all', alertTransId: '109', alertMessage: 'Recording of the assembly.', sentBy: 'Sunita Rao',"
                + " sentByID: '201', files: ['states-of-matter.mp4']}");
        HomeActivity home = home();
        View alert = row(home, p -> "102".equals(p.alertTransId));

        // no app opens pdf files: the documents viewer URL of the file is opened
        tile(alert, "bus-timings.pdf").performClick();
        complete("bus-timings.pdf", DownloadManager.STATUS_SUCCESSFUL);
        Intent web = nextStarted(home);
        // With no app for PDFs, the app opens the online document viewer with the file's server
        // URL and says why in a toast.
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=" + FILES + "bus-timings.pdf", web.getDataString());
        assertEquals("Not able to find default application to open this file", ShadowToast.getTextOfLatestToast());

        // a failed download closes its dialog and says so
        tile(alert, "bus-route-map.png").performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        complete("bus-route-map.png", DownloadManager.STATUS_FAILED);
        // Both the toast and the dialog closing are awaited, and no screen is started for a failed
        // download.
        waitForToast("Download Failed!");
        waitUntil("the dialog to close", () -> !progress.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        // other files are handed to the media apps, from the downloaded file
        File local = new File(app.getExternalFilesDir("downloads"), "states-of-matter.mp4");
        View other = row(home, p -> "109".equals(p.alertTransId));
        tile(other, "states-of-matter.mp4").performClick();
        complete("states-of-matter.mp4", DownloadManager.STATUS_SUCCESSFUL);
        Intent video = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        // Other file types are opened from the downloaded file's file URI with a wildcard video
        // type.
        assertEquals(Uri.fromFile(local), video.getData());
        tile(other, "states-of-matter.mp4").performClick();
        assertEquals(Uri.fromFile(local), shadowOf(home).getNextStartedActivity().getData());
        // archives are handed on as archives
        home.openURL("notes.zip", Uri.fromFile(local), FILES + "notes.zip", "", 0, "ALERT");
        assertEquals("application/zip", shadowOf(home).getNextStartedActivity().getType());
    }

    @Test
    public void downloadsFromAllItemsOfOneType() {
        home();
        ActivityController<DetailActivity> screen = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("pId", "1001#gs_school").putExtra("type", "ALERT")).setup();
        ListView list = screen.get().findViewById(R.id.mainListView);
        waitUntil("the alerts", () -> list.getAdapter() != null);
        View alert = null;
        // Walks the list until alert 102 is found; that row is built fresh by the adapter.
        for (int i = 0; alert == null; i++) {
            alert = "102".equals(((CommonPojo) list.getAdapter().getItem(i)).alertTransId) ? list.getAdapter().getView(i, null, list) : null;
        }
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        int receivers = shadowOf((Application) app).getReceiversForIntent(done).size();
        for (String file : new String[]{"bus-timings.pdf", "bus-route-map.png"}) {
            // Deleting the files first makes each tap start a download instead of opening a file
            // already on the device.
            new File(app.getExternalFilesDir("downloads"), file).delete();   // not yet on the device
            tile(alert, file).performClick();
        }
        // Two downloads from this screen add only one completion receiver, and destroying the
        // screen removes it again.
        assertEquals(receivers + 1, shadowOf((Application) app).getReceiversForIntent(done).size());   // one completion, handled once
        screen.pause().stop().destroy();
        assertEquals(receivers, shadowOf((Application) app).getReceiversForIntent(done).size());
    }

    @Test
    public void imageViewerPagesThroughARowsImages() throws Exception {
        addFeed("{kind: 'ALERT', to: 'all', alertTransId: '110', alertMessage: 'Photos of the trip.', sentBy: 'Sunita Rao',"
                + " sentByID: '201', files: ['bus-timings.pdf', 'IMG_4471.JPG', 'plants-chart.png']}");
        HomeActivity home = home();
        // The second of album 401's three images is opened, so the viewer starts at "(2 of 3)".
        tile(row(home, p -> "401".equals(p.albumId)), "sports-day-2.png").performClick();
        complete("sports-day-2.png", DownloadManager.STATUS_SUCCESSFUL);
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, nextStarted(home)).setup().get();
        assertEquals("(2 of 3)", text(viewer.findViewById(R.id.txtDesc)));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.rlBottom).getVisibility());
        // This image was downloaded before opening, so no progress toast is shown for it.
        assertFalse(ShadowToast.showedToast("Image download in progress"));

        viewer.findViewById(R.id.txtNext).performClick();
        assertEquals("(3 of 3)", text(viewer.findViewById(R.id.txtDesc)));
        // Reaching the last image shows the end-of-list toast together with a download toast for
        // the third image.
        assertEquals("No more images...", latestToastText());
        // not yet on the device: it is fetched while shown from the server
        assertTrue(ShadowToast.showedToast("Image download in progress"));
        // request() fails unless the viewer asked the download manager for the third image.
        request("sports-day-3.png");
        viewer.findViewById(R.id.txtPrevious).performClick();
        viewer.findViewById(R.id.txtPrevious).performClick();
        // Resetting toasts makes sure the next end-of-list toast comes from the third tap of
        // previous.
        ShadowToast.reset();
        viewer.findViewById(R.id.txtPrevious).performClick();
        assertEquals("No more images...", latestToastText());
        // A previous tap at the first image shows the toast and stays on image 1.
        assertEquals("(1 of 3)", text(viewer.findViewById(R.id.txtDesc)));

        viewer.findViewById(R.id.txtClose).performClick();
        assertTrue(viewer.isFinishing());

        // a camera photo's upper-case suffix is an image too
        tile(row(home, p -> "110".equals(p.alertTransId)), "IMG_4471.JPG").performClick();
        complete("IMG_4471.JPG", DownloadManager.STATUS_SUCCESSFUL);
        ImageViewerActivity photo = Robolectric.buildActivity(ImageViewerActivity.class, nextStarted(home)).setup().get();
        assertEquals("(1 of 2)", text(photo.findViewById(R.id.txtDesc)));
        photo.findViewById(R.id.txtNext).performClick();
        assertEquals("(2 of 2)", text(photo.findViewById(R.id.txtDesc)));

        // a list with no image closes the viewer
        ImageViewerActivity none = Robolectric.buildActivity(ImageViewerActivity.class, new Intent()
                .putExtra("data", "@bus-timings.pdf#" + FILES + "bus-timings.pdf").putExtra("type", "CIRCULAR")).setup().get();
        assertTrue(none.isFinishing());
        assertEquals("No more images...", latestToastText());
    }

    @Test
    public void imageSliderShowsFilesAsPages() throws Exception {
        synchronized (server) {   // Aarav's essay has a second page
            for (com.google.gson.JsonElement e : server.state().getAsJsonArray("submissions")) {
                JsonObject sub = e.getAsJsonObject();
                // Only the submission of parent 1001 gets the second page, so only Aarav's slider
                // shows two.
                if (sub.get("pId").getAsString().equals("1001")) {
                    sub.getAsJsonArray("files").add(JsonParser.parseString("{fileName: 'essay-aarav-page2.png', path: 'files/plants-chart.png'}"));
                }
            }
        }
        HomeActivity home = home();
        TextView viewSubmission = row(home, p -> "8302".equals(p.homeworkId)).findViewById(R.id.txtSubmitClassWork);
        assertEquals("View Submission", text(viewSubmission));
        viewSubmission.performClick();
        waitUntil("the slider", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(2, started.getIntExtra("count", 0));
        ImageSliderActivity slider = Robolectric.buildActivity(ImageSliderActivity.class, started).setup().get();
        ViewPager pager = slider.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // The slider's map keys list both pages in order, by file name.
        assertEquals(List.of("essay-aarav-page1.png", "essay-aarav-page2.png"), new ArrayList<>(slider.HashMapForURL.keySet()));
        // Idling lets the pager create its page views before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getChildCount());
        assertTrue(pager.getChildAt(0).findViewById(R.id.imgImage) instanceof ZoomImageView);

        slider.findViewById(R.id.imgClose).performClick();
        assertTrue(slider.isFinishing());
    }

    @Test
    public void lectureVideoDownloadsThenPlays() throws Exception {
        HomeActivity home = home();
        View video = tile(row(home, p -> "8304".equals(p.homeworkId)), "states-of-matter.mp4");
        video.performClick();
        // A lecture video not on the device starts the download service instead of playing, and
        // says so in a dialog.
        assertEquals("Please wait, video is getting downloaded", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Intent start = shadowOf(home).getNextStartedService();
        File target = new File(Environment.getExternalStorageDirectory(), "SchoolConnect/Lecture/states-of-matter.mp4");
        // The file is deleted after the start intent is read but before the service runs, so the
        // service must write it again.
        target.delete();   // not yet on the device (external storage outlives a test)
        assertEquals(FILES + "states-of-matter.mp4", start.getStringExtra("URL"));
        assertEquals(target.getPath(), start.getStringExtra("OUTPUT_VIDEO_PATH"));

        // while the system reports the service running, another tap waits
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = start.getComponent();
        // Reporting the service's component as running makes the next tap refuse to start a second
        // download.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));
        video.performClick();
        assertEquals("Please wait, previous file is downloading...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(home).getNextStartedService());

        // The service is created without start so that onStartCommand can be called with a known
        // start id of 1.
        FileDownloadService service = Robolectric.buildService(FileDownloadService.class, start).create().get();
        service.onStartCommand(start, 0, 1);   // without idling: the progress and result tasks run in notificationsUntil
        assertEquals("Downloading File", title(shadowOf(service).getLastForegroundNotification()));
        Set<String> titles = notificationsUntil("File Downloaded Successfully");
        // Because notificationsUntil runs one task at a time, the 100% progress title is seen
        // before it is replaced.
        assertTrue(titles.toString(), titles.contains("Downloading File 100%"));
        assertEquals("File downloaded Successfully, Click again to open!", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The service stops with its own start id, so a start that came in meanwhile would not be
        // cut off.
        assertEquals(1, shadowOf(service).getStopSelfId());   // its own start only, not one started meanwhile
        assertTrue(target.isFile());

        // With no running service reported, the tap on the now-present file plays it.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.emptyList());
        video.performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(Uri.fromFile(target).toString(), play.getStringExtra("url"));
        ActivityController<VideoPlayerActivity> playing = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup();
        VideoPlayerActivity player = playing.get();
        waitUntil("the player", () -> player.exoPlayer.getPlaybackState() == Player.STATE_READY);
        assertTrue(player.exoPlayer.getPlayWhenReady());
        player.findViewById(R.id.imgClose).performClick();
        assertTrue(player.isFinishing());
        playing.pause().stop().destroy();
        // After destroy, the player reports STATE_IDLE, having been released.
        assertEquals(Player.STATE_IDLE, player.exoPlayer.getPlaybackState());   // released
    }

    @Test
    public void downloadedArchiveOpensAsArchive() throws Exception {
        File zip = new File(Environment.getExternalStorageDirectory(), "SchoolConnect/Lecture/lecture-notes.zip");
        zip.getParentFile().mkdirs();
        // A file already at the output path exists before the service starts, and the download
        // reuses it.
        Files.write(zip.toPath(), new byte[]{'P', 'K', 5, 6, 0, 0});   // downloaded before: the download reuses it
        Intent start = new Intent(app, FileDownloadService.class)
                .putExtra("URL", FILES + "lecture-notes.zip").putExtra("OUTPUT_VIDEO_PATH", zip.getPath());
        Robolectric.buildService(FileDownloadService.class, start).create().startCommand(0, 1);
        notificationsUntil("File Downloaded Successfully");
        Notification done = null;
        // Keeps the last active notification with the success title; if none were found, the next
        // line would throw a NullPointerException.
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            done = title(n.getNotification()).equals("File Downloaded Successfully") ? n.getNotification() : done;
        }
        // Tapping the success notification would open the file with the archive MIME type.
        assertEquals("application/zip", shadowOf(done.contentIntent).getSavedIntent().getType());
    }

    @Test
    public void downloadAllOfALectureRow() throws Exception {
        addFeed("{kind: 'CLASSWORK', to: 'all', classWorkTransId: '309', homeworkId: '8309', classWorkType: 'LECTURE', classWorkDate: '',"
                + " subject: 'Science', description: 'Lecture and notes: states of matter.', senderName: 'Vikram Joshi', sentByID: '205',"
                + " hwSubmitAllowed: 'N', files: ['states-of-matter.mp4', 'science-unit-test-1.pdf']}");
        HomeActivity home = home();
        View downloadAll = row(home, p -> "8309".equals(p.homeworkId)).findViewById(R.id.txtDownloadALL);
        assertEquals(View.VISIBLE, downloadAll.getVisibility());

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The saved network is put back after the check so the next tap can download.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        downloadAll.performClick();
        assertEquals("No Internet Connection! Please check your network.", latestToastText());
        assertNull(shadowOf(home).getNextStartedService());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        downloadAll.performClick();
        Intent start = shadowOf(home).getNextStartedService();
        // Download-all passes lists of URLs and of plain file names, in the row's attachment
        // order.
        assertEquals(List.of(FILES + "states-of-matter.mp4", FILES + "science-unit-test-1.pdf"), start.getSerializableExtra("URL"));
        assertEquals(List.of("states-of-matter.mp4", "science-unit-test-1.pdf"), start.getSerializableExtra("OUTPUT_VIDEO_PATH"));
        // Built without an intent so that onStartCommand can be called with start ids 1 and 2 in
        // turn.
        FileMultipleDownloadService service = Robolectric.buildService(FileMultipleDownloadService.class).create().get();
        service.onStartCommand(start, 0, 1);
        assertEquals("Downloading File 1/2", title(shadowOf(service).getLastForegroundNotification()));
        // another row's download-all while these still download: one batch of three
        service.onStartCommand(new Intent(start).putExtra("URL", new ArrayList<>(List.of(FILES + "fractions-worksheet.pdf")))
                .putExtra("OUTPUT_VIDEO_PATH", new ArrayList<>(List.of("fractions-worksheet.pdf"))), 0, 2);
        notificationsUntil("3/3 Files Downloaded Successfully");
        assertTrue(shadowOf(service).isStoppedBySelf());
        File folder = new File(Environment.getExternalStorageDirectory(), "SchoolConnect");
        // Each saved file's length must equal the server's copy, so every byte was written.
        assertEquals(server.file("files/science-unit-test-1.pdf").length, new File(folder, "science-unit-test-1.pdf").length());
        assertEquals(server.file("files/states-of-matter.mp4").length, new File(folder, "states-of-matter.mp4").length());
    }

    @Test
    public void pdfScreenClosesAndSharesADownloadedFile() throws Exception {
        File pdf = new File(Environment.getExternalStorageDirectory(), "SchoolConnect/science-unit-test-1.pdf");
        // The PDF is placed in the app's folder first, since the screen takes only a name relative
        // to it.
        fetch(FILES + "science-unit-test-1.pdf", pdf);
        PDFViewActivity screen = Robolectric.buildActivity(PDFViewActivity.class,
                new Intent().putExtra("uri", "science-unit-test-1.pdf")).setup().get();
        screen.findViewById(R.id.txtShare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        // The shared stream is the file URI of the absolute path.
        assertEquals("file://" + pdf.getAbsolutePath(), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        screen.findViewById(R.id.txtClose).performClick();
        assertTrue(screen.isFinishing());

        // a name leading out of the app's folder is refused
        PDFViewActivity outside = Robolectric.buildActivity(PDFViewActivity.class,
                new Intent().putExtra("uri", "../science-unit-test-1.pdf")).setup().get();
        assertTrue(outside.isFinishing());
    }

    // ---------------------------------------------------------------------------------------------------------

    /** A feed item the server sends from now on (sent now). */
    private void addFeed(String json) {
        // Gson's parser is lenient here, which lets the JSON strings above use single quotes and
        // unquoted keys.
        JsonObject item = JsonParser.parseString(json).getAsJsonObject();
        // The sent date is stamped now, so the item counts as new to the next fetch.
        item.addProperty("sentDate", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()));
        synchronized (server) {
            server.state().getAsJsonArray("feed").add(item);
        }
    }

    /** Aarav's parent signs in; the permission request home starts with is left unanswered. */
    private static HomeActivity home() {
        HomeActivity home = signIn("GS1001", "aarav@123");
        // Each call consumes one started intent, so the empty loop drains the permission screen
        // and anything else started at sign-in.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the system's permission screen
        }
        return home;
    }

    /** The home feed's row for the first item that matches, as the list builds it. */
    private static View row(HomeActivity home, Predicate<CommonPojo> which) {
        // Waits until the feed list exists and has items; findViewById returns the first
        // mainListView in the window.
        waitUntil("the feed", () -> {
            ListView list = home.findViewById(R.id.mainListView);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        ListView list = home.findViewById(R.id.mainListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (which.test((CommonPojo) list.getAdapter().getItem(i))) {
                // The adapter builds a new row with no convertView, detached from the list.
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no such row in the feed");
    }

    /** The attachment tile of a row for the named file. */
    private static View tile(View view, String fileName) {
        // The tile is the view whose tag is a Download for that exact file name, including its
        // extension.
        if (view.getTag() instanceof MyCustomAdapter.Download && fileName.equals(((MyCustomAdapter.Download) view.getTag()).fileName)) {
            return view;
        }
        // Searches child views depth first and returns the first match, or null when no view in
        // the tree carries that file.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tile(((ViewGroup) view).getChildAt(i), fileName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
    }

    /** The last request the app made to the system download manager for the file. */
    private static DownloadManager.Request request(String fileName) {
        DownloadManager.Request found = null;
        // Request ids are scanned from 0 up to the count inclusive, and the last match is kept, so
        // the newest request for the file wins.
        for (long id = 0; id <= downloads().getRequestCount(); id++) {
            DownloadManager.Request r = downloads().getRequest(id);
            if (r != null && shadowOf(r).getUri().toString().equals(FILES + fileName)) {
                found = r;
            }
        }
        assertNotNull("a download of " + fileName, found);
        return found;
    }

    /** The host's part: the download manager fetches the file from the server (or fails) and reports it. */
    private static DownloadManager.Request complete(String fileName, int status) throws IOException {
        DownloadManager.Request request = request(fileName);
        // Only a successful download writes the file, so a failed one leaves nothing at the
        // destination.
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            fetch(shadowOf(request).getUri().toString(), new File(shadowOf(request).getDestination().getPath()));
        }
        // The status is set after the file is in place, so anything reading a successful status
        // finds the file written.
        shadowOf(request).setStatus(status);
        return request;
    }

    private static void fetch(String url, File to) throws IOException {
        // Parent folders are created and an existing file is replaced, so repeated fetches into
        // the same path work.
        to.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static Intent nextStarted(HomeActivity home) {
        // The start may follow a background step, so the test polls before consuming the intent.
        waitUntil("an activity to start", () -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Runs the main looper one task at a time, noting the titles the app's notifications show, until one has the title. */
    private static Set<String> notificationsUntil(String last) throws InterruptedException {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Set<String> titles = new HashSet<>();
        // The wait is bounded by 20 seconds of real time, and the assertion message lists the
        // titles seen so far.
        long end = System.currentTimeMillis() + 20000;
        while (!titles.contains(last)) {
            assertTrue("timed out waiting for " + last + ", saw " + titles, System.currentTimeMillis() < end);
            // When the looper is idle, work is still running on other threads, so the loop sleeps
            // briefly instead of spinning.
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
            for (StatusBarNotification n : notifications.getActiveNotifications()) {
                // Titles are gathered after every single task, so short-lived notifications such
                // as a progress step are caught.
                titles.add(title(n.getNotification()));
            }
        }
        return titles;
    }

    private static String title(Notification notification) {
        // A missing title becomes the string "null" instead of a null value.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The text of the latest toast, also of the app's own styled toasts. */
    private static String latestToastText() {
        // The app's styled toasts carry a custom view, so the text is read from its message view
        // rather than the toast's plain text.
        return text(ShadowToast.getLatestToast().getView().findViewById(android.R.id.message));
    }
}
