/*
 * Shows one student's feed of alerts, circulars, classwork and moments in a single list, newest
 * first. Items come from the local database, loaded off the main thread by ProcessDATA. A
 * pull-to-refresh logs in again with the stored credentials. ProcessLoginDATA then writes the
 * returned items, deletions and profile data into the database and runs ProcessDATA again.
 * Student, institute, class, division and section values live in static fields that the load, chat
 * and configuration calls all read. fetchUserMaster has to fill them before getUserConfiguration
 * or a login request uses them.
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
import com.garritia.schoolconnect.firebasepush.SCFirebaseInstanceIDService;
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

public class HomeFragment extends Fragment  implements SwipeRefreshLayout.OnRefreshListener
{
      /**
       * Static, so every instance shares it, and each call to newInstance overwrites it for all of
       * them. It keys every database query and is passed on to the adapter. It stays empty until
       * newInstance is called.
       */
      private static String STUDENT_ID ="";
      /**
       * Together with the next three statics, this is filled from the user-master row in
       * fetchUserMaster. The chat intent, the adapter and getUserConfiguration read them
       * afterwards. Until that has run, they hold empty strings.
       */
      private static String INSTDBVALUE ="";
      private static String SECTION_NAME="";
      private static String CLASS_NAME="";
      private static String DIV_NAME="";
    /**
     * Index of the first visible list row at the previous scroll callback. The scroll listener
     * compares against it to tell which way the list is moving.
     */
    int scrollY;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Static, so FilterChanged can reach it without an instance. It is null until getData first
     * runs after a ProcessDATA load. Calls made before then throw, and their callers catch the
     * exception.
     */
    static MyCustomAdapter adapter;
    ArrayList<UserMaster> masterList;
    UserMaster master;
    ListView mainListView;
    DatabaseHandler handler;

    boolean isContextAvilable=false;

    /**
     * The merged feed of all four item types for the current student. fetchData rebuilds it from
     * the database, and getData reorders it in place, newest first.
     */
    static ArrayList<CommonPojo> commonPojos;

    boolean isLoading=false;
    /**
     * Page size for initlist and loadMore: each page adds up to three sorted items to dataItems.
     */
    int PAGING=3;

    /**
     * Index in sortedData of the next item loadMore will append. initlist sets it to one past the
     * last item it copied.
     */
    int next;
    ArrayList<CommonPojo> dataItems;
    ArrayList<CommonPojo> sortedData;

    View footerView;
    String USER_ID ="";
    String PID ="";
    String FEES_DB ="";
    FloatingActionButton fabChat;

    String PASSWORD ="";
    /**
     * Number of items whose isNew is "true", counted in getData. fetchData and setUserVisibleHint
     * reset it to zero.
     */
    int counter=0;
    /**
     * Version reported by the server after a login, parsed as a double. It starts at zero, so
     * checkUpdate shows no dialog until a parseable server value arrives.
     */
    double SERVER_APP_VERSION=0D;

    /**
     * Attaches an empty argument bundle and stores the student id in the static field rather than
     * in the bundle. As a result, the id is not restored from the arguments when the fragment is
     * recreated.
     */
    public static HomeFragment newInstance(String stuID)
    {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        STUDENT_ID=stuID;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The order is needed: init must bind the list view before ProcessDATA's onPostExecute
        // sets an adapter on it. fetchUserMaster fills the static student fields before the
        // background load and the configuration call read them.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        init(view);
        fetchUserMaster();
        new ProcessDATA().execute();

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only runs when the fragment is already attached and visible and the pager reports it as
        // shown to the user.
        if (isVisible() && isVisibleToUser) {
            try{
                counter=0;
                // Seeing the feed counts as reading it. The activity's new badge is hidden, every
                // stored item's new tag is cleared in the database, and the counter goes back to
                // zero.
                HomeActivity.txtNewTag1.setVisibility(View.GONE);
                DatabaseHandler handler=new DatabaseHandler(getContext());
                handler.openDataBase();
                handler.updateAllNewTags();
                handler.close();
                Log.e("HomeFragment1 onPause","updateAllNewTags");
                // Reapplies the activity's current filter so the redrawn rows match it. If no
                // adapter exists yet, the exception is logged and nothing else changes.
                adapter.filterData(HomeActivity.filterValue);
                adapter.notifyDataSetChanged();
            }catch (Exception exc)
            {
                Log.e("Exc onPause",exc.toString());
            }

        }
    }

    /**
     * Reads all four item tables for STUDENT_ID and maps each row into a CommonPojo tagged with
     * its DATA_TYPE. The result is one unsorted list: alerts, then circulars, classwork and
     * moments. Types share fields such as sentDate, isNew, isDeleted, isExpired, startDate and
     * expiryDate, so the adapter and the date sort can treat them alike. A missing column throws
     * from getColumnIndexOrThrow. The exception is logged, and the list keeps whatever rows were
     * added before the failure.
     */
    private void fetchData() {
        try {
            counter=0;
            commonPojos = new ArrayList<>();
            DatabaseHandler handler = new DatabaseHandler(getContext());
            CommonPojo pojo;
            // A null cursor or an empty table skips that type; the list is still built from the
            // other tables.
            Cursor cursor = handler.getAlert(STUDENT_ID);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do
                {
                    pojo = new CommonPojo();
                    pojo.DataType = DATA_TYPE.ALERT;
                    pojo.alertUniqeId = cursor.getInt(cursor.getColumnIndexOrThrow("alertUniqeId"));
                    pojo.alertTransId = cursor.getString(cursor.getColumnIndexOrThrow("alertTransId"));
                    pojo.alertMessage = cursor.getString(cursor.getColumnIndexOrThrow("alertMessage"));
                    pojo.sentDate = cursor.getString(cursor.getColumnIndexOrThrow("sentDate"));
                    pojo.sentBy = cursor.getString(cursor.getColumnIndexOrThrow("sentBy"));
                    pojo.attachmentCount = cursor.getString(cursor.getColumnIndexOrThrow("attachmentCount"));
                    pojo.attachments = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
                    pojo.isNew = cursor.getString(cursor.getColumnIndexOrThrow("isNew"));
                    pojo.isDeleted = cursor.getString(cursor.getColumnIndexOrThrow("isDeleted"));
                    pojo.sentByID = cursor.getString(cursor.getColumnIndexOrThrow("sendById"));
                    pojo.isExpired = cursor.getString(cursor.getColumnIndexOrThrow("isExpired"));
                    pojo.startDate = cursor.getString(cursor.getColumnIndexOrThrow("startDate"));
                    pojo.expiryDate = cursor.getString(cursor.getColumnIndexOrThrow("expiryDate"));

                    commonPojos.add(pojo);
                } while (cursor.moveToNext());
            }
            // The cursor variable is reused for each table in turn, so every block must finish
            // reading its rows before the next query replaces it.
            cursor = handler.getCircular(STUDENT_ID);
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                do
                {
                    pojo = new CommonPojo();
                    pojo.DataType = DATA_TYPE.CIRCULAR;
                    pojo.CircularUniqeId = cursor.getInt(cursor.getColumnIndexOrThrow("CircularUniqeId"));
                    pojo.circularTransId = cursor.getString(cursor.getColumnIndexOrThrow("circularTransId"));
                    pojo.subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"));
                    pojo.description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                    pojo.sentDate = cursor.getString(cursor.getColumnIndexOrThrow("sentDate"));
                    pojo.senderName = cursor.getString(cursor.getColumnIndexOrThrow("senderName"));
                    pojo.attachmentCount = cursor.getString(cursor.getColumnIndexOrThrow("attachmentCount"));
                    pojo.attachments = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
                    pojo.isNew = cursor.getString(cursor.getColumnIndexOrThrow("isNew"));
                    pojo.isDeleted = cursor.getString(cursor.getColumnIndexOrThrow("isDeleted"));
                    pojo.sentByID = cursor.getString(cursor.getColumnIndexOrThrow("sendById"));
                    pojo.isExpired = cursor.getString(cursor.getColumnIndexOrThrow("isExpired"));
                    pojo.startDate = cursor.getString(cursor.getColumnIndexOrThrow("startDate"));
                    pojo.expiryDate = cursor.getString(cursor.getColumnIndexOrThrow("expiryDate"));
                    commonPojos.add(pojo);
                } while (cursor.moveToNext());
            }
            cursor = handler.getClasswork(STUDENT_ID);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    pojo = new CommonPojo();
                    pojo.DataType = DATA_TYPE.CLASSWORK;
                    pojo.classWorkTransId = cursor.getInt(cursor.getColumnIndexOrThrow("classWorkTransId"));
                    pojo.classWorkType = cursor.getString(cursor.getColumnIndexOrThrow("classWorkType"));
                    pojo.classWorkDate = cursor.getString(cursor.getColumnIndexOrThrow("classWorkDate"));
                    pojo.subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"));
                    pojo.description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                    pojo.sentDate = cursor.getString(cursor.getColumnIndexOrThrow("sentDate"));
                    pojo.senderName = cursor.getString(cursor.getColumnIndexOrThrow("senderName"));
                    pojo.attachmentCount = cursor.getString(cursor.getColumnIndexOrThrow("attachmentCount"));
                    pojo.attachments = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
                    pojo.isNew = cursor.getString(cursor.getColumnIndexOrThrow("isNew"));
                    pojo.hwSubmitAllowed = cursor.getString(cursor.getColumnIndexOrThrow("hwSubmitAllowed"));
                    pojo.homeworkId = cursor.getString(cursor.getColumnIndexOrThrow("homeworkId"));
                    pojo.submitStatus = cursor.getString(cursor.getColumnIndexOrThrow("submitStatus"));
                    pojo.submitedFile = cursor.getString(cursor.getColumnIndexOrThrow("submitedFile"));
                    pojo.examStartDate = cursor.getString(cursor.getColumnIndexOrThrow("examStartDate"));
                    pojo.examStartTimeHour = cursor.getString(cursor.getColumnIndexOrThrow("examStartTimeHour"));
                    pojo.examStartTimeMinute = cursor.getString(cursor.getColumnIndexOrThrow("examStartTimeMinute"));
                    pojo.examEndDate = cursor.getString(cursor.getColumnIndexOrThrow("examEndDate"));
                    pojo.examEndTimeHour = cursor.getString(cursor.getColumnIndexOrThrow("examEndTimeHour"));
                    pojo.examEndTimeMinute = cursor.getString(cursor.getColumnIndexOrThrow("examEndTimeMinute"));
                    pojo.examMaxMarks = cursor.getString(cursor.getColumnIndexOrThrow("examMaxMarks"));
                    pojo.isDeleted = cursor.getString(cursor.getColumnIndexOrThrow("isDeleted"));
                    pojo.sentByID = cursor.getString(cursor.getColumnIndexOrThrow("sendById"));
                    pojo.isExpired = cursor.getString(cursor.getColumnIndexOrThrow("isExpired"));
                    pojo.startDate = cursor.getString(cursor.getColumnIndexOrThrow("startDate"));
                    pojo.expiryDate = cursor.getString(cursor.getColumnIndexOrThrow("expiryDate"));
                    commonPojos.add(pojo);
                } while (cursor.moveToNext());
            }
            cursor = handler.getMoment(STUDENT_ID);
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                do {
                    pojo = new CommonPojo();
                    pojo.DataType = DATA_TYPE.MOMENT;
                    pojo.MomentUniqeId = cursor.getInt(cursor.getColumnIndexOrThrow("MomentUniqeId"));
                    pojo.albumId = cursor.getString(cursor.getColumnIndexOrThrow("albumId"));
                    pojo.albumTitle = cursor.getString(cursor.getColumnIndexOrThrow("albumTitle"));
                    pojo.albumDesc = cursor.getString(cursor.getColumnIndexOrThrow("albumDesc"));
                    pojo.imageName = cursor.getString(cursor.getColumnIndexOrThrow("imageName"));
                    pojo.imageLoc = cursor.getString(cursor.getColumnIndexOrThrow("imageLoc"));
                    pojo.sentBy = cursor.getString(cursor.getColumnIndexOrThrow("sentBy"));
                    pojo.sentDate = cursor.getString(cursor.getColumnIndexOrThrow("sentDate"));
                    pojo.photosCount = cursor.getString(cursor.getColumnIndexOrThrow("photosCount"));
                    pojo.photos= cursor.getString(cursor.getColumnIndexOrThrow("photos"));
                    pojo.isNew= cursor.getString(cursor.getColumnIndexOrThrow("isNew"));
                    pojo.isDeleted= cursor.getString(cursor.getColumnIndexOrThrow("isDeleted"));
                    pojo.isExpired= cursor.getString(cursor.getColumnIndexOrThrow("isExpired"));
                    pojo.sentByID= cursor.getString(cursor.getColumnIndexOrThrow("sendById"));
                    pojo.startDate= cursor.getString(cursor.getColumnIndexOrThrow("startDate"));
                    pojo.expiryDate= cursor.getString(cursor.getColumnIndexOrThrow("expiryDate"));
                    commonPojos.add(pojo);
                } while (cursor.moveToNext());
            }
            // The local handler is closed here. The catch branch instead closes the field handler
            // that fetchUserMaster opened.
            handler.close();
        } catch (Exception e) {
            Log.e("#EXC Fetch Main Data",e.toString());
            handler.close();
        }

    }

    private void init(View view)
    {
        // Inflated once with no parent so it can be added to and removed from the list as a
        // footer. loadMore removes it when the last page has been reached.
        footerView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loadmore_footer, null, false);

        mainListView = (ListView) view.findViewById(R.id.mainListView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        fabChat=(FloatingActionButton)view.findViewById(R.id.fabChat);
        fabChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Log.e("pid",PID);
                Log.e("Section name",SECTION_NAME);
                Intent intent=new Intent(getContext(),ChatHistoryActivity.class);
                intent.putExtra("pid",PID);
                intent.putExtra("instadb",INSTDBVALUE);
                intent.putExtra("class",CLASS_NAME);
                intent.putExtra("div",DIV_NAME);
                intent.putExtra("section",SECTION_NAME);
                startActivity(intent);
            }
        });

        // Drives the activity's bottom bar from scroll direction, using only the first visible
        // index. For example, with scrollY at 4 and firstVisibleItem at 6, the bar slides down and
        // scrollY becomes 6. If the index is unchanged, neither branch runs.
        mainListView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                    // Hide or show the bottom bar depending on the scroll direction
                    if(scrollY < firstVisibleItem)
                    {
                        Log.e(">>>>","Scrolling down");
                        HomeActivity.slideDown();
                    }
                    // Moving back up past earlier rows slides the bar into view again.
                    if(scrollY > firstVisibleItem)
                    {
                        Log.e(">>>>","Scrolling Up");
                        HomeActivity.slideUp();
                    }
                    scrollY = firstVisibleItem;


            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }

    /**
     * Confirms and performs logout for the current student. It first reloads that student's
     * user-master row into masterList and the credential fields, so the dialog can name the
     * student and the delete call has the full record. Errors while reading are ignored, and the
     * dialog is still built from masterList's first entry.
     */
    private void showAlert() {
        try {

            masterList = new ArrayList<UserMaster>();
            DatabaseHandler handler;
            handler = new DatabaseHandler(requireContext());
            handler.openDataBase();
            Log.e("student id1", STUDENT_ID+"");
            Cursor cursor=handler.getUserMasterSpecific(STUDENT_ID);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                UserMaster master = new UserMaster();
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
                master.instDbValue = cursor.getString(cursor.getColumnIndexOrThrow("instDbValue"));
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

                // Copies the stored credentials and parent id into the fields that callLoginAPI
                // and the chat button read.
                USER_ID = master.UserID;
                PASSWORD = master.Pass;
                PID = master.pId;
                masterList.add(master);
            }

        } catch (Exception e) {
        }

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(requireContext());
        // Builds the confirmation text from the student's name. Both buttons are set below before
        // the dialog is created.
        builder.setMessage("Are your sure you wish to Logout for " + masterList.get(0).studentName + " ?")
                .setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                try {
                    DatabaseHandler handler = new DatabaseHandler(requireContext());
                    handler.openDataBase();
                    // Removes this student's record. The remaining user-master rows then decide
                    // where the app goes next.
                    handler.deleteData(masterList.get(0));
                    Cursor cursor = handler.getUserMaster();
                    MDToast.makeText(requireContext(), "Logged out successfully for " + masterList.get(0).studentName,
                            MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS).show();
                    dialog.dismiss();
                    // When no student is left, the login flag is cleared and the login screen
                    // opens with firstTime set. The host activity is finished so back navigation
                    // cannot return to the feed.
                    if (cursor == null || cursor.getCount() == 0) {
                        PrefUtils.setLogin(requireContext(), false);
                        startActivity(new Intent(requireContext(), LoginActivity.class).putExtra("firstTime", "true"));
                        requireActivity().finish();
                    } else {
                        // When other students remain, the host activity is restarted with its own
                        // launching intent, so its tabs are rebuilt from the remaining records.
                        Intent intent =requireActivity().getIntent();
                        requireActivity().finish();
                        startActivity(intent);
                    }
                    handler.close();
                } catch (Exception e) {
                    Log.e("#EXC in logout", e.toString());
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });
        // The dialog cannot be dismissed by touching outside or by pressing back; only Yes or No
        // closes it.
        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Static hook for the host activity to filter the feed. If the adapter has not been built yet,
     * the exception is swallowed and the call does nothing.
     */
    public static void FilterChanged(String str)
    {
        try
        {
            adapter.filterData(str);
        } catch (Exception e)
        {
        }
    }



    /**
     * Sorts the loaded items newest first, creates a new adapter and counts unread items. A copy
     * is sorted, and commonPojos is then refilled from it in place, so the static list and its
     * later readers see the sorted order. It must run on the main thread after fetchData, because
     * requireActivity throws once the fragment is detached.
     */
    public void getData()
    {
        List<CommonPojo> tempList = new ArrayList<>(commonPojos);
        Collections.sort(tempList, new sortAcc_Date());
        // The adapter sends file downloads to the host activity, which has to be a HomeActivity
        // for the cast to succeed.
        adapter=new MyCustomAdapter(requireActivity(), new DownloadRequestListener() {
            @Override
            public void onDownloadRequested(MyCustomAdapter.Download file)
            {
                ((HomeActivity) requireActivity()).startFileDownload(file);
            }
        });
        commonPojos.clear();
        commonPojos.addAll(tempList);
        counter = 0;
        // Counts unread items case-insensitively. For example, three items with isNew "true",
        // "TRUE" and "false" give a counter of 2.
        for (CommonPojo p : tempList)
        {
            if ("true".equalsIgnoreCase(p.isNew))
                counter++;
        }
    }


    /**
     * Orders items by sentDate descending, parsed as day-month-year with a 24-hour time. An item
     * sent one minute later than another compares as smaller, so it sorts ahead.
     */
    public class sortAcc_Date implements Comparator<CommonPojo>
    {
        /**
         * One parser per comparator instance. A SimpleDateFormat keeps parse state, so each sort
         * uses its own instance.
         */
        DateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.US);

        @Override
        public int compare(CommonPojo o1,CommonPojo o2)
        {
            try
            {
                // Newest first
                return f.parse(o2.sentDate).compareTo(f.parse(o1.sentDate));
            }catch (Exception e)
            {
                // A null or unparseable sentDate sorts after every readable one, on either side.
                return Boolean.compare(readable(o2), readable(o1));
            }
        }

        /** Whether the item's sentDate parses; one that does not sorts after every one that does. */
        private boolean readable(CommonPojo p)
        {
            try
            {
                f.parse(p.sentDate);
                return true;
            }catch (Exception e)
            {
                return false;
            }
        }
    }

    /**
     * Loads the feed off the main thread and then binds it on the main thread. Both onCreateView
     * and ProcessLoginDATA start it, so every login refresh ends with the list rebuilt from the
     * database.
     */
    public class ProcessDATA extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // Runs the database reads on the background thread. Adapter creation waits for
            // onPostExecute, because views may only be touched on the main thread.
            fetchData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            try
            {
                getData();
            } catch (Exception e)
            {
                Log.e("ProcessDATA", e.toString());
                return;
            }
            // The true flag and the student and institute values are passed as the adapter
            // expects. Setting the adapter again replaces any earlier one, so the list shows the
            // freshly loaded data.
            adapter.addData(commonPojos, true, STUDENT_ID,INSTDBVALUE);
            mainListView.setAdapter(adapter);
        }
    }

    /**
     * Builds the first page for incremental loading. sortedData gets a date-sorted copy of
     * commonPojos, and dataItems gets its first PAGING entries, or all of them if fewer. With five
     * items, indices 0 to 2 are copied and next becomes 3. With two items, indices 0 and 1 are
     * copied and next becomes 2. With none, next becomes 1.
     */
    public void initlist() {
        dataItems = new ArrayList<>();
        sortedData = new ArrayList<>();
        sortedData.addAll(commonPojos);
        Collections.sort(sortedData, new sortAcc_Date());

        int i = 0;
        int last = 0;
        // The branch keeps the copy within bounds when the list is shorter than one page.
        if (sortedData.size() < PAGING) {
            while (i < sortedData.size()) {
                dataItems.add(sortedData.get(i));
                last = i;
                i++;
            }
        } else {
            while (i < PAGING) {
                dataItems.add(sortedData.get(i));
                last = i;
                i++;
            }
        }
        next = last + 1;

    }

    /**
     * Appends the next page of sortedData to dataItems. With seven items and next at 3, the first
     * call adds indices 3 to 5 and sets next to 6. The second call adds index 6, then reading
     * index 7 throws. The catch shows the last-record toast and removes the footer, and next
     * becomes 7.
     */
    public void loadMore() {
        int i = next;
        // Compares against commonPojos rather than sortedData, so the two lists must hold the same
        // number of items for this check to work.
        if (dataItems.size() < commonPojos.size()) {
            try {
                i = next;
                // The loop does not stop at the end of sortedData; the catch below handles running
                // past it.
                while (i < next + PAGING) {
                    dataItems.add(sortedData.get(i));
                    i++;
                }

            } catch (Exception e) {
                Toast.makeText(getContext(), "You have reach to last record", Toast.LENGTH_SHORT).show();
                mainListView.removeFooterView(footerView);
            }
            adapter.notifyDataSetChanged();
            isLoading = false;
            // The next call continues from wherever this one stopped, including after a partial
            // page.
            next = i;
        } else {
            Toast.makeText(getContext(), "You have reach to last record", Toast.LENGTH_SHORT).show();
            mainListView.removeFooterView(footerView);
        }
    }


    /**
     * Loads the user-master row for STUDENT_ID into master and the static and instance fields.
     * These are the class, division, section, institute value, credentials, parent id and fees
     * database. If several rows match, the last one's values win. The handler is stored in the
     * field so the catch can close it. getUserConfiguration runs only after success, because its
     * request is built from these fields.
     */
    private void fetchUserMaster()
    {
        try {
            handler = new DatabaseHandler(getContext());
            handler.openDataBase();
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
                    CLASS_NAME = cursor.getString(cursor.getColumnIndexOrThrow("className"));
                    master.divisionName = cursor.getString(cursor.getColumnIndexOrThrow("divisionName"));
                    DIV_NAME = cursor.getString(cursor.getColumnIndexOrThrow("divisionName"));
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
                    SECTION_NAME = cursor.getString(cursor.getColumnIndexOrThrow("sectionName"));
                    master.ssoName = cursor.getString(cursor.getColumnIndexOrThrow("ssoName"));
                    master.ssoPass = cursor.getString(cursor.getColumnIndexOrThrow("ssoPass"));
                    USER_ID = master.UserID;
                    PASSWORD = master.Pass;
                    PID = master.pId;
                    FEES_DB = cursor.getString(cursor.getColumnIndexOrThrow("feesDbName"));


                } while (cursor.moveToNext());
            }
            handler.close();

            // Reads the fields just filled, so it must stay after the cursor loop. If reading
            // throws, the configuration is not requested.
            getUserConfiguration();
        } catch (Exception e) {
            Log.e("#EXC e", e.toString());
            handler.close();
        }
    }


    /**
     * Pull-to-refresh handler. It hides the spinner at once and runs the login request in the
     * background with no progress dialog. Without a connection, only a toast is shown.
     */
    @Override
    public void onRefresh()
    {
        swipeRefreshLayout.setRefreshing(false);

        if (Functions.isConnected(getContext()))
        {
            // Credentials are reloaded before the login request, so it uses the stored user id and
            // password for the current student.
            fetchUserMaster();
            callLoginAPI(false);
        } else {

            Functions.NoInternetToast(getContext());
        }
    }

    /**
     * Created only when callLoginAPI is asked to show progress. The callbacks check the same flag
     * before dismissing it, so it is never touched when it was not shown.
     */
    private ProgressDialog dialog;

    /**
     * Logs in again with the stored credentials to fetch items newer than the last fetch date. A
     * reply with status "success", compared case-insensitively, goes to ProcessLoginDATA for
     * storage. Any other status shows the server's message. A missing body or a network failure
     * shows the generic error. Exceptions while building the request are logged and no call is
     * made.
     */
    private void callLoginAPI(boolean isPrgrss) {
        try {
            if (isPrgrss) {
                dialog = new ProgressDialog(requireContext());
                dialog.setMessage(getString(R.string.refresh_msg_please_wait));
                dialog.setCancelable(false);
                dialog.show();
            }

            LoginRequest loginRequest = new LoginRequest();
            loginRequest.userName = USER_ID;
            loginRequest.password = PASSWORD;
            loginRequest.deviceKey = PrefUtils.getDeviceToken(getContext());
            loginRequest.deviceType = Functions.getDeviceModel(getContext());
            loginRequest.appVersion =Functions.getVersionName(getContext());
            // The stored moment id for this parent and the last fetch date are sent so the server
            // returns only newer content. The firstCall value marks the request as a repeat login.
            loginRequest.albumId=PrefUtils.getMomentId(getContext(),PID);
            loginRequest.lastFetchDate=PrefUtils.getLastFetchDate(getContext());
            loginRequest.firstCall="N";
            RestClient.get().doLogin(loginRequest).enqueue(new Callback<LoginResponse>() {

                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    // The parent may have left the screen while this ran; then there is nothing to show.
                    if (!isAdded())
                        return;
                    // The dialog is dismissed before any response handling so it never stays on
                    // screen after the call ends.
                    if (isPrgrss)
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
                    if (isPrgrss)
                        dialog.dismiss();
                    MDToast.makeText(getContext(), getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
        }
    }

    /**
     * Stores a login response on a background thread. It first writes profile and feature flags,
     * then new items, then server-side deletions. Afterwards it updates the last fetch date,
     * reports to the user and starts ProcessDATA to redisplay the feed. Any exception stops the
     * rest of the writes, is logged, and the response is still returned to onPostExecute.
     */
    public class ProcessLoginDATA extends AsyncTask<LoginResponse, Void, LoginResponse> {

        /**
         * Set as soon as any of the four item lists has an entry, whatever the saves return. It
         * picks which toast onPostExecute shows.
         */
        boolean anyNewMessageFound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected LoginResponse doInBackground(LoginResponse... loginResponse) {
            // Only the first argument is used; execute is called with exactly one response.
            LoginResponse result = loginResponse[0];
            try {

                DatabaseHandler handler = new DatabaseHandler(getContext());
                handler.openDataBase();
                // Sets the notification service's test flag; only a case-insensitive "true" turns
                // it on, and null turns it off.
                if (result.showTestNotification != null && result.showTestNotification.compareToIgnoreCase("true") == 0) {
                    SCFirebaseInstanceIDService.setShowTestNotification(true);
                } else {
                    SCFirebaseInstanceIDService.setShowTestNotification(false);
                }

                // Only the first entry of the feature list sets the feature flags. A null or empty
                // rfOrgId is stored as an empty string, so the column never holds null.
                handler.updateUserMaster(result.pId,result.admissionNo
                        ,result.schoolName,result.schoolLogo
                        ,result.parentName,result.studentName
                        ,result.className,result.divisionName
                        ,result.rollNo,result.instDbValue
                        ,result.feesDbName,result.feesEntryType
                        ,result.configProp,result.localhostProp
                        ,result.admissionType,result.sectionName
                        ,result.ssoName,result.ssoPass
                        ,result.gender, result.profilePhoto
                        ,result.websiteURL,result.featureMap.features.get(0).ADD_CHILD
                        ,result.featureMap.features.get(0).PERSONAL_INFO
                        ,result.featureMap.features.get(0).EVENT_CAL
                        ,result.featureMap.features.get(0).PROGRESS_REPORT
                        ,result.featureMap.features.get(0).PAY_FEES
                        ,result.featureMap.features.get(0).TRANSPORT
                        ,result.featureMap.features.get(0).ATTENDANCE
                        ,result.featureMap.features.get(0).LOGOUT
                        ,result.featureMap.features.get(0).CONTACT_US,
                        result.rfOrgId!=null && !result.rfOrgId.equalsIgnoreCase("")?result.rfOrgId:"",
                                result.featureMap.features.get(0).PARENT_EDIT_PROFILE);

                // Becomes true when any save returns a nonzero id. Only then is the last fetch
                // date moved forward, so a response with nothing stored asks for the same window
                // next time.
                boolean isDateSet=false;

                // Attachments are stored as "@type#name#location~size" entries
                for (int i = 0; i < result.ALERT.size(); i++) {
                    // The flag is set per received item, before the save result is known.
                    anyNewMessageFound = true;
                    Alert alert = result.ALERT.get(i);
                    String attachments = "";
                    List<Attachment> alertattach = alert.attachments;
                    for (int j = 0; j < alertattach.size(); j++) {
                        // Two attachments a and b give one string,
                        // "@typeA#nameA#locA~sizeA@typeB#nameB#locB~sizeB". The leading "@" on
                        // every entry lets the reader split on it.
                        attachments += "@" + alertattach.get(j).fileType + "#" + alertattach.get(j).fileName + "#" + alertattach.get(j).fileLocation+"~"+alertattach.get(j).fileSize;
                    }

                    // The alert's transaction id is passed twice, in both id positions of
                    // saveAlert. The attachment count comes from the list size, as a string.
                    long savedId = handler.saveAlert(result.pId,result.instDbValue, alert.alertTransId, alert.alertMessage, alert.sentDate
                            , alert.sentBy, alert.alertTransId, alert.attachments.size() + "", attachments,alert.sentByID,alert.startDate,alert.expiryDate);
                    // The zero return value, and not some other sentinel, decides whether this
                    // item counts as stored.
                    if(savedId!=0)
                        isDateSet=true;
                }
                for (int i = 0; i < result.CIRCULAR.size(); i++) {
                    anyNewMessageFound = true;
                    Circular circular = result.CIRCULAR.get(i);
                    String attachments = "";
                    List<AttachmentOther> circularattach = circular.attachments;
                    for (int j = 0; j < circularattach.size(); j++) {
                        attachments += "@" + circularattach.get(j).fileType + "#" + circularattach.get(j).fileName + "#" + circularattach.get(j).filePath + "~" + circularattach.get(j).fileSize;
                    }

                    // saveCircular receives this name#path form, so circular rows store their
                    // entries as "@name#path", without type or size.
                    String attachmentsPath = "";
                    List<AttachmentOther> circularattachpath = circular.attachments;
                    for (int j = 0; j < circularattachpath.size(); j++) {
                        attachmentsPath += "@" + circularattachpath.get(j).fileName + "#" + circularattachpath.get(j).filePath;
                    }
                    long savedId = handler.saveCircular(result.pId,result.instDbValue, circular.circularTransId, circular.subject, circular.description, circular.sentDate
                            , circular.senderName, circular.attachments.size() + "", attachmentsPath,circular.sentByID,circular.startDate,circular.expiryDate);
                    if(savedId!=0)
                        isDateSet=true;
                }
                for (int i = 0; i < result.CLASSWORK.size(); i++) {
                    anyNewMessageFound = true;
                    ClassWork classWork = result.CLASSWORK.get(i);
                    String classAttachments = "";
                    List<AttachmentOther> classworkattach = classWork.attachments;
                    for (int j = 0; j < classworkattach.size(); j++) {
                        classAttachments += "@" + classworkattach.get(j).fileType + "#" + classworkattach.get(j).fileName + "#" + classworkattach.get(j).filePath+"~"+classworkattach.get(j).fileSize;
                    }

                    // Submitted files use the shorter "@name#path" form; the classwork's own
                    // attachments use the typed form built above.
                    String submitedFiles = "";
                    List<SubmittedAttachment> submittedAttach = classWork.submitedFile;
                    for (int j = 0; j < submittedAttach.size(); j++) {
                        submitedFiles += "@" + submittedAttach.get(j).fileName + "#" + submittedAttach.get(j).filePath;
                    }


                    long savedId = handler.saveClassWork(result.pId,result.instDbValue, classWork.classWorkTransId, classWork.classWorkType, classWork.classWorkDate, classWork.subject
                            , classWork.description, classWork.sentDate, classWork.senderName, classWork.attachments.size() + "", classAttachments
                            , classWork.hwSubmitAllowed, classWork.homeworkId, classWork.submitStatus, submitedFiles
                            , classWork.examStartDate, classWork.examStartTimeHour, classWork.examStartTimeMinute, classWork.examEndDate, classWork.examEndTimeHour
                            , classWork.examEndTimeMinute, classWork.examMaxMarks
                            , classWork.sentByID,classWork.startDate,classWork.expiryDate);
                    if(savedId!=0)
                        isDateSet=true;
                }


                for (int i = 0; i < result.MOMENTS.size(); i++) {
                    anyNewMessageFound = true;
                    Moment moments = result.MOMENTS.get(i);
                    String attachments = "";
                    List<Photos> momentsattach = moments.photos;
                    for (int j = 0; j < momentsattach.size(); j++) {
                        attachments += "@" + momentsattach.get(j).fileType + "#" + momentsattach.get(j).imageName + "#" + momentsattach.get(j).imageLoc+"~"+momentsattach.get(j).fileSize;
                    }

                    // A moment's photo list is stored in the same "@type#name#location~size" form,
                    // built from image name and location. The count comes from the photo list
                    // size.
                    long savedId = handler.saveMoment(result.pId,result.instDbValue, moments.albumId, moments.albumTitle, moments.albumDesc, moments.imageName
                            , moments.imageLoc, moments.sentDate, moments.sentBy, moments.photos.size() + "", attachments,moments.sentByID,moments.startDate,moments.expiryDate);
                    if(savedId!=0)
                        isDateSet=true;
                }



                // Ids are joined with commas as they are deleted locally. For example, ids 11 and
                // 12 give "11,12," and then "11,12" once the trailing comma is cut.
                String mes_id="";
                for (int i = 0; i < result.ALERT_DELETE.size(); i++)
                {
                    String id=result.ALERT_DELETE.get(i);
                    mes_id=mes_id+id+",";
                    handler.deleteAlert(id);
                }
                // The block runs only when the alert delete list was non-empty and the loop built
                // a new string. Then the last character, always the trailing comma, is removed.
                if(mes_id!="")
                {
                    Log.e("old message id",""+mes_id);
                    mes_id = mes_id.substring(0, mes_id.length() - 1);
                    Log.e("new message id",""+mes_id);
                    // The deletion is reported to the server once for every stored user-master
                    // row, each with its own parent id and institute value, not just for the
                    // current student.
                    Cursor cursor = handler.getUserMaster();
                    if (cursor != null && cursor.getCount() > 0)
                    {
                        cursor.moveToFirst();
                        do
                        {
                            String pId=cursor.getString(cursor.getColumnIndexOrThrow("pId"));
                            String inst_DB=cursor.getString(cursor.getColumnIndexOrThrow("instDbValue"));
                            // Each report is sent asynchronously and its result is not awaited, so
                            // this loop finishes before any server reply arrives.
                            deleteMessageFromServer(mes_id,"alert",Functions.getPID(pId),inst_DB);

                        } while (cursor.moveToNext());
                    }

                }

                // The same join, trim and report steps apply to deleted classwork, sent with type
                // "classwork".
                String mes_id_classworkdelete="";
                for (int i = 0; i < result.CLASSWORK_DELETE.size(); i++)
                {
                    String id=result.CLASSWORK_DELETE.get(i);
                    mes_id_classworkdelete=mes_id_classworkdelete+id+",";
                    handler.deleteClassWork(id);
                }
                if(mes_id_classworkdelete!="")
                {
                    Log.e("old message id",""+mes_id_classworkdelete);
                    mes_id_classworkdelete = mes_id_classworkdelete.substring(0, mes_id_classworkdelete.length() - 1);
                    Log.e("new message id",""+mes_id_classworkdelete);
                    Cursor cursor = handler.getUserMaster();
                    if (cursor != null && cursor.getCount() > 0)
                    {
                        cursor.moveToFirst();
                        do
                        {
                            String pId=cursor.getString(cursor.getColumnIndexOrThrow("pId"));
                            String inst_DB=cursor.getString(cursor.getColumnIndexOrThrow("instDbValue"));
                            deleteMessageFromServer(mes_id_classworkdelete,"classwork",Functions.getPID(pId),inst_DB);

                        } while (cursor.moveToNext());
                    }

                }


                // The same join, trim and report steps apply to deleted circulars, sent with type
                // "CIRCULAR".
                String mes_id_circulardelete="";
                for (int i = 0; i < result.CIRCULAR_DELETE.size(); i++)
                {
                    String id=result.CIRCULAR_DELETE.get(i);
                    mes_id_circulardelete=mes_id_circulardelete+id+",";
                    handler.deleteCircular(id);
                }
                if(mes_id_circulardelete!="")
                {
                    Log.e("old message id",""+mes_id_circulardelete);
                    mes_id_circulardelete = mes_id_circulardelete.substring(0, mes_id_circulardelete.length() - 1);
                    Log.e("new message id",""+mes_id_circulardelete);
                    Cursor cursor = handler.getUserMaster();
                    if (cursor != null && cursor.getCount() > 0)
                    {
                        cursor.moveToFirst();
                        do
                        {
                            String pId=cursor.getString(cursor.getColumnIndexOrThrow("pId"));
                            String inst_DB=cursor.getString(cursor.getColumnIndexOrThrow("instDbValue"));
                            deleteMessageFromServer(mes_id_circulardelete,"CIRCULAR",Functions.getPID(pId),inst_DB);

                        } while (cursor.moveToNext());
                    }

                }



                // The same join, trim and report steps apply to deleted moments, sent with type
                // "MOMENT".
                String mes_id_momentsdelete="";
                for (int i = 0; i < result.MOMENTS_DELETE.size(); i++)
                {
                    String id=result.MOMENTS_DELETE.get(i);
                    mes_id_momentsdelete=mes_id_momentsdelete+id+",";
                    handler.deleteMoment(id);
                }
                if(mes_id_momentsdelete!="")
                {
                    Log.e("old message id",""+mes_id_momentsdelete);
                    mes_id_momentsdelete = mes_id_momentsdelete.substring(0, mes_id_momentsdelete.length() - 1);
                    Log.e("new message id",""+mes_id_momentsdelete);
                    Cursor cursor = handler.getUserMaster();
                    if (cursor != null && cursor.getCount() > 0)
                    {
                        cursor.moveToFirst();
                        do
                        {
                            String pId=cursor.getString(cursor.getColumnIndexOrThrow("pId"));
                            String inst_DB=cursor.getString(cursor.getColumnIndexOrThrow("instDbValue"));
                            deleteMessageFromServer(mes_id_momentsdelete,"MOMENT",Functions.getPID(pId),inst_DB);

                        } while (cursor.moveToNext());
                    }

                }
                // The fetch date is moved only after all saves and deletions have run, so a
                // failure part-way through leaves the earlier date in place.
                if(isDateSet==true)
                {
                    PrefUtils.setLastFetchDate(getContext());
                }
                handler.close();

            } catch (Exception e) {
                Log.e("EXC", e.toString());
            }
            // The response is returned even after an exception, so onPostExecute gets the server
            // version and reloads the list whenever the screen is still there.
            return result;
        }

        @Override
        protected void onPostExecute(LoginResponse result) {
            super.onPostExecute(result);
            if (!isAdded())
                return;
            // The toast reflects whether the response listed any new items, not how many rows were
            // saved.
            if (anyNewMessageFound)
                MDToast.makeText(getContext(), "Some new messages received", MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS).show();
            else
                MDToast.makeText(getContext(), "No New Message received", MDToast.LENGTH_SHORT, MDToast.TYPE_INFO).show();

            try {
                // A missing or non-numeric server version leaves SERVER_APP_VERSION at its
                // previous value, so no update prompt is triggered.
                SERVER_APP_VERSION = Double.valueOf(result.playStoreAppVersion);
            } catch (Exception ignored) {}

            // The update check runs before the reload. The reload then reads everything the
            // background step just wrote.
            checkUpdate();
            new ProcessDATA().execute();
        }
    }
    /**
     * Prompts for an update when the server's version number is greater than the installed
     * versionName, both compared as doubles. Equal or lower values do nothing.
     */
    public void checkUpdate()
    {
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            double CURRENT_APP_VERSION = Double.valueOf(pInfo.versionName);
            // Only a strictly greater server value shows the blocking update dialog.
            if (SERVER_APP_VERSION > CURRENT_APP_VERSION){
                showUpdateDialog("We have resolved some important Issues. Please Update your App before using further");
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancellable dialog with a single button that opens the app's store listing.
     * There is no dismiss option, so the user can only go to the store.
     */
    private void showUpdateDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("New Update Available!");
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();
                final String appPackageName = getContext().getPackageName();
                try {
                    // The package name is read again at click time, so the listing opened is
                    // always this app's own.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    // No store app installed, fall back to the browser
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        final AlertDialog alert = alertDialogBuilder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }


    /**
     * Asks the fees service for this student's configuration, using the fields fetchUserMaster
     * filled. The chat button is revealed only when parent communication is enabled. A failure or
     * an empty body leaves the button as it is.
     */
    private void getUserConfiguration(){
        Log.e("robin","called");
        try {
            // All five values come from the user-master row. Run before fetchUserMaster, they
            // would be the empty defaults.
            RestClient.getHDFC().getUserConfiguration(FEES_DB,INSTDBVALUE,Functions.getPID(PID),CLASS_NAME,DIV_NAME,"ALL").enqueue(new Callback<UserConfigResponse>() {
                @Override
                public void onResponse(Call<UserConfigResponse> call, Response<UserConfigResponse> response)
                {
                    Log.e("robin","1");
                    Log.e("robin",""+response.body());
                    if(response.body()!=null) {
                        // A case-insensitive "Y" shows the chat button. Nothing here hides it
                        // again, so once shown it stays visible for the life of the view.
                        if(response.body().result.COMMUNICATION_PARENT.equalsIgnoreCase("Y"))
                        {
                            fabChat.setVisibility(View.VISIBLE);
                        }
                    }

                }

                @Override
                public void onFailure(Call<UserConfigResponse> call, Throwable t)
                {
                    Log.e("robin","2222");
                }
            });
        } catch (Exception e) {
            Log.e("robin","33333");
            Log.e("FeesHome", "getUserConfiguration_error",e);
            Log.e("FeesHome", e.toString());

        }
    }



    /**
     * Tells the server that the given comma-separated message ids of one type were removed on this
     * device. It is fire-and-forget: a response is ignored, and a failure is only logged.
     */
    private void deleteMessageFromServer(String messageIds,String messageType,String pId,String instDbValue)
    {
        try {
            // The pId passed in has already gone through Functions.getPID in the caller, and it
            // goes through it again here before the request.
            RestClient.get5().deleteMessageFromServer(instDbValue, Functions.getPID(pId), messageType, messageIds).enqueue(new Callback<DeleteMessageResponse>() {
                @Override
                public void onResponse(Call<DeleteMessageResponse> call, Response<DeleteMessageResponse> response) {


                }

                @Override
                public void onFailure(Call<DeleteMessageResponse> call, Throwable t) {
                    Log.e("robin res ==",""+t.toString());

                }
            });
        } catch (Exception e) {
            Log.e("robin res ==",""+e.toString());

        }
    }


}
