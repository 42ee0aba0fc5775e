/*
 * Records a refreshed push device token and reports it to the server for each user stored on the
 * device. onTokenRefresh keeps the token in a static field and in preferences, then checks
 * connectivity. When a network is connected, getUserList reads every user row from the local
 * database and calls updateDeviceToken once per row. Each call builds a request and enqueues it
 * asynchronously, and its result is ignored. Exceptions in each step are caught and dropped, so
 * callers never see a failure.
 */
package com.garritia.schoolconnect.firebasepush;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.UpdateDeviceKeyRequest;
import com.garritia.schoolconnect.api.responsepojos.UpdateDeviceKeyResponse;
import com.garritia.schoolconnect.helper.DatabaseHandler;
import com.garritia.schoolconnect.helper.Functions;
import com.garritia.schoolconnect.helper.PrefUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SCFirebaseInstanceIDService {

    /**
     * Shared by every caller in the process and starts empty; onTokenRefresh and setDeviceToken
     * both overwrite it, and getDeviceToken reads it.
     */
    private static String deviceToken = "";
    /**
     * Read and written only through its static accessors in this class.
     */
    private static boolean showTestNotification = false;

    private SharedPreferences mPrefrence;
    private SharedPreferences.Editor mEditor;

    public static String getDeviceToken() {
        return deviceToken;
    }

    public static void setDeviceToken(String deviceToken) {
        SCFirebaseInstanceIDService.deviceToken = deviceToken;
    }


    public static boolean isShowTestNotification() {
        return showTestNotification;
    }

    public static void setShowTestNotification(boolean showTestNotification) {
        SCFirebaseInstanceIDService.showTestNotification = showTestNotification;
    }

    /**
     * Stores a new device token and, when a network is available, sends it to the
     * server for every stored user.
     *
     * @param mDeviceToken the new device token
     */
    public static void onTokenRefresh(String mDeviceToken, Context context, Object connectivityService) {
        // Any exception, including a ClassCastException when connectivityService is not a
        // ConnectivityManager, is swallowed here and the caller gets no signal.
        try {

            Log.e("System out", "mDeviceToken received");
            // A null or empty token is ignored entirely: nothing is stored and no request is sent.
            if (mDeviceToken != null && mDeviceToken.length() > 0) {

                // The in-memory copy is set first, so getDeviceToken already returns the new token
                // even if saving to preferences or the server update throws afterwards.
                deviceToken = mDeviceToken;

                PrefUtils.setDeviceToken(context, mDeviceToken);
                // When offline, the token is only stored locally and this method does not retry
                // the server update.
                if (isNetworkAvailable(connectivityService)) {
                    getUserList(context, mDeviceToken);
                }

            }

        } catch (Exception ex) {
        }
    }

    /**
     * Walks the user master rows and sends one update per user, all carrying the same token.
     */
    private static void getUserList(Context context, String mDeviceToken) {
        try {

            DatabaseHandler db = new DatabaseHandler(context);
            db.openDataBase();
            Cursor cursordata = db.getUserMaster();
            // An empty or null cursor sends no requests, but the database is still closed below.
            if (cursordata != null && cursordata.getCount() > 0) {

                // The do-while reads a row before advancing, so the cursor must first be placed on
                // row zero; the count check guarantees that row exists.
                cursordata.moveToFirst();

                do {

                    // getColumnIndexOrThrow throws IllegalArgumentException if the column is
                    // absent, and the catch below then ends the loop.
                    String pid = cursordata.getString(cursordata.getColumnIndexOrThrow("pId"));
                    String instDbValue = cursordata.getString(cursordata.getColumnIndexOrThrow("instDbValue"));

                    updateDeviceToken(pid, instDbValue, context, mDeviceToken);

                } while (cursordata.moveToNext());

            }
            if (cursordata != null) cursordata.close();
            db.close();


        } catch (Exception ex) {
        }

    }

    /**
     * Returns true only when an active network exists and reports itself as connected.
     */
    private static boolean isNetworkAvailable(Object connectivityService) {
        ConnectivityManager connectivityManager = (ConnectivityManager) connectivityService;


        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        return isConnected;
    }

    private static void updateDeviceToken(String pid, String instDbValue, Context context, String mDeviceToken) {
        try {

            // The request carries the user's id and institution value plus the token, device model
            // and app version.
            UpdateDeviceKeyRequest updateDeviceKeyRequest = new UpdateDeviceKeyRequest();
            updateDeviceKeyRequest.pId = Functions.getPID(pid);
            updateDeviceKeyRequest.instDbValue = instDbValue;
            updateDeviceKeyRequest.deviceKey = mDeviceToken;
            updateDeviceKeyRequest.deviceType = Functions.getDeviceModel(context);
            updateDeviceKeyRequest.appVersion = Functions.getVersionName(context);
            // enqueue returns at once and runs the call in the background; both callbacks are
            // empty, so neither success nor failure is acted on.
            RestClient.get().updateDeviceKey(updateDeviceKeyRequest).enqueue(new Callback<UpdateDeviceKeyResponse>() {

                @Override
                public void onResponse(Call<UpdateDeviceKeyResponse> call, Response<UpdateDeviceKeyResponse> response) {
                }

                @Override
                public void onFailure(Call<UpdateDeviceKeyResponse> call, Throwable t) {
                }
            });

        } catch (Exception ex) {
        }
    }


}
