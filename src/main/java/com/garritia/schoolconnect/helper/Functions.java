package com.garritia.schoolconnect.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.garritia.schoolconnect.custom.MDToast;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Functions {

    /**
     * Thumbnails from compressImage2 are scaled down until both sides are below this size.
     */
    private static final int MAX_IMAGE_SIZE = 1024;

    /**
     * The server sends its dates as dd-MM-yyyy HH:mm:ss.
     */
    private static final String SERVER_DATE_FORMAT = "dd-MM-yyyy HH:mm:ss";
    private static final String DISPLAY_DATE_FORMAT = "dd MMM yyyy hh:mm a";

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void NoInternetToast(Context context) {
        MDToast.makeText(context, "No Internet Connection! Please check your network.", MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
    }

    public static void showToast(Context context, String message, int duration) {
        MDToast.makeText(context, message, duration, MDToast.TYPE_INFO).show();
    }

    public static String getDeviceModel(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The app's versionName, or "" when it cannot be read; never null.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo.versionName != null) {
                return packageInfo.versionName;
            }
        } catch (Exception e) {
            Log.e("Exc getVersionName", e.toString());
        }
        return "";
    }

    /**
     * The stored pId is "pId#instDbValue"; this returns the part before the first '#', or the
     * whole string when there is none, so applying it twice gives the same result.
     */
    public static String getPID(String pId) {
        if (pId == null) {
            return null;
        }
        int index = pId.indexOf('#');
        return index >= 0 ? pId.substring(0, index) : pId;
    }

    /**
     * Feed dates (sentDate, dd-MM-yyyy HH:mm:ss) as display text; anything else is returned as is.
     */
    public static String getConvertedDate(String date) {
        return convertDate(date, SERVER_DATE_FORMAT);
    }

    /**
     * Chat CREATED_TIMESTAMP as display text. The chat server uses dd-MM-yyyy HH:mm:ss like the
     * rest (its lists are sorted with that pattern).
     */
    public static String getConvertedChatDate(String date) {
        return convertDate(date, SERVER_DATE_FORMAT);
    }

    private static String convertDate(String date, String pattern) {
        try {
            Date parsed = new SimpleDateFormat(pattern, Locale.US).parse(date);
            return new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.US).format(parsed);
        } catch (Exception e) {
            Log.e("Exc convertDate", e.toString());
        }
        return date;
    }

    /**
     * Decodes a content:// or file:// URI (or a plain file path) into a Bitmap scaled down by
     * powers of two below MAX_IMAGE_SIZE. Returns null when the image cannot be read.
     */
    public static Bitmap compressImage2(Context context, String uriString) {
        try {
            Uri uri = Uri.parse(uriString);
            if (uri.getScheme() == null) {
                uri = Uri.fromFile(new File(uriString));
            }

            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(inputStream, null, bounds);
            inputStream.close();

            int sampleSize = 1;
            while (bounds.outWidth / sampleSize > MAX_IMAGE_SIZE || bounds.outHeight / sampleSize > MAX_IMAGE_SIZE) {
                sampleSize *= 2;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            inputStream = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            Log.e("Exc compressImage2", e.toString());
            return null;
        }
    }
}
