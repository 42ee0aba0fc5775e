/*
 * Signs a user in and stores their school data on the device. A tap on the login button first
 * checks the local UserMaster table and refuses an ID that is already stored. Otherwise
 * callLoginAPI posts the credentials and device token, and ProcessLoginDATA writes the user,
 * feature flags, alerts, circulars, classwork and moments to the local database on a background
 * thread. Its onPostExecute then decides where to go. The "firstTime" intent extra picks the path:
 * on a first login old downloads are cleared at start and the home screen opens; otherwise this
 * screen returns RESULT_OK with the child count to its caller. A forced-update check can keep the
 * user here behind a dialog.
 */
package com.garritia.schoolconnect;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.garritia.schoolconnect.HomeScreens.HomeActivity;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.LoginRequest;
import com.garritia.schoolconnect.api.responsepojos.Alert;
import com.garritia.schoolconnect.api.responsepojos.Attachment;
import com.garritia.schoolconnect.api.responsepojos.AttachmentOther;
import com.garritia.schoolconnect.api.responsepojos.Circular;
import com.garritia.schoolconnect.api.responsepojos.ClassWork;
import com.garritia.schoolconnect.api.responsepojos.LoginResponse;
import com.garritia.schoolconnect.api.responsepojos.Moment;
import com.garritia.schoolconnect.api.responsepojos.Photos;
import com.garritia.schoolconnect.api.responsepojos.SubmittedAttachment;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfEditText;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.firebasepush.SCFirebaseInstanceIDService;
import com.garritia.schoolconnect.helper.DatabaseHandler;
import com.garritia.schoolconnect.helper.Functions;
import com.garritia.schoolconnect.helper.PrefUtils;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {
    TextInputEditText etPassword;
    TfEditText etUserID;
    TfTextView txtLogin, txtForgotPassword;

    /**
     * Shared between the login click handler, which sets it, and onPostExecute, which passes it on
     * as the "totalChild" extra or result.
     */
    int totalChildCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //firebase
        final String DeviceTokenFCM = SCFirebaseInstanceIDService.getDeviceToken();
        Log.e("Alex2", "FCM Registration Token: " + DeviceTokenFCM);

        // The token is stored only when non-empty, so an earlier saved token is kept if none is
        // available yet; callLoginAPI reads it back from preferences as deviceKey.
        if (DeviceTokenFCM != null && DeviceTokenFCM.length() > 0) {
            PrefUtils.setDeviceToken(LoginActivity.this, DeviceTokenFCM);
        }

        // The launching intent must carry a "firstTime" string extra, because it is dereferenced
        // here and again in onPostExecute with no null check; "true" in any case marks a first
        // login, and the cleared folder lies under the public Downloads directory.
        if(getIntent().getStringExtra("firstTime").equalsIgnoreCase("true")) {
            //firstTime - delete offline saved files
            deleteRecursive(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "/SchoolConnect/"));//delete all offline files
        }
        // Runs after setContentView, so findViewById can resolve the views from the layout.
        init();
    }

    private void init() {
        txtLogin = (TfTextView) findViewById(R.id.txtLogin);
        txtForgotPassword = (TfTextView) findViewById(R.id.txtForgotPassword);
        etUserID = (TfEditText) findViewById(R.id.etUserID);
        etPassword = (TextInputEditText) findViewById(R.id.etPassword);

        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first; with no network only a toast is shown and the
                // database is not read.
                if (Functions.isConnected(LoginActivity.this)) {
                    if (TextUtils.isEmpty(etUserID.getText()) || TextUtils.isEmpty(etPassword.getText())) {
                        MDToast.makeText(LoginActivity.this, "Please enter UserID & Password", Toast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                    } else {
                        // Starts as true because the loop below exits without touching it when the
                        // very first row already matches.
                        boolean isUserFound = true;
                        try {
                            DatabaseHandler db = new DatabaseHandler(LoginActivity.this);
                            db.openDataBase();

                            Cursor cursor = db.getUserMaster();

                            if (null != cursor && cursor.getCount() > 0) {

                                // Walks the rows until one has a UserID equal to the trimmed
                                // input, ignoring case; reaching the last row without a match sets
                                // false. With stored IDs A and B, entering B moves past A and
                                // stops on B (found), while entering C stops at B as the last row
                                // (not found).
                                for (cursor.moveToFirst(); !cursor.getString(cursor.getColumnIndexOrThrow("UserID")).equalsIgnoreCase(etUserID.getText().toString().trim()); cursor.moveToNext()) {
                                    if (cursor.isLast()) {
                                        isUserFound = false;
                                        break;
                                    }
                                    isUserFound = true;
                                }

                                // Taken before the asynchronous login saves anything, so it counts
                                // only users already stored: one stored child plus a new login
                                // gives 1.
                                totalChildCount = cursor.getCount();

                            } else {
                                totalChildCount = 0;
                                isUserFound = false;
                            }

                            // A stored user ID blocks a second login with the same ID; the request
                            // is sent only for an ID not found locally.
                            if (isUserFound) {
                                MDToast.makeText(LoginActivity.this, "User already  logged-in", Toast.LENGTH_SHORT, MDToast.TYPE_ERROR).show();
                            } else {
                                callLoginAPI();
                            }
                            // Closing here is fine because callLoginAPI has only queued the
                            // request, and ProcessLoginDATA opens its own DatabaseHandler.
                            if (cursor != null)
                                cursor.close();
                            db.close();

                        } catch (Exception e) {
                            // Any database error is only logged, so the tap ends with no visible
                            // message.
                            Log.e("EXC in login", e.toString());
                        }
                    }
                } else {
                    Functions.NoInternetToast(LoginActivity.this);
                }

            }
        });

        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the reset screen on top; this screen stays in the back stack.
                startActivity(new Intent(LoginActivity.this,ForgotPasswordActivity.class));

            }
        });



    }

    /**
     * Shows a progress dialog, builds the request from the trimmed fields and stored preferences,
     * and queues it. The dialog is hidden on every error path here, and on success only when
     * ProcessLoginDATA finishes.
     */
    private void callLoginAPI() {
        try {
            showProgressDialog(false);

            LoginRequest loginRequestModel = new LoginRequest();
            loginRequestModel.userName = etUserID.getText().toString().trim();
            loginRequestModel.password = etPassword.getText().toString().trim();
            loginRequestModel.deviceKey = PrefUtils.getDeviceToken(LoginActivity.this);
            loginRequestModel.deviceType = Functions.getDeviceModel(LoginActivity.this);
            loginRequestModel.appVersion = Functions.getVersionName(LoginActivity.this);
            loginRequestModel.albumId = "0";
            // This is the date ProcessLoginDATA last stored after a sync that saved new data.
            loginRequestModel.lastFetchDate = PrefUtils.getLastFetchDate(LoginActivity.this);
            loginRequestModel.firstCall = "Y";

            Log.e("login res", loginRequestModel.toString());

            // Retrofit runs the call off the main thread and delivers onResponse or onFailure back
            // on the main thread, so the UI calls inside the callback are allowed.
            RestClient.get().doLogin(loginRequestModel).enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    // A null body covers non-2xx HTTP replies and empty bodies; both end with the
                    // generic error toast.
                    if (response.body() != null) {
                        // Success is the body's ResponseCode string "200", not the HTTP status;
                        // any other code shows the server's resultMsg.
                        if (response.body().ResponseCode.equalsIgnoreCase("200")) {
                            Log.e("Login response", response.toString());
                            PrefUtils.setInstaDBValue(LoginActivity.this, response.body().instDbValue);
                            // Creating the task here, on the main thread, is what lets its field
                            // initializers read the edit texts.
                            new ProcessLoginDATA().execute(response.body());
                        } else {
                            hideProgressDialog();
                            MDToast.makeText(LoginActivity.this, response.body().resultMsg, Toast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }

                    } else {
                        hideProgressDialog();
                        MDToast.makeText(LoginActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    hideProgressDialog();
                    MDToast.makeText(LoginActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                }
            });

        } catch (Exception ex) {
            Log.e("EXC In Login", ex.toString());
        }
    }

    /**
     * Saves the login response to the local database off the main thread, then routes the user
     * from onPostExecute.
     */
    public class ProcessLoginDATA extends AsyncTask<LoginResponse, Void, LoginResponse> {
        /**
         * Captured when the task is constructed, so doInBackground never reads the views from its
         * worker thread.
         */
        final String localUserID = etUserID.getText().toString().trim();
        final String localUserPassword = etPassword.getText().toString().trim();
        // Set once the child is written to UserMaster; without it the login does not go on.
        boolean isUserSaved = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected LoginResponse doInBackground(LoginResponse... loginResPara) {
            // Only the first argument is read; callLoginAPI always passes exactly one response.
            LoginResponse loginRes = loginResPara[0];

            try {
                DatabaseHandler db = new DatabaseHandler(LoginActivity.this);
                db.openDataBase();


                // Any value other than "true" in any case, including null, turns the test
                // notification flag off.
                if (loginRes.showTestNotification != null && loginRes.showTestNotification.compareToIgnoreCase("true") == 0)
                    SCFirebaseInstanceIDService.setShowTestNotification(true);
                else
                    SCFirebaseInstanceIDService.setShowTestNotification(false);

                // Null and empty both end up as an empty string before saving.
                String rfOrgId = "";
                if (loginRes.rfOrgId != null && !loginRes.rfOrgId.equalsIgnoreCase("")) {
                    rfOrgId = loginRes.rfOrgId;
                }
                // features.get(0) needs a feature map with at least one entry; otherwise the
                // exception is caught below, isUserSaved stays false and onPostExecute shows the
                // error toast. The password saved is the one typed on this screen.
                db.saveUserMaster(loginRes.pId, loginRes.admissionNo, loginRes.schoolName, loginRes.schoolLogo, loginRes.parentName, loginRes.studentName, loginRes.className, loginRes.divisionName, loginRes.rollNo, localUserID, localUserPassword, loginRes.instDbValue, loginRes.feesDbName, loginRes.feesEntryType, loginRes.configProp, loginRes.localhostProp, loginRes.admissionType, loginRes.sectionName, loginRes.ssoName, loginRes.ssoPass, loginRes.gender, loginRes.profilePhoto, loginRes.websiteURL, loginRes.featureMap.features.get(0).ADD_CHILD, loginRes.featureMap.features.get(0).PERSONAL_INFO, loginRes.featureMap.features.get(0).EVENT_CAL, loginRes.featureMap.features.get(0).PROGRESS_REPORT, loginRes.featureMap.features.get(0).PAY_FEES, loginRes.featureMap.features.get(0).TRANSPORT, loginRes.featureMap.features.get(0).ATTENDANCE, loginRes.featureMap.features.get(0).LOGOUT, loginRes.featureMap.features.get(0).CONTACT_US, rfOrgId, loginRes.featureMap.features.get(0).PARENT_EDIT_PROFILE);
                isUserSaved = true;

                // Becomes true when any save below returns non-zero; it decides whether the last
                // fetch date moves forward.
                boolean isNewDataCome = false;
                for (int i = 0; i < loginRes.ALERT.size(); i++) {
                    Alert alertFile = loginRes.ALERT.get(i);
                    List<Attachment> attachments = alertFile.attachments;
                    String attachmentCount = "", filetypes = "";
                    for (int j = 0; j < attachments.size(); j++) {
                        // Each attachment is appended as "@type#name#location~size", so two files
                        // give e.g. "@pdf#a.pdf#/x~10@jpg#b.jpg#/y~20", and none gives an empty
                        // string.
                        filetypes += "@" + attachments.get(j).fileType + '#' + attachments.get(j).fileName + '#' + attachments.get(j).fileLocation + '~' + attachments.get(j).fileSize;
                    }
                    // Appending an int to "" yields its decimal text, so two attachments store
                    // "2".
                    attachmentCount += attachments.size();
                    if (db.saveAlert(loginRes.pId, loginRes.instDbValue, alertFile.alertTransId, alertFile.alertMessage, alertFile.sentDate, alertFile.sentBy, alertFile.alertTransId, attachmentCount, filetypes, alertFile.sentByID, alertFile.startDate, alertFile.expiryDate) != 0) {
                        isNewDataCome = true;
                    }
                }

                for (int i = 0; i < loginRes.CIRCULAR.size(); i++) {
                    Circular circularFile = loginRes.CIRCULAR.get(i);
                    List<AttachmentOther> attachments = circularFile.attachments;
                    String attachmentCount = "", filetypes = "";
                    for (int j = 0; j < attachments.size(); j++) {
                        filetypes += "@" + attachments.get(j).fileType + '#' + attachments.get(j).fileName + '#' + attachments.get(j).filePath + '~' + attachments.get(j).fileSize;
                    }
                    attachmentCount += attachments.size();


                    List<AttachmentOther> circularAttachments = circularFile.attachments;
                    String attachmentLocation = "";
                    for (int j = 0; j < circularAttachments.size(); j++) {
                        // The string saved for circulars holds only "@name#path" per attachment,
                        // e.g. "@a.pdf#/docs".
                        attachmentLocation += "@" + circularAttachments.get(j).fileName + '#' + circularAttachments.get(j).filePath;
                    }

                    if (db.saveCircular(loginRes.pId, loginRes.instDbValue, circularFile.circularTransId, circularFile.subject, circularFile.description, circularFile.sentDate, circularFile.senderName, attachmentCount, attachmentLocation, circularFile.sentByID, circularFile.startDate, circularFile.expiryDate) != 0) {
                        isNewDataCome = true;
                    }
                }

                //classwork saving
                for (int i = 0; i < loginRes.CLASSWORK.size(); i++) {
                    ClassWork classwork = loginRes.CLASSWORK.get(i);

                    List<AttachmentOther> Lclasswork = classwork.attachments;
                    String ClassWorkattachmentCount = "", ClassWorkfiletypes = "";
                    for (int j = 0; j < Lclasswork.size(); j++) {
                        ClassWorkfiletypes += "@" + Lclasswork.get(j).fileType + '#' + Lclasswork.get(j).fileName + '#' + Lclasswork.get(j).filePath + '~' + Lclasswork.get(j).fileSize;
                    }
                    ClassWorkattachmentCount = "" + Lclasswork.size();
                    List<SubmittedAttachment> classworkSubmittedFiles = classwork.submitedFile;
                    String attachmentName = "";
                    // Files already submitted for this item are stored apart from its own
                    // attachments, each as "@name#path".
                    for (int j = 0; j < classworkSubmittedFiles.size(); j++) {
                        attachmentName += "@" + classworkSubmittedFiles.get(j).fileName + '#' + classworkSubmittedFiles.get(j).filePath;
                    }

                    if (db.saveClassWork(loginRes.pId, loginRes.instDbValue, classwork.classWorkTransId, classwork.classWorkType, classwork.classWorkDate, classwork.subject, classwork.description, classwork.sentDate, classwork.senderName, ClassWorkattachmentCount, ClassWorkfiletypes, classwork.hwSubmitAllowed, classwork.homeworkId, classwork.submitStatus, attachmentName, classwork.examStartDate, classwork.examStartTimeHour, classwork.examStartTimeMinute, classwork.examEndDate, classwork.examEndTimeHour, classwork.examEndTimeMinute, classwork.examMaxMarks, classwork.sentByID, classwork.startDate, classwork.expiryDate) != 0) {
                        isNewDataCome = true;
                    }
                }


                //moments saving
                for (int i = 0; i < loginRes.MOMENTS.size(); i++) {
                    Moment momentsFile = loginRes.MOMENTS.get(i);
                    List<Photos> photos = momentsFile.photos;
                    String attachmentCount = "", filetypes = "";
                    for (int j = 0; j < photos.size(); j++) {
                        // Photos use the same "@type#name#location~size" layout as alert
                        // attachments, filled from the image name and location.
                        filetypes += "@" + photos.get(j).fileType + '#' + photos.get(j).imageName + '#' + photos.get(j).imageLoc + '~' + photos.get(j).fileSize;
                    }
                    attachmentCount += photos.size();
                    if (db.saveMoment(loginRes.pId, loginRes.instDbValue, momentsFile.albumId, momentsFile.albumTitle, momentsFile.albumDesc, momentsFile.imageName, momentsFile.imageLoc, momentsFile.sentDate, momentsFile.sentBy, attachmentCount, filetypes, momentsFile.sentByID, momentsFile.startDate, momentsFile.expiryDate) != 0) {
                        isNewDataCome = true;
                    }
                }
                // Advancing the date only after new rows keeps the next login's lastFetchDate
                // unchanged after a sync that stored nothing.
                if (isNewDataCome) {
                    PrefUtils.setLastFetchDate(LoginActivity.this);
                }
                db.close();
            } catch (Exception e) {
                // An exception after saveUserMaster is only logged; isUserSaved is already true,
                // so the login still completes with whatever was saved.
                Log.e("EXC", e.toString());
            }
            // Returned on every path; onPostExecute judges success by isUserSaved, not by this
            // value.
            return loginRes;
        }

        @Override
        protected void onPostExecute(LoginResponse loginResponse) {
            super.onPostExecute(loginResponse);
            // Runs on the main thread and closes the dialog opened in callLoginAPI, whatever the
            // outcome.
            hideProgressDialog();
            if (!isUserSaved) {
                MDToast.makeText(LoginActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                return;
            }

            // A forced update keeps this screen, with its dialog, in front.
            boolean isUpdateShown = checkUpdate(loginResponse.playStoreAppVersion, loginResponse.forceUpdate);

            // The server's resultMsg is shown as a success toast even when the update dialog is
            // up.
            MDToast.makeText(LoginActivity.this, loginResponse.resultMsg, Toast.LENGTH_SHORT, MDToast.TYPE_SUCCESS).show();


            // A first login opens HomeActivity in place of this screen; otherwise the caller gets
            // RESULT_OK with the child count.
            if (getIntent().getStringExtra("firstTime").equalsIgnoreCase("true")) {
                // Set before the update return, so a forced update still leaves the user marked as
                // logged in.
                PrefUtils.setLogin(LoginActivity.this, true);
                if (isUpdateShown)
                    return;
                startActivity(new Intent(LoginActivity.this, HomeActivity.class).putExtra("isFromNotification", "false").putExtra("totalChild", totalChildCount + ""));
                finish();
            } else {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("totalChild", totalChildCount + "");
                // Set before the update return, so the result is delivered whenever this activity
                // finally finishes.
                setResult(RESULT_OK, returnIntent);
                if (isUpdateShown)
                    return;
                finish();
            }

        }
    }

    //check Hard Update
    public boolean checkUpdate(String strVersionName, String strForceUpdate) {

        // Both arguments must be non-null. True only when both are non-empty, the flag is "Y" or
        // "true" in any case, and the installed version name differs as text: store "2.1", flag
        // "Y", installed "2.0" shows the dialog and returns true; installed "2.1" returns false.
        if ((!strVersionName.equalsIgnoreCase(""))) {
            if ((!strForceUpdate.equalsIgnoreCase(""))) {
                String versionName = Functions.getVersionName(LoginActivity.this);
                if ((strForceUpdate.equalsIgnoreCase("Y") || strForceUpdate.equalsIgnoreCase("true"))) {
                    if (!versionName.equalsIgnoreCase(strVersionName)) {
                        showUpdateDialog("We have resolved some important Issues. Please Update your App before using further");
                        return true;
                    }
                }
            }

        }
        return false;

    }

    /**
     * Builds a dialog that Back and outside taps cannot close, so Update Now is its only button
     * and the only way out.
     */
    private void showUpdateDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
        alertDialogBuilder.setTitle("New Update Available!");
        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
                final String appPackageName = getApplicationContext().getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // The market: scheme needs a store app to handle it; without one,
                    // ActivityNotFoundException falls back to the web page for the same package.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    // delete all files from offline storage
    void deleteRecursive(File fileOrDirectory) {
        // Deletes each direct entry of the folder with File.delete and ignores the result; the
        // folder itself is kept. A plain file or missing path is left alone, and a failed listing
        // throws inside the try and is only logged.
        try {
            if (fileOrDirectory.isDirectory()) {
                String[] children = fileOrDirectory.list();
                for (int i = 0; i < children.length; i++) {
                    new File(fileOrDirectory, children[i]).delete();
                }
            }
        } catch (Exception ex) {
            Log.e("#Exc", "" + ex.toString());
        }
    }

}
