/*
 * Uploads the files listed in the start intent to the server as one multipart request, from a
 * foreground service. onStartCommand posts a progress notification, reads the institution value,
 * pid, transaction id and a Bundle holding the file list, then calls startUploadingVideo with its
 * startId. That method reads each file from the SchoolConnect folder of internal storage into
 * memory, pads the parts to ten and enqueues the Retrofit call. The callback replaces the progress
 * notification with a success or failure one and stops this start. createNotificationChannel sets
 * notificationManager, and every notification method shares notificationBuilder.
 */
package com.garritia.schoolconnect;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.SubmitHomeWorkFiles;
import com.garritia.schoolconnect.api.responsepojos.FileUploadResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.ByteString;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileUploadService  extends Service {
    /**
     * Filled from the start intent's Bundle; only each entry's fileName is read here.
     */
    ArrayList<SubmitHomeWorkFiles> SUBMIT_HOMEWORK_FILES;
    ArrayList<MultipartBody.Part> BODYLIST;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    /**
     * Text result read by uploadTask, whose onPostExecute treats "true" in any letter case as
     * success.
     */
    String status = "false";
    String INST_DB_VALUE = "";
    String CLASSWORKTRANSID = "";
    String PID = "";
    /**
     * Id of the foreground progress notification. It is static and gets a new random value on
     * every start.
     */
    private static int JOB_ID = 1023;
    String CHANNEL_ID = "SCHOOL_CONNECT_FTP";
    String CHANNEL_NAME = "Uploading File(s)";
    boolean isFileUploaded = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String input = intent.getStringExtra("inputExtra");

        createNotificationChannel();
        // nextInt(8999) gives 0 to 8998, so the id lies between 1000 and 9998.
        JOB_ID = new Random().nextInt(8999) + 1000;

        Intent showNotifications = new Intent(this, SplashActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, showNotifications, PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Uploading File(s), Please wait while file(s) getting uploaded")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOnlyAlertOnce(true);

        // Posted before the extras are read, so the service is already in the foreground even if
        // reading them fails.
        startForeground(JOB_ID, notificationBuilder.build());


        Log.e("service started","started");
        INST_DB_VALUE = intent.getStringExtra("instDbValue");
        PID = intent.getStringExtra("pid");
        CLASSWORKTRANSID = intent.getStringExtra("CLASSWORKTRANSID");
        try {
            Bundle args = intent.getBundleExtra("BUNDLE");
            // A missing Bundle makes args null and throws here. The list then keeps its earlier
            // value (null on a first start), so startUploadingVideo fails on it and posts the
            // failure notification.
            SUBMIT_HOMEWORK_FILES = (ArrayList<SubmitHomeWorkFiles>) args.getSerializable("ARRAYLIST");
        }
        catch (Exception e)
        {
            Log.e("exc",e.toString());
        }

        updateNotification("Uploading File(s)", "Please wait while file(s) getting uploaded");
        startUploadingVideo(startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopSelf();
        super.onDestroy();
    }

    // update the notification
    private void updateNotification(String HeaderText, String progressText) {
        notificationBuilder.setContentTitle(HeaderText);
        notificationBuilder.setContentText(progressText);
        notificationManager.notify(JOB_ID, notificationBuilder.build());
    }

    // remove the notification after success or failure
    private void removeNotification() {
        // Cancels only the progress notification. The success and failure notifications use other
        // ids and stay.
        notificationManager.cancel(JOB_ID);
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


    private void showSuccessfullNotification() {
        int JOB_ID_SUCESSS = new Random().nextInt(8999) + 1000;
        Intent showNotifications = new Intent(this, SplashActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, showNotifications, PendingIntent.FLAG_IMMUTABLE);
        // Reuses the progress channel with a new random id, so it survives removeNotification. The
        // shared builder field is replaced by this one.
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("File Uploaded successfully")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true);
        notificationManager.notify(JOB_ID_SUCESSS, notificationBuilder.build());
    }

    private void showFailedNotification() {
        int JOB_ID_FAILED = new Random().nextInt(8999) + 1000;
        Intent showNotifications = new Intent(this, SplashActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, showNotifications, PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Failed to send file(s), Please try again!")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true);

        notificationManager.notify(JOB_ID_FAILED, notificationBuilder.build());
    }


    /**
     * Passes the status field through doInBackground unchanged and maps it to the success or
     * failure notification, stopping the whole service in either case. Exceptions in onPostExecute
     * are swallowed.
     */
    class uploadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            return status;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
           try
           {
               if(result.equalsIgnoreCase("true"))
               {
                   removeNotification();
                   showSuccessfullNotification();
                   stopService();
               }
               else
               {
                   removeNotification();
                   showFailedNotification();
                   stopService();
               }


           }
           catch (Exception ex)
           {

           }
            Log.e("onPostExecute","onPostExecute");
        }

        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
            Log.e("onProgressUpdate","onProgressUpdate");
        }
    }
    void stopService() {
        stopSelf();
    }

     public static Locale getSystemLocale(Configuration config) {
            // getLocales exists from API 24; index 0 is the user's top-priority locale.
            return config.getLocales().get(0);
    }

    private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    // Its end stops only this start, so an upload started meanwhile keeps the service running.
    private void startUploadingVideo(final int startId)
    {
        Log.e("startUploadingVideo","startUploadingVideo");
        try {
            ArrayList<MultipartBody.Part> body = new ArrayList<>();

            for (int i = 0; i < SUBMIT_HOMEWORK_FILES.size(); i++) {
                // Each name is resolved under the app's internal files folder and checked with
                // isInsideDirectory. One bad name aborts the whole upload through the catch below.
                File file = new File(getApplicationContext().getFilesDir(), "SchoolConnect/" + SUBMIT_HOMEWORK_FILES.get(i).fileName);
                File baseDir = new File(getApplicationContext().getFilesDir(), "SchoolConnect");
                if (!isInsideDirectory(baseDir, file)) {
                    throw new IOException("Invalid file name: " + SUBMIT_HOMEWORK_FILES.get(i).fileName);
                }
                // The file is copied into an in-memory buffer and the part is built from that
                // snapshot, so each file is fully read before the request is made. A file that
                // can't be read throws here.
                RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                Buffer buffer = new Buffer();
                fileBody.writeTo(buffer);
                final ByteString contents = buffer.snapshot();
                // Every part uses the form field name "file" and keeps the entry's own name as its
                // filename.
                body.add(MultipartBody.Part.createFormData("file", SUBMIT_HOMEWORK_FILES.get(i).fileName, RequestBody.create(fileBody.contentType(), contents)));
            }

            // the upload call always takes ten parts; unused ones are null
            for (int i = body.size(); i < 10; i++) {
                body.add(null);
            }
            // The call takes parts 0 to 9; entries past the tenth are not passed on.
            Call<FileUploadResponse> call = RestClient.getFileUploader().upload(INST_DB_VALUE, "Y", PID, CLASSWORKTRANSID,
                    body.get(0),
                    body.get(1),
                    body.get(2),
                    body.get(3),
                    body.get(4),
                    body.get(5),
                    body.get(6),
                    body.get(7),
                    body.get(8),
                    body.get(9));

            // enqueue runs the request asynchronously and reports to the callback
            call.enqueue(new Callback<FileUploadResponse>() {
                @Override
                public void onResponse(Call<FileUploadResponse> call, Response<FileUploadResponse> response) {
                    Log.e("response of multipart ==", "" + response.body());  // status of response

                    // Success is decided only by whether the server's result text contains
                    // "successfully"; an error status has no body and counts as a failure.
                    if(response.body() != null && response.body().result.contains("successfully"))
                    {
                        removeNotification();
                        showSuccessfullNotification();
                        stopSelf(startId);

                    }
                    else
                    {
                        removeNotification();
                        showFailedNotification();
                        stopSelf(startId);
                    }

                }

                @Override
                public void onFailure(Call<FileUploadResponse> call, Throwable t) { // in case of any issue it will notify user
                    // Called for network errors or a response that can't be read, and ends this
                    // start with the failure notification.
                    removeNotification();
                    showFailedNotification();
                    stopSelf(startId);
                    status = "false";
                }
            });
        }
        catch (Exception ex)
        {
            // Reached for a bad file name, an unreadable file or a null file list, all before any
            // request is sent.
            Log.e("exc",""+ex.toString());
            removeNotification();
            showFailedNotification();
            stopSelf(startId);
            status = "false";
        }
    }
}
