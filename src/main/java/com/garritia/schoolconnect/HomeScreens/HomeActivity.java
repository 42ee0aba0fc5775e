/*
 * Runs the home screen for up to three student profiles kept in the local database.
 * fetchUserMaster loads every row into the static masterList. getLatestData then either builds the
 * pager from stored data or, when the screen was opened from a push notification or the splash
 * screen, calls the login API once per child; ProcessLoginDATA stores each reply and the pages are
 * rebuilt when the reply arrives. currentUserMaster tracks the child on screen, and the header,
 * the feature grid and the shared actionMenuClick listener all read it; each tile's integer tag
 * selects its destination. onResume restarts through the splash screen after twenty idle minutes,
 * re-reads the database when the child count changes, and refreshes or repositions the pages.
 * Attachments are downloaded with the system DownloadManager, polled on a worker thread, and
 * opened by file-name extension.
 */
package com.garritia.schoolconnect.HomeScreens;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.garritia.schoolconnect.BaseActivity;
import com.garritia.schoolconnect.ChatHistoryActivity;
import com.garritia.schoolconnect.ContactUsActivity;
import com.garritia.schoolconnect.ImageViewerActivity;
import com.garritia.schoolconnect.LoginActivity;
import com.garritia.schoolconnect.MyCustomAdapter;
import com.garritia.schoolconnect.ProfileActivity;
import com.garritia.schoolconnect.R;
import com.garritia.schoolconnect.SplashActivity;
import com.garritia.schoolconnect.TransportActivity;
import com.garritia.schoolconnect.WebViewActivity;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.GetSchoolFeatures;
import com.garritia.schoolconnect.api.requestmodels.LoginRequest;
import com.garritia.schoolconnect.api.requestmodels.UpdateDeviceKeyRequest;
import com.garritia.schoolconnect.api.responsepojos.Alert;
import com.garritia.schoolconnect.api.responsepojos.Attachment;
import com.garritia.schoolconnect.api.responsepojos.AttachmentOther;
import com.garritia.schoolconnect.api.responsepojos.Circular;
import com.garritia.schoolconnect.api.responsepojos.ClassWork;
import com.garritia.schoolconnect.api.responsepojos.DeleteMessageResponse;
import com.garritia.schoolconnect.api.responsepojos.GetSchoolFeatureResponse;
import com.garritia.schoolconnect.api.responsepojos.LoginResponse;
import com.garritia.schoolconnect.api.responsepojos.Moment;
import com.garritia.schoolconnect.api.responsepojos.Photos;
import com.garritia.schoolconnect.api.responsepojos.SubmittedAttachment;
import com.garritia.schoolconnect.api.responsepojos.UpdateDeviceKeyResponse;
import com.garritia.schoolconnect.api.responsepojos.UserMaster;
import com.garritia.schoolconnect.attendance.AttendanceActivity;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.event.EventActivity;
import com.garritia.schoolconnect.fees.FeesHomeActivity;
import com.garritia.schoolconnect.firebasepush.SCFirebaseInstanceIDService;
import com.garritia.schoolconnect.firebasepush.SCFirebaseMessagingService;
import com.garritia.schoolconnect.helper.AppFileManager;
import com.garritia.schoolconnect.helper.DatabaseHandler;
import com.garritia.schoolconnect.helper.Functions;
import com.garritia.schoolconnect.helper.MessageEvent;
import com.garritia.schoolconnect.helper.NonSwipeableViewPager;
import com.garritia.schoolconnect.helper.PrefUtils;
import com.garritia.schoolconnect.reportcard.ReportCardActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends BaseActivity, from which the showProgressDialog and hideProgressDialog calls used below
 * are inherited. Several views and the child list are static, so they outlive one instance and are
 * overwritten by each new one in init and fetchUserMaster.
 */
public class HomeActivity extends BaseActivity {

    private static final int ADD_CHILD_REQUEST = 1001;
    /**
     * One UserMaster per stored child, in cursor order. Index i here is also pager page i, COLORS
     * entry i and new-tag badge i+1. fetchUserMaster rebuilds it from scratch, and its size (1 to
     * 3) decides how many fragments are built and how many pages receive filter calls.
     */
    static ArrayList<UserMaster> masterList;
    /**
     * Name of the last filter tile pressed. onResume sets it back to "All" every time the screen
     * returns.
     */
    public static String filterValue = "";
    static int SCROLL_TYPE = 2;
    /**
     * Page i shows child masterList.get(i). showTabs replaces the adapter on every rebuild, so
     * page contents always follow the latest list.
     */
    public static NonSwipeableViewPager viewPager;
    static LinearLayout liFilter, row1, row2;
    RelativeLayout liMoreAboutChild;
    CircleImageView imgChildImage;
    RelativeLayout rlProgress;
    public TfTextView txtSchoolName;
    static TextView txtMoreAboutChild, txtClassName;
    static ExpandableLayout expandableLayout;
    ImageView imgMore, imgSchoolLogo;
    static ImageView imgArrow;
    LinearLayout liFilterALL, liFilterAlert, liFilterCircular, liFilterAssignment, liFilterMoments;
    /**
     * Unread badges for the first, second and third child. init finds them by tag, and
     * getLatestData fills them from the database new-tag counts.
     */
    public static TextView txtNewTag1, txtNewTag2, txtNewTag3;
    HomePageFragmentPageAdapter mAdapter;
    FloatingActionMenu menu;
    BottomSheetDialog dialog;
    /**
     * The child that the header, the feature grid and the menu actions work on. It starts as an
     * empty UserMaster and is replaced in showTabs, on each page selection and from the profile
     * picker.
     */
    UserMaster currentUserMaster;
    FilterInterface filterInterface;
    CharSequence[] filterItem;
    View shadowView;

    int previousFragmentPos = 0;
    boolean isActivityPause = false;
    /**
     * Newest app version reported by the server. Only ProcessLoginDATA.onPostExecute sets it.
     * While it stays 0.0, onResume skips the update check.
     */
    double SERVER_APP_VERSION = 0.0;
    /**
     * Header background colours, indexed by child position in showStudentProfiles. There are three
     * entries, one for each child allowed by the three-child limit on adding children.
     */
    ArrayList<String> COLORS = new ArrayList<>();

    /**
     * Launches LoginActivity to add a child and reads back which tab to show. It is registered in
     * onCreate and launched from the Add Child tile and from the more-actions dialog.
     */
    private ActivityResultLauncher<Intent> addChildLauncher;

    /**
     * The page index that showTabs selects and uses to pick the current child. It is set from the
     * add-child result and from the tabPos intent extra on every resume, so it must stay below
     * masterList.size().
     */
    private int currentChildTabPos = 0;

    /**
     * Order matters here. init binds the views before fetchUserMaster runs, because
     * fetchUserMaster ends in getLatestData, which may call showTabs and touch those views at
     * once. Permission requests, device-token uploads and the result launcher come after the first
     * load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        COLORS.add("#E7CB75");//Gold
        COLORS.add("#EBA6F2");//Purple
        COLORS.add("#99CAF0");//Blue
        currentUserMaster = new UserMaster();
        filterItem = getResources().getStringArray(R.array.filter);
        init();
        fetchUserMaster();

        // shouldShowRequestPermissionRationale returns false for a permission that was never
        // asked, is already granted or was permanently denied. The request is therefore made only
        // when none of the three is in the asked-and-declined state. It uses request code 1.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS}, 1);
        }


        Log.e("token updated", "---" + PrefUtils.getDeviceToken(HomeActivity.this));
        //Update device token to currently logged in all students
        if (!PrefUtils.getDeviceToken(HomeActivity.this).equalsIgnoreCase("false")) {
            // Database or cursor errors are swallowed, so a failed token upload does not stop the
            // screen from starting.
            try {
                DatabaseHandler dbHandler = new DatabaseHandler(getApplicationContext());
                dbHandler.openDataBase();
                Cursor c = dbHandler.getUserMaster();
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        // Each row supplies its own pId and instDbValue. Two children at different
                        // institutions therefore produce two requests with different institution
                        // values.
                        updateDeviceToken(c.getString(c.getColumnIndexOrThrow("pId")), c.getString(c.getColumnIndexOrThrow("instDbValue")));
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
            }
        }
        // An activity result launcher must be registered before the activity reaches STARTED,
        // which is why this sits in onCreate. The callback runs when LoginActivity returns.
        addChildLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // A child was added; remember the tab to show
                        Intent data = result.getData();
                        if (data != null) {
                            // The returned totalChild string becomes the page index for the next
                            // showTabs; for example "1" selects the second page. If the extra is
                            // missing, parseInt receives null and throws a NumberFormatException.
                            currentChildTabPos = Integer.parseInt(data.getStringExtra("totalChild"));
                        }
                    }
                }
        );
    }

    /**
     * Binds every header, filter and grid view and puts the header into its loaded state: progress
     * hidden, and name, class and photo shown. It also wires the click listeners. It must run
     * after setContentView and before anything reads the static view fields.
     */
    private void init() {
        liMoreAboutChild = findViewById(R.id.liMoreAboutChild);
        expandableLayout = findViewById(R.id.expandableLayout);
        row1 = findViewById(R.id.row1);
        row2 = findViewById(R.id.row2);
        imgChildImage = findViewById(R.id.imgChildImage);
        rlProgress = findViewById(R.id.rlProgress);
        txtMoreAboutChild = findViewById(R.id.txtMoreAboutChild);
        txtClassName = findViewById(R.id.txtClassName);
        imgMore = findViewById(R.id.imgMore);
        imgArrow = findViewById(R.id.imgArrow);
        liFilter = findViewById(R.id.liFilter);
        liFilterALL = findViewById(R.id.liFilterALL);
        liFilterAlert = findViewById(R.id.liFilterAlert);
        liFilterCircular = findViewById(R.id.liFilterCircular);
        liFilterAssignment = findViewById(R.id.liFilterAssignment);
        liFilterMoments = findViewById(R.id.liFilterMoments);
        // The three badges are looked up by tag inside the child header, not by id.
        txtNewTag1 = liMoreAboutChild.findViewWithTag("txtNewTag1");
        txtNewTag2 = liMoreAboutChild.findViewWithTag("txtNewTag2");
        txtNewTag3 = liMoreAboutChild.findViewWithTag("txtNewTag3");
        rlProgress.setVisibility(View.GONE);
        txtMoreAboutChild.setVisibility(View.VISIBLE);
        txtClassName.setVisibility(View.VISIBLE);
        imgChildImage.setVisibility(View.VISIBLE);
        shadowView = findViewById(R.id.shadowView);
        imgSchoolLogo = findViewById(R.id.imgSchoolLogo);
        imgSchoolLogo.setVisibility(View.VISIBLE);
        txtSchoolName = (TfTextView) findViewById(R.id.txtSchoolName);
        menu = findViewById(R.id.menu);
        viewPager = findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one alive. showTabs sets the same limit again
        // after it replaces the adapter.
        viewPager.setOffscreenPageLimit(1);
        if (PrefUtils.getMeetingURL(HomeActivity.this).length() != 0) {
            menu.setVisibility(View.GONE);
        } else {
            menu.setVisibility(View.GONE);
        }

        // Each filter tile passes a fixed label to showFilterDialog. That method stores the label
        // and forwards it to every page that exists for the current child count.
        liFilterALL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog("All");
            }
        });

        liFilterAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog("Alerts");
            }
        });

        liFilterCircular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog("Circulars");
            }
        });

        liFilterAssignment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog("Classwork");
            }
        });

        liFilterMoments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog("Photo Gallery");
            }
        });

        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreAction();
            }
        });

        menu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works only when online. The meeting URL is the stored base plus a login path,
                // with the current child's UserID and Pass as query values, and it is opened with
                // ACTION_VIEW. An exception, such as no app handling the URL, is swallowed.
                if (Functions.isConnected(HomeActivity.this)) {
                    try {
                        String meetingURL = PrefUtils.getMeetingURL(HomeActivity.this) + "/login/validate_login?email=" + currentUserMaster.UserID + "&password=" + currentUserMaster.Pass;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(meetingURL));
                        startActivity(i);
                    } catch (Exception e) {

                    }
                } else {
                    Functions.NoInternetToast(HomeActivity.this);
                }
            }
        });

        imgChildImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching is offered only when there is another child. With a single child the
                // user gets an OK-only message instead.
                if (masterList.size() > 1) {
                    showStudentProfiles();
                } else {
                    showAlertValidation("You don't have other child profile!");
                }
            }
        });

        imgArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches play the same 500 ms linear rotation from 180 to 0 degrees about
                // the arrow's centre. Only the layout call and the final drawable differ: arrow_up
                // when expanded, arrow when collapsed.
                if (expandableLayout.isExpanded()) {
                    RotateAnimation rotate = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(500);
                    rotate.setInterpolator(new LinearInterpolator());
                    imgArrow.startAnimation(rotate);
                    expandableLayout.collapse();
                    imgArrow.setImageResource(R.drawable.arrow);

                } else {
                    RotateAnimation rotate = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(500);
                    rotate.setInterpolator(new LinearInterpolator());
                    imgArrow.startAnimation(rotate);
                    expandableLayout.expand();
                    imgArrow.setImageResource(R.drawable.arrow_up);
                }
            }
        });
    }

    /**
     * Stores the filter in the static filterValue, then calls the static FilterChanged on one
     * fragment class per child. One child reaches HomeFragment only; two add HomeFragmentTwo;
     * three add HomeFragmentThree. A size of 0 or above 3 matches no case, so nothing is
     * forwarded. masterList must already be loaded, or size() throws.
     */
    public void showFilterDialog(String filter) {
        filterValue = filter;

        Log.e("child counter", "" + masterList.size());
        switch (masterList.size()) {
            case 1:
                HomeFragment.FilterChanged(filter);
                break;
            case 2:
                HomeFragment.FilterChanged(filter);
                HomeFragmentTwo.FilterChanged(filter);
                break;
            case 3:
                HomeFragment.FilterChanged(filter);
                HomeFragmentTwo.FilterChanged(filter);
                HomeFragmentThree.FilterChanged(filter);

                break;
        }
    }

    /**
     * EventBus delivers each MessageEvent on the main thread, but only between onStart and onStop,
     * where registration begins and ends. The message appears as a short toast.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        Toast.makeText(this, "" + event.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop. The subscriber is not sticky, so events
        // posted while the screen is stopped never reach it.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Each time the screen stops, updateAllNewTags runs first and the EventBus unregister
        // follows. Both sit in one try block, and any exception is only logged.
        try {
            DatabaseHandler dbHandler = new DatabaseHandler(HomeActivity.this);
            dbHandler.openDataBase();
            dbHandler.updateAllNewTags();
            dbHandler.close();
            EventBus.getDefault().unregister(this);
            Log.e("HomeFragment1 onPause", "updateAllNewTags");
        } catch (Exception e) {
            Log.e("Exc onPause", e.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityPause = true;

        try {
            // onResume measures idle time against the time saved here. A failure to save is
            // ignored.
            PrefUtils.setLastAppOpentTime(this);
        } catch (Exception e) {
        }

    }

    /**
     * On each return the screen does the following, in order. It restarts through the splash
     * screen after 20 idle minutes and resets the filter. It checks for an update once the server
     * version is known, and reloads the children if the stored count changed. It then either
     * rebuilds all pages after background push data or moves to the requested tab. Last, it
     * collapses the feature grid.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {

            DateTime currTime = new DateTime();
            // Parses the time saved in onPause. If no valid time is stored, the parse throws, the
            // catch below skips the whole idle check, and the stored time stays as it was.
            DateTime oldTime = DateTime.parse(PrefUtils.getLastAppOpentTime(this));

            long diff = currTime.getMillis() - oldTime.getMillis();
            Log.e("currTime", "" + currTime);
            Log.e("oldTime", "" + oldTime);
            Log.e("diff", "" + diff);
            // 1000 * 60 * 20 = 1,200,000 ms. A pause 25 minutes long gives a diff of 1,500,000,
            // which meets the limit and restarts. A 5-minute pause gives 300,000 and only
            // refreshes the stored time.
            int minutes = 1000 * 60 * 20; // 20 minutes

            if (diff >= minutes) {
                PrefUtils.setLastAppOpentTime(this);
                // The timestamp is refreshed before restarting, so the new instance does not see
                // the same gap. CLEAR_TOP with NEW_TASK, plus finish(), drops this screen and
                // opens the splash screen.
                Intent intent = new Intent(this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                PrefUtils.setLastAppOpentTime(this);
            }

        } catch (Exception e) {

        }

        Log.e("homeDebug", "resume");
        filterValue = "All";

        // Skipped until ProcessLoginDATA has parsed a server version above zero.
        if (SERVER_APP_VERSION > 0) {
            checkUpdate();
        }

        try {
            DatabaseHandler dbHandler = new DatabaseHandler(HomeActivity.this);
            dbHandler.openDataBase();
            Cursor c = dbHandler.getUserMaster();
            Log.e("homeDebug", "resume 0000");
            // Reloads when the database row count differs from the list, for example one child in
            // the list and two rows after the add-child flow. fetchUserMaster then runs
            // getLatestData again, which may rebuild the pages.
            if (masterList != null & (masterList.size() != c.getCount())) {
                fetchUserMaster();
            }
            Log.e("homeDebug", "resume 1111");
        } catch (Exception e) {
            Log.e("homeDebug", e.toString());
        }

        try {
            Log.e("tabPos", "" + getIntent().getIntExtra("tabPos", 0));
            // The tabPos intent extra, 0 by default, becomes the page index that the next showTabs
            // call uses.
            currentChildTabPos = getIntent().getIntExtra("tabPos", 0);
            // When the push service stored new data in the background, every page is rebuilt while
            // the progress dialog shows. The finally block hides the dialog and clears the flag,
            // so one background update causes one rebuild, even if showTabs throws.
            if (SCFirebaseMessagingService.isDataUpdatedInBackground()) {
                try {
                    showProgressDialog(false, "Refreshing screen for new messages..");
                    showTabs();
                } catch (Exception e) {
                    Log.e("error", e.getMessage());
                } finally {
                    hideProgressDialog();
                    SCFirebaseMessagingService.setDataUpdatedInBackground(false);
                }

            } else {
                if (getIntent() != null) {
                    // Without background data the existing pages stay and only the selected page
                    // may change. moveToTab prefers the current child's index over the extra.
                    moveToTab(getIntent().getIntExtra("tabPos", 0));
                }
            }

            // Collapses the grid on each return, with the same arrow animation a tap on the arrow
            // plays.
            if (expandableLayout.isExpanded()) {
                RotateAnimation rotate = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(500);
                rotate.setInterpolator(new LinearInterpolator());
                imgArrow.startAnimation(rotate);
                expandableLayout.collapse();
                imgArrow.setImageResource(R.drawable.arrow);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Decides how the first load happens. If the intent carries both the Type and
     * google.message_id extras, or a ComingFromSplashActivity extra, each child is refreshed from
     * the server and its badge updated. In every other case the pages are built directly from
     * stored data.
     */
    private void getLatestData() {
        String msgType = null;
        String googleMessageId = null;
        String ComingFromSplashActivity = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            msgType = extras.getString("Type");
            googleMessageId = extras.getString("google.message_id");
            ComingFromSplashActivity = extras.getString("ComingFromSplashActivity");
        }

        boolean isNotificationFromBackground = false;
        boolean isComingDirectlyFromSplashActivity = false;

        if (msgType != null && googleMessageId != null) {
            isNotificationFromBackground = true;
            //Show a test notification if it is enabled
            if (SCFirebaseInstanceIDService.isShowTestNotification()) {

                // Posts a diagnostic notification only while the test flag is on. ProcessLoginDATA
                // sets that flag from each login reply.
                SCFirebaseMessagingService.showTestNotification(this, new Intent(this, HomeActivity.class), "Yes Received Background message as well type  " + msgType);
            }
        }

        if (ComingFromSplashActivity != null) {
            isComingDirectlyFromSplashActivity = true;
        }

        if (isNotificationFromBackground || isComingDirectlyFromSplashActivity) {
            // Makes one login call per child, skipping any child while the device is offline.
            // Every call passes true for isFromResumeCall, so each reply rebuilds the pages. The
            // badge update below reads counts already in the database, not the data this call will
            // store later.
            for (int i = 0; i < masterList.size(); i++) {
                if (Functions.isConnected(this)) {
                    callLoginAPI(masterList.get(i).UserID, masterList.get(i).Pass, true, masterList.get(i).pId);
                    try {

                        DatabaseHandler dbHandler = new DatabaseHandler(HomeActivity.this);
                        // Child index 0, 1 and 2 map to badges 1, 2 and 3. A count of 0 hides the
                        // badge; any other count shows the number, so a count of 4 shows "4".
                        switch (i) {
                            case 0:
                                int count = dbHandler.getNewTagCount(masterList.get(i).pId);
                                if (count == 0) {
                                    txtNewTag1.setVisibility(View.GONE);
                                } else {
                                    txtNewTag1.setVisibility(View.VISIBLE);
                                    txtNewTag1.setText(count + "");
                                }
                                break;

                            case 1:
                                int count1 = dbHandler.getNewTagCount(masterList.get(i).pId);
                                if (count1 == 0) {
                                    txtNewTag2.setVisibility(View.GONE);
                                } else {
                                    txtNewTag2.setVisibility(View.VISIBLE);
                                    txtNewTag2.setText(count1 + "");
                                }
                                break;

                            case 2:
                                int count2 = dbHandler.getNewTagCount(masterList.get(i).pId);
                                if (count2 == 0) {
                                    txtNewTag3.setVisibility(View.GONE);
                                } else {
                                    txtNewTag3.setVisibility(View.VISIBLE);
                                    txtNewTag3.setText(count2 + "");
                                }
                                break;
                        }
                        dbHandler.close();
                    } catch (Exception e) {
                        Log.e("#Exc in FindNewTag", e.toString());
                    }
                }
            }
        } else {

            //Load fragments and dynamic tabs when activity is created
            showTabs();
        }
    }


    /**
     * Asks the server for new data for one child. The request carries the child's stored
     * credentials, this device's token, model and app version, album "0", first-call "N" and the
     * saved last fetch date. A successful reply goes to ProcessLoginDATA for storage; an error
     * reply or empty body shows a toast. The progress dialog is hidden on every outcome. When
     * isFromResumeCall is true the pages are rebuilt on every outcome too, including a failure or
     * a thrown exception.
     */
    private void callLoginAPI(String userId, String password, final boolean isFromResumeCall, String pId) {

        try {
            Log.e("homeDebug1", "callLoginAPI");
            showProgressDialog(false, "Checking for new messages...");
            final LoginRequest request = new LoginRequest();
            request.userName = userId;
            request.password = password;
            request.deviceKey = PrefUtils.getDeviceToken(this);
            request.deviceType = Functions.getDeviceModel(this);
            request.appVersion = Functions.getVersionName(this);
            request.albumId = "0";
            // ProcessLoginDATA moves this date forward only when it saved at least one new row.
            request.lastFetchDate = PrefUtils.getLastFetchDate(this);
            request.firstCall = "N";

            Call<LoginResponse> call = RestClient.get().doLogin(request);
            call.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, final Response<LoginResponse> response) {

                    if (response.body() != null) {
                        if (response.body().loginStatus.equalsIgnoreCase("success")) {
                            // Storage runs on a background thread, while the showTabs calls below
                            // run at once on the main thread. The pages can therefore be built
                            // before the new rows are written.
                            new ProcessLoginDATA().execute(response.body());

                            if (isFromResumeCall) {
                                showTabs();
                            }

                        } else {
                            MDToast.makeText(HomeActivity.this, response.body().resultMsg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();

                        }
                    } else {
                        MDToast.makeText(HomeActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();

                    }

                    // Reached for success, error and empty replies alike.
                    if (isFromResumeCall) {
                        showTabs();
                    }
                    hideProgressDialog();
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    // A network failure still builds the pages from stored data, so the screen
                    // keeps showing what is already saved.
                    if (isFromResumeCall) {
                        showTabs();
                    }
                    hideProgressDialog();
                }
            });
        } catch (Exception e) {
            if (isFromResumeCall) {
                showTabs();
            }
            hideProgressDialog();
            Log.e("EXC In HomeActivity", e.toString());
        }

    }

    private void getSchoolFeatures() {

        try {
            rlProgress.setVisibility(View.VISIBLE);
            txtMoreAboutChild.setVisibility(View.GONE);
            txtClassName.setVisibility(View.GONE);
            imgChildImage.setVisibility(View.INVISIBLE);

            GetSchoolFeatures rObj = new GetSchoolFeatures();
            rObj.instDbValue = currentUserMaster.instDbValue;

            Call<GetSchoolFeatureResponse> call = RestClient.get().getSchoolFeatures(rObj);
            call.enqueue(new Callback<GetSchoolFeatureResponse>() {
                @Override
                public void onResponse(Call<GetSchoolFeatureResponse> call, Response<GetSchoolFeatureResponse> response) {
                    rlProgress.setVisibility(View.GONE);
                    txtMoreAboutChild.setVisibility(View.VISIBLE);
                    txtClassName.setVisibility(View.VISIBLE);
                    imgChildImage.setVisibility(View.VISIBLE);

                    if (response != null && response.body() != null) {

                        if (response.body() != null && response.body().ResponseCode.equalsIgnoreCase("200")) {
                            if (response.body().features != null && response.body().features.size() > 0) {


                                View dialogView = getLayoutInflater().inflate(R.layout.bottom_sheet, null);

                                GridLayout gridLayout = dialogView.findViewById(R.id.gridLayout);

                                TextView txtTitle = dialogView.findViewById(R.id.txtTitle);
                                txtTitle.setText(txtMoreAboutChild.getText());

                                if (response.body().features.get(0).ADD_CHILD.equalsIgnoreCase("Y")) {
                                    FloatingActionButton programFab1 = new FloatingActionButton(HomeActivity.this);
                                    programFab1.setLabelText("Add Child");
                                    programFab1.setButtonSize(FloatingActionButton.SIZE_MINI);
                                    programFab1.setImageResource(R.drawable.ic_add_child);
                                    programFab1.setTag(R.id.floatingActionMenu, 0);
                                    menu.addMenuButton(programFab1, 0);
                                    programFab1.setOnClickListener(actionMenuClick);
                                }
                                if (response.body().features.get(0).PERSONAL_INFO.equalsIgnoreCase("Y")) {
                                    FloatingActionButton programFab1 = new FloatingActionButton(HomeActivity.this);
                                    programFab1.setLabelText("Personal Info");
                                    programFab1.setButtonSize(FloatingActionButton.SIZE_MINI);
                                    programFab1.setImageResource(R.drawable.ic_personal_info);
                                    programFab1.setTag(R.id.floatingActionMenu, 1);
                                    menu.addMenuButton(programFab1, 1);
                                    programFab1.setOnClickListener(actionMenuClick);


                                    View dialogView11 = getLayoutInflater().inflate(R.layout.bottom_sheet_grid_item, null);
                                    ImageView imgIcon = dialogView11.findViewById(R.id.imgIcon);

                                    TextView txtTitle1 = dialogView11.findViewById(R.id.txtTitle);
                                    LinearLayout bottom_sheet_tile = dialogView11.findViewById(R.id.bottom_sheet_tile);
                                    Glide.with(HomeActivity.this)
                                            .load(R.drawable.ic_personal_info)
                                            .into(imgIcon);
                                    txtTitle1.setText("Personal Info");
                                    bottom_sheet_tile.setTag(R.id.floatingActionMenu, 1);
                                    bottom_sheet_tile.setOnClickListener(actionMenuClick);
                                    gridLayout.addView(dialogView11);

                                }
                                if (response.body().features.get(0).EVENT_CAL.equalsIgnoreCase("Y")) {
                                    FloatingActionButton programFab1 = new FloatingActionButton(HomeActivity.this);
                                    programFab1.setLabelText("Event Calendar");
                                    programFab1.setButtonSize(FloatingActionButton.SIZE_MINI);
                                    programFab1.setImageResource(R.drawable.ic_event_cal);
                                    programFab1.setTag(R.id.floatingActionMenu, 2);
                                    menu.addMenuButton(programFab1, 2);
                                    programFab1.setOnClickListener(actionMenuClick);


                                    View dialogView12 = getLayoutInflater().inflate(R.layout.bottom_sheet_grid_item, null);
                                    ImageView imgIcon = dialogView12.findViewById(R.id.imgIcon);
                                    TextView txtTitle1 = dialogView12.findViewById(R.id.txtTitle);
                                    LinearLayout bottom_sheet_tile = dialogView12.findViewById(R.id.bottom_sheet_tile);
                                    Glide.with(HomeActivity.this)
                                            .load(R.drawable.ic_event_cal)
                                            .into(imgIcon);
                                    txtTitle1.setText("Event Calendar");
                                    bottom_sheet_tile.setTag(R.id.floatingActionMenu, 2);
                                    bottom_sheet_tile.setOnClickListener(actionMenuClick);
                                    gridLayout.addView(dialogView12);
                                }
                                if (response.body().features.get(0).TRANSPORT.equalsIgnoreCase("Y")) {
                                    FloatingActionButton programFab1 = new FloatingActionButton(HomeActivity.this);
                                    programFab1.setLabelText("Transport");
                                    programFab1.setButtonSize(FloatingActionButton.SIZE_MINI);
                                    programFab1.setImageResource(R.drawable.ic_transport);
                                    programFab1.setTag(R.id.floatingActionMenu, 4);
                                    menu.addMenuButton(programFab1, 4);
                                    programFab1.setOnClickListener(actionMenuClick);
                                    View dialogView13 = getLayoutInflater().inflate(R.layout.bottom_sheet_grid_item, null);
                                    ImageView imgIcon = dialogView13.findViewById(R.id.imgIcon);
                                    TextView txtTitle1 = dialogView13.findViewById(R.id.txtTitle);
                                    LinearLayout bottom_sheet_tile = dialogView13.findViewById(R.id.bottom_sheet_tile);
                                    Glide.with(HomeActivity.this)
                                            .load(R.drawable.ic_transport)
                                            .into(imgIcon);
                                    txtTitle1.setText("Transport");
                                    bottom_sheet_tile.setTag(R.id.floatingActionMenu, 4);
                                    bottom_sheet_tile.setOnClickListener(actionMenuClick);
                                    gridLayout.addView(dialogView13);
                                }
                                if (response.body().features.get(0).PAY_FEES.equalsIgnoreCase("Y")) {
                                    FloatingActionButton programFab1 = new FloatingActionButton(HomeActivity.this);
                                    programFab1.setLabelText("Pay Fees");
                                    programFab1.setButtonSize(FloatingActionButton.SIZE_MINI);
                                    programFab1.setImageResource(R.drawable.ic_pay_fees);
                                    programFab1.setTag(R.id.floatingActionMenu, 5);
                                    menu.addMenuButton(programFab1, 5);
                                    programFab1.setOnClickListener(actionMenuClick);
                                    View dialogView13 = getLayoutInflater().inflate(R.layout.bottom_sheet_grid_item, null);
                                    ImageView imgIcon = dialogView13.findViewById(R.id.imgIcon);
                                    TextView txtTitle1 = dialogView13.findViewById(R.id.txtTitle);
                                    LinearLayout bottom_sheet_tile = dialogView13.findViewById(R.id.bottom_sheet_tile);
                                    Glide.with(HomeActivity.this)
                                            .load(R.drawable.ic_pay_fees)
                                            .into(imgIcon);
                                    txtTitle1.setText("Pay Fees");
                                    if (response.body().features.get(0).CONTACT_US != null && response.body().features.get(0).CONTACT_US.length() > 0) {
                                        bottom_sheet_tile.setTag(R.id.contacttext, response.body().features.get(0).CONTACT_US);
                                    } else {
                                        bottom_sheet_tile.setTag(R.id.contacttext, "");
                                    }
                                    bottom_sheet_tile.setTag(R.id.floatingActionMenu, 5);
                                    bottom_sheet_tile.setOnClickListener(actionMenuClick);

                                    gridLayout.addView(dialogView13);
                                }
                                if (response.body().features.get(0).ATTENDANCE.equalsIgnoreCase("Y")) {
                                    FloatingActionButton programFab1 = new FloatingActionButton(HomeActivity.this);
                                    programFab1.setLabelText("Attendance");
                                    programFab1.setButtonSize(FloatingActionButton.SIZE_MINI);
                                    programFab1.setImageResource(R.drawable.ic_attendance);
                                    programFab1.setTag(R.id.floatingActionMenu, 7);
                                    menu.addMenuButton(programFab1, 7);
                                    programFab1.setOnClickListener(actionMenuClick);
                                    View dialogView111 = getLayoutInflater().inflate(R.layout.bottom_sheet_grid_item, null);
                                    ImageView imgIcon = dialogView111.findViewById(R.id.imgIcon);
                                    TextView txtTitle1 = dialogView111.findViewById(R.id.txtTitle);
                                    LinearLayout bottom_sheet_tile = dialogView111.findViewById(R.id.bottom_sheet_tile);
                                    Glide.with(HomeActivity.this)
                                            .load(R.drawable.ic_attendance)
                                            .into(imgIcon);
                                    txtTitle1.setText("Attendance");
                                    bottom_sheet_tile.setTag(R.id.floatingActionMenu, 7);
                                    bottom_sheet_tile.setOnClickListener(actionMenuClick);
                                    gridLayout.addView(dialogView111);
                                }
                                if (response.body().features.get(0).LOGOUT.equalsIgnoreCase("Y")) {
                                    FloatingActionButton programFab1 = new FloatingActionButton(HomeActivity.this);
                                    programFab1.setLabelText("Logout");
                                    programFab1.setButtonSize(FloatingActionButton.SIZE_MINI);
                                    programFab1.setImageResource(R.mipmap.ic_logout);
                                    programFab1.setTag(R.id.floatingActionMenu, 8);
                                    menu.addMenuButton(programFab1, 8);
                                    programFab1.setOnClickListener(actionMenuClick);
                                }
                                if (currentUserMaster.websiteURL != null && currentUserMaster.websiteURL.length() > 0) {


                                    View dialogView18 = getLayoutInflater().inflate(R.layout.bottom_sheet_grid_item, null);
                                    ImageView imgIcon = dialogView18.findViewById(R.id.imgIcon);
                                    TextView txtTitle1 = dialogView18.findViewById(R.id.txtTitle);
                                    LinearLayout bottom_sheet_tile = dialogView18.findViewById(R.id.bottom_sheet_tile);
                                    Glide.with(HomeActivity.this)
                                            .load(R.drawable.web)
                                            .into(imgIcon);
                                    txtTitle1.setText("Website");
                                    bottom_sheet_tile.setTag(R.id.floatingActionMenu, 9);
                                    bottom_sheet_tile.setOnClickListener(actionMenuClick);
                                    gridLayout.addView(dialogView18);
                                }
                                if (response.body().features.get(0).CONTACT_US != null && response.body().features.get(0).CONTACT_US.length() > 0) {

                                    View dialogView18 = getLayoutInflater().inflate(R.layout.bottom_sheet_grid_item, null);
                                    ImageView imgIcon = dialogView18.findViewById(R.id.imgIcon);
                                    TextView txtTitle1 = dialogView18.findViewById(R.id.txtTitle);
                                    LinearLayout bottom_sheet_tile = dialogView18.findViewById(R.id.bottom_sheet_tile);
                                    Glide.with(HomeActivity.this)
                                            .load(R.drawable.ic_contact_us)
                                            .into(imgIcon);
                                    txtTitle1.setText("Contact Us");
                                    bottom_sheet_tile.setTag(R.id.contacttext, response.body().features.get(0).CONTACT_US);
                                    bottom_sheet_tile.setTag(R.id.floatingActionMenu, 10);
                                    bottom_sheet_tile.setOnClickListener(actionMenuClick);
                                    gridLayout.addView(dialogView18);
                                }
                                if (response.body().features.get(0).PROGRESS_REPORT.equalsIgnoreCase("Y")) {
                                    FloatingActionButton programFab1 = new FloatingActionButton(HomeActivity.this);
                                    programFab1.setLabelText("Performance");
                                    programFab1.setButtonSize(FloatingActionButton.SIZE_MINI);
                                    programFab1.setImageResource(R.drawable.ic_progress_report);
                                    programFab1.setTag(R.id.floatingActionMenu, 11);
                                    menu.addMenuButton(programFab1, 11);
                                    programFab1.setOnClickListener(actionMenuClick);
                                    View dialogView111 = getLayoutInflater().inflate(R.layout.bottom_sheet_grid_item, null);
                                    ImageView imgIcon = dialogView111.findViewById(R.id.imgIcon);
                                    TextView txtTitle1 = dialogView111.findViewById(R.id.txtTitle);
                                    LinearLayout bottom_sheet_tile = dialogView111.findViewById(R.id.bottom_sheet_tile);
                                    Glide.with(HomeActivity.this)
                                            .load(R.drawable.ic_progress_report)
                                            .into(imgIcon);
                                    txtTitle1.setText("Performance");
                                    bottom_sheet_tile.setTag(R.id.floatingActionMenu, 11);
                                    bottom_sheet_tile.setOnClickListener(actionMenuClick);
                                    gridLayout.addView(dialogView111);
                                }

                                dialog = new BottomSheetDialog(HomeActivity.this);
                                dialog.setContentView(dialogView);
                                dialog.show();
                            }

                        } else {
                            MDToast.makeText(HomeActivity.this, response.body().ResponseMsg, MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                        }
                    } else {
                        MDToast.makeText(HomeActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                    }
                }

                @Override
                public void onFailure(Call<GetSchoolFeatureResponse> call, Throwable t) {
                    rlProgress.setVisibility(View.GONE);
                    imgChildImage.setVisibility(View.VISIBLE);
                    txtMoreAboutChild.setVisibility(View.VISIBLE);
                    txtClassName.setVisibility(View.VISIBLE);
                    MDToast.makeText(HomeActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
        }
    }

    /**
     * One listener serves every feature tile and menu button; the integer under
     * R.id.floatingActionMenu picks the action. The codes are: 0 add child, 1 profile, 2 events, 3
     * report card, 4 transport, 5 fees, 7 attendance, 8 logout, 9 website, 10 contact, 11
     * performance. Any other number does nothing. A view without that tag makes the int unboxing
     * throw.
     */
    private View.OnClickListener actionMenuClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.floatingActionMenu);
            switch (position) {
                case 0:
                    // Allows at most three children, matching the three fragment classes. The
                    // launcher's result later picks the page to show.
                    if (masterList.size() < 3) {
                        Intent intent = new Intent(HomeActivity.this, LoginActivity.class).putExtra("firstTime", "false");
                        addChildLauncher.launch(intent);
                    } else {
                        showAlertValidation("You cannot add more than 3 children. Delete any one child details to add the new child");
                    }
                    break;
                case 1:
                    // The profile screen gets the current child's ids and gender. Each value is
                    // turned into a string by concatenating it with an empty string, so a null
                    // field arrives as the text "null".
                    startActivity(new Intent(HomeActivity.this, ProfileActivity.class).putExtra("pId", currentUserMaster.pId + "").putExtra("PARENT_EDIT_PROFILE",
                            currentUserMaster.PARENT_EDIT_PROFILE + "").putExtra("admissionNo", currentUserMaster.admissionNo + "").putExtra("gender", currentUserMaster.gender + "").putExtra("instDbValue", currentUserMaster.feesDbName + ""));
                    break;
                case 2:
                    startActivity(new Intent(HomeActivity.this, EventActivity.class).putExtra("pId", currentUserMaster.pId + "").putExtra("childName", currentUserMaster.studentName + "").putExtra("instDbValue", currentUserMaster.instDbValue + ""));
                    break;
                case 3:
                    // The report card screen, like the fees screen below, receives the whole
                    // current child serialised to JSON with Gson rather than single fields.
                    Gson gson = new Gson();
                    String currentUserSchema = gson.toJson(currentUserMaster);
                    startActivity(new Intent(HomeActivity.this, ReportCardActivity.class).putExtra("childName", currentUserMaster.studentName + "").putExtra("currentUserMaster", currentUserSchema));
                    break;
                case 4:
                    startActivity(new Intent(HomeActivity.this, TransportActivity.class).putExtra("admissionNo", currentUserMaster.admissionNo + ""));
                    break;
                case 5:
                    // The contact text comes from the tile's second tag. setGrid stores CONTACT_US
                    // there, and that value may be null.
                    String contact = (String) v.getTag(R.id.contacttext);
                    Gson gson1 = new Gson();
                    String currentUserSchema1 = gson1.toJson(currentUserMaster);
                    startActivity(new Intent(HomeActivity.this, FeesHomeActivity.class).putExtra("currentUserMaster", currentUserSchema1).putExtra("contact", contact));
                    break;

                case 7:
                    startActivity(new Intent(HomeActivity.this, AttendanceActivity.class).putExtra("pId", currentUserMaster.pId + "").putExtra("childName", currentUserMaster.studentName + "").putExtra("feesDbValue", currentUserMaster.feesDbName + "").putExtra("rfid", currentUserMaster.RFID + "").putExtra("instDbValue", currentUserMaster.instDbValue + ""));
                    break;
                case 8:
                    showLogoutAlert();
                    break;
                case 9:
                    // Nothing opens when the current child has no website URL.
                    if (currentUserMaster.websiteURL != null && currentUserMaster.websiteURL.length() > 0) {
                        Intent accountInte = new Intent(HomeActivity.this, WebViewActivity.class);
                        accountInte.putExtra("url", currentUserMaster.websiteURL);
                        startActivity(accountInte);
                    }
                    break;
                case 10:
                    String contact1 = (String) v.getTag(R.id.contacttext);
                    Intent fInte2 = new Intent(HomeActivity.this, ContactUsActivity.class);
                    fInte2.putExtra("contact", contact1);
                    startActivity(fInte2);
                    break;
                case 11:
                    // The report URL is built from the current child's institution value, class
                    // and division names, and the parent id as transformed by Functions.getPID. It
                    // is shown in WebViewActivity.
                    String parentId = Functions.getPID(currentUserMaster.pId);
                    String preformanceURL = "https://portal.example/admin/exam.do?action=viewReportCardWebView&dbName=" + currentUserMaster.instDbValue + "&classId=" + currentUserMaster.className + "&divId=" + currentUserMaster.divisionName + "&parentId=" + parentId;
                    Log.e("url -->", "" + preformanceURL);
                    Intent i = new Intent(HomeActivity.this, WebViewActivity.class);
                    i.putExtra("url", preformanceURL);
                    startActivity(i);
                    break;
                default:
                    break;


            }
        }
    };

    /**
     * Compares the installed versionName with the server version, both as doubles, and shows the
     * blocking update dialog only when the server's is larger. The comparison is decimal, so 2.5
     * counts as newer than 2.45. A server version of 0.0 triggers nothing for any positive
     * installed version.
     */
    public void checkUpdate() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pInfo = null;

        try {
            pInfo = pm.getPackageInfo(this.getPackageName(), 0);
            double CURRENT_APP_VERSION = Double.valueOf(pInfo.versionName);

            if (SERVER_APP_VERSION > CURRENT_APP_VERSION) {
                showUpdateDialog("We have resolved some important Issues. Please Update your App before using further");
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled with back or with a tap outside. Its only button opens the
     * app's store page through the market: scheme, and falls back to the web store page when no
     * app handles that scheme.
     */
    private void showUpdateDialog(String alertMessage) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("New Update Available!");
        builder.setMessage(alertMessage);
        builder.setCancelable(false);
        builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                final String appPackageName = getApplicationContext().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });


        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * The dialog's setCancelable(false) overrides the builder's setCancelable(true), so only OK
     * closes it.
     */
    private void showAlertValidation(String alert_message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alert_message).setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * After confirmation, removes the current child from the database. If no rows are left, the
     * login flag is cleared and LoginActivity opens as a first-time login. Otherwise this screen
     * restarts, and fetchUserMaster rebuilds the list and pages without that child.
     */
    private void showLogoutAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are your sure you wish to Logout for " + currentUserMaster.studentName + " ?").setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                try {
                    DatabaseHandler dbHandler = new DatabaseHandler(HomeActivity.this);
                    dbHandler.openDataBase();
                    dbHandler.deleteData(currentUserMaster);
                    Cursor c = dbHandler.getUserMaster();
                    MDToast.makeText(HomeActivity.this, "Logged out successfully for " + currentUserMaster.studentName, MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS).show();
                    dialog.dismiss();
                    if (c == null || c.getCount() == 0) {
                        PrefUtils.setLogin(HomeActivity.this, false);
                        startActivity(new Intent(HomeActivity.this, LoginActivity.class).putExtra("firstTime", "true"));
                        finish();
                    } else {
                        // The restart reuses the original intent, so any tabPos, notification or
                        // communicationId extras act again on the new instance.
                        Intent i = getIntent();
                        finish();
                        startActivity(i);
                    }
                    dbHandler.close();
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
        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Rebuilds masterList from every user row, copying each column into a new UserMaster. If a
     * communicationId extra is present it opens the chat screen, then hands over to getLatestData.
     * Any exception, such as a missing column, is logged and skips getLatestData, which leaves the
     * pages unbuilt.
     */
    private void fetchUserMaster() {
        try {
            // A new list on each call, so children deleted from the database drop out and no child
            // appears twice.
            masterList = new ArrayList<>();
            DatabaseHandler dbHandler = new DatabaseHandler(this);
            dbHandler.openDataBase();
            Cursor c = dbHandler.getUserMaster();
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    UserMaster mObj = new UserMaster();
                    mObj.schoolName = c.getString(c.getColumnIndexOrThrow("schoolName"));
                    mObj.schoolLogo = c.getString(c.getColumnIndexOrThrow("schoolLogo"));
                    mObj.pId = c.getString(c.getColumnIndexOrThrow("pId"));
                    mObj.admissionNo = c.getString(c.getColumnIndexOrThrow("admissionNo"));
                    mObj.parentName = c.getString(c.getColumnIndexOrThrow("parentName"));
                    mObj.studentName = c.getString(c.getColumnIndexOrThrow("studentName"));
                    mObj.className = c.getString(c.getColumnIndexOrThrow("className"));
                    mObj.divisionName = c.getString(c.getColumnIndexOrThrow("divisionName"));
                    mObj.rollNo = c.getString(c.getColumnIndexOrThrow("rollNo"));
                    mObj.UserID = c.getString(c.getColumnIndexOrThrow("UserID"));
                    mObj.Pass = c.getString(c.getColumnIndexOrThrow("Pass"));
                    mObj.instDbValue = c.getString(c.getColumnIndexOrThrow("instDbValue"));
                    mObj.feesDbName = c.getString(c.getColumnIndexOrThrow("feesDbName"));
                    mObj.feesEntryType = c.getString(c.getColumnIndexOrThrow("feesEntryType"));
                    mObj.admissionType = c.getString(c.getColumnIndexOrThrow("admissionType"));
                    mObj.configProp = c.getString(c.getColumnIndexOrThrow("configProp"));
                    mObj.localhostProp = c.getString(c.getColumnIndexOrThrow("localhostProp"));
                    mObj.sectionName = c.getString(c.getColumnIndexOrThrow("sectionName"));
                    mObj.ssoName = c.getString(c.getColumnIndexOrThrow("ssoName"));
                    mObj.ssoPass = c.getString(c.getColumnIndexOrThrow("ssoPass"));
                    mObj.gender = c.getString(c.getColumnIndexOrThrow("gender"));
                    mObj.profilePhoto = c.getString(c.getColumnIndexOrThrow("profilePhoto"));
                    mObj.websiteURL = c.getString(c.getColumnIndexOrThrow("websiteURL"));
                    mObj.isFeesTC = c.getString(c.getColumnIndexOrThrow("isFeesTC"));
                    mObj.ADD_CHILD = c.getString(c.getColumnIndexOrThrow("ADD_CHILD"));
                    mObj.PERSONAL_INFO = c.getString(c.getColumnIndexOrThrow("PERSONAL_INFO"));
                    mObj.EVENT_CAL = c.getString(c.getColumnIndexOrThrow("EVENT_CAL"));
                    mObj.PROGRESS_REPORT = c.getString(c.getColumnIndexOrThrow("PROGRESS_REPORT"));
                    mObj.PAY_FEES = c.getString(c.getColumnIndexOrThrow("PAY_FEES"));
                    mObj.TRANSPORT = c.getString(c.getColumnIndexOrThrow("TRANSPORT"));
                    mObj.ATTENDANCE = c.getString(c.getColumnIndexOrThrow("ATTENDANCE"));
                    mObj.LOGOUT = c.getString(c.getColumnIndexOrThrow("LOGOUT"));
                    mObj.CONTACT_US = c.getString(c.getColumnIndexOrThrow("CONTACT_US"));
                    mObj.RFID = c.getString(c.getColumnIndexOrThrow("RFID"));
                    mObj.PARENT_EDIT_PROFILE = c.getString(c.getColumnIndexOrThrow("PARENT_EDIT_PROFILE"));
                    masterList.add(mObj);
                } while (c.moveToNext());
            }

            //Open chat history when a communication id is passed in
            if (getIntent().getStringExtra("communicationId") != null) {
                Intent fInte = new Intent(HomeActivity.this, ChatHistoryActivity.class);
                fInte.putExtra("pid", masterList.get(0).pId);
                fInte.putExtra("instadb", masterList.get(0).instDbValue);
                fInte.putExtra("class", masterList.get(0).className);
                fInte.putExtra("div", masterList.get(0).divisionName);
                fInte.putExtra("section", masterList.get(0).sectionName);
                fInte.putExtra("communicationId", getIntent().getStringExtra("communicationId") + "");
                startActivity(fInte);
            }

            dbHandler.close();
            // Called last, once the list is complete and the database closed, because it reads
            // masterList and may build the pages.
            getLatestData();
        } catch (Exception e) {
            Log.e("#EXC 1", e.toString());
        }
    }

    /**
     * Chooses the page for tabPos. When both currentUserMaster and masterList exist, the index of
     * the child whose pId matches the current child, ignoring case, replaces tabPos; if several
     * match, the last one wins. For example, tabPos 0 with the current child at index 2 moves to
     * page 2. Without them, the requested page is set after a 100 ms delay.
     */
    private void moveToTab(int tabPos) {
        if (viewPager != null) {
            if (currentUserMaster != null && masterList != null) {
                for (int i = 0; i < masterList.size(); i++) {
                    if (masterList.get(i).pId.compareToIgnoreCase(currentUserMaster.pId) == 0) {
                        tabPos = i;
                    }
                }
                // Skipped when the pager is already on that page, so no animated scroll starts.
                if (viewPager.getCurrentItem() != tabPos) {
                    viewPager.setCurrentItem(tabPos, true);
                }
            } else {
                // A Runnable can capture only effectively final locals, and tabPos is a reassigned
                // parameter, so it is copied first.
                final int finalTabPos = tabPos;
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(finalTabPos, true);
                    }
                }, 100);
            }
        }
    }

    /**
     * Builds a new adapter with one fragment per child, selects currentChildTabPos and makes that
     * child current. It then fills the header and rebuilds the feature grid. Each call also adds a
     * new page listener.
     */
    private void showTabs() {

        mAdapter = new HomePageFragmentPageAdapter(getSupportFragmentManager(), getAllFragments());
        shadowView.setVisibility(View.GONE);
        //Set adapter to viewpager
        viewPager.setAdapter(mAdapter);
        viewPager.setOffscreenPageLimit(1);

        setupTabText(currentChildTabPos);

        // currentChildTabPos must be a valid index. With two children, 0 and 1 work and 2 throws
        // IndexOutOfBoundsException.
        currentUserMaster = masterList.get(currentChildTabPos);
        // Html.fromHtml renders any entities or tags in the stored names.
        txtMoreAboutChild.setText(Html.fromHtml(currentUserMaster.studentName));
        txtClassName.setText(Html.fromHtml(currentUserMaster.className + " " + currentUserMaster.divisionName));
        setGrid();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

                // During a drag, position is the leftmost page on screen, so the school name, logo
                // and photo follow that page. The name and class come from currentUserMaster,
                // which changes only in onPageSelected.
                txtMoreAboutChild.setText(Html.fromHtml(currentUserMaster.studentName));
                txtClassName.setText(Html.fromHtml(currentUserMaster.className + " " + currentUserMaster.divisionName));
                txtSchoolName.setText("" + Html.fromHtml(masterList.get(position).schoolName));
                // Disk caching is off, so a logo or photo that changed at the same URL is fetched
                // again.
                Glide.with(HomeActivity.this)
                        .load(masterList.get(position).schoolLogo)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imgSchoolLogo);

                // A photo URL loads with a gender placeholder and error image; without one, the
                // drawable itself is shown. Only "Female", in any case, picks the female image;
                // null, empty or any other value uses the male one.
                if (masterList.get(position).profilePhoto != null && !masterList.get(position).profilePhoto.isEmpty()) {
                    if (masterList.get(position).gender != null && !masterList.get(position).gender.isEmpty() && masterList.get(position).gender.equalsIgnoreCase("Female")) {
                        Glide.with(HomeActivity.this)
                                .load(masterList.get(position).profilePhoto)
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.female)
                                        .error(R.drawable.female))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(imgChildImage);
                    } else {
                        Glide.with(HomeActivity.this)
                                .load(masterList.get(position).profilePhoto)
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.male)
                                        .error(R.drawable.male))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(imgChildImage);
                    }
                } else {
                    if (masterList.get(position).gender != null && !masterList.get(position).gender.isEmpty() && masterList.get(position).gender.equalsIgnoreCase("Female")) {
                        Glide.with(HomeActivity.this)
                                .load(R.drawable.female)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(imgChildImage);
                    } else {
                        Glide.with(HomeActivity.this)
                                .load(R.drawable.male)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(imgChildImage);
                    }
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Makes the selected child current, so later tile taps and header updates use its
                // data.
                currentUserMaster = masterList.get(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void setupTabText(int i) {
        viewPager.setCurrentItem(i);
    }

    /**
     * Returns one fragment per child, up to three, each a different class: HomeFragment,
     * HomeFragmentTwo, HomeFragmentThree. Each gets the child's pId as studentId, its upper-cased
     * name as title, and the same force-update flag. A size of 0 or above 3 returns an empty list.
     */
    private List<Fragment> getAllFragments() {
        List<Fragment> fList = new ArrayList<>();
        // Read once before building, so every page gets the same value. onResume clears the flag
        // only after showTabs has used it.
        boolean isForceUpdateOnScreenLoad = SCFirebaseMessagingService.isDataUpdatedInBackground();
        switch (masterList.size()) {

            case 1:

                HomeFragment fragment = new HomeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("studentId", masterList.get(0).pId);
                bundle.putString("title", masterList.get(0).studentName.toUpperCase());
                bundle.putBoolean("isForceUpdateRequired", isForceUpdateOnScreenLoad);

                fragment.setArguments(bundle);
                fList.add(fragment);
                break;
            case 2:
                HomeFragment fragment1 = new HomeFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putString("studentId", masterList.get(0).pId);
                bundle1.putString("title", masterList.get(0).studentName.toUpperCase());
                bundle1.putBoolean("isForceUpdateRequired", isForceUpdateOnScreenLoad);

                fragment1.setArguments(bundle1);
                fList.add(fragment1);

                HomeFragmentTwo fragment2 = new HomeFragmentTwo();
                Bundle bundle2 = new Bundle();
                bundle2.putString("studentId", masterList.get(1).pId);
                bundle2.putString("title", masterList.get(1).studentName.toUpperCase());
                bundle2.putBoolean("isForceUpdateRequired", isForceUpdateOnScreenLoad);
                fragment2.setArguments(bundle2);
                fList.add(fragment2);
                break;

            case 3:

                HomeFragment fragment11 = new HomeFragment();
                Bundle bundle11 = new Bundle();
                bundle11.putString("studentId", masterList.get(0).pId);
                bundle11.putString("title", masterList.get(0).studentName.toUpperCase());
                bundle11.putBoolean("isForceUpdateRequired", isForceUpdateOnScreenLoad);
                fragment11.setArguments(bundle11);
                fList.add(fragment11);

                HomeFragmentTwo fragment21 = new HomeFragmentTwo();
                Bundle bundle21 = new Bundle();
                bundle21.putString("studentId", masterList.get(1).pId);
                bundle21.putString("title", masterList.get(1).studentName.toUpperCase());
                bundle21.putBoolean("isForceUpdateRequired", isForceUpdateOnScreenLoad);
                fragment21.setArguments(bundle21);
                fList.add(fragment21);

                HomeFragmentThree fragment31 = new HomeFragmentThree();
                Bundle bundle31 = new Bundle();
                bundle31.putString("studentId", masterList.get(2).pId);
                bundle31.putString("title", masterList.get(2).studentName.toUpperCase());
                bundle31.putBoolean("isForceUpdateRequired", isForceUpdateOnScreenLoad);
                fragment31.setArguments(bundle31);
                fList.add(fragment31);
                break;

        }
        return fList;
    }


    //Update device token to the server
    private void updateDeviceToken(String pId, String instDbValue) {
        // Sends this device's token, model and app version for one child, with pId passed through
        // Functions.getPID. The reply is ignored and any exception swallowed.
        try {
            UpdateDeviceKeyRequest rObj = new UpdateDeviceKeyRequest();
            rObj.pId = Functions.getPID(pId);
            rObj.instDbValue = instDbValue;
            rObj.deviceKey = PrefUtils.getDeviceToken(HomeActivity.this) + "";
            rObj.deviceType = Functions.getDeviceModel(getApplicationContext());
            rObj.appVersion = Functions.getVersionName(getApplicationContext());
            Log.e("updating token", rObj.toString());
            Call<UpdateDeviceKeyResponse> call = RestClient.get().updateDeviceKey(rObj);
            call.enqueue(new Callback<UpdateDeviceKeyResponse>() {
                @Override
                public void onResponse(Call<UpdateDeviceKeyResponse> call, Response<UpdateDeviceKeyResponse> response) {
                }

                @Override
                public void onFailure(Call<UpdateDeviceKeyResponse> call, Throwable t) {
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Reports message ids to the server through the get5 client; id may hold several ids joined by
     * commas. The reply is ignored, and failures are only logged.
     */
    private void deleteMessageFromServer(String id, String type, String pId, String instDbValue) {
        try {
            Call<DeleteMessageResponse> call = RestClient.get5().deleteMessageFromServer(instDbValue, Functions.getPID(pId), type, id);
            call.enqueue(new Callback<DeleteMessageResponse>() {
                @Override
                public void onResponse(Call<DeleteMessageResponse> call, Response<DeleteMessageResponse> response) {


                }

                @Override
                public void onFailure(Call<DeleteMessageResponse> call, Throwable t) {
                    Log.e("homeDebug res ==", "" + t.toString());
                }
            });
        } catch (Exception e) {
            Log.e("homeDebug res ==", "" + e.toString());
        }
    }

    /**
     * Rebuilds the expandable feature grid for currentUserMaster. Profile, Events, Pay Fees and
     * Attendance always go into row1. Website, Contact Us, Performance and Transport go to row2
     * once row1 already holds four or more tiles. So with the first four features on, Website goes
     * to row2; with only Profile and Events on, Website becomes the third tile in row1. A null
     * feature flag throws, the error is logged, and the grid stays partly built.
     */
    private void setGrid() {

        try {
            row1.removeAllViews();
            row2.removeAllViews();
            // Collapsed before refilling, so the new child's grid starts closed.
            expandableLayout.collapse();

            if (currentUserMaster.PERSONAL_INFO.equalsIgnoreCase("Y")) {
                View view = getLayoutInflater().inflate(R.layout.filter_grid_item, null);
                ImageView imgIcon = view.findViewById(R.id.imgIcon);
                TextView txtTitle = view.findViewById(R.id.txtTitle);
                LinearLayout bottom_sheet_tile = view.findViewById(R.id.bottom_sheet_tile);
                Glide.with(HomeActivity.this)
                        .load(R.drawable.ic_profile)
                        .into(imgIcon);
                txtTitle.setText("Profile");
                // Tag 1 sends a tap to ProfileActivity through actionMenuClick.
                bottom_sheet_tile.setTag(R.id.floatingActionMenu, 1);
                bottom_sheet_tile.setOnClickListener(actionMenuClick);

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                bottom_sheet_tile.setLayoutParams(param);
                row1.addView(view);
            }
            if (currentUserMaster.EVENT_CAL.equalsIgnoreCase("Y")) {
                View view = getLayoutInflater().inflate(R.layout.filter_grid_item, null);
                ImageView imgIcon = view.findViewById(R.id.imgIcon);
                TextView txtTitle = view.findViewById(R.id.txtTitle);
                LinearLayout bottom_sheet_tile = view.findViewById(R.id.bottom_sheet_tile);
                Glide.with(HomeActivity.this)
                        .load(R.drawable.icc_events)
                        .into(imgIcon);
                txtTitle.setText("Events");
                bottom_sheet_tile.setTag(R.id.floatingActionMenu, 2);
                bottom_sheet_tile.setOnClickListener(actionMenuClick);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                bottom_sheet_tile.setLayoutParams(param);
                row1.addView(view);
            }

            if (currentUserMaster.PAY_FEES.equalsIgnoreCase("Y")) {
                View view = getLayoutInflater().inflate(R.layout.filter_grid_item, null);
                ImageView imgIcon = view.findViewById(R.id.imgIcon);
                TextView txtTitle = view.findViewById(R.id.txtTitle);
                LinearLayout bottom_sheet_tile = view.findViewById(R.id.bottom_sheet_tile);
                Glide.with(HomeActivity.this)
                        .load(R.drawable.icc_fees)
                        .into(imgIcon);
                txtTitle.setText("Pay Fees");
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                bottom_sheet_tile.setLayoutParams(param);
                // The fees tile also carries CONTACT_US, possibly null, which actionMenuClick
                // passes to FeesHomeActivity.
                bottom_sheet_tile.setTag(R.id.contacttext, currentUserMaster.CONTACT_US);
                bottom_sheet_tile.setTag(R.id.floatingActionMenu, 5);
                bottom_sheet_tile.setOnClickListener(actionMenuClick);
                row1.addView(view);
            }
            if (currentUserMaster.ATTENDANCE.equalsIgnoreCase("Y")) {
                View view = getLayoutInflater().inflate(R.layout.filter_grid_item, null);
                ImageView imgIcon = view.findViewById(R.id.imgIcon);
                TextView txtTitle = view.findViewById(R.id.txtTitle);
                LinearLayout bottom_sheet_tile = view.findViewById(R.id.bottom_sheet_tile);
                Glide.with(HomeActivity.this)
                        .load(R.drawable.icc_attendance)
                        .into(imgIcon);
                txtTitle.setText("Attendance");
                bottom_sheet_tile.setTag(R.id.floatingActionMenu, 7);
                bottom_sheet_tile.setOnClickListener(actionMenuClick);

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                bottom_sheet_tile.setLayoutParams(param);
                row1.addView(view);
            }

            if (currentUserMaster.websiteURL != null && currentUserMaster.websiteURL.length() > 0) {
                View view = getLayoutInflater().inflate(R.layout.filter_grid_item, null);
                ImageView imgIcon = view.findViewById(R.id.imgIcon);
                TextView txtTitle = view.findViewById(R.id.txtTitle);
                LinearLayout bottom_sheet_tile = view.findViewById(R.id.bottom_sheet_tile);
                Glide.with(HomeActivity.this)
                        .load(R.drawable.icc_website)
                        .into(imgIcon);
                txtTitle.setText("Website");
                bottom_sheet_tile.setTag(R.id.floatingActionMenu, 9);
                bottom_sheet_tile.setOnClickListener(actionMenuClick);

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                bottom_sheet_tile.setLayoutParams(param);

                if (row1.getChildCount() >= 4) {
                    row2.addView(view);

                } else {
                    row1.addView(view);

                }
            }
            if (currentUserMaster.CONTACT_US != null && currentUserMaster.CONTACT_US.length() > 0) {

                View view = getLayoutInflater().inflate(R.layout.filter_grid_item, null);
                ImageView imgIcon = view.findViewById(R.id.imgIcon);
                TextView txtTitle = view.findViewById(R.id.txtTitle);
                LinearLayout bottom_sheet_tile = view.findViewById(R.id.bottom_sheet_tile);
                Glide.with(HomeActivity.this)
                        .load(R.drawable.icc_contact)
                        .into(imgIcon);
                txtTitle.setText("Contact Us");
                bottom_sheet_tile.setTag(R.id.contacttext, currentUserMaster.CONTACT_US);
                bottom_sheet_tile.setTag(R.id.floatingActionMenu, 10);
                bottom_sheet_tile.setOnClickListener(actionMenuClick);

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                bottom_sheet_tile.setLayoutParams(param);
                if (row1.getChildCount() >= 4) {
                    row2.addView(view);

                } else {
                    row1.addView(view);
                }
            }


            if (currentUserMaster.PROGRESS_REPORT.equalsIgnoreCase("Y")) {
                View view = getLayoutInflater().inflate(R.layout.filter_grid_item, null);
                ImageView imgIcon = view.findViewById(R.id.imgIcon);
                TextView txtTitle = view.findViewById(R.id.txtTitle);
                LinearLayout bottom_sheet_tile = view.findViewById(R.id.bottom_sheet_tile);
                Glide.with(HomeActivity.this)
                        .load(R.drawable.icc_acedemics)
                        .into(imgIcon);
                txtTitle.setText("Performance");
                bottom_sheet_tile.setTag(R.id.floatingActionMenu, 11);
                bottom_sheet_tile.setOnClickListener(actionMenuClick);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                bottom_sheet_tile.setLayoutParams(param);
                if (row1.getChildCount() >= 4) {
                    row2.addView(view);

                } else {
                    row1.addView(view);

                }
            }
            // Transport is added last, so when every feature is on it becomes the fourth tile of
            // row2.
            if (currentUserMaster.TRANSPORT.equalsIgnoreCase("Y")) {
                View view = getLayoutInflater().inflate(R.layout.filter_grid_item, null);
                ImageView imgIcon = view.findViewById(R.id.imgIcon);
                TextView txtTitle = view.findViewById(R.id.txtTitle);
                LinearLayout bottom_sheet_tile = view.findViewById(R.id.bottom_sheet_tile);
                Glide.with(HomeActivity.this)
                        .load(R.drawable.ic_transport)
                        .into(imgIcon);
                txtTitle.setText("Transport");
                bottom_sheet_tile.setTag(R.id.floatingActionMenu, 4);
                bottom_sheet_tile.setOnClickListener(actionMenuClick);


                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                bottom_sheet_tile.setLayoutParams(param);

                if (row1.getChildCount() >= 4) {
                    row2.addView(view);

                } else {
                    row1.addView(view);

                }
            }

        } catch (Exception e) {
            Log.e("Grid exce", "" + e.toString());
        }


    }

    /**
     * Offers Add Child or Logout. Add Child needs a connection and fewer than three children, and
     * then launches LoginActivity through addChildLauncher. Logout goes to the confirmation
     * dialog.
     */
    private void showMoreAction() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("What would you like to do ?").setCancelable(true);
        builder.setPositiveButton("Add Child", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
                if (Functions.isConnected(HomeActivity.this)) {
                    if (masterList.size() < 3) {
                        Intent intent = new Intent(HomeActivity.this, LoginActivity.class).putExtra("firstTime", "false");
                        addChildLauncher.launch(intent);
                    } else {
                        showAlertValidation("You cannot add more than 3 children. Delete any one child details to add the new child");
                    }
                } else {
                    Functions.NoInternetToast(HomeActivity.this);
                }
            }
        });
        builder.setNegativeButton("Logout", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
                showLogoutAlert();
            }
        });
        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.setCancelable(true);
        alert.show();
    }


    /**
     * Lists every child except the current one, matched by UserID ignoring case. Names longer than
     * 20 characters are cut to 20 plus "...", so a 25-character name shows as 23 characters. The
     * parallel list of UserIDs maps a dialog position back to its child.
     */
    private void showStudentProfiles() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select student profile")
                .setCancelable(true);
        final List<String> list = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(HomeActivity.this,
                android.R.layout.select_dialog_item);
        for (int i = 0; i < masterList.size(); i++) {
            if (!currentUserMaster.UserID.equalsIgnoreCase(masterList.get(i).UserID)) {

                String name = "" + masterList.get(i).studentName;
                if (name.length() > 20) {
                    name = name.substring(0, 20) + "...";
                }

                adapter.add(name);
                list.add(masterList.get(i).UserID);
            }
        }
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finds the chosen child's index, then colours the header with the COLORS entry at
                // that index and moves the pager there. It makes the child current, shows the
                // filter bar and rebuilds the grid for that child.
                String id = list.get(which);
                for (int i = 0; i < masterList.size(); i++) {
                    if (id.equalsIgnoreCase(masterList.get(i).UserID)) {
                        // The colour index follows the child index, so the three COLORS entries
                        // cover the three-child limit.
                        liMoreAboutChild.setBackgroundColor(Color.parseColor(COLORS.get(i)));
                        viewPager.setCurrentItem(i);
                        currentUserMaster = masterList.get(i);
                        liFilter.setVisibility(View.VISIBLE);
                        SCROLL_TYPE = 1;
                        imgArrow.setImageResource(R.drawable.arrow);
                        slideUp();
                        setGrid();
                    }
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.setCancelable(true);
        alert.show();
    }

    public static void slideUp() {
    }

    public static void slideDown() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Writes one login reply to the database off the main thread. It stores the test-notification
     * flag, the child's profile and feature flags, and any new alerts, circulars, classwork and
     * moments, and it removes the deletions the server lists. Back on the main thread it records
     * the server's app version and runs checkUpdate.
     */
    public class ProcessLoginDATA extends AsyncTask<LoginResponse, Void, LoginResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected LoginResponse doInBackground(LoginResponse... params) {
            // Only the first argument is used, and the single execute call in callLoginAPI passes
            // one reply.
            LoginResponse loginResponse = params[0];
            try {
                DatabaseHandler dbHandler = new DatabaseHandler(HomeActivity.this);
                dbHandler.openDataBase();

                // Only the text "true", in any case, turns the test flag on; null or anything else
                // turns it off.
                if (loginResponse.showTestNotification != null && loginResponse.showTestNotification.compareToIgnoreCase("true") == 0) {
                    SCFirebaseInstanceIDService.setShowTestNotification(true);
                } else {
                    SCFirebaseInstanceIDService.setShowTestNotification(false);
                }

                //Update user info to DB
                dbHandler.updateUserMaster(loginResponse.pId, loginResponse.admissionNo, loginResponse.schoolName, loginResponse.schoolLogo, loginResponse.parentName, loginResponse.studentName, loginResponse.className, loginResponse.divisionName, loginResponse.rollNo, loginResponse.instDbValue, loginResponse.feesDbName, loginResponse.feesEntryType, loginResponse.configProp, loginResponse.localhostProp, loginResponse.admissionType, loginResponse.sectionName, loginResponse.ssoName, loginResponse.ssoPass, loginResponse.gender, loginResponse.profilePhoto, loginResponse.websiteURL,
                        loginResponse.featureMap.features.get(0).ADD_CHILD, loginResponse.featureMap.features.get(0).PERSONAL_INFO, loginResponse.featureMap.features.get(0).EVENT_CAL, loginResponse.featureMap.features.get(0).PROGRESS_REPORT, loginResponse.featureMap.features.get(0).PAY_FEES, loginResponse.featureMap.features.get(0).TRANSPORT, loginResponse.featureMap.features.get(0).ATTENDANCE,
                        loginResponse.featureMap.features.get(0).LOGOUT, loginResponse.featureMap.features.get(0).CONTACT_US, loginResponse.rfOrgId != null && !loginResponse.rfOrgId.equalsIgnoreCase("") ? loginResponse.rfOrgId : "", loginResponse.featureMap.features.get(0).PARENT_EDIT_PROFILE);

                // Becomes true when any save below returns a nonzero row value. That decides
                // whether the last fetch date moves forward.
                boolean isNewDataCome = false;

                //Save new rows in master tables
                for (int i = 0; i < loginResponse.ALERT.size(); i++) {
                    Alert aObj = loginResponse.ALERT.get(i);
                    List<Attachment> attachmentList = aObj.attachments;
                    String s = "";

                    for (int j = 0; j < attachmentList.size(); j++) {
                        // Attachments are packed into one string, each as "@" type "#" name "#"
                        // location "~" size. Two files give
                        // "@pdf#a.pdf#path1~10@jpg#b.jpg#path2~20". No attachments give "" with a
                        // count of "0".
                        s += "@" + attachmentList.get(j).fileType + "#" + attachmentList.get(j).fileName + "#"
                                + attachmentList.get(j).fileLocation + "~" + attachmentList.get(j).fileSize;
                    }
                    long newRow = dbHandler.saveAlert(loginResponse.pId, loginResponse.instDbValue, aObj.alertTransId, aObj.alertMessage, aObj.sentDate, aObj.sentBy, aObj.alertTransId, attachmentList.size() + "", s, aObj.sentByID, aObj.startDate, aObj.expiryDate);
                    if (newRow != 0) {
                        isNewDataCome = true;
                    }
                }

                for (int i = 0; i < loginResponse.CIRCULAR.size(); i++) {
                    Circular aObj = loginResponse.CIRCULAR.get(i);
                    List<AttachmentOther> attachmentList = aObj.attachments;
                    String s = "";

                    for (int j = 0; j < attachmentList.size(); j++) {
                        s += "@" + attachmentList.get(j).fileType + "#" + attachmentList.get(j).fileName + "#" + attachmentList.get(j).filePath + "~" + attachmentList.get(j).fileSize;
                    }
                    // The stored circular string uses a shorter form, "@" name "#" path per
                    // attachment, such as "@a.pdf#path1". The count still comes from the same
                    // attachment list.
                    List<AttachmentOther> attachmentList1 = aObj.attachments;
                    String s12 = "";

                    for (int j = 0; j < attachmentList1.size(); j++) {
                        s12 += "@" + attachmentList1.get(j).fileName + "#" + attachmentList1.get(j).filePath;
                    }
                    long newRow = dbHandler.saveCircular(loginResponse.pId, loginResponse.instDbValue, aObj.circularTransId, aObj.subject, aObj.description, aObj.sentDate, aObj.senderName, attachmentList.size() + "", s12, aObj.sentByID, aObj.startDate, aObj.expiryDate);
                    if (newRow != 0) {
                        isNewDataCome = true;
                    }
                }

                for (int i = 0; i < loginResponse.CLASSWORK.size(); i++) {
                    ClassWork aObj = loginResponse.CLASSWORK.get(i);
                    List<AttachmentOther> attachmentList = aObj.attachments;
                    String s = "";

                    for (int j = 0; j < attachmentList.size(); j++) {
                        s += "@" + attachmentList.get(j).fileType + "#" + attachmentList.get(j).fileName + "#"
                                + attachmentList.get(j).filePath + "~" + attachmentList.get(j).fileSize;
                    }
                    // Classwork stores its attachments in the full form and the submitted files
                    // separately in the short "@name#path" form.
                    List<SubmittedAttachment> attachmentList1 = aObj.submitedFile;
                    String s1 = "";

                    for (int j = 0; j < attachmentList1.size(); j++) {
                        s1 += "@" + attachmentList1.get(j).fileName + "#" + attachmentList1.get(j).filePath;
                    }
                    long newRow = dbHandler.saveClassWork(loginResponse.pId, loginResponse.instDbValue, aObj.classWorkTransId, aObj.classWorkType, aObj.classWorkDate, aObj.subject, aObj.description, aObj.sentDate, aObj.senderName, attachmentList.size() + "", s, aObj.hwSubmitAllowed, aObj.homeworkId, aObj.submitStatus, s1, aObj.examStartDate, aObj.examStartTimeHour, aObj.examStartTimeMinute, aObj.examEndDate, aObj.examEndTimeHour, aObj.examEndTimeMinute, aObj.examMaxMarks, aObj.sentByID, aObj.startDate, aObj.expiryDate);
                    if (newRow != 0) {
                        isNewDataCome = true;
                    }
                }

                for (int i = 0; i < loginResponse.MOMENTS.size(); i++) {
                    Moment aObj = loginResponse.MOMENTS.get(i);
                    List<Photos> attachmentList = aObj.photos;
                    String s = "";

                    // Moment photos put imageName and imageLoc into the name and location slots of
                    // the full form.
                    for (int j = 0; j < attachmentList.size(); j++) {
                        s += "@" + attachmentList.get(j).fileType + "#" + attachmentList.get(j).imageName + "#"
                                + attachmentList.get(j).imageLoc + "~" + attachmentList.get(j).fileSize;
                    }
                    long newRow = dbHandler.saveMoment(loginResponse.pId, loginResponse.instDbValue, aObj.albumId, aObj.albumTitle, aObj.albumDesc, aObj.imageName, aObj.imageLoc, aObj.sentDate, aObj.sentBy, attachmentList.size() + "", s, aObj.sentByID, aObj.startDate, aObj.expiryDate);
                    if (newRow != 0) {
                        isNewDataCome = true;
                    }
                }


                // Each id the server lists is deleted locally and appended with a comma, so ids 7
                // and 9 give "7,9,". Cutting the last character leaves "7,9", which is then
                // reported once for every stored child row.
                String deleteId = "";
                for (int i = 0; i < loginResponse.ALERT_DELETE.size(); i++) {
                    String id = loginResponse.ALERT_DELETE.get(i);
                    deleteId += id + ",";
                    dbHandler.deleteAlert(id);
                }
                // deleteId is still the original empty literal when nothing was appended, and
                // every append creates a new string. The reference test is therefore true only
                // when ids were collected.
                if (deleteId != "") {
                    Log.e("old message id", "" + deleteId);
                    String mm = deleteId.substring(0, deleteId.length() - 1);
                    Log.e("new message id", "" + mm);
                    Cursor c = dbHandler.getUserMaster();
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        do {
                            String pid = c.getString(c.getColumnIndexOrThrow("pId"));
                            String dbval = c.getString(c.getColumnIndexOrThrow("instDbValue"));
                            deleteMessageFromServer(mm, "alert", Functions.getPID(pid), dbval);
                        } while (c.moveToNext());
                    }
                }

                // Classwork deletions follow the same pattern and are reported with type
                // "classwork".
                String deleteId2 = "";
                for (int i = 0; i < loginResponse.CLASSWORK_DELETE.size(); i++) {
                    String id = loginResponse.CLASSWORK_DELETE.get(i);
                    deleteId2 += id + ",";
                    dbHandler.deleteClassWork(id);
                }
                if (deleteId2 != "") {
                    Log.e("old message id", "" + deleteId2);
                    String mm = deleteId2.substring(0, deleteId2.length() - 1);
                    Log.e("new message id", "" + mm);
                    Cursor c = dbHandler.getUserMaster();
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        do {
                            String pid = c.getString(c.getColumnIndexOrThrow("pId"));
                            String dbval = c.getString(c.getColumnIndexOrThrow("instDbValue"));
                            deleteMessageFromServer(mm, "classwork", Functions.getPID(pid), dbval);
                        } while (c.moveToNext());
                    }
                }

                // Circular deletions follow the same pattern and are reported with type
                // "CIRCULAR".
                String deleteId3 = "";
                for (int i = 0; i < loginResponse.CIRCULAR_DELETE.size(); i++) {
                    String id = loginResponse.CIRCULAR_DELETE.get(i);
                    deleteId3 += id + ",";
                    dbHandler.deleteCircular(id);
                }
                if (deleteId3 != "") {
                    Log.e("old message id", "" + deleteId3);
                    String mm = deleteId3.substring(0, deleteId3.length() - 1);
                    Log.e("new message id", "" + mm);
                    Cursor c = dbHandler.getUserMaster();
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        do {
                            String pid = c.getString(c.getColumnIndexOrThrow("pId"));
                            String dbval = c.getString(c.getColumnIndexOrThrow("instDbValue"));
                            deleteMessageFromServer(mm, "CIRCULAR", Functions.getPID(pid), dbval);
                        } while (c.moveToNext());
                    }
                }

                // Moment deletions follow the same pattern and are reported with type "MOMENT".
                String deleteId4 = "";
                for (int i = 0; i < loginResponse.MOMENTS_DELETE.size(); i++) {
                    String id = loginResponse.MOMENTS_DELETE.get(i);
                    deleteId4 += id + ",";
                    dbHandler.deleteMoment(id);
                }
                if (deleteId4 != "") {
                    Log.e("old message id", "" + deleteId4);
                    String mm = deleteId4.substring(0, deleteId4.length() - 1);
                    Log.e("new message id", "" + mm);
                    Cursor c = dbHandler.getUserMaster();
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        do {
                            String pid = c.getString(c.getColumnIndexOrThrow("pId"));
                            String dbval = c.getString(c.getColumnIndexOrThrow("instDbValue"));
                            deleteMessageFromServer(mm, "MOMENT", Functions.getPID(pid), dbval);
                        } while (c.moveToNext());
                    }
                }

                // Moved forward only when something was saved, so a reply with nothing new keeps
                // the previous date for the next request.
                if (isNewDataCome) {
                    PrefUtils.setLastFetchDate(HomeActivity.this);
                }
                dbHandler.close();
            } catch (Exception e) {

                // Any exception, such as a reply without featureMap features, is logged. Writes
                // already made stay, and the reply is still returned.
                Log.e("EXC_doInBackground_home", e.getMessage());
                Log.e("EXC", "doInBackground_home error", e);
            }
            return loginResponse;
        }

        @Override
        protected void onPostExecute(LoginResponse loginResponse) {
            super.onPostExecute(loginResponse);
            try {
                // A missing or non-numeric version leaves SERVER_APP_VERSION unchanged.
                // checkUpdate runs either way.
                SERVER_APP_VERSION = Double.valueOf(loginResponse.playStoreAppVersion);
            } catch (Exception e) {
            }
            checkUpdate();
        }
    }

    /**
     * Shows the progress dialog, queues the download through AppFileManager and starts polling its
     * status by the returned id.
     */
    public void startFileDownload(MyCustomAdapter.Download parcelableFiles) {
        showProgressDialog(false, "Downloading Please wait...");
        Log.e("#################", "Download start");
        long downloadId = AppFileManager.downloadFile(this, parcelableFiles.url, parcelableFiles.fileName);
        checkDownloadStatus(downloadId, parcelableFiles);
    }

    /**
     * Checks the DownloadManager row for downloadId once a second on a new thread, until the
     * download succeeds, fails or disappears. On success it hands the id to
     * AppFileManager.handleDownloadComplete, shows a toast and opens the local file on the main
     * thread. On failure it only shows a toast. The cursor is closed after each query.
     */
    private void checkDownloadStatus(final long downloadId, MyCustomAdapter.Download data) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        Thread downloadThread = new Thread(() -> {
            boolean isDownloading = true;
            while (isDownloading) {
                Cursor cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        hideProgressDialog();
                        AppFileManager.handleDownloadComplete(HomeActivity.this, downloadId);
                        runOnUiThread(() -> Toast.makeText(HomeActivity.this, "Download Complete!", Toast.LENGTH_SHORT).show());
                        isDownloading = false;

                        File file = AppFileManager.getFile(this, data.fileName);
                        String pathFile = file.getAbsolutePath();
                        runOnUiThread(() -> {
                        // The check looks for these letters anywhere in the name, not only in the
                        // extension. "docs-list.jpg" therefore also goes to openGenericURL,
                        // because it contains "doc".
                        if (data.fileName.contains("pdf") ||
                                data.fileName.contains("doc") ||
                                data.fileName.contains("docx") ||
                                data.fileName.contains("ppt") ||
                                data.fileName.contains("pptx") ||
                                data.fileName.contains("xls") ||
                                data.fileName.contains("xlsx")
                        ) {
                            // file.exists() decides whether openGenericURL uses the local copy or
                            // the remote URL.
                            openGenericURL(data.url,pathFile,file.exists());
                        } else {
                            // Other files go to openURL with the local file Uri, the remote URL,
                            // and the adapter's data, position and type for the image viewer.
                            openURL(data.fileName.toString().trim(),
                                    Uri.fromFile(file), data.url,
                                    data.data, data.position, data.type);
                        }
                        });
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        hideProgressDialog();
                        runOnUiThread(() -> Toast.makeText(HomeActivity.this, "Download Failed!", Toast.LENGTH_SHORT).show());
                        isDownloading = false;
                    }
                } else {
                    // the download was cancelled or removed: nothing more will come
                    hideProgressDialog();
                    isDownloading = false;
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Sleep for a while before querying again
                try {
                    // The one-second pause also runs after the final round, before the loop
                    // condition ends the thread.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        });

        // Start the download thread
        downloadThread.start();
    }



    public void openURL(String imageName, Uri urlAdd, String urlString, String data, int position, String type) {
        try {
            String imgEx = imageName.toLowerCase();
            Intent tempIntent = new Intent(Intent.ACTION_VIEW);

            // Checks run in order and match substrings. ".docx" is caught by ".doc", and
            // "report.pdf.zip" is caught by ".pdf" before it reaches the archive branch.
            if (imgEx.toString().contains(".doc") || imgEx.toString().contains(".docx")) {
                String googleDocs = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + urlString;
                Intent i = new Intent(HomeActivity.this, WebViewActivity.class);
                i.putExtra("url", googleDocs);
                startActivity(i);

            } else if (imgEx.toString().contains(".pdf")) {
                String googleDocs = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + urlString;
                Intent i = new Intent(HomeActivity.this, WebViewActivity.class);
                i.putExtra("url", googleDocs);
                startActivity(i);

            } else if (imgEx.toString().contains(".ppt") || imgEx.toString().contains(".pptx")) {
                String googleDocs = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + urlString;
                Intent i = new Intent(HomeActivity.this, WebViewActivity.class);
                i.putExtra("url", googleDocs);
                startActivity(i);

            } else if (imgEx.toString().contains(".xls") || imgEx.toString().contains(".xlsx")) {
                String googleDocs = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + urlString;
                Intent i = new Intent(HomeActivity.this, WebViewActivity.class);
                i.putExtra("url", googleDocs);
                startActivity(i);

            } else if (imgEx.toString().contains(".zip") || imgEx.toString().contains(".rar")) {
                // The MIME type follows whichever of the two archive extensions matched.
                tempIntent.setDataAndType(urlAdd, imgEx.contains(".zip") ? "application/zip" : "application/rar");
                tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(tempIntent);

            } else if (imgEx.toString().contains(".rtf")) {
                String googleDocs = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + urlString;
                Intent i = new Intent(HomeActivity.this, WebViewActivity.class);
                i.putExtra("url", googleDocs);
                startActivity(i);

            } else if (imgEx.toString().contains(".wav") || imgEx.toString().contains(".mp3") || imgEx.toString().contains(".m4a") || imgEx.toString().contains(".oga") || imgEx.toString().contains(".arm")) {
                // Every listed audio extension is sent with the single type audio/x-wav.
                tempIntent.setDataAndType(urlAdd, "audio/x-wav");
                tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(tempIntent);

                tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(tempIntent);

            } else if (imgEx.toString().contains(".gif")) {
                tempIntent.setDataAndType(urlAdd, "image/gif");
                tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(tempIntent);

            } else if (imgEx.toString().contains(".jpg") || imgEx.toString().contains(".JPG") ||
                    imgEx.toString().contains(".JPEG") || imgEx.toString().contains(".jpeg") ||
                    imgEx.toString().contains(".png") || imgEx.toString().contains(".bmp")) {
                // Images are not opened from the downloaded file; the viewer gets the adapter's
                // data, type and position instead.
                Intent fInte = new Intent(HomeActivity.this, ImageViewerActivity.class);
                fInte.putExtra("data", data);
                fInte.putExtra("type", type);
                fInte.putExtra("position", position);
                startActivity(fInte);
            } else if (imgEx.toString().contains(".txt")) {
                tempIntent.setDataAndType(urlAdd, "text/plain");
                tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(tempIntent);
            } else if (imgEx.toString().contains(".3gp") || imgEx.toString().contains(".mpg")
                    || imgEx.toString().contains(".mpeg") || imgEx.toString().contains(".mpe")
                    || imgEx.toString().contains(".mp4") || imgEx.toString().contains(".avi")) {
                tempIntent.setDataAndType(urlAdd, "video/*");
                tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(tempIntent);
            } else {
                tempIntent.setDataAndType(urlAdd, "*/*");
                tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(tempIntent);
            }
        } catch (Exception e) {
            Toast.makeText(HomeActivity.this, "No application to perform this task.", Toast.LENGTH_SHORT).show();
            Log.e("#EXC", e.toString());
        }
    }


    /**
     * Opens a document with whatever app handles its type. A local file is exposed through
     * FileProvider, with the package name plus ".provider" as the authority; otherwise the remote
     * URL is used. When no activity resolves, a toast explains and the remote URL opens in an
     * online document viewer instead. A second toast appears if nothing can show that either.
     */
    public void openGenericURL(String urlString,String path,boolean isInternalFile){
        Uri data=null;
        if(isInternalFile) {
            File file=new File(path);
            data=FileProvider.getUriForFile(this,getPackageName()+".provider",file);
        }
        else{
            data=Uri.parse(urlString);
        }

        Intent intent=getIntentBasedOnURI(data);
        List<ResolveInfo> resInfoList=getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);

        // queryIntentActivities with MATCH_DEFAULT_ONLY lists the apps that accept this
        // ACTION_VIEW intent. The catch still covers an ActivityNotFoundException at launch.
        if(resInfoList.size()>0){
            try{
                startActivity(intent);
            }
            catch (ActivityNotFoundException e){
                Toast.makeText(this,"No default app found to open this file",Toast.LENGTH_LONG).show();
            }

        }
        else{
            Toast.makeText(this, "Not able to find default application to open this file", Toast.LENGTH_SHORT).show();
            Intent intent1=getIntentBasedOnURI(Uri.parse("https://drive.google.com/viewerng/viewer?embedded=true&url=" + urlString ));
            try{
                startActivity(intent1);
            }
            catch (Exception e){
                Toast.makeText(this, "Please ensure you have a browser installed on your system to open file.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read a FileProvider content Uri.
     * NEW_TASK starts the viewer in its own task, and NO_HISTORY keeps it off the back stack once
     * the user leaves it.
     */
    private Intent getIntentBasedOnURI(Uri data){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mimeType = getTypeBasedOnURI(data);
        intent.setDataAndType(data, mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }


    private String getTypeBasedOnURI(Uri data){
        String dataURI=data.toString();
        if(dataURI.endsWith("pdf")){
            return "application/pdf";
        }
        else if(dataURI.toString().contains(".ppt") || dataURI.toString().contains(".pptx")){
            return "application/vnd.ms-powerpoint";
        }
        else if(dataURI.toString().contains(".xls") || dataURI.toString().contains(".xlsx")){
            return "application/vnd.ms-excel";
        }
        else if(dataURI.toString().contains(".doc") || dataURI.toString().contains(".docx")){
            return "application/msword";
        }
        else if(dataURI.toString().contains(".rtf")){
            return "application/rtf";
        }
        else {
            return "*/*";
        }
    }
}
