/*
 * Lists all stored items of one kind (alert, circular, classwork, lecture or moment) for one
 * student, read from the local database rather than the network. ProcessDATA runs fetchData on a
 * background thread to turn cursor rows into CommonPojo objects. Back on the main thread it sorts
 * them newest first, counts those flagged new into a badge on HomeActivity and hands them to a
 * MyCustomAdapter. Download requests from the adapter return through startFileDownload, which
 * starts the file download and registers a single completion receiver that lasts until onDestroy.
 */
package com.garritia.schoolconnect;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.garritia.schoolconnect.HomeScreens.HomeActivity;
import com.garritia.schoolconnect.api.responsepojos.CommonPojo;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.enums.DATA_TYPE;
import com.garritia.schoolconnect.helper.AppFileManager;
import com.garritia.schoolconnect.helper.DatabaseHandler;
import com.garritia.schoolconnect.helper.DownloadRequestListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class DetailActivity extends BaseActivity {

    String STUDENT_ID = "";
    DatabaseHandler handler;
    /**
     * These fields are static, so they outlive this activity instance. fetchData writes
     * commonPojos on the background thread, and onPostExecute reads it afterwards on the main
     * thread.
     */
    static MyCustomAdapter adapter;
    static ArrayList<CommonPojo> commonPojos;
    ArrayList<CommonPojo> dataItems;
    ArrayList<CommonPojo> sortedData;
    ListView mainListView;
    int PAGING = 3;
    String USER_ID = "";
    String TYPE = "";
    /**
     * Number of items whose isNew is "true"; it is reset in fetchData and counted up in
     * onPostExecute.
     */
    int counter = 0;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed);
        setShowBackMessage(false);

        // The extra keys are "pId" and "type", spelled exactly so. TYPE picks which table
        // fetchData reads and also fills the title.
        STUDENT_ID = "" + getIntent().getStringExtra("pId");
        TYPE = "" + getIntent().getStringExtra("type");
        init();
        initToolbar();
        // Database reads run off the main thread; the list view is filled only when the task posts
        // back.
        new ProcessDATA().execute();

    }

    private void init() {
        mainListView = findViewById(R.id.mainListView);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        TfTextView txtTitle = toolbar.findViewById(R.id.txtTitleAppBar);
        txtTitle.setTextSize(getResources().getDimension(R.dimen.padding_6));
        txtTitle.setText("ALL " + getIntent().getStringExtra("type"));

        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    /**
     * Rebuilds commonPojos from scratch on each call and closes the handler on both the normal and
     * the exception path. Only the branch whose name equals TYPE, ignoring case, runs, so an
     * unknown type leaves the list empty.
     */
    private void fetchData() {
        try {
            counter = 0;
            commonPojos = new ArrayList<>();
            handler = new DatabaseHandler(this);

            if (TYPE.equalsIgnoreCase("ALERT")) {
                Cursor ALERT = handler.getAlert(STUDENT_ID);
                // A null cursor or zero rows skips the loop; the do-while relies on moveToFirst
                // having placed the cursor on a row.
                if (ALERT != null && ALERT.getCount() > 0) {
                    ALERT.moveToFirst();
                    do {
                        CommonPojo pojo = new CommonPojo();
                        pojo.DataType = DATA_TYPE.ALERT;
                        // getColumnIndexOrThrow throws if a column is missing. That lands in the
                        // catch below, and the rows read so far are kept.
                        pojo.alertUniqeId = ALERT.getInt(ALERT.getColumnIndexOrThrow("alertUniqeId"));
                        pojo.alertTransId = ALERT.getString(ALERT.getColumnIndexOrThrow("alertTransId"));
                        pojo.alertMessage = ALERT.getString(ALERT.getColumnIndexOrThrow("alertMessage"));
                        pojo.sentDate = ALERT.getString(ALERT.getColumnIndexOrThrow("sentDate"));
                        pojo.sentBy = ALERT.getString(ALERT.getColumnIndexOrThrow("sentBy"));
                        pojo.attachmentCount = ALERT.getString(ALERT.getColumnIndexOrThrow("attachmentCount"));
                        pojo.attachments = ALERT.getString(ALERT.getColumnIndexOrThrow("attachments"));
                        pojo.isNew = ALERT.getString(ALERT.getColumnIndexOrThrow("isNew"));
                        commonPojos.add(pojo);
                    } while (ALERT.moveToNext());
                }
            }
            if (TYPE.equalsIgnoreCase("CIRCULAR")) {
                Cursor CIRCULAR = handler.getCircular(STUDENT_ID);
                if (CIRCULAR != null && CIRCULAR.getCount() > 0) {
                    CIRCULAR.moveToFirst();
                    do {
                        CommonPojo pojo = new CommonPojo();
                        pojo.DataType = DATA_TYPE.CIRCULAR;
                        pojo.CircularUniqeId = CIRCULAR.getInt(CIRCULAR.getColumnIndexOrThrow("CircularUniqeId"));
                        pojo.circularTransId = CIRCULAR.getString(CIRCULAR.getColumnIndexOrThrow("circularTransId"));
                        pojo.subject = CIRCULAR.getString(CIRCULAR.getColumnIndexOrThrow("subject"));
                        pojo.description = CIRCULAR.getString(CIRCULAR.getColumnIndexOrThrow("description"));
                        pojo.sentDate = CIRCULAR.getString(CIRCULAR.getColumnIndexOrThrow("sentDate"));
                        pojo.senderName = CIRCULAR.getString(CIRCULAR.getColumnIndexOrThrow("senderName"));
                        pojo.attachmentCount = CIRCULAR.getString(CIRCULAR.getColumnIndexOrThrow("attachmentCount"));
                        pojo.attachments = CIRCULAR.getString(CIRCULAR.getColumnIndexOrThrow("attachments"));
                        pojo.isNew = CIRCULAR.getString(CIRCULAR.getColumnIndexOrThrow("isNew"));
                        commonPojos.add(pojo);
                    } while (CIRCULAR.moveToNext());
                }
            }
            if (TYPE.equalsIgnoreCase("CLASSWORK")) {
                Cursor CLASSWORK = handler.getClasswork2(STUDENT_ID);
                if (CLASSWORK != null && CLASSWORK.getCount() > 0) {
                    CLASSWORK.moveToFirst();
                    do {
                        CommonPojo pojo = new CommonPojo();
                        pojo.DataType = DATA_TYPE.CLASSWORK;
                        pojo.classWorkTransId = CLASSWORK.getInt(CLASSWORK.getColumnIndexOrThrow("classWorkTransId"));
                        pojo.classWorkType = CLASSWORK.getString(CLASSWORK.getColumnIndexOrThrow("classWorkType"));
                        pojo.classWorkDate = CLASSWORK.getString(CLASSWORK.getColumnIndexOrThrow("classWorkDate"));
                        pojo.subject = CLASSWORK.getString(CLASSWORK.getColumnIndexOrThrow("subject"));
                        pojo.description = CLASSWORK.getString(CLASSWORK.getColumnIndexOrThrow("description"));
                        pojo.sentDate = CLASSWORK.getString(CLASSWORK.getColumnIndexOrThrow("sentDate"));
                        pojo.senderName = CLASSWORK.getString(CLASSWORK.getColumnIndexOrThrow("senderName"));
                        pojo.attachmentCount = CLASSWORK.getString(CLASSWORK.getColumnIndexOrThrow("attachmentCount"));
                        pojo.attachments = CLASSWORK.getString(CLASSWORK.getColumnIndexOrThrow("attachments"));

                        pojo.isNew = CLASSWORK.getString(CLASSWORK.getColumnIndexOrThrow("isNew"));
                        commonPojos.add(pojo);
                    } while (CLASSWORK.moveToNext());
                }
            }
            if (TYPE.equalsIgnoreCase("LECTURE")) {
                Cursor LECTURE = handler.getLecture(STUDENT_ID);
                if (LECTURE != null && LECTURE.getCount() > 0) {
                    LECTURE.moveToFirst();
                    do {
                        CommonPojo pojo = new CommonPojo();
                        // Lecture rows are stored as CLASSWORK items with classWorkType forced to
                        // "LECTURE", so they use the classwork fields of CommonPojo.
                        pojo.DataType = DATA_TYPE.CLASSWORK;
                        pojo.classWorkTransId = LECTURE.getInt(LECTURE.getColumnIndexOrThrow("classWorkTransId"));
                        pojo.classWorkType = "LECTURE";
                        pojo.classWorkDate = LECTURE.getString(LECTURE.getColumnIndexOrThrow("classWorkDate"));
                        pojo.subject = LECTURE.getString(LECTURE.getColumnIndexOrThrow("subject"));
                        pojo.description = LECTURE.getString(LECTURE.getColumnIndexOrThrow("description"));
                        pojo.sentDate = LECTURE.getString(LECTURE.getColumnIndexOrThrow("sentDate"));
                        pojo.senderName = LECTURE.getString(LECTURE.getColumnIndexOrThrow("senderName"));
                        pojo.attachmentCount = LECTURE.getString(LECTURE.getColumnIndexOrThrow("attachmentCount"));
                        pojo.attachments = LECTURE.getString(LECTURE.getColumnIndexOrThrow("attachments"));
                        pojo.isNew = LECTURE.getString(LECTURE.getColumnIndexOrThrow("isNew"));
                        commonPojos.add(pojo);
                    } while (LECTURE.moveToNext());
                }
            }
            if (TYPE.equalsIgnoreCase("MOMENT")) {
                Cursor MOMENT = handler.getMoment(STUDENT_ID);
                if (MOMENT != null && MOMENT.getCount() > 0) {
                    MOMENT.moveToFirst();
                    do {
                        CommonPojo pojo = new CommonPojo();
                        // Moments carry album, image and photo fields instead of subject and
                        // description; sentDate is still read because the sort depends on it.
                        pojo.DataType = DATA_TYPE.MOMENT;
                        pojo.MomentUniqeId = MOMENT.getInt(MOMENT.getColumnIndexOrThrow("MomentUniqeId"));
                        pojo.albumId = MOMENT.getString(MOMENT.getColumnIndexOrThrow("albumId"));
                        pojo.albumTitle = MOMENT.getString(MOMENT.getColumnIndexOrThrow("albumTitle"));
                        pojo.albumDesc = MOMENT.getString(MOMENT.getColumnIndexOrThrow("albumDesc"));
                        pojo.imageName = MOMENT.getString(MOMENT.getColumnIndexOrThrow("imageName"));
                        pojo.imageLoc = MOMENT.getString(MOMENT.getColumnIndexOrThrow("imageLoc"));
                        pojo.sentBy = MOMENT.getString(MOMENT.getColumnIndexOrThrow("sentBy"));
                        pojo.sentDate = MOMENT.getString(MOMENT.getColumnIndexOrThrow("sentDate"));
                        pojo.photosCount = MOMENT.getString(MOMENT.getColumnIndexOrThrow("photosCount"));
                        pojo.photos = MOMENT.getString(MOMENT.getColumnIndexOrThrow("photos"));
                        pojo.isNew = MOMENT.getString(MOMENT.getColumnIndexOrThrow("isNew"));

                        commonPojos.add(pojo);
                    } while (MOMENT.moveToNext());
                }
            }
            // Closes the database helper once the selected branch has finished.
            handler.close();

        } catch (Exception ex) {
            // On error, the items read before the failure stay in commonPojos and are still shown.
            Log.e("#EXC Fetch Main Data", ex.toString());
            handler.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * fetchData runs in doInBackground, and every view change happens in onPostExecute, which runs
     * on the main thread.
     */
    public class ProcessDATA extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            fetchData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Puts the newest sentDate first; the comparator rethrows any parse failure as
            // IllegalArgumentException.
            Collections.sort(commonPojos, new sortAcc_Date());

            // Download taps in the adapter are routed back to this activity, so the completion
            // receiver follows this activity's lifecycle.
            DownloadRequestListener listener = new DownloadRequestListener() {
                @Override
                public void onDownloadRequested(MyCustomAdapter.Download download) {
                    startFileDownload(download);
                }
            };
            adapter = new MyCustomAdapter(DetailActivity.this, listener);
            // Counts items whose isNew text equals "true", ignoring case; the count covers only
            // the TYPE loaded on this screen.
            for (int i = 0; i < commonPojos.size(); i++) {
                if (commonPojos.get(i).isNew.equalsIgnoreCase("true")) {
                    counter++;
                }
            }

            // HomeActivity.txtNewTag1 is a static view. It is hidden at zero and otherwise shows
            // the count padded to two digits, so 7 shows "07" and 12 shows "12".
            if (counter == 0) {
                HomeActivity.txtNewTag1.setVisibility(View.GONE);
            } else {
                HomeActivity.txtNewTag1.setVisibility(View.VISIBLE);
                if (counter < 10)
                    HomeActivity.txtNewTag1.setText("0" + counter);
                else
                    HomeActivity.txtNewTag1.setText("" + counter);
            }

            // The adapter receives the sorted list itself, with the student id passed for both id
            // arguments.
            adapter.addData(commonPojos, true, STUDENT_ID, STUDENT_ID);
            mainListView.setAdapter(adapter);

        }
    }

    /**
     * The receiver is registered on the first download only and unregistered in onDestroy.
     */
    public void startFileDownload(MyCustomAdapter.Download download) {
        // AppFileManager starts the download; its completion arrives later as the system broadcast
        // handled by downloadComplete.
        AppFileManager.downloadFile(this, download.url, download.fileName);
        if (!receiverRegistered) {
            registerDownloadReceiver();
        }
    }
    /**
     * Set once downloadComplete is registered and cleared when onDestroy unregisters it.
     */
    private boolean receiverRegistered = false;
    private BroadcastReceiver downloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(">>>", "Download Complete");
            // Passes -1 when the broadcast carries no download id; AppFileManager decides what to
            // do with the id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            AppFileManager.handleDownloadComplete(context, downloadId);
        }
    };

    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API 26 the five-argument overload is used, with no permission and the main-thread
        // handler; it is exported because DownloadManager sends the broadcast from its own
        // process. Below API 26 there is no flags overload, so the plain one is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(downloadComplete, filter, null, null, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(downloadComplete, filter);
        }
        receiverRegistered = true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when registered, since unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        if (receiverRegistered) {
            unregisterReceiver(downloadComplete);
            receiverRegistered = false;
        }
        super.onDestroy();
    }


    /**
     * Same newest-first order as the chat history comparator, but on sentDate: a later rhs gives a
     * positive result and places lhs after it.
     */
    public class sortAcc_Date implements Comparator<CommonPojo> {

        /**
         * sentDate must be day-month-year with a 24-hour time and seconds, parsed in the US locale
         * whatever the device settings.
         */
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.US);

        @Override
        public int compare(CommonPojo lhs, CommonPojo rhs) {
            try {
                return dateFormat.parse(rhs.sentDate).compareTo(dateFormat.parse(lhs.sentDate));
            } catch (Exception e) {
                // parse throws a checked ParseException, or a NullPointerException on a null
                // sentDate. Both are rethrown unchecked because compare cannot declare checked
                // exceptions.
                throw new IllegalArgumentException(e);
            }
        }
    }

}
