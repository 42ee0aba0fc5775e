/*
 * Builds an edit-profile screen from intent extras. It shows a profile photo loaded with Glide and
 * a form whose inputs are created at runtime from a JSON list of mapped fields. For each editable
 * field, onCreate adds a label, an input and a divider to the container. It records the input, its
 * request key and its config at the same index in three parallel lists, and validateInputs and
 * saveProfile walk those lists. Save runs validation and then sends the values as JSON through
 * RestClient. Picking a gallery image runs a rotate-and-confirm preview, writes a JPEG to app
 * storage and uploads it, while Remove posts a delete request; both of these requests use OkHttp
 * on a separate HandlerThread.
 */
package com.garritia.schoolconnect;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ablanco.imageprovider.ImageProvider;
import com.ablanco.imageprovider.ImageSource;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.responsepojos.FieldsConfigResponse;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.helper.MappedField;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Reads the string extras title, photoFolder, mappedFields, parentId, sessionYear, dbName,
 * canChangePicture, admissionNo, useGrNoInPhoto and gender in onCreate. useGrNoInPhoto and
 * canChangePicture are dereferenced without a null check, so a caller must supply them.
 */
public class EditProfileActivity extends BaseActivity {
    Toolbar toolbar;
    TfTextView txtTitle;
    /**
     * Set to true in handleFinalImage just before it is tested there.
     */
    boolean isImagePicked = false;
    /**
     * The JPEG written by handleFinalImage under the app's files directory; uploadImage reads both
     * its name and its content for the multipart file part.
     */
    File profileImage;
    CircleImageView imgProfilePic;
    Button btnSelectImage,btnRemove;
    ImageProvider imageProvider;
    LinearLayout liChangePicture;
    private LinearLayout container;
    /**
     * Holds only editable fields of the types text, number, dropDown and datemui, in the order
     * their views were added, so index i here describes inputViews.get(i).
     */
    private List<FieldsConfigResponse.Field> fieldsConfiguration = new ArrayList<>();
    /**
     * Filled by Gson from the mappedFields extra; each entry pairs a field config with the current
     * stored value.
     */
    private List<MappedField> mappedFields;
    /**
     * Each entry is a TextInputEditText or a Spinner; saveProfile and validateInputs branch on the
     * runtime type to read the value.
     */
    private List<View> inputViews = new ArrayList<>();
    /**
     * The restParam of each input, used as the JSON key for the matching value when the profile is
     * saved.
     */
    private List<String> inputViewsKEYS = new ArrayList<>();
    /**
     * mYear, mMonth and mDay are overwritten with today's date every time showDatePicker opens.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    String TITLE,PHOTOFOLDER,PARENTID,SESSIONYEAR,DBNAME,CANCHANGEPICTURE;
    /**
     * Identifies the photo on the server. It is admissionNo when useGrNoInPhoto is "true" and
     * PARENTID otherwise, and it is used in the photo URL, the delete filename and the upload
     * parentId part.
     */
    String admissionNo,useGrNoInPhoto,GENDER,dynamicParentID="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        initToolbar();
        imageProvider=new ImageProvider(this);

        imgProfilePic=findViewById(R.id.imgProfilePic);
        btnSelectImage=findViewById(R.id.btnSelectImage);
        btnRemove=findViewById(R.id.btnRemove);
        liChangePicture=findViewById(R.id.liChangePicture);
        container = findViewById(R.id.container);
        Button btnSave = findViewById(R.id.btnSave);

        // All configuration for the screen comes from these extras; mappedFields is a JSON array
        // string, not an object.
        TITLE = getIntent().getStringExtra("title");//title
        PHOTOFOLDER = getIntent().getStringExtra("photoFolder");//photoFolder
        String fieldsConfigJson = getIntent().getStringExtra("mappedFields");//mappedFields
        PARENTID = getIntent().getStringExtra("parentId");//parentId
        SESSIONYEAR = getIntent().getStringExtra("sessionYear");//sessionYear
        DBNAME = getIntent().getStringExtra("dbName");//dbName
        CANCHANGEPICTURE = getIntent().getStringExtra("canChangePicture");//canChangePicture
        admissionNo=getIntent().getStringExtra("admissionNo");//admissionNo
        useGrNoInPhoto=getIntent().getStringExtra("useGrNoInPhoto");//useGrNoInPhoto

        // Prefixing "" turns a missing gender extra into the string "null", so equalsIgnoreCase
        // below cannot throw; any value except Male, in any letter case, picks the female
        // drawable.
        GENDER="" + getIntent().getStringExtra("gender");

        // Fallback shown by Glide when the server photo cannot be loaded.
        int errorImage=R.drawable.male;
        if (GENDER.equalsIgnoreCase("Male")){
            //male
            errorImage=R.drawable.male;
        }else {
            //female
            errorImage=R.drawable.female;
        }

        // The comparison ignores case, so "TRUE" also selects admissionNo as the photo name.
        if (useGrNoInPhoto.equalsIgnoreCase("true")){
            dynamicParentID=admissionNo;
        }else {
            dynamicParentID=PARENTID;
        }

        // Memory and disk caching are both turned off, so the photo is fetched again on every
        // open, and a picture just replaced or deleted on the server is not shown from Glide's
        // cache. The URL ends in dynamicParentID plus ".JPG" inside the PHOTOFOLDER folder.
        Glide.with(this)
                .asBitmap()
                .load("https://schoolportal.example/photos/"+PHOTOFOLDER+"/"+dynamicParentID+".JPG")
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(errorImage)
                .into(imgProfilePic);

        btnSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageAndGallery(false);
            }
        });

        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation; removeImage runs only from the Yes button.
                AlertDialog.Builder builder=new AlertDialog.Builder(EditProfileActivity.this);
                builder.setTitle("Are you sure want to remove image!");

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        removeImage();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                AlertDialog alertDialog=builder.create();
                // With both cancel options off, the dialog can only be closed through Yes or No.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        });

        // The picture controls appear only when canChangePicture is "true", ignoring case; any
        // other value hides them completely.
        if (CANCHANGEPICTURE.equalsIgnoreCase("true")){
            liChangePicture.setVisibility(View.VISIBLE);
        }else {
            liChangePicture.setVisibility(View.GONE);
        }

        // The TypeToken keeps the generic element type, so Gson builds MappedField objects instead
        // of plain maps for each array entry.
        if (fieldsConfigJson != null) {
            Gson gson = new Gson();
            mappedFields = gson.fromJson(
                    fieldsConfigJson,
                    new TypeToken<ArrayList<MappedField>>(){}.getType()
            );
        }

        // Fields with canEdit false get no view and no entry in any of the three lists, and so do
        // types other than the four handled below, which keeps the lists index-aligned.
        for (MappedField field : mappedFields) {
            FieldsConfigResponse.Field fieldConfig = field.getFieldConfig();
            if (!fieldConfig.canEdit) continue;

            String value = field.getValue();
            String type = fieldConfig.type;
            String label = fieldConfig.label;
            String restParm = fieldConfig.restParam;
            boolean isMandatory = fieldConfig.isMandatory;
            String validationMessage = fieldConfig.validationErrorMessage;
            Map<String, Object> validations = fieldConfig.validations;


            // Text and number fields share one layout of a bold label, an edit box and a divider;
            // they differ only in input type and the caps filter.
            if ("text".equals(type) || "number".equals(type)) {
                LinearLayout fieldLayout = new LinearLayout(this);
                fieldLayout.setBackgroundColor(getResources().getColor(R.color.appLightGrayColor));
                fieldLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams fieldLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                // Converts 16 dp to pixels for the current screen; at a density of 2.0 this gives
                // 32 px of space above each field.
                int marginPix = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

                fieldLayoutParams.topMargin = marginPix;


                fieldLayout.setLayoutParams(fieldLayoutParams);

                TextView labelView = new TextView(this);

                labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                labelView.setTypeface(null, Typeface.BOLD);

                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                labelView.setLayoutParams(labelParams);
                // Mandatory fields get " *" appended, for example "Mobile" becomes "Mobile *".
                labelView.setText(label + (isMandatory ? " *" : ""));

                TextInputEditText input = new TextInputEditText(this);
                LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                input.setLayoutParams(inputParams);

                // The shown value is chosen in order: the stored value, then the config's
                // defaultValue, then an empty string, so setText never receives null.
                if (value == null) {
                    if (fieldConfig.defaultValue != null) {
                        value = fieldConfig.defaultValue;
                    } else {
                        value = "";
                    }
                }

                input.setText(value);

                // Number fields bring up a digit keyboard; text fields get a plain text keyboard.
                if ("number".equals(type)) {
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }else {
                    input.setInputType(InputType.TYPE_CLASS_TEXT);

                    // Any non-null style turns on upper-casing, whatever the style's content is;
                    // setFilters replaces any filters the view already had.
                    if (fieldConfig.style!=null){
                        InputFilter[] filters = new InputFilter[1];
                        filters[0] = new InputFilter.AllCaps();
                        input.setFilters(filters);
                    }
                }

                fieldLayout.addView(labelView);
                fieldLayout.addView(input);

                // The divider height is 5 raw pixels, not dp, so its visible thickness varies with
                // screen density.
                View divider = new View(this);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        5);

                divider.setLayoutParams(dividerParams);
                fieldLayout.addView(divider);

                container.addView(fieldLayout);

                // These three adds must stay together and in this order; a missed add in one list
                // would shift every later index in validateInputs and saveProfile.
                inputViews.add(input);
                inputViewsKEYS.add(restParm);

                fieldsConfiguration.add(field.getFieldConfig());

            } else if ("dropDown".equals(type)) {
                LinearLayout fieldLayout = new LinearLayout(this);
                fieldLayout.setOrientation(LinearLayout.VERTICAL);
                fieldLayout.setBackgroundColor(getResources().getColor(R.color.appLightGrayColor));

                LinearLayout.LayoutParams fieldLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                fieldLayout.setLayoutParams(fieldLayoutParams);

                // These params, with the 16 dp top margin, replace the ones set on the layout just
                // above, so only the margin version takes effect.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                int marginPix = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

                layoutParams.topMargin = marginPix;
                fieldLayout.setLayoutParams(layoutParams);

                TextView labelView = new TextView(this);

                labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                labelView.setTypeface(null, Typeface.BOLD);

                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                labelView.setLayoutParams(labelParams);
                labelView.setText(label + (isMandatory ? " *" : ""));
                Spinner dropdown = new Spinner(this);

                LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                dropdown.setLayoutParams(spinnerParams);

                // The spinner shows each option's value string. selectedIndex ends at the last
                // option equal to the stored value, or stays 0 when the value is null or matches
                // none. For example, options A, B, C and the value "C" select index 2.
                List<String> options = new ArrayList<>();
                int selectedIndex = 0;

                // A null options list leaves the adapter empty, so the spinner has no selection.
                if (fieldConfig.options != null) {
                    for (int i = 0; i < fieldConfig.options.size(); i++) {
                        FieldsConfigResponse.Option option = fieldConfig.options.get(i);
                        options.add(option.value);

                        if (value != null && value.equals(option.value)) {
                            selectedIndex = i;
                        }
                    }
                }

                // The platform's simple spinner layouts are used both for the closed view and for
                // the drop-down rows.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, options);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                dropdown.setAdapter(adapter);
                dropdown.setSelection(selectedIndex);

                fieldLayout.addView(labelView);
                fieldLayout.addView(dropdown);

                View divider = new View(this);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        5);

                divider.setLayoutParams(dividerParams);
                fieldLayout.addView(divider);

                container.addView(fieldLayout);

                inputViews.add(dropdown);
                inputViewsKEYS.add(restParm);

                fieldsConfiguration.add(field.getFieldConfig());

            }
            else if ("datemui".equals(type)) {
                // Date fields show the stored value as text, with no defaultValue fallback, and
                // are filled through a picker instead of typing.
                LinearLayout fieldLayout = new LinearLayout(this);
                fieldLayout.setOrientation(LinearLayout.VERTICAL);
                fieldLayout.setBackgroundColor(getResources().getColor(R.color.appLightGrayColor));
                LinearLayout.LayoutParams fieldLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                fieldLayout.setLayoutParams(fieldLayoutParams);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                int marginPix = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

                layoutParams.topMargin = marginPix;
                fieldLayout.setLayoutParams(layoutParams);

                TextView labelView = new TextView(this);

                labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                labelView.setTypeface(null, Typeface.BOLD);

                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                labelView.setLayoutParams(labelParams);
                labelView.setText(label + (isMandatory ? " *" : ""));


                TextInputEditText dateInput = new TextInputEditText(this);

                LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                dateInput.setLayoutParams(dateParams);
                dateInput.setText(value != null ? value : "");
                // TYPE_NULL keeps the soft keyboard from opening, so the date can only change
                // through showDatePicker on click.
                dateInput.setInputType(InputType.TYPE_NULL);

                dateInput.setOnClickListener(v -> showDatePicker(dateInput));

                fieldLayout.addView(labelView);
                fieldLayout.addView(dateInput);

                View divider = new View(this);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        5);

                divider.setLayoutParams(dividerParams);
                fieldLayout.addView(divider);

                container.addView(fieldLayout);

                inputViews.add(dateInput);
                inputViewsKEYS.add(restParm);

                fieldsConfiguration.add(field.getFieldConfig());
            }
        }

        // saveProfile runs only when every field passes validateInputs; a failure leaves a Toast
        // naming the problem and sends nothing.
        btnSave.setOnClickListener(view -> {
            if (validateInputs()) {
                saveProfile();
            }
        });

    }

    /**
     * Shows a progress dialog, then posts the delete request to a new HandlerThread, because
     * OkHttp's execute() blocks the thread it runs on.
     */
    private void removeImage() {
        try {

            showProgressDialog(false);
            HandlerThread handlerThread = new HandlerThread("MyHandlerThread");
            handlerThread.start();
            Handler handler = new Handler(handlerThread.getLooper());

            // Logs the file name and folder that are about to be sent in the delete form.
            Log.e("filename",dynamicParentID+".JPG");
            Log.e("PHOTOFOLDER",PHOTOFOLDER);

            handler.post(() -> {
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                // The server is told which file to delete by name, dynamicParentID plus ".JPG",
                // and by folder, which matches the path used to load the photo in onCreate.
                RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("filename",dynamicParentID+".JPG")
                        .addFormDataPart("folder",PHOTOFOLDER)
                        .build();
                Request request = new Request.Builder()
                        .url("https://schoolportal.example/Fees/delete-profile-picture")
                        .method("POST", body)
                        .build();
                try {

                    Response response = client.newCall(request).execute();
                    // The body is read once as a string; both the log and the success check use
                    // this copy.
                    String rawResponse = Objects.requireNonNull(response.body()).string();
                    Log.e("Raw Response", rawResponse);

                    hideProgressDialog();
                    // Success needs both status 200 and the text "Success" in the body, matched
                    // case-sensitively; only then is the screen closed with finish().
                    if (response.code() == 200) {

                        if (rawResponse.contains("Success")) {
                            MDToast.makeText(this, "Image Deleted successfully!", MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS).show();
                            finish();
                        } else {
                            MDToast.makeText(this, "Failed to delete image!", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR).show();
                        }
                    } else {

                        MDToast.makeText(this, "Failed to delete image!", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR).show();
                    }

                } catch (IOException e) {
                    Log.e("remove image", e.toString());
                    hideProgressDialog();
                    MDToast.makeText(this, "Failed to delete image!", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR).show();
                }
            });
        } catch (Exception e) {
            // This catch covers only the setup on the calling thread; the posted lambda handles
            // its own IOException.
            Log.e("save update profile",e.toString());
        }
    }


    /**
     * Must run after handleFinalImage has set profileImage, since the file part is built from that
     * file's name and bytes.
     */
    private void uploadImage() {
        try {

            showProgressDialog(false);
            HandlerThread handlerThread = new HandlerThread("MyHandlerThread");
            handlerThread.start();
            Handler handler = new Handler(handlerThread.getLooper());

            handler.post(() -> {
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                // The multipart form carries the image as application/octet-stream, plus parentId
                // set to dynamicParentID and the photo folder; the server names the stored photo
                // from these parts, not from the local file name.
                RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", profileImage.getName(),
                                RequestBody.create(MediaType.parse("application/octet-stream"),
                                        profileImage))
                        .addFormDataPart("parentId", dynamicParentID)
                        .addFormDataPart("folder",PHOTOFOLDER)
                        .build();
                Request request = new Request.Builder()
                        .url("https://schoolportal.example/Fees/upload-student-picture")
                        .method("POST", body)
                        .build();
                try {

                    Response response = client.newCall(request).execute();
                    String rawResponse = Objects.requireNonNull(response.body()).string();
                    Log.e("Raw Response", rawResponse);

                    hideProgressDialog();
                    if (response.code() == 200) {

                        // Success is decided by the substring "successfully" in the body; unlike
                        // removal, the screen stays open afterwards.
                        if (rawResponse.contains("successfully")) {
                            MDToast.makeText(this, "Image uploaded successfully!", MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS).show();
                        } else {
                            MDToast.makeText(this, "Failed to upload image!", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR).show();
                        }
                    } else {

                        MDToast.makeText(this, "Failed to upload image!", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR).show();
                    }

                } catch (IOException e) {
                    Log.e("upload image", e.toString());
                    hideProgressDialog();
                    MDToast.makeText(this, "Failed to upload image!", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR).show();
                }
            });
        } catch (Exception e) {
            Log.e("save update profile",e.toString());
        }
    }

    /**
     * Sends one JSON object holding parentId, sessionYear and dbName plus one entry per input,
     * keyed by restParam, for example {"parentId":"…","<restParam>":"<typed text>"}.
     */
    private void saveProfile(){
        try {

            showProgressDialog(false);

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("parentId", PARENTID);
            jsonObject.put("sessionYear", SESSIONYEAR);
            jsonObject.put("dbName", DBNAME);

            try {
                // Each value is read by index, and its key comes from the same index in
                // inputViewsKEYS. An exception here ends the loop, and the request still goes out
                // with the keys added so far.
                for (int i = 0; i < inputViews.size(); i++) {
                    View view = inputViews.get(i);
                    String value = null;

                    if (view instanceof TextInputEditText) {
                        value = ((TextInputEditText) view).getText().toString();
                    } else if (view instanceof Spinner) {
                        // A spinner sends the selected item's display string, which is the option
                        // value placed in the adapter in onCreate.
                        value = ((Spinner) view).getSelectedItem().toString();
                    }

                    jsonObject.put(inputViewsKEYS.get(i), value);
                }
            } catch (Exception e) {
            }

            // The JSON is sent as a UTF-8 application/json body, and the server reply is read as
            // raw ResponseBody.
            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    jsonObject.toString()
            );
            Log.e(">>>req", "" + jsonObject.toString());

            // enqueue runs the call asynchronously, so the progress dialog stays up until
            // onResponse or onFailure hides it.
            RestClient.get6().updateStudentProfile(requestBody).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call,
                                       retrofit2.Response<ResponseBody> response) {
                    hideProgressDialog();
                    // Retrofit gives a null body for non-2xx replies, which falls to the generic
                    // warning. A 2xx code other than 200 also shows the warning.
                    if (response.body() != null) {
                        Log.e(">>>", "" + response.body().toString());

                        try {
                            if (response.code() == 200) {
                                String rawResponse = Objects.requireNonNull(response.body()).string();
                                Log.d("Raw Response", rawResponse);

                                // The reply must be a JSON object with a ResponseMsg string. It is
                                // shown as an info toast and the screen closes; if parsing fails,
                                // the exception is only logged and the screen stays open.
                                JSONObject jsonObject=new JSONObject(rawResponse);
                                MDToast.makeText(EditProfileActivity.this, "" + jsonObject.getString("ResponseMsg"), MDToast.LENGTH_SHORT, MDToast.TYPE_INFO).show();
                                finish();

                            } else {
                                MDToast.makeText(EditProfileActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                            }
                        } catch (Exception e) {
                            Log.e("#exc", "" + e.toString());
                        }
                    } else {
                        MDToast.makeText(EditProfileActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressDialog();
                    MDToast.makeText(EditProfileActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                }
            });

        } catch (Exception e) {
            Log.e("save update profile",e.toString());
        }
    }

    /**
     * Opens a picker at today's date and writes the chosen date into the given field as
     * yyyy-MM-dd.
     */
    private void showDatePicker(TextInputEditText dateInput) {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String day = "";
                        if (dayOfMonth < 10) {
                            day = "0" + dayOfMonth;
                        } else {
                            day = dayOfMonth + "";
                        }
                        if ((monthOfYear + 1) < 10) {
                            dateInput.setText(year + "-0" + (monthOfYear + 1) + "-" + day);
                        } else {
                            dateInput.setText(year + "-" + (monthOfYear + 1) + "-" + day);
                        }
                    }
                }, mYear, mMonth, mDay);

        // The maximum date is the current time, so future dates cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Checks fields in display order and stops at the first failure, showing a Toast and returning
     * false. A true result lets saveProfile run.
     */
    private boolean validateInputs() {
        for (int i = 0; i < inputViews.size(); i++) {
            FieldsConfigResponse.Field field = fieldsConfiguration.get(i);
            // Every listed field already passed the canEdit check in onCreate, so this skip does
            // not fire for fields built there.
            if (!field.canEdit) continue;

            try {
                View view = inputViews.get(i);
                String value = null;

                if (view instanceof TextInputEditText) {
                    value = ((TextInputEditText) view).getText().toString();
                } else if (view instanceof Spinner) {
                    // Spinner values are read from the config's options by position. With null or
                    // empty options the lookup throws, value becomes "-", and "-" is non-blank, so
                    // a mandatory check on it passes.
                    try {
                        value = field.options.get(((Spinner) view).getSelectedItemPosition()).value;
                    } catch (Exception e) {
                        value = "-";
                    }
                }


                // A value that is null, empty or only whitespace fails a mandatory field, with a
                // message such as "Mobile is mandatory".
                if (field.isMandatory && (value == null || value.trim().isEmpty())) {
                    Toast.makeText(this, field.label + " is mandatory", Toast.LENGTH_SHORT).show();
                    return false;
                }

                String validationMessage = field.validationErrorMessage;
                Map<String, Object> validations = field.validations;

                // This is false when validations is null, so no format checks run. Only edit-box
                // fields, meaning text, number and date, are checked below.
                if (validations instanceof Map) {
                    if (view instanceof TextInputEditText) {
                        // Placeholder values skip the format checks for this field
                        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase(" ")||value.equalsIgnoreCase("-")||value.equalsIgnoreCase("NA")||value.equalsIgnoreCase("N/A")) {
                            continue;
                        }

                        // String.matches needs the whole value to match; with the pattern
                        // [0-9]{10}, "9876543210" passes and "98765 43210" fails.
                        if (validations.containsKey("pattern")) {
                            String pattern = (String) validations.get("pattern");
                            if (!value.matches(pattern)) {
                                Toast.makeText(this, validationMessage, Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }


                        if (validations.containsKey("maxLength")) {
                            // Gson parses JSON numbers inside an Object-typed map as Double, which
                            // is why the value is cast to Double. A maxLength of 10.0 rejects an
                            // 11-character value.
                            Double maxLength = (Double) validations.get("maxLength");
                            if (value.length() > maxLength) {
                                Toast.makeText(this, validationMessage, Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }

                        if (validations.containsKey("minLength")) {
                            // Works like maxLength: a minLength of 3.0 rejects "ab", but
                            // placeholder values such as "NA" have already skipped this check.
                            Double minLength = (Double) validations.get("minLength");
                            if (value.length() < minLength) {
                                Toast.makeText(this, validationMessage, Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }
                    }
                }
            }catch (Exception e){
                return true;

            }
        }
        return true;
    }

    /**
     * The toolbar's own title is cleared so that only the custom txtTitle view shows text. The Up
     * arrow enabled here is handled in onOptionsItemSelected.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        txtTitle = toolbar.findViewById(R.id.txtTitleAppBar);

        txtTitle.setTextSize(getResources().getDimension(R.dimen.padding_6));
        txtTitle.setText("Edit Profile");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the gallery is offered as a source. A null bitmap from the provider shows an error, and
     * a valid one goes to the preview dialog.
     */
    private void showImageAndGallery(boolean mIsImageForProfile) {

        imageProvider.getImage(ImageSource.GALLERY, new kotlin.jvm.functions.Function1<Bitmap, kotlin.Unit>() {
            @Override
            public kotlin.Unit invoke(Bitmap bitmap) {

                if (bitmap == null) {
                    MDToast.makeText(EditProfileActivity.this, "Invalid image, Please select different image!", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR).show();
                }
                if (bitmap != null) {
                    showImagePreviewDialog(bitmap);
                }

                // Function1 from Kotlin must return Unit, and returning null from Java is accepted
                // there.
                return null;
            }
        });
    }

    /**
     * Lets the user rotate the picked image any number of times before confirming. Cancel discards
     * it without writing or uploading anything.
     */
    private void showImagePreviewDialog(Bitmap bitmap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        // A null root is passed because the dialog supplies the parent when setView attaches the
        // view.
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_image_preview, null);
        builder.setView(dialogView);

        ImageView imagePreview = dialogView.findViewById(R.id.previewImage);
        Button btnRotate = dialogView.findViewById(R.id.btnRotate);
        Button btnOk = dialogView.findViewById(R.id.btnOk);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);

        // A one-element array lets the click lambdas replace the bitmap, which a plain local
        // variable would not allow because lambdas capture only effectively final variables.
        final Bitmap[] currentBitmap = {bitmap};
        imagePreview.setImageBitmap(currentBitmap[0]);
        AlertDialog dialog = builder.create();

        btnRotate.setOnClickListener(v -> {
            // Rotate the image by 90 degrees
            currentBitmap[0] = rotateBitmap(currentBitmap[0], 90);
            imagePreview.setImageBitmap(currentBitmap[0]);
        });

        btnOk.setOnClickListener(v -> {
            // Handle the image after Ok is received
            handleFinalImage(currentBitmap[0]);
            dialog.dismiss();
        });

        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Writes the confirmed bitmap as a JPEG into a SchoolConnect folder under the app's files
     * directory, shows it, and then starts the upload.
     */
    private void handleFinalImage(Bitmap bitmap) {
        File dir = new File(getApplicationContext().getFilesDir(), "SchoolConnect");
        try {
            // mkdir returns false when the folder already exists, which is the normal case after
            // the first pick; the result is only printed.
            boolean result = dir.mkdir();
            if (result) {
                System.out.println("Directory created");
            } else {
                System.out.println("Directory is not created");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }


        double size = (bitmap.getByteCount() / 10000000L);
        Log.e("size", "" + size);


        if (size < 50.0) {
            // The name is PARENTID, an underscore, the current time in milliseconds and "1.JPG",
            // for example P12_1700000000001.JPG for parent P12, so repeated picks do not overwrite
            // each other. It uses PARENTID, not dynamicParentID.
            String name = PARENTID + "_" + System.currentTimeMillis() + "1.JPG";

            File imagePath = new File(getApplicationContext().getFilesDir(), "SchoolConnect/" + name);


            try (FileOutputStream fileOutputStream = new FileOutputStream(imagePath)) {
                // JPEG quality 50 of 100 shrinks the upload; try-with-resources closes the stream
                // even when compress throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("ex unable create file00", "" + e.toString());

            }

            isImagePicked = true;
            profileImage = imagePath;
            // The local file is shown at once, before the upload's result is known.
            Glide.with(EditProfileActivity.this)
                    .asBitmap().load(profileImage).into(imgProfilePic);


            if (isImagePicked) {
                uploadImage();
            } else {
                Toast.makeText(this, "Please select picture first!", Toast.LENGTH_SHORT).show();
            }

        } else {
            MDToast.makeText(EditProfileActivity.this, "Please select less then 50MB File", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR).show();
        }

    }

    /**
     * Rotates around the origin and builds a new bitmap with filtering on. For 90 degrees, width
     * and height swap, so a 400×300 image comes back as 300×400; a null input gives null.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
