/*
 * Foreground service that downloads one file per start command, from the "URL" extra to the
 * "OUTPUT_VIDEO_PATH" extra, using the Pump download library. onStartCommand stores both extras in
 * fields, sets up the notification channel and manager, enters the foreground with a progress
 * notification and submits the download. The listener's callbacks rewrite that progress
 * notification, then on success or failure replace it with a separate notice and stop the start
 * that launched the download. URL, OUTPUT_VIDEO_PATH, JOB_ID, notificationBuilder and
 * notificationManager are shared fields that each new start overwrites, and callbacks of any
 * running download read their current values.
 */
package com.garritia.schoolconnect;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.huxq17.download.Pump;
import com.huxq17.download.core.DownloadInfo;
import com.huxq17.download.core.DownloadListener;
import com.thin.downloadmanager.ThinDownloadManager;
import com.garritia.schoolconnect.helper.MessageEvent;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class FileDownloadService extends Service {
    /**
     * Id of the foreground progress notification; it is static, so all instances share it, and
     * each start replaces the initial 202 with a random value from 7587 to 16585.
     */
    private static int JOB_ID = 202;
    ThinDownloadManager downloadManager;
    /**
     * Kept across calls so updateNotification only changes title and text before reposting under
     * JOB_ID.
     */
    NotificationCompat.Builder notificationBuilder;
    /**
     * Null until createNotificationChannel runs, so that call must come before any update or
     * removal of notifications.
     */
    NotificationManager notificationManager;
    String URL;
    /**
     * Destination of the download, and also the string the success notice inspects to choose the
     * MIME type of the file it opens.
     */
    private String OUTPUT_VIDEO_PATH="";
    /**
     * Channel for the progress notification; the success and failure notices each use their own
     * channel id with the same display name.
     */
    String CHANNEL_ID="SCHOOL_CONNECT_DOWNLOAD";
    String CHANNEL_NAME="Downloading File";
    public FileDownloadService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();


    }

    /**
     * Started-only service: returning null means no client can bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //Get the url passed through intent in to this service.
        URL =intent.getStringExtra("URL");
        OUTPUT_VIDEO_PATH=intent.getStringExtra("OUTPUT_VIDEO_PATH");
        Log.e("onStartCommand","URI = "+OUTPUT_VIDEO_PATH);
        // Must run before startDownload, because the listener's callbacks use the
        // notificationManager this call assigns.
        createNotificationChannel();
        // nextInt(8999) yields 0 to 8998, so the id ranges from 7587 to 16585, above the 1000 to
        // 9998 range of most success and failure notices.
        JOB_ID=  new Random().nextInt(8999) + 7587;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, SplashActivity.class),
                PendingIntent.FLAG_IMMUTABLE );
        notificationBuilder=new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Downloading File")
                .setSmallIcon(getNotificationIcon())
                .setOnlyAlertOnce(true);

        Notification notification = notificationBuilder.build();
        // Uses the same id that updateNotification later posts under, so progress updates replace
        // this foreground notification instead of adding new ones.
        startForeground(JOB_ID, notification);
        startDownload(startId);
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service to
        // resume this download.
        return START_NOT_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from shutting the download library down is swallowed so that service
        // destruction still completes.
        try {
            Pump.shutdown();
        }catch (Exception e){}
    }

    /**
     * Call the download manger and queue a download. Its end stops only this start, so a
     * download started meanwhile keeps the service running.
     */
    private void startDownload(final int startId) {
        try {
            Uri srcUri = Uri.parse(URL);
            Uri destinationUri = Uri.parse(OUTPUT_VIDEO_PATH);
            Log.e("url", "" + URL);
            Log.e("file name", "" + OUTPUT_VIDEO_PATH);
            // Pump receives the raw URL and path strings; the request is retried with settings 5
            // and 500 before onFailed is reported.
            Pump.newRequest(URL, OUTPUT_VIDEO_PATH)
                    .listener(new DownloadListener() {
                        @Override
                        public void onProgress(int progress) {
                            super.onProgress(progress);
                            DownloadInfo downloadInfo = getDownloadInfo();
                            // With progress 50 and sizes of 1572864 and 3145728 bytes, the notice
                            // reads "Downloading File 50%" and "Total: 1.50 MB/3.00 MB" followed
                            // by the speed.
                            updateNotification("Downloading File " + progress + "%", "Total: " + getSize(downloadInfo.getCompletedSize()) + "/" + getSize(downloadInfo.getContentLength()) + " Speed: " + downloadInfo.getSpeed());
                        }
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            Log.e("onSuccess", "onSuccess");
                            // The progress notification is cleared first so that only the success
                            // notice stays visible once the download ends.
                            removeNotification();
                            showSuccessfullNotification();
                            stopSelf(startId);
                        }
                        @Override
                        public void onFailed() {
                            super.onFailed();
                            Log.e("onFailed", "onFailed");
                            removeNotification();
                            showFailedNotification();
                            stopSelf(startId);
                        }
                    })
                    .forceReDownload(false)
                    .setRetry(5, 500)
                    .submit();
        } catch (Exception e) {
            // Reached when building or submitting the request throws; the message is posted under
            // JOB_ID, replacing the progress text.
            updateNotification("Failed to download","Invalid File URL");
            stopSelf(startId);
            Log.e("#EXC in startDownload", "" + e.toString());
        }
        }
    private void updateNotification(String title, String message) {
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationManager.notify(JOB_ID, notificationBuilder.build());
    }
    private void removeNotification() {
        // cancelAll also removes every other notification this app has posted, including earlier
        // success and failure notices.
        notificationManager.cancel(JOB_ID);
        notificationManager.cancelAll();
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26; creating a channel whose id already exists
        // leaves the existing channel in place, so repeated starts are harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        } else {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }
    private void showSuccessfullNotification() {
        // The id ranges from 1000 to 9998, so successive notices usually occupy separate slots
        // rather than replacing one another.
        int JOB_ID_UNIQUE=  new Random().nextInt(8999) + 1000;
        String CHANNEL_ID_UNIQUE="SCHOOL_CONNECT_DOWNLOAD_SUCESS";
        Log.e("URL","="+URL);
        Log.e("OUTPUT_VIDEO_PATH","="+Uri.parse(OUTPUT_VIDEO_PATH));
        Uri path = Uri.parse(OUTPUT_VIDEO_PATH);
        // getIntent chooses a type from the lower-cased URL, and the chain below then resets it
        // from the case-sensitive destination path, so the path decides. The first match wins:
        // "report.pdf.zip" hits ".pdf" before ".zip" and opens as application/pdf.
        Intent intent = getIntent(URL,Uri.parse(OUTPUT_VIDEO_PATH));
        if (OUTPUT_VIDEO_PATH.toString().contains(".doc") || OUTPUT_VIDEO_PATH.toString().contains(".docx")) {
            // Word document
            intent.setDataAndType(path, "application/msword");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (OUTPUT_VIDEO_PATH.toString().contains(".pdf")) {
            // PDF file
            intent.setDataAndType(path, "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (OUTPUT_VIDEO_PATH.toString().contains(".ppt") || OUTPUT_VIDEO_PATH.toString().contains(".pptx")) {
            // Powerpoint file
            intent.setDataAndType(path, "application/vnd.ms-powerpoint");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (OUTPUT_VIDEO_PATH.toString().contains(".xls") || OUTPUT_VIDEO_PATH.toString().contains(".xlsx")) {
            // Excel file
            intent.setDataAndType(path, "application/vnd.ms-excel");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (OUTPUT_VIDEO_PATH.toString().contains(".zip") || OUTPUT_VIDEO_PATH.toString().contains(".rar")) {
            // ZIP or RAR archive
            intent.setDataAndType(path, OUTPUT_VIDEO_PATH.contains(".zip") ? "application/zip" : "application/x-rar-compressed");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (OUTPUT_VIDEO_PATH.toString().contains(".rtf")) {
            // RTF file
            intent.setDataAndType(path, "application/rtf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (OUTPUT_VIDEO_PATH.toString().contains(".wav") || OUTPUT_VIDEO_PATH.toString().contains(".mp3") || OUTPUT_VIDEO_PATH.toString().contains(".arm")) {
            // Audio file
            intent.setDataAndType(path, "audio/x-wav");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (OUTPUT_VIDEO_PATH.toString().contains(".gif")) {
            // GIF file
            intent.setDataAndType(path, "image/gif");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (OUTPUT_VIDEO_PATH.toString().contains(".jpg") || OUTPUT_VIDEO_PATH.toString().contains(".JPG") || OUTPUT_VIDEO_PATH.toString().contains(".JPEG") || OUTPUT_VIDEO_PATH.toString().contains(".jpeg") || OUTPUT_VIDEO_PATH.toString().contains(".png") || OUTPUT_VIDEO_PATH.toString().contains(".bmp")) {
            // Image file
            intent.setDataAndType(path, "image/jpeg");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (OUTPUT_VIDEO_PATH.toString().contains(".txt")) {
            // Text file
            intent.setDataAndType(path, "text/plain");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (OUTPUT_VIDEO_PATH.toString().contains(".3gp") || OUTPUT_VIDEO_PATH.toString().contains(".mpg") || OUTPUT_VIDEO_PATH.toString().contains(".mpeg") || OUTPUT_VIDEO_PATH.toString().contains(".mpe") || OUTPUT_VIDEO_PATH.toString().contains(".mp4") || OUTPUT_VIDEO_PATH.toString().contains(".avi")) {
            // Video files
            intent.setDataAndType(path, "video/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // A path with none of the listed extensions is opened with the wildcard type, leaving
            // the choice of app to the system.
            intent.setDataAndType(path, "*/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // This local manager shadows the field, and the notice uses its own channel so that it
        // stays separate from the progress channel.
        NotificationManager notificationManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_UNIQUE, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        } else {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent,
                PendingIntent.FLAG_IMMUTABLE);

        // Auto-cancel removes the notice when tapped, and the tap fires the ACTION_VIEW intent on
        // the downloaded file's URI and type.
        NotificationCompat.Builder successBuilder=new NotificationCompat.Builder(this, CHANNEL_ID_UNIQUE)
                .setContentTitle("File Downloaded Successfully")
                .setContentText("Click to open")
                .setSmallIcon(getNotificationIcon())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true);

        Notification notification = successBuilder.build();

        // The event is posted sticky, so a subscriber that registers after the download has
        // finished still receives the message.
        EventBus.getDefault().postSticky(new MessageEvent("File downloaded Successfully, Click again to open!"));

        notificationManager.notify(JOB_ID_UNIQUE, notification);
    }

    private void showFailedNotification() {
        // The failure notice gets a random id from 1000 to 9998; tapping it opens SplashActivity
        // rather than the file.
        int JOB_ID_UNIQUE=  new Random().nextInt(8999) + 1000;
        String CHANNEL_ID_UNIQUE="SCHOOL_CONNECT_DOWNLOAD_FAILED";
        NotificationManager notificationManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_UNIQUE, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        } else {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, SplashActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder failedBuilder=new NotificationCompat.Builder(this, CHANNEL_ID_UNIQUE)
                .setContentTitle("Failed to download file")
                .setSmallIcon(getNotificationIcon())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true);

        Notification notification = failedBuilder.build();

        notificationManager.notify(JOB_ID_UNIQUE, notification);
    }

    /**
     * The launcher icon serves as the small icon for the progress, success and failure
     * notifications alike.
     */
    private static int getNotificationIcon() {
      return R.mipmap.ic_launcher;
    }
    /**
     * Builds an ACTION_VIEW intent for path, choosing its MIME type from url by substring matching
     * in the order below; for example, a URL ending in slides.pptx matches ".ppt" and gets the
     * PowerPoint type.
     */
    public Intent getIntent(String url,Uri path){
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        try{
            // Lower-casing the URL makes the extension checks case-insensitive; a null url throws
            // here and falls through to the SplashActivity intent.
            String urlCompare=url.toLowerCase();
        if (urlCompare.toString().contains(".doc") || urlCompare.toString().contains(".docx")) {
            // Word document
            intent.setDataAndType(path, "application/msword");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (urlCompare.toString().contains(".pdf")) {
            // PDF file
            intent.setDataAndType(path, "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (urlCompare.toString().contains(".ppt") || urlCompare.toString().contains(".pptx")) {
            // Powerpoint file
            intent.setDataAndType(path, "application/vnd.ms-powerpoint");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (urlCompare.toString().contains(".xls") || urlCompare.toString().contains(".xlsx")) {
            // Excel file
            intent.setDataAndType(path, "application/vnd.ms-excel");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (urlCompare.toString().contains(".zip") || urlCompare.toString().contains(".rar")) {
            // ZIP or RAR archive
            intent.setDataAndType(path, urlCompare.contains(".zip") ? "application/zip" : "application/x-rar-compressed");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (urlCompare.toString().contains(".rtf")) {
            // RTF file
            intent.setDataAndType(path, "application/rtf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (urlCompare.toString().contains(".wav") || urlCompare.toString().contains(".mp3") || urlCompare.toString().contains(".arm")) {
            // Audio file
            intent.setDataAndType(path, "audio/x-wav");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (urlCompare.toString().contains(".gif")) {
            // GIF file
            intent.setDataAndType(path, "image/gif");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (urlCompare.toString().contains(".jpg") || urlCompare.toString().contains(".JPG") || urlCompare.toString().contains(".JPEG") || urlCompare.toString().contains(".jpeg") || urlCompare.toString().contains(".png") || urlCompare.toString().contains(".bmp")) {
            // Image file
            intent.setDataAndType(path, "image/jpeg");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (urlCompare.toString().contains(".txt")) {
            // Text file
            intent.setDataAndType(path, "text/plain");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (urlCompare.toString().contains(".3gp") || urlCompare.toString().contains(".mpg") || urlCompare.toString().contains(".mpeg") || urlCompare.toString().contains(".mpe") || urlCompare.toString().contains(".mp4") || urlCompare.toString().contains(".avi")) {
            // Video files
            intent.setDataAndType(path, "video/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setDataAndType(path, "*/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
        }catch (Exception e){
        Log.e("#EXC",e.toString());
        }
        // Reached only when the try block throws, so the caller still gets a usable intent that
        // opens SplashActivity.
        return new Intent(this, SplashActivity.class);
    }
    /**
     * Formats a byte count with two decimals in the largest fitting unit; String.format uses the
     * default locale, so the decimal separator can be a comma.
     */
    public String getSize(long size) {
        String s = "";
        // size / 1024 is integer division before the cast, so kb is whole kilobytes: 1536 bytes
        // gives "1.00 KB", while 1572864 bytes gives kb 1536 and "1.50 MB".
        double kb = (double) (size / 1024);
        double mb = kb / 1024;
        double gb = mb / 1024;
        double tb = gb / 1024;
        // Negative sizes land here as well, so an unknown length of -1 prints "-1 Bytes".
        if (size < 1024) {
            s = size + " Bytes";
        } else if (size >= 1024 && size < (1024 * 1024)) {
            s = String.format("%.2f", kb) + " KB";
        } else if (size >= (1024 * 1024) && size < (1024 * 1024 * 1024)) {
            s = String.format("%.2f", mb) + " MB";
        } else if (size >= (1024 * 1024 * 1024) && size < (1024L * 1024 * 1024 * 1024)) {
            s = String.format("%.2f", gb) + " GB";
        } else if (size >= (1024L * 1024 * 1024 * 1024)) {
            s = String.format("%.2f", tb) + " TB";
        }
        return s;
    }

}
