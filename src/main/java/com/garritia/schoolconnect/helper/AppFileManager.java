/*
 * Manages files in the app's own external "downloads" folder. Callers can save a byte array there,
 * hand a URL to the system download manager, and later pass the returned download id to
 * handleDownloadComplete, which registers a finished image with the media gallery. Files are
 * opened in other apps through a FileProvider content URI and a chooser. The lookup, delete and
 * existence helpers resolve names against that same folder. Image detection is by file extension
 * only.
 */
package com.garritia.schoolconnect.helper;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppFileManager {
    /**
     * Subfolder name passed to getExternalFilesDir; every method here builds its paths from it.
     */
    private static final String FOLDER_NAME = "downloads";

    /**
     * Writes over any existing file of the same name. The stream is closed even if the write
     * throws, and image files are also registered in the gallery.
     */
    public static File saveFileToAppFolder(Context context, byte[] data, String filename) throws IOException {
        File appDir = new File(context.getExternalFilesDir(FOLDER_NAME), "");
        // getExternalFilesDir normally creates the folder itself; this check covers the case where
        // it is still missing.
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        File file = new File(appDir, filename);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(data);
            fos.flush();
        }
        // Only names ending in a known image extension are added to the gallery; other files are
        // written but not registered.
        if (isImage(filename)) {
            addImageToGallery(context, file);
        }

        return file;
    }

    /**
     * Enqueues the download to the same folder and returns the download id, which must later be
     * passed to handleDownloadComplete for images to reach the gallery.
     */
    public static long downloadFile(Context context, String fileUrl, String filename) {
        File file = new File(context.getExternalFilesDir(FOLDER_NAME), filename);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl))
                .setTitle(filename)
                .setDescription("1111Downloading file please wait...")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationUri(Uri.fromFile(file))
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(false);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Returns at once with the id; the system service performs the transfer and shows a
        // notification that stays after completion.
        return downloadManager.enqueue(request);
    }

    public static void handleDownloadComplete(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor cursor = downloadManager.query(query);
        // moveToFirst is false for an unknown or removed id, and then nothing is registered,
        // though the cursor is still closed.
        if (cursor.moveToFirst()) {
            int statusColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(statusColumnIndex);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                if (localUri != null) {
                    // The destination was set with Uri.fromFile, so the local URI is a file URI
                    // whose path is the real file path.
                    File file = new File(Uri.parse(localUri).getPath());
                    if (isImage(file.getName())) {
                        addImageToGallery(context, file);
                    }
                }
            }
        }
        cursor.close();
    }

    public static void openFile(Context context, File file) {
        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared for the app, otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".provider",
                file
        );

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, getMimeType(file.getAbsolutePath()));
        // Without this flag the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(Intent.createChooser(intent, "Open File"));
    }

    public static File getFile(Context context, String filename) {
        return new File(context.getExternalFilesDir(FOLDER_NAME), filename);
    }

    public static boolean deleteFile(Context context, String filename) {
        File file = getFile(context, filename);
        // Returns false both when the file is missing and when deletion fails.
        return file.exists() && file.delete();
    }

    public static String getMimeType(String path) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type != null ? type : "*/*";
    }

    public static boolean isImage(String filename) {
        // Matching ignores case: "Photo.JPG" is an image, while a name with no extension is not.
        String name = filename.toLowerCase();
        return name.endsWith(".jpg") || name.endsWith(".jpeg")
                || name.endsWith(".png") || name.endsWith(".gif")
                || name.endsWith(".bmp") || name.endsWith(".webp");
    }

    public static void addImageToGallery(Context context, File imageFile) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
            // The MIME type is the one of the file's extension (isImage lets only known image
            // extensions through).
            String name = imageFile.getName();
            // Takes the text after the last dot, so "scan.v2.PNG" gives "png" and "image/png".
            values.put(MediaStore.Images.Media.MIME_TYPE, MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase()));

            context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
            );
        } catch (Exception e) {
            // A failed insert is only logged, and the file itself is left in place.
            Log.e("EXC", e.toString());
        }
    }

    /**
     * Checks the same path that getFile builds, without creating anything.
     */
    public static boolean fileExists(Context context, String filename) {
        return new File(context.getExternalFilesDir(FOLDER_NAME), filename).exists();
    }
}
