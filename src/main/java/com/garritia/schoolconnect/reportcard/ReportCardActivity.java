/*
 * Shows a child's report cards fetched from a REST endpoint and lets the user download and open
 * each one. onCreate turns the "currentUserMaster" intent extra into userMaster, sets up the
 * toolbar and views, and, when online, calls getReportCards, whose Retrofit callback hands the
 * card list to setupData. setupData inflates one row per exam and tags its download icon with a
 * Download holding the first report file's URL and name. Tapping an icon either opens an existing
 * copy under SchoolConnect on external storage or calls DownloadFile2. DownloadFile2 fills the
 * shared jsonArray2 and pDialog before starting DownloadFileFromURL2. That task streams each file
 * to disk and then opens the result through openURL, which chooses a MIME type from the name.
 */
package com.garritia.schoolconnect.reportcard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.garritia.schoolconnect.BaseActivity;
import com.garritia.schoolconnect.R;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.ReportCardRequest;
import com.garritia.schoolconnect.api.responsepojos.ReportCardObject;
import com.garritia.schoolconnect.api.responsepojos.ReportCardResponse;
import com.garritia.schoolconnect.api.responsepojos.UserMaster;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.helper.Functions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Needs a layout with liMain, mainLinear, txtNoData and a toolbar containing txtTitleAppBar, plus
 * "currentUserMaster" and "childName" string extras in the launching intent.
 */
public class ReportCardActivity extends BaseActivity {

    /**
     * setupData shows mainLinear or txtNoData, never both, depending on whether any card came
     * back; liMain receives the inflated rows.
     */
    LinearLayout liMain, mainLinear;
    LayoutInflater mInflater;
    UserMaster userMaster;
    Toolbar toolbar;
    TfTextView txtNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportcard);

        //get current user data
        Gson gson = new Gson();
        String currentUserData = getIntent().getStringExtra("currentUserMaster");
        // A missing extra makes fromJson return null, so the first field read in getReportCards
        // throws into that method's catch and no request is sent.
        userMaster = gson.fromJson(currentUserData, UserMaster.class);

        initToolbar();
        // init must run before getReportCards so that the callback finds mInflater and the
        // containers already set.
        init();

        //check internet is available
        if (Functions.isConnected(ReportCardActivity.this))
            getReportCards();
        else
            Functions.NoInternetToast(ReportCardActivity.this);
    }

    private void init() {
        // Used by setupData to inflate one report_card_item per card.
        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        liMain = findViewById(R.id.liMain);
        mainLinear = findViewById(R.id.mainLinear);
        txtNoData = findViewById(R.id.txtNoData);
    }

    /**
     * One listener is shared by every download icon and tells rows apart only by the Download
     * object set as each view's tag.
     */
    View.OnClickListener myClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The permission is only checked here, never requested; when it is missing, a toast is
            // shown and nothing else happens.
            if (checkWriteExternalPermission()) {
                Download download = (Download) v.getTag();

                ArrayList<String> urlList = new ArrayList<String>();
                urlList.add(download.url);
                ArrayList<String> fileName = new ArrayList<String>();
                // The name is trimmed the same way here, in DownloadFile2 and in the task, so
                // every step builds the same path under SchoolConnect.
                fileName.add(download.fileName.toString().trim());

                // The leading slash in the child path still resolves to a SchoolConnect folder
                // directly under the external storage root.
                File f = new File(Environment.getExternalStorageDirectory(), "/SchoolConnect");
                if (!f.exists()) {
                    if (f.mkdirs()) {
                    } else {
                        f.mkdirs();
                    }
                }

                File downloadedFile = new File(Environment.getExternalStorageDirectory(), "/SchoolConnect/" + download.fileName.toString().trim());
                // A name such as "../a.pdf" resolves outside SchoolConnect, so the click does
                // nothing.
                if (!isInsideFolder(f, downloadedFile)) {
                    return;
                }
                // An existing file is opened directly without re-downloading; a download only
                // takes this name once complete, so an interrupted one is fetched again.
                if (downloadedFile.exists()) {
                    // openURL infers the type from its first argument, so the file name is passed
                    // there rather than the URL.
                    openURL(download.fileName.toString().trim(), Uri.fromFile(downloadedFile), download.url);

                } else {
                    if (Functions.isConnected(ReportCardActivity.this)) {
                        // DownloadFile2 takes parallel lists; from a click each list holds exactly
                        // one entry.
                        DownloadFile2(urlList, fileName);

                    } else {
                        Functions.NoInternetToast(ReportCardActivity.this);
                    }
                }
            } else {
                MDToast.makeText(ReportCardActivity.this, "Storgae Permission Denied", Toast.LENGTH_SHORT, MDToast.TYPE_ERROR).show();
            }
        }
    };

    /**
     * An empty list shows txtNoData. A null list, or any exception while building rows, is only
     * logged, and rows added before the failure stay visible.
     */
    private void setupData(ArrayList<ReportCardObject> cardObjects) {
        try {
            if (cardObjects.size() > 0) {
                txtNoData.setVisibility(View.GONE);
                mainLinear.setVisibility(View.VISIBLE);
                for (int i = 0; i < cardObjects.size(); i++) {
                    // Rows are appended to liMain and nothing is removed first.
                    View tempView = mInflater.inflate(R.layout.report_card_item, null);
                    TfTextView txtExamName = tempView.findViewById(R.id.txtExamName);
                    ImageView imgDownload = tempView.findViewById(R.id.imgDownload);

                    // The empty-string prefix turns a null examName into the text "null" instead
                    // of throwing.
                    txtExamName.setText("" + cardObjects.get(i).examName);

                    // Only the first file of each card is offered; a card without files keeps its
                    // row but hides the icon.
                    if (cardObjects.get(i).reportCard.size() > 0) {
                        Download download = new Download();
                        download.url = cardObjects.get(i).reportCard.get(0).filePath;
                        download.fileName = cardObjects.get(i).reportCard.get(0).fileName;

                        imgDownload.setVisibility(View.VISIBLE);
                        imgDownload.setTag(download);
                        imgDownload.setOnClickListener(myClick);

                    } else {
                        imgDownload.setVisibility(View.GONE);
                    }

                    liMain.addView(tempView);
                }
            } else {
                txtNoData.setVisibility(View.VISIBLE);
                mainLinear.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Log.e("#Exc setupData", e.toString());
        }
    }

    /**
     * The two options are told apart by comparing label text, so the strings added to the adapter
     * and the one compared in the click handler must stay identical.
     */
    void showPDFPopup(final String docName, final Uri docUri, final String URL) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ReportCardActivity.this);
        builder.setTitle("Open With");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ReportCardActivity.this, android.R.layout.simple_list_item_1);
        arrayAdapter.add("Default PDF Viewer");
        arrayAdapter.add("Online PDF Viewer");

        builder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                dialog.dismiss();

                if (strName.equalsIgnoreCase("Default PDF Viewer")) {

                    // The local option opens docUri as a PDF in whichever app handles that type.
                    Intent intentView = new Intent(Intent.ACTION_VIEW);
                    intentView.setDataAndType(docUri, "application/pdf");
                    intentView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentView);

                } else {
                    if (Functions.isConnected(ReportCardActivity.this)) {

                        // The file URL is appended unchanged as the viewer's url parameter, and
                        // the chooser then lets the user pick the browser app.
                        String viewerUrl = "https://docs.google.com/viewer?url=" + URL;
                        Log.e("kk url =", "" + viewerUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(viewerUrl));

                        Intent chooser = Intent.createChooser(intent, "Open With");
                        startActivity(chooser);
                    } else {
                        Functions.NoInternetToast(ReportCardActivity.this);
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * The type is found by substring tests on the lowercased name, and the first matching branch
     * wins. For example, "notes.docx" matches ".doc" and gets msword, while "marks.pdf.txt"
     * reaches the PDF branch before ".txt" is tested.
     */
    public void openURL(String url, Uri file, String downloadedPath) {

        String tempUrl = url.toLowerCase();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (tempUrl.toString().contains(".doc") || tempUrl.toString().contains(".docx")) {
            intent.setDataAndType(file, "application/msword");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (tempUrl.toString().contains(".pdf")) {

            Log.e("ashish", "" + file.toString());
            Log.e("ashish2", "" + tempUrl.toString());
            // The PDF branch ignores the file argument and rebuilds the path from the name under
            // SchoolConnect. getUriForFile throws IllegalArgumentException unless a provider with
            // this authority covers that path.
            File file1 = new File(new File(Environment.getExternalStorageDirectory(), "/SchoolConnect/"), url);
            Uri fileUri = FileProvider.getUriForFile(ReportCardActivity.this, getApplicationContext().getPackageName() + ".fileprovider", file1);
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(fileUri, "application/pdf");
            pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The grant lets the receiving viewer read the content URI without holding storage
            // permission itself.
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pdfIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(pdfIntent);
        } else if (tempUrl.toString().contains(".ppt") || tempUrl.toString().contains(".pptx")) {
            intent.setDataAndType(file, "application/vnd.ms-powerpoint");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (tempUrl.toString().contains(".xls") || tempUrl.toString().contains(".xlsx")) {
            intent.setDataAndType(file, "application/vnd.ms-excel");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (tempUrl.toString().contains(".zip") || tempUrl.toString().contains(".rar")) {
            intent.setDataAndType(file, tempUrl.contains(".zip") ? "application/zip" : "application/x-rar-compressed");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (tempUrl.toString().contains(".rtf")) {
            intent.setDataAndType(file, "application/rtf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (tempUrl.toString().contains(".wav") || tempUrl.toString().contains(".mp3")
                || tempUrl.toString().contains(".arm")) {
            // WAV, MP3 and ARM names all get the same audio type.
            intent.setDataAndType(file, "audio/x-wav");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (tempUrl.toString().contains(".gif")) {
            intent.setDataAndType(file, "image/gif");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (tempUrl.toString().contains(".jpg") || tempUrl.toString().contains(".JPG")
                || tempUrl.toString().contains(".JPEG") || tempUrl.toString().contains(".jpeg") || tempUrl.toString().contains(".png")
                || tempUrl.toString().contains(".bmp")) {
            // Every image extension except GIF is given the JPEG type.
            intent.setDataAndType(file, "image/jpeg");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (tempUrl.toString().contains(".txt")) {
            intent.setDataAndType(file, "text/plain");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (tempUrl.toString().contains(".3gp") || tempUrl.toString().contains(".mpg")
                || tempUrl.toString().contains(".mpeg") || tempUrl.toString().contains(".mpe") || tempUrl.toString().contains(".mp4")
                || tempUrl.toString().contains(".avi") || tempUrl.toString().contains(".mp4") || tempUrl.toString().contains(".avi")) {
            intent.setDataAndType(file, "video/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            // The wildcard type lets the system offer any app that accepts the URI.
            intent.setDataAndType(file, "*/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Entry i of URL is paired with entry i of FileName. If URL is shorter, the exception is only
     * logged, the task never starts, and the dialog shown above stays open.
     */
    public void DownloadFile2(ArrayList<String> URL, ArrayList<String> FileName) {
        pDialog = new ProgressDialog(ReportCardActivity.this);
        pDialog.setMessage("Downloading file. Please wait...");
        pDialog.setIndeterminate(false);
        // The maximum of 100 matches the percentages published by the task.
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Cancelling closes only the dialog; the task keeps downloading and still opens the file
        // when it finishes.
        pDialog.setCancelable(true);
        pDialog.show();
        try {
            jsonArray2 = new JSONArray();
            for (int i = 0; i < FileName.size(); i++) {
                JSONObject jsonobject = new JSONObject();

                jsonobject.put("fileName", FileName.get(i).toString().trim());
                jsonobject.put("url", URL.get(i).toString());
                jsonArray2.put(jsonobject);
            }

            downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // The argument is ignored because doInBackground reads jsonArray2 instead, so the
            // array must be complete before this call.
            new DownloadFileFromURL2().execute("");
        } catch (Exception e) {
            Log.e("##exc11", e.toString());
        }
    }

    /**
     * Value holder stored as a download icon's tag and read back in myClick.
     */
    public class Download {
        public String url;
        public String fileName;
    }

    /**
     * fileName is written on the background thread and read in onPostExecute. AsyncTask makes
     * writes from doInBackground visible to onPostExecute.
     */
    class DownloadFileFromURL2 extends AsyncTask<String, String, String> {

        private String fileName = "";
        private Uri file_uri;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {

                int entryCount = jsonArray2.length();
                // Entries are handled one after another on the same thread, so progress restarts
                // from 0 for each file.
                for (int arrayIndex = 0; arrayIndex <= entryCount - 1; arrayIndex++) {
                    JSONObject jsonobject = jsonArray2.getJSONObject(arrayIndex);
                    fileName = jsonobject.getString("fileName");

                    File folder = new File(Environment.getExternalStorageDirectory() + "/SchoolConnect/");
                    File f = new File(folder, fileName);
                    if (!isInsideFolder(folder, f)) {
                        continue;
                    }
                    file_uri = Uri.fromFile(f);
                    // A file already present under its final name is kept and not fetched again.
                    if (f.exists()) {
                    } else {
                        // Only spaces are escaped; for example, "Term 1.pdf" becomes
                        // "Term%201.pdf", and other characters are passed unchanged.
                        URL urll = new URL(jsonobject.getString("url").replace(" ", "%20"));
                        URLConnection conection = urll.openConnection();
                        conection.connect();
                        int lenghtOfFile = conection.getContentLength();

                        // The body is read from the same connection into a ".part" file that is
                        // renamed only once complete; both streams close even when a read or
                        // write fails part way.
                        File part = new File(folder, fileName + ".part");
                        try (InputStream input = new BufferedInputStream(conection.getInputStream(), 8192);
                             OutputStream output = new FileOutputStream(part)) {
                            // The body is copied in 1024-byte chunks over an 8192-byte buffered
                            // stream.
                            byte data[] = new byte[1024];

                            long total = 0;
                            while ((count = input.read(data)) != -1) {
                                total += count;
                                // Progress percent is total * 100 / length, computed in long so large
                                // files do not overflow int; e.g. 512 of 2048 bytes gives 25.
                                // getContentLength returns -1 when the server sends no length, which
                                // makes the value negative, and 0 would throw ArithmeticException,
                                // which the outer catch swallows before the file gets its name.
                                publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                                output.write(data, 0, count);
                            }
                            output.flush();
                        }
                        part.renameTo(f);
                    }
                }
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            // Returns the name of the last entry processed, even if it was skipped or its download
            // failed; onPostExecute opens that file only if it is there.
            return fileName;
        }

        /**
         * Runs on the UI thread, so the dialog can be updated here; the string is the percent
         * built in doInBackground.
         */
        protected void onProgressUpdate(String... progress) {
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String albumCover) {
            pDialog.dismiss();
            File f1 = new File(Environment.getExternalStorageDirectory(), "/SchoolConnect/" + fileName.toString().trim());
            // A failed download leaves no file under its name: nothing is opened and the failure
            // is shown.
            if (!f1.exists()) {
                MDToast.makeText(ReportCardActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                return;
            }
            openURL(albumCover, Uri.fromFile(f1), "");
            Toast.makeText(ReportCardActivity.this, "All files download sucessfully.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * jsonArray2 is the handoff from DownloadFile2 to the task and is replaced on every download.
     */
    private JSONArray jsonArray, jsonArray2;
    DownloadManager downloadmanager;

    /**
     * Recreated by each DownloadFile2 call and dismissed by the task in onPostExecute.
     */
    private ProgressDialog pDialog;

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The appended
     * separator stops a sibling such as SchoolConnectX from passing. The folder itself fails
     * because its path lacks the trailing separator. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean checkWriteExternalPermission() {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        // checkCallingOrSelfPermission also accepts a permission held by an IPC caller, not only
        // by this app.
        int res = checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    private void getReportCards() {
        try {
            // Every exit path of the callback calls hideProgressDialog to close this dialog.
            showProgressDialog(false);
            ReportCardRequest request = new ReportCardRequest();
            request.instDbValue = userMaster.instDbValue;
            // The empty-string prefixes turn null fields into the text "null" instead of throwing;
            // instDbValue is passed as it is.
            request.pId = Functions.getPID("" + userMaster.pId);
            request.rollNo = "" + userMaster.rollNo;
            request.className = "" + userMaster.className;
            request.divName = "" + userMaster.divisionName;

            // enqueue returns at once, and Retrofit delivers the callbacks on the main thread, so
            // they can touch views directly.
            RestClient.get().getReportCards(request).enqueue(new Callback<ReportCardResponse>() {
                @Override
                public void onResponse(Call<ReportCardResponse> call, Response<ReportCardResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        // The status arrives as text and is compared without case; any other code
                        // shows the server's ResponseMsg.
                        if (response.body().ResponseCode.equalsIgnoreCase("200")) {
                            setupData(response.body().performanceCards);

                        } else {
                            MDToast.makeText(ReportCardActivity.this, response.body().ResponseMsg,
                                    Toast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }
                    } else {
                        MDToast.makeText(ReportCardActivity.this,
                                getString(R.string.err_something_went_wrong),
                                Toast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                    }
                }

                @Override
                public void onFailure(Call<ReportCardResponse> call, Throwable t) {
                    hideProgressDialog();
                    MDToast.makeText(ReportCardActivity.this, getString(R.string.err_something_went_wrong),
                            Toast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                }
            });
        } catch (Exception e) {
            // This catch covers only building and enqueueing the request; exceptions thrown later
            // inside the callbacks are not caught here.
            Log.e("EXC In Login", e.toString());
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        TfTextView toolbar_title = (TfTextView) toolbar.findViewById(R.id.txtTitleAppBar);
        toolbar_title.setTextSize(getResources().getDimension(R.dimen.padding_6));
        // A missing "childName" extra makes toUpperCase throw, which aborts onCreate.
        toolbar_title.setText("REPORT CARD OF " + getIntent().getStringExtra("childName").toUpperCase());

        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar is non-null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow closes this screen instead of navigating to a declared parent; super still
        // runs for any other item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
