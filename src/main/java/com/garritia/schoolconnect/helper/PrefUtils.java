/*
 * Static helpers that read and write app settings (login flag, open and fetch times, device token,
 * meeting URL and other strings) through the shared Prefs instance under fixed keys, plus one
 * lookup of the last album ID through DatabaseHandler. Each getter passes its own fallback, so a
 * missing key yields false, an empty string, the text "false" or the current time. getDeviceToken
 * also checks the live Firebase token before using the saved one.
 */
package com.garritia.schoolconnect.helper;

import android.content.Context;
import android.util.Log;

import com.garritia.schoolconnect.firebasepush.SCFirebaseInstanceIDService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

public class PrefUtils {
    public static void setLogin(Context context, boolean isLogin) {
        Prefs.with(context).save("isLogin", isLogin);
    }

    public static boolean isLogin(Context context) {
        return Prefs.with(context).getBoolean("isLogin", false);
    }

    public static void setLastAppOpentTime(Context context) {
        // Stores the Joda DateTime's string form, its ISO-8601 text with the local offset, so
        // anything parsing this value back must expect that format.
        Prefs.with(context).save("lastAppOpentTime", "" + new DateTime());
    }

    public static String getLastAppOpentTime(Context context) {
        // With nothing saved yet, the fallback is the current time, so a first launch reads as
        // though the app was opened just now.
        return Prefs.with(context).getString("lastAppOpentTime", "" + new DateTime());

    }

    public static String getMomentId(Context context, String albumKey) {
        // Starts at "0" so that a database failure, which is only logged, still returns a usable
        // ID.
        String momentId = "0";
        DatabaseHandler dbHandler = new DatabaseHandler(context);
        try {
            dbHandler.openDataBase();
            momentId = dbHandler.getLastAlbumID(albumKey);
        } catch (Exception e) {
            Log.e("Exc in DB", e.toString());
        } finally {
            // Runs whether or not opening or querying threw, so the handler is not left open.
            dbHandler.close();
        }
        return momentId;
    }

    public static void setDeviceToken(Context context, String tokenString) {
        Prefs.with(context).save("deviceToken", tokenString);
    }

    public static String getDeviceToken(Context context) {
        // The fallback is the literal text "false", not an empty string, and it is returned when
        // no token was ever saved and no live token exists.
        String savedToken = Prefs.with(context).getString("deviceToken", "false");
        String currentToken = SCFirebaseInstanceIDService.getDeviceToken();
        // A live token that differs from the saved one wins, but it is not written back here. Until
        // Firebase answers in this process the live token is empty, and the saved one is used.
        if (currentToken != null && currentToken.length() > 0 && currentToken.compareTo(savedToken) != 0) {
            return currentToken;
        }
        return savedToken;
    }

    public static void setMeetingURL(Context context, String urlString) {
        Prefs.with(context).save("meetingURL", urlString);
    }

    public static String getMeetingURL(Context context) {
        return Prefs.with(context).getString("meetingURL", "");
    }

    public static void setInstaDBValue(Context context, String value) {
        Prefs.with(context).save("instadbValue", value);
    }

    public static String getInstaDBValue(Context context) {
        return Prefs.with(context).getString("instadbValue", "");
    }


    public static String getRFIDvalue(Context context) {
        return Prefs.with(context).getString("rfid", "");
    }

    public static void setLastFetchDate(Context mContext) {
        Calendar mCalendar = Calendar.getInstance();
        Date date = mCalendar.getTime();
        // The pattern gives 24-hour, second-resolution text in the device's default time zone, and
        // it is stored as a string, not as a numeric timestamp.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String mLastUpdate = formatter.format(date);
        Prefs.with(mContext).save("lastFetchDate",mLastUpdate);
    }

    public static String getLastFetchDate( Context mContext) {
        Calendar mCalendar = Calendar.getInstance();
        Date date = mCalendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String mLastUpdate = formatter.format(date);
        // If no fetch was ever recorded, the current time in the same format is returned, so an
        // unset key looks the same as a fetch made at this moment.
        return Prefs.with(mContext).getString("lastFetchDate", mLastUpdate);
    }

}
