/*
 * Shows one student's feed of alerts, circulars, class work and moments from the local database,
 * newest first, and keeps it in step with the server. On creation it loads the student's
 * user-master row into shared fields. A background task then reads the four tables into
 * commonPojos, and getData sorts them and builds a new adapter. A swipe refresh reloads the user
 * row and calls the login API. Its response is written to the database, deleted ids are removed
 * locally and reported back, and the feed is rebuilt. The student id, adapter and item list are
 * static, so every instance shares them.
 */
package com.garritia.schoolconnect.HomeScreens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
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
import com.garritia.schoolconnect.api.responsepojos.Circular;
import com.garritia.schoolconnect.api.responsepojos.ClassWork;
import com.garritia.schoolconnect.api.responsepojos.CommonPojo;
import com.garritia.schoolconnect.api.responsepojos.DeleteMessageResponse;
import com.garritia.schoolconnect.api.responsepojos.LoginResponse;
import com.garritia.schoolconnect.api.responsepojos.Moment;
import com.garritia.schoolconnect.api.responsepojos.UserConfigResponse;
import com.garritia.schoolconnect.api.responsepojos.UserMaster;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.enums.DATA_TYPE;
import com.garritia.schoolconnect.helper.DatabaseHandler;
import com.garritia.schoolconnect.helper.DownloadRequestListener;
import com.garritia.schoolconnect.helper.FragmentSendData;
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

public class HomeFragmentTwo extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FragmentSendData {

    private ProgressDialog dialog;
    /**
     * Shared by every instance and read by every query in this class. It is set by newInstance and
     * sendData, so the last of those calls decides whose data any instance loads.
     */
    private static String STUDENT_ID = "";
    /**
     * Replaced on every getData call. It is static so FilterChanged can reach it without an
     * instance, and it is null until the first load has finished.
     */
    static MyCustomAdapter adapter;
    DatabaseHandler handler;
    UserMaster master;
    View footerView;
    SwipeRefreshLayout swipeRefreshLayout;
    ListView mainListView;
    boolean isContextAvilable = false;
    /**
     * Cleared by loadMore once a page has been appended.
     */
    boolean isLoading = false;
    /**
     * Page size used by initlist and loadMore: three items per page.
     */
    int PAGING = 3;
    /**
     * Index in sortedData of the next item loadMore will append.
     */
    int next;
    FloatingActionButton fabChat;

    /**
     * The firstVisibleItem from the previous scroll callback, kept so the next callback can tell
     * which way the list moved.
     */
    int scrollY;
    /**
     * Copied from the user-master row by fetchUserMaster. callLoginAPI sends USER_ID and PASSWORD,
     * and getUserConfiguration sends FEES_DB.
     */
    String USER_ID = "";
    String PID = "";
    String PASSWORD = "";
    String FEES_DB = "";
    /**
     * Institution database value of the current student. It is passed to the adapter, the chat
     * screen and the configuration request.
     */
    private static String INSTDBVALUE = "";
    ArrayList<UserMaster> masterList;
    ArrayList<CommonPojo> sortedData;
    ArrayList<CommonPojo> dataItems;
    /**
     * Feed items shared across instances. fetchData replaces the list object and getData reorders
     * it in place.
     */
    static ArrayList<CommonPojo> commonPojos;
    private static String CLASS_NAME = "";
    private static String DIV_NAME = "";
    private static String SECTION_NAME = "";
    /**
     * Number of items whose isNew is the text true. getData recomputes it, and it is reset to zero
     * when the page becomes visible.
     */
    int counter = 0;
    /**
     * Store version from the last login response. It stays 0.0 until a numeric value arrives, so
     * checkUpdate shows nothing for any local version of 0 or more.
     */
    double SERVER_APP_VERSION = 0.0;

    public HomeFragmentTwo() {
    }

    /**
     * The id goes into the static field rather than the arguments bundle, which is attached but
     * left empty. So it changes the id for every instance, and it is the value fetchUserMaster and
     * fetchData read.
     */
    public static HomeFragmentTwo newInstance(String studentId) {
        HomeFragmentTwo fragment = new HomeFragmentTwo();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        STUDENT_ID = studentId;
        return fragment;
    }

    /**
     * Acts only when the fragment is added and shown. It clears the unread count and the badge,
     * marks every row in the database as no longer new, and reapplies the activity's current
     * filter. Any exception, such as no adapter built yet, is logged and ignored.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible() && isVisibleToUser) {
            try {
                counter = 0;
                HomeActivity.txtNewTag2.setVisibility(View.GONE);
                DatabaseHandler handler = new DatabaseHandler(getContext());
                handler.openDataBase();
                handler.updateAllNewTags();
                handler.close();
                Log.e("HomeFragment2 onPause", "updateAllNewTags");
                adapter.filterData(HomeActivity.filterValue);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e("Exc onPause", e.toString());
            }
        }
    }

    /**
     * Order matters here. fetchUserMaster fills INSTDBVALUE and the class fields synchronously
     * before ProcessDATA starts, because ProcessDATA's onPostExecute passes INSTDBVALUE to the
     * adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        init(root);
        fetchUserMaster();
        new ProcessDATA().execute();
        return root;
    }

    /**
     * Reads the feed off the main thread. Then, on the main thread, it sorts the items, builds a
     * fresh adapter and attaches it to the list. It runs at creation and again after every
     * processed login response.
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                getData();
            } catch (Exception e) {
                Log.e("ProcessDATA", e.toString());
                return;
            }
            // getData has just created a new adapter, so the adapter must be filled and set on the
            // list again each time rather than only notified.
            adapter.addData(commonPojos, true, STUDENT_ID, INSTDBVALUE);
            mainListView.setAdapter(adapter);
        }
    }

    /**
     * Rebuilds commonPojos from four queries for STUDENT_ID and tags each row with its DATA_TYPE
     * so the adapter can tell the kinds apart. Each kind fills only its own fields plus the shared
     * ones, such as sentDate, isNew, isDeleted and the start and expiry dates.
     * getColumnIndexOrThrow throws on a missing column, which stops reading, and commonPojos keeps
     * only the rows added before that point.
     */
    private void fetchData() {
        try {
            counter = 0;
            // A fresh list each time, so items from an earlier load or an earlier student do not
            // carry over.
            commonPojos = new ArrayList<CommonPojo>();
            DatabaseHandler handler = new DatabaseHandler(getContext());

            Cursor cursor1 = handler.getAlert(STUDENT_ID);
            // A null or empty cursor skips the do-while, which would otherwise read a first row
            // that does not exist. The same guard is repeated for the other three tables.
            if (cursor1 != null && cursor1.getCount() > 0) {
                cursor1.moveToFirst();
                do {
                    CommonPojo commonPojo = new CommonPojo();
                    commonPojo.DataType = DATA_TYPE.ALERT;
                    commonPojo.alertUniqeId = cursor1.getInt(cursor1.getColumnIndexOrThrow("alertUniqeId"));
                    commonPojo.alertTransId = cursor1.getString(cursor1.getColumnIndexOrThrow("alertTransId"));
                    commonPojo.alertMessage = cursor1.getString(cursor1.getColumnIndexOrThrow("alertMessage"));
                    commonPojo.sentDate = cursor1.getString(cursor1.getColumnIndexOrThrow("sentDate"));
                    commonPojo.sentBy = cursor1.getString(cursor1.getColumnIndexOrThrow("sentBy"));
                    commonPojo.attachmentCount = cursor1.getString(cursor1.getColumnIndexOrThrow("attachmentCount"));
                    commonPojo.attachments = cursor1.getString(cursor1.getColumnIndexOrThrow("attachments"));
                    commonPojo.isNew = cursor1.getString(cursor1.getColumnIndexOrThrow("isNew"));
                    commonPojo.isDeleted = cursor1.getString(cursor1.getColumnIndexOrThrow("isDeleted"));
                    commonPojo.sentByID = cursor1.getString(cursor1.getColumnIndexOrThrow("sendById"));
                    commonPojo.isExpired = cursor1.getString(cursor1.getColumnIndexOrThrow("isExpired"));
                    commonPojo.startDate = cursor1.getString(cursor1.getColumnIndexOrThrow("startDate"));
                    commonPojo.expiryDate = cursor1.getString(cursor1.getColumnIndexOrThrow("expiryDate"));
                    commonPojos.add(commonPojo);
                } while (cursor1.moveToNext());
            }

            Cursor cursor2 = handler.getCircular(STUDENT_ID);
            if (cursor2 != null && cursor2.getCount() > 0) {
                cursor2.moveToFirst();
                do {
                    CommonPojo commonPojo = new CommonPojo();
                    commonPojo.DataType = DATA_TYPE.CIRCULAR;
                    commonPojo.CircularUniqeId = cursor2.getInt(cursor2.getColumnIndexOrThrow("CircularUniqeId"));
                    commonPojo.circularTransId = cursor2.getString(cursor2.getColumnIndexOrThrow("circularTransId"));
                    commonPojo.subject = cursor2.getString(cursor2.getColumnIndexOrThrow("subject"));
                    commonPojo.description = cursor2.getString(cursor2.getColumnIndexOrThrow("description"));
                    commonPojo.sentDate = cursor2.getString(cursor2.getColumnIndexOrThrow("sentDate"));
                    commonPojo.senderName = cursor2.getString(cursor2.getColumnIndexOrThrow("senderName"));
                    commonPojo.attachmentCount = cursor2.getString(cursor2.getColumnIndexOrThrow("attachmentCount"));
                    commonPojo.attachments = cursor2.getString(cursor2.getColumnIndexOrThrow("attachments"));
                    commonPojo.isNew = cursor2.getString(cursor2.getColumnIndexOrThrow("isNew"));
                    commonPojo.isDeleted = cursor2.getString(cursor2.getColumnIndexOrThrow("isDeleted"));
                    commonPojo.sentByID = cursor2.getString(cursor2.getColumnIndexOrThrow("sendById"));
                    commonPojo.isExpired = cursor2.getString(cursor2.getColumnIndexOrThrow("isExpired"));
                    commonPojo.startDate = cursor2.getString(cursor2.getColumnIndexOrThrow("startDate"));
                    commonPojo.expiryDate = cursor2.getString(cursor2.getColumnIndexOrThrow("expiryDate"));
                    commonPojos.add(commonPojo);
                } while (cursor2.moveToNext());
            }

            Cursor cursor3 = handler.getClasswork(STUDENT_ID);
            if (cursor3 != null && cursor3.getCount() > 0) {
                cursor3.moveToFirst();
                do {
                    CommonPojo commonPojo = new CommonPojo();
                    commonPojo.DataType = DATA_TYPE.CLASSWORK;
                    // Class work rows carry the submission fields and the exam start, end and
                    // marks fields, which no other kind fills.
                    commonPojo.classWorkTransId = cursor3.getInt(cursor3.getColumnIndexOrThrow("classWorkTransId"));
                    commonPojo.classWorkType = cursor3.getString(cursor3.getColumnIndexOrThrow("classWorkType"));
                    commonPojo.classWorkDate = cursor3.getString(cursor3.getColumnIndexOrThrow("classWorkDate"));
                    commonPojo.subject = cursor3.getString(cursor3.getColumnIndexOrThrow("subject"));
                    commonPojo.description = cursor3.getString(cursor3.getColumnIndexOrThrow("description"));
                    commonPojo.sentDate = cursor3.getString(cursor3.getColumnIndexOrThrow("sentDate"));
                    commonPojo.senderName = cursor3.getString(cursor3.getColumnIndexOrThrow("senderName"));
                    commonPojo.attachmentCount = cursor3.getString(cursor3.getColumnIndexOrThrow("attachmentCount"));
                    commonPojo.attachments = cursor3.getString(cursor3.getColumnIndexOrThrow("attachments"));
                    commonPojo.isNew = cursor3.getString(cursor3.getColumnIndexOrThrow("isNew"));
                    commonPojo.hwSubmitAllowed = cursor3.getString(cursor3.getColumnIndexOrThrow("hwSubmitAllowed"));
                    commonPojo.homeworkId = cursor3.getString(cursor3.getColumnIndexOrThrow("homeworkId"));
                    commonPojo.submitStatus = cursor3.getString(cursor3.getColumnIndexOrThrow("submitStatus"));
                    commonPojo.submitedFile = cursor3.getString(cursor3.getColumnIndexOrThrow("submitedFile"));
                    commonPojo.examStartDate = cursor3.getString(cursor3.getColumnIndexOrThrow("examStartDate"));
                    commonPojo.examStartTimeHour = cursor3.getString(cursor3.getColumnIndexOrThrow("examStartTimeHour"));
                    commonPojo.examStartTimeMinute = cursor3.getString(cursor3.getColumnIndexOrThrow("examStartTimeMinute"));
                    commonPojo.examEndDate = cursor3.getString(cursor3.getColumnIndexOrThrow("examEndDate"));
                    commonPojo.examEndTimeHour = cursor3.getString(cursor3.getColumnIndexOrThrow("examEndTimeHour"));
                    commonPojo.examEndTimeMinute = cursor3.getString(cursor3.getColumnIndexOrThrow("examEndTimeMinute"));
                    commonPojo.examMaxMarks = cursor3.getString(cursor3.getColumnIndexOrThrow("examMaxMarks"));
                    commonPojo.isDeleted = cursor3.getString(cursor3.getColumnIndexOrThrow("isDeleted"));
                    commonPojo.sentByID = cursor3.getString(cursor3.getColumnIndexOrThrow("sendById"));
                    commonPojo.isExpired = cursor3.getString(cursor3.getColumnIndexOrThrow("isExpired"));
                    commonPojo.startDate = cursor3.getString(cursor3.getColumnIndexOrThrow("startDate"));
                    commonPojo.expiryDate = cursor3.getString(cursor3.getColumnIndexOrThrow("expiryDate"));
                    commonPojos.add(commonPojo);
                } while (cursor3.moveToNext());
            }

            Cursor cursor4 = handler.getMoment(STUDENT_ID);
            if (cursor4 != null && cursor4.getCount() > 0) {
                cursor4.moveToFirst();
                do {
                    CommonPojo commonPojo = new CommonPojo();
                    commonPojo.DataType = DATA_TYPE.MOMENT;
                    // Moments store a photo count and an encoded photo string instead of the
                    // attachment fields the other kinds use.
                    commonPojo.MomentUniqeId = cursor4.getInt(cursor4.getColumnIndexOrThrow("MomentUniqeId"));
                    commonPojo.albumId = cursor4.getString(cursor4.getColumnIndexOrThrow("albumId"));
                    commonPojo.albumTitle = cursor4.getString(cursor4.getColumnIndexOrThrow("albumTitle"));
                    commonPojo.albumDesc = cursor4.getString(cursor4.getColumnIndexOrThrow("albumDesc"));
                    commonPojo.imageName = cursor4.getString(cursor4.getColumnIndexOrThrow("imageName"));
                    commonPojo.imageLoc = cursor4.getString(cursor4.getColumnIndexOrThrow("imageLoc"));
                    commonPojo.sentBy = cursor4.getString(cursor4.getColumnIndexOrThrow("sentBy"));
                    commonPojo.sentDate = cursor4.getString(cursor4.getColumnIndexOrThrow("sentDate"));
                    commonPojo.photosCount = cursor4.getString(cursor4.getColumnIndexOrThrow("photosCount"));
                    commonPojo.photos = cursor4.getString(cursor4.getColumnIndexOrThrow("photos"));
                    commonPojo.isNew = cursor4.getString(cursor4.getColumnIndexOrThrow("isNew"));
                    commonPojo.isDeleted = cursor4.getString(cursor4.getColumnIndexOrThrow("isDeleted"));
                    commonPojo.isExpired = cursor4.getString(cursor4.getColumnIndexOrThrow("isExpired"));
                    commonPojo.sentByID = cursor4.getString(cursor4.getColumnIndexOrThrow("sendById"));
                    commonPojo.startDate = cursor4.getString(cursor4.getColumnIndexOrThrow("startDate"));
                    commonPojo.expiryDate = cursor4.getString(cursor4.getColumnIndexOrThrow("expiryDate"));
                    commonPojos.add(commonPojo);
                } while (cursor4.moveToNext());
            }
            handler.close();
        } catch (Exception e) {
            Log.e("#EXC Fetch Main Data", e.toString());
            this.handler.close();
        }
    }

    /**
     * Inflates the load-more footer and sets up the refresh, chat button and scroll listeners. It
     * must run before fetchUserMaster, whose configuration response may make fabChat visible.
     */
    private void init(View view) {
        footerView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loadmore_footer, null, false);

        mainListView = (ListView) view.findViewById(R.id.mainListView);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(HomeFragmentTwo.this);

        // getUserConfiguration makes this button visible when the server reports
        // COMMUNICATION_PARENT as Y.
        fabChat = view.findViewById(R.id.fabChat);

        // Opens the chat history with the parent id, institution value, class, division and
        // section. These come from fetchUserMaster, so they are empty strings until it has run.
        fabChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

            // Compares the first visible row with the one from the last callback. Moving from row
            // 4 to row 6 calls slideDown, moving from 6 to 4 calls slideUp, and an equal index
            // calls neither. scrollY is then updated so the next callback compares against this
            // position.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {
                if (scrollY < firstVisibleItem) {
                    Log.e(">>>>", "Scrolling down");
                    HomeActivity.slideDown();
                }
                if (scrollY > firstVisibleItem) {
                    Log.e(">>>>", "Scrolling Up");
                    HomeActivity.slideUp();
                }
                scrollY = firstVisibleItem;
            }
        });
    }

    /**
     * Sorts a copy of commonPojos newest first, copies that order back into the same list object,
     * creates a new adapter and counts unread items. Any exception from the comparator leaves
     * commonPojos in its old order.
     */
    public void getData() {
        List<CommonPojo> sortedData = new ArrayList<>(commonPojos);
        Collections.sort(sortedData, new sortAcc_Date());
        // The listener casts the host to HomeActivity, so downloads requested from a row only work
        // while this fragment is hosted there.
        adapter = new MyCustomAdapter(requireActivity(), new DownloadRequestListener() {
            @Override
            public void onDownloadRequested(MyCustomAdapter.Download download) {
                // Sending the request back to the hosting Activity
                ((HomeActivity) requireActivity()).startFileDownload(download);
            }
        });
        // Clearing and refilling, instead of assigning the sorted copy, keeps the same static list
        // object. Anything that holds commonPojos therefore sees the new order.
        commonPojos.clear();
        commonPojos.addAll(sortedData);
        counter = 0;
        for (CommonPojo commonPojo : sortedData) {
            // Only the text true, in any letter case, counts as unread. Null or any other value is
            // skipped.
            if ("true".equalsIgnoreCase(commonPojo.isNew))
                counter++;
        }
    }

    private void showAlert() {
        try {
            masterList = new ArrayList<UserMaster>();
            DatabaseHandler handler = new DatabaseHandler(requireContext());
            handler.openDataBase();
            Cursor cursor = handler.getUserMaster();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                cursor.moveToNext();
                UserMaster userMaster1 = new UserMaster();
                userMaster1.schoolName = cursor.getString(cursor.getColumnIndexOrThrow("schoolName"));
                userMaster1.schoolLogo = cursor.getString(cursor.getColumnIndexOrThrow("schoolLogo"));
                userMaster1.pId = cursor.getString(cursor.getColumnIndexOrThrow("pId"));
                userMaster1.parentName = cursor.getString(cursor.getColumnIndexOrThrow("parentName"));
                userMaster1.studentName = cursor.getString(cursor.getColumnIndexOrThrow("studentName"));
                userMaster1.className = cursor.getString(cursor.getColumnIndexOrThrow("className"));
                userMaster1.divisionName = cursor.getString(cursor.getColumnIndexOrThrow("divisionName"));
                userMaster1.rollNo = cursor.getString(cursor.getColumnIndexOrThrow("rollNo"));
                userMaster1.UserID = cursor.getString(cursor.getColumnIndexOrThrow("UserID"));
                userMaster1.Pass = cursor.getString(cursor.getColumnIndexOrThrow("Pass"));
                userMaster1.instDbValue = cursor.getString(cursor.getColumnIndexOrThrow("instDbValue"));
                userMaster1.feesDbName = cursor.getString(cursor.getColumnIndexOrThrow("feesDbName"));
                userMaster1.feesEntryType = cursor.getString(cursor.getColumnIndexOrThrow("feesEntryType"));
                userMaster1.admissionType = cursor.getString(cursor.getColumnIndexOrThrow("admissionType"));
                userMaster1.configProp = cursor.getString(cursor.getColumnIndexOrThrow("configProp"));
                userMaster1.localhostProp = cursor.getString(cursor.getColumnIndexOrThrow("localhostProp"));
                userMaster1.sectionName = cursor.getString(cursor.getColumnIndexOrThrow("sectionName"));
                userMaster1.ssoName = cursor.getString(cursor.getColumnIndexOrThrow("ssoName"));
                userMaster1.ssoPass = cursor.getString(cursor.getColumnIndexOrThrow("ssoPass"));
                userMaster1.websiteURL = cursor.getString(cursor.getColumnIndexOrThrow("websiteURL"));
                masterList.add(userMaster1);
            }
        } catch (Exception ignored) {
        }

        AlertDialog.Builder alert_builder = new AlertDialog.Builder(requireContext());
        alert_builder.setMessage("Are your sure you wish to Logout for " + masterList.get(0).studentName + " ?")
                .setCancelable(true);
        alert_builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    DatabaseHandler handler = new DatabaseHandler(requireContext());
                    handler.openDataBase();
                    handler.deleteData(masterList.get(0));
                    Cursor cursor = handler.getUserMaster();
                    MDToast.makeText(requireContext(), "Logged out successfully for " + masterList.get(0).studentName, MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS).show();
                    dialog.dismiss();
                    if (cursor != null) {
                        if (cursor.getCount() != 0) {
                            Intent intent = requireActivity().getIntent();
                            requireActivity().finish();
                            startActivity(intent);
                        } else {
                            PrefUtils.setLogin(requireContext(), false);
                            startActivity(new Intent(requireContext(), LoginActivity.class).putExtra("firstTime", "true"));
                            requireActivity().finish();
                        }
                    } else {
                        PrefUtils.setLogin(requireContext(), false);
                        startActivity(new Intent(requireContext(), LoginActivity.class).putExtra("firstTime", "true"));
                        requireActivity().finish();
                    }
                    handler.close();
                } catch (Exception e) {
                    Log.e("#EXC in logout", e.toString());
                }
            }
        });
        alert_builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alert_builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Switches the shared student id and shows it in a toast. Nothing is reloaded here, so the new
     * id takes effect on the next fetchUserMaster or fetchData.
     */
    @Override
    public void sendData(String studentId) {
        STUDENT_ID = studentId;
        Toast.makeText(getContext(), studentId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the first page: sortedData becomes a sorted copy of commonPojos, and dataItems takes
     * its first PAGING items. With five items dataItems gets three, and with two items it gets
     * both and next becomes 2.
     */
    public void initlist() {

        dataItems = new ArrayList<>();
        sortedData = new ArrayList<>();
        sortedData.addAll(commonPojos);
        Collections.sort(sortedData, new sortAcc_Date());
        for (int i = 0; i < (sortedData.size() < PAGING ? sortedData.size() : PAGING); i++) {
            dataItems.add(sortedData.get(i));
        }
        // next is one past the last loaded index, and 1 when nothing was loaded
        next = Math.max(sortedData.size() < PAGING ? sortedData.size() : PAGING, 1);
    }

    /**
     * Appends up to PAGING more items from sortedData, starting at next. Running past the end
     * makes get throw, which shows the last-record toast and removes the footer. size still holds
     * one past the last item actually added. With seven items and next at 3, the first call adds
     * indices 3 to 5 and sets next to 6. The second adds 6, fails at 7 and sets next to 7. A third
     * call finds dataItems as large as commonPojos and goes to the else branch.
     */
    public void loadMore() {
        int size = next;
        if (dataItems.size() < commonPojos.size()) {
            try {
                for (int i = next; i < next + PAGING; i++) {
                    dataItems.add(sortedData.get(i));
                    size = i + 1;
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), "You have reach to last record", Toast.LENGTH_SHORT).show();
                mainListView.removeFooterView(footerView);
            }
            adapter.notifyDataSetChanged();
            isLoading = false;
            next = size;
        } else {
            Toast.makeText(getContext(), "You have reach to last record", Toast.LENGTH_SHORT).show();
            mainListView.removeFooterView(footerView);
        }
    }


    /**
     * Reads the user-master row for STUDENT_ID into master and into the fields this class later
     * sends to the server. If several rows match, each pass overwrites the last, so the final row
     * wins. It then starts the configuration request, which needs FEES_DB, INSTDBVALUE, PID,
     * CLASS_NAME and DIV_NAME to be set first. With no matching row those fields keep their
     * previous values.
     */
    private void fetchUserMaster() {
        try {
            handler = new DatabaseHandler(getContext());
            handler.openDataBase();
            Log.e("student id2", "" + STUDENT_ID);
            Cursor cursor = handler.getUserMasterSpecific(STUDENT_ID);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    master = new UserMaster();
                    master.schoolName = cursor.getString(cursor.getColumnIndexOrThrow("schoolName"));
                    master.schoolLogo = cursor.getString(cursor.getColumnIndexOrThrow("schoolLogo"));
                    master.pId = cursor.getString(cursor.getColumnIndexOrThrow("pId"));
                    master.parentName = cursor.getString(cursor.getColumnIndexOrThrow("parentName"));
                    master.studentName = cursor.getString(cursor.getColumnIndexOrThrow("studentName"));
                    master.className = cursor.getString(cursor.getColumnIndexOrThrow("className"));
                    master.divisionName = cursor.getString(cursor.getColumnIndexOrThrow("divisionName"));
                    master.rollNo = cursor.getString(cursor.getColumnIndexOrThrow("rollNo"));
                    master.UserID = cursor.getString(cursor.getColumnIndexOrThrow("UserID"));
                    master.Pass = cursor.getString(cursor.getColumnIndexOrThrow("Pass"));
                    INSTDBVALUE = cursor.getString(cursor.getColumnIndexOrThrow("instDbValue"));
                    master.feesDbName = cursor.getString(cursor.getColumnIndexOrThrow("feesDbName"));
                    master.feesEntryType = cursor.getString(cursor.getColumnIndexOrThrow("feesEntryType"));
                    master.admissionType = cursor.getString(cursor.getColumnIndexOrThrow("admissionType"));
                    master.configProp = cursor.getString(cursor.getColumnIndexOrThrow("configProp"));
                    master.localhostProp = cursor.getString(cursor.getColumnIndexOrThrow("localhostProp"));
                    master.sectionName = cursor.getString(cursor.getColumnIndexOrThrow("sectionName"));
                    master.ssoName = cursor.getString(cursor.getColumnIndexOrThrow("ssoName"));
                    master.ssoPass = cursor.getString(cursor.getColumnIndexOrThrow("ssoPass"));
                    master.gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));
                    master.profilePhoto = cursor.getString(cursor.getColumnIndexOrThrow("profilePhoto"));
                    master.websiteURL = cursor.getString(cursor.getColumnIndexOrThrow("websiteURL"));
                    master.isFeesTC = cursor.getString(cursor.getColumnIndexOrThrow("isFeesTC"));

                    CLASS_NAME = cursor.getString(cursor.getColumnIndexOrThrow("className"));
                    DIV_NAME = cursor.getString(cursor.getColumnIndexOrThrow("divisionName"));
                    INSTDBVALUE = cursor.getString(cursor.getColumnIndexOrThrow("instDbValue"));
                    SECTION_NAME = cursor.getString(cursor.getColumnIndexOrThrow("sectionName"));
                    FEES_DB = cursor.getString(cursor.getColumnIndexOrThrow("feesDbName"));

                    // callLoginAPI sends USER_ID and PASSWORD, which is why onRefresh calls this
                    // method first to pick up the current student's credentials.
                    USER_ID = master.UserID;
                    PID = master.pId;
                    PASSWORD = master.Pass;
                } while (cursor.moveToNext());
            }
            handler.close();
            getUserConfiguration();
        } catch (Exception e) {
            Log.e("#EXC e", e.toString());
            handler.close();
        }
    }

    /**
     * Static so the activity can refilter without a fragment reference. Any exception, such as the
     * adapter not existing yet, is swallowed.
     */
    public static void FilterChanged(String filterValue) {
        try {
            adapter.filterData(filterValue);
        } catch (Exception e) {
        }
    }

    /**
     * The spinner stops at once, and the outcome is shown only through the toasts after the login
     * response. Without a connection nothing is requested and a no-internet toast is shown.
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
     * Re-sends the stored credentials with device data, the last moment id for this PID and
     * lastFetchDate, so the server can return items newer than the last fetch. A status of
     * success, matched ignoring case, hands the body to ProcessLoginDATA. Any other status shows
     * resultMsg, and a null body or a network failure shows the generic error.
     */
    private void callLoginAPI(final boolean showProgressBar) {
        try {
            // The progress dialog exists only when requested, and both callbacks dismiss it under
            // the same flag.
            if (showProgressBar) {
                dialog = new ProgressDialog(requireContext());
                dialog.setMessage(getString(R.string.refresh_msg_please_wait));
                dialog.setCancelable(false);
                dialog.show();
            }
            final LoginRequest request = new LoginRequest();
            request.userName = USER_ID;
            request.password = PASSWORD;
            request.deviceKey = PrefUtils.getDeviceToken(getContext());
            request.deviceType = Functions.getDeviceModel(getContext());
            request.appVersion = Functions.getVersionName(getContext());
            request.albumId = PrefUtils.getMomentId(getContext(), PID);
            request.lastFetchDate = PrefUtils.getLastFetchDate(getContext());
            // Marks this as a repeat login rather than the first one for the account.
            request.firstCall = "N";
            RestClient.get().doLogin(request).enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    // The parent may have left the screen while this ran; then there is nothing to show.
                    if (!isAdded())
                        return;
                    if (showProgressBar)
                        dialog.dismiss();
                    if (response.body() != null) {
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
                    if (!isAdded())
                        return;
                    if (showProgressBar)
                        dialog.dismiss();
                    MDToast.makeText(getContext(), getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
        }
    }

    /**
     * Writes one login response into the database off the main thread: the user-master row, the
     * four item lists, and the deletions, which are reported back to the server. On the main
     * thread it then shows a toast, checks the store version and reloads the feed. An exception
     * anywhere inside is logged, and the response is still returned, so onPostExecute always runs.
     */
    public class ProcessLoginDATA extends AsyncTask<LoginResponse, Void, LoginResponse> {
        /**
         * Set as soon as any of the four lists has an entry, whether or not the save then stores
         * anything.
         */
        boolean anyNewMessageFound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected LoginResponse doInBackground(LoginResponse... arg) {
            LoginResponse loginResponse = arg[0];
            try {
                DatabaseHandler handler = new DatabaseHandler(getContext());
                handler.openDataBase();
                boolean isUpdated = false;
                // Every feature flag comes from the first entry of featureMap.features. An empty
                // list throws here, and the catch then skips all later saves and deletions. A null
                // or empty rfOrgId is stored as the empty string.
                handler.updateUserMaster(loginResponse.pId, loginResponse.admissionNo, loginResponse.schoolName, loginResponse.schoolLogo, loginResponse.parentName, loginResponse.studentName, loginResponse.className, loginResponse.divisionName, loginResponse.rollNo, loginResponse.instDbValue, loginResponse.feesDbName, loginResponse.feesEntryType, loginResponse.configProp, loginResponse.localhostProp, loginResponse.admissionType, loginResponse.sectionName, loginResponse.ssoName, loginResponse.ssoPass, loginResponse.gender, loginResponse.profilePhoto, loginResponse.websiteURL, loginResponse.featureMap.features.get(0).ADD_CHILD, loginResponse.featureMap.features.get(0).PERSONAL_INFO, loginResponse.featureMap.features.get(0).EVENT_CAL, loginResponse.featureMap.features.get(0).PROGRESS_REPORT, loginResponse.featureMap.features.get(0).PAY_FEES, loginResponse.featureMap.features.get(0).TRANSPORT, loginResponse.featureMap.features.get(0).ATTENDANCE, loginResponse.featureMap.features.get(0).LOGOUT, loginResponse.featureMap.features.get(0).CONTACT_US, loginResponse.rfOrgId != null && !loginResponse.rfOrgId.equalsIgnoreCase("") ? loginResponse.rfOrgId : "", loginResponse.featureMap.features.get(0).PARENT_EDIT_PROFILE);
                for (int i = 0; i < loginResponse.ALERT.size(); i++) {
                    anyNewMessageFound = true;
                    Alert alert = loginResponse.ALERT.get(i);
                    String attachments = "";
                    // Each attachment is encoded as @type#name#location~size and appended. Two
                    // files give @t1#n1#l1~s1@t2#n2#l2~s2, and no attachments give the empty
                    // string with a count of 0.
                    for (int j = 0; j < alert.attachments.size(); j++) {
                        attachments = attachments + "@" + alert.attachments.get(j).fileType + "#" +
                                alert.attachments.get(j).fileName + "#" +
                                alert.attachments.get(j).fileLocation + "~" + alert.attachments.get(j).fileSize;
                    }

                    // A nonzero result from any save marks the batch as updated, which later moves
                    // lastFetchDate forward.
                    if (handler.saveAlert(loginResponse.pId, loginResponse.instDbValue, alert.alertTransId,
                            alert.alertMessage, alert.sentDate, alert.sentBy, alert.alertTransId,
                            "" + alert.attachments.size(), attachments, alert.sentByID, alert.startDate, alert.expiryDate) != 0) {
                        isUpdated = true;
                    }
                }

                for (int i = 0; i < loginResponse.CIRCULAR.size(); i++) {
                    anyNewMessageFound = true;
                    Circular circular = loginResponse.CIRCULAR.get(i);
                    String attachments = "";
                    for (int j = 0; j < circular.attachments.size(); j++) {
                        attachments = attachments + "@" + circular.attachments.get(j).fileType + "#" +
                                circular.attachments.get(j).fileName + "#" +
                                circular.attachments.get(j).filePath + "~" + circular.attachments.get(j).fileSize;
                    }


                    // Circulars are saved with the shorter @name#path encoding, without type or
                    // size. Two files give @n1#p1@n2#p2.
                    String atchments = "";
                    for (int j = 0; j < circular.attachments.size(); j++) {
                        atchments = atchments + "@" + circular.attachments.get(j).fileName + "#" +
                                circular.attachments.get(j).filePath;
                    }
                    if (handler.saveCircular(loginResponse.pId, loginResponse.instDbValue,
                            circular.circularTransId, circular.subject, circular.description,
                            circular.sentDate, circular.senderName, "" + circular.attachments.size(),
                            atchments, circular.sentByID, circular.startDate, circular.expiryDate) != 0) {
                        isUpdated = true;
                    }
                }

                for (int i = 0; i < loginResponse.CLASSWORK.size(); i++) {
                    anyNewMessageFound = true;
                    ClassWork classWork = loginResponse.CLASSWORK.get(i);
                    String attachments = "";
                    for (int j = 0; j < classWork.attachments.size(); j++) {
                        attachments = attachments + "@" + classWork.attachments.get(j).fileType + "#" +
                                classWork.attachments.get(j).fileName + "#" +
                                classWork.attachments.get(j).filePath + "~" + classWork.attachments.get(j).fileSize;
                    }

                    // Submitted files use the same @name#path form as circulars, and an empty list
                    // stores the empty string.
                    String submitedFile = "";
                    for (int j = 0; j < classWork.submitedFile.size(); j++) {
                        submitedFile = submitedFile + "@" + classWork.submitedFile.get(j).fileName + "#" +
                                classWork.submitedFile.get(j).filePath;
                    }

                    if (handler.saveClassWork(loginResponse.pId, loginResponse.instDbValue,
                            classWork.classWorkTransId, classWork.classWorkType, classWork.classWorkDate,
                            classWork.subject, classWork.description, classWork.sentDate, classWork.senderName,
                            "" + classWork.attachments.size(), attachments, classWork.hwSubmitAllowed,
                            classWork.homeworkId, classWork.submitStatus, submitedFile,
                            classWork.examStartDate, classWork.examStartTimeHour, classWork.examStartTimeMinute,
                            classWork.examEndDate, classWork.examEndTimeHour, classWork.examEndTimeMinute,
                            classWork.examMaxMarks, classWork.sentByID, classWork.startDate, classWork.expiryDate) != 0) {
                        isUpdated = true;
                    }
                }

                for (int i = 0; i < loginResponse.MOMENTS.size(); i++) {
                    anyNewMessageFound = true;
                    Moment moment = loginResponse.MOMENTS.get(i);
                    String photos = "";
                    // Photos are encoded as @type#imageName#imageLoc~size, in the same layout as
                    // alert attachments.
                    for (int j = 0; j < moment.photos.size(); j++) {
                        photos = photos + "@" + moment.photos.get(j).fileType + "#" +
                                moment.photos.get(j).imageName + "#" +
                                moment.photos.get(j).imageLoc + "~" + moment.photos.get(j).fileSize;
                    }

                    if (handler.saveMoment(loginResponse.pId, loginResponse.instDbValue,
                            moment.albumId, moment.albumTitle, moment.albumDesc, moment.imageName, moment.imageLoc,
                            moment.sentDate, moment.sentBy, "" + moment.photos.size(), photos, moment.sentByID,
                            moment.startDate, moment.expiryDate) != 0) {
                        isUpdated = true;
                    }
                }
                // For each list of deleted ids, the rows are removed locally, the ids are joined
                // with commas, and the joined list is sent to the server. Ids 12 and 15 build
                // 12,15, with a trailing comma, and the substring below drops that comma to leave
                // 12,15.
                String oldMessageID = "";
                for (int k = 0; k < loginResponse.ALERT_DELETE.size(); k++) {
                    String oldID = loginResponse.ALERT_DELETE.get(k);
                    oldMessageID = oldMessageID + oldID + ",";
                    handler.deleteAlert(oldID);
                }
                // With no deleted id the string is never reassigned, so this block runs only when
                // at least one deletion was applied.
                if (oldMessageID != "") {
                    Log.e("old message id", "" + oldMessageID);
                    oldMessageID = oldMessageID.substring(0, oldMessageID.length() - 1);
                    Log.e("new message id", "" + oldMessageID);
                    Cursor cursor = handler.getUserMaster();
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            String pid = cursor.getString(cursor.getColumnIndexOrThrow("pId"));
                            String instDBValue = cursor.getString(cursor.getColumnIndexOrThrow("instDbValue"));
                            // The list is sent once for every row in the user master, not only for
                            // the current student. Each account's pid and institution value goes
                            // with its own request.
                            deleteMessageFromServer(oldMessageID, "alert", Functions.getPID(pid), instDBValue);

                        } while (cursor.moveToNext());
                    }
                }
                oldMessageID = "";
                for (int k = 0; k < loginResponse.CLASSWORK_DELETE.size(); k++) {
                    String oldID = loginResponse.CLASSWORK_DELETE.get(k);
                    oldMessageID = oldMessageID + oldID + ",";
                    handler.deleteClassWork(oldID);
                }
                if (oldMessageID != "") {
                    Log.e("old message id", "" + oldMessageID);
                    oldMessageID = oldMessageID.substring(0, oldMessageID.length() - 1);
                    Log.e("new message id", "" + oldMessageID);
                    Cursor cursor = handler.getUserMaster();
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            String pid = cursor.getString(cursor.getColumnIndexOrThrow("pId"));
                            String instDBValue = cursor.getString(cursor.getColumnIndexOrThrow("instDbValue"));
                            deleteMessageFromServer(oldMessageID, "classwork", Functions.getPID(pid), instDBValue);

                        } while (cursor.moveToNext());
                    }
                }
                oldMessageID = "";
                for (int k = 0; k < loginResponse.CIRCULAR_DELETE.size(); k++) {
                    String oldID = loginResponse.CIRCULAR_DELETE.get(k);
                    oldMessageID = oldMessageID + oldID + ",";
                    handler.deleteCircular(oldID);
                }
                if (oldMessageID != "") {
                    Log.e("old message id", "" + oldMessageID);
                    oldMessageID = oldMessageID.substring(0, oldMessageID.length() - 1);
                    Log.e("new message id", "" + oldMessageID);
                    Cursor cursor = handler.getUserMaster();
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            String pid = cursor.getString(cursor.getColumnIndexOrThrow("pId"));
                            String instDBValue = cursor.getString(cursor.getColumnIndexOrThrow("instDbValue"));
                            // Each list sends its own type tag, and their letter case differs:
                            // alert, classwork, CIRCULAR and MOMENT.
                            deleteMessageFromServer(oldMessageID, "CIRCULAR", Functions.getPID(pid), instDBValue);

                        } while (cursor.moveToNext());
                    }
                }
                oldMessageID = "";
                for (int k = 0; k < loginResponse.MOMENTS_DELETE.size(); k++) {
                    String oldID = loginResponse.MOMENTS_DELETE.get(k);
                    oldMessageID = oldMessageID + oldID + ",";
                    handler.deleteMoment(oldID);
                }
                if (oldMessageID != "") {
                    Log.e("old message id", "" + oldMessageID);
                    oldMessageID = oldMessageID.substring(0, oldMessageID.length() - 1);
                    Log.e("new message id", "" + oldMessageID);
                    Cursor cursor = handler.getUserMaster();
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            String pid = cursor.getString(cursor.getColumnIndexOrThrow("pId"));
                            String instDBValue = cursor.getString(cursor.getColumnIndexOrThrow("instDbValue"));
                            deleteMessageFromServer(oldMessageID, "MOMENT", Functions.getPID(pid), instDBValue);

                        } while (cursor.moveToNext());
                    }
                }

                // lastFetchDate moves forward only when some save stored something. With no
                // changes, the next request sends the same date again.
                if (isUpdated) {
                    PrefUtils.setLastFetchDate(getContext());
                }
                handler.close();
                return loginResponse;
            } catch (Exception e) {
                Log.e("EXC", e.toString());
            }
            return loginResponse;
        }

        /**
         * The toast reports whether any list had entries, not how many rows were stored.
         */
        @Override
        protected void onPostExecute(LoginResponse loginResponse) {
            super.onPostExecute(loginResponse);
            if (!isAdded())
                return;
            if (anyNewMessageFound) {
                MDToast.makeText(getContext(), "Some new messages received", MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS).show();
            } else {
                MDToast.makeText(getContext(), "No New Message received", MDToast.LENGTH_SHORT, MDToast.TYPE_INFO).show();
            }
            try {
                // A missing or non-numeric playStoreAppVersion leaves the previous
                // SERVER_APP_VERSION in place.
                SERVER_APP_VERSION = Double.valueOf(loginResponse.playStoreAppVersion);
            } catch (Exception e) {
            }
            checkUpdate();
            // Reloads the feed from the database so the new and deleted items show up in a fresh
            // adapter.
            new ProcessDATA().execute();
        }
    }

    /**
     * Orders items newest first by parsing sentDate with the pattern dd-MM-yyyy HH:mm:ss.
     * Comparing o2 to o1 reverses the natural order, so a later time sorts ahead of an earlier
     * one. A null or unparsable sentDate sorts after every readable one.
     */
    public class sortAcc_Date implements Comparator<CommonPojo> {
        /**
         * A new formatter is created with each comparator, and initlist and getData create a new
         * comparator for every sort.
         */
        DateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);

        @Override
        public int compare(CommonPojo o1, CommonPojo o2) {
            try {
                return f.parse(o2.sentDate).compareTo(f.parse(o1.sentDate));
            } catch (Exception e) {
                return Boolean.compare(readable(o2), readable(o1));
            }
        }

        /** Whether the item's sentDate parses; one that does not sorts after every one that does. */
        private boolean readable(CommonPojo p) {
            try {
                f.parse(p.sentDate);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Compares the store version from the login response with this package's versionName parsed as
     * a double. For example, a server value of 1.2 against a local 1.1 shows the update prompt,
     * while equal values do not.
     */
    public void checkUpdate() {
        try {
            PackageInfo pinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            double appVersion = Double.valueOf(pinfo.versionName);
            if (SERVER_APP_VERSION > appVersion) {
                showUpdateDialog("We have resolved some important Issues. Please Update your App before using further");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled and has only the update button, so it stays until the user
     * opens the store. The button tries the market scheme first and falls back to the store's web
     * page when no app can handle it.
     */
    private void showUpdateDialog(final String message) {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle("New Update Available!");
        builder.setMessage(message);
        builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                final String appPackageName = getContext().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        final android.app.AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Requests this student's configuration with FEES_DB, INSTDBVALUE, the PID converted by
     * Functions.getPID, class and division, and the scope ALL. It can only make the chat button
     * visible, never hide it. A null body or a failed call leaves the button as it is.
     */
    private void getUserConfiguration() {
        try {
            RestClient.getHDFC().getUserConfiguration(FEES_DB, INSTDBVALUE, Functions.getPID(PID), CLASS_NAME, DIV_NAME, "ALL").enqueue(new Callback<UserConfigResponse>() {
                @Override
                public void onResponse(Call<UserConfigResponse> call, Response<UserConfigResponse> response) {

                    if (response.body() != null) {
                        // Y is matched ignoring case. A null result or a null COMMUNICATION_PARENT
                        // throws inside the callback.
                        if (response.body().result.COMMUNICATION_PARENT.equalsIgnoreCase("Y")) {
                            fabChat.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserConfigResponse> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            Log.e("FeesHome", "getUserConfiguration_error", e);
            Log.e("FeesHome", e.toString());
        }
    }

    /**
     * Reports locally deleted ids for one account and type. A successful reply is ignored and
     * failures are only logged. The pid it receives is passed through Functions.getPID again
     * before sending.
     */
    private void deleteMessageFromServer(String message, String type, String PID, String instDBValue) {
        try {
            RestClient.get5().deleteMessageFromServer(instDBValue, Functions.getPID(PID), type, message).enqueue(new Callback<DeleteMessageResponse>() {
                @Override
                public void onResponse(Call<DeleteMessageResponse> call, Response<DeleteMessageResponse> response) {
                }

                @Override
                public void onFailure(Call<DeleteMessageResponse> call, Throwable t) {
                    Log.e("delete res ==", "" + t.toString());
                }
            });
        } catch (Exception e) {
            Log.e("delete res ==", "" + e.toString());
        }
    }
}
