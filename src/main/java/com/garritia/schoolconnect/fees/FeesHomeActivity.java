/*
 * Drives a student's fee screen: it loads dues from the server, renders them as cards, and builds
 * payment requests for a chosen fee group. Loading is a fixed chain: getAcademicYear fills the
 * spinner and the per-year maps, getFeesDetails fetches one year and records its class context,
 * getUserConfiguration sets the base year and instalment rules, and only then does
 * setupFeesDetails draw the cards. A pay tap passes payClick's checks, then getGatewayType routes
 * to the web-view flow in initOtherPayment or to intiateTranscation and getEncryptionKey. The
 * instalment dialog writes choices into feeBifurcationDetailMap, which card rendering and
 * canAddThisGroup read back.
 */
package com.garritia.schoolconnect.fees;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.garritia.schoolconnect.BaseActivity;
import com.garritia.schoolconnect.R;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.ConfirmFeesTransactionMainRequest;
import com.garritia.schoolconnect.api.requestmodels.EncryptionKeyRequest;
import com.garritia.schoolconnect.api.requestmodels.FeesDetailsObjectRequest;
import com.garritia.schoolconnect.api.requestmodels.FeesTransactionObjectRequest;
import com.garritia.schoolconnect.api.requestmodels.GetFeesDetailRequest;
import com.garritia.schoolconnect.api.requestmodels.GroupDetailObjectRequest;
import com.garritia.schoolconnect.api.requestmodels.IntitateFeesTransactionMainRequest;
import com.garritia.schoolconnect.api.requestmodels.PaytmBundleObject;
import com.garritia.schoolconnect.api.requestmodels.PaytmResponseObjectRequest;
import com.garritia.schoolconnect.api.responsepojos.CheckSum;
import com.garritia.schoolconnect.api.responsepojos.CommonResponse;
import com.garritia.schoolconnect.api.responsepojos.EncryptionResponse;
import com.garritia.schoolconnect.api.responsepojos.FeesDetailMainResponse;
import com.garritia.schoolconnect.api.responsepojos.FeesEnabledForClass;
import com.garritia.schoolconnect.api.responsepojos.FeesGroupObject;
import com.garritia.schoolconnect.api.responsepojos.FeesMainObject;
import com.garritia.schoolconnect.api.responsepojos.GetAcademicResponseAll;
import com.garritia.schoolconnect.api.responsepojos.InitiateTranscationHDFCMainResponse;
import com.garritia.schoolconnect.api.responsepojos.InitiateTranscationMainResponse;
import com.garritia.schoolconnect.api.responsepojos.UserConfigResponse;
import com.garritia.schoolconnect.api.responsepojos.UserConfigResult;
import com.garritia.schoolconnect.api.responsepojos.UserMaster;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.helper.AppConstants;
import com.garritia.schoolconnect.helper.DatabaseHandler;
import com.garritia.schoolconnect.helper.Functions;
import com.garritia.schoolconnect.helper.PrefUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the fee dues per academic year and starts online fee payment.
 */
public class FeesHomeActivity extends BaseActivity {

    /**
     * Container for the rendered fee cards; setupFeesDetails empties and refills it, and the
     * instalment dialog's dismiss handler searches its children by heading text to update one
     * group's card in place.
     */
    LinearLayout liMain;
    LayoutInflater mInflater;
    Spinner spYear;
    ArrayAdapter<String> adapter;
    /**
     * Academic year entries from getAcademicYear, in the order the server returned them. onResume
     * finds the entry whose session matches the spinner text, so it can reload that year with its
     * own class, section, division and admission type.
     */
    ArrayList<com.garritia.schoolconnect.api.responsepojos.AcedemicDataList> acedemicDataList;
    /**
     * Fee groups of the year most recently fetched. The pay and heading click handlers index it
     * with the position stored in each card's tag, so it has to be the same list that
     * setupFeesDetails rendered; getFeesDetails passes that very list on, but addToAllFeesDetail
     * also overwrites this field when its response arrives.
     */
    ArrayList<FeesMainObject> feesMainObjects;
    /**
     * Class-level online payment switch for the loaded year; payClick reads only its first entry,
     * both for the enabled flag and for the message.
     */
    ArrayList<FeesEnabledForClass> feesEnabledForClass;
    Toolbar toolbar;
    UserMaster userMaster;
    /**
     * Request from the latest payment attempt; each of the three builders replaces it, and
     * completeTranscation reuses its transaction list when confirming.
     */
    IntitateFeesTransactionMainRequest intitateFeesTransactionMainRequest;
    /**
     * Transaction id returned through intiateTranscation, kept for the confirmation request and
     * reset to empty after a successful confirmation.
     */
    String pinnacleTransactionId = "";
    TfTextView txtReceipts, txtNoDataFound;
    int mainViewID;
    /**
     * Start year parsed from the configuration's previousYearFees; other years that start before
     * it get no card and do not count as pending. Zero means no lower limit.
     */
    Integer baseYear = 0;
    /**
     * Whether an earlier year still has dues. setupFeesDetails recomputes it on every render,
     * before any pay link exists, and payClick uses it to block payment when the configuration
     * asks for pending fees to be paid first.
     */
    boolean previousYearFeesPending = true;
    /**
     * Per-year fee groups and class switches keyed by year label. A LinkedHashMap keeps insertion
     * order, so the other-year cards appear in the order the years were stored; the key equal to
     * the selected year is skipped when rendering.
     */
    Map<String, ArrayList<FeesMainObject>> allFeesMainObjects;
    Map<String, ArrayList<FeesEnabledForClass>> allFeesEnabledForClass;
    UserConfigResult userConfiguration;
    /**
     * Class context of the year last requested, written by getFeesDetails and addToAllFeesDetail
     * before their requests and copied into every payment request; SECTION is stored but not sent
     * with payments.
     */
    String CLASSNAME = "", ADMISSIONTYPE = "", SECTION = "", DIVISION = "";
    /**
     * Set from the configuration's feeBifurcation flag; together with the group-name set it
     * decides which groups offer instalment selection.
     */
    Boolean feeBifurcationRequired = false;
    /**
     * Upper-cased group names split from the configuration's comma-separated list and matched
     * against the upper-cased groupName. Parts are not trimmed, so "A,B" gives {"A","B"} while "A,
     * B" gives {"A"," B"}.
     */
    Set<String> groupNamesBifurcationRequired = new HashSet<String>();
    /**
     * Instalment selections, with several key shapes in one map: getKey() holds the chosen total,
     * getKey() plus a 1-based row number holds "true" or "false" for that row's switch, getKey()
     * plus headName holds that head's chosen amount or "0.00", and the "selected_" keys carrying
     * head name and ctr hold amounts of checked heads only. It is cleared when the user picks
     * another year.
     */
    HashMap<String, String> feeBifurcationDetailMap = new HashMap<>();
    /**
     * Becomes true after the first complete render, so later onResume calls reload only the
     * selected year instead of fetching all years again.
     */
    boolean isDataLoaded = false;

    private static final int REQUEST_CODE_WEBVIEW = 901296;
    /**
     * Launches the payment web view; its result is handled by the callback registered in onCreate.
     */
    private ActivityResultLauncher<Intent> launcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees);
        // The student record arrives as JSON in the "currentUserMaster" extra; it must be parsed
        // before initToolbar, which reads studentName from it.
        userMaster = new Gson().fromJson(getIntent().getStringExtra("currentUserMaster"), UserMaster.class);

        initToolbar();
        init();

        // Activity Result launchers have to be registered before the activity reaches the started
        // state, which is why this happens in onCreate and not when a payment begins.
        launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Intent data = result.getData();
                    if (data == null) {
                        return;
                    }
                    // The returned message is matched by substring, so any text containing
                    // "Receipt" opens the receipts screen with the same student JSON; no data or
                    // any other message does nothing.
                    String msg = data.getStringExtra("msg");
                    if (msg != null && msg.contains("Receipt")) {
                        startActivity(new Intent(FeesHomeActivity.this, ReceiptsActivity.class).putExtra("currentUserMaster", new Gson().toJson(userMaster)));
                    }
                }
        );
        fetchUserMaster();
    }

    /**
     * Re-reads the student's row from the local database to learn whether the fee terms were
     * accepted. The loop copies every matching row into the same object, so with several rows the
     * last one wins. The dialog appears only when isFeesTC equals "false" ignoring case; any
     * exception, including one from a missing column, is logged and the screen carries on without
     * the dialog.
     */
    private void fetchUserMaster() {
        try {
            UserMaster newUserMaster = new UserMaster();
            DatabaseHandler db = new DatabaseHandler(this);
            db.openDataBase();
            Cursor cur = db.getUserMasterSpecific(userMaster.pId);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                do {
                    newUserMaster.schoolName = cur.getString(cur.getColumnIndexOrThrow("schoolName"));
                    newUserMaster.schoolLogo = cur.getString(cur.getColumnIndexOrThrow("schoolLogo"));
                    newUserMaster.pId = cur.getString(cur.getColumnIndexOrThrow("pId"));
                    newUserMaster.parentName = cur.getString(cur.getColumnIndexOrThrow("parentName"));
                    newUserMaster.studentName = cur.getString(cur.getColumnIndexOrThrow("studentName"));
                    newUserMaster.className = cur.getString(cur.getColumnIndexOrThrow("className"));
                    newUserMaster.divisionName = cur.getString(cur.getColumnIndexOrThrow("divisionName"));
                    newUserMaster.rollNo = cur.getString(cur.getColumnIndexOrThrow("rollNo"));
                    newUserMaster.UserID = cur.getString(cur.getColumnIndexOrThrow("UserID"));
                    newUserMaster.Pass = cur.getString(cur.getColumnIndexOrThrow("Pass"));
                    newUserMaster.instDbValue = cur.getString(cur.getColumnIndexOrThrow("instDbValue"));
                    newUserMaster.feesDbName = cur.getString(cur.getColumnIndexOrThrow("feesDbName"));
                    newUserMaster.feesEntryType = cur.getString(cur.getColumnIndexOrThrow("feesEntryType"));
                    newUserMaster.admissionType = cur.getString(cur.getColumnIndexOrThrow("admissionType"));
                    newUserMaster.configProp = cur.getString(cur.getColumnIndexOrThrow("configProp"));
                    newUserMaster.localhostProp = cur.getString(cur.getColumnIndexOrThrow("localhostProp"));
                    newUserMaster.sectionName = cur.getString(cur.getColumnIndexOrThrow("sectionName"));
                    newUserMaster.ssoName = cur.getString(cur.getColumnIndexOrThrow("ssoName"));
                    newUserMaster.ssoPass = cur.getString(cur.getColumnIndexOrThrow("ssoPass"));
                    newUserMaster.gender = cur.getString(cur.getColumnIndexOrThrow("gender"));
                    newUserMaster.profilePhoto = cur.getString(cur.getColumnIndexOrThrow("profilePhoto"));
                    newUserMaster.websiteURL = cur.getString(cur.getColumnIndexOrThrow("websiteURL"));
                    newUserMaster.isFeesTC = cur.getString(cur.getColumnIndexOrThrow("isFeesTC"));
                } while (cur.moveToNext());
            }
            db.close(); // Closing the database
            if (newUserMaster.isFeesTC.equalsIgnoreCase("false")) {
                showTCDialog(newUserMaster);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FeesHomeActivity", e.toString());
        }
    }

    /**
     * Runs on first start and on every return to the screen, such as after the payment web view or
     * the receipts screen closes. The first time it loads everything; afterwards it refetches only
     * the selected year so the cards show current dues. If data is loaded but the spinner has no
     * selection, control falls through to a full reload of the years.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Functions.isConnected(this)) {

            // Check if the previous data is still there.
            if (isDataLoaded && acedemicDataList != null && acedemicDataList.size() != 0) {

                // Reload the fees for the year currently selected in the spinner.
                if (spYear != null && spYear.getSelectedItem() != null) {
                    // The spinner shows the acedemicYearList strings, so the year is matched to
                    // its entry by session text ignoring case; the matched entry supplies the
                    // class, section, division and admission type for the request. If no session
                    // matches, nothing is reloaded.
                    String selectedYear = spYear.getSelectedItem().toString();
                    Log.i("Info", "Fetching data for " + selectedYear);
                    for (int i = 0; i < acedemicDataList.size(); i++) {
                        if (acedemicDataList.get(i).session != null && acedemicDataList.get(i).session.compareToIgnoreCase(selectedYear) == 0) {
                            showProgressDialog(false);
                            getFeesDetails(acedemicDataList.get(i).session, acedemicDataList.get(i).className, acedemicDataList.get(i).section, acedemicDataList.get(i).divisionId, acedemicDataList.get(i).admissionType);
                            return;
                        }
                    }
                    // No matching session: nothing to reload.
                    return;

                }


            }

            // Load the academic years and fill the spinner.
            getAcademicYear();
        } else {
            Functions.NoInternetToast(this);
        }
    }

    /**
     * Creates the per-year maps and an empty configuration, which gives payClick an object to read
     * before getUserConfiguration replaces it, and binds the views. The receipts link forwards the
     * same student JSON to ReceiptsActivity.
     */
    private void init() {
        allFeesMainObjects = new LinkedHashMap<>();
        baseYear = 0;
        userConfiguration = new UserConfigResult();
        allFeesEnabledForClass = new LinkedHashMap<>();
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        liMain = findViewById(R.id.liMain);
        spYear = findViewById(R.id.spYear);
        txtReceipts = findViewById(R.id.txtReceipts);
        txtNoDataFound = findViewById(R.id.txtNoDataFound);

        txtReceipts.setOnClickListener(v -> {
            startActivity(new Intent(FeesHomeActivity.this, ReceiptsActivity.class).putExtra("currentUserMaster", new Gson().toJson(userMaster)));
        });
    }

    /**
     * First step of a payment: sends the request for the group at pos to the gateway-type endpoint
     * and branches on the answer. A result of "new" in any case continues in initOtherPayment;
     * otherwise an OK status with success continues in intiateTranscation with the same amount,
     * type and position, and anything else shows the server's validation message. amount is the
     * whole-number string from the tapped link's tag; type 1 means current due and type 2 total
     * due.
     */
    private void getGatewayType(String amount, long type, int pos) {

        try {
            showProgressDialog(false);
            // The fee date is today as day, month and four-digit year joined by hyphens;
            // SimpleDateFormat uses the device time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
            intitateFeesTransactionMainRequest = new IntitateFeesTransactionMainRequest();
            ArrayList<FeesTransactionObjectRequest> feesTransactionObjectRequests = new ArrayList<>();
            FeesTransactionObjectRequest feesTransactionObjectRequest = new FeesTransactionObjectRequest();
            feesTransactionObjectRequest.feesDbName = userMaster.feesDbName;
            // The year comes from the spinner, while class, division and admission type come from
            // the fields set by the last fetch; both describe the selected year as long as no
            // other fetch has run since.
            feesTransactionObjectRequest.academicYear = spYear.getSelectedItem().toString();
            feesTransactionObjectRequest.pId = Functions.getPID(userMaster.pId);
            feesTransactionObjectRequest.feesDate = currentDateandTime;
            feesTransactionObjectRequest.className = CLASSNAME;
            feesTransactionObjectRequest.divisionName = DIVISION;
            feesTransactionObjectRequest.admissionType = ADMISSIONTYPE;
            feesTransactionObjectRequest.configProp = userMaster.configProp;
            feesTransactionObjectRequest.localhostProp = userMaster.localhostProp;

            ArrayList<FeesDetailsObjectRequest> feesDetailsObjectRequests = new ArrayList<FeesDetailsObjectRequest>();
            FeesDetailsObjectRequest feesDetailsObjectRequest = new FeesDetailsObjectRequest();
            feesDetailsObjectRequest.groupName = feesMainObjects.get(pos).groupName;
            feesDetailsObjectRequest.groupConfigId = feesMainObjects.get(pos).groupConfigId;
            feesDetailsObjectRequest.amountPaid = amount;
            feesDetailsObjectRequest.currDueBal = "0";
            feesDetailsObjectRequest.fineAmount = "0";
            // Remaining balance after this payment, as a float string: a total of "12500" and an
            // amount of "5000" give "7500.0". Float.valueOf throws on an empty or non-numeric
            // balance, and the catch below then only logs.
            feesDetailsObjectRequest.totalBal = "" + (Float.valueOf(feesMainObjects.get(pos).totalBalaceAmount) - Float.valueOf(amount));
            feesDetailsObjectRequest.totalDiscount = "" + feesMainObjects.get(pos).totalDiscount;
            feesDetailsObjectRequest.transPresent = "N";
            feesDetailsObjectRequest.bankId = feesMainObjects.get(pos).bankId;
            feesDetailsObjectRequest.getway = feesMainObjects.get(pos).getway;
            feesDetailsObjectRequest.bankName = feesMainObjects.get(pos).bankName;
            feesDetailsObjectRequest.bankAccNo = feesMainObjects.get(pos).bankAccNo;
            feesDetailsObjectRequest.bankAccName = feesMainObjects.get(pos).bankAccName;

            ArrayList<GroupDetailObjectRequest> groupDetailObjectRequests = new ArrayList<>();

            // Type 1 sends only heads flagged dueHead "Y"; type 2 sends every head. In both cases
            // canAddThisGroup can drop heads outside the user's instalment selection. Heads
            // matching neither branch are skipped, so a type 1 request for a group with no due
            // heads carries an empty list.
            for (int i = 0; i < feesMainObjects.get(pos).groupDetails.size(); i++) {
                GroupDetailObjectRequest groupDetailObjectRequest = new GroupDetailObjectRequest();
                if (type == 1 && feesMainObjects.get(pos).groupDetails.get(i).dueHead.equalsIgnoreCase("Y")) {
                    groupDetailObjectRequest.headName = feesMainObjects.get(pos).groupDetails.get(i).headName;
                    groupDetailObjectRequest.installmentName = feesMainObjects.get(pos).groupDetails.get(i).installmentName;
                    groupDetailObjectRequest.refundFlag = feesMainObjects.get(pos).groupDetails.get(i).refundFlag;
                    groupDetailObjectRequest.feesMinusDeductionAmount = feesMainObjects.get(pos).groupDetails.get(i).feesMinusDeductionAmount;
                    groupDetailObjectRequest.dueDate = feesMainObjects.get(pos).groupDetails.get(i).dueDate;
                    groupDetailObjectRequest.paidAmount = feesMainObjects.get(pos).groupDetails.get(i).paidAmount;
                    groupDetailObjectRequest.balFeesAmout = feesMainObjects.get(pos).groupDetails.get(i).balFeesAmout;
                    groupDetailObjectRequest.feesHeadValueId = feesMainObjects.get(pos).groupDetails.get(i).feesHeadValueId;
                    groupDetailObjectRequest.ctr = feesMainObjects.get(pos).groupDetails.get(i).ctr;
                    groupDetailObjectRequest.dueHead = feesMainObjects.get(pos).groupDetails.get(i).dueHead;
                    groupDetailObjectRequest.feesAmount = feesMainObjects.get(pos).groupDetails.get(i).feesAmount;
                    if (canAddThisGroup(feesMainObjects.get(pos), feesMainObjects.get(pos).groupDetails.get(i))) {
                        groupDetailObjectRequests.add(groupDetailObjectRequest);
                    }

                } else if (type == 2) {
                    groupDetailObjectRequest.headName = feesMainObjects.get(pos).groupDetails.get(i).headName;
                    groupDetailObjectRequest.installmentName = feesMainObjects.get(pos).groupDetails.get(i).installmentName;
                    groupDetailObjectRequest.refundFlag = feesMainObjects.get(pos).groupDetails.get(i).refundFlag;
                    groupDetailObjectRequest.feesMinusDeductionAmount = feesMainObjects.get(pos).groupDetails.get(i).feesMinusDeductionAmount;
                    groupDetailObjectRequest.dueDate = feesMainObjects.get(pos).groupDetails.get(i).dueDate;
                    groupDetailObjectRequest.paidAmount = feesMainObjects.get(pos).groupDetails.get(i).paidAmount;
                    groupDetailObjectRequest.balFeesAmout = feesMainObjects.get(pos).groupDetails.get(i).balFeesAmout;
                    groupDetailObjectRequest.feesHeadValueId = feesMainObjects.get(pos).groupDetails.get(i).feesHeadValueId;
                    groupDetailObjectRequest.ctr = feesMainObjects.get(pos).groupDetails.get(i).ctr;
                    groupDetailObjectRequest.dueHead = feesMainObjects.get(pos).groupDetails.get(i).dueHead;
                    groupDetailObjectRequest.feesAmount = feesMainObjects.get(pos).groupDetails.get(i).feesAmount;
                    if (canAddThisGroup(feesMainObjects.get(pos), feesMainObjects.get(pos).groupDetails.get(i))) {
                        groupDetailObjectRequests.add(groupDetailObjectRequest);
                    }

                }
            }
            feesDetailsObjectRequest.groupDetails = groupDetailObjectRequests;

            feesDetailsObjectRequests.add(feesDetailsObjectRequest);

            feesTransactionObjectRequest.feesDetails = feesDetailsObjectRequests;

            feesTransactionObjectRequests.add(feesTransactionObjectRequest);

            intitateFeesTransactionMainRequest.feesOnlineTransactionDTO = feesTransactionObjectRequests;

            // Retrofit on Android delivers these callbacks on the main thread, so they can update
            // views and start the next request directly.
            RestClient.getHDFC().getGetwayType(intitateFeesTransactionMainRequest).enqueue(new Callback<InitiateTranscationHDFCMainResponse>() {
                @Override
                public void onResponse(Call<InitiateTranscationHDFCMainResponse> call, Response<InitiateTranscationHDFCMainResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        if (response.body().result.equalsIgnoreCase("new")) {
                            initOtherPayment(amount, type, pos);
                        } else {
                            if (response.body().status.status.equalsIgnoreCase("OK") && response.body().status.success) {
                                intiateTranscation("" + amount, type, pos);
                            } else {
                                MDToast.makeText(FeesHomeActivity.this, response.body().status.validationErrorMessage, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                            }
                        }
                    } else {
                        handleOnFailure(response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<InitiateTranscationHDFCMainResponse> call, Throwable t) {
                    handleOnFailure(t);
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
        }
    }

    /**
     * Sends the same request shape as getGatewayType to the other-transaction endpoint. On success
     * the returned result is used as a payment id in a payment/start URL on the AppConstants host,
     * and FeesWebViewActivity is opened through launcher, whose callback in onCreate handles the
     * return. A response whose status is not successful falls back to intiateTranscation with the
     * same arguments.
     */
    private void initOtherPayment(String amount, long type, int pos) {

        try {
            showProgressDialog(false);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
            intitateFeesTransactionMainRequest = new IntitateFeesTransactionMainRequest();
            ArrayList<FeesTransactionObjectRequest> feesTransactionObjectRequests = new ArrayList<>();
            FeesTransactionObjectRequest feesTransactionObjectRequest = new FeesTransactionObjectRequest();
            feesTransactionObjectRequest.feesDbName = userMaster.feesDbName;
            feesTransactionObjectRequest.academicYear = spYear.getSelectedItem().toString();
            feesTransactionObjectRequest.pId = Functions.getPID(userMaster.pId);
            feesTransactionObjectRequest.feesDate = currentDateandTime;
            feesTransactionObjectRequest.className = CLASSNAME;
            feesTransactionObjectRequest.divisionName = DIVISION;
            feesTransactionObjectRequest.admissionType = ADMISSIONTYPE;
            feesTransactionObjectRequest.configProp = userMaster.configProp;
            feesTransactionObjectRequest.localhostProp = userMaster.localhostProp;

            ArrayList<FeesDetailsObjectRequest> feesDetailsObjectRequests = new ArrayList<FeesDetailsObjectRequest>();
            FeesDetailsObjectRequest feesDetailsObjectRequest = new FeesDetailsObjectRequest();
            feesDetailsObjectRequest.groupName = feesMainObjects.get(pos).groupName;
            feesDetailsObjectRequest.groupConfigId = feesMainObjects.get(pos).groupConfigId;
            feesDetailsObjectRequest.amountPaid = amount;
            feesDetailsObjectRequest.currDueBal = "0";
            feesDetailsObjectRequest.fineAmount = "0";
            feesDetailsObjectRequest.totalBal = "" + (Float.valueOf(feesMainObjects.get(pos).totalBalaceAmount) - Float.valueOf(amount));
            feesDetailsObjectRequest.totalDiscount = "" + feesMainObjects.get(pos).totalDiscount;
            feesDetailsObjectRequest.transPresent = "N";
            feesDetailsObjectRequest.bankId = feesMainObjects.get(pos).bankId;
            feesDetailsObjectRequest.getway = feesMainObjects.get(pos).getway;
            feesDetailsObjectRequest.bankName = feesMainObjects.get(pos).bankName;
            feesDetailsObjectRequest.bankAccNo = feesMainObjects.get(pos).bankAccNo;
            feesDetailsObjectRequest.bankAccName = feesMainObjects.get(pos).bankAccName;

            ArrayList<GroupDetailObjectRequest> groupDetailObjectRequests = new ArrayList<>();

            for (int i = 0; i < feesMainObjects.get(pos).groupDetails.size(); i++) {
                GroupDetailObjectRequest groupDetailObjectRequest = new GroupDetailObjectRequest();
                if (type == 1 && feesMainObjects.get(pos).groupDetails.get(i).dueHead.equalsIgnoreCase("Y")) {
                    groupDetailObjectRequest.headName = feesMainObjects.get(pos).groupDetails.get(i).headName;
                    groupDetailObjectRequest.installmentName = feesMainObjects.get(pos).groupDetails.get(i).installmentName;
                    groupDetailObjectRequest.refundFlag = feesMainObjects.get(pos).groupDetails.get(i).refundFlag;
                    groupDetailObjectRequest.feesMinusDeductionAmount = feesMainObjects.get(pos).groupDetails.get(i).feesMinusDeductionAmount;
                    groupDetailObjectRequest.dueDate = feesMainObjects.get(pos).groupDetails.get(i).dueDate;
                    groupDetailObjectRequest.paidAmount = feesMainObjects.get(pos).groupDetails.get(i).paidAmount;
                    groupDetailObjectRequest.balFeesAmout = feesMainObjects.get(pos).groupDetails.get(i).balFeesAmout;
                    groupDetailObjectRequest.feesHeadValueId = feesMainObjects.get(pos).groupDetails.get(i).feesHeadValueId;
                    groupDetailObjectRequest.ctr = feesMainObjects.get(pos).groupDetails.get(i).ctr;
                    groupDetailObjectRequest.dueHead = feesMainObjects.get(pos).groupDetails.get(i).dueHead;
                    groupDetailObjectRequest.feesAmount = feesMainObjects.get(pos).groupDetails.get(i).feesAmount;
                    if (canAddThisGroup(feesMainObjects.get(pos), feesMainObjects.get(pos).groupDetails.get(i))) {
                        groupDetailObjectRequests.add(groupDetailObjectRequest);
                    }

                } else if (type == 2) {
                    groupDetailObjectRequest.headName = feesMainObjects.get(pos).groupDetails.get(i).headName;
                    groupDetailObjectRequest.installmentName = feesMainObjects.get(pos).groupDetails.get(i).installmentName;
                    groupDetailObjectRequest.refundFlag = feesMainObjects.get(pos).groupDetails.get(i).refundFlag;
                    groupDetailObjectRequest.feesMinusDeductionAmount = feesMainObjects.get(pos).groupDetails.get(i).feesMinusDeductionAmount;
                    groupDetailObjectRequest.dueDate = feesMainObjects.get(pos).groupDetails.get(i).dueDate;
                    groupDetailObjectRequest.paidAmount = feesMainObjects.get(pos).groupDetails.get(i).paidAmount;
                    groupDetailObjectRequest.balFeesAmout = feesMainObjects.get(pos).groupDetails.get(i).balFeesAmout;
                    groupDetailObjectRequest.feesHeadValueId = feesMainObjects.get(pos).groupDetails.get(i).feesHeadValueId;
                    groupDetailObjectRequest.ctr = feesMainObjects.get(pos).groupDetails.get(i).ctr;
                    groupDetailObjectRequest.dueHead = feesMainObjects.get(pos).groupDetails.get(i).dueHead;
                    groupDetailObjectRequest.feesAmount = feesMainObjects.get(pos).groupDetails.get(i).feesAmount;
                    if (canAddThisGroup(feesMainObjects.get(pos), feesMainObjects.get(pos).groupDetails.get(i))) {
                        groupDetailObjectRequests.add(groupDetailObjectRequest);
                    }

                }
            }
            feesDetailsObjectRequest.groupDetails = groupDetailObjectRequests;

            feesDetailsObjectRequests.add(feesDetailsObjectRequest);

            feesTransactionObjectRequest.feesDetails = feesDetailsObjectRequests;

            feesTransactionObjectRequests.add(feesTransactionObjectRequest);

            intitateFeesTransactionMainRequest.feesOnlineTransactionDTO = feesTransactionObjectRequests;

            RestClient.getHDFC().initiateOtherFeesTransaction(intitateFeesTransactionMainRequest).enqueue(new Callback<InitiateTranscationHDFCMainResponse>() {
                @Override
                public void onResponse(Call<InitiateTranscationHDFCMainResponse> call, Response<InitiateTranscationHDFCMainResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        // An unsuccessful status here is not shown as an error; the payment
                        // continues through the initiate-and-checksum flow instead.
                        if (!response.body().status.success) {
                            intiateTranscation("" + amount, type, pos);
                        } else {
                            if (response.body().status.status.equalsIgnoreCase("OK") && response.body().status.success) {
                                String paymentId = response.body().result;
                                // The address is host + "payment/start?paymentID=" + id +
                                // "&parentID=" + parent id + "&requester=MobileApp"; the values
                                // are appended as they are, without URL encoding.
                                String url = AppConstants.getHDFCBaseHost() + "payment/start?paymentID=" + paymentId + "&parentID=" + Functions.getPID(userMaster.pId) + "&requester=MobileApp";
                                Intent rechargeIntent = new Intent(FeesHomeActivity.this, FeesWebViewActivity.class).putExtra("url", url);
                                launcher.launch(rechargeIntent);
                            } else {
                                MDToast.makeText(FeesHomeActivity.this, response.body().status.validationErrorMessage, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                            }
                        }
                    } else {
                        handleOnFailure(response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<InitiateTranscationHDFCMainResponse> call, Throwable t) {
                    handleOnFailure(t);
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
            handleOnFailure(e);
        }
    }

    public void onStartTransaction(CheckSum checkSum) {
        Map<String, String> mapParam = new HashMap<String, String>();
        mapParam.put("CALLBACK_URL", checkSum.CALLBACK_URL);
        mapParam.put("CHANNEL_ID", checkSum.CHANNEL_ID);
        mapParam.put("CHECKSUMHASH", checkSum.CHECKSUMHASH);
        mapParam.put("CUST_ID", checkSum.CUST_ID);
        mapParam.put("INDUSTRY_TYPE_ID", checkSum.INDUSTRY_TYPE_ID);
        mapParam.put("MID", checkSum.MID);
        mapParam.put("ORDER_ID", checkSum.ORDER_ID);
        mapParam.put("TXN_AMOUNT", checkSum.TXN_AMOUNT);
        mapParam.put("WEBSITE", checkSum.WEBSITE);
        mapParam.put("EMAIL", checkSum.EMAIL);
        mapParam.put("MOBILE_NO", checkSum.MOBILE_NO);

    }

    /**
     * Fetches every academic year with its fee data in one call. The year strings fill the
     * spinner, AcedemicDataList is kept for lookups, and each feesDataList entry is stored in the
     * per-year maps under its ResponseMsg, which therefore serves as the year label that
     * setupFeesDetails parses. The first entry is then loaded in full, and a spinner listener
     * loads later picks.
     */
    private void getAcademicYear() {
        try {
            showProgressDialog(false, "Fetching years..");
            GetFeesDetailRequest getFeesDetailRequest = new GetFeesDetailRequest();
            getFeesDetailRequest.feesDbName = "" + userMaster.feesDbName;
            getFeesDetailRequest.instDbValue = "" + userMaster.instDbValue;
            getFeesDetailRequest.pId = Functions.getPID("" + userMaster.pId);
            getFeesDetailRequest.feesEntryType = "" + userMaster.feesEntryType;
            getFeesDetailRequest.configProp = "" + userMaster.configProp;
            getFeesDetailRequest.localhostProp = "" + userMaster.localhostProp;
            RestClient.get().getAcademicYearAll(getFeesDetailRequest).enqueue(new Callback<GetAcademicResponseAll>() {
                @Override
                public void onResponse(Call<GetAcademicResponseAll> call, Response<GetAcademicResponseAll> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        if (response.body().ResponseCode.equalsIgnoreCase("200")) {
                            if (response.body().acedemicYearList != null && response.body().AcedemicDataList != null) {
                                // Spinner position i has to correspond to AcedemicDataList entry
                                // i, since the listener below reads the entry at the selected
                                // position.
                                adapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, response.body().acedemicYearList);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spYear.setAdapter(adapter);
                                acedemicDataList = response.body().AcedemicDataList;

                                // The maps are only created in init, so entries persist across
                                // reloads and an entry with the same label is replaced.
                                for (FeesDetailMainResponse feesDetailMainResponse : response.body().feesDataList) {
                                    feesMainObjects = new ArrayList<>();
                                    feesMainObjects = feesDetailMainResponse.feesDetails;
                                    feesEnabledForClass = feesDetailMainResponse.feesEnabledForClass;
                                    allFeesMainObjects.put(feesDetailMainResponse.ResponseMsg, feesMainObjects);
                                    allFeesEnabledForClass.put(feesDetailMainResponse.ResponseMsg, feesEnabledForClass);
                                }

                                // After an adapter is set, the spinner reports position 0 as
                                // selected once it lays out. This flag swallows that first
                                // callback because entry 0 is loaded directly on the next line, so
                                // it is not fetched twice.
                                final boolean[] initialSelection = {true};
                                getFeesDetails(response.body().AcedemicDataList.get(0).session, response.body().AcedemicDataList.get(0).className, response.body().AcedemicDataList.get(0).section, response.body().AcedemicDataList.get(0).divisionId, response.body().AcedemicDataList.get(0).admissionType);

                                spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                                        // Example: the first callback, for position 0, only clears
                                        // the flag; a later pick of position 2 loads entry 2 with
                                        // its own class context.
                                        if (!initialSelection[0]) {
                                            // Once a fresh year arrives, reset the previous options;
                                            feeBifurcationDetailMap.clear();
                                            getFeesDetails(response.body().AcedemicDataList.get(position).session, response.body().AcedemicDataList.get(position).className, response.body().AcedemicDataList.get(position).section, response.body().AcedemicDataList.get(position).divisionId, response.body().AcedemicDataList.get(position).admissionType);
                                        } else {
                                            initialSelection[0] = false;
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> arg0) {
                                    }
                                });
                            } else {
                                MDToast.makeText(FeesHomeActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                            }
                        } else {
                            MDToast.makeText(FeesHomeActivity.this, response.body().ResponseMsg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }
                    } else {
                        handleOnFailure(response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<GetAcademicResponseAll> call, Throwable t) {
                    handleOnFailure(t);
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
            handleOnFailure(e);
        }
    }

    /**
     * Starts one addToAllFeesDetail request per entry. The requests run in parallel, so new map
     * keys are inserted in completion order, the class-context fields end up holding the last
     * entry's values, and feesMainObjects holds whichever response arrived last.
     */
    private void fetchAllYearsFeesData(ArrayList<com.garritia.schoolconnect.api.responsepojos.AcedemicDataList> acedemicDataList) {
        for (com.garritia.schoolconnect.api.responsepojos.AcedemicDataList data : acedemicDataList) {
            addToAllFeesDetail(data.session, data.className, data.section, data.divisionId, data.admissionType);
        }
    }

    /**
     * Fetches the payment configuration for the year and class, then renders. It must finish
     * before setupFeesDetails because that method reads baseYear and the instalment settings set
     * here. A missing or failed status shows a warning and nothing is rendered for the new year,
     * so the previous cards stay on screen.
     */
    private void getUserConfiguration(ArrayList<FeesMainObject> feesMainObjects, String year, String className, String divisionName) {
        try {
            showProgressDialog(false, "Fetching user configuration for " + year);

            RestClient.getHDFC()
                    .getUserConfiguration(userMaster.feesDbName, userMaster.instDbValue, Functions.getPID("" + userMaster.pId), className, divisionName, year)
                    .enqueue(new Callback<UserConfigResponse>() {
                        @Override
                        public void onResponse(Call<UserConfigResponse> call, Response<UserConfigResponse> response) {
                            if (response.body() != null) {
                                if (response.body().status == null) {
                                    MDToast.makeText(FeesHomeActivity.this, "Server level error", MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                                    hideProgressDialog();
                                } else if (response.body().status.success == false) {
                                    MDToast.makeText(FeesHomeActivity.this, response.body().status.errorMessage, MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                                    hideProgressDialog();
                                } else {
                                    // The whole result is kept because payClick later reads
                                    // onlineFees, onlineFeesMessage and pendingFees from it.
                                    userConfiguration = response.body().result;

                                    String previousYearFees = userConfiguration.previousYearFees;

                                    if (previousYearFees == null) {
                                        previousYearFees = "";
                                    }
                                    previousYearFees = previousYearFees.trim();
                                    baseYear = 0;
                                    // Only values longer than four characters are parsed, taking
                                    // the part before the first hyphen: "10-11" gives 10, while a
                                    // bare four-character value or an empty one leaves 0. A
                                    // non-numeric first part makes parseInt throw inside this
                                    // callback.
                                    if (previousYearFees.length() > 4) {
                                        baseYear = Integer.parseInt(previousYearFees.split("-")[0]);
                                    }

                                    // Now coming to the feeBifurcation logic.
                                    groupNamesBifurcationRequired.clear();
                                    feeBifurcationRequired = false;
                                    if (userConfiguration.feeBifurcation != null && userConfiguration.feeBifurcation.compareToIgnoreCase("Y") == 0) {
                                        feeBifurcationRequired = true;
                                        if (userConfiguration.feeBifurcationGroupName != null) {
                                            for (String s : userConfiguration.feeBifurcationGroupName.split(",")) {
                                                groupNamesBifurcationRequired.add(s.toUpperCase());
                                            }
                                        }
                                    }

                                    hideProgressDialog();
                                    // Marked loaded only here, after years, fees and configuration
                                    // have all arrived, so onResume keeps doing full reloads until
                                    // one complete load succeeds.
                                    isDataLoaded = true;
                                    setupFeesDetails(feesMainObjects, year);
                                }
                            } else {
                                handleOnFailure(response.errorBody());
                            }
                        }

                        @Override
                        public void onFailure(Call<UserConfigResponse> call, Throwable t) {
                            handleOnFailure(t);
                        }
                    });
        } catch (Exception e) {
            Log.e("FeesHome", "getUserConfiguration_error", e);
            Log.e("FeesHome", e.toString());
            handleOnFailure(e);
        }
    }

    /**
     * Fetches one year's fees and stores them in the per-year maps without rendering. Like
     * getFeesDetails it first writes the class-context fields, and its response also replaces
     * feesMainObjects and feesEnabledForClass, so it changes what the next pay tap sends. A
     * non-200 code is ignored; a missing body is reported with the year in the message.
     */
    private void addToAllFeesDetail(String year, String className, String section, String divisionId, String admTypeId) {
        try {
            showProgressDialog(false, "Fetching data for " + year);
            GetFeesDetailRequest getFeesDetailRequest = new GetFeesDetailRequest();
            getFeesDetailRequest.feesDbName = "" + userMaster.feesDbName;
            getFeesDetailRequest.className = "" + className;
            getFeesDetailRequest.admissionType = "" + admTypeId;
            getFeesDetailRequest.feesEntryType = "" + userMaster.feesEntryType;
            getFeesDetailRequest.pId = Functions.getPID("" + userMaster.pId);
            getFeesDetailRequest.academicYear = "" + year;
            getFeesDetailRequest.configProp = "" + userMaster.configProp;
            getFeesDetailRequest.localhostProp = "" + userMaster.localhostProp;
            getFeesDetailRequest.section = "" + section;
            CLASSNAME = className;
            SECTION = section;
            DIVISION = divisionId;
            ADMISSIONTYPE = admTypeId;
            RestClient.get().getFeesDetails(getFeesDetailRequest).enqueue(new Callback<FeesDetailMainResponse>() {
                @Override
                public void onResponse(Call<FeesDetailMainResponse> call, Response<FeesDetailMainResponse> response) {
                    if (response.body() != null) {
                        if (response.body().ResponseCode.equalsIgnoreCase("200")) {
                            feesMainObjects = new ArrayList<>();
                            feesMainObjects = response.body().feesDetails;
                            feesEnabledForClass = response.body().feesEnabledForClass;
                            allFeesMainObjects.put(year, feesMainObjects);
                            allFeesEnabledForClass.put(year, feesEnabledForClass);
                            // Only fills the maps; nothing is displayed here.
                        }
                    } else {
                        handleOnFailure("fetch All " + year, response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<FeesDetailMainResponse> call, Throwable t) {
                    handleOnFailure(t);
                }
            });
        } catch (Exception e) {
            Log.e("FeesHome", "addToAllFeesDetail_error", e);
            Log.e("FeesHome", e.toString());
            handleOnFailure(e);
        }
    }

    /**
     * Error toast for network failures and exceptions: the generic message, the throwable's
     * message when there is one, then a fixed code that tells this path apart from the error-body
     * path's code.
     */
    private void handleOnFailure(Throwable t) {
        hideProgressDialog();
        String err = getString(R.string.err_something_went_wrong);
        if (t != null && t.getMessage() != null) {
            err += " " + t.getMessage();
        }
        err += " Code:RBDE";
        MDToast.makeText(FeesHomeActivity.this, err, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
    }

    /**
     * Reads the whole stream as text, appending a newline after every line, so "a\r\nb" becomes
     * "a\nb\n" and an empty stream gives "". The reader uses the platform default charset, which
     * is UTF-8 on Android, and closing it also closes the stream.
     */
    public static String readStringFromInputStream(InputStream inputStream) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
        }
        return stringBuilder.toString();
    }

    private void handleOnFailure(ResponseBody e) {
        handleOnFailure(null, e);
    }

    /**
     * The suffix is appended right after the generic message with no separator, then the raw error
     * body text if it can be read; a read failure leaves only the generic text and the code.
     */
    private void handleOnFailure(String sufix, ResponseBody e) {
        hideProgressDialog();
        String err = getString(R.string.err_something_went_wrong);
        if (sufix != null) {
            err += sufix;
        }
        if (e != null) {
            try {
                err += " " + readStringFromInputStream(e.byteStream());
            } catch (Exception ex) {
                // Ignore
            }
        }
        err += " CODE:RBDC";
        MDToast.makeText(FeesHomeActivity.this, err, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
    }

    /**
     * Loads and shows one academic year. It puts the class into the toolbar title, records the
     * class context used by payments, and requests the year's fees; on a 200 response it keeps the
     * groups and class switches and hands the same group list to getUserConfiguration, which
     * renders once the configuration arrives. The year's groups are not added to
     * allFeesMainObjects here, so the other-year cards keep what getAcademicYear stored.
     */
    private void getFeesDetails(String year, String className, String section, String divisionId, String admTypeId) {
        try {
            showProgressDialog(false, "Getting Fees Details for " + year);
            TfTextView txtTitle = toolbar.findViewById(R.id.txtTitleAppBar);
            txtTitle.setTextSize(getResources().getDimension(R.dimen.padding_6));
            txtTitle.setText("FEES : " + userMaster.studentName + " (" + className + ")");
            GetFeesDetailRequest getFeesDetailRequest = new GetFeesDetailRequest();
            getFeesDetailRequest.feesDbName = "" + userMaster.feesDbName;
            getFeesDetailRequest.className = "" + className;
            getFeesDetailRequest.admissionType = "" + admTypeId;
            getFeesDetailRequest.feesEntryType = "" + userMaster.feesEntryType;
            getFeesDetailRequest.pId = Functions.getPID("" + userMaster.pId);
            getFeesDetailRequest.academicYear = "" + year;
            getFeesDetailRequest.configProp = "" + userMaster.configProp;
            getFeesDetailRequest.localhostProp = "" + userMaster.localhostProp;
            getFeesDetailRequest.section = "" + section;
            // Written before the request, so these fields describe the last year requested even if
            // that request then fails.
            CLASSNAME = className;
            SECTION = section;
            DIVISION = divisionId;
            ADMISSIONTYPE = admTypeId;
            RestClient.get().getFeesDetails(getFeesDetailRequest).enqueue(new Callback<FeesDetailMainResponse>() {
                @Override
                public void onResponse(Call<FeesDetailMainResponse> call, Response<FeesDetailMainResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        if (response.body().ResponseCode.equalsIgnoreCase("200")) {
                            feesMainObjects = new ArrayList<>();
                            feesMainObjects = response.body().feesDetails;
                            feesEnabledForClass = response.body().feesEnabledForClass;
                            getUserConfiguration(response.body().feesDetails, year, className, divisionId);
                        } else {
                            MDToast.makeText(FeesHomeActivity.this, response.body().ResponseMsg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }
                    } else {
                        handleOnFailure("year " + year, response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<FeesDetailMainResponse> call, Throwable t) {
                    handleOnFailure(t);
                }
            });

        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
            handleOnFailure(e);
        }
    }

    /**
     * Lenient parse used for every amount test on screen: null, empty or unparsable text counts as
     * 0, so "1250.50" gives 1250.5 and "N/A" gives 0.
     */
    private static float getFloat(String value) {
        float ret = 0.0f;
        try {
            if (value != null && !value.isEmpty()) {
                ret = Float.parseFloat(value);
            }
        } catch (Exception e) {
            // Unparsable values count as zero.
        }
        return ret;
    }

    /**
     * Rebuilds the fee list for selectedYear: one summary card per other year with dues, then a
     * summary of the selected year, then one card per group that still has dues. selectedYear and
     * every map key must start with a number before the first hyphen, since both go through
     * parseInt. It also recomputes previousYearFeesPending and reapplies stored instalment choices
     * to the pay amounts.
     */
    private void setupFeesDetails(ArrayList<FeesMainObject> feesMainObjectsList, String selectedYear) {


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(8, 8, 8, 8);
        int transparentColor = Color.parseColor("#2F5687");
        liMain.removeAllViews();
        // Reset before the loop so the flag reflects only the years rendered now.
        previousYearFeesPending = false;

        Integer selectedYearInt = Integer.parseInt(selectedYear.split("-")[0]);

        for (String year : allFeesMainObjects.keySet()) {
            if (year.compareToIgnoreCase(selectedYear) == 0) {
                continue;
            }
            Integer yearInt = Integer.parseInt(year.split("-")[0]);
            ArrayList<FeesMainObject> FeesMainObjects = allFeesMainObjects.get(year);
            long currentDue = 0, totalDue = 0;
            // Compound addition into a long truncates after every step: 0 + 100.75 stores 100,
            // then 100 + 50.5 stores 150, so fractions are dropped group by group.
            for (int i = 0; i < FeesMainObjects.size(); i++) {
                currentDue += getFloat(FeesMainObjects.get(i).currDueBal);
                totalDue += getFloat(FeesMainObjects.get(i).totalBalaceAmount);
            }
            // A year gets a card when it still owes something and does not start before baseYear;
            // only carded years that start before the selected one set the pending flag. Example
            // with baseYear 0 and selected "12-13": a year "11-12" with dues is shown and sets the
            // flag, while "13-14" with dues is shown without setting it.
            if ((currentDue > 0 || totalDue > 0) && yearInt >= baseYear) {
                if (yearInt < selectedYearInt) {
                    previousYearFeesPending = true;
                }
                // The balance heading layout is reused for the other-year card: its current-due
                // slot shows the year label in red with a hint to use the dropdown, and the total
                // slot shows the year's total due.
                View view = mInflater.inflate(R.layout.cell_balance_heading, null);
                TfTextView txtCurrentDueValue = view.findViewById(R.id.txtCurrentDue);
                TfTextView txtTotalDueValue = view.findViewById(R.id.txtTotalDue);
                TfTextView lblCurrentDue = view.findViewById(R.id.lblCurrentDue);
                TfTextView lblTotalDue = view.findViewById(R.id.lblTotalDue);
                TfTextView txtFeesYear = view.findViewById(R.id.txtFeesYear);
                txtFeesYear.setText("Fees Details for " + year);
                txtFeesYear.setTextColor(Color.RED);
                txtFeesYear.setVisibility(View.GONE);

                lblCurrentDue.setTextColor(Color.RED);
                txtCurrentDueValue.setText(getResources().getString(R.string.rupees) + " " + currentDue);

                // overriding above line.
                txtCurrentDueValue.setText(year);
                txtCurrentDueValue.setTextColor(Color.RED);
                lblCurrentDue.setText("Select year dropdown");

                txtTotalDueValue.setText(getResources().getString(R.string.rupees) + " " + totalDue);

                liMain.addView(view);
                View viewBlank = mInflater.inflate(R.layout.cell_blank, null);
                liMain.addView(viewBlank);
            }
        }

        {
            long currentDue = 0, totalDue = 0;
            for (int i = 0; i < feesMainObjectsList.size(); i++) {
                currentDue += getFloat(feesMainObjectsList.get(i).currDueBal);
                totalDue += getFloat(feesMainObjectsList.get(i).totalBalaceAmount);
            }

            // With no dues in the selected year only the message is shown; the other-year cards
            // added above stay on screen.
            if ((currentDue > 0 || totalDue > 0)) {
                txtNoDataFound.setVisibility(View.GONE);
            } else {
                txtNoDataFound.setVisibility(View.VISIBLE);
                txtNoDataFound.setText("No data found for " + selectedYear);
                return;
            }

            View view = mInflater.inflate(R.layout.cell_balance_heading, null);
            TfTextView txtCurrentDue = view.findViewById(R.id.txtCurrentDue);
            TfTextView txtTotalDue = view.findViewById(R.id.txtTotalDue);
            TfTextView txtFeesYear = view.findViewById(R.id.txtFeesYear);
            txtFeesYear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            txtFeesYear.setText("Fees Details for " + selectedYear);
            txtCurrentDue.setText(getResources().getString(R.string.rupees) + " " + currentDue);
            txtTotalDue.setText(getResources().getString(R.string.rupees) + " " + totalDue);
            liMain.addView(view);

            for (int i = 0; i < feesMainObjectsList.size(); i++) {
                final int pos = i;
                // Dues are truncated to whole units for the visibility test and the amount tag:
                // "2500.75" becomes 2500, and a due below 1 such as "0.50" becomes 0, which leaves
                // that group without a card.
                long currDueBal = (long) (0 + getFloat(feesMainObjectsList.get(i).currDueBal));
                long totalBalAmtt = (long) (0 + getFloat(feesMainObjectsList.get(i).totalBalaceAmount));

                if (currDueBal > 0 || totalBalAmtt > 0) {

                    View viewBlank = mInflater.inflate(R.layout.cell_blank, null);
                    liMain.addView(viewBlank);

                    View heading = mInflater.inflate(R.layout.cell_heading3, null);
                    LinearLayout liDiscount = heading.findViewById(R.id.liDiscount);
                    LinearLayout liTotalAmount = heading.findViewById(R.id.liTotalAmount);
                    TfTextView txtTotalAmount = heading.findViewById(R.id.txtTotalAmount);
                    TfTextView txtTotalDiscount = heading.findViewById(R.id.txtTotalDiscount);
                    TfTextView txtHeading = heading.findViewById(R.id.txtHeading);
                    TfTextView txtViewMore = heading.findViewById(R.id.txtViewMore);
                    TfTextView txtCurrentDueValue = heading.findViewById(R.id.txtCurrentDueValue);
                    TfTextView txtCurrentDuePayNow = heading.findViewById(R.id.txtCurrentDuePayNow);
                    TfTextView txtTotalDueValue = heading.findViewById(R.id.txtTotalDueValue);
                    TfTextView txtTotalDuePayNow = heading.findViewById(R.id.txtTotalDuePayNow);
                    LinearLayout liCurr = heading.findViewById(R.id.liCurr);


                    // For instalment groups the link reads "Pay in Instalments" when no choice is
                    // stored or the stored total equals currDueBal as text, and "Adjust
                    // Instalments" otherwise. The comparison is on strings, so a stored "1500.0"
                    // does not equal a currDueBal of "1500".
                    if (feeBifurcationRequired && groupNamesBifurcationRequired.contains(feesMainObjectsList.get(i).groupName.toUpperCase())) {
                        if (feeBifurcationDetailMap.size() == 0 || (feeBifurcationDetailMap.containsKey(feesMainObjectsList.get(i).getKey()) && Objects.equals(feeBifurcationDetailMap.get(feesMainObjectsList.get(i).getKey()), feesMainObjectsList.get(i).currDueBal))) {
                            txtViewMore.setText("(Pay in Instalments)");
                        } else {
                            txtViewMore.setText("(Adjust Instalments)");
                        }
                    } else {
                        txtViewMore.setText("(View More Details)");
                    }
                    txtHeading.setText("" + feesMainObjectsList.get(i).groupName.toUpperCase());
                    // Tags carry what the click handlers need: the heading link gets the group
                    // position, and each pay link gets its type, the position and the amount. The
                    // amount is boxed as a Long because payClick unboxes it with a long cast; an
                    // Integer there would throw a ClassCastException.
                    txtViewMore.setTag(R.id.heading_tag, pos);
                    txtViewMore.setOnClickListener(headingClick);
                    txtCurrentDueValue.setText(getResources().getString(R.string.rupees) + " " + feesMainObjectsList.get(i).currDueBal);
                    txtCurrentDuePayNow.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                    txtCurrentDuePayNow.setTag(R.id.type, 1);
                    txtCurrentDuePayNow.setTag(R.id.itemPos, pos);
                    txtCurrentDuePayNow.setTag(R.id.amount, currDueBal);
                    txtCurrentDuePayNow.setOnClickListener(payClick);
                    txtCurrentDueValue.setTextColor(Color.RED);
                    // For one specific institution database value, a group with a discount also
                    // shows the gross amount as discount plus balance with two decimals, so 200
                    // plus 1800 shows "2000.00".
                    if (PrefUtils.getInstaDBValue(this).equalsIgnoreCase("pinnacle_thejalgaonpre")) {
                        if (getFloat(feesMainObjectsList.get(i).totalDiscount) > 0) {
                            liTotalAmount.setVisibility(View.VISIBLE);
                            liDiscount.setVisibility(View.VISIBLE);
                            String strAmount = String.format("%.2f", getFloat(feesMainObjectsList.get(i).totalDiscount) + getFloat(feesMainObjectsList.get(i).totalBalaceAmount));
                            txtTotalAmount.setText(getResources().getString(R.string.rupees) + " " + strAmount);
                            txtTotalDiscount.setText(getResources().getString(R.string.rupees) + " " + feesMainObjectsList.get(i).totalDiscount);
                        } else {
                            liDiscount.setVisibility(View.GONE);
                            liTotalAmount.setVisibility(View.GONE);
                        }
                    } else {
                        liDiscount.setVisibility(View.GONE);
                        liTotalAmount.setVisibility(View.GONE);
                    }
                    // The total pay link is hidden when the total balance parses to 0 or less,
                    // including unparsable text.
                    if (getFloat(feesMainObjectsList.get(i).totalBalaceAmount) > 0) {
                        txtTotalDuePayNow.setVisibility(View.VISIBLE);
                    } else {
                        txtTotalDuePayNow.setVisibility(View.GONE);
                    }
                    txtTotalDueValue.setText(getResources().getString(R.string.rupees) + " " + feesMainObjectsList.get(i).totalBalaceAmount);
                    txtTotalDuePayNow.setTag(R.id.type, 2);
                    txtTotalDuePayNow.setTag(R.id.itemPos, pos);
                    txtTotalDuePayNow.setTag(R.id.amount, totalBalAmtt);
                    txtTotalDuePayNow.setOnClickListener(payClick);
                    txtTotalDuePayNow.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

                    String key = feesMainObjectsList.get(i).getKey();

                    // The current-due row is hidden when there is no current due or when it equals
                    // the total as text, since the total row alone then covers it; the total is
                    // drawn red in that case and black when both rows show.
                    if (getFloat(feesMainObjectsList.get(i).currDueBal) == 0 || feesMainObjectsList.get(i).currDueBal.equalsIgnoreCase(feesMainObjectsList.get(i).totalBalaceAmount)) {
                        liCurr.setVisibility(View.GONE);
                        txtTotalDueValue.setTextColor(Color.RED);
                    } else {
                        liCurr.setVisibility(View.VISIBLE);
                        txtTotalDueValue.setTextColor(Color.BLACK);
                    }

                    // A stored instalment selection replaces the pay amount and the shown value
                    // of the row that stays visible.
                    if (feeBifurcationRequired && feeBifurcationDetailMap.containsKey(key) && groupNamesBifurcationRequired.contains(feesMainObjectsList.get(i).groupName.toUpperCase())) {
                        String selectedAmount = feeBifurcationDetailMap.get(key);
                        currDueBal = (long) (0 + getFloat(selectedAmount));
                        // Example: a stored total of "2500.0" sets the visible row's amount tag to
                        // 2500 and its text to the rupees string plus "2500.0".
                        if (liCurr != null && liCurr.getVisibility() == View.VISIBLE) {
                            txtCurrentDuePayNow.setTag(R.id.amount, currDueBal);
                            txtCurrentDueValue.setText(getResources().getString(R.string.rupees) + " " + selectedAmount);
                        } else {
                            txtTotalDuePayNow.setTag(R.id.amount, currDueBal);
                            txtTotalDueValue.setText(getResources().getString(R.string.rupees) + " " + selectedAmount);
                        }
                    }
                    liMain.addView(heading);
                    mainViewID = heading.getId();
                }
            }
        }
    }

    /**
     * Collects all descendants in depth-first pre-order, each child listed before its own
     * children; a view that is not a ViewGroup yields an empty list.
     */
    private List<View> getAllChildViews(View view) {
        List<View> allChildren = new ArrayList<View>();
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                allChildren.add(child);
                allChildren.addAll(getAllChildViews(child));
            }
        }
        return allChildren;
    }

    /**
     * Opens the detail dialog for the tapped group: a header row, then one row per head with its
     * due date, balance and instalment name. For instalment groups each row gets a switch whose
     * choices go into feeBifurcationDetailMap, and on dismissal the group's card on the main
     * screen is updated with the chosen total. The group comes from feesMainObjects at the tagged
     * position, so that list must still be the one rendered.
     */
    View.OnClickListener headingClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            final int heading_pos = (int) v.getTag(R.id.heading_tag);
            FeesMainObject feesMainObject = feesMainObjects.get(heading_pos);

            final Dialog dialog = new Dialog(FeesHomeActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custom_dialog);

            TfTextView txtHeading = dialog.findViewById(R.id.txtHeading);
            txtHeading.setText("" + feesMainObject.groupName);

            LinearLayout liMain = dialog.findViewById(R.id.liMain);

            String prefix = "Proceed to Pay " + getResources().getString(R.string.rupees) + " ";
            View inflate = mInflater.inflate(R.layout.cell_heading4, null);
            TfTextView txtTitle = inflate.findViewById(R.id.txtTitle);
            TfTextView txtValue = inflate.findViewById(R.id.txtValue);
            TfTextView txtPayNow = inflate.findViewById(R.id.txtPayNow);
            Switch check = inflate.findViewById(R.id.shouldPay);
            txtTitle.setText("Head");
            txtTitle.setTypeface(txtTitle.getTypeface(), Typeface.BOLD);
            txtValue.setText("Amount");
            txtValue.setTypeface(txtValue.getTypeface(), Typeface.BOLD);
            txtPayNow.setText("Terms");
            txtPayNow.setTypeface(txtPayNow.getTypeface(), Typeface.BOLD);
            // For instalment groups the header switch is made invisible rather than gone, so it
            // keeps its space and the header columns line up with the switch rows below.
            if (feeBifurcationRequired && groupNamesBifurcationRequired.contains(feesMainObject.groupName.toUpperCase())) {
                check.setVisibility(View.INVISIBLE);
                check.setEnabled(false);
                check.setChecked(true);
            } else {
                check.setVisibility(View.GONE);
            }
            liMain.addView(inflate);

            for (int j = 0; j < feesMainObject.groupDetails.size(); j++) {

                inflate = mInflater.inflate(R.layout.cell_heading4, null);
                final TfTextView txtInnerTitle = inflate.findViewById(R.id.txtTitle);
                final TfTextView txtInnerValue = inflate.findViewById(R.id.txtValue);
                final TfTextView txtInnerPayNow = inflate.findViewById(R.id.txtPayNow);
                Switch checkInner = inflate.findViewById(R.id.shouldPay);


                txtInnerTitle.setText("" + feesMainObject.groupDetails.get(j).headName + "\nPayment Starts:" + feesMainObject.groupDetails.get(j).dueDate);
                txtInnerValue.setText(getResources().getString(R.string.rupees) + " " + feesMainObject.groupDetails.get(j).balFeesAmout);
                txtInnerPayNow.setText("" + feesMainObject.groupDetails.get(j).installmentName);

                // Row numbers are 1-based and equal the row's child index in the dialog list,
                // because the header row sits at index 0; the switch listener relies on this to
                // reach rows p-1 and p+1 through getChildAt.
                Integer currentPos = j + 1;

                checkInner.setTag(currentPos);

                if (feeBifurcationRequired && groupNamesBifurcationRequired.contains(feesMainObject.groupName.toUpperCase())) {
                    checkInner.setVisibility(View.VISIBLE);
                    boolean currentVal = false;
                    if (feeBifurcationDetailMap.containsKey(feesMainObject.getKey() + currentPos)) {
                        currentVal = Boolean.parseBoolean(feeBifurcationDetailMap.get(feesMainObject.getKey() + currentPos));
                    }
                    // The initial enabled states keep the selection contiguous from the first
                    // instalment: a checked row can be unchecked only if the next row is
                    // unchecked, and an unchecked row can be checked only if the previous one is
                    // checked. Example with three rows stored as true, true, false: row 1 is
                    // disabled, rows 2 and 3 are enabled. A missing key parses as false.
                    if (j == 0) {
                        if (currentVal && feesMainObject.groupDetails.size() > 1) {
                            checkInner.setEnabled(!Boolean.parseBoolean(feeBifurcationDetailMap.get(feesMainObject.getKey() + (j + 2))));
                        } else {
                            checkInner.setEnabled(true);
                        }
                    } else if (currentPos == feesMainObject.groupDetails.size() && currentVal) {
                        checkInner.setEnabled(true);
                    } else if (!currentVal) {
                        checkInner.setEnabled(Boolean.parseBoolean(feeBifurcationDetailMap.get(feesMainObject.getKey() + j)));
                    } else if (currentVal) {
                        checkInner.setEnabled(!Boolean.parseBoolean(feeBifurcationDetailMap.get(feesMainObject.getKey() + (j + 2))));
                    } else {
                        checkInner.setEnabled(false);
                    }
                    checkInner.setChecked(currentVal);
                    LinearLayout finalLiMain = liMain;
                    checkInner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                            // The row number is read back from the tag, since this listener runs
                            // long after the loop has finished.
                            int currentPos = (int) buttonView.getTag();

                            feeBifurcationDetailMap.put(feesMainObject.getKey() + currentPos, Boolean.toString(isChecked));

                            // Checking a row unlocks the next and locks the previous; unchecking
                            // locks and unchecks the next, which fires that row's listener in
                            // turn, so all later rows are cleared one after another.
                            if (isChecked) {
                                if (currentPos != feesMainObject.groupDetails.size()) {
                                    Switch nextSwitch = finalLiMain.getChildAt(currentPos + 1).findViewById(R.id.shouldPay);
                                    nextSwitch.setEnabled(true);
                                }
                                if (currentPos > 1) {
                                    Switch previousSwitch = finalLiMain.getChildAt(currentPos - 1).findViewById(R.id.shouldPay);
                                    previousSwitch.setEnabled(false);
                                }
                            } else {
                                if (currentPos != feesMainObject.groupDetails.size()) {
                                    Switch nextSwitch = finalLiMain.getChildAt(currentPos + 1).findViewById(R.id.shouldPay);
                                    nextSwitch.setEnabled(false);
                                    nextSwitch.setChecked(false);
                                }
                                if (currentPos > 1) {
                                    Switch previousSwitch = finalLiMain.getChildAt(currentPos - 1).findViewById(R.id.shouldPay);
                                    previousSwitch.setEnabled(true);
                                }
                            }

                            // Recomputes the chosen total from every switch. For each head it
                            // stores the chosen amount or "0.00" under getKey() plus headName, and
                            // keeps or removes the selected_ key. balFeesAmout goes through
                            // parseDouble, so a non-numeric balance throws here. Example: heads of
                            // 1000, 1500 and 2000 with the first two checked give totalSelected
                            // 2500.0.
                            Double totalDue = 0.0d;
                            Double totalSelected = 0.0d;

                            for (int j = 0; j < feesMainObject.groupDetails.size(); j++) {
                                Switch checkInnerNext = finalLiMain.getChildAt(j + 1).findViewById(R.id.shouldPay);
                                Double detail = Double.parseDouble(feesMainObject.groupDetails.get(j).balFeesAmout);
                                totalDue += detail;
                                String key = "selected_" + feesMainObject.getKey() + "-" + feesMainObject.groupDetails.get(j).headName + "-" + feesMainObject.groupDetails.get(j).ctr;
                                if (checkInnerNext.isChecked()) {

                                    totalSelected += detail;

                                    feeBifurcationDetailMap.put(feesMainObject.getKey() + feesMainObject.groupDetails.get(j).headName, Double.toString(detail));

                                    // Also kept under the selection key so canAddThisGroup can check it.
                                    feeBifurcationDetailMap.put(key, Double.toString(detail));
                                } else {
                                    feeBifurcationDetailMap.put(feesMainObject.getKey() + feesMainObject.groupDetails.get(j).headName, "0.00");
                                    if (feeBifurcationDetailMap.containsKey(key)) {
                                        feeBifurcationDetailMap.remove(key);
                                    }
                                }
                            }
                            TfTextView dOK = dialog.findViewById(R.id.txtOK);
                            // With nothing checked, the whole current due is stored as the total,
                            // which canAddThisGroup treats as paying every head.
                            if (totalSelected == 0.0d) {
                                dOK.setText(prefix + feesMainObject.currDueBal);
                                feeBifurcationDetailMap.put(feesMainObject.getKey(), feesMainObject.currDueBal);
                            } else {
                                dOK.setText(prefix + totalSelected);
                                feeBifurcationDetailMap.put(feesMainObject.getKey(), Double.toString(totalSelected));
                            }
                        }
                    });
                } else {
                    checkInner.setVisibility(View.GONE);
                }

                // Heads flagged dueHead "Y" are drawn red; these are the heads a current-due
                // payment sends.
                if (feesMainObject.groupDetails.get(j).dueHead.equalsIgnoreCase("Y")) {
                    txtInnerTitle.setTextColor(Color.RED);
                    txtInnerValue.setTextColor(Color.RED);
                    txtInnerPayNow.setTextColor(Color.RED);
                } else {
                    txtInnerTitle.setTextColor(Color.BLACK);
                    txtInnerValue.setTextColor(Color.BLACK);
                    txtInnerPayNow.setTextColor(Color.BLACK);
                }
                liMain.addView(inflate);
            }

            TfTextView dOK = dialog.findViewById(R.id.txtOK);

            // The button shows an amount only for instalment groups; for other groups the layout's
            // own text stays.
            if (feeBifurcationRequired && groupNamesBifurcationRequired.contains(feesMainObject.groupName.toUpperCase())) {
                dOK.setTypeface(txtTitle.getTypeface(), Typeface.BOLD);
                if (feeBifurcationDetailMap.containsKey(feesMainObject.getKey())) {
                    dOK.setText(prefix + feeBifurcationDetailMap.get(feesMainObject.getKey()));
                } else {
                    dOK.setText(prefix + feesMainObject.currDueBal);
                }
            }

            dOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // On close, this group's card on the main screen gets the chosen total as pay amount
            // and text, on the current row if it is visible and otherwise on the total row, the
            // same rule setupFeesDetails applies on a full render; other groups' cards are left as
            // they are.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (feeBifurcationRequired && groupNamesBifurcationRequired.contains(feesMainObject.groupName.toUpperCase())) {
                        String key = feesMainObject.getKey();
                        Log.println(Log.INFO, "dummy", "Key is " + key);
                        String displayText = feesMainObject.currDueBal;
                        if (feeBifurcationDetailMap.containsKey(key)) {
                            displayText = feeBifurcationDetailMap.get(key);
                        }
                        // This lookup runs on the activity, so it finds the screen's list rather
                        // than the dialog's list held by the local variable of the same name.
                        // Cards are matched by heading text, which setupFeesDetails sets to the
                        // upper-cased group name, compared ignoring case; children without a
                        // heading, such as blank spacers, return null and are skipped.
                        LinearLayout mainLayout = findViewById(R.id.liMain);
                        for (int i = 0; i < mainLayout.getChildCount(); i++) {
                            View view = mainLayout.getChildAt(i);
                            TfTextView txtHeading = view.findViewById(R.id.txtHeading);
                            if (txtHeading != null && txtHeading.getText() != null && txtHeading.getText().toString().trim().compareToIgnoreCase(feesMainObject.groupName) == 0) {

                                // Only the first heading with this group name is updated.
                                LinearLayout liCurr = view.findViewById(R.id.liCurr);
                                boolean isCurrent = (liCurr != null && liCurr.getVisibility() == View.VISIBLE);

                                TfTextView txtCurrentDueValue = view.findViewById(R.id.txtCurrentDueValue);
                                TfTextView txtCurrentDuePayNow = view.findViewById(R.id.txtCurrentDuePayNow);
                                TfTextView txtTotalDueValue = view.findViewById(R.id.txtTotalDueValue);
                                TfTextView txtTotalDuePayNow = view.findViewById(R.id.txtTotalDuePayNow);
                                TfTextView txtViewMore = view.findViewById(R.id.txtViewMore);
                                // Example: a displayText of "2500.0" gives an amount tag of 2500.
                                long currDueBal = (long) (0 + getFloat(displayText));

                                if (isCurrent) {
                                    txtCurrentDuePayNow.setTag(R.id.amount, currDueBal);
                                    txtCurrentDueValue.setText(getResources().getString(R.string.rupees) + " " + displayText);
                                } else {
                                    txtTotalDuePayNow.setTag(R.id.amount, currDueBal);
                                    txtTotalDueValue.setText(getResources().getString(R.string.rupees) + " " + displayText);
                                }
                                if (feeBifurcationRequired && groupNamesBifurcationRequired.contains(feesMainObject.groupName.toUpperCase())) {
                                    if (feeBifurcationDetailMap.size() == 0 || (feeBifurcationDetailMap.containsKey(feesMainObject.getKey()) && Objects.equals(feeBifurcationDetailMap.get(feesMainObject.getKey()), feesMainObject.currDueBal))) {
                                        txtViewMore.setText("(Pay in Instalments)");
                                    } else {
                                        txtViewMore.setText("(Adjust Instalments)");
                                    }
                                } else {
                                    txtViewMore.setText("(View More Details)");
                                }
                                break;
                            }
                        }

                    }
                }
            });
            dialog.show();
        }
    };

    /**
     * Decides whether online payment is allowed and then starts it with the amount, type and
     * position from the tapped link's tags. The class switch message takes precedence over the
     * configuration message. Outcomes: class "N" with onlineFees "Y" pays; class "Y" with
     * onlineFees "N" is blocked; class "N" with onlineFees missing is blocked; no class entry with
     * onlineFees missing pays.
     */
    View.OnClickListener payClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String msg = "";
            boolean result = true;
            msg = userConfiguration.onlineFeesMessage;

            if (feesEnabledForClass.size() > 0) {
                msg = feesEnabledForClass.get(0).message;
            }

            if (feesEnabledForClass.size() > 0
                    && feesEnabledForClass.get(0).enabled.equalsIgnoreCase("N")) {
                result = false;
            }

            if (userConfiguration.onlineFees != null
                    && userConfiguration.onlineFees.equalsIgnoreCase("N")) {
                result = false;
            }

            // An explicit onlineFees of "Y" overrides a class-level "N".
            if (!result && userConfiguration.onlineFees != null) {
                if (userConfiguration.onlineFees.compareToIgnoreCase("Y") == 0) {
                    result = true;
                }
            }

            // Block payment while a previous year's fees are pending.
            if (userConfiguration.pendingFees != null) {
                // Applied only when payment would otherwise go ahead; previousYearFeesPending
                // holds the result of the last render.
                if (result && userConfiguration.pendingFees.compareToIgnoreCase("Y") == 0) {
                    if (previousYearFeesPending) {
                        showDialog("Your previous year fees is pending. Please ensure to pay that first");
                        return;
                    }
                }
            }


            if (result) {
                // The casts match the tags set in setupFeesDetails and the dialog's dismiss
                // handler: a Long amount and Integer type and position.
                long amount = (long) v.getTag(R.id.amount);
                int type = (int) v.getTag(R.id.type);
                int pos = (int) v.getTag(R.id.itemPos);
                if (Functions.isConnected(FeesHomeActivity.this)) {
                    getGatewayType("" + amount, type, pos);
                } else {
                    Functions.NoInternetToast(FeesHomeActivity.this);
                }
            } else {
                // A message of zero or one character counts as absent, and the default text is
                // shown instead.
                if (msg != null && msg.length() > 1) {
                    showDialog(msg);
                } else {
                    showDialog("Fees is not enabled please contact admin.");
                }
            }
        }
    };

    /**
     * Sends the same request shape to the main REST client's initiate endpoint. On a 200 response
     * a freezeTransaction of "true" shows the server's message and stops; otherwise the first
     * returned transaction id is kept in pinnacleTransactionId and passed to getEncryptionKey. An
     * empty id list goes to the error-body handler, which then shows only the generic message.
     */
    private void intiateTranscation(String amount, long type, int pos) {
        try {
            showProgressDialog(false);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
            intitateFeesTransactionMainRequest = new IntitateFeesTransactionMainRequest();
            ArrayList<FeesTransactionObjectRequest> feesTransactionObjectRequests = new ArrayList<>();
            FeesTransactionObjectRequest feesTransactionObjectRequest = new FeesTransactionObjectRequest();
            feesTransactionObjectRequest.feesDbName = userMaster.feesDbName;
            feesTransactionObjectRequest.academicYear = spYear.getSelectedItem().toString();
            feesTransactionObjectRequest.pId = Functions.getPID(userMaster.pId);
            feesTransactionObjectRequest.feesDate = currentDateandTime;
            feesTransactionObjectRequest.className = CLASSNAME;
            feesTransactionObjectRequest.divisionName = DIVISION;
            feesTransactionObjectRequest.admissionType = ADMISSIONTYPE;
            feesTransactionObjectRequest.configProp = userMaster.configProp;
            feesTransactionObjectRequest.localhostProp = userMaster.localhostProp;

            ArrayList<FeesDetailsObjectRequest> feesDetailsObjectRequests = new ArrayList<FeesDetailsObjectRequest>();
            FeesDetailsObjectRequest feesDetailsObjectRequest = new FeesDetailsObjectRequest();
            feesDetailsObjectRequest.groupName = feesMainObjects.get(pos).groupName;
            feesDetailsObjectRequest.groupConfigId = feesMainObjects.get(pos).groupConfigId;
            feesDetailsObjectRequest.amountPaid = amount;
            feesDetailsObjectRequest.currDueBal = "0";
            feesDetailsObjectRequest.fineAmount = "0";
            // Unlike the two other builders, this one uses getFloat, so an empty or non-numeric
            // balance or amount counts as 0 instead of throwing.
            feesDetailsObjectRequest.totalBal = "" + (getFloat(feesMainObjects.get(pos).totalBalaceAmount) - getFloat(amount));
            feesDetailsObjectRequest.totalDiscount = "" + feesMainObjects.get(pos).totalDiscount;
            feesDetailsObjectRequest.transPresent = "N";
            feesDetailsObjectRequest.bankId = feesMainObjects.get(pos).bankId;
            feesDetailsObjectRequest.getway = feesMainObjects.get(pos).getway;
            feesDetailsObjectRequest.bankName = feesMainObjects.get(pos).bankName;
            feesDetailsObjectRequest.bankAccNo = feesMainObjects.get(pos).bankAccNo;
            feesDetailsObjectRequest.bankAccName = feesMainObjects.get(pos).bankAccName;

            ArrayList<GroupDetailObjectRequest> groupDetailObjectRequests = new ArrayList<>();

            for (int i = 0; i < feesMainObjects.get(pos).groupDetails.size(); i++) {
                GroupDetailObjectRequest groupDetailObjectRequest = new GroupDetailObjectRequest();
                if (type == 1 && feesMainObjects.get(pos).groupDetails.get(i).dueHead.equalsIgnoreCase("Y")) {
                    groupDetailObjectRequest.headName = feesMainObjects.get(pos).groupDetails.get(i).headName;
                    groupDetailObjectRequest.installmentName = feesMainObjects.get(pos).groupDetails.get(i).installmentName;
                    groupDetailObjectRequest.refundFlag = feesMainObjects.get(pos).groupDetails.get(i).refundFlag;
                    groupDetailObjectRequest.feesMinusDeductionAmount = feesMainObjects.get(pos).groupDetails.get(i).feesMinusDeductionAmount;
                    groupDetailObjectRequest.dueDate = feesMainObjects.get(pos).groupDetails.get(i).dueDate;
                    groupDetailObjectRequest.paidAmount = feesMainObjects.get(pos).groupDetails.get(i).paidAmount;
                    groupDetailObjectRequest.balFeesAmout = feesMainObjects.get(pos).groupDetails.get(i).balFeesAmout;
                    groupDetailObjectRequest.feesHeadValueId = feesMainObjects.get(pos).groupDetails.get(i).feesHeadValueId;
                    groupDetailObjectRequest.ctr = feesMainObjects.get(pos).groupDetails.get(i).ctr;
                    groupDetailObjectRequest.dueHead = feesMainObjects.get(pos).groupDetails.get(i).dueHead;
                    groupDetailObjectRequest.feesAmount = feesMainObjects.get(pos).groupDetails.get(i).feesAmount;
                    if (canAddThisGroup(feesMainObjects.get(pos), feesMainObjects.get(pos).groupDetails.get(i))) {
                        groupDetailObjectRequests.add(groupDetailObjectRequest);
                    }

                } else if (type == 2) {
                    groupDetailObjectRequest.headName = feesMainObjects.get(pos).groupDetails.get(i).headName;
                    groupDetailObjectRequest.installmentName = feesMainObjects.get(pos).groupDetails.get(i).installmentName;
                    groupDetailObjectRequest.refundFlag = feesMainObjects.get(pos).groupDetails.get(i).refundFlag;
                    groupDetailObjectRequest.feesMinusDeductionAmount = feesMainObjects.get(pos).groupDetails.get(i).feesMinusDeductionAmount;
                    groupDetailObjectRequest.dueDate = feesMainObjects.get(pos).groupDetails.get(i).dueDate;
                    groupDetailObjectRequest.paidAmount = feesMainObjects.get(pos).groupDetails.get(i).paidAmount;
                    groupDetailObjectRequest.balFeesAmout = feesMainObjects.get(pos).groupDetails.get(i).balFeesAmout;
                    groupDetailObjectRequest.feesHeadValueId = feesMainObjects.get(pos).groupDetails.get(i).feesHeadValueId;
                    groupDetailObjectRequest.ctr = feesMainObjects.get(pos).groupDetails.get(i).ctr;
                    groupDetailObjectRequest.dueHead = feesMainObjects.get(pos).groupDetails.get(i).dueHead;
                    groupDetailObjectRequest.feesAmount = feesMainObjects.get(pos).groupDetails.get(i).feesAmount;
                    if (canAddThisGroup(feesMainObjects.get(pos), feesMainObjects.get(pos).groupDetails.get(i))) {
                        groupDetailObjectRequests.add(groupDetailObjectRequest);
                    }

                }
            }
            feesDetailsObjectRequest.groupDetails = groupDetailObjectRequests;

            feesDetailsObjectRequests.add(feesDetailsObjectRequest);

            feesTransactionObjectRequest.feesDetails = feesDetailsObjectRequests;

            feesTransactionObjectRequests.add(feesTransactionObjectRequest);

            intitateFeesTransactionMainRequest.feesOnlineTransactionDTO = feesTransactionObjectRequests;

            RestClient.get().initiateFeesTransaction(intitateFeesTransactionMainRequest).enqueue(new Callback<InitiateTranscationMainResponse>() {
                @Override
                public void onResponse(Call<InitiateTranscationMainResponse> call, Response<InitiateTranscationMainResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        if (response.body().ResponseCode.equalsIgnoreCase("200")) {
                            if (response.body().freezeTransaction.equalsIgnoreCase("true")) {
                                showDialog(response.body().freezeTransactionMessage);
                            } else {
                                if (response.body().pinnacleTransactionId.size() == 0) {
                                    handleOnFailure(response.errorBody());
                                } else {
                                    pinnacleTransactionId = response.body().pinnacleTransactionId.get(0);
                                    getEncryptionKey(response.body().pinnacleTransactionId.get(0), amount, pos);
                                }

                            }

                        } else {
                            MDToast.makeText(FeesHomeActivity.this, response.body().ResponseMsg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }

                    } else {
                        handleOnFailure(response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<InitiateTranscationMainResponse> call, Throwable t) {
                    handleOnFailure(t);
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
            handleOnFailure(e);
        }
    }

    // Decides whether a head is sent for payment when only some instalments of a group are selected.
    private boolean canAddThisGroup(FeesMainObject feesMainObject, FeesGroupObject feesGroupObject) {

        // Filtering applies only to instalment groups with a stored total; every other head passed
        // in is sent. A stored total numerically equal to currDueBal sends all heads, so "2500.0"
        // matches "2500" here even though the card link compares them as text. Otherwise a head
        // goes only if its per-head amount or its selected_ amount is above 0. The switch listener
        // writes the per-head entry for every head whenever it stores a total, so that entry
        // exists when this branch runs.
        if (feeBifurcationRequired && groupNamesBifurcationRequired.contains(feesMainObject.groupName.toUpperCase()) && feeBifurcationDetailMap.containsKey(feesMainObject.getKey())) {
            Double total = Double.valueOf(Double.parseDouble(feeBifurcationDetailMap.get(feesMainObject.getKey())));
            Double entire = Double.valueOf(Double.parseDouble(feesMainObject.currDueBal));

            if (total.compareTo(entire) == 0) {
                return true;
            }

            // Example: heads A of 1000 and B of 1500 with only A checked give a total of 1000
            // against a due of 2500; A has 1000 stored and is sent, B has "0.00" and no selected_
            // key and is dropped. Heads sharing a name share the per-head entry, while the
            // selected_ key also includes ctr.
            String key = "selected_" + feesMainObject.getKey() + "-" + feesGroupObject.headName + "-" + feesGroupObject.ctr;
            Double head = Double.parseDouble(feeBifurcationDetailMap.get(feesMainObject.getKey() + feesGroupObject.headName));

            if (head > 0) {
                return true;
            } else if (feeBifurcationDetailMap.containsKey(key)) {
                Double val = Double.parseDouble(feeBifurcationDetailMap.get(key));
                if (val > 0) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Modal message: the back key and outside taps are ignored, and only OK closes it.
     */
    private void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Requests a checksum from the first paytmChecksum entry of the group at pos, with the
     * transaction id as order id and the parent id as customer id. A 200 response hands the
     * returned checksum to onStartTransaction; other codes show the server message. The group
     * needs at least one checksum entry, otherwise get(0) throws and the catch reports it.
     */
    private void getEncryptionKey(String id, String amount, int pos) {

        try {
            showProgressDialog(false);
            EncryptionKeyRequest encryptionKeyRequest = new EncryptionKeyRequest();
            encryptionKeyRequest.mid = feesMainObjects.get(pos).paytmChecksum.get(0).mid;
            encryptionKeyRequest.industry_type_id = feesMainObjects.get(pos).paytmChecksum.get(0).industry_type_id;
            encryptionKeyRequest.channel_id = feesMainObjects.get(pos).paytmChecksum.get(0).channel_id;
            encryptionKeyRequest.website = feesMainObjects.get(pos).paytmChecksum.get(0).website;
            // A website value containing "STAG" switches to a fixed staging callback address with
            // the order id appended; otherwise the id is appended to the configured callback URL
            // as it is.
            if (feesMainObjects.get(pos).paytmChecksum.get(0).website.contains("STAG")) {
                encryptionKeyRequest.callback_url = "https://securegw-stage.paytm.in/theia/paytmCallback?ORDER_ID=" + id;
            } else {
                encryptionKeyRequest.callback_url = feesMainObjects.get(pos).paytmChecksum.get(0).callback_url + id;
            }
            encryptionKeyRequest.merchantKey = feesMainObjects.get(pos).paytmChecksum.get(0).merchantKey;
            encryptionKeyRequest.txn_amount = amount;
            encryptionKeyRequest.order_id = id;
            encryptionKeyRequest.cust_id = Functions.getPID("" + userMaster.pId);
            encryptionKeyRequest.email = "";
            encryptionKeyRequest.mobile_no = "";


            RestClient.get().getEncryptionKey(encryptionKeyRequest).enqueue(new Callback<EncryptionResponse>() {
                @Override
                public void onResponse(Call<EncryptionResponse> call, Response<EncryptionResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        if (response.body().ResponseCode.equalsIgnoreCase("200")) {
                            onStartTransaction(response.body().checksum);
                        } else {
                            MDToast.makeText(FeesHomeActivity.this, response.body().ResponseMsg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }
                    } else {
                        handleOnFailure(response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<EncryptionResponse> call, Throwable t) {
                    handleOnFailure(t);
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
            handleOnFailure(e);
        }
    }

    /**
     * Confirms a finished gateway payment: it reuses the transaction list of the last initiate
     * request and the stored transaction id, and forwards the gateway's result fields, where
     * string concatenation turns a null field into the text "null". On a 200 response both stored
     * values are reset, so the next payment starts from fresh values, and the receipts screen
     * opens.
     */
    private void completeTranscation(PaytmBundleObject response) {
        try {
            showProgressDialog(false);
            ConfirmFeesTransactionMainRequest confirmFeesTransactionMainRequest = new ConfirmFeesTransactionMainRequest();
            confirmFeesTransactionMainRequest.feesOnlineTransactionDTO = intitateFeesTransactionMainRequest.feesOnlineTransactionDTO;
            confirmFeesTransactionMainRequest.pinnacleTransactionId = pinnacleTransactionId;
            ArrayList<PaytmResponseObjectRequest> paytmResponseObjectRequests = new ArrayList<>();
            PaytmResponseObjectRequest paytmResponseObjectRequest = new PaytmResponseObjectRequest();
            paytmResponseObjectRequest.orderid = "" + response.ORDERID;
            paytmResponseObjectRequest.mid = "" + response.MID;
            paytmResponseObjectRequest.txnid = "" + response.TXNID;
            paytmResponseObjectRequest.txnamount = "" + response.TXNAMOUNT;
            paytmResponseObjectRequest.paymentmode = "" + response.PAYMENTMODE;
            paytmResponseObjectRequest.txndate = "" + response.TXNDATE;
            paytmResponseObjectRequest.status = "" + response.STATUS;
            paytmResponseObjectRequest.respcode = "" + response.RESPCODE;
            paytmResponseObjectRequest.respmsg = "" + response.RESPMSG;
            paytmResponseObjectRequest.gatewayname = "" + response.GATEWAYNAME;
            paytmResponseObjectRequest.banktxnid = "" + response.BANKTXNID;
            paytmResponseObjectRequest.bankname = "" + response.BANKNAME;
            paytmResponseObjectRequest.currency = "" + response.CURRENCY;
            paytmResponseObjectRequests.add(paytmResponseObjectRequest);
            confirmFeesTransactionMainRequest.paytmResponse = paytmResponseObjectRequests;
            RestClient.get().confirmFeesTransaction(confirmFeesTransactionMainRequest).enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        if (response.body().ResponseCode.equalsIgnoreCase("200")) {
                            intitateFeesTransactionMainRequest = new IntitateFeesTransactionMainRequest();
                            pinnacleTransactionId = "";
                            MDToast.makeText(FeesHomeActivity.this, response.body().ResponseMsg, MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS).show();
                            startActivity(new Intent(FeesHomeActivity.this, ReceiptsActivity.class).putExtra("currentUserMaster", new Gson().toJson(userMaster)));
                        } else {
                            MDToast.makeText(FeesHomeActivity.this, response.body().ResponseMsg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }
                    } else {
                        handleOnFailure(response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    handleOnFailure(t);
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
            handleOnFailure(e);
        }
    }

    /**
     * Sets the title to the student's name, which getFeesDetails later extends with the class;
     * userMaster must already be parsed.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TfTextView txtTitle = toolbar.findViewById(R.id.txtTitleAppBar);
        txtTitle.setTextSize(getResources().getDimension(R.dimen.padding_6));
        txtTitle.setText("FEES : " + userMaster.studentName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the fee policy text for acceptance; the dialog cannot be cancelled, so the user either
     * accepts or leaves the screen. The text comes from getHTML with the school name of the
     * intent's userMaster rather than the passed record, followed by the optional "contact" extra
     * and a line break.
     */
    private void showTCDialog(UserMaster u) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.tc_dialog);

        TfTextView txtReject = dialog.findViewById(R.id.txtReject);
        TfTextView txtAccpet = dialog.findViewById(R.id.txtAccpet);
        TfTextView txtMessage = dialog.findViewById(R.id.txtMessage);
        StringBuilder html = new StringBuilder();
        html.append(getHTML(userMaster.schoolName));

        if (getIntent().getStringExtra("contact") != null && getIntent().getStringExtra("contact").length() > 0) {
            html.append("" + getIntent().getStringExtra("contact"));
            html.append("<br/>");
        }

        txtMessage.setText(Html.fromHtml(html.toString()));

        txtAccpet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    DatabaseHandler db = new DatabaseHandler(FeesHomeActivity.this);
                    db.openDataBase();
                    // Acceptance is stored through updateFeesCondition for this pId; any database
                    // error is ignored, and the dialog has already closed by then.
                    db.updateFeesCondition(userMaster.pId);
                    db.close();
                } catch (Exception e) {
                }
            }
        });

        txtReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejecting closes the fee screen.
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Builds the policy text as simple HTML for Html.fromHtml, inserting schoolName into several
     * sentences; a null name appears as "null".
     */
    public String getHTML(String schoolName) {
        return "<strong>Online Fee Policies</strong><br/><br/>" +
                "<strong>Privacy Policy:</strong><br/><br/>" +
                "- " + schoolName + " considers the protection of your personal information important and shall take<br/>" +
                "necessary care to safeguard your privacy.<br/><br/>" +
                "- If you decide to access the Mobile APP, your visit and any dispute over privacy is subject to<br/>" +
                "this Privacy Policy and Our Terms and Conditions of use. Our Policy regarding the collection,<br/>" +
                "use and disclosure, if any, of personal information is very strict and we adhere to the best of<br/>" +
                "practices to guard your personal information with care.<br/><br/>" +
                "<strong>Terms and Conditions for Online Fee Submission:-</strong><br/><br/>" +
                "- Online transaction charges are not part of the Fee. The following transaction charges shall be<br/>" +
                "applicable:<br/><br/>" +
                "Net Banking / Credit Cards / Debit Cards : As applicable<br/><br/>" +
                "- All Fee rules as given in the Fee Book shall remain applicable.<br/><br/>" +
                "- The Fee deposited through Credit Card/Debit Card/Net Banking will normally reach the Maple Academy<br/><br/>" +
                "account after 1-2 days. It is the sole responsibility of the candidate to ensure that fee is deposited<br/>" +
                "well in time. Maple Academy shall not be responsible for any not settled fee payment due any reason. The<br/>" +
                "Maple Academy also shall not be responsible, if the payment is refused or declined by the credit/debit card<br/>" +
                "supplier for any reason.<br/><br/>" +
                "" + schoolName + " does not warranty the availability of online Fee Payment System every time.<br/>" +
                "" + schoolName + " will not be responsible for fine exemption if the last day student fee transition fails.<br/>" +
                "We strongly advice that submit the fee through Offline or Online Payment System before the last<br/>" +
                "fee day comes.<br/><br/>" +
                "<strong>Refund / Cancellation Policy :</strong><br/><br/>" +
                "<strong><u>Technical issue</u></strong><br/><br/>" +
                "In case of any technical issue due to which the payment gets deducted from the payer’s account<br/>" +
                "and does not show in our official ERP but the payment gateway service clearly mentions the<br/>" +
                "confirmed settlement thereafter the School’s account receives the payment. We manually submit<br/>" +
                "the payment in our ERP. It should take 7-10 working days for the payment to be credited in<br/>" +
                "School’s account.<br/><br/>" +
                "<strong><u>Multiple Payments Case:</u></strong><br/><br/>" +
                "If double payment happens and the payment gateway service clearly mentions it, the school will<br/>" +
                "refund the payment after the School’s account receives payment. Which should take 7-10<br/><br/>" +
                "working days for the back payment or we can adjust the amount to the next month fee as per<br/>" +
                "Payers request.<br/><br/>" +
                "<strong><u>Other Payments Case:</u></strong><br/><br/>" +
                "In all other cases where there is a discrepancy in the fee paid, the parent has to directly contact<br/>" +
                "the School and the School’s decision would be final.<br/><br/>" +
                "<strong>Relationship between Mobile APP and legal name:</strong><br/><br/>" +
                "" + schoolName + " is the School Name.<br/><br/>" +
                "Northwind Systems is an ERP provider for the above school and PayTM is the payment<br/>" +
                "gateway provider for online fee payment.<br/><br/>" +
                "<br/>";
    }

    /**
     * Same policy text as getHTML, followed by a fixed contact and about section.
     */
    public String getLoyalSchoolHTML(String schoolName) {
        return "<strong>Online Fee Policies</strong><br/><br/>" +
                "<strong>Privacy Policy:</strong><br/><br/>" +
                "- " + schoolName + " considers the protection of your personal information important and shall take<br/>" +
                "necessary care to safeguard your privacy.<br/><br/>" +
                "- If you decide to access the Mobile APP, your visit and any dispute over privacy is subject to<br/>" +
                "this Privacy Policy and Our Terms and Conditions of use. Our Policy regarding the collection,<br/>" +
                "use and disclosure, if any, of personal information is very strict and we adhere to the best of<br/>" +
                "practices to guard your personal information with care.<br/><br/>" +
                "<strong>Terms and Conditions for Online Fee Submission:-</strong><br/><br/>" +
                "- Online transaction charges are not part of the Fee. The following transaction charges shall be<br/>" +
                "applicable:<br/><br/>" +
                "Net Banking / Credit Cards / Debit Cards : As applicable<br/><br/>" +
                "- All Fee rules as given in the Fee Book shall remain applicable.<br/><br/>" +
                "- The Fee deposited through Credit Card/Debit Card/Net Banking will normally reach the Maple Academy<br/><br/>" +
                "account after 1-2 days. It is the sole responsibility of the candidate to ensure that fee is deposited<br/>" +
                "well in time. Maple Academy shall not be responsible for any not settled fee payment due any reason. The<br/>" +
                "Maple Academy also shall not be responsible, if the payment is refused or declined by the credit/debit card<br/>" +
                "supplier for any reason.<br/><br/>" +
                "" + schoolName + " does not warranty the availability of online Fee Payment System every time.<br/>" +
                "" + schoolName + " will not be responsible for fine exemption if the last day student fee transition fails.<br/>" +
                "We strongly advice that submit the fee through Offline or Online Payment System before the last<br/>" +
                "fee day comes.<br/><br/>" +
                "<strong>Refund / Cancellation Policy :</strong><br/><br/>" +
                "<strong><u>Technical issue</u></strong><br/><br/>" +
                "In case of any technical issue due to which the payment gets deducted from the payer’s account<br/>" +
                "and does not show in our official ERP but the payment gateway service clearly mentions the<br/>" +
                "confirmed settlement thereafter the School’s account receives the payment. We manually submit<br/>" +
                "the payment in our ERP. It should take 7-10 working days for the payment to be credited in<br/>" +
                "School’s account.<br/><br/>" +
                "<strong><u>Multiple Payments Case:</u></strong><br/><br/>" +
                "If double payment happens and the payment gateway service clearly mentions it, the school will<br/>" +
                "refund the payment after the School’s account receives payment. Which should take 7-10<br/><br/>" +
                "working days for the back payment or we can adjust the amount to the next month fee as per<br/>" +
                "Payers request.<br/><br/>" +
                "<strong><u>Other Payments Case:</u></strong><br/><br/>" +
                "In all other cases where there is a discrepancy in the fee paid, the parent has to directly contact<br/>" +
                "the School and the School’s decision would be final.<br/><br/>" +
                "<strong>Relationship between Mobile APP and legal name:</strong><br/><br/>" +
                "" + schoolName + " is the School Name.<br/><br/>" +
                "Northwind Systems is an ERP provider for the above school and PayTM is the payment<br/>" +
                "gateway provider for online fee payment.<br/><br/>" +
                "<strong><u>Contact us:</u></strong><br/><br/>" +
                "For any further details you can contact us @<br/>" +
                "<strong>Oakfield Academy<br/>" +
                "Elm Street,</strong><br/>" +
                "Springfield 000 000<br/>" +
                "Office Hours: 9.30 a.m. to 11.00 a.m.<br/>" +
                "Phone – High School : 00000000001<br/>" +
                "Phone – Primary School : 00000000002 / 000-00000003<br/><br/>" +
                "<strong><u>About us:</u></strong><br/><br/>" +
                "To know more -<br/>" +
                "Login to http://www.oakfield.example<br/><br/>" +
                "<br/>";
    }

}
