/*
 * Launch screen that shows a splash image for about one second and then routes to the home screen
 * or the login screen based on the stored login flag. While it waits, it asks Firebase Messaging
 * for the device token and, once that task succeeds, stores the token in preferences and in the
 * push service. It also records the app-open time. getMeetingLink gives the same redirect after
 * fetching a meeting link, saving the link only when the server reports status "1".
 */
package com.garritia.schoolconnect;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.garritia.schoolconnect.HomeScreens.HomeActivity;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.responsepojos.getMeetingResponse;
import com.garritia.schoolconnect.firebasepush.SCFirebaseInstanceIDService;
import com.garritia.schoolconnect.helper.PrefUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity {

    ImageView imgSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        try {
            // The token arrives asynchronously and may come after the redirect; a failed task is
            // logged and nothing is stored.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w("FIREBSAE", "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();

                            // Log and store
                            Log.d("FIREBSAE", "FCM Token received");
                            PrefUtils.setDeviceToken(SplashActivity.this, token);
                            SCFirebaseInstanceIDService.setDeviceToken(token);
                        }
                    });

        }catch (Exception ex){
            Log.e("EXC",ex.toString());
        }

        imgSplash = findViewById(R.id.imgSplash);

        // Recorded on every launch, before any redirect.
        PrefUtils.setLastAppOpentTime(this);

        try {
            // thumbnail(0.1f) first shows a copy at one tenth of the size while the full image
            // loads.
            Glide.with(this).load(R.drawable.splash).thumbnail(0.1f).into(imgSplash);
        } catch (Exception e) {

        }

        // Total time and interval are both one second, so onFinish fires once after about a second
        // and onTick has nothing to do.
        new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // not in use
            }

            public void onFinish() {
                handleRedirect();

            }
        }.start();
    }

    public void handleRedirect() {
        // Both branches finish this activity so Back from the next screen does not return to the
        // splash; the extras are the strings "true" and "false", not booleans.
        if (PrefUtils.isLogin(SplashActivity.this)) {
            startActivity(new Intent(SplashActivity.this, HomeActivity.class).putExtra("isFromNotification", "false").putExtra("ComingFromSplashActivity", "true"));
            finish();
        } else {
            startActivity(new Intent(SplashActivity.this, LoginActivity.class).putExtra("firstTime", "true"));
            finish();
        }

    }

    private void getMeetingLink() {
        try {
            Log.e("Login response", "sssss");
            RestClient.get2().getMeeting(PrefUtils.getInstaDBValue(this)).enqueue(new Callback<getMeetingResponse>() {
                @Override
                public void onResponse(Call<getMeetingResponse> call, Response<getMeetingResponse> response) {
                    hideProgressDialog();
                    // Status is compared case-insensitively with "1", and only then is Link saved;
                    // the redirect happens in every callback, success or failure.
                    if (response.body() != null && response.body().Status.equalsIgnoreCase("1")) {
                        Log.e("Login response", response.toString());
                        PrefUtils.setMeetingURL(SplashActivity.this, response.body().Link + "");
                    }
                    handleRedirect();

                }

                @Override
                public void onFailure(Call<getMeetingResponse> call, Throwable t) {
                    hideProgressDialog();
                    handleRedirect();
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
        }
    }
}
