/*
 * Application class that sets up app-wide services when the process starts and resets a few stored
 * preferences after install or upgrade. attachBaseContext installs MultiDex and records the
 * singleton; onCreate stores the context in the static ctx, then starts Firebase, Glide tagging,
 * the REST client, Stetho, the local database and Crashlytics, and then runs the version check.
 * Both preference helpers are static and read ctx, so they depend on onCreate having set it.
 */
package com.garritia.schoolconnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.request.target.ViewTarget;
import com.facebook.stetho.Stetho;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.helper.DatabaseHandler;

import org.joda.time.DateTime;

public class SchoolConnectApplication extends MultiDexApplication {

    /**
     * Set in attachBaseContext, which runs before onCreate, and returned by getInstance.
     */
    static SchoolConnectApplication mInstance;
    /**
     * Application context read by the static helpers below.
     */
    static Context ctx;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        mInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A failure here is logged and the rest of this block is skipped, but the preference reset
        // below still runs in its own try.
        try {

            // Initialize Firebase
            ctx = this;
            FirebaseApp.initializeApp(this);

            // Glide keeps its request under this view tag id, leaving the default tag of views
            // free for other code.
            ViewTarget.setTagId(R.id.glide_tag);

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();

            RestClient.setupRestClient();

            Stetho.initializeWithDefaults(this);

            DatabaseHandler dbHandler = new DatabaseHandler(getApplicationContext());
            dbHandler.createDataBase();

            // 🔥 Crashlytics config
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            FirebaseCrashlytics.getInstance().log("🔥 App started successfully");

        }catch (Exception ex) {
            Log.e("Exc ", ex.toString());
        }

        try {
            removeSharedPrefrenceData();
        } catch (Exception e) {
            Log.e("Exc ", e.toString());
        }
    }

    /**
     * Writes only on a fresh install (no stored code, read as 0) or when the current versionCode
     * is higher than the stored one: stored 41 with current 42 resets, while stored 42 does
     * nothing. It then saves the new code, sets MomentId to "0", fees_tc to "false" and
     * lastAppOpentTime to the current time, and commit writes them synchronously.
     */
    public static void removeSharedPrefrenceData() {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = pref.edit();
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            int curVersionCode = pInfo.versionCode;
            if (pref.getInt("appVersionCode", 0) == 0
                    || curVersionCode > pref.getInt("appVersionCode", 0)) {
                editor.putInt("appVersionCode", curVersionCode);
                editor.putString("MomentId", "0");
                editor.putString(("fees_tc"), "false");
                editor.putString(("lastAppOpentTime"), "" + new DateTime());
                editor.commit();
            }
        } catch (Exception ex) {
            Log.i("", "Exception : " + ex.toString());
        }
    }

    /**
     * Same version check as above, but it also sets isLogin to false and calls deleteALLData on a
     * new DatabaseHandler; a database error there is logged apart from the preference writes.
     */
    public static void removeSharedPrefrenceDataOld() {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = pref.edit();
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            int curVersionCode = pInfo.versionCode;
            if (pref.getInt("appVersionCode", 0) == 0
                    || curVersionCode > pref.getInt("appVersionCode", 0)) {
                editor.putBoolean("isLogin", false);
                editor.putInt("appVersionCode", curVersionCode);
                editor.putString("MomentId", "0");
                editor.putString(("fees_tc"), "false");
                editor.commit();
                try {
                    DatabaseHandler db = new DatabaseHandler(ctx);
                    db.deleteALLData();
                    db.close();
                } catch (Exception e) {
                    Log.i("", "New Exception : " + e.toString());
                }
            }
        } catch (Exception ex) {
            Log.i("", "Exception : " + ex.toString());
        }
    }


    /**
     * Returns the instance recorded in attachBaseContext.
     */
    public static synchronized SchoolConnectApplication getInstance() {
        return mInstance;
    }


}
