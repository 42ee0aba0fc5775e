/*
 * Lets a student attach up to five images (ten for an exam paper) from the camera or gallery,
 * preview and remove them, and hand the list to FileUploadService for a background upload.
 * onCreate reads the submission ids from the launching intent and picks the limit and labels by
 * classWorkType; init then wires the click handlers. Each accepted image is written as a JPEG
 * under the app's files directory and recorded in two parallel lists: SUBMIT_HOMEWORK_FILES holds
 * names and SUBMIT_HOMEWORK_FILES_BITMAP holds thumbnails, and setupImageLayout redraws both from
 * scratch after every change. Exam papers upload only after getServerTime confirms the server
 * clock lies inside the exam window. The underlined link shows either the exam result or earlier
 * uploads, both fetched from the REST API.
 */
package com.garritia.schoolconnect;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.ablanco.imageprovider.ImageProvider;
import com.ablanco.imageprovider.ImageSource;
import com.anggrayudi.storage.SimpleStorageHelper;
import com.anggrayudi.storage.file.DocumentFileUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.SubmitHomeWorkFiles;
import com.garritia.schoolconnect.api.requestmodels.ViewExamMarkRequest;
import com.garritia.schoolconnect.api.requestmodels.ViewSubmissionRequest;
import com.garritia.schoolconnect.api.responsepojos.FileUploadResponse;
import com.garritia.schoolconnect.api.responsepojos.GetServerTimeResponse;
import com.garritia.schoolconnect.api.responsepojos.ViewMarksMainObject;
import com.garritia.schoolconnect.api.responsepojos.ViewSubmissionMainObject;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.helper.Functions;

import droidninja.filepicker.FilePickerBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the pending attachments for one classwork or exam submission. The two public lists must
 * stay the same length and index-aligned, because rows, removal and thumbnails all address them by
 * the same position.
 */
public class SubmitClassWorkActivity extends BaseActivity implements SimpleStorageHelper.OnFileReceived {

    /**
     * Request code that onActivityResult accepts for a multi-image result carrying "image_uris".
     * Results with any other request code than this and PICK_FILE_REQUEST only reach the superclass.
     */
    private static final int INTENT_REQUEST_GET_IMAGES = 13;
    Toolbar toolbar;
    LinearLayout liFile, liGallery, liDocuments, liCamera;
    TfTextView txtSubmit, txtViewFiles, txtLabel;
    /**
     * Cap on attachments, set in onCreate to 10 for exam papers and 5 otherwise. It is checked
     * before a picker opens and again when an image comes back.
     */
    int MAX_UPLOAD = 5;
    /**
     * PID is trimmed in onCreate to the part before '#'. All three ids are copied into generated
     * file names, API requests and service extras.
     */
    String PID, CLASSWORKTRANSID, INSTA_DB_VALUE;
    String CLASS_WORK_TYPE = "";
    ImageProvider imageProvider;
    String base64Image = "";
    LayoutInflater mInflater;
    int PICK_FILE_REQUEST = 987;
    int PICK_IMAGE_REQUEST = 986;

    /**
     * Metadata per attachment. For camera and gallery images, fileName names the JPEG saved under
     * filesDir/SchoolConnect.
     */
    public ArrayList<SubmitHomeWorkFiles> SUBMIT_HOMEWORK_FILES = new ArrayList<>();
    /**
     * Thumbnail source for setupImageLayout; entry i belongs to entry i of SUBMIT_HOMEWORK_FILES.
     */
    public ArrayList<Bitmap> SUBMIT_HOMEWORK_FILES_BITMAP = new ArrayList<>();
    /**
     * Rebuilt on each getSubmittedFiles response from the server's list, then flattened into one
     * string for ImageSliderActivity.
     */
    public ArrayList<SubmitHomeWorkFiles> VIEW_HOMEWORK_FILES = new ArrayList<>();
    private SimpleStorageHelper simpleStorage;

    //Exam Paper
    String examStartDate, examStartTimeHour, examStartTimeMinute, examEndDate, examEndTimeHour, examEndTimeMinute, examMaxMarks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_class_work);
        // The helper is created before any UI setup because onRequestPermissionsResult forwards
        // every result to it.
        simpleStorage = new SimpleStorageHelper(this);
        // The selection callback only logs the absolute path of the first chosen document and adds
        // nothing to the attachment lists. Returning null satisfies the Kotlin Unit return type of
        // the listener.
        simpleStorage.setOnFileSelected((requestCode, list) -> {

            DocumentFileUtils.getFullName(list.get(0));
            Objects.toString(list.get(0).getUri());

            Log.e("path-->", DocumentFileUtils.getAbsolutePath(list.get(0), this) + "");


            return null;
        });
        // Both lists are reset together so the activity starts with no attachments and aligned
        // indexes.
        SUBMIT_HOMEWORK_FILES = new ArrayList<>();

        SUBMIT_HOMEWORK_FILES_BITMAP = new ArrayList<>();
        PID = getIntent().getStringExtra("pId");
        CLASSWORKTRANSID = getIntent().getStringExtra("classWorkTransId");
        // This extra must be present, because it is compared with equalsIgnoreCase right away; a
        // missing value ends onCreate with a NullPointerException.
        CLASS_WORK_TYPE = getIntent().getStringExtra("classWorkType");
        INSTA_DB_VALUE = getIntent().getStringExtra("instaDbValue");
        TfTextView txtLabelTop = findViewById(R.id.txtLabelTop);
        // The check ignores case, so "Exam Paper" also selects the exam branch, its ten-file limit
        // and the result link.
        if (CLASS_WORK_TYPE.equalsIgnoreCase("EXAM PAPER")) {
            examStartDate = getIntent().getStringExtra("examStartDate");
            examStartTimeHour = getIntent().getStringExtra("examStartTimeHour");
            examStartTimeMinute = getIntent().getStringExtra("examStartTimeMinute");
            examEndDate = getIntent().getStringExtra("examEndDate");
            examEndTimeHour = getIntent().getStringExtra("examEndTimeHour");
            examEndTimeMinute = getIntent().getStringExtra("examEndTimeMinute");
            examMaxMarks = getIntent().getStringExtra("examMaxMarks");
            initToolbar("SUBMIT EXAM PAPER");
            MAX_UPLOAD = 10;
            txtLabelTop.setText("Attach Document From\n(Maximum 10 documents)");


        } else {
            initToolbar("SUBMIT CLASSWORK");
            MAX_UPLOAD = 5;
            txtLabelTop.setText("Attach Document From\n(Maximum 5 documents)");
        }

        // The passed id carries a "#"-separated suffix; keep only the part before it
        PID = PID.substring(0, PID.indexOf("#"));


        // init runs after the type and limit are set because it chooses the link text and click
        // handler from CLASS_WORK_TYPE.
        init();
        checkPermissionNormal();

    }

    /**
     * Asks for storage and camera access at each launch with request code 1; the user's answer
     * arrives in onRequestPermissionsResult.
     */
    private void checkPermissionNormal() {
        ActivityCompat.requestPermissions(SubmitClassWorkActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                1);

    }

    /**
     * Rebuilds every attachment row from the two parallel lists, drawing the bitmap at index i as
     * the thumbnail beside the file name at the same index. Because all rows are recreated each
     * time, the positions captured by the remove buttons always match the current lists.
     */
    private void setupImageLayout() {
        liDocuments.removeAllViews();
        for (int i = 0; i < SUBMIT_HOMEWORK_FILES.size(); i++) {
            View childLayout = mInflater.inflate(R.layout.item_submit_classwork_document, null);

            TfTextView txtFileName = childLayout.findViewById(R.id.txtFileName);
            ImageView imgRemove = childLayout.findViewById(R.id.imgRemove);
            ImageView imgThumb = childLayout.findViewById(R.id.imgThumb);
            // Glide loads the in-memory bitmap, so thumbnails come from
            // SUBMIT_HOMEWORK_FILES_BITMAP rather than from the saved JPEG.
            Glide.with(this).asBitmap().load(SUBMIT_HOMEWORK_FILES_BITMAP.get(i)).into(imgThumb);
            txtFileName.setText(SUBMIT_HOMEWORK_FILES.get(i).fileName);
            // POS is the row's index when it was built. It stays correct only until the lists
            // change, which is why every change ends in a full rebuild.
            final int POS = i;
            imgRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SubmitClassWorkActivity.this);
                    builder.setMessage("Do you wish to remove?")
                            .setCancelable(true);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Both lists drop the same index so they stay aligned. Removing the
                            // middle entry of [a,b,c] leaves [a,c] with c now at index 1, and the
                            // following redraw rebinds c's button to 1; without the redraw it
                            // would still remove index 2.
                            SUBMIT_HOMEWORK_FILES.remove(POS);
                            SUBMIT_HOMEWORK_FILES_BITMAP.remove(POS);

                            setupImageLayout();


                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });


                    final AlertDialog alert = builder.create();

                    alert.setCanceledOnTouchOutside(true);
                    alert.setCancelable(true);

                    alert.show();
                }
            });


            liDocuments.addView(childLayout);
        }
    }

    /**
     * Binds the views, sets the link and submit handlers according to CLASS_WORK_TYPE, and guards
     * the camera and gallery buttons with MAX_UPLOAD. The inflater and ImageProvider created here
     * are used later by setupImageLayout and showImageAndGallery.
     */
    private void init() {
        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageProvider = new ImageProvider(this);
        liFile = findViewById(R.id.liFile);
        liGallery = findViewById(R.id.liGallery);
        liCamera = findViewById(R.id.liCamera);
        liDocuments = findViewById(R.id.liDocuments);
        txtSubmit = findViewById(R.id.txtSubmit);
        txtViewFiles = findViewById(R.id.txtViewFiles);
        txtLabel = findViewById(R.id.txtLabel);
        // The attachments label stays hidden until the first image is accepted.
        txtLabel.setVisibility(View.GONE);
        // For exam papers the underlined link looks up the result through getResult; for other
        // work it lists earlier uploads through getSubmittedFiles. Both paths check connectivity
        // first.
        if (CLASS_WORK_TYPE.equalsIgnoreCase("EXAM PAPER")) {
            SpannableString content = new SpannableString("CLICK TO VIEW RESULT");
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            txtViewFiles.setText(content);

            txtViewFiles.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Functions.isConnected(SubmitClassWorkActivity.this)) {
                        getResult();

                    } else {
                        Functions.NoInternetToast(SubmitClassWorkActivity.this);
                    }

                }
            });

        } else {
            SpannableString content = new SpannableString("CLICK TO VIEW PREVIOUS UPLOADED FILES");
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            txtViewFiles.setText(content);
            txtViewFiles.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Functions.isConnected(SubmitClassWorkActivity.this)) {
                        getSubmittedFiles();
                    } else {
                        Functions.NoInternetToast(SubmitClassWorkActivity.this);
                    }
                }
            });


        }
        // Submission needs a connection and at least one attachment before the confirmation dialog
        // opens.
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Functions.isConnected(SubmitClassWorkActivity.this)) {

                    if (SUBMIT_HOMEWORK_FILES.size() == 0) {
                        MDToast.makeText(SubmitClassWorkActivity.this, "Please attach documents", 2)
                                .show();
                    } else {
                        confirmSubmission();

                    }
                } else {
                    Functions.NoInternetToast(SubmitClassWorkActivity.this);
                }

            }
        });


        liCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit is checked before the camera opens, and the image callback checks it
                // again. With MAX_UPLOAD 5 and five files listed, only the toast appears.
                if (SUBMIT_HOMEWORK_FILES.size() >= MAX_UPLOAD) {
                    MDToast.makeText(SubmitClassWorkActivity.this, "You can upload maximum " + MAX_UPLOAD + " files", 3).show();
                } else {
                    showImageAndGallery(true);
                }
            }
        });

        liGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SUBMIT_HOMEWORK_FILES.size() >= MAX_UPLOAD) {
                    MDToast.makeText(SubmitClassWorkActivity.this, "You can upload maximum " + MAX_UPLOAD + " files", 3).show();
                } else {
                    showImageAndGallery(false);
                }
            }
        });

        // Opens a document picker limited to one file that reports back under PICK_FILE_REQUEST
        // (987). Unlike the camera and gallery buttons, it has no MAX_UPLOAD check in front of it.
        liFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilePickerBuilder.getInstance().setMaxCount(1).pickFile(SubmitClassWorkActivity.this, PICK_FILE_REQUEST);
            }
        });

    }

    /**
     * Asks for confirmation, then takes one of two paths. Exam papers wait for getServerTime to
     * check the exam window before uploading, while other work starts FileUploadService at once.
     * In both cases the service does the upload and the activity only shows the waiting alert.
     */
    private void confirmSubmission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SubmitClassWorkActivity.this);
        builder.setMessage("Do you wish to Submit ?  Previous files ( IF ANY) will be overwritten with new files.")
                .setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();
                if (CLASS_WORK_TYPE.equalsIgnoreCase("EXAM PAPER")) {
                    // The confirmation dialog has already closed by the time the server time
                    // arrives, so the waiting alert comes from the network callback.
                    getServerTime();
                } else {
                    // Prefixing "" turns a null field into the text "null" rather than a null
                    // extra, so the service always receives a string for each id.
                    Intent intent = new Intent(SubmitClassWorkActivity.this, FileUploadService.class);
                    intent.putExtra("instDbValue", "" + INSTA_DB_VALUE);
                    intent.putExtra("pid", "" + PID);
                    intent.putExtra("CLASSWORKTRANSID", "" + CLASSWORKTRANSID);
                    for (int i = 0; i < SUBMIT_HOMEWORK_FILES.size(); i++) {
                        Log.e("file name", "file name: " + SUBMIT_HOMEWORK_FILES.get(i).fileName);
                    }
                    Bundle args = new Bundle();
                    // The list travels as a Serializable inside a Bundle, so the service gets the
                    // name and file entries but none of the bitmaps.
                    args.putSerializable("ARRAYLIST", SUBMIT_HOMEWORK_FILES);
                    intent.putExtra("BUNDLE", args);
                    // The service runs on its own after this activity is closed by
                    // showSuccesfullAlert.
                    ContextCompat.startForegroundService(SubmitClassWorkActivity.this, intent);
                    showSuccesfullAlert();
                }


            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });


        final AlertDialog alert = builder.create();

        alert.setCanceledOnTouchOutside(true);
        alert.setCancelable(true);

        alert.show();
    }

    /**
     * The second setMessage replaces the first text, so only the "Please wait" message appears.
     * The dialog closes only through OK, which finishes the activity while the started service
     * runs on its own.
     */
    private void showSuccesfullAlert() {
        new AlertDialog.Builder(SubmitClassWorkActivity.this).setMessage("File(s) uploading...")
                .setMessage("Please wait while file(s) getting uploaded in background, it may take few minute(s).")
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> {
                    dialog.dismiss();
                    finish();

                })
                .show();

    }

    /**
     * Gets one image from the camera or gallery through ImageProvider. In the callback it saves
     * the image as a JPEG at quality 50 under filesDir/SchoolConnect, appends it to both lists and
     * redraws. The two branches differ only in the source, the null-bitmap toast for the gallery
     * and the log tag.
     */
    private void showImageAndGallery(boolean isCamera) {
        if (isCamera) {
            imageProvider.getImage(ImageSource.CAMERA, new Function1<Bitmap, Unit>() {
                @Override
                public Unit invoke(Bitmap bitmap) {
                    if (bitmap != null) {
                        // mkdir returns false when the folder already exists, so "not created" is
                        // printed on every pick after the first; the save below only needs the
                        // folder to exist.
                        File file = new File(getApplicationContext().getFilesDir(), "SchoolConnect");
                        try {
                            if (file.mkdir()) {
                                System.out.println("Directory created");
                            } else {
                                System.out.println("Directory is not created");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The integer division happens before widening to double, so the value
                        // counts whole units of ten million bytes. A 4000x3000 ARGB_8888 bitmap
                        // has 48,000,000 bytes and gives 4.0, so the check passes for any bitmap
                        // under 500,000,000 bytes in memory.
                        double size = (bitmap.getByteCount()) / 10000000L;
                        Log.e("size", "" + size);
                        if (size < 50) {
                            // Checked again because the list may have reached MAX_UPLOAD after the
                            // picker was opened.
                            if (SUBMIT_HOMEWORK_FILES.size() >= MAX_UPLOAD) {
                                MDToast.makeText(SubmitClassWorkActivity.this, "You can upload maximum " + MAX_UPLOAD + " files", 3).show();

                            } else {

                                // The index prefix is the list size before adding, so names take
                                // the form "<instaDbValue>_<pid>_<transId>_<n>HW_<millis>1.jpeg".
                                // With ids db1, P12 and T7 and two files already listed, the
                                // middle part is "_2HW_".
                                String HW = SUBMIT_HOMEWORK_FILES.size() + "HW";

                                String fileName = INSTA_DB_VALUE + "_" + PID + "_" + CLASSWORKTRANSID + "_" + HW + "_" + System.currentTimeMillis() + "1.jpeg";
                                File imageFile = new File(getApplicationContext().getFilesDir(), "SchoolConnect/" + fileName);


                                SubmitHomeWorkFiles homeWorkFiles = new SubmitHomeWorkFiles();

                                // try-with-resources closes the stream even when compress fails.
                                // fileName and file are assigned only when no IOException is
                                // thrown; otherwise no entry is added.
                                try (FileOutputStream out = new FileOutputStream(imageFile)) {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);

                                    homeWorkFiles.fileName = fileName;
                                    homeWorkFiles.file = "" + "";
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Log.e("ex unable create file0", e.toString() + "");
                                    return null;
                                }


                                txtLabel.setVisibility(View.VISIBLE);
                                SUBMIT_HOMEWORK_FILES.add(homeWorkFiles);
                                SUBMIT_HOMEWORK_FILES_BITMAP.add(bitmap);


                                setupImageLayout();

                            }
                        } else {
                            MDToast.makeText(SubmitClassWorkActivity.this, "Please select less then 50MB File", Toast.LENGTH_SHORT, MDToast.TYPE_ERROR).show();
                        }
                    }
                    return null;
                }
            });
        } else {
            imageProvider.getImage(ImageSource.GALLERY, new Function1<Bitmap, Unit>() {
                @Override
                public Unit invoke(Bitmap bitmap) {
                    // A null bitmap from the gallery shows a toast; the camera branch ignores a
                    // null bitmap without any message.
                    if (bitmap == null) {
                        MDToast.makeText(SubmitClassWorkActivity.this, "Invalid image, Please select different image!", Toast.LENGTH_SHORT, MDToast.TYPE_ERROR).show();
                    }
                    if (bitmap != null) {
                        File file = new File(getApplicationContext().getFilesDir(), "SchoolConnect");
                        try {
                            if (file.mkdir()) {
                                System.out.println("Directory created");
                            } else {
                                System.out.println("Directory is not created");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Uses the same ten-million-byte units as the camera branch; a value of 50
                        // or more rejects the image.
                        double size = (bitmap.getByteCount()) / 10000000L;
                        Log.e("size", "" + size);
                        if (size < 50) {
                            if (SUBMIT_HOMEWORK_FILES.size() >= MAX_UPLOAD) {
                                MDToast.makeText(SubmitClassWorkActivity.this, "You can upload maximum " + MAX_UPLOAD + " files", 3).show();

                            } else {

                                // Uses the same naming as the camera branch, so gallery and camera
                                // files share one index sequence.
                                String HW = SUBMIT_HOMEWORK_FILES.size() + "HW";

                                String fileName = INSTA_DB_VALUE + "_" + PID + "_" + CLASSWORKTRANSID + "_" + HW + "_" + System.currentTimeMillis() + "1.jpeg";
                                File imageFile = new File(getApplicationContext().getFilesDir(), "SchoolConnect/" + fileName);


                                SubmitHomeWorkFiles homeWorkFiles = new SubmitHomeWorkFiles();

                                try (FileOutputStream out = new FileOutputStream(imageFile)) {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);

                                    homeWorkFiles.fileName = fileName;
                                    homeWorkFiles.file = "" + "";
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Log.e("ex unable create file00", e.toString() + "");
                                    return null;
                                }


                                txtLabel.setVisibility(View.VISIBLE);
                                SUBMIT_HOMEWORK_FILES.add(homeWorkFiles);
                                SUBMIT_HOMEWORK_FILES_BITMAP.add(bitmap);


                                setupImageLayout();

                            }
                        } else {
                            MDToast.makeText(SubmitClassWorkActivity.this, "Please select less then 50MB File", Toast.LENGTH_SHORT, MDToast.TYPE_ERROR).show();
                        }
                    }
                    return null;
                }
            });
        }
    }

    @Override
    public void onFileReceived(List<? extends DocumentFile> list) {

    }

    /**
     * Handles the multi-image result, which needs code 13, RESULT_OK and non-null data. Each
     * URI in "image_uris" becomes a bitmap through Functions.compressImage2 and, while the list is
     * under MAX_UPLOAD, is recorded with a timestamp name and the URI string in its file field.
     * Each image beyond the limit raises its own toast and is skipped. A document picked under
     * PICK_FILE_REQUEST is copied under filesDir/SchoolConnect, where FileUploadService reads
     * every attachment, and listed without a thumbnail.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null && requestCode == INTENT_REQUEST_GET_IMAGES && resultCode == Activity.RESULT_OK) {

            mInflater = LayoutInflater.from(getApplicationContext());
            ArrayList selectionResult = data.getParcelableArrayListExtra("image_uris");
            for (int i = 0; i < selectionResult.size(); i++) {

                // The bitmap is built before the limit check, so images that are then skipped are
                // still processed.
                Bitmap bitmap = Functions.compressImage2(this, "" + selectionResult.get(i));


                if (SUBMIT_HOMEWORK_FILES.size() >= MAX_UPLOAD) {
                    MDToast.makeText(SubmitClassWorkActivity.this, "You can upload maximum " + MAX_UPLOAD + " files", 3).show();
                } else {

                    txtLabel.setVisibility(View.VISIBLE);


                    SubmitHomeWorkFiles homeWorkFiles = new SubmitHomeWorkFiles();
                    // Unlike camera and gallery picks, this name carries no ids and no copy is
                    // written; the URI stored in file identifies the image.
                    homeWorkFiles.fileName = System.currentTimeMillis() + "1.jpeg";
                    homeWorkFiles.file = "" + selectionResult.get(i);
                    SUBMIT_HOMEWORK_FILES.add(homeWorkFiles);
                    SUBMIT_HOMEWORK_FILES_BITMAP.add(bitmap);
                }

            }
            // A single redraw after the loop covers all images added here.
            setupImageLayout();
        }

        if (data != null && data.getData() != null && requestCode == PICK_FILE_REQUEST && resultCode == Activity.RESULT_OK) {
            if (SUBMIT_HOMEWORK_FILES.size() >= MAX_UPLOAD) {
                MDToast.makeText(SubmitClassWorkActivity.this, "You can upload maximum " + MAX_UPLOAD + " files", 3).show();
            } else {
                String fileName = INSTA_DB_VALUE + "_" + PID + "_" + CLASSWORKTRANSID + "_" + SUBMIT_HOMEWORK_FILES.size() + "HW_"
                        + DocumentFileUtils.getFullName(DocumentFile.fromSingleUri(this, data.getData()));
                File dir = new File(getApplicationContext().getFilesDir(), "SchoolConnect");
                dir.mkdir();
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    SubmitHomeWorkFiles homeWorkFiles = new SubmitHomeWorkFiles();
                    homeWorkFiles.fileName = fileName;
                    homeWorkFiles.file = "";
                    txtLabel.setVisibility(View.VISIBLE);
                    SUBMIT_HOMEWORK_FILES.add(homeWorkFiles);
                    SUBMIT_HOMEWORK_FILES_BITMAP.add(null);
                    setupImageLayout();
                } catch (IOException e) {
                    Log.e("ex unable copy file", e.toString() + "");
                }
            }
        }
    }

    /**
     * Asks the API for this pupil's exam marks and shows them. Each value in the returned JSON
     * object is read as a ViewMarksMainObject, and every key produces its own dialog or "Result
     * not declared" toast, so several keys mean several popups.
     */
    private void getResult() {
        try {
            showProgressDialog(false);

            ViewExamMarkRequest request = new ViewExamMarkRequest();
            request.classWorkId = CLASSWORKTRANSID;
            request.instDbValue = INSTA_DB_VALUE;
            request.pId = PID;
            Call<ResponseBody> call = RestClient.get().viewExamPaperMarks(request);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    hideProgressDialog();
                    // An empty body or any parse error ends in the log only; the user sees nothing
                    // more than the progress dialog closing.
                    if (response.body() != null) try {
                        String mainResponse = response.body().string();

                        Log.e("exam mark mainResponse", mainResponse);
                        JSONObject jsonObject = new JSONObject(mainResponse);

                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String currentDynamicKey = keys.next();
                            Log.e("currentDynamicKey", currentDynamicKey + "");
                            JSONObject currentDynamic = jsonObject.getJSONObject(currentDynamicKey);
                            ViewMarksMainObject examMarkObject = new Gson().fromJson(currentDynamic.toString(), ViewMarksMainObject.class);
                            Log.e("currentDynamic Value", examMarkObject.toString() + "");

                            // A mark counts as declared when scoredMarks is non-null and its text
                            // is not empty.
                            if (examMarkObject.scoredMarks != null && !examMarkObject.scoredMarks.toString().equalsIgnoreCase("")) {
                                showResultAlert(examMarkObject);

                            } else {
                                MDToast.makeText(SubmitClassWorkActivity.this, "Result not declared!!!", Toast.LENGTH_SHORT, MDToast.TYPE_INFO).show();
                            }

                        }
                    } catch (Exception ex) {
                        Log.e("#exc", ex.toString() + "");

                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressDialog();

                }
            });
        } catch (Exception ex) {
            Log.e("EXC In getSubmittedFiles", ex.toString());
        }
    }

    /**
     * Shows "Your Result: scored/max" and adds a Remarks paragraph only when remarks has text. For
     * example, 18 of 25 with no remarks reads "Your Result: 18/25".
     */
    private void showResultAlert(ViewMarksMainObject examMarkObject) {


        AlertDialog.Builder builder = new AlertDialog.Builder(SubmitClassWorkActivity.this).
                setTitle("Result");

        if (examMarkObject.remarks == null || examMarkObject.remarks.toString().equalsIgnoreCase("")) {
            builder.setMessage("Your Result: " + examMarkObject.scoredMarks + "/" + examMarkObject.maxMarks);

        } else {
            builder.setMessage("Your Result: " + examMarkObject.scoredMarks + "/" + examMarkObject.maxMarks + "\n\n" + "Remarks: " + examMarkObject.remarks);

        }
        builder.setCancelable(true);


        builder.setNegativeButton(
                "Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });


        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.setCancelable(true);
        alert.show();
    }


    /**
     * Fetches all submissions for this classwork and keeps only files from entries whose pId
     * equals PID, ignoring case. The request sets no pId, so this filter is what drops other
     * pupils' uploads from the same response.
     */
    private void getSubmittedFiles() {
        try {
            showProgressDialog(false);

            ViewSubmissionRequest request = new ViewSubmissionRequest();
            request.classWorkId = CLASSWORKTRANSID;
            request.instDbValue = INSTA_DB_VALUE;
            Call<ResponseBody> call = RestClient.get().viewSubmissions(request);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    hideProgressDialog();
                    if (response.body() != null) try {
                        String mainResponse = response.body().string();

                        Log.e("getSubmittedFiles mainResponse", mainResponse);
                        JSONObject jsonObject = new JSONObject(mainResponse);

                        Iterator<String> keys = jsonObject.keys();
                        // Reset on each response so repeated clicks do not append duplicates.
                        VIEW_HOMEWORK_FILES = new ArrayList<>();
                        while (keys.hasNext()) {
                            String currentDynamicKey = keys.next();
                            JSONObject currentDynamic = jsonObject.getJSONObject(currentDynamicKey);
                            ViewSubmissionMainObject homeMainObject = new Gson().fromJson(currentDynamic.toString(), ViewSubmissionMainObject.class);
                            if (PID.equalsIgnoreCase(homeMainObject.pId)) {

                                for (int i = 0; i < homeMainObject.files.size(); i++) {
                                    SubmitHomeWorkFiles file = new SubmitHomeWorkFiles();
                                    file.file = homeMainObject.files.get(i).filePath;
                                    file.fileName = homeMainObject.files.get(i).fileName;
                                    VIEW_HOMEWORK_FILES.add(file);
                                }
                            }
                        }

                        if (VIEW_HOMEWORK_FILES.size() > 0) {

                            {
                                // Entries are joined as "@name#path" for the slider screen
                                String fileNames = "";
                                for (int i = 0; i < VIEW_HOMEWORK_FILES.size(); i++) {
                                    fileNames = fileNames + "@" + VIEW_HOMEWORK_FILES.get(i).fileName + "#" + VIEW_HOMEWORK_FILES.get(i).file;
                                }

                                // count equals the number of "@"-prefixed entries in the files
                                // string.
                                startActivity(new Intent(SubmitClassWorkActivity.this, ImageSliderActivity.class)
                                        .putExtra("count", VIEW_HOMEWORK_FILES.size())
                                        .putExtra("files", "" + fileNames));
                            }
                        } else {
                            MDToast.makeText(SubmitClassWorkActivity.this, "Files not found!!!", Toast.LENGTH_SHORT, MDToast.TYPE_INFO).show();
                        }

                    } catch (Exception ex) {
                        Log.e("#exc", ex.toString() + "");

                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressDialog();

                }
            });
        } catch (Exception ex) {
            Log.e("EXC In getSubmittedFiles", ex.toString());
        }
    }

    /**
     * Reads the server clock as "dd/MM/yyyy HH:mm:ss", so the window check does not use the
     * device's own time. Inside the window it starts FileUploadService with the same extras as the
     * classwork path of confirmSubmission; outside it, a toast explains why. If either date string
     * fails to parse, the error is only logged, so nothing uploads and no message appears.
     */
    private void getServerTime() {
        try {
            showProgressDialog(false);
            Log.e("server time response", "sssss");
            Call<GetServerTimeResponse> call = RestClient.get().getServerTime();
            call.enqueue(new Callback<GetServerTimeResponse>() {
                @Override
                public void onResponse(Call<GetServerTimeResponse> call, Response<GetServerTimeResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) try {
                        DateTimeFormatter formatter = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss");
                        DateTime serverDate = DateTime.parse(response.body().serverTime, formatter);

                        // These read the String fields. The DateTime locals of the same names
                        // declared below are not yet in scope here, and they shadow the fields
                        // only from their declaration onward.
                        String examStartDateTime = examStartDate + " " + examStartTimeHour + ":" + examStartTimeMinute + ":" + "00";
                        String examEndDateTime = examEndDate + " " + examEndTimeHour + ":" + examEndTimeMinute + ":" + "00";

                        // Exam dates use dashes while the server time uses slashes, and each
                        // string must match its own pattern.
                        DateTimeFormatter examFormatter = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");
                        DateTime examStartDate = DateTime.parse(examStartDateTime, examFormatter);
                        DateTime examEndDate = DateTime.parse(examEndDateTime, examFormatter);


                        Log.e("Server Time", serverDate.toString() + "");
                        Log.e("Exam start Time", examStartDate.toString() + "");
                        Log.e("Exam end Time", examEndDate.toString() + "");
                        // Submission is only allowed inside the exam window (bounds inclusive)
                        if ((serverDate.isAfter(examStartDate) || serverDate.isEqual(examStartDate))
                                && (serverDate.isBefore(examEndDate) || serverDate.isEqual(examEndDate))) {

                            // Same extras and Bundle keys as the classwork branch of
                            // confirmSubmission, so the service receives the same shape for both
                            // types of work.
                            Intent intent = new Intent(SubmitClassWorkActivity.this, FileUploadService.class);
                            intent.putExtra("instDbValue", "" + INSTA_DB_VALUE);
                            intent.putExtra("pid", "" + PID);
                            intent.putExtra("CLASSWORKTRANSID", "" + CLASSWORKTRANSID);


                            Bundle args = new Bundle();
                            args.putSerializable("ARRAYLIST", SUBMIT_HOMEWORK_FILES);
                            intent.putExtra("BUNDLE", args);
                            ContextCompat.startForegroundService(SubmitClassWorkActivity.this, intent);
                            showSuccesfullAlert();

                        } else {
                            MDToast.makeText(SubmitClassWorkActivity.this, "Exam is not started yet or time is over!", 3).show();
                        }

                    } catch (Exception ex) {
                        Log.e("#exc in sereve time res", ex.toString() + "");

                    }

                }

                @Override
                public void onFailure(Call<GetServerTimeResponse> call, Throwable t) {
                    hideProgressDialog();

                }
            });
        } catch (Exception ex) {
            hideProgressDialog();
            Log.e("EXC In Login", ex.toString());
        }
    }

    /**
     * Builds one multipart "file" part per attachment from external storage under
     * SchoolConnect/SubmitHomeWork and sends them with the ids in a single call. On success it
     * shows a toast and finishes the activity.
     */
    private void uploadFile(String instDbValue, String pid) {
        try {
            showProgressDialog(false);
            File file = null;
            ArrayList<SubmitHomeWorkFiles> submitHomeWorkFiles = new ArrayList<>();
            SubmitHomeWorkFiles submitHomeWorkFile = null;

            ArrayList<MultipartBody.Part> multipartBodyParts = new ArrayList<>();
            RequestBody requestBody;

            for (int i = 0; i < SUBMIT_HOMEWORK_FILES.size(); i++) {
                submitHomeWorkFile = new SubmitHomeWorkFiles();

                submitHomeWorkFile.file = SUBMIT_HOMEWORK_FILES.get(i).file;
                submitHomeWorkFile.fileName = SUBMIT_HOMEWORK_FILES.get(i).fileName;
                Log.e("ffff = ", submitHomeWorkFile.fileName + "");
                submitHomeWorkFiles.add(submitHomeWorkFile);

                // Each part is read from the stored fileName under this external folder; the
                // entry's file field is not used here.
                file = new File(Environment.getExternalStorageDirectory()
                        + "/SchoolConnect/" + "SubmitHomeWork/" + SUBMIT_HOMEWORK_FILES.get(i).fileName);


                requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                multipartBodyParts.add(MultipartBody.Part.createFormData("file", SUBMIT_HOMEWORK_FILES.get(i).fileName, requestBody));

            }
            // The upload call always takes ten parts; unused slots are passed as null
            for (int i = multipartBodyParts.size(); i < 10; i++) {
                multipartBodyParts.add(null);
            }
            {


                // Exactly slots 0 to 9 are read. With three attachments, parts 3 to 9 are null,
                // and any part past index 9 would not be sent.
                Call<FileUploadResponse> call = RestClient.get()
                        .upload(
                                instDbValue
                                , "Y"
                                , pid
                                , CLASSWORKTRANSID

                                , multipartBodyParts.get(0)
                                , multipartBodyParts.get(1)
                                , multipartBodyParts.get(2)
                                , multipartBodyParts.get(3)
                                , multipartBodyParts.get(4)
                                , multipartBodyParts.get(5)
                                , multipartBodyParts.get(6)
                                , multipartBodyParts.get(7)
                                , multipartBodyParts.get(8)
                                , multipartBodyParts.get(9)
                        );

                call.enqueue(new Callback<FileUploadResponse>() {
                    @Override
                    public void onResponse(Call<FileUploadResponse> call, Response<FileUploadResponse> response) {
                        hideProgressDialog();
                        Log.e("response of multipart ==", response.body().toString() + "");
                        // Success is judged only by the word "successfully" appearing in result.
                        // Any other text shows the generic error and keeps the activity open.
                        if (response.body().result.contains("successfully")) {
                            MDToast.makeText(SubmitClassWorkActivity.this, "Uploaded Successfully", Toast.LENGTH_SHORT, MDToast.TYPE_SUCCESS).show();
                            finish();
                        } else {
                            MDToast.makeText(SubmitClassWorkActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<FileUploadResponse> call, Throwable t) {
                        hideProgressDialog();
                        MDToast.makeText(SubmitClassWorkActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                    }
                });
            }
        } catch (Exception ex) {
            Log.e("EXC In Login", ex.toString());
        }
    }

    /**
     * Puts the title in the custom txtTitleAppBar view and clears the Toolbar's own title so only
     * the custom text shows. The back arrow enabled here is handled in onOptionsItemSelected.
     */
    private void initToolbar(String title) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Initializing Toolbar and setting it as the actionbar
        toolbar.setTitle("");
        TfTextView txtTitleAppBar = (TfTextView) toolbar.findViewById(R.id.txtTitleAppBar);
        txtTitleAppBar.setTextSize(getResources().getDimension(R.dimen.padding_6));
        txtTitleAppBar.setText(title);

        setSupportActionBar(toolbar);


        //Displaying the Back button on Action Bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this activity and return to preview activity (if there is any)
        }

        // super still runs after finish, so the item also reaches the base handling.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onNonFileReceived(@NonNull Intent data) {
        SimpleStorageHelper.OnFileReceived.super.onNonFileReceived(data);

        Log.e("sdsds", "sdsdsdsds");
    }

    /**
     * Forwards every result to SimpleStorageHelper first so its own permission requests are
     * resolved. Then, for code 1 (checkPermissionNormal), it reads indexes 0 and 1 (the storage
     * permissions) and shows a toast if either is denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        simpleStorage.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {

            if (grantResults.length > 0) {

                // Checking whether user granted the permission or not.

                boolean writeStoragePermission = grantResults[0]
                        == PackageManager.PERMISSION_GRANTED;

                // For this code at least two results are needed, because index 1 is read whenever
                // the array is not empty.
                boolean readStoragePermission = grantResults[1]
                        == PackageManager.PERMISSION_GRANTED;

                if (writeStoragePermission && readStoragePermission) {

                    Log.e("success", "");

                } else {
                    Toast.makeText(SubmitClassWorkActivity.this, "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
