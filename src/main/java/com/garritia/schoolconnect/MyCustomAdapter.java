/*
 * Backs a list of school feed items (alerts, circulars, classwork including lectures, exam papers
 * and online MCQ tests, and photo-gallery moments) held as CommonPojo objects. getItemViewType
 * sorts each item into one of five row kinds, and getView inflates a fresh layout for it. getView
 * also parses the item's '@'-separated attachment string into image and file tiles. Tapping a tile
 * sends a Download request through myClick. A file already stored locally opens at once through
 * onDownloadFinish; otherwise the request is kept in DOWNLOAD_OBJ and passed to the
 * DownloadRequestListener, and the downloadComplete receiver finishes it later.
 */
package com.garritia.schoolconnect;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.MCQOnlineEXAM;
import com.garritia.schoolconnect.api.requestmodels.SubmitHomeWorkFiles;
import com.garritia.schoolconnect.api.requestmodels.ViewSubmissionRequest;
import com.garritia.schoolconnect.api.responsepojos.CommonPojo;
import com.garritia.schoolconnect.api.responsepojos.ViewSubmissionMainObject;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.enums.DATA_TYPE;
import com.garritia.schoolconnect.helper.AppFileManager;
import com.garritia.schoolconnect.helper.DownloadRequestListener;
import com.garritia.schoolconnect.helper.ExpandableTextView;
import com.garritia.schoolconnect.helper.Functions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCustomAdapter extends BaseAdapter {

    Context _ctx;
    LayoutInflater mInflater;
    /**
     * data is what the adapter shows; tempData keeps every item ever added so filterData can
     * rebuild data from it. addData appends to both lists, so after a filter has narrowed data,
     * newly added items still appear unfiltered until filterData is called again.
     */
    ArrayList<CommonPojo> data, tempData;

    /**
     * Prefix of an embedded online document viewer. The remote file URL is appended to it as is,
     * and the result is opened either in WebViewActivity by openURL or as a view intent by the
     * openGenericURL fallback.
     */
    private final String googleBaseURL = "https://drive.google.com/viewerng/viewer?embedded=true&url=";

    private ProgressDialog pDialog;
    /**
     * The one progress dialog this adapter keeps a handle to. showProgressDialog,
     * hideProgressDialog, the download receiver and getSubmittedFiles all use this field, so a new
     * dialog replaces the handle and only the latest one can be dismissed through it.
     */
    private ProgressDialog dialog;

    /**
     * While true, myClick refuses new attachment taps with a toast; onDownloadFinish resets it to
     * false whenever a download or a local open finishes.
     */
    boolean isDownloading = false;
    private static String ARG_PARAM1 = "schoolId";
    private static String ARG_PARAM2 = "childId";
    public boolean isLabelClickable;
    /**
     * PID and INSTA_DB_VALUE are set by addData and passed as extras to SubmitClassWorkActivity.
     * getSubmittedFiles also expects PID to contain a '#' and compares only the part before it, so
     * '1234#x' gives '1234'.
     */
    public String PID;
    public String INSTA_DB_VALUE;

    int INTENT_DOWNLOAD_POS = 0;
    long DOWNLOAD_ID = 0L;
    String INTENT_TYPE, INTENT_DOWNLOD_DATA;

    String itemType;
    private int LINKFY_ID = 1;
    /**
     * Matches a run of lowercase letters, then '://', then everything up to the next space or
     * newline. Linkify uses it with an empty scheme prefix, so the matched text becomes the link
     * target unchanged, and schemes written in uppercase are not linked.
     */
    Pattern HTTP_PATTERN = Pattern.compile("[a-z]+:\\/\\/[^ \\n]*");
    /**
     * Receives requests for attachments not yet stored locally; myClick calls it only after saving
     * the request in DOWNLOAD_OBJ.
     */
    DownloadRequestListener downloadListener;
    /**
     * Row-kind ids returned by getItemViewType; they must stay distinct and below
     * getViewTypeCount, which is 5.
     */
    int ALERT = 0, CIRCULAR = 1, CLASSWORK = 2, MOMENT = 3, LECTURE = 4;
    /**
     * Files of the current user's submission, replaced by a new list on every successful
     * getSubmittedFiles response.
     */
    public ArrayList<SubmitHomeWorkFiles> VIEW_HOMEWORK_FILES = new ArrayList<>();
    /**
     * The last request handed to downloadListener. The downloadComplete receiver reads it to know
     * which file has just arrived, so only one outstanding download is tracked, and a second
     * request before the first completes overwrites it.
     */
    public Download DOWNLOAD_OBJ = null;
    public static final int progress_bar_type = 0;

    /**
     * Every click path uses _ctx both to start activities and to show dialogs, so the Context must
     * support both; the inflater for attachment tiles is taken from it once here.
     */
    public MyCustomAdapter(Context ctx, DownloadRequestListener downloadListener) {
        _ctx = ctx;
        mInflater = (LayoutInflater) _ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = new ArrayList<>();
        tempData = new ArrayList<>();
        this.downloadListener = downloadListener;

    }

    /**
     * Appends the new items to both lists and refreshes. The three flags replace any earlier
     * values, so the latest call decides PID and INSTA_DB_VALUE for every row, including rows
     * added by earlier calls.
     */
    public void addData(ArrayList<CommonPojo> newData, boolean isLabelClickable, String PID, String INSTA_DB_VALUE) {
        tempData.addAll(newData);
        data.addAll(newData);
        notifyDataSetChanged();
        this.isLabelClickable = isLabelClickable;
        this.PID = PID;
        this.INSTA_DB_VALUE = INSTA_DB_VALUE;
    }

    /**
     * Must cover every value getItemViewType can return, which is 0 through 4.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * The order of the tests decides the row kind. DataType ALERT wins first. Next, any item whose
     * classWorkType is 'LECTURE' in any case becomes LECTURE whatever its DataType. Then come
     * circular, classwork and moment, and unknown types fall back to the alert layout. Non-alert
     * items must have a non-null classWorkType, because equalsIgnoreCase is called on it.
     */
    @Override
    public int getItemViewType(int position) {
        if (data.get(position).DataType == DATA_TYPE.ALERT) {
            return ALERT;
        } else if (data.get(position).classWorkType.equalsIgnoreCase("LECTURE")) {
            return LECTURE;
        } else if (data.get(position).DataType == DATA_TYPE.CIRCULAR) {
            return CIRCULAR;
        } else if (data.get(position).DataType == DATA_TYPE.CLASSWORK) {
            return CLASSWORK;
        } else if (data.get(position).DataType == DATA_TYPE.MOMENT) {
            return MOMENT;
        } else {
            return ALERT;
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    /**
     * The id is only the position, so it changes whenever filterData rebuilds data and does not
     * identify an item across filters.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Shared end of every attachment open, reached from myClick when the file is already local and
     * from downloadComplete after a download. It clears isDownloading and the progress dialog.
     * Being offline, or a timed-out download that left no file, ends in a toast. Otherwise
     * office-type names are opened with openGenericURL as local files, and everything else with
     * openURL, which chooses a viewer by extension.
     */
    private void onDownloadFinish(Download downloadedObj, boolean isTimeOut, File file) {
        String fileUrl = "";
        File old = new File("");
        File oldFile = null;
        String fileAbsPath = "";

        fileUrl = downloadedObj.url;
        isDownloading = false;
        hideProgressDialog();
        // Without a File argument the local copy is looked up by name through AppFileManager, and
        // its absolute path is kept for openGenericURL.
        if (file == null) {
            oldFile = AppFileManager.getFile(_ctx, downloadedObj.fileName);
            old = oldFile;
            fileAbsPath = oldFile.getAbsolutePath();
        } else {
            oldFile = file;
        }

        Log.e("alex oldFile", "" + oldFile);

        // Existence is read before the connectivity check, and only the timeout branch below uses
        // it.
        boolean fileExistBeforeDownload = oldFile.exists();
        boolean isConnected = Functions.isConnected(_ctx);
        if (!isConnected) {
            Functions.NoInternetToast(_ctx);
            return;
        }

        // A timeout counts as a failure only when no earlier copy of the file exists.
        if (isTimeOut && !fileExistBeforeDownload) {
            Toast.makeText(_ctx, "Fail to download file " + fileUrl, Toast.LENGTH_LONG).show();
            return;
        }


        // These are plain substring tests on the whole name. 'doc' also covers 'docx', 'ppt'
        // covers 'pptx' and 'xls' covers 'xlsx'. A name such as 'doc_photo.jpg' also takes this
        // branch, because it contains 'doc'.
        if (downloadedObj.fileName.contains("pdf") || downloadedObj.fileName.contains("doc") || downloadedObj.fileName.contains("docx")
                || downloadedObj.fileName.contains("ppt") || downloadedObj.fileName.contains("pptx") || downloadedObj.fileName.contains("xls") || downloadedObj.fileName.contains("xlsx")) {
            openGenericURL(downloadedObj.fileName, fileUrl, fileAbsPath, true);
        } else {
            openURL(downloadedObj.fileName.toString().trim(), Uri.fromFile(oldFile), downloadedObj.url, downloadedObj.data, downloadedObj.position, downloadedObj.type);
        }
    }

    /**
     * Copies the text stored in the view's tag to the clipboard
     */
    View.OnClickListener copyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // getView stores the HTML-rendered text of the row under R.id.copy_text, so the
            // clipboard receives the text as shown, without markup.
            SpannableStringBuilder stringBuilder = (SpannableStringBuilder) view.getTag(R.id.copy_text);
            ClipboardManager clipboard = (ClipboardManager) _ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", stringBuilder.toString());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(_ctx, "Text Copied!", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Listening alerts, circular, moments attachment multiple downloads request
     */
    View.OnClickListener myDownloadALLClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The tag is the DownloadAll that getView set on the row's download-all label; its
            // position indexes data, not the attachment list.
            final DownloadAll downloadReq = (DownloadAll) view.getTag();
            ArrayList<String> urlList = new ArrayList<String>();
            ArrayList<String> fileNm = new ArrayList<String>();

            // 'Moments' (any case) reads the photos string and photosCount. Every other type, such
            // as 'ALERT' or 'CIRCULAR_CLASSWORK', reads attachments and attachmentCount.
            if (downloadReq.downloadType.equalsIgnoreCase("Moments")) {
                //for Moments album
                List<String> attachments = Arrays.asList(data.get(downloadReq.position).photos.split("\\s*@\\s*"));
                ArrayList<String> downAllItem = new ArrayList<String>();
                downAllItem.addAll(attachments);
                // Entries start at index 1, because index 0 is the text before the first '@'. Each
                // entry reads 'type#name#url~size', so 'pdf#notes.pdf#srv/n.pdf~2MB' gives name
                // 'notes.pdf' and url 'srv/n.pdf'. The count is parsed from a string and must be
                // numeric and no larger than the number of entries.
                for (int i_row = 0; i_row < Integer.valueOf(data.get(downloadReq.position).photosCount); i_row++) {
                    String fileUrl = downAllItem.get(i_row + 1);
                    String fileType = fileUrl.substring(0, fileUrl.indexOf("#"));
                    String fileName = fileUrl.substring((fileUrl.indexOf("#") + 1), fileUrl.lastIndexOf("#"));
                    String url = fileUrl.substring((fileUrl.lastIndexOf("#") + 1), fileUrl.indexOf("~"));
                    urlList.add(url);
                    fileNm.add(fileName);
                }
            } else {
                //for alerts, circulars and classwork the data is kept in attachments
                List<String> attachments = Arrays.asList(data.get(downloadReq.position).attachments.split("\\s*@\\s*"));
                ArrayList<String> downAllItem = new ArrayList<String>();
                downAllItem.addAll(attachments);
                // Same entry layout and indexing as the moments loop, applied to the attachments
                // string and its count.
                for (int i_row = 0; i_row < Integer.valueOf(data.get(downloadReq.position).attachmentCount); i_row++) {
                    String fileUrl = downAllItem.get(i_row + 1);
                    String fileType = fileUrl.substring(0, fileUrl.indexOf("#"));
                    String fileName = fileUrl.substring((fileUrl.indexOf("#") + 1), fileUrl.lastIndexOf("#"));
                    String url = fileUrl.substring((fileUrl.lastIndexOf("#") + 1), fileUrl.indexOf("~"));
                    urlList.add(url);
                    fileNm.add(fileName);
                }
            }

            // Ensures the SchoolConnect folder exists under external storage. If the first mkdirs
            // reports failure it is tried once more, and the result of that retry is not checked.
            File mainPath = new File(Environment.getExternalStorageDirectory(), "/SchoolConnect");

            boolean isDirectoryExist = mainPath.exists();

            if (!isDirectoryExist) {
                boolean res = mainPath.mkdirs();
                if (!res) {
                    mainPath.mkdirs();
                }
            }
            // Offline users get the standard no-internet toast.
            boolean isConnected = Functions.isConnected(_ctx);
            if (!isConnected) {
                Functions.NoInternetToast(_ctx);
            } else {
                Intent startIntent = new Intent(_ctx, FileMultipleDownloadService.class);
                startIntent.putExtra("URL", urlList);
                startIntent.putExtra("OUTPUT_VIDEO_PATH", fileNm);
                ContextCompat.startForegroundService(_ctx, startIntent);
            }
        }
    };
    /**
     * Returns the MIME type for the URI based on its file extension
     *
     * @param downloadUri
     * @return
     */
    private String getTypeBasedOnURI(Uri downloadUri) {
        String type = "*/*";
        if (downloadUri.toString().endsWith("pdf")) {
            // PDF file
            type = "application/pdf";
        } else if(downloadUri.toString().contains(".ppt") || downloadUri.toString().contains(".pptx")){
            // Power Point file
            type = "application/vnd.ms-powerpoint";
        }else if (downloadUri.toString().contains(".xls") || downloadUri.toString().contains(".xlsx")) {
            // Excel file
            type = "application/vnd.ms-excel";
        } else if (downloadUri.toString().contains(".doc") || downloadUri.toString().contains(".docx")) {
            // Word document
            type = "application/msword";
        } else if (downloadUri.toString().contains(".rtf")) {
            // RTF file
            type = "application/rtf";
        }

        return type;
    }

    /**
     * Builds a view intent for the URI with read permission granted
     *
     * @param downloadUri
     * @return
     */
    private Intent getIntentBasedOnURI(Uri downloadUri) {
        String contentType = getTypeBasedOnURI(downloadUri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(downloadUri, contentType);
        // setFlags first replaces any earlier flags. New-task is added because the Context need
        // not be an Activity, and the read grant lets the receiving app open a FileProvider
        // content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }


    /**
     * Opens an office-type file with whichever installed app handles its MIME type. Local files
     * are exposed through this app's FileProvider, and remote ones use fileUrl as is. If no app
     * matches, fileUrl is appended to the document viewer prefix and opened instead, so the
     * fallback relies on fileUrl even when the file is local.
     */
    public void openGenericURL(String fileName, String fileUrl, String fileAbsPath, boolean isLocalFile) {
        Intent intent;
        Uri downloadUri;
        if (isLocalFile) {
            File file1 = AppFileManager.getFile(_ctx, fileName);
            Uri.fromFile(file1);
            // The authority is the package name plus '.provider', and getUriForFile rejects a file
            // that lies outside the provider's configured paths.
            downloadUri = FileProvider.getUriForFile(_ctx, _ctx.getPackageName()
                    + ".provider", file1);
        } else {
            downloadUri = Uri.parse(fileUrl);
        }

        Intent initIntent = getIntentBasedOnURI(downloadUri);
        PackageManager packageManager = _ctx.getPackageManager();
        // Resolving the intent first avoids a failing startActivity when no app handles the type.
        // The catch still covers an app that disappears between the query and the start.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(initIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = activities.size() > 0;
        if (isIntentSafe) {
            try {
                _ctx.startActivity(initIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(_ctx, "No default app found to open this file", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(_ctx, "Not able to find default application to open this file", Toast.LENGTH_SHORT).show();
            // The fallback view intent combines the viewer prefix with fileUrl, and
            // getTypeBasedOnURI derives its MIME type from that combined string.
            intent = getIntentBasedOnURI(Uri.parse(googleBaseURL + fileUrl));
            try {
                _ctx.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(_ctx, "Please ensure you have a browser installed on your system to open file.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Dismisses any dialog that is still showing before creating the new one, so only one dialog
     * is referenced. cancelFlag decides whether back or an outside tap can close it.
     */
    public void showProgressDialog(boolean cancelFlag, String message) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new ProgressDialog(_ctx);
        dialog.setMessage(message);
        dialog.setCancelable(cancelFlag);
        dialog.show();
    }

    /**
     * Does nothing when no dialog was ever created; dismissing an already dismissed dialog is
     * allowed.
     */
    public void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Per-row view references, and each layout fills a different subset. The lecture row sets no
     * liMain and no txtSubmissionDate, and only the circular/classwork row sets txtSubmissionDate
     * and txtSubmitClassWork. Binding code must therefore touch only the fields its row kind
     * assigned. The share icons, title, designation and profile fields are not assigned in
     * getView.
     */
    public class Holder {

        public LinearLayout liMain;
        public TextView txtAuthorName, txtDate, txtType, txtSubject, txtAttachment, txtDownloadALL, txtNewTag, txtSubmissionDate;
        public ExpandableTextView txtDesc;
        public LinearLayout linearAttch;
        public TextView txtTitle, txtBottomPara, txtDesignation, txtDuedate;
        public TfTextView txtSubmitClassWork;
        public View viewLine;
        public ImageView imgCopy, imgTwtShare, imgFbShare, imgWhatsupShare;
        CircleImageView imgProfile;
        GridLayout mygrid, mygrid2;
    }

    /**
     * Tag for a row's download-all label. downloadType chooses the source string in
     * myDownloadALLClick, and position is the row's index in data.
     */
    public class DownloadAll {
        public String downloadType;
        public int position;
    }

    /**
     * Tag for one attachment tile. url and fileName locate the remote and the local copy. data is
     * the row's full attachment string and position is this entry's index in it, which
     * ImageViewerActivity receives to page through the same set. type is 'ALERT', 'CLASSWORK' or
     * 'MOMENTS' when getView sets it and stays 'Other' on lecture tiles. examStart and examEnd are
     * filled only for classwork.
     */
    public class Download {
        public String url;
        public String fileName;
        public String type = "Other";
        public String data;
        public int position;
        public String examStart = "";
        public String examEnd = "";
    }

    /**
     * Opens the requested attachment if it is stored locally, otherwise requests its download
     */
    View.OnClickListener myClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Guards run in this order: a download in progress blocks everything, then being
            // offline blocks even files already stored locally, and only after that is the local
            // copy checked.
            Download request = (Download) view.getTag();
            String url = request.url;
            String fileName = request.fileName.toString().trim();
            File oldFile = AppFileManager.getFile(_ctx, request.fileName);

            if (isDownloading) {
                Toast.makeText(_ctx, "One download is in Progress please wait..", Toast.LENGTH_SHORT).show();
                return;
            }

            boolean isConnected = Functions.isConnected(_ctx);
            if (!isConnected) {
                Functions.NoInternetToast(_ctx);
                return;
            }

            // A file already present locally is opened at once through onDownloadFinish, and the
            // listener is not called.
            if (oldFile != null) {
                String absolutePath = oldFile.getAbsolutePath();
                if (oldFile.exists()) {
                    onDownloadFinish(request, false, oldFile);
                    return;
                }
            }
            // Stored before the listener runs, so downloadComplete can find this request when its
            // broadcast arrives.
            DOWNLOAD_OBJ = request;
            downloadListener.onDownloadRequested(request);
        }

    };

    /**
     * Once registered, runs when a download finishes. It closes the progress dialog, lets
     * AppFileManager handle the finished download id, then opens the file named by DOWNLOAD_OBJ.
     * myClick must have set DOWNLOAD_OBJ first, or reading its fileName fails.
     */
    BroadcastReceiver downloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(">>>onReceive", "onReceive");
            hideProgressDialog();
            // -1 is the default when the broadcast carries no id extra, and it is passed on
            // unchanged.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            AppFileManager.handleDownloadComplete(context, referenceId);
            File fileLocal = AppFileManager.getFile(_ctx, DOWNLOAD_OBJ.fileName);
            onDownloadFinish(DOWNLOAD_OBJ, false, fileLocal);
        }
    };

    /**
     * Thin wrappers that let getView ask for a tile's local copy by file name; both delegate to
     * AppFileManager.
     */
    private File getLocalURL(String fileUrl) {
        return AppFileManager.getFile(_ctx, fileUrl);
    }

    private boolean localFileExists(String fileUrl) {
        return AppFileManager.fileExists(_ctx, fileUrl);
    }

    /**
     * Modal message with one OK button. setCancelable(false) on the built dialog overrides the
     * builder's true, so only OK closes it.
     */
    public void showAlert(String msg) {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(_ctx);
        alertDialogBuilder.setMessage(msg)
                .setCancelable(true);
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Chooses a viewer from the extension found in fileType, which callers pass the file name
     * into. Office and RTF files open in WebViewActivity through the document viewer prefix using
     * the remote url, not the local uri. Images go to ImageViewerActivity with the row's
     * attachment string, its type and the tapped index. Other kinds are sent as view intents on
     * the local uri. Any failure, including no app for the intent, ends in a toast.
     */
    public void openURL(String fileType, Uri uri, String url, String data, int position, String type) {
        try {
            // Lowercasing first makes every extension test case-insensitive, so 'PHOTO.JPG'
            // reaches the image branch through '.jpg'.
            fileType = fileType.toLowerCase();
            Context cxt = _ctx;
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // Branches are tried from top to bottom with substring tests, so the first listed
            // extension found anywhere in the name wins; 'a.doc.pdf' opens through the '.doc'
            // branch.
            if (fileType.toString().contains(".doc") || fileType.toString().contains(".docx")) {
                // Word document
                String documentUri = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + url;
                Intent intent1 = new Intent(_ctx, WebViewActivity.class);
                intent1.putExtra("url", documentUri);
                _ctx.startActivity(intent1);
            } else if (fileType.toString().contains(".pdf")) {

                String documentUri = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + url;
                Intent intent1 = new Intent(_ctx, WebViewActivity.class);
                intent1.putExtra("url", documentUri);
                _ctx.startActivity(intent1);
            } else if (fileType.toString().contains(".ppt") || fileType.toString().contains(".pptx")) {
                // Powerpoint file
                String documentUri = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + url;
                Intent intent1 = new Intent(_ctx, WebViewActivity.class);
                intent1.putExtra("url", documentUri);
                _ctx.startActivity(intent1);
            } else if (fileType.toString().contains(".xls") || fileType.toString().contains(".xlsx")) {
                // Excel file
                String documentUri = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + url;
                Intent intent1 = new Intent(_ctx, WebViewActivity.class);
                intent1.putExtra("url", documentUri);
                _ctx.startActivity(intent1);
            } else if (fileType.toString().contains(".zip") || fileType.toString().contains(".rar")) {
                // ZIP Files
                intent.setDataAndType(uri, fileType.contains(".zip") ? "application/zip" : "application/rar");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cxt.startActivity(intent);
            } else if (fileType.toString().contains(".rtf")) {
                // RTF file
                String documentUri = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + url;
                Intent intent1 = new Intent(_ctx, WebViewActivity.class);
                intent1.putExtra("url", documentUri);
                _ctx.startActivity(intent1);
            } else if (fileType.toString().contains(".wav") || fileType.toString().contains(".mp3") || fileType.toString().contains(".m4a") || fileType.toString().contains(".oga") || fileType.toString().contains(".arm")) {
                // WAV audio file
                intent.setDataAndType(uri, "audio/x-wav");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cxt.startActivity(intent);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cxt.startActivity(intent);
            } else if (fileType.toString().contains(".gif")) {
                // GIF file
                intent.setDataAndType(uri, "image/gif");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cxt.startActivity(intent);
            } else if (fileType.toString().contains(".jpg") || fileType.toString().contains(".JPG") || fileType.toString().contains(".JPEG") || fileType.toString().contains(".jpeg") || fileType.toString().contains(".png") || fileType.toString().contains(".bmp")) {
                // JPG file
                Intent intent1 = new Intent(cxt, ImageViewerActivity.class);
                intent1.putExtra("data", data);
                intent1.putExtra("type", type);
                intent1.putExtra("position", position);
                cxt.startActivity(intent1);
            } else if (fileType.toString().contains(".txt")) {
                // Text file
                intent.setDataAndType(uri, "text/plain");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cxt.startActivity(intent);
            } else if (fileType.toString().contains(".3gp") || fileType.toString().contains(".mpg") || fileType.toString().contains(".mpeg") || fileType.toString().contains(".mpe") || fileType.toString().contains(".mp4") || fileType.toString().contains(".avi")) {
                // Video files
                intent.setDataAndType(uri, "video/*");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cxt.startActivity(intent);
            } else {
                // Unrecognised extensions are offered to any app through a wildcard type.
                intent.setDataAndType(uri, "*/*");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cxt.startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(_ctx, "No application to perform this task.", Toast.LENGTH_SHORT).show();
            Log.e("#EXC", "" + e.toString());
        }
    }

    /**
     * Rebuilds data from tempData for a filter label, compared case-insensitively. 'All' restores
     * everything, and the other labels match on DataType or classWorkType. An unrecognised label
     * leaves data empty, and items that match no label can only be reached through 'All'.
     */
    public void filterData(String filterValue) {
        data.clear();

        if (filterValue.equalsIgnoreCase("All")) {
            data.addAll(tempData);
        } else if (filterValue.equalsIgnoreCase("Alerts")) {
            for (CommonPojo item : tempData) {
                if (item.DataType == DATA_TYPE.ALERT) {
                    data.add(item);
                }
            }
        } else if (filterValue.equalsIgnoreCase("Lecture")) {
            for (CommonPojo item : tempData) {
                if (item.classWorkType.equalsIgnoreCase("LECTURE")) {
                    data.add(item);
                }
            }
        } else if (filterValue.equalsIgnoreCase("Online MCQ Test")) {
            for (CommonPojo item : tempData) {
                if (item.classWorkType.equalsIgnoreCase("Online MCQ Test")) {
                    data.add(item);
                }
            }
        } else if (filterValue.equalsIgnoreCase("Exam Paper")) {
            for (CommonPojo item : tempData) {
                if (item.classWorkType.equalsIgnoreCase("Exam Paper")) {
                    data.add(item);
                }
            }
        } else if (filterValue.equalsIgnoreCase("Circulars")) {
            for (CommonPojo item : tempData) {
                if (item.DataType == DATA_TYPE.CIRCULAR) {
                    data.add(item);
                }
            }
        } else if (filterValue.equalsIgnoreCase("Classwork")) {
            // 'Classwork' keeps classwork items except lectures and exam papers, so online MCQ
            // tests appear both here and under 'Online MCQ Test'.
            for (CommonPojo item : tempData) {
                if (item.DataType == DATA_TYPE.CLASSWORK) {
                    if (!item.classWorkType.equalsIgnoreCase("LECTURE") && !item.classWorkType.equalsIgnoreCase("Exam Paper")) {
                        data.add(item);
                    }
                }
            }
        } else if (filterValue.equalsIgnoreCase("Photo Gallery")) {
            for (CommonPojo item : tempData) {
                if (item.DataType == DATA_TYPE.MOMENT) {
                    data.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Builds the row from scratch on every call: the recycled view argument is ignored, and a new
     * Holder and layout are created each time. The layout chosen from getItemViewType must match
     * the binding branch below, because each branch uses only the holder fields its own layout
     * filled.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View item = null;
        Holder holder = new Holder();

        int rowType = getItemViewType(i);
        if (rowType == ALERT) {//Alert
            item = LayoutInflater.from(_ctx).inflate(R.layout.item_alert, null);
            holder.liMain = item.findViewById(R.id.liMain);
            holder.imgCopy = item.findViewById(R.id.imgCopy);
            holder.linearAttch = item.findViewById(R.id.linearAttch);
            holder.txtAuthorName = item.findViewById(R.id.txtAuthorName);
            holder.txtType = item.findViewById(R.id.txtType);
            holder.txtDate = item.findViewById(R.id.txtDate);
            holder.txtDesc = item.findViewById(R.id.txtDesc);
            holder.txtNewTag = item.findViewById(R.id.txtNewTag);
            holder.txtAttachment = item.findViewById(R.id.txtAttachment);
            holder.txtDownloadALL = item.findViewById(R.id.txtDownloadALL);
            holder.mygrid = item.findViewById(R.id.mygrid);
            holder.mygrid2 = item.findViewById(R.id.mygrid2);
            item.setTag(holder);
        } else {
            if (rowType == CIRCULAR || rowType == CLASSWORK) {//Circular,Homework,Exam
                item = LayoutInflater.from(_ctx).inflate(R.layout.item_circular_view, null);
                holder.liMain = (LinearLayout) item.findViewById(R.id.liMain);
                holder.imgCopy = item.findViewById(R.id.imgCopy);
                holder.linearAttch = item.findViewById(R.id.linearAttch);
                holder.viewLine = item.findViewById(R.id.viewLine);
                holder.txtAuthorName = item.findViewById(R.id.txtAuthorName);
                holder.txtDesc = item.findViewById(R.id.txtDesc);
                holder.txtDate = item.findViewById(R.id.txtDate);
                holder.txtNewTag = item.findViewById(R.id.txtNewTag);
                holder.txtType = item.findViewById(R.id.txtType);
                holder.txtSubject = item.findViewById(R.id.txtSubject);
                holder.mygrid = item.findViewById(R.id.mygrid);
                holder.txtAttachment = item.findViewById(R.id.txtAttachment);
                holder.txtDownloadALL = item.findViewById(R.id.txtDownloadALL);
                holder.txtSubmissionDate = item.findViewById(R.id.txtSubmissionDate);
                holder.txtSubmitClassWork = item.findViewById(R.id.txtSubmitClassWork);
                holder.mygrid2 = item.findViewById(R.id.mygrid2);
                item.setTag(holder);
            } else {
                if (rowType == LECTURE) {//Lecture
                    item = LayoutInflater.from(_ctx).inflate(R.layout.item_lecture_view, null);
                    holder.imgCopy = item.findViewById(R.id.imgCopy);
                    holder.linearAttch = item.findViewById(R.id.linearAttch);
                    holder.viewLine = item.findViewById(R.id.viewLine);
                    holder.txtAuthorName = item.findViewById(R.id.txtAuthorName);
                    holder.txtDesc = item.findViewById(R.id.txtDesc);
                    holder.txtDate = item.findViewById(R.id.txtDate);
                    holder.txtNewTag = item.findViewById(R.id.txtNewTag);
                    holder.txtType = item.findViewById(R.id.txtType);
                    holder.txtSubject = item.findViewById(R.id.txtSubject);
                    holder.mygrid = item.findViewById(R.id.mygrid);
                    holder.txtAttachment = item.findViewById(R.id.txtAttachment);
                    holder.txtDownloadALL = item.findViewById(R.id.txtDownloadALL);
                    holder.mygrid2 = item.findViewById(R.id.mygrid2);
                    item.setTag(holder);
                } else {//Moments
                    item = LayoutInflater.from(_ctx).inflate(R.layout.item_moments, null);
                    holder.liMain = item.findViewById(R.id.liMain);
                    holder.imgCopy = item.findViewById(R.id.imgCopy);
                    holder.linearAttch = item.findViewById(R.id.linearAttch);
                    holder.txtAuthorName = item.findViewById(R.id.txtAuthorName);
                    holder.txtDesc = item.findViewById(R.id.txtDesc);
                    holder.txtDate = item.findViewById(R.id.txtDate);
                    holder.txtNewTag = item.findViewById(R.id.txtNewTag);
                    holder.txtType = item.findViewById(R.id.txtType);
                    holder.txtSubject = item.findViewById(R.id.txtSubject);
                    holder.mygrid = item.findViewById(R.id.mygrid);
                    holder.txtAttachment = item.findViewById(R.id.txtAttachment);
                    holder.txtDownloadALL = item.findViewById(R.id.txtDownloadALL);
                    holder.mygrid2 = item.findViewById(R.id.mygrid2);
                    holder.viewLine = item.findViewById(R.id.viewLine);
                    item.setTag(holder);
                }
            }
        }


        // isNew must not be null, and any value other than 'true' hides the tag; deleted rows hide
        // it again below.
        if (data.get(i).isNew.equalsIgnoreCase("true")) {
            holder.txtNewTag.setVisibility(View.VISIBLE);
        } else {
            holder.txtNewTag.setVisibility(View.GONE);
        }

        if (rowType == ALERT) {//Alert->********************************************************************************************************************
            // Deleted alerts keep only the sender and a fixed notice on a grey background; the
            // date and the attachments are not bound.
            if (data.get(i).isDeleted.equalsIgnoreCase("Y")) {
                holder.txtDesc.setText(Html.fromHtml("This message is deleted"));
                holder.txtAuthorName.setText(data.get(i).sentBy);
                holder.liMain.setBackgroundColor(Color.parseColor("#D3D3D3"));
                holder.linearAttch.setVisibility(View.GONE);
                holder.txtNewTag.setVisibility(View.GONE);
            } else {
                holder.txtDesc.setText(Html.fromHtml(data.get(i).alertMessage));
                // Links are added after setText so they apply to the rendered HTML.
                // ExpandableTextView exposes its inner TextView for this.
                Linkify.addLinks(holder.txtDesc.getTextView(), HTTP_PATTERN, "");
                holder.txtDate.setText(Functions.getConvertedDate(data.get(i).sentDate));
                holder.txtAuthorName.setText(data.get(i).sentBy);

                // The same rendered text is tagged for copyClickListener, so copying returns
                // exactly what the row shows.
                holder.imgCopy.setTag(R.id.copy_text, Html.fromHtml(data.get(i).alertMessage));
                holder.imgCopy.setOnClickListener(copyClickListener);

                // attachmentCount arrives as a string and must be numeric, or Integer.valueOf
                // throws and the row fails to bind.
                int attachamentCount = Integer.valueOf(data.get(i).attachmentCount);

                if (attachamentCount > 0) {
                    holder.linearAttch.setVisibility(View.VISIBLE);
                    holder.mygrid.setVisibility(View.VISIBLE);
                    holder.txtAttachment.setVisibility(View.VISIBLE);
                    holder.txtDownloadALL.setVisibility(View.VISIBLE);
                    holder.txtAttachment.setText("ATTACHMENT [" + data.get(i).attachmentCount + "]");
                    // Entries are split on '@' with the surrounding whitespace dropped. Index 0
                    // holds the text before the first '@', and the loop below skips it.
                    List<String> attachments = Arrays.asList(data.get(i).attachments.split("\\s*@\\s*"));
                    ArrayList<String> downAllItem = new ArrayList<String>();
                    downAllItem.addAll(attachments);
                    if (Integer.valueOf(data.get(i).attachmentCount) == 1) {
                        holder.txtDownloadALL.setVisibility(View.GONE);
                    } else {
                        holder.txtDownloadALL.setVisibility(View.GONE);
                    }
                    // Images go to mygrid and other files to mygrid2, two columns each; both grids
                    // are cleared before the loop adds tiles.
                    holder.mygrid.removeAllViews();
                    holder.mygrid2.removeAllViews();
                    holder.mygrid2.setColumnCount(2);
                    holder.mygrid.setColumnCount(2);
                    int i_row = 0;
                    for (i_row = 0; i_row < Integer.valueOf(data.get(i).attachmentCount); i_row++) {
                        // For example, the entry 'jpg#trip.jpg#srv/trip.jpg~80KB' gives fileType
                        // 'jpg' (before the first '#') and fileName 'trip.jpg' (between the first
                        // and last '#'). It gives url 'srv/trip.jpg' (after the last '#', up to
                        // the first '~'). An entry lacking '#' or '~' makes substring throw.
                        String fileUrl = downAllItem.get(i_row + 1);
                        String fileType = fileUrl.substring(0, fileUrl.indexOf("#"));
                        String fileName = fileUrl.substring((fileUrl.indexOf("#") + 1), fileUrl.lastIndexOf("#"));
                        String url = fileUrl.substring((fileUrl.lastIndexOf("#") + 1), fileUrl.indexOf("~"));
                        // The local state decides the thumbnail source and whether the download
                        // icon shows. The same Download request is tagged on every clickable part
                        // of the tile.
                        File fileLocal = getLocalURL(fileName);
                        Boolean isFileExist = localFileExists(fileName);
                        ArrayList<Download> fileDownReq = new ArrayList<Download>();
                        Download req = new Download();
                        req.url = url;
                        req.fileName = fileName;
                        req.type = "ALERT";
                        req.data = data.get(i).attachments;
                        req.position = i_row;
                        fileDownReq.add(req);
                        DownloadAll downAll = new DownloadAll();
                        downAll.downloadType = "ALERT";
                        downAll.position = i;
                        // Only jpeg, jpg, bmp and png get an image tile. Glide loads it from the
                        // local file when present, otherwise from the url, showing a thumbnail at
                        // 10% size first.
                        if (fileType.equalsIgnoreCase("jpeg") || fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("bmp") || fileType.equalsIgnoreCase("png")) {
                            View viewImage = mInflater.inflate(R.layout.attachment_image, null);
                            ImageView imgDownload = (ImageView) viewImage.findViewById(R.id.imgDownload);
                            ImageView imgProfile = (ImageView) viewImage.findViewById(R.id.imgProfile);
                            if (isFileExist) {
                                Glide.with(_ctx).load(fileLocal).thumbnail(0.1f).into(imgProfile);
                            } else {
                                Glide.with(_ctx).load(url).thumbnail(0.1f).into(imgProfile);
                            }
                            imgProfile.setTag(req);
                            imgProfile.setOnClickListener(myClick);
                            imgDownload.setTag(req);
                            imgDownload.setOnClickListener(myClick);
                            if (isFileExist) {
                                imgDownload.setVisibility(View.GONE);
                            }
                            holder.txtDownloadALL.setTag(downAll);
                            holder.txtDownloadALL.setOnClickListener(myDownloadALLClick);
                            holder.mygrid.addView(viewImage);
                        } else {
                            View viewFile = mInflater.inflate(R.layout.attachment_pdf_vs, null);
                            TextView fileNmae = (TextView) viewFile.findViewById(R.id.txtFileName);
                            // Names longer than 15 characters are cut to 15, and shorter ones lose
                            // their extension, so 'notes.pdf' shows 'notes'. Trailing spaces are
                            // appended before end-ellipsizing.
                            if (fileName.length() > 15) {
                                fileNmae.setText(fileName.substring(0, 15) + "                                                                                ");
                                fileNmae.setEllipsize(TextUtils.TruncateAt.END);
                            } else {
                                fileNmae.setText(fileName.substring(0, fileName.lastIndexOf(".")) +
                                        "                                                                                ");
                                fileNmae.setEllipsize(TextUtils.TruncateAt.END);
                            }

                            ImageView imgFile = (ImageView) viewFile.findViewById(R.id.imgProfile);
                            ImageView imgDownload = (ImageView) viewFile.findViewById(R.id.imgDownload);
                            imgFile.setTag(req);
                            imgFile.setOnClickListener(myClick);
                            imgDownload.setTag(req);
                            imgDownload.setOnClickListener(myClick);
                            fileNmae.setTag(req);
                            fileNmae.setOnClickListener(myClick);
                            if (isFileExist) {
                                imgDownload.setVisibility(View.GONE);
                            }
                            // The icon is chosen by type; types outside these lists keep the
                            // layout's default icon.
                            if (fileType.equalsIgnoreCase("pdf")) {
                                imgFile.setImageResource(R.drawable.pdf);
                            } else if (fileType.equalsIgnoreCase("docx") || fileType.equalsIgnoreCase("doc")) {
                                imgFile.setImageResource(R.drawable.doc);
                            } else if (fileType.equalsIgnoreCase("xlsx") || fileType.equalsIgnoreCase("xls")) {
                                imgFile.setImageResource(R.drawable.excel);
                            } else if (fileType.equalsIgnoreCase("pptx") || fileType.equalsIgnoreCase("ppt")) {
                                imgFile.setImageResource(R.drawable.ppt);
                            } else if (fileType.equalsIgnoreCase("mp3") || fileType.equalsIgnoreCase("wav") || fileType.equalsIgnoreCase("opus") || fileType.equalsIgnoreCase("wma")) {
                                imgFile.setImageResource(R.drawable.audio);
                            }
                            holder.txtDownloadALL.setTag(downAll);
                            holder.txtDownloadALL.setOnClickListener(myDownloadALLClick);
                            holder.mygrid2.setVisibility(View.VISIBLE);
                            holder.mygrid2.addView(viewFile);
                        }

                    }
                } else {
                    holder.linearAttch.setVisibility(View.GONE);
                    holder.txtAttachment.setVisibility(View.GONE);
                    holder.txtDownloadALL.setVisibility(View.GONE);
                    holder.mygrid.setVisibility(View.GONE);
                }
            }
        } else if (rowType == CIRCULAR || rowType == CLASSWORK) {//Circular, Homework//********************************************************************************************************
            // Online MCQ tests (any case) read the description field as JSON for MCQOnlineEXAM
            // instead of display text. They hide copy and attachments and turn the action button
            // into a link to the external test.
            if (rowType == CLASSWORK && data.get(i).classWorkType.equalsIgnoreCase("ONLINE MCQ TEST")) {
                holder.txtSubject.setVisibility(View.VISIBLE);
                holder.txtSubmissionDate.setVisibility(View.VISIBLE);
                Gson gson = new Gson();
                // Gson throws on a description that is not valid JSON, which fails the whole row.
                final MCQOnlineEXAM mcqOnlineEXAM = gson.fromJson(data.get(i).description, MCQOnlineEXAM.class);

                holder.imgCopy.setVisibility(View.GONE);
                holder.linearAttch.setVisibility(View.GONE);
                holder.txtDate.setText(Functions.getConvertedDate(data.get(i).sentDate));
                holder.txtAuthorName.setText(mcqOnlineEXAM.TeacherName);
                holder.txtSubject.setText(data.get(i).subject);
                holder.txtType.setText(data.get(i).classWorkType);

                String onlineMCQTest =
                        "Exam Description: " + mcqOnlineEXAM.TestDescription +
                                "\n\nExam Date: " + mcqOnlineEXAM.TestStartTime +
                                "\nExam Duration: " + mcqOnlineEXAM.TestDuration +
                                "\nNo. of Questions: " + mcqOnlineEXAM.NoOfQuestions;

                holder.txtSubmissionDate.setText(onlineMCQTest);
                holder.txtSubmitClassWork.setText("START/VIEW EXAM");

                // The query string is built from the parsed exam fields and opened with a view
                // intent; any exception, such as no browser being installed, is swallowed
                // silently.
                holder.txtSubmitClassWork.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String testURL = "https://online.exams.example/login?test_id="
                                    + mcqOnlineEXAM.onlineTestId + "&" + "user_id="
                                    + mcqOnlineEXAM.pId + "&" + "roll_no="
                                    + mcqOnlineEXAM.rollNo + "&" + "first_name="
                                    + URLEncoder.encode(mcqOnlineEXAM.studentName, "UTF-8") + "&" + "last_name=&" + "className="
                                    + mcqOnlineEXAM.className + "&" + "divName="
                                    + mcqOnlineEXAM.divName;
                            Log.e("url", "" + testURL);
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(testURL));
                            _ctx.startActivity(browserIntent);
                        } catch (Exception e) {

                        }
                    }
                });
            } else {
                // Deleted circulars and classwork keep only the sender and type. They grey the row
                // and hide the subject, line, attachments and action button.
                if (data.get(i).isDeleted.equalsIgnoreCase("Y")) {
                    holder.txtDesc.setText(Html.fromHtml("This message is deleted"));
                    holder.txtAuthorName.setText(data.get(i).senderName);
                    holder.liMain.setBackgroundColor(Color.parseColor("#D3D3D3"));
                    holder.linearAttch.setVisibility(View.GONE);
                    holder.txtNewTag.setVisibility(View.GONE);
                    holder.txtSubmitClassWork.setVisibility(View.GONE);
                    holder.txtSubject.setVisibility(View.GONE);
                    holder.viewLine.setVisibility(View.GONE);
                    holder.txtType.setText(data.get(i).classWorkType);
                } else {
                    // Homework whose subject is '-' shows no subject line and no divider.
                    if (rowType == CLASSWORK && data.get(i).classWorkType.equalsIgnoreCase("HOMEWORK") && data.get(i).subject.equalsIgnoreCase("-")) {
                        holder.txtSubject.setVisibility(View.GONE);
                        holder.viewLine.setVisibility(View.GONE);
                    } else {
                        holder.txtSubject.setVisibility(View.VISIBLE);
                        holder.viewLine.setVisibility(View.VISIBLE);
                    }

                    // Exam papers always show the answer-paper button, and all other classwork
                    // uses the submission logic below.
                    if (data.get(i).classWorkType.equalsIgnoreCase("EXAM PAPER")) {
                        holder.txtSubmissionDate.setVisibility(View.VISIBLE);
                        holder.txtSubmitClassWork.setVisibility(View.VISIBLE);

                        holder.txtSubmitClassWork.setText("View / Edit ANSWER PAPER");
                        // The listener reads data.get(i) when tapped, not when bound, so it uses
                        // whichever item sits at position i at that moment, for example after
                        // filterData.
                        holder.txtSubmitClassWork.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                _ctx.startActivity(new Intent(_ctx, SubmitClassWorkActivity.class)
                                        .putExtra("classWorkTransId", "" + data.get(i).homeworkId)
                                        .putExtra("classWorkType", "" + data.get(i).classWorkType)
                                        .putExtra("examStartDate", "" + data.get(i).examStartDate)
                                        .putExtra("examStartTimeHour", "" + data.get(i).examStartTimeHour)
                                        .putExtra("examStartTimeMinute", "" + data.get(i).examStartTimeMinute)
                                        .putExtra("examEndDate", "" + data.get(i).examEndDate)
                                        .putExtra("examEndTimeHour", "" + data.get(i).examEndTimeHour)
                                        .putExtra("examEndTimeMinute", "" + data.get(i).examEndTimeMinute)
                                        .putExtra("examMaxMarks", "" + data.get(i).examMaxMarks)
                                        .putExtra("pId", PID)
                                        .putExtra("instaDbValue", "" + INSTA_DB_VALUE));
                            }
                        });
                    } else {
                        // The submission button appears only when submissions are allowed ('Y')
                        // and a classwork date is present; otherwise it is hidden.
                        if (data.get(i).hwSubmitAllowed.equalsIgnoreCase("Y") && !data.get(i).classWorkDate.equalsIgnoreCase("")) {
                            try {

                                DateTime dtOrg = new DateTime();

                                Log.e("#dt=====", "" + (data.get(i).classWorkDate));
                                DateTime dateTime1 = null;
                                // The date is tried as yyyy-MM-dd, then as dd-MM-yyyy. If both
                                // fail, the outer catch hides the button.
                                try {
                                    DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
                                    dateTime1 = DateTime.parse(data.get(i).classWorkDate, formatter);
                                } catch (Exception ex) {
                                    DateTimeFormatter formatter = DateTimeFormat.forPattern("dd-MM-yyyy");
                                    dateTime1 = DateTime.parse(data.get(i).classWorkDate, formatter);
                                }


                                LocalDate thisDate = dtOrg.toLocalDate();
                                LocalDate bookingDate = dateTime1.toLocalDate();

                                {
                                    holder.txtSubmitClassWork.setVisibility(View.VISIBLE);
                                    // Submission stays editable up to and including the submission date
                                    if (thisDate.isBefore(bookingDate) || bookingDate.isEqual(thisDate)) {
                                        // With a submission date of today or tomorrow, the button
                                        // offers 'Upload Submission', or 'View / Edit Submission'
                                        // when submitStatus is 'Y'. From the day after that date
                                        // it only offers 'View Submission'. The comparison uses
                                        // local dates, so the time of day does not matter.
                                        if (data.get(i).submitStatus.equalsIgnoreCase("Y")) {
                                            holder.txtSubmitClassWork.setText("View / Edit Submission");
                                        } else {
                                            holder.txtSubmitClassWork.setText("Upload Submission");
                                        }
                                        holder.txtSubmitClassWork.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                _ctx.startActivity(new Intent(_ctx, SubmitClassWorkActivity.class)
                                                        .putExtra("classWorkTransId", "" + data.get(i).homeworkId)
                                                        .putExtra("classWorkType", "" + data.get(i).classWorkType)
                                                        .putExtra("pId", PID)
                                                        .putExtra("instaDbValue", "" + INSTA_DB_VALUE));
                                            }
                                        });
                                    } else {
                                        // Once the date has passed, the button fetches the
                                        // submitted files for this homework instead of opening the
                                        // editor.
                                        holder.txtSubmitClassWork.setText("View Submission");
                                        holder.txtSubmitClassWork.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                getSubmittedFiles("" + data.get(i).homeworkId, INSTA_DB_VALUE);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception ex) {
                                Log.e("#Exc", "" + ex.toString());
                                holder.txtSubmitClassWork.setVisibility(View.GONE);
                            }
                        } else {
                            holder.txtSubmitClassWork.setVisibility(View.GONE);
                        }
                    }

                    // A classwork date, when present, is shown as the submission date. Exam papers
                    // without one show marks plus start and end times built from the separate
                    // fields. The parts are joined without padding, so hour 9 and minute 5 read
                    // '9:5'.
                    if (!data.get(i).classWorkDate.equalsIgnoreCase("")) {
                        Log.e("ctdate", "" + data.get(i).classWorkDate);
                        holder.txtSubmissionDate.setVisibility(View.VISIBLE);
                        holder.txtSubmissionDate.setText("Submission Date: " + data.get(i).classWorkDate);
                    } else {
                        if (data.get(i).classWorkType.equalsIgnoreCase("EXAM PAPER")) {
                            holder.txtSubmissionDate.setVisibility(View.VISIBLE);
                            String examStart = data.get(i).examStartDate + " " + data.get(i).examStartTimeHour + ":" + data.get(i).examStartTimeMinute;
                            String examEnd = data.get(i).examEndDate + " " + data.get(i).examEndTimeHour + ":" + data.get(i).examEndTimeMinute;
                            holder.txtSubmissionDate.setText("Maximum Marks: " + data.get(i).examMaxMarks + "\n\nExam Start: " + examStart + "\n\nExam End: " + examEnd);
                        } else {
                            holder.txtSubmissionDate.setVisibility(View.GONE);
                        }
                    }

                    holder.txtSubject.setText(Html.fromHtml(data.get(i).subject));
                    holder.txtDesc.setText(Html.fromHtml(data.get(i).description));
                    Linkify.addLinks(holder.txtDesc.getTextView(), HTTP_PATTERN, "");

                    holder.imgCopy.setTag(R.id.copy_text, Html.fromHtml(data.get(i).description));
                    holder.imgCopy.setOnClickListener(copyClickListener);

                    holder.txtDate.setText(Functions.getConvertedDate(data.get(i).sentDate));
                    holder.txtAuthorName.setText(data.get(i).senderName);
                    if (rowType == CLASSWORK) {
                        holder.txtType.setText(data.get(i).classWorkType);
                    }


                    // itemType is one field shared by all rows, so it only keeps the kind of the
                    // most recently bound row.
                    if (rowType == CIRCULAR) {
                        itemType = "CIRCULAR";
                    } else {
                        itemType = "CLASSWORK";
                    }

                    String[] mystring;


                    // When no submitted-file string exists, the attachments string is copied into
                    // submitedFile on the item itself, so later binds of this item take the else
                    // branch. Classwork attachments are stored as 'type#name#url~size' and are
                    // copied in the 'name#url' form read below.
                    if ((data.get(i).submitedFile == null) || data.get(i).submitedFile.trim().length() == 0) {
                        mystring = data.get(i).attachments.split("@");
                        data.get(i).submitedFile = rowType == CLASSWORK ? data.get(i).attachments.replaceAll("@[^#@]*#([^#@]*#[^~@]*)~[^@]*", "@$1") : data.get(i).attachments;
                    } else {
                        mystring = data.get(i).submitedFile.split("@");
                    }

                    Log.e("attachmentCount length", "" + mystring.length);

                    for (int k = 0; k < mystring.length; k++) {
                        Log.e("attachmentCount", "" + mystring[k]);
                    }

                    if (mystring != null && mystring.length > 0) {
                        holder.linearAttch.setVisibility(View.VISIBLE);
                        holder.mygrid.setVisibility(View.VISIBLE);
                        holder.txtAttachment.setVisibility(View.VISIBLE);
                        holder.txtDownloadALL.setVisibility(View.VISIBLE);

                        if (mystring.length > 1) {
                            holder.txtAttachment.setText("ATTACHMENT [" + (mystring.length - 1) + "]");
                        } else {
                            holder.txtAttachment.setVisibility(View.GONE);
                        }
                        List<String> attachments = Arrays.asList(data.get(i).submitedFile.split("\\s*@\\s*"));
                        ArrayList<String> downAllItem = new ArrayList<String>();
                        downAllItem.addAll(attachments);
                        // Download-all ends up hidden here whatever the count.
                        if (Integer.valueOf(data.get(i).attachmentCount) == 1) {
                            holder.txtDownloadALL.setVisibility(View.GONE);
                        } else {
                            holder.txtDownloadALL.setVisibility(View.GONE);
                        }
                        holder.mygrid.removeAllViews();
                        holder.mygrid2.removeAllViews();
                        holder.mygrid2.setColumnCount(2);
                        holder.mygrid.setColumnCount(2);
                        int i_row = 0;

                        // Each pass reads entry i_row + 1 inside its own try/catch. An entry that
                        // cannot be read is logged and skipped, and the remaining tiles are still
                        // added.
                        for (i_row = 0; i_row < mystring.length; i_row++) {
                            try {
                                String fileUrl = downAllItem.get(i_row + 1);
                                // Classwork entries use 'name#url' rather than the alert layout,
                                // so 'sheet.pdf#srv/sheet.pdf' gives fileName 'sheet.pdf' and url
                                // 'srv/sheet.pdf'.
                                String fileName = fileUrl.substring(0, fileUrl.indexOf("#"));

                                // The type is everything after the first '.', trimmed, so
                                // 'scan.jpg' gives 'jpg'.
                                String fileType = fileName.substring(fileName.indexOf(".") + 1, fileName.length()).trim();

                                String url = fileUrl.substring((fileUrl.indexOf("#") + 1), fileUrl.length()).trim();
                                File fileLocal = getLocalURL(fileName);
                                Boolean isFileExist = localFileExists(fileName);
                                ArrayList<Download> fileDownReq = new ArrayList<Download>();
                                Download req = new Download();
                                req.url = url;
                                req.fileName = fileName;
                                req.type = "CLASSWORK";
                                req.data = data.get(i).submitedFile;
                                req.position = i_row;


                                // Exam start and end are joined with ':00' seconds and carried on
                                // the request. For hour 10 and minute 30 the time part reads
                                // '10:30:00'.
                                String examStart = data.get(i).examStartDate + " " + data.get(i).examStartTimeHour + ":" + data.get(i).examStartTimeMinute + ":00";
                                String examEnd = data.get(i).examEndDate + " " + data.get(i).examEndTimeHour + ":" + data.get(i).examEndTimeMinute + ":00";
                                req.examStart = examStart;
                                req.examEnd = examEnd;

                                req.position = i_row;
                                fileDownReq.add(req);
                                DownloadAll downAll = new DownloadAll();
                                downAll.downloadType = "CIRCULAR_CLASSWORK";
                                downAll.position = i;
                                if (fileType.equalsIgnoreCase("jpeg") || fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("bmp") || fileType.equalsIgnoreCase("png")) {
                                    View viewImage = mInflater.inflate(R.layout.attachment_image, null);
                                    // Classwork entries carry no size, so their image tiles show
                                    // 'N/A'.
                                    TextView txtimagesize = (TextView) viewImage.findViewById(R.id.txtImageSize);
                                    txtimagesize.setText("N/A");
                                    ImageView imgDownload = (ImageView) viewImage.findViewById(R.id.imgDownload);
                                    ImageView imgProfile = (ImageView) viewImage.findViewById(R.id.imgProfile);
                                    if (isFileExist) {
                                        Glide.with(_ctx).load(fileLocal).thumbnail(0.1f).into(imgProfile);
                                    } else {
                                        Glide.with(_ctx).load(url).thumbnail(0.1f).into(imgProfile);
                                    }
                                    imgProfile.setTag(req);
                                    imgProfile.setOnClickListener(myClick);
                                    imgDownload.setTag(req);
                                    imgDownload.setOnClickListener(myClick);
                                    if (isFileExist) {
                                        imgDownload.setVisibility(View.GONE);
                                    }
                                    holder.txtDownloadALL.setTag(downAll);
                                    holder.txtDownloadALL.setOnClickListener(myDownloadALLClick);
                                    holder.mygrid.addView(viewImage);
                                } else {
                                    View viewFile = mInflater.inflate(R.layout.attachment_pdf_vs, null);
                                    TextView fileNmae = (TextView) viewFile.findViewById(R.id.txtFileName);

                                    // Names longer than 11 characters show the first 11 plus ' _'
                                    // and the type, so 'assignment_final.pdf' shows 'assignment_
                                    // _pdf'. Shorter non-empty names drop their extension.
                                    if (fileName.length() > 11) {
                                        fileNmae.setText(fileName.substring(0, 11) + " _" + fileType);

                                        fileNmae.setEllipsize(TextUtils.TruncateAt.END);
                                    } else if (fileName.length() > 0) {
                                        fileNmae.setText(fileName.substring(0, fileName.lastIndexOf(".")) +
                                                "                                                                                ");
                                        fileNmae.setEllipsize(TextUtils.TruncateAt.END);
                                    } else {
                                        fileNmae.setText("");
                                    }
                                    ImageView imgFile = (ImageView) viewFile.findViewById(R.id.imgProfile);
                                    ImageView imgDownload = (ImageView) viewFile.findViewById(R.id.imgDownload);
                                    imgFile.setTag(req);
                                    imgFile.setOnClickListener(myClick);
                                    imgDownload.setTag(req);
                                    imgDownload.setOnClickListener(myClick);
                                    fileNmae.setTag(req);
                                    fileNmae.setOnClickListener(myClick);
                                    if (isFileExist) {
                                        imgDownload.setVisibility(View.GONE);
                                    }

                                    if (fileType.equalsIgnoreCase("pdf")) {
                                        imgFile.setImageResource(R.drawable.pdf);
                                    } else if (fileType.equalsIgnoreCase("docx") || fileType.equalsIgnoreCase("doc")) {
                                        imgFile.setImageResource(R.drawable.doc);
                                    } else if (fileType.equalsIgnoreCase("xlsx") || fileType.equalsIgnoreCase("xls")) {
                                        imgFile.setImageResource(R.drawable.excel);
                                    } else if (fileType.equalsIgnoreCase("pptx") || fileType.equalsIgnoreCase("ppt")) {
                                        imgFile.setImageResource(R.drawable.ppt);
                                    } else if (fileType.equalsIgnoreCase("mp3") || fileType.equalsIgnoreCase("wav") || fileType.equalsIgnoreCase("opus") || fileType.equalsIgnoreCase("wma")) {
                                        imgFile.setImageResource(R.drawable.audio);
                                    }
                                    holder.txtDownloadALL.setTag(downAll);
                                    holder.txtDownloadALL.setOnClickListener(myDownloadALLClick);
                                    holder.mygrid2.setVisibility(View.VISIBLE);
                                    holder.mygrid2.addView(viewFile);
                                }
                            } catch (Exception ex) {
                                Log.e("EXC", "" + ex.toString());
                            }
                        }
                    } else {
                        holder.linearAttch.setVisibility(View.GONE);
                        holder.txtAttachment.setVisibility(View.GONE);
                        holder.txtDownloadALL.setVisibility(View.GONE);
                        holder.mygrid.setVisibility(View.GONE);
                    }
                }
            }
        } else if (rowType == LECTURE) {//Lecture//********************************************************************************************************
            // Lecture rows always show the subject and description, without the divider line.
            holder.txtSubject.setVisibility(View.VISIBLE);
            holder.viewLine.setVisibility(View.GONE);
            holder.txtSubject.setText(Html.fromHtml(data.get(i).subject));
            holder.txtDesc.setText(Html.fromHtml(data.get(i).description));
            Linkify.addLinks(holder.txtDesc.getTextView(), HTTP_PATTERN, "");

            holder.imgCopy.setTag(R.id.copy_text, Html.fromHtml(data.get(i).description));
            holder.imgCopy.setOnClickListener(copyClickListener);

            holder.txtDate.setText(Functions.getConvertedDate(data.get(i).sentDate));
            holder.txtAuthorName.setText(data.get(i).senderName);
            if (rowType == CLASSWORK) {
                holder.txtType.setText(data.get(i).classWorkType);
            }

            itemType = "LECTURE";

            int attachamentCount = Integer.valueOf(data.get(i).attachmentCount);

            // Lecture attachments render as video tiles in mygrid2. linearAttch stays hidden here
            // while the label and grids are shown, and download-all appears only for more than one
            // attachment.
            if (attachamentCount > 0) {
                holder.linearAttch.setVisibility(View.GONE);
                holder.mygrid.setVisibility(View.VISIBLE);
                holder.txtAttachment.setVisibility(View.VISIBLE);
                holder.txtDownloadALL.setVisibility(View.VISIBLE);
                holder.txtAttachment.setText("ATTACHMENT [" + data.get(i).attachmentCount + "]");
                List<String> attachments = Arrays.asList(data.get(i).attachments.split("\\s*@\\s*"));
                ArrayList<String> downAllItem = new ArrayList<String>();
                downAllItem.addAll(attachments);

                if (Integer.valueOf(data.get(i).attachmentCount) == 1) {
                    holder.txtDownloadALL.setVisibility(View.GONE);
                } else {
                    holder.txtDownloadALL.setVisibility(View.VISIBLE);
                }
                DownloadAll downAll = new DownloadAll();
                downAll.downloadType = "LECTURE";
                downAll.position = i;
                holder.txtDownloadALL.setTag(downAll);
                holder.txtDownloadALL.setOnClickListener(myDownloadALLClick);
                holder.mygrid.removeAllViews();
                holder.mygrid2.removeAllViews();
                holder.mygrid2.setColumnCount(2);
                holder.mygrid.setColumnCount(2);
                int i_row = 0;
                for (i_row = 0; i_row < Integer.valueOf(data.get(i).attachmentCount); i_row++) {
                    String fileUrl = downAllItem.get(i_row + 1);
                    String fileType = fileUrl.substring(0, fileUrl.indexOf("#"));
                    String fileName = fileUrl.substring((fileUrl.indexOf("#") + 1), fileUrl.lastIndexOf("#"));
                    String url = fileUrl.substring((fileUrl.lastIndexOf("#") + 1), fileUrl.indexOf("~"));
                    // Same 'type#name#url~size' entry layout as alerts, read from the attachments
                    // string.
                    String fileSize = fileUrl.substring((fileUrl.lastIndexOf("~") + 1), fileUrl.length());

                    // Entries whose type part is empty get no tile.
                    if (!fileType.equalsIgnoreCase("")) {
                        // Only url and fileName are set. The tile opens through lecturePlayClick,
                        // which downloads into the lecture folder, rather than through myClick.
                        final Download req = new Download();
                        req.url = url;
                        req.fileName = fileName;

                        final View viewVideo = mInflater.inflate(R.layout.attachment_video, null);
                        ImageView imgFile = (ImageView) viewVideo.findViewById(R.id.imgProfile);
                        ImageView imgPlay = (ImageView) viewVideo.findViewById(R.id.imgPlayIcon);
                        imgFile.setTag(req);
                        imgFile.setOnClickListener(lecturePlayClick);
                        holder.mygrid2.setVisibility(View.VISIBLE);
                        holder.mygrid2.addView(viewVideo);

                        // Show a thumbnail when the lecture video is already stored locally
                        try {
                            Bitmap thumb = null;
                            File lectureDir = new File(Environment.getExternalStorageDirectory() + "/SchoolConnect/Lecture/");
                            File f = new File(lectureDir, fileName);
                            // A thumbnail is built only for a path whose canonical form stays
                            // under the lecture folder. When the video is not stored locally the
                            // thumbnail call gives null and the play icon is hidden. Any exception
                            // leaves the tile as inflated.
                            if (isInsideFolder(lectureDir, f)) {
                                thumb = ThumbnailUtils.createVideoThumbnail(f.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
                            }
                            if (thumb != null) {
                                imgPlay.setVisibility(View.VISIBLE);
                                imgFile.setImageBitmap(thumb);
                            } else {
                                imgPlay.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {

                        }
                    }

                }

            } else {
                holder.linearAttch.setVisibility(View.GONE);
                holder.txtAttachment.setVisibility(View.GONE);
                holder.txtDownloadALL.setVisibility(View.GONE);
                holder.mygrid.setVisibility(View.GONE);
            }
        } else {
            //Moments//****************************************************************************************** ************************************
            if (data.get(i).isDeleted.equalsIgnoreCase("Y")) {
                // Deleted moments keep only the sender and a notice on grey. They hide the
                // attachments, subject, divider, new tag and copy icon.
                holder.txtDesc.setText(Html.fromHtml("This message is deleted"));
                holder.txtAuthorName.setText(data.get(i).sentBy);
                holder.liMain.setBackgroundColor(Color.parseColor("#D3D3D3"));
                holder.linearAttch.setVisibility(View.GONE);
                holder.txtNewTag.setVisibility(View.GONE);
                holder.txtSubject.setVisibility(View.GONE);
                holder.viewLine.setVisibility(View.GONE);
                holder.txtNewTag.setVisibility(View.GONE);
                holder.imgCopy.setVisibility(View.GONE);
            } else {
                holder.imgCopy.setVisibility(View.VISIBLE);
                // Moments show the album title as subject and the album description as body. The
                // copy icon is made visible again, since only the deleted branch hides it.
                holder.txtSubject.setText(Html.fromHtml(data.get(i).albumTitle));
                holder.txtDesc.setText(Html.fromHtml(data.get(i).albumDesc));
                Linkify.addLinks(holder.txtDesc.getTextView(), HTTP_PATTERN, "");

                holder.imgCopy.setTag(R.id.copy_text, Html.fromHtml(data.get(i).albumDesc));
                holder.imgCopy.setOnClickListener(copyClickListener);

                holder.txtDate.setText(Functions.getConvertedDate(data.get(i).sentDate));
                holder.txtAuthorName.setText(data.get(i).sentBy);
                // Moments take their count from photosCount and parse photos with the
                // 'type#name#url~size' layout; download-all is hidden for any count.
                int attachamentCount = Integer.valueOf(data.get(i).photosCount);
                if (attachamentCount > 0) {
                    holder.linearAttch.setVisibility(View.VISIBLE);
                    holder.mygrid.setVisibility(View.VISIBLE);
                    holder.txtAttachment.setVisibility(View.VISIBLE);
                    holder.txtDownloadALL.setVisibility(View.VISIBLE);
                    holder.txtAttachment.setText("ATTACHMENT [" + data.get(i).photosCount + "]");
                    List<String> attachments = Arrays.asList(data.get(i).photos.split("\\s*@\\s*"));
                    ArrayList<String> downAllItem = new ArrayList<String>();
                    downAllItem.addAll(attachments);
                    if (Integer.valueOf(data.get(i).photosCount) == 1) {
                        holder.txtDownloadALL.setVisibility(View.GONE);
                    } else {
                        holder.txtDownloadALL.setVisibility(View.GONE);
                    }
                    holder.mygrid.removeAllViews();
                    holder.mygrid2.removeAllViews();
                    holder.mygrid2.setColumnCount(2);
                    holder.mygrid.setColumnCount(2);

                    int i_row = 0;
                    for (i_row = 0; i_row < Integer.valueOf(data.get(i).photosCount); i_row++) {
                        String fileUrl = downAllItem.get(i_row + 1);
                        String fileType = fileUrl.substring(0, fileUrl.indexOf("#"));
                        String fileName = fileUrl.substring((fileUrl.indexOf("#") + 1), fileUrl.lastIndexOf("#"));
                        String url = fileUrl.substring((fileUrl.lastIndexOf("#") + 1), fileUrl.indexOf("~"));
                        String fileSize = fileUrl.substring((fileUrl.lastIndexOf("~") + 1), fileUrl.length());
                        File fileLocal = getLocalURL(fileName);
                        Boolean isFileExist = localFileExists(fileName);
                        ArrayList<Download> fileDownReq = new ArrayList<Download>();
                        Download req = new Download();
                        req.url = url;
                        req.type = "MOMENTS";
                        req.fileName = fileName;
                        req.data = data.get(i).photos;
                        req.position = i_row;
                        fileDownReq.add(req);
                        DownloadAll downAll = new DownloadAll();
                        downAll.downloadType = "Moments";
                        downAll.position = i;
                        if (fileType.equalsIgnoreCase("jpeg") || fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("bmp") || fileType.equalsIgnoreCase("png")) {
                            View viewImage = mInflater.inflate(R.layout.attachment_image, null);
                            TextView txtimagesize = (TextView) viewImage.findViewById(R.id.txtImageSize);
                            // Moments show the parsed size text under each image, so an entry
                            // ending '~80KB' shows '80KB'.
                            txtimagesize.setText(fileSize);
                            ImageView imgDownload = (ImageView) viewImage.findViewById(R.id.imgDownload);
                            ImageView imgProfile = (ImageView) viewImage.findViewById(R.id.imgProfile);
                            if (isFileExist) {
                                Glide.with(_ctx).load(fileLocal).thumbnail(0.1f).into(imgProfile);
                            } else {
                                Glide.with(_ctx).load(url).thumbnail(0.1f).into(imgProfile);
                            }
                            imgProfile.setTag(req);
                            imgProfile.setOnClickListener(myClick);
                            imgDownload.setTag(req);
                            imgDownload.setOnClickListener(myClick);
                            if (isFileExist) {
                                imgDownload.setVisibility(View.GONE);
                            }
                            holder.txtDownloadALL.setTag(downAll);
                            holder.txtDownloadALL.setOnClickListener(myDownloadALLClick);
                            holder.mygrid.addView(viewImage);
                        } else {
                            View viewFile = mInflater.inflate(R.layout.attachment_pdf_vs, null);
                            TextView fileNmae = (TextView) viewFile.findViewById(R.id.txtFileName);

                            // Same 11-character truncation as classwork. Shorter names must
                            // contain a '.' for the extension to be removed.
                            if (fileName.length() > 11) {
                                fileNmae.setText(fileName.substring(0, 11) + " _" + fileType);
                                fileNmae.setEllipsize(TextUtils.TruncateAt.END);
                            } else {
                                fileNmae.setText(fileName.substring(0, fileName.lastIndexOf(".")) +
                                        "                                                                                ");
                                fileNmae.setEllipsize(TextUtils.TruncateAt.END);
                            }
                            ImageView imgFile = (ImageView) viewFile.findViewById(R.id.imgProfile);
                            ImageView imgDownload = (ImageView) viewFile.findViewById(R.id.imgDownload);
                            imgFile.setTag(req);
                            imgFile.setOnClickListener(myClick);
                            imgDownload.setTag(req);
                            imgDownload.setOnClickListener(myClick);
                            fileNmae.setTag(req);
                            fileNmae.setOnClickListener(myClick);
                            if (isFileExist) {
                                imgDownload.setVisibility(View.GONE);
                            }
                            if (fileType.equalsIgnoreCase("pdf")) {
                                imgFile.setImageResource(R.drawable.pdf);
                            } else if (fileType.equalsIgnoreCase("docx") || fileType.equalsIgnoreCase("doc")) {
                                imgFile.setImageResource(R.drawable.doc);
                            } else if (fileType.equalsIgnoreCase("xlsx") || fileType.equalsIgnoreCase("xls")) {
                                imgFile.setImageResource(R.drawable.excel);
                            } else if (fileType.equalsIgnoreCase("pptx") || fileType.equalsIgnoreCase("ppt")) {
                                imgFile.setImageResource(R.drawable.ppt);
                            } else if (fileType.equalsIgnoreCase("mp3") || fileType.equalsIgnoreCase("wav") || fileType.equalsIgnoreCase("opus") || fileType.equalsIgnoreCase("wma")) {
                                imgFile.setImageResource(R.drawable.audio);
                            }
                            holder.txtDownloadALL.setTag(downAll);
                            holder.txtDownloadALL.setOnClickListener(myDownloadALLClick);
                            holder.mygrid2.setVisibility(View.VISIBLE);
                            holder.mygrid2.addView(viewFile);
                        }

                    }
                } else {
                    holder.linearAttch.setVisibility(View.GONE);
                    holder.txtAttachment.setVisibility(View.GONE);
                    holder.txtDownloadALL.setVisibility(View.GONE);
                    holder.mygrid.setVisibility(View.GONE);
                }
            }
        }
        // Returns the freshly inflated row, whose tag is the Holder filled above.
        return item;
    }

    /**
     * Compares canonical paths, which resolve '..' and links. The separator appended to the folder
     * stops a sibling such as 'Lecture2/x' from matching a folder ending in 'Lecture'. An
     * IOException counts as outside.
     */
    private boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Scans the services ActivityManager reports and matches them by class name. On newer Android
     * versions getRunningServices returns only the caller's own services.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) _ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a downloaded lecture video in the player, otherwise starts its background download
     * unless one is already running
     */
    View.OnClickListener lecturePlayClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tapped tile's Download supplies the url and file name, and the video is saved
            // under that name inside SchoolConnect/Lecture on external storage.
            final Download req = (Download) view.getTag();
            Log.e("lecture video url", "" + req.url);
            String url1 = req.url;
            String fileName = req.fileName;
            File lectureDir = new File(Environment.getExternalStorageDirectory() + "/SchoolConnect/Lecture/");
            File fileLocal = new File(lectureDir, fileName);
            // A name whose canonical path leaves the lecture folder, such as one containing '../',
            // is refused with the failure toast before anything starts.
            if (!isInsideFolder(lectureDir, fileLocal)) {
                Toast.makeText(_ctx, "Fail to download file " + url1, Toast.LENGTH_LONG).show();
                return;
            }
            Uri videoUri = Uri.fromFile(fileLocal);
            if (fileLocal.exists()) {
                _ctx.startActivity(new Intent(_ctx, VideoPlayerActivity.class).putExtra("url", videoUri.toString()));
                return;
            }
            if (Functions.isConnected(_ctx)) {
                Intent startIntent = new Intent(_ctx, FileDownloadService.class);
                // Only one FileDownloadService run at a time: while it is running, new taps just
                // show a waiting alert.
                if (isMyServiceRunning(FileDownloadService.class)) {
                    showAlert("Please wait, previous file is downloading...");
                } else {
                    Log.e("url", "" + url1);
                    // The service reads the source from 'URL' and the destination path from
                    // 'OUTPUT_VIDEO_PATH'. On newer Android versions a foreground-started service
                    // must call startForeground promptly after starting.
                    startIntent.putExtra("URL", url1 + "");
                    startIntent.putExtra("OUTPUT_VIDEO_PATH", fileLocal + "");
                    ContextCompat.startForegroundService(_ctx, startIntent);
                    showAlert("Please wait, video is getting downloaded");
                }
            } else {
                Functions.NoInternetToast(_ctx);
            }

        }
    };

    /**
     * Fetches all submissions for one classwork item and keeps the files of the submission whose
     * pId matches the part of PID before '#'. It opens them in ImageSliderActivity, or shows a
     * 'Files not found' toast when there are none. Both callbacks close the progress dialog, and
     * an empty body or a parsing failure is only logged.
     */
    private void getSubmittedFiles(String classWorkId, String instaDBValue) {
        try {

            // Assigns the shared dialog field directly, without dismissing any previous dialog, so
            // the callbacks close this one.
            dialog = new ProgressDialog(_ctx);
            dialog.setMessage("Loading...");
            dialog.setCancelable(true);
            dialog.show();

            ViewSubmissionRequest viewSubmission = new ViewSubmissionRequest();
            viewSubmission.classWorkId = classWorkId;
            viewSubmission.instDbValue = instaDBValue;

            // The call runs asynchronously, and Retrofit on Android delivers callbacks on the main
            // thread, so the dialog and activity calls inside them run on the UI thread.
            Call<ResponseBody> viewSubmissionCall = RestClient.get().viewSubmissions(viewSubmission);
            viewSubmissionCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    dialog.dismiss();
                    if (response.body() != null) {
                        try {
                            String mainResponse = response.body().string();
                            Log.e("getSubmittedFiles mainResponse", mainResponse);
                            JSONObject json = new JSONObject(mainResponse);
                            // The response is an object keyed by arbitrary ids, with a submission
                            // as each value; every key is visited and its value parsed with Gson.
                            Iterator<String> iter = json.keys();
                            VIEW_HOMEWORK_FILES = new ArrayList<>();
                            while (iter.hasNext()) {
                                String currentDynamicKey = iter.next();
                                Log.e("currentDynamicKey", "" + currentDynamicKey);
                                JSONObject currentDynamicValue = json.getJSONObject(currentDynamicKey);
                                Gson gson = new Gson();
                                ViewSubmissionMainObject submission = gson.fromJson(currentDynamicValue.toString(), ViewSubmissionMainObject.class);
                                // PID must contain '#': '1234#x' compares '1234' against each
                                // submission's pId, ignoring case. Without a '#', substring throws
                                // and the catch below only logs.
                                String PID_ONLY = PID.substring(0, PID.indexOf("#"));
                                Log.e("PID", "" + PID_ONLY + "/" + submission.pId);
                                if (PID_ONLY.equalsIgnoreCase(submission.pId)) {

                                    for (int i = 0; i < submission.files.size(); i++) {
                                        SubmitHomeWorkFiles item = new SubmitHomeWorkFiles();
                                        item.file = submission.files.get(i).filePath;
                                        item.fileName = submission.files.get(i).fileName;
                                        VIEW_HOMEWORK_FILES.add(item);
                                    }


                                }
                            }

                            if (VIEW_HOMEWORK_FILES.size() > 0) {
                                String url_imgs = "";
                                for (int i = 0; i < VIEW_HOMEWORK_FILES.size(); i++) {
                                    url_imgs += "@" + VIEW_HOMEWORK_FILES.get(i).fileName + "#" + VIEW_HOMEWORK_FILES.get(i).file;
                                }

                                _ctx.startActivity(new Intent(_ctx, ImageSliderActivity.class)
                                        .putExtra("count", VIEW_HOMEWORK_FILES.size())
                                        .putExtra("files", url_imgs + ""));
                            } else {
                                MDToast.makeText(_ctx, "Files not found!!!", MDToast.LENGTH_SHORT, MDToast.TYPE_INFO).show();
                            }

                        } catch (Exception ex) {
                            Log.e("#exc", "" + ex.toString());
                        }
                    }
                }

                // A network failure only closes the dialog, and no message is shown.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    dialog.dismiss();
                }
            });
        } catch (Exception ex) {
            Log.e("EXC In getSubmittedFiles", "" + ex.toString());
        }

    }


}
