/*
 * Shows a student's fee payment receipts. onCreate reads the user from a JSON intent extra, builds
 * the toolbar and views, and, when online, requests the receipt list. Each receipt becomes one
 * inflated row in a vertical container, and every row's download icon opens that receipt's URL
 * through an ACTION_VIEW intent. The class also contains an academic-year spinner loader, a dialog
 * that offers a local or online PDF viewer, and a batch downloader. The downloader saves files
 * under SchoolConnect on external storage and then opens the last file according to its extension.
 * The batch downloader and its AsyncTask share the jsonArray2 and pDialog fields, so DownloadFile2
 * must fill both before the task starts.
 */
package com.garritia.schoolconnect.fees;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.garritia.schoolconnect.BaseActivity;
import com.garritia.schoolconnect.R;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.GetAcademicYearRequest;
import com.garritia.schoolconnect.api.requestmodels.ReceiptsRequest;
import com.garritia.schoolconnect.api.responsepojos.GetAcademicResponse;
import com.garritia.schoolconnect.api.responsepojos.ReceiptMainResponse;
import com.garritia.schoolconnect.api.responsepojos.ReceiptObject;
import com.garritia.schoolconnect.api.responsepojos.UserMaster;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.helper.Functions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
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

public class ReceiptsActivity extends BaseActivity {
    UserMaster userMaster;
    Toolbar toolbar;
    Spinner spYear;
    ArrayAdapter<String> adapter;
    private ProgressDialog pDialog;
    /**
     * jsonArray2 holds the {fileName, url} objects built by DownloadFile2, and
     * DownloadFileFromURL2 reads them on its background thread.
     */
    private JSONArray jsonArray, jsonArray2;
    DownloadManager downloadmanager;
    /**
     * Container that setupReceiptsData empties and refills with one cell_receipts view per
     * receipt.
     */
    LinearLayout liMain;
    LayoutInflater mInflater;
    LinearLayout mainLinear;
    /**
     * Visible only while the latest receipt list is empty.
     */
    TfTextView txtNoDataFound;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipts);
        // Every request and the toolbar title read fields of userMaster, so the caller must put
        // the user JSON under "currentUserMaster". If the extra is missing, Gson returns null and
        // the first field read throws.
        userMaster = new Gson().fromJson(getIntent().getStringExtra("currentUserMaster"), UserMaster.class);
        initToolbar();
        // init must run before any response arrives, because setupReceiptsData uses mInflater,
        // liMain and txtNoDataFound.
        init();
        if (Functions.isConnected(ReceiptsActivity.this)) {
            // The first load passes null as the academic year.
            getReceipts(null);
        } else {
            // When offline, nothing is requested and nothing here retries later, so the list stays
            // empty.
            Functions.NoInternetToast(ReceiptsActivity.this);
        }

    }

    private void init() {
        mInflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        mInflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        liMain = (LinearLayout) findViewById(R.id.liMain);
        spYear = (Spinner) findViewById(R.id.spYear);
        TfTextView lblSelectAcademicYear = (TfTextView) findViewById(R.id.lblSelectAcademicYear);
        txtNoDataFound = findViewById(R.id.txtNoDataFound);
        // The spinner and its label start hidden, so the receipts appear without any year picker.
        spYear.setVisibility(View.GONE);
        lblSelectAcademicYear.setVisibility(View.GONE);
    }

    /**
     * Requests the academic-year list and binds it to spYear. Every selection, including the one a
     * Spinner typically reports for its first item once the adapter is set, reloads the receipts
     * with that year's text.
     */
    private void getAcademicYear() {
        try {
            showProgressDialog(false);
            GetAcademicYearRequest request = new GetAcademicYearRequest();
            // Concatenating with "" turns a null field into the text "null" rather than sending
            // null.
            request.feesDbName = "" + userMaster.feesDbName;
            request.pId = Functions.getPID("" + userMaster.pId);
            Call<GetAcademicResponse> call = RestClient.get().getAcademicYear(request);

            call.enqueue(new Callback<GetAcademicResponse>() {
                @Override
                public void onResponse(Call<GetAcademicResponse> call, final Response<GetAcademicResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        // Only the code "200" fills the spinner. Any other code closes the dialog
                        // and shows nothing.
                        if (response != null && response.body().ResponseCode.equalsIgnoreCase("200")) {
                            // A missing list and an empty list both end in the same "No Data
                            // Found!" toast.
                            if (response.body().acedemicYearList == null)
                                MDToast.makeText(ReceiptsActivity.this, "No Data Found!", MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                            else if (response.body().acedemicYearList.size() > 0) {
                                // The adapter is kept in a field because the selection listener
                                // reads the chosen year text through it.
                                adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, response.body().acedemicYearList);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spYear.setAdapter(adapter);
                                spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        String selectedItem = adapter.getItem(position).toString();
                                        getReceipts(selectedItem);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                            } else
                                MDToast.makeText(ReceiptsActivity.this, "No Data Found!", MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();

                        }
                    } else
                        MDToast.makeText(ReceiptsActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();

                }

                @Override
                public void onFailure(Call<GetAcademicResponse> call, Throwable t) {
                    hideProgressDialog();
                    MDToast.makeText(ReceiptsActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                }
            });

        } catch (Exception e) {
            // An exception raised while the request is built or enqueued is only logged here.
            Log.e("EXC In Login", e.toString());
        }

    }

    /**
     * Sends the fees database name, the pId normalised by Functions.getPID, and the SSO name and
     * password. On code "200", the body's receiptList goes to setupReceiptsData. A non-200 body
     * leaves the current rows untouched and shows no message. A missing body or a network failure
     * shows the generic error toast.
     */
    private void getReceipts(String academicYear) {
        try {
            showProgressDialog(false);
            ReceiptsRequest request = new ReceiptsRequest();
            request.feesDbName = userMaster.feesDbName;
            request.pId = Functions.getPID(userMaster.pId);
            request.ssoName = userMaster.ssoName;
            request.ssoPass = userMaster.ssoPass;
            Call<ReceiptMainResponse> call = RestClient.get().getPaymentReceipts(request);
            call.enqueue(new Callback<ReceiptMainResponse>() {
                @Override
                public void onResponse(Call<ReceiptMainResponse> call, final Response<ReceiptMainResponse> response) {
                    // Each callback path calls hideProgressDialog first, so the dialog shown above
                    // closes whatever the outcome.
                    hideProgressDialog();
                    if (response.body() != null) {
                        if (response.body().ResponseCode.equalsIgnoreCase("200")) {
                            // setupReceiptsData calls size() on this list, so a "200" response is
                            // expected to carry a receiptList.
                            setupReceiptsData(response.body().receiptList);
                        }
                    } else
                        MDToast.makeText(ReceiptsActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();

                }

                @Override
                public void onFailure(Call<ReceiptMainResponse> call, Throwable t) {
                    hideProgressDialog();
                    MDToast.makeText(ReceiptsActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
        }
    }

    /**
     * Rebuilds the visible list from scratch. For example, three receipts produce three rows, each
     * showing the rupee symbol and amount, the receipt number, the fee date and the academic year.
     * An empty list shows txtNoDataFound and leaves liMain with no rows.
     */
    private void setupReceiptsData(final ArrayList<ReceiptObject> receiptObjects) {
        if (receiptObjects.size() == 0)
            txtNoDataFound.setVisibility(View.VISIBLE);
        else
            txtNoDataFound.setVisibility(View.GONE);
        // Clearing first makes a reload replace the old rows instead of appending to them.
        liMain.removeAllViews();
        for (int i = 0; i < receiptObjects.size(); i++) {
            View receiptsView = mInflater.inflate(R.layout.cell_receipts, null);
            TfTextView txtAmount = (TfTextView) receiptsView.findViewById(R.id.txtAmount);
            TfTextView txtreceiptNo = (TfTextView) receiptsView.findViewById(R.id.txtreceiptNo);
            TfTextView txtfeesDate = (TfTextView) receiptsView.findViewById(R.id.txtfeesDate);
            TfTextView txtfeesYear = (TfTextView) receiptsView.findViewById(R.id.txtfeesYear);
            ImageView imgDownload = (ImageView) receiptsView.findViewById(R.id.imgDownload);
            txtAmount.setText(getResources().getString(R.string.rupees) + " " + receiptObjects.get(i).amountPaid);
            txtreceiptNo.setText("Receipt No. : " + receiptObjects.get(i).receiptNo);
            txtfeesDate.setText("Fees Date : " + receiptObjects.get(i).feesDate);
            txtfeesYear.setText("Academic Year : " + receiptObjects.get(i).academicYear);
            // The URL is stored as a tag keyed by R.id.download_url, so one shared listener can
            // serve every row and still know which receipt was tapped.
            imgDownload.setTag(R.id.download_url, receiptObjects.get(i).receiptURL);
            imgDownload.setOnClickListener(downloadClick);
            liMain.addView(receiptsView);
        }
    }

    /**
     * Reads the URL tag of the tapped icon and lets whichever app handles ACTION_VIEW for that URL
     * fetch and show it. The connectivity check runs on every tap, not once per list.
     */
    View.OnClickListener downloadClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Functions.isConnected(ReceiptsActivity.this)) {
                String url = (String) view.getTag(R.id.download_url);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ReceiptsActivity.this.startActivity(i);
            } else {
                Functions.NoInternetToast(ReceiptsActivity.this);
            }
        }
    };

    /**
     * Offers two ways to open a PDF. The tapped row is identified by its text, so the strings
     * added to veiwAdapter and the string compared in the click handler must stay identical.
     */
    void showPDFPopup(String path, final Uri file_uri, final String url) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Open With");

        final ArrayAdapter<String> veiwAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1);
        veiwAdapter.add("Default PDF Viewer");
        veiwAdapter.add("Online PDF Viewer");
        alertDialog.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setAdapter(veiwAdapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                String choice = veiwAdapter.getItem(which);
                dialog.dismiss();
                // Any row other than the default-viewer text falls through to the online branch.
                if (choice.equalsIgnoreCase("Default PDF Viewer")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The local choice opens file_uri as a PDF and does not need a connection.
                    intent.setDataAndType(file_uri, "application/pdf");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                } else {
                    if (Functions.isConnected(ReceiptsActivity.this)) {
                        // The online choice hands the remote URL to the Google Docs viewer as its
                        // url parameter, appended as it is, so it needs the connectivity check
                        // above.
                        String viewerUrl = "https://docs.google.com/viewer?url=" + url;
                        Log.e("kk url =", "" + viewerUrl);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(viewerUrl));
                        // Wrapping the intent in a chooser lets the user pick the browser each
                        // time.
                        Intent intent = Intent.createChooser(i, "Open With");
                        startActivity(intent);
                    } else {
                        Functions.NoInternetToast(ReceiptsActivity.this);
                    }
                }

            }
        });
        alertDialog.show();
    }

    /**
     * Picks a MIME type by testing whether the lowercased file name contains an extension, and the
     * first matching branch wins, so order matters. For example, "fees.docx" contains ".doc" and
     * opens as msword, "sheet.xlsx" matches ".xls", and "a.pdf.txt" reaches the PDF branch before
     * the ".txt" test.
     */
    public void openURL(String fileName, Uri file_uri, String urlnew) {
        // Lowercasing makes the tests case-insensitive: "Fee.PDF" becomes "fee.pdf" and takes the
        // PDF branch.
        String path = fileName.toLowerCase();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (path.toString().contains(".doc") || path.toString().contains(".docx")) {
            // Word document
            intent.setDataAndType(file_uri, "application/msword");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (path.toString().contains(".pdf")) {
            Log.e("devlog", "" + file_uri.toString());
            Log.e("devlog2", "" + path.toString());
            // The PDF branch does not use file_uri. It rebuilds the file from external storage,
            // the SchoolConnect folder and the name as saved.
            File file = new File(new File(Environment.getExternalStorageDirectory(), "/SchoolConnect/"), fileName);
            // FileProvider.getUriForFile turns the file into a content URI under the authority
            // packageName + ".fileprovider". It throws if no provider with that authority covers
            // this folder.
            Uri uriPath = FileProvider.getUriForFile(this,getApplicationContext().getPackageName() + ".fileprovider",file);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uriPath, "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the receiving viewer open the content URI, which it could not
            // read otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(intent);
            // PDF file
        } else if (path.toString().contains(".ppt") || path.toString().contains(".pptx")) {
            // Powerpoint file
            intent.setDataAndType(file_uri, "application/vnd.ms-powerpoint");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (path.toString().contains(".xls") || path.toString().contains(".xlsx")) {
            // Excel file
            intent.setDataAndType(file_uri, "application/vnd.ms-excel");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (path.toString().contains(".zip") || path.toString().contains(".rar")) {
            // Archive file
            intent.setDataAndType(file_uri, path.contains(".zip") ? "application/zip" : "application/x-rar-compressed");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (path.toString().contains(".rtf")) {
            // RTF file
            intent.setDataAndType(file_uri, "application/rtf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (path.toString().contains(".wav") || path.toString().contains(".mp3") || path.toString().contains(".arm")) {
            intent.setDataAndType(file_uri, "audio/x-wav");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // WAV audio file
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (path.toString().contains(".gif")) {
            // GIF file
            intent.setDataAndType(file_uri, "image/gif");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (path.toString().contains(".jpg") || path.toString().contains(".JPG") || path.toString().contains(".JPEG") || path.toString().contains(".jpeg") || path.toString().contains(".png") || path.toString().contains(".bmp")) {
            // JPG file
            intent.setDataAndType(file_uri, "image/jpeg");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (path.toString().contains(".txt")) {
            // Text file
            intent.setDataAndType(file_uri, "text/plain");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (path.toString().contains(".3gp") || path.toString().contains(".mpg") || path.toString().contains(".mpeg") || path.toString().contains(".mpe") || path.toString().contains(".mp4") || path.toString().contains(".avi")) {
            // Video files
            intent.setDataAndType(file_uri, "video/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            intent.setDataAndType(file_uri, "*/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Pairs url.get(i) with filename.get(i) by index and loops over filename's size, so url needs
     * at least as many entries. If it has fewer, the exception is logged and the task never
     * starts, while the progress dialog stays shown. The horizontal dialog runs from 0 to 100 and
     * is updated by the task's percentages.
     */
    public void DownloadFile2(ArrayList<String> url, ArrayList<String> filename) {

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Downloading file. Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(true);
        pDialog.show();
        try {
            // The array is rebuilt on every call, so each batch holds only the files passed in
            // this call.
            jsonArray2 = new JSONArray();
            for (int i = 0; i < filename.size(); i++) {
                JSONObject jsonObj = new JSONObject();
                // Names are trimmed so surrounding spaces do not become part of the saved file
                // name.
                jsonObj.put("fileName", filename.get(i).toString().trim());
                jsonObj.put("url", url.get(i).toString());
                jsonArray2.put(jsonObj);
            }
            downloadmanager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
            // The "" argument is not read; the task takes its work from jsonArray2.
            new DownloadFileFromURL2().execute("");
        } catch (Exception e) {
            Log.e("##exc11", e.toString());
        }
    }

    /**
     * Downloads the entries one after another on a background thread, reports each file's
     * percentage to pDialog, and after the last entry opens that last file.
     */
    class DownloadFileFromURL2 extends AsyncTask<String, String, String> {
        /**
         * After the loop, fileName holds the last entry's name, and onPostExecute opens that file.
         */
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
                int len = jsonArray2.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = jsonArray2.getJSONObject(i);
                    fileName = jsonObject.getString("fileName");
                    // Files are written directly into SchoolConnect under the external storage
                    // root. Nothing here creates that folder, so it must already exist, or
                    // FileOutputStream throws and the loop stops.
                    File file = new File(Environment.getExternalStorageDirectory() + "/SchoolConnect/", fileName);
                    file_uri = Uri.fromFile(file);

                    // Only download files that are not already stored locally; a download takes the
                    // file's name only once complete, so an interrupted one is fetched again.
                    if (!file.exists()) {
                        // Only spaces are percent-encoded, to %20; every other character in the
                        // URL is passed on unchanged.
                        URL url = new URL(jsonObject.getString("url").replace(" ", "%20"));
                        URLConnection connection = url.openConnection();
                        connection.connect();
                        int lenghtOfFile = connection.getContentLength();
                        // The body is read from the same connection into a ".part" file; both
                        // streams close even when a read or write fails part way.
                        File part = new File(Environment.getExternalStorageDirectory() + "/SchoolConnect/", fileName + ".part");
                        try (InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                             OutputStream output = new FileOutputStream(part)) {
                            byte data[] = new byte[1024];
                            long total = 0;
                            while ((count = input.read(data)) != -1) {
                                total += count;
                                // The percentage is computed in long because total is a long, so large
                                // files do not overflow. For example, 50000 bytes of a 200000-byte
                                // file gives 50000*100/200000 = 25.
                                publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                                output.write(data, 0, count);
                            }
                            output.flush();
                        }
                        part.renameTo(file);
                    }
                }
            } catch (Exception e) {
                // The first exception ends the whole batch, and the remaining entries are not
                // attempted.
                Log.e("Error: ", e.getMessage());
            }
            // The return value reaches onPostExecute as file_path.
            return fileName;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // The percentage travels as a String through publishProgress and is parsed back to an
            // int here.
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_path) {

            pDialog.dismiss();
            File f = new File(Environment.getExternalStorageDirectory(), "/SchoolConnect/" + fileName.toString().trim());
            // A failed download leaves no file under its name: nothing is opened and the failure
            // is shown.
            if (!f.exists()) {
                MDToast.makeText(ReceiptsActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                return;
            }
            openURL(file_path, Uri.fromFile(f), "");
            Toast.makeText(ReceiptsActivity.this, "All files download sucessfully.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Pairs a download URL with the name to save it under.
     */
    public class Download {
        public String url;
        public String fileName;
    }

    /**
     * Returns true only when the WRITE_EXTERNAL_STORAGE permission check reports
     * PERMISSION_GRANTED for the calling process or this app.
     */
    private boolean checkWriteExternalPermission() {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        int res = checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // The Toolbar's own title is cleared so that only the custom txtTitleAppBar text shows.
        toolbar.setTitle("");
        TfTextView tvToolBarTitle = toolbar.findViewById(R.id.txtTitleAppBar);
        float pixels = getResources().getDimension(R.dimen.padding_6);
        // getDimension returns a pixel value, and that value is passed to setTextSize as it is.
        tvToolBarTitle.setTextSize(pixels);
        tvToolBarTitle.setText("Receipts : " + userMaster.studentName);
        setSupportActionBar(toolbar);
        // The up arrow this enables is handled by the android.R.id.home case in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes the activity. With no break, control still reaches the super call,
            // which decides the returned value.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
