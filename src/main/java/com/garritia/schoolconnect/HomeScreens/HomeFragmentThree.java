/*
 * Shows one student's combined feed of alerts, circulars, classwork and moments, read from the
 * local database and ordered newest first, and refreshes it from the server when the user swipes.
 * onCreateView wires the views, loads the student's user-master row into static fields, then runs
 * ProcessDATA, which reads the four tables off the main thread and hands the sorted list to a new
 * MyCustomAdapter. A swipe calls the login API, and ProcessLoginDATA writes the returned records
 * and deletions into the database, reports the deletions to the server, then reruns ProcessDATA to
 * rebuild the list. Static fields hold the student id, the school values, the list and the
 * adapter, so every instance and the static FilterChanged share them. A separate configuration
 * call decides whether the chat button appears.
 */
package com.garritia.schoolconnect.HomeScreens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.garritia.schoolconnect.ChatHistoryActivity;
import com.garritia.schoolconnect.LoginActivity;
import com.garritia.schoolconnect.MyCustomAdapter;
import com.garritia.schoolconnect.R;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.LoginRequest;
import com.garritia.schoolconnect.api.responsepojos.Alert;
import com.garritia.schoolconnect.api.responsepojos.Attachment;
import com.garritia.schoolconnect.api.responsepojos.AttachmentOther;
import com.garritia.schoolconnect.api.responsepojos.Circular;
import com.garritia.schoolconnect.api.responsepojos.ClassWork;
import com.garritia.schoolconnect.api.responsepojos.CommonPojo;
import com.garritia.schoolconnect.api.responsepojos.DeleteMessageResponse;
import com.garritia.schoolconnect.api.responsepojos.LoginResponse;
import com.garritia.schoolconnect.api.responsepojos.Moment;
import com.garritia.schoolconnect.api.responsepojos.Photos;
import com.garritia.schoolconnect.api.responsepojos.SubmittedAttachment;
import com.garritia.schoolconnect.api.responsepojos.UserConfigResponse;
import com.garritia.schoolconnect.api.responsepojos.UserMaster;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.enums.DATA_TYPE;
import com.garritia.schoolconnect.helper.DatabaseHandler;
import com.garritia.schoolconnect.helper.DownloadRequestListener;
import com.garritia.schoolconnect.helper.Functions;
import com.garritia.schoolconnect.helper.PrefUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own refresh listener, and init registers it with the SwipeRefreshLayout, so
 * onRefresh below is what a pull-down gesture triggers.
 */
public class HomeFragmentThree extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    ListView mainListView;
    /**
     * Static, so shared by all instances of this fragment. fetchData replaces it with a fresh
     * list, and getData reorders it in place to newest first before it is given to the adapter.
     */
    static ArrayList<CommonPojo> commonPojos;

    /**
     * Recreated by every getData call. FilterChanged and setUserVisibleHint filter through
     * whichever adapter was built last, and it stays null until the first load finishes.
     */
    static MyCustomAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Only fetchUserMaster assigns this field; the other database readers here open their own
     * local DatabaseHandler and close it themselves.
     */
    DatabaseHandler handler;
    UserMaster master;
    ArrayList<UserMaster> masterList;
    FloatingActionButton fabChat;

    /**
     * Inflated in init; loadMore removes it from the list when paging runs past the last record.
     */
    View footerView;
    boolean isContextAvilable = false;
    boolean isLoading = false;
    /**
     * Page size used by initlist and loadMore: each step copies three records from sortedData into
     * dataItems.
     */
    int PAGING = 3;

    /**
     * sortedData holds every record newest first, as built by initlist; getData uses its own local
     * list of the same name and leaves this field alone.
     */
    ArrayList<CommonPojo> sortedData ;
    /**
     * The part of sortedData shown so far, filled by initlist and grown by loadMore.
     */
    ArrayList<CommonPojo> dataItems ;
    /**
     * Index in sortedData of the first record not yet copied into dataItems.
     */
    int next;

    /**
     * These static values are filled by fetchUserMaster from the student's user-master row and
     * sent with the chat intent and the configuration request. Being static, the last student
     * loaded overwrites them for every instance.
     */
    private static String CLASS_NAME = "";
    private static String DIV_NAME = "";
    private static String INSTDBVALUE = "";
    /**
     * Set only by newInstance; every database query for the feed is keyed by it.
     */
    private static String STUDENT_ID = "";
    private static String SECTION_NAME = "";

    /**
     * Credentials and ids copied from the user-master row. callLoginAPI sends USER_ID and
     * PASSWORD, so fetchUserMaster must run before any login call.
     */
    String USER_ID = "",PID = "",FEES_DB = "", PASSWORD = "";
    /**
     * Number of records whose isNew is "true", recomputed by getData and reset to zero when the
     * page becomes visible.
     */
    int counter = 0;
    /**
     * Store version from the last login response. It stays 0.0 until one parses, and checkUpdate
     * compares the installed version against it.
     */
    double SERVER_APP_VERSION = 0.0;

    private ProgressDialog dialog;
    /**
     * First visible row index from the previous onScroll callback, kept to tell the scroll
     * direction.
     */
    int scrollY;

    /**
     * The student id goes into the static STUDENT_ID rather than the arguments Bundle, so every
     * instance uses the id from the most recent call.
     */
    public static HomeFragmentThree newInstance(String studentId) {
        HomeFragmentThree fragment = new HomeFragmentThree();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        STUDENT_ID = studentId;
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so they can be recreated; newInstance is the
     * path that also sets the student id.
     */
    public HomeFragmentThree() {
        // Required empty public constructor
    }


    /**
     * The order of the three calls matters. init must create fabChat before fetchUserMaster starts
     * getUserConfiguration, which may show the button. fetchUserMaster must also set INSTDBVALUE
     * before ProcessDATA hands it to the adapter in onPostExecute.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        init(view);
        fetchUserMaster();
        new ProcessDATA().execute();
        return view;
    }

    /**
     * Runs on the background thread of ProcessDATA and rebuilds commonPojos from four tables in
     * turn: alerts, circulars, classwork and moments, each filtered by STUDENT_ID. The order of
     * reading does not matter because getData sorts everything by sentDate afterwards.
     */
    private void fetchData() {
        try {
            // Starting a fresh list on every call keeps a refresh from appending second copies of
            // rows that were already loaded.
            commonPojos = new ArrayList<>();
            counter = 0;
            DatabaseHandler handler = new DatabaseHandler(getContext());
            Cursor curAlerts = handler.getAlert(STUDENT_ID);
            // The null and count checks skip an empty table. moveToFirst followed by a do-while
            // visits each row exactly once.
            if (curAlerts != null && curAlerts.getCount() > 0) {
                curAlerts.moveToFirst();
                do {
                    CommonPojo pojo = new CommonPojo();
                    // DataType tells the adapter which of the type-specific fields below are
                    // filled for this row.
                    pojo.DataType = DATA_TYPE.ALERT;
                    pojo.alertUniqeId = curAlerts.getInt(curAlerts.getColumnIndexOrThrow("alertUniqeId"));
                    pojo.alertTransId = curAlerts.getString(curAlerts.getColumnIndexOrThrow("alertTransId"));
                    pojo.alertMessage = curAlerts.getString(curAlerts.getColumnIndexOrThrow("alertMessage"));
                    pojo.sentDate = curAlerts.getString(curAlerts.getColumnIndexOrThrow("sentDate"));
                    pojo.sentBy = curAlerts.getString(curAlerts.getColumnIndexOrThrow("sentBy"));
                    pojo.attachmentCount = curAlerts.getString(curAlerts.getColumnIndexOrThrow("attachmentCount"));
                    pojo.attachments = curAlerts.getString(curAlerts.getColumnIndexOrThrow("attachments"));
                    pojo.isNew = curAlerts.getString(curAlerts.getColumnIndexOrThrow("isNew"));
                    pojo.isDeleted = curAlerts.getString(curAlerts.getColumnIndexOrThrow("isDeleted"));
                    // The column is spelled sendById while the field is sentByID.
                    // getColumnIndexOrThrow throws if a column is missing, which ends the whole
                    // read in the catch below; rows added before that point stay in commonPojos.
                    pojo.sentByID = curAlerts.getString(curAlerts.getColumnIndexOrThrow("sendById"));
                    pojo.isExpired = curAlerts.getString(curAlerts.getColumnIndexOrThrow("isExpired"));
                    pojo.startDate = curAlerts.getString(curAlerts.getColumnIndexOrThrow("startDate"));
                    pojo.expiryDate = curAlerts.getString(curAlerts.getColumnIndexOrThrow("expiryDate"));
                    commonPojos.add(pojo);
                } while (curAlerts.moveToNext());
            }

            Cursor curCircular = handler.getCircular(STUDENT_ID);
            if (curCircular != null && curCircular.getCount() > 0) {
                curCircular.moveToFirst();
                do {
                    CommonPojo pojo = new CommonPojo();
                    pojo.DataType = DATA_TYPE.CIRCULAR;
                    pojo.CircularUniqeId = curCircular.getInt(curCircular.getColumnIndexOrThrow("CircularUniqeId"));
                    pojo.circularTransId = curCircular.getString(curCircular.getColumnIndexOrThrow("circularTransId"));
                    pojo.subject = curCircular.getString(curCircular.getColumnIndexOrThrow("subject"));
                    pojo.description = curCircular.getString(curCircular.getColumnIndexOrThrow("description"));
                    pojo.sentDate = curCircular.getString(curCircular.getColumnIndexOrThrow("sentDate"));
                    pojo.senderName = curCircular.getString(curCircular.getColumnIndexOrThrow("senderName"));
                    pojo.attachmentCount = curCircular.getString(curCircular.getColumnIndexOrThrow("attachmentCount"));
                    pojo.attachments = curCircular.getString(curCircular.getColumnIndexOrThrow("attachments"));
                    pojo.isNew = curCircular.getString(curCircular.getColumnIndexOrThrow("isNew"));
                    pojo.isDeleted = curCircular.getString(curCircular.getColumnIndexOrThrow("isDeleted"));
                    pojo.sentByID = curCircular.getString(curCircular.getColumnIndexOrThrow("sendById"));
                    pojo.isExpired = curCircular.getString(curCircular.getColumnIndexOrThrow("isExpired"));
                    pojo.startDate = curCircular.getString(curCircular.getColumnIndexOrThrow("startDate"));
                    pojo.expiryDate = curCircular.getString(curCircular.getColumnIndexOrThrow("expiryDate"));
                    commonPojos.add(pojo);
                } while (curCircular.moveToNext());
            }

            // Classwork rows carry the most fields: the homework submission state plus the exam
            // schedule and marks.
            Cursor curClassWork = handler.getClasswork(STUDENT_ID);
            if (curClassWork != null && curClassWork.getCount() > 0) {
                curClassWork.moveToFirst();
                do {
                    CommonPojo pojo = new CommonPojo();
                    pojo.DataType = DATA_TYPE.CLASSWORK;
                    // classWorkTransId is read as an int, unlike the string transaction ids of
                    // alerts and circulars.
                    pojo.classWorkTransId = curClassWork.getInt(curClassWork.getColumnIndexOrThrow("classWorkTransId"));
                    pojo.classWorkType = curClassWork.getString(curClassWork.getColumnIndexOrThrow("classWorkType"));
                    pojo.classWorkDate = curClassWork.getString(curClassWork.getColumnIndexOrThrow("classWorkDate"));
                    pojo.subject = curClassWork.getString(curClassWork.getColumnIndexOrThrow("subject"));
                    pojo.description = curClassWork.getString(curClassWork.getColumnIndexOrThrow("description"));
                    pojo.sentDate = curClassWork.getString(curClassWork.getColumnIndexOrThrow("sentDate"));
                    pojo.senderName = curClassWork.getString(curClassWork.getColumnIndexOrThrow("senderName"));
                    pojo.attachmentCount = curClassWork.getString(curClassWork.getColumnIndexOrThrow("attachmentCount"));
                    pojo.attachments = curClassWork.getString(curClassWork.getColumnIndexOrThrow("attachments"));
                    pojo.isNew = curClassWork.getString(curClassWork.getColumnIndexOrThrow("isNew"));
                    pojo.hwSubmitAllowed = curClassWork.getString(curClassWork.getColumnIndexOrThrow("hwSubmitAllowed"));
                    pojo.homeworkId = curClassWork.getString(curClassWork.getColumnIndexOrThrow("homeworkId"));
                    pojo.submitStatus = curClassWork.getString(curClassWork.getColumnIndexOrThrow("submitStatus"));
                    pojo.submitedFile = curClassWork.getString(curClassWork.getColumnIndexOrThrow("submitedFile"));

                    // Exam start and end times are kept as separate hour and minute strings,
                    // exactly as stored.
                    pojo.examStartDate = curClassWork.getString(curClassWork.getColumnIndexOrThrow("examStartDate"));
                    pojo.examStartTimeHour = curClassWork.getString(curClassWork.getColumnIndexOrThrow("examStartTimeHour"));
                    pojo.examStartTimeMinute = curClassWork.getString(curClassWork.getColumnIndexOrThrow("examStartTimeMinute"));
                    pojo.examEndDate = curClassWork.getString(curClassWork.getColumnIndexOrThrow("examEndDate"));
                    pojo.examEndTimeHour = curClassWork.getString(curClassWork.getColumnIndexOrThrow("examEndTimeHour"));
                    pojo.examEndTimeMinute = curClassWork.getString(curClassWork.getColumnIndexOrThrow("examEndTimeMinute"));
                    pojo.examMaxMarks = curClassWork.getString(curClassWork.getColumnIndexOrThrow("examMaxMarks"));
                    pojo.isDeleted = curClassWork.getString(curClassWork.getColumnIndexOrThrow("isDeleted"));
                    pojo.sentByID = curClassWork.getString(curClassWork.getColumnIndexOrThrow("sendById"));
                    pojo.isExpired = curClassWork.getString(curClassWork.getColumnIndexOrThrow("isExpired"));
                    pojo.startDate = curClassWork.getString(curClassWork.getColumnIndexOrThrow("startDate"));
                    pojo.expiryDate = curClassWork.getString(curClassWork.getColumnIndexOrThrow("expiryDate"));
                    commonPojos.add(pojo);
                } while (curClassWork.moveToNext());
            }
            // Moments carry album and cover-image fields instead of a subject, with their photos
            // packed into one string.
            Cursor curMoment = handler.getMoment(STUDENT_ID);
            if (curMoment != null && curMoment.getCount() > 0) {
                curMoment.moveToFirst();
                do {
                    CommonPojo pojo = new CommonPojo();
                    pojo.DataType = DATA_TYPE.MOMENT;
                    pojo.MomentUniqeId = curMoment.getInt(curMoment.getColumnIndexOrThrow("MomentUniqeId"));
                    pojo.albumId = curMoment.getString(curMoment.getColumnIndexOrThrow("albumId"));
                    pojo.albumTitle = curMoment.getString(curMoment.getColumnIndexOrThrow("albumTitle"));
                    pojo.albumDesc = curMoment.getString(curMoment.getColumnIndexOrThrow("albumDesc"));
                    pojo.imageName = curMoment.getString(curMoment.getColumnIndexOrThrow("imageName"));
                    pojo.imageLoc = curMoment.getString(curMoment.getColumnIndexOrThrow("imageLoc"));
                    pojo.sentBy = curMoment.getString(curMoment.getColumnIndexOrThrow("sentBy"));
                    pojo.sentDate = curMoment.getString(curMoment.getColumnIndexOrThrow("sentDate"));
                    pojo.photosCount = curMoment.getString(curMoment.getColumnIndexOrThrow("photosCount"));
                    pojo.photos = curMoment.getString(curMoment.getColumnIndexOrThrow("photos"));
                    pojo.isNew = curMoment.getString(curMoment.getColumnIndexOrThrow("isNew"));
                    pojo.isDeleted = curMoment.getString(curMoment.getColumnIndexOrThrow("isDeleted"));
                    pojo.isExpired = curMoment.getString(curMoment.getColumnIndexOrThrow("isExpired"));
                    pojo.sentByID = curMoment.getString(curMoment.getColumnIndexOrThrow("sendById"));
                    pojo.startDate = curMoment.getString(curMoment.getColumnIndexOrThrow("startDate"));
                    pojo.expiryDate = curMoment.getString(curMoment.getColumnIndexOrThrow("expiryDate"));
                    commonPojos.add(pojo);
                } while (curMoment.moveToNext());
            }
            // Closed only after all four cursors have been read.
            handler.close();
        } catch (Exception e) {
            Log.e("#EXC Fetch Main Data", e.toString());
            this.handler.close();
        }
    }

    /**
     * Static so the host can filter without holding a fragment reference. It acts on the last
     * adapter built by getData, and any exception is swallowed, so a call made before the first
     * load (null adapter) simply does nothing.
     */
    public static void FilterChanged(String filterValue) {
        try {
            adapter.filterData(filterValue);
        } catch (Exception ex) {
        }
    }

    /**
     * Wires the footer, the list, the refresh listener, the chat button, and a scroll listener
     * that slides the host activity's bars according to the scroll direction.
     */
    private void init(View view) {
        // Inflated with no parent, so it stays detached until it is added to a list.
        footerView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.loadmore_footer, null, false);
        mainListView = (ListView) view.findViewById(R.id.mainListView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        fabChat=(FloatingActionButton) view.findViewById(R.id.fabChat);

        // The chat screen receives the pid, school database value, class, division and section
        // that fetchUserMaster stored in the fields.
        fabChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("pid", PID);
                Log.e("Section name", SECTION_NAME);

                Intent intent = new Intent(getContext(), ChatHistoryActivity.class);
                intent.putExtra("pid", PID);
                intent.putExtra("instadb", INSTDBVALUE);
                intent.putExtra("class", CLASS_NAME);
                intent.putExtra("div", DIV_NAME);
                intent.putExtra("section", SECTION_NAME);
                startActivity(intent);

            }
        });

        mainListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Compares the first visible index with the value from the previous callback. A
                // larger index means scrolling down and a smaller one means up, while an equal
                // index does nothing. For example, 4 after 3 calls slideDown and 2 after 3 calls
                // slideUp.
                if(scrollY < firstVisibleItem){
                    Log.e(">>>>","Scrolling down");
                    HomeActivity.slideDown();
                }
                if(scrollY> firstVisibleItem)
                {
                    Log.e(">>>>","Scrolling Up");
                    HomeActivity.slideUp();
                }

                // Saved last so the next callback compares against this position.
                scrollY = firstVisibleItem;
            }
        });

    }

    /**
     * Builds a logout confirmation naming the student read from the user master. On Yes it deletes
     * that row, then either returns to the login screen or restarts the host activity.
     */
    private void showAlert() {
        try {
            masterList = new ArrayList<UserMaster>();
            DatabaseHandler handler = new DatabaseHandler(requireContext());
            handler.openDataBase();
            final Cursor curUserMaster = handler.getUserMaster();
            if (curUserMaster != null && curUserMaster.getCount() > 0) {
                // The values used are the ones found after the cursor has been advanced twice past
                // the first row. Any exception while reading is swallowed, and masterList keeps
                // whatever was added.
                curUserMaster.moveToFirst();
                curUserMaster.moveToNext();
                curUserMaster.moveToNext();
                UserMaster master = new UserMaster();
                master.schoolName = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("schoolName"));
                master.schoolLogo = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("schoolLogo"));
                master.pId = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("pId"));
                master.parentName = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("parentName"));
                master.studentName = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("studentName"));
                master.className = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("className"));
                master.divisionName = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("divisionName"));
                master.rollNo = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("rollNo"));
                master.UserID = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("UserID"));
                master.Pass = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("Pass"));
                master.instDbValue = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("instDbValue"));
                master.feesDbName = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("feesDbName"));
                master.feesEntryType = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("feesEntryType"));
                master.admissionType = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("admissionType"));
                master.configProp = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("configProp"));
                master.localhostProp = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("localhostProp"));
                master.sectionName = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("sectionName"));
                master.ssoName = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("ssoName"));
                master.ssoPass = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("ssoPass"));
                master.websiteURL = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("websiteURL"));
                masterList.add(master);
            }
        } catch (Exception e) {
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());
        alertDialogBuilder.setMessage("Are your sure you wish to Logout for " + masterList.get(0).studentName + " ?").setCancelable(true);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    DatabaseHandler handler = new DatabaseHandler(requireContext());
                    handler.openDataBase();
                    // After the delete, the user master is queried again. If no rows are left, no
                    // student remains logged in, so the login flag is cleared and the login screen
                    // opens with firstTime set.
                    handler.deleteData(masterList.get(0));
                    final Cursor curUserMaster = handler.getUserMaster();
                    MDToast.makeText(requireContext(), "Logged out successfully for " + masterList.get(0).studentName, MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS).show();
                    dialog.dismiss();
                    if (curUserMaster == null || curUserMaster.getCount() == 0) {
                        PrefUtils.setLogin(requireContext(), false);
                        startActivity(new Intent(requireContext(), LoginActivity.class).putExtra("firstTime", "true"));
                        requireActivity().finish();
                    } else {
                        // Otherwise the host activity restarts with its own intent, so it reloads
                        // with the students that remain.
                        Intent intent = requireActivity().getIntent();
                        requireActivity().finish();
                        startActivity(intent);
                    }
                    handler.close();
                } catch (Exception e) {
                    Log.e("#EXC in logout", e.toString());
                }
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // Neither an outside touch nor back closes the dialog, so only Yes or No can end it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Runs when the pager reports visibility changes. Only when the fragment is already shown and
     * the user sees it does it clear every new tag in the database, hide the tab badge, and
     * reapply the host's current filter.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible() && isVisibleToUser) {
            try {
                counter = 0;
                // Resetting counter and hiding the badge keep the UI in step with
                // updateAllNewTags, which clears the flags in storage.
                HomeActivity.txtNewTag3.setVisibility(View.GONE);
                DatabaseHandler handler = new DatabaseHandler(getContext());
                handler.openDataBase();
                handler.updateAllNewTags();
                handler.close();
                Log.e("HomeFragment3 onPause","updateAllNewTags");
                // The adapter is static and may still be null before the first load; the catch
                // below absorbs that case.
                adapter.filterData(HomeActivity.filterValue);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e("Exc onPause", e.toString());
            }
        }
    }

    /**
     * Reads the database off the main thread. Then, on the main thread, it sorts the records,
     * builds a fresh adapter, loads it with the list and attaches it to the ListView.
     */
    public class ProcessDATA extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            fetchData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // getData sorts commonPojos and creates the adapter that the addData call below
                // needs.
                getData();
            }
            catch (Exception e)
            {
                Log.e("ProcessDATA", e.toString());
                return;
            }
            // Passes the sorted list with the student id and INSTDBVALUE. A new adapter is set on
            // the list on every run, replacing the previous one.
            adapter.addData(commonPojos,true, STUDENT_ID, INSTDBVALUE);
            mainListView.setAdapter(adapter);
        }
    }

    /**
     * Sorts a copy of commonPojos newest first, writes that order back into commonPojos, creates a
     * new adapter whose download requests go to the host activity, and counts the records flagged
     * new. For example, five records of which two have isNew "true" or "TRUE" leave counter at 2.
     */
    public void getData() {
        List<CommonPojo> sortedData = new ArrayList<>(commonPojos);
        // Records whose sentDate fails to parse sort last.
        Collections.sort(sortedData, new sortAcc_Date());
        // Download requests from list rows are forwarded to HomeActivity.startFileDownload, and
        // the cast requires the host to be a HomeActivity.
        adapter = new MyCustomAdapter(requireActivity(), new DownloadRequestListener() {
            @Override
            public void onDownloadRequested(MyCustomAdapter.Download download) {
                ((HomeActivity)requireActivity()).startFileDownload(download);
            }
        });
        // Using clear and then addAll keeps the same list object, so anything holding commonPojos
        // sees the sorted order.
        commonPojos.clear();
        commonPojos.addAll(sortedData);

        counter = 0;
        for(CommonPojo pojo : sortedData){
            if ("true".equalsIgnoreCase(pojo.isNew)){
                counter++;
            }
        }
    }

    /**
     * Orders records by sentDate parsed as dd-MM-yyyy HH:mm:ss, newest first: compare(a, b)
     * compares b's date with a's. If a is later, the result is negative and a sorts before b.
     */
    public class sortAcc_Date implements Comparator<CommonPojo> {

        /**
         * Locale.US keeps the parsing of this numeric pattern independent of the device locale.
         */
        final DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);

        // newest first
        @Override
        public int compare(CommonPojo o1, CommonPojo o2) {
            try {
                return dateFormat.parse(o2.sentDate).compareTo(dateFormat.parse(o1.sentDate));
            } catch (Exception e) {
                // A null or unparsable date sorts after every readable one, on either side.
                return Boolean.compare(readable(o2), readable(o1));
            }
        }

        /** Whether the item's sentDate parses; one that does not sorts after every one that does. */
        private boolean readable(CommonPojo p) {
            try {
                dateFormat.parse(p.sentDate);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Prepares paging: it sorts every record into sortedData, copies the first PAGING of them into
     * dataItems, and sets next to the number copied. Seven records copy indices 0 to 2 and set
     * next to 3. Two records set next to 2. With none, count stays 0, so next becomes 1.
     */
    public void initlist() {
        dataItems = new ArrayList<>();
        sortedData = new ArrayList<>();
        sortedData.addAll(commonPojos);
        Collections.sort(sortedData, new sortAcc_Date());
        int count = 0;

        if(sortedData.size()<PAGING)
        {
            for (int i = 0; i < sortedData.size(); i++) {
                dataItems.add(sortedData.get(i));
                count = i;
            }
        }
        else {
            for (int i = 0; i < PAGING; i++) {
                dataItems.add(sortedData.get(i));
                count = i;
            }
        }
        count = count + 1;
        next = count;
    }

    /**
     * Copies the next PAGING records from sortedData into dataItems. With seven records and next
     * at 3, indices 3, 4 and 5 are added and next becomes 6. The following call adds index 6, then
     * reading index 7 throws; the catch shows the last-record toast and removes the footer, and
     * next becomes 7.
     */
    public void loadMore() {
        int count = next;

        // Once dataItems is as large as commonPojos, the else branch only shows the toast and
        // removes the footer.
        if (dataItems.size()  < commonPojos.size()) {
            try {
                for (count = next; count < next + PAGING; count++) {
                    dataItems.add(sortedData.get(count));
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), "You have reach to last record", Toast.LENGTH_SHORT).show();
                mainListView.removeFooterView(footerView);
            }
            // Runs even after a partial page, so rows added before the exception are shown;
            // isLoading is cleared so another load can start.
            adapter.notifyDataSetChanged();
            isLoading = false;
            next = count;
        } else {
            Toast.makeText(getContext(), "You have reach to last record", Toast.LENGTH_SHORT).show();
            mainListView.removeFooterView(footerView);
        }
    }

    /**
     * Loads the current student's user-master rows into master and into the static and instance
     * fields; with several rows, the last one wins. It then starts getUserConfiguration, which
     * needs FEES_DB, INSTDBVALUE, PID, CLASS_NAME and DIV_NAME to be set here first, so the order
     * must stay.
     */
    private void fetchUserMaster() {
        try {
            // Kept in the field so the catch block can close the same handler.
            handler = new DatabaseHandler(getContext());
            handler.openDataBase();
            Log.e("student id3", "" + STUDENT_ID);
            final Cursor curUserMaster = handler.getUserMasterSpecific(STUDENT_ID);
            if (curUserMaster != null && curUserMaster.getCount() > 0) {
                curUserMaster.moveToFirst();
                do {
                    master = new UserMaster();
                    master.schoolName = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("schoolName"));
                    master.schoolLogo = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("schoolLogo"));
                    master.pId = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("pId"));
                    master.parentName = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("parentName"));
                    master.studentName = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("studentName"));
                    master.className = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("className"));
                    master.divisionName = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("divisionName"));
                    master.rollNo = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("rollNo"));
                    master.UserID = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("UserID"));
                    master.Pass = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("Pass"));
                    // INSTDBVALUE is assigned here and again further down from the same column;
                    // master.instDbValue itself is not filled by this method.
                    INSTDBVALUE = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("instDbValue"));
                    master.feesDbName = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("feesDbName"));
                    master.feesEntryType = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("feesEntryType"));
                    master.admissionType = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("admissionType"));
                    master.configProp = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("configProp"));
                    master.localhostProp = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("localhostProp"));
                    master.sectionName = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("sectionName"));
                    master.ssoName = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("ssoName"));
                    master.ssoPass = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("ssoPass"));
                    master.gender = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("gender"));
                    master.profilePhoto = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("profilePhoto"));
                    master.websiteURL = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("websiteURL"));
                    master.isFeesTC = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("isFeesTC"));

                    CLASS_NAME = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("className"));
                    DIV_NAME = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("divisionName"));
                    INSTDBVALUE = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("instDbValue"));
                    SECTION_NAME = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("sectionName"));
                    FEES_DB = curUserMaster.getString(curUserMaster.getColumnIndexOrThrow("feesDbName"));

                    // The credentials used later by callLoginAPI are copied out of master here.
                    USER_ID = master.UserID;
                    PID = master.pId;
                    PASSWORD = master.Pass;
                } while (curUserMaster.moveToNext());
            }
            handler.close();
            // Skipped if reading the cursor throws, which leaves the chat button's visibility as
            // it was.
            getUserConfiguration();
        } catch (Exception ex) {
            Log.e("#EXC e", ex.toString());
            handler.close();
        }
    }

    /**
     * The spinner stops at once instead of waiting for the network call. With a connection, the
     * method reloads the user master, which also rechecks the chat setting, and then logs in
     * without a progress dialog. Offline, it only shows a toast.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        if (Functions.isConnected(getContext())) {
            fetchUserMaster();
            callLoginAPI(false);
        } else {
            Functions.NoInternetToast(getContext());
        }
    }

    /**
     * Sends the stored credentials along with the device token and model, the app version, the
     * last moment id for this pid and the last fetch date; firstCall is "N" on this path. The
     * dialog is shown only when showProgressBar is true, and only then is it dismissed in the
     * callbacks.
     */
    private void callLoginAPI(boolean showProgressBar) {
        try {
            if (showProgressBar) {
                dialog = new ProgressDialog(requireContext());
                dialog.setMessage(getString(R.string.refresh_msg_please_wait));
                dialog.setCancelable(false);
                dialog.show();
            }
            LoginRequest request = new LoginRequest();
            request.userName = USER_ID;
            request.password = PASSWORD;
            request.deviceKey = PrefUtils.getDeviceToken(getContext());
            request.deviceType = Functions.getDeviceModel(getContext());
            request.appVersion = Functions.getVersionName(getContext());
            request.albumId = PrefUtils.getMomentId(getContext(), PID);
            // lastFetchDate is moved forward only by ProcessLoginDATA, and only when at least one
            // record was saved.
            request.lastFetchDate = PrefUtils.getLastFetchDate(getContext());

            request.firstCall = "N";

            // The call runs asynchronously. Its callbacks arrive on the main thread, which is
            // where ProcessLoginDATA must be started.
            RestClient.get().doLogin(request).enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    // The parent may have left the screen while this ran; then there is nothing to show.
                    if (!isAdded()) return;
                    if (showProgressBar) dialog.dismiss();
                    if (response.body() != null) {
                        // A status of success, compared ignoring case, hands the body to
                        // ProcessLoginDATA. Any other status shows the server's resultMsg, and a
                        // missing body shows a generic warning.
                        if (response.body().loginStatus.equalsIgnoreCase("success")) {
                            new ProcessLoginDATA().execute(response.body());
                        } else {
                            MDToast.makeText(getContext(), response.body().resultMsg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }
                    } else {
                        MDToast.makeText(getContext(), getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    if (!isAdded()) return;
                    if (showProgressBar) dialog.dismiss();
                    MDToast.makeText(getContext(), getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                }
            });
        } catch (Exception ex) {
            Log.e("EXC In Login", ex.toString());
        }
    }


    /**
     * Writes a successful login response into the database on a background thread, then reports
     * the result and reloads the list on the main thread.
     */
    public class ProcessLoginDATA extends AsyncTask<LoginResponse, Void, LoginResponse> {

        /**
         * Set when any of the four record lists in the response is non-empty, whether or not a
         * save succeeds. It picks which toast onPostExecute shows.
         */
        boolean anyNewMessageFound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected LoginResponse doInBackground(LoginResponse... responses) {
            LoginResponse response = responses[0];
            try {
                DatabaseHandler handler = new DatabaseHandler(getContext());
                handler.openDataBase();
                // Profile fields and feature flags are taken from the first entry of
                // featureMap.features, and rfOrgId falls back to "" when it is null or empty. If
                // that list is empty, the exception skips every later step for this response.
                handler.updateUserMaster(response.pId, response.admissionNo, response.schoolName, response.schoolLogo, response.parentName, response.studentName, response.className, response.divisionName,
                        response.rollNo, response.instDbValue, response.feesDbName, response.feesEntryType, response.configProp, response.localhostProp, response.admissionType, response.sectionName,
                        response.ssoName, response.ssoPass, response.gender, response.profilePhoto,response.websiteURL,
                        response.featureMap.features.get(0).ADD_CHILD,
                        response.featureMap.features.get(0).PERSONAL_INFO,
                        response.featureMap.features.get(0).EVENT_CAL,
                        response.featureMap.features.get(0).PROGRESS_REPORT,
                        response.featureMap.features.get(0).PAY_FEES,
                        response.featureMap.features.get(0).TRANSPORT,
                        response.featureMap.features.get(0).ATTENDANCE,
                        response.featureMap.features.get(0).LOGOUT,
                        response.featureMap.features.get(0).CONTACT_US,
                        ((response.rfOrgId != null && !response.rfOrgId.equalsIgnoreCase("")) ? response.rfOrgId : ""),
                        response.featureMap.features.get(0).PARENT_EDIT_PROFILE);

                // Store ALERT
                boolean anyBlnSaved = false;
                // Each attachment is appended as @fileType#fileName#fileLocation~fileSize. Two
                // attachments give @t1#n1#l1~s1@t2#n2#l2~s2, and the count is stored separately as
                // a string.
                for (int a = 0; a < response.ALERT.size(); a++) {
                    anyNewMessageFound = true;
                    Alert alert = response.ALERT.get(a);
                    // fetch Attachment
                    String attachmentText = "";
                    List<Attachment> attachments = alert.attachments;
                    for (int b = 0; b < attachments.size(); b++) {
                        attachmentText += "@" + attachments.get(b).fileType + "#" + attachments.get(b).fileName + "#" + attachments.get(b).fileLocation + "~" + attachments.get(b).fileSize;
                    }
                    // Save New alert record
                    long savedId = handler.saveAlert(response.pId, response.instDbValue, alert.alertTransId, alert.alertMessage, alert.sentDate, alert.sentBy, alert.alertTransId, attachments.size() + "", attachmentText, alert.sentByID, alert.startDate, alert.expiryDate);
                    // A returned id of 0 counts as nothing saved; any other id marks this fetch as
                    // having stored data.
                    if (savedId != 0L) {
                        anyBlnSaved = true;
                    }
                }
                for (int a = 0; a < response.CIRCULAR.size(); a++) {
                    anyNewMessageFound = true;
                    Circular circular = response.CIRCULAR.get(a);
                    // fetch Attachment
                    String attachmentText = "";
                    List<AttachmentOther> attachments = circular.attachments;
                    for (int b = 0; b < attachments.size(); b++) {
                        attachmentText += "@" + attachments.get(b).fileType + "#" + attachments.get(b).fileName + "#" + attachments.get(b).filePath + "~" + attachments.get(b).fileSize;
                    }
                    // fetch Attachment name
                    String strAttachment = "";
                    // Circulars are saved with this shorter @fileName#filePath form, while the
                    // count still comes from the attachment list.
                    List<AttachmentOther> attachmentnames = circular.attachments;
                    for (int b = 0; b < attachmentnames.size(); b++) {
                        strAttachment += "@" + attachmentnames.get(b).fileName + "#" + attachmentnames.get(b).filePath;
                    }

                    // Save New CIRCULAR record
                    long savedId = handler.saveCircular(response.pId, response.instDbValue, circular.circularTransId, circular.subject, circular.description, circular.sentDate, circular.senderName, attachments.size() + "", strAttachment, circular.sentByID, circular.startDate, circular.expiryDate);
                    if (savedId != 0L) {
                        anyBlnSaved = true;
                    }
                }
                for (int a = 0; a < response.CLASSWORK.size(); a++) {
                    anyNewMessageFound = true;
                    ClassWork classWork = response.CLASSWORK.get(a);
                    // fetch Attachment
                    String attachmentText = "";
                    List<AttachmentOther> attachments = classWork.attachments;
                    for (int b = 0; b < attachments.size(); b++) {
                        attachmentText += "@" + attachments.get(b).fileType + "#" + attachments.get(b).fileName + "#" + attachments.get(b).filePath + "~" + attachments.get(b).fileSize;
                    }
                    // Fetch Student Attachment
                    String strSubmittedFile = "";
                    // The student's own submitted files are packed the same short way, as
                    // @fileName#filePath, into strSubmittedFile.
                    List<SubmittedAttachment> subAttachments = classWork.submitedFile;
                    for (int b = 0; b < subAttachments.size(); b++) {
                        strSubmittedFile += "@" + subAttachments.get(b).fileName + "#" + subAttachments.get(b).filePath;
                    }
                    // Save New CLASSWORK record
                    long savedId = handler.saveClassWork(response.pId, response.instDbValue, classWork.classWorkTransId, classWork.classWorkType, classWork.classWorkDate, classWork.subject, classWork.description, classWork.sentDate, classWork.senderName, attachments.size() + "", attachmentText, classWork.hwSubmitAllowed, classWork.homeworkId, classWork.submitStatus, strSubmittedFile, classWork.examStartDate, classWork.examStartTimeHour, classWork.examStartTimeMinute, classWork.examEndDate, classWork.examEndTimeHour, classWork.examEndTimeMinute, classWork.examMaxMarks, classWork.sentByID, classWork.startDate, classWork.expiryDate);
                    if (savedId != 0L) {
                        anyBlnSaved = true;
                    }
                }
                for (int a = 0; a < response.MOMENTS.size(); a++) {
                    anyNewMessageFound = true;
                    Moment moment = response.MOMENTS.get(a);
                    // fetch photos
                    String attachmentText = "";
                    List<Photos> attachments = moment.photos;
                    for (int b = 0; b < attachments.size(); b++) {
                        // Moment photos put imageName and imageLoc in the name and location
                        // positions of the long packed form.
                        attachmentText += "@" + attachments.get(b).fileType + "#" + attachments.get(b).imageName + "#" + attachments.get(b).imageLoc + "~" + attachments.get(b).fileSize;
                    }
                    // Save New MOMENT record
                    long savedId = handler.saveMoment(response.pId, response.instDbValue, moment.albumId, moment.albumTitle, moment.albumDesc, moment.imageName, moment.imageLoc, moment.sentDate, moment.sentBy, attachments.size() + "", attachmentText, moment.sentByID, moment.startDate, moment.expiryDate);
                    if (savedId != 0L) {
                        anyBlnSaved = true;
                    }
                }
                // Each id in ALERT_DELETE is removed locally, and the ids are joined with a
                // trailing comma. For example, ids 12 and 15 build "12,15,", which becomes "12,15"
                // once the last character is cut.
                String oldIds = "";
                for (int a = 0; a < response.ALERT_DELETE.size(); a++) {
                    String msgId = response.ALERT_DELETE.get(a);
                    oldIds += msgId + ",";
                    // delete selected record
                    handler.deleteAlert(msgId);
                }
                // oldIds still refers to the "" literal until the loop appends something, so this
                // check is true only when at least one id was deleted.
                if (oldIds != "") {
                    Log.e("old message id", "" + oldIds);
                    String newIds = oldIds.substring(0, oldIds.length() - 1);
                    Log.e("new message id", "" + newIds);

                    // The joined list is sent once per stored user-master row, each time with that
                    // row's pId and instDbValue, so every registered child's account receives the
                    // same delete call.
                    final Cursor curUser = handler.getUserMaster();
                    if (curUser != null && curUser.getCount() > 0) {
                        curUser.moveToFirst();
                        do {
                            String pId = curUser.getString(curUser.getColumnIndexOrThrow("pId"));
                            String dbValue = curUser.getString(curUser.getColumnIndexOrThrow("instDbValue"));
                            deleteMessageFromServer(newIds, "alert", Functions.getPID(pId), dbValue);
                        } while (curUser.moveToNext());
                    }
                }

                // Classwork, circular and moment deletions repeat the alert pattern, differing
                // only in the table cleared and the type string sent to the server.
                String oldClassWorkIds = "";
                for (int a = 0; a < response.CLASSWORK_DELETE.size(); a++) {
                    String msgId = response.CLASSWORK_DELETE.get(a);
                    oldClassWorkIds += msgId + ",";
                    // delete selected record
                    handler.deleteClassWork(msgId);
                }
                if (oldClassWorkIds != "") {
                    Log.e("old message id", "" + oldClassWorkIds);
                    String newClassWorkIds = oldClassWorkIds.substring(0, oldClassWorkIds.length() - 1);
                    Log.e("new message id", "" + newClassWorkIds);

                    final Cursor curUser = handler.getUserMaster();
                    if (curUser != null && curUser.getCount() > 0) {
                        curUser.moveToFirst();
                        do {
                            String pId = curUser.getString(curUser.getColumnIndexOrThrow("pId"));
                            String dbValue = curUser.getString(curUser.getColumnIndexOrThrow("instDbValue"));
                            deleteMessageFromServer(newClassWorkIds, "classwork", Functions.getPID(pId), dbValue);
                        } while (curUser.moveToNext());
                    }
                }

                String oldCircularIds = "";
                for (int a = 0; a < response.CIRCULAR_DELETE.size(); a++) {
                    String msgId = response.CIRCULAR_DELETE.get(a);
                    oldCircularIds += msgId + ",";
                    // delete selected record
                    handler.deleteCircular(msgId);
                }
                if (oldCircularIds != "") {
                    Log.e("old message id", "" + oldCircularIds);
                    String newCircularIds = oldCircularIds.substring(0, oldCircularIds.length() - 1);
                    Log.e("new message id", "" + newCircularIds);

                    final Cursor curUser = handler.getUserMaster();
                    if (curUser != null && curUser.getCount() > 0) {
                        curUser.moveToFirst();
                        do {
                            String pId = curUser.getString(curUser.getColumnIndexOrThrow("pId"));
                            String dbValue = curUser.getString(curUser.getColumnIndexOrThrow("instDbValue"));
                            deleteMessageFromServer(newCircularIds, "CIRCULAR", Functions.getPID(pId), dbValue);
                        } while (curUser.moveToNext());
                    }
                }

                String oldMomentIds = "";
                for (int a = 0; a < response.MOMENTS_DELETE.size(); a++) {
                    String msgId = response.MOMENTS_DELETE.get(a);
                    oldMomentIds += msgId + ",";
                    // delete selected record
                    handler.deleteMoment(msgId);
                }
                if (oldMomentIds != "") {
                    Log.e("old message id", "" + oldMomentIds);
                    String newMomentIds = oldMomentIds.substring(0, oldMomentIds.length() - 1);
                    Log.e("new message id", "" + newMomentIds);

                    final Cursor curUser = handler.getUserMaster();
                    if (curUser != null && curUser.getCount() > 0) {
                        curUser.moveToFirst();
                        do {
                            String pId = curUser.getString(curUser.getColumnIndexOrThrow("pId"));
                            String dbValue = curUser.getString(curUser.getColumnIndexOrThrow("instDbValue"));
                            deleteMessageFromServer(newMomentIds, "MOMENT", Functions.getPID(pId), dbValue);
                        } while (curUser.moveToNext());
                    }
                }

                // lastFetchDate keeps its old value unless at least one record was actually
                // stored.
                if (anyBlnSaved) {
                    PrefUtils.setLastFetchDate(getContext());
                }
                handler.close();
            } catch (Exception ex) {
                // Exceptions are logged and the response is still returned, so onPostExecute runs
                // and reloads from whatever was written before the failure.
                Log.e("EXC", ex.toString());
            }
            return response;
        }

        @Override
        protected void onPostExecute(LoginResponse response) {
            super.onPostExecute(response);
            if (!isAdded()) return;

            if (anyNewMessageFound) {
                MDToast.makeText(getContext(), "Some new messages received", MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS).show();
            } else {
                MDToast.makeText(getContext(), "No New Message received", MDToast.LENGTH_SHORT, MDToast.TYPE_INFO).show();
            }
            try {
                // A missing or non-numeric version is ignored, leaving SERVER_APP_VERSION at its
                // previous value.
                SERVER_APP_VERSION = Double.valueOf(response.playStoreAppVersion);
            } catch (Exception ex) {
            }
            checkUpdate();
            // Rebuilds the list from the database so that saved and deleted records appear.
            new ProcessDATA().execute();
        }
    }

    /**
     * Parses the installed versionName as a double and compares it with the server's value. For
     * example, a server value of 2.5 against an installed 2.4 shows the update dialog, while 0.0,
     * left when no server value parsed, never does.
     */
    public void checkUpdate() {
        try {
            final String appPackageName = getContext().getPackageName();
            double curVersion = Double.valueOf(getContext().getPackageManager().getPackageInfo(appPackageName, 0).versionName);
            if (SERVER_APP_VERSION > curVersion) {
                showUpdateDialog("We have resolved some important Issues. Please Update your App before using further");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be dismissed by back or by an outside touch. Its only button opens the
     * store app's page for this package, and falls back to the web page when no activity handles
     * the market scheme.
     */
    private void showUpdateDialog(String updateMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("New Update Available!");
        builder.setMessage(updateMessage);
        builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                final String appPackageName = getContext().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Asks the fees service for this class and division's settings. Only a COMMUNICATION_PARENT of
     * Y, ignoring case, shows the chat button. Nothing here hides it again, and a failure leaves
     * it unchanged.
     */
    private void getUserConfiguration() {
        try {
            RestClient.getHDFC().getUserConfiguration(FEES_DB, INSTDBVALUE, Functions.getPID(PID), CLASS_NAME, DIV_NAME, "ALL").enqueue(new Callback<UserConfigResponse>() {
                @Override
                public void onResponse(Call<UserConfigResponse> call, Response<UserConfigResponse> response) {
                    if (response.body() != null) {
                        if (response.body().result.COMMUNICATION_PARENT.equalsIgnoreCase("Y")) {
                            fabChat.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserConfigResponse> call, Throwable t) { }
            });
        } catch (Exception e) {
            Log.e("FeesHome", "getUserConfiguration_error", e);
            Log.e("FeesHome", e.toString());
        }
    }

    /**
     * Reports a comma-joined list of deleted ids of one type to the server for one pid and school
     * database. The response is not read, and failures are only logged.
     */
    private void deleteMessageFromServer(String messageId, String messageType, String PID, String db){
        try {
            RestClient.get5().deleteMessageFromServer(db, Functions.getPID(PID), messageType, messageId).enqueue(new Callback<DeleteMessageResponse>() {
                @Override
                public void onResponse(Call<DeleteMessageResponse> call, Response<DeleteMessageResponse> response) {

                }

                @Override
                public void onFailure(Call<DeleteMessageResponse> call, Throwable t) {
                    Log.e("krisna res ==", ""+t.toString());
                }
            });

        } catch (Exception e) {
            Log.e("krisna res ==", ""+e.toString());
        }

    }

}
