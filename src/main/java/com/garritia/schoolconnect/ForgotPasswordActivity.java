/*
 * Collects a school code and a mobile number and, when the device is online and both fields are
 * filled, sends them in a ForgotPassword request through RestClient. The reply arrives
 * asynchronously. Both callbacks hide the progress dialog that was shown before the call. A server
 * reply is shown as its first status message in a modal alert. Only a "200" response code makes
 * that alert close the activity when its OK button is pressed, so any other code leaves the user
 * on the form to try again.
 */
package com.garritia.schoolconnect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.ForgotPassword;
import com.garritia.schoolconnect.api.responsepojos.ForgotPasswordResponse;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfEditText;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.helper.Functions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends BaseActivity {

    /**
     * Bound in init; these views exist only after setContentView has inflated the layout.
     */
    TfEditText etMobile, etSchoolCode;
    TfTextView txtLogin, txtSchoolCode;
    /**
     * The running request, cancelled in onDestroy so that its reply does not reach a closed screen.
     */
    Call<ForgotPasswordResponse> forgotPasswordCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // Must run after setContentView, because every findViewById in init looks up views in the
        // inflated layout.
        init();
    }

    private void init() {

        txtSchoolCode = findViewById(R.id.txtSchoolCode);
        txtLogin = findViewById(R.id.txtLogin);
        etSchoolCode = findViewById(R.id.etSchoolCode);
        etMobile = findViewById(R.id.etMobile);
        // txtLogin acts as the submit button: connectivity is checked first, then both fields, and
        // the request is sent only if both checks pass.
        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Functions.isConnected(ForgotPasswordActivity.this)) {

                    // TextUtils.isEmpty is true for null or zero-length text. A field holding only
                    // spaces passes this check and is sent as an empty string after the trim in
                    // callForgotPasswordAPI.
                    if (!TextUtils.isEmpty(etSchoolCode.getText()) && !TextUtils.isEmpty(etMobile.getText())) {
                        callForgotPasswordAPI();
                    } else {
                        MDToast.makeText(ForgotPasswordActivity.this, "Please Enter Registered mobile number with School", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                    }

                } else {
                    Functions.NoInternetToast(ForgotPasswordActivity.this);
                }

            }
        });

        txtSchoolCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passing false means OK only dismisses this help text and the form stays open.
                showAlert("School Code is the starting 2 characters of your User ID which is common for all the Parents of respective School (e.g - as, cd etc). Please contact School if you do not have School Code.",false);
            }
        });

    }

    /**
     * The request is built from the trimmed field text and enqueued. Retrofit on Android runs the
     * callbacks on the main thread, so they can touch views and dialogs directly. The catch covers
     * only building and enqueueing, not the code inside the callbacks.
     */
    private void callForgotPasswordAPI() {
        try {
            showProgressDialog(false);
            ForgotPassword forgotPassword=new ForgotPassword();
            forgotPassword.schoolCode=etSchoolCode.getText().toString().trim();
            forgotPassword.mobileNo=etMobile.getText().toString().trim();
            forgotPasswordCall = RestClient.get().forgotPassword(forgotPassword);
            forgotPasswordCall.enqueue(new Callback<ForgotPasswordResponse>() {
                @Override
                public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response) {
                    hideProgressDialog();
                    // Retrofit returns a null body for a non-2xx HTTP status or an empty reply,
                    // and that case gets the generic error toast.
                    if (response.body() != null) {
                        // The comparison ignores case. statusMsg must hold at least one entry,
                        // because get(0) is read in both branches. Only a code of "200" passes
                        // true, so the activity finishes after OK.
                        if (response.body().ResponseCode.equalsIgnoreCase("200") ){
                            showAlert(response.body().statusMsg.get(0),true);
                        } else {
                            showAlert(response.body().statusMsg.get(0),false);
                        }
                    } else {
                        MDToast.makeText(ForgotPasswordActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                    }
                }

                @Override
                public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                    // Reached on network errors, when the reply cannot be converted, or when
                    // onDestroy cancelled the call, which shows nothing. The dialog is hidden
                    // here too, so no path leaves it showing.
                    hideProgressDialog();
                    if (call.isCanceled())
                        return;
                    MDToast.makeText(ForgotPasswordActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (forgotPasswordCall != null)
            forgotPasswordCall.cancel();
    }

    /**
     * isActivityFinish decides whether pressing OK also finishes the activity after dismissing the
     * dialog.
     */
    private void showAlert(String msg, final boolean isActivityFinish){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
                if(isActivityFinish)
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        // Overrides the builder's setCancelable(true). Together with the line above, neither the
        // back key nor an outside touch can close the alert, so only OK can.
        alert.setCancelable(false);
        alert.show();
    }
}
