/*
 * Runs downloads of several files in a foreground service and saves each one under the
 * SchoolConnect folder of external storage. onStartCommand appends the intent's parallel URL and
 * file-name lists to the fields, shows a progress notification and passes the new indexes to
 * startMultipleDownload. startMultipleDownload checks each target path and submits one Pump
 * request per file. Every request's listener shares DOWNLOAD_REQUEST, SUCCESSFULL_DOWNLOAD and
 * FAILED_DOWNLOAD: a finished request moves its id out of the pending list, and the request that
 * empties it posts a summary notification and stops the service. createNotificationChannel must
 * run before any notification update, because it sets notificationManager.
 */
package com.garritia.schoolconnect;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.huxq17.download.Pump;
import com.huxq17.download.core.DownloadInfo;
import com.huxq17.download.core.DownloadListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class FileMultipleDownloadService extends Service {

    ThinDownloadManager downloadManager;
    ArrayList<Uri> OUTPUT_URI;
    /**
     * Id of the foreground progress notification. It is static and gets a new random value on
     * every start.
     */
    private static int JOB_ID = 202;
    /**
     * Download URLs of the current batch, indexed in step with OUTPUT_VIDEO_PATH. An entry's index
     * is also its request id.
     */
    ArrayList<String> URL;
    private ArrayList<String> OUTPUT_VIDEO_PATH;
    /**
     * Ids of submitted requests that have not finished yet, stored as decimal strings. An empty
     * list means no batch is in progress.
     */
    private ArrayList<String> DOWNLOAD_REQUEST;
    /**
     * Ids of requests that finished; only this list's size appears in the summary title.
     */
    private ArrayList<String> SUCCESSFULL_DOWNLOAD;
    /**
     * Ids of requests that reported failure; they are kept apart from the success count.
     */
    private ArrayList<String> FAILED_DOWNLOAD;
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    String CHANNEL_ID = "SCHOOL_CONNECT_DOWNLOAD";
    String CHANNEL_NAME = "Downloading File";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while an earlier batch is still downloading adds its files to that batch, so
        // the ids stay apart and the service stops once every file of both is done.
        if (DOWNLOAD_REQUEST == null || DOWNLOAD_REQUEST.isEmpty()) {
            URL = new ArrayList<>();
            OUTPUT_VIDEO_PATH = new ArrayList<>();
            OUTPUT_URI = new ArrayList<>();
            DOWNLOAD_REQUEST = new ArrayList<>();
            FAILED_DOWNLOAD = new ArrayList<>();
            SUCCESSFULL_DOWNLOAD = new ArrayList<>();
        }
        // Sets notificationManager, which updateNotification and removeNotification rely on, so it
        // has to come before the first download callback.
        createNotificationChannel();
        // Index of the first entry this start adds. For example, a start with 2 files while 3 are
        // already known gives first = 3 and new ids 3 and 4.
        int first = URL.size();
        // Both extras must be present as lists of equal length, since index i of one pairs with
        // index i of the other. A missing extra makes addAll throw.
        URL.addAll((ArrayList<String>) intent.getSerializableExtra("URL"));

        OUTPUT_VIDEO_PATH.addAll((ArrayList<String>) intent.getSerializableExtra("OUTPUT_VIDEO_PATH"));

        // nextInt(8999) yields 0 to 8998, so the id falls between 7587 and 16585. This start's
        // progress notification is posted and later updated under it.
        JOB_ID = new Random().nextInt(8999) + 7587;
        Intent showNotifications = new Intent(this, SplashActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, showNotifications, PendingIntent.FLAG_IMMUTABLE);
        // The title counts the whole merged batch, so a second start of 2 files on top of 3 shows
        // 1/5.
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Downloading File 1/" + URL.size())
                .setSmallIcon(getNotificationIcon())
                .setOnlyAlertOnce(true);

        startForeground(JOB_ID, notificationBuilder.build());
        startMultipleDownload(first);
        // The system won't recreate the service after its process is killed, so downloads still
        // pending at that point are not resubmitted by this service.
        return START_NOT_STICKY;
    }

    /**
     * Submits one download per URL, each with id "i" (its index as a string). DOWNLOAD_REQUEST
     * holds the ids still pending, and the service stops once that list empties. Entries before
     * first belong to a batch already submitted.
     */
    private void startMultipleDownload(int first) {
        downloadManager = new ThinDownloadManager();
        for (int i = first; i < URL.size(); i++) {
            String url = URL.get(i);
            String fileName = OUTPUT_VIDEO_PATH.get(i);
            Uri OUTPUT_URI = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/SchoolConnect/", fileName.trim()));

            Log.e("url",""+url);

            Log.e("file name",""+fileName);

            // Same folder and trimmed name as baseDir below, built as a string for
            // Pump.newRequest.
            String filePath = Environment.getExternalStorageDirectory() + "/SchoolConnect/" + fileName.trim();

            try {
                File baseDir = new File(Environment.getExternalStorageDirectory(), "SchoolConnect");
                // Rejects names that resolve outside the folder before any id is queued. For
                // example, "../x.pdf" canonicalises to a sibling of SchoolConnect and jumps to the
                // catch.
                if (!isInsideDirectory(baseDir, new File(filePath))) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                // The index doubles as the request id. Ids from different starts don't clash
                // because first continues from the current size of URL.
                int currentDownloadID = i;
                // Queued before submit, so the pending list already holds this id when a callback
                // removes it.
                DOWNLOAD_REQUEST.add(currentDownloadID+"");
                Pump.newRequest(url, filePath)
                        .listener(new DownloadListener() {
                            @Override
                            public void onProgress(int progress) {
                                super.onProgress(progress);
                                DownloadInfo downloadInfo = getDownloadInfo();
                                // The file number is the finished count plus one. With 3 files and
                                // 2 still pending, the title reads "Downloading File 2/3 40%", and
                                // sizes are formatted by getSize.
                                updateNotification("Downloading File "+((URL.size()-DOWNLOAD_REQUEST.size())+1)+"/"+URL.size() + " " + progress + "%", "Total: " +
                                        getSize(downloadInfo.getCompletedSize()) +
                                        "/" + getSize(downloadInfo.getContentLength()) + " Speed: " + downloadInfo.getSpeed());
                            }

                            @Override
                            public void onSuccess() {
                                super.onSuccess();
                                Log.e("onSuccess", "onSuccess");
                                DownloadInfo downloadInfo = getDownloadInfo();
                                // The id passed to setId below comes back here. remove(Object)
                                // drops the matching string by equals, and SUCCESSFULL_DOWNLOAD
                                // then gains it for the summary count.
                                DOWNLOAD_REQUEST.remove(downloadInfo.getId());
                                SUCCESSFULL_DOWNLOAD.add(downloadInfo.getId());
                                // Only the callback that empties the list ends the batch: it
                                // clears the progress notification, posts the summary and stops
                                // the service.
                                if(DOWNLOAD_REQUEST.size() == 0){
                                    removeNotification();
                                    showSuccessfullNotification();
                                    stopSelf();
                                }

                            }

                            @Override
                            public void onFailed() {
                                super.onFailed();
                                Log.e("onFailed", "onFailed");
                                DownloadInfo downloadInfo = getDownloadInfo();
                                // Handled like onSuccess, except the id goes to FAILED_DOWNLOAD,
                                // so it is left out of the summary's success count.
                                DOWNLOAD_REQUEST.remove(downloadInfo.getId());
                                FAILED_DOWNLOAD.add(downloadInfo.getId());


                                if(DOWNLOAD_REQUEST.size() == 0){
                                    removeNotification();
                                    // the summary notification also reports failed downloads
                                    showSuccessfullNotification();
                                    stopSelf();
                                }

                            }
                        })
                        .setId(currentDownloadID+"")
                        .forceReDownload(false)
                        .setRetry(5, 500) // retry 5 times, and each time sleep 500 milliseconds
                        .submit();
            } catch (Exception e) {
                // A rejected name is shown on the progress notification. No id was queued for it,
                // so no callback will ever report it.
                updateNotification("Failed to download", "Invalid File URL");
                // Stops only when no other download of the batch is pending or still to come.
                if (DOWNLOAD_REQUEST.isEmpty() && i == URL.size() - 1) {
                    stopSelf();
                }
                Log.e("#Exc in multipl download",e.toString());
            }
        }
    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links before the prefix test. The appended
     * separator keeps a sibling such as SchoolConnectOld from passing. getCanonicalPath can throw
     * IOException, which the caller's catch handles.
     */
    private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reposts the builder under JOB_ID, which replaces the text of the current progress
     * notification in place.
     */
    private void updateNotification(String HeaderText, String progressText) {
        notificationBuilder.setContentTitle(HeaderText);
        notificationBuilder.setContentText(progressText);
        notificationManager.notify(JOB_ID, notificationBuilder.build());
    }

    /**
     * cancelAll also clears every other notification this app has posted, including earlier
     * summaries, so the new summary must be posted after this call.
     */
    private void removeNotification() {
        notificationManager.cancel(JOB_ID);
        notificationManager.cancelAll();
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        } else {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
    }

    /**
     * Posts on its own channel with a random id from 1000 to 9998, apart from the progress
     * notification, so it stays after that one is cancelled and the service stops. Tapping it
     * opens SplashActivity and dismisses it.
     */
    private void showSuccessfullNotification() {
        int JOB_ID_SUCESSS = new Random().nextInt(8999) + 1000;
        NotificationManager notificationManager;
        String CHANNEL_ID = "SCHOOL_CONNECT_DOWNLOAD_SUCESS";
        String CHANNEL_NAME = "Downloading File";

        Intent showNotifications = new Intent(this, SplashActivity.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        } else {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, showNotifications, PendingIntent.FLAG_IMMUTABLE);
        // Counts successes against every URL of the batch, failed and rejected ones included. For
        // example, 2 successes out of 3 give "2/3 Files Downloaded Successfully".
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(SUCCESSFULL_DOWNLOAD.size() + "/" + URL.size() + " " + "Files Downloaded Successfully")
                .setSmallIcon(getNotificationIcon())
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true);

        notificationManager.notify(JOB_ID_SUCESSS, builder.build());
    }

    private static int getNotificationIcon() {
        return R.mipmap.ic_launcher;
    }

    /**
     * Picks a MIME type by substring tests on the lower-cased name, in the order below, so the
     * first match wins. For example, "Notes.PDF.txt" becomes "notes.pdf.txt" and opens as
     * application/pdf, and ".docx" is caught by the ".doc" test.
     */
    public Intent getIntent(String Extn, Uri pth) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        try {
            String token = Extn.toLowerCase();
            if (token.toString().contains(".doc")
                    || token.toString().contains(".docx")) {
                // Word document
                intent.setDataAndType(pth,
                        "application/msword");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (token.toString().contains(".pdf")) {
                // PDF file
                intent.setDataAndType(pth, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (token.toString().contains(".ppt")
                    || token.toString().contains(".pptx")) {
                // Powerpoint file
                intent.setDataAndType(pth,
                        "application/vnd.ms-powerpoint");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (token.toString().contains(".xls")
                    || token.toString().contains(".xlsx")) {
                // Excel file
                intent.setDataAndType(pth, "application/vnd.ms-excel");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (token.toString().contains(".zip")
                    || token.toString().contains(".rar")) {
                // Archive file
                intent.setDataAndType(pth, token.contains(".zip") ? "application/zip" : "application/x-rar-compressed");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (token.toString().contains(".rtf")) {
                // RTF file
                intent.setDataAndType(pth, "application/rtf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (token.toString().contains(".wav")
                    || token.toString().contains(".mp3")
                    || token.toString().contains(".arm")) {
                // WAV audio file
                intent.setDataAndType(pth, "audio/x-wav");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (token.toString().contains(".gif")) {
                // GIF file
                intent.setDataAndType(pth, "image/gif");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (token.toString().contains(".jpg") || token.toString().contains(".JPG")
                    || token.toString().contains(".JPEG") || token.toString().contains(".jpeg")
                    || token.toString().contains(".png")
                    || token.toString().contains(".bmp")) {
                // JPG file
                intent.setDataAndType(pth, "image/jpeg");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (token.toString().contains(".txt")) {
                // Text file
                intent.setDataAndType(pth, "text/plain");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (token.toString().contains(".3gp")
                    || token.toString().contains(".mpg")
                    || token.toString().contains(".mpeg")
                    || token.toString().contains(".mpe")
                    || token.toString().contains(".mp4")
                    || token.toString().contains(".avi")) {
                // Video files
                intent.setDataAndType(pth, "video/*");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                // A name with none of the listed extensions gets a wildcard type, which leaves the
                // choice of app to the system.
                intent.setDataAndType(pth, "*/*");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            return intent;
        } catch (Exception e) {
            Log.e("#EXC",e.toString());
            // Any exception, such as Extn being null, returns an intent for SplashActivity instead
            // of a viewer.
            return new Intent(this, SplashActivity.class);
        }
    }

    /**
     * Picks the largest unit whose range holds the size and prints two decimals. For example,
     * 3145728 bytes gives kb 3072, mb 3.0 and "3.00 MB", while 512 gives "512 Bytes".
     */
    public String getSize(long size) {
        // This long division drops the remainder before the value becomes a double; the later
        // divisions are done in double.
        double kb = size / 1024;
        double mb = kb / 1024;
        double gb = mb / 1024;
        double tera = gb / 1024;
        String sizeIs = "";
        if (size < 1024) {
            sizeIs = size + " Bytes";
        } else if (size >= 1024 && size < (1024 * 1024)) {

            sizeIs = String.format("%.2f", (kb)) + " KB";
        } else if (size >= (1024 * 1024) && size < (1024 * 1024 * 1024)) {

            sizeIs = String.format("%.2f", (mb)) + " MB";
        } else if (size >= (1024 * 1024 * 1024) && size < (1024L * 1024L * 1024L * 1024L)) {
            sizeIs = String.format("%.2f", (gb)) + " GB";
        } else if (size >= (1024L * 1024L * 1024L * 1024L)) {
            sizeIs = String.format("%.2f", (tera)) + " TB";
        }

        return sizeIs;
    }
}
