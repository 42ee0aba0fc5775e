/*
 * Shows a student's profile as a list of configured label/value rows plus a photo, and can open an
 * editor for it. Loading is a chain of three asynchronous requests. fetchConfig loads the
 * per-institution field configuration, and its success calls fetchActiveSession for the current
 * session year. That success calls fetchStudentDetails, which maps profile values onto the
 * configured fields with mapFieldsToValues and binds them to the RecyclerView. The config, the
 * mapped rows and the parent id, database name, session and photo folder gathered along the chain
 * are kept in fields, so the edit button can pass them on; the chain starts in onCreate and again
 * in each onResume.
 */
package com.garritia.schoolconnect;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.ActiveSessionRequest;
import com.garritia.schoolconnect.api.responsepojos.ActiveSessionResponse;
import com.garritia.schoolconnect.api.responsepojos.FieldsConfigResponse;
import com.garritia.schoolconnect.api.responsepojos.StudentProfileResponse;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.helper.DatabaseHandler;
import com.garritia.schoolconnect.helper.MappedField;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends BaseActivity {

    /**
     * Photo folder from the field configuration, set once the profile loads and passed to the edit
     * screen.
     */
    String PHOTOFOLDER;
    private RecyclerView recyclerView;

    private FieldAdapter adapter;

    Toolbar toolbar;
    TfTextView txtTitle;

    ImageView imgAvtar;
    TfTextView txtSchoolName;

    /**
     * Raw id from the "pId" extra; only the text before the first '#' is used as the parent id.
     */
    String STUDENT_ID = "";
    /**
     * Compared case-insensitively with "Male" to choose the fallback avatar; any other value,
     * including "null", picks the female one.
     */
    String GENDER;
    /**
     * Institution key used in the config path and as dbName in both later requests.
     */
    String instDbValue = "";

    CircleImageView imgProfilePic;
    String PARENT_EDIT_PROFILE;
    String admissionNo;
    /**
     * PARENTID, DBNAME and SESSIONYEAR are filled by fetchStudentDetails and TITLE by its
     * response; until then they are null.
     */
    String PARENTID;
    String DBNAME;
    String SESSIONYEAR;
    String TITLE;

    DatabaseHandler handler;

    /**
     * Set by the first request in the chain and read by the later ones and by the edit button;
     * null until the config arrives.
     */
    FieldsConfigResponse fieldsConfigResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setShowBackMessage(false);
        initToolbar();

        // Prefixing "" turns a missing extra into the text "null" instead of a null reference, so
        // the equalsIgnoreCase and split calls below never see null; e.g. no "PARENT_EDIT_PROFILE"
        // extra gives "null", which is not "Y", so the edit button stays hidden.
        STUDENT_ID = "" + getIntent().getStringExtra("pId");
        GENDER = "" + getIntent().getStringExtra("gender");
        instDbValue = "" + getIntent().getStringExtra("instDbValue");
        PARENT_EDIT_PROFILE = "" + getIntent().getStringExtra("PARENT_EDIT_PROFILE");
        admissionNo = "" + getIntent().getStringExtra("admissionNo");
        instDbValue = "" + getIntent().getStringExtra("instDbValue");

        init();
        if (PARENT_EDIT_PROFILE.equalsIgnoreCase("Y")) {
            findViewById(R.id.btnEdit).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnEdit).setVisibility(View.GONE);
        }
        fetchConfig();

        // The editor opens only once mappedFields holds at least one row, which also means
        // fieldsConfigResponse is set, because mapFieldsToValues returns an empty list when the
        // config is null.
        findViewById(R.id.btnEdit).setOnClickListener(view -> {
            if (mappedFields != null && !mappedFields.isEmpty()) {
                Gson gson = new Gson();

                String json = gson.toJson(mappedFields);

                Intent i = new Intent(ProfileActivity.this, EditProfileActivity.class);
                i.putExtra("parentId", PARENTID);
                i.putExtra("sessionYear", SESSIONYEAR);
                i.putExtra("dbName", DBNAME);
                i.putExtra("title", TITLE);
                i.putExtra("photoFolder", PHOTOFOLDER);
                // Config booleans travel as their text form, e.g. "true".
                i.putExtra("canChangePicture", fieldsConfigResponse.info.canChangePicture + "");
                i.putExtra("canChangePicture", fieldsConfigResponse.info.canChangePicture + "");
                i.putExtra("useGrNoInPhoto", fieldsConfigResponse.info.useGrNoInPhoto + "");
                i.putExtra("admissionNo", admissionNo + "");
                i.putExtra("gender", GENDER + "");
                i.putExtra("mappedFields", json);
                startActivity(i);
            } else {
                Log.e("krishna", "Cannot start EditProfileActivity: mappedFields is null or empty");
            }
        });


    }

    /**
     * Rows built by mapFieldsToValues, one per configured field with a non-null id, in config
     * order; null until the profile response arrives and replaced on each reload.
     */
    List<MappedField> mappedFields;

    private void init() {
        imgProfilePic = (CircleImageView) findViewById(R.id.imgProfilePic);
        imgAvtar = (ImageView) findViewById(R.id.imgAvtar);
        txtSchoolName = (TfTextView) findViewById(R.id.txtSchoolName);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is blanked so only the custom TextView in the toolbar shows "My
        // Profile".
        toolbar.setTitle("");
        txtTitle = (TfTextView) toolbar.findViewById(R.id.txtTitleAppBar);
        txtTitle.setTextSize(getResources().getDimension(R.dimen.padding_6));
        txtTitle.setText("My Profile");
        setSupportActionBar(toolbar);
        // The up arrow shown here arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void fetchConfig() {
        try {
            // Each request in the chain shows the progress dialog, and each of its callbacks,
            // success or failure, hides it again.
            showProgressDialog(false);
            // The config path is built from instDbValue, so each institution gets its own
            // fields.json; only a non-null body continues the chain, while an empty body or a
            // network failure ends it with a warning toast.
            RestClient.get().fieldsConfig("https://schoolportal.example/parentJson/" + instDbValue + "/fields.json").enqueue(new Callback<FieldsConfigResponse>() {
                @Override
                public void onResponse(Call<FieldsConfigResponse> call, Response<FieldsConfigResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        fieldsConfigResponse = response.body();

                        // The session lookup is started only from here, so it never runs without a
                        // loaded config.
                        fetchActiveSession();


                    } else {
                        MDToast.makeText(ProfileActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                    }
                }

                @Override
                public void onFailure(Call<FieldsConfigResponse> call, Throwable t) {
                    hideProgressDialog();
                    MDToast.makeText(ProfileActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or enqueueing the call are only logged; no toast is
            // shown then.
            Log.e("EXC In Login", e.toString());
        }
    }

    private void fetchActiveSession() {
        try {
            showProgressDialog(false);
            // split("#") always returns at least one element, so arr[0] exists: "123#2" gives
            // "123", and "123" without '#' gives "123" itself.
            String arr[] = STUDENT_ID.split("#");
            ActiveSessionRequest activeSessionRequest = new ActiveSessionRequest();
            activeSessionRequest.parentId = arr[0] + "";
            activeSessionRequest.dbName = instDbValue + "";

            Log.e("req>>", instDbValue + "");
            RestClient.get().getActiveSession(activeSessionRequest).enqueue(new Callback<ActiveSessionResponse>() {
                @Override
                public void onResponse(Call<ActiveSessionResponse> call, Response<ActiveSessionResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        Log.e(">>>", response.body().toString() + "");
                        try {


                            // The session year is passed on to the profile request; an exception
                            // in this step is logged and the chain stops.
                            String session = response.body().session;

                            fetchStudentDetails(session);

                        } catch (Exception e) {
                            Log.e("#exc", e.toString() + "");
                        }


                    } else {
                        MDToast.makeText(ProfileActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                    }
                }

                @Override
                public void onFailure(Call<ActiveSessionResponse> call, Throwable t) {
                    hideProgressDialog();
                    MDToast.makeText(ProfileActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
        }
    }

    private void fetchStudentDetails(String session) {
        try {
            showProgressDialog(false);
            String arr[] = STUDENT_ID.split("#");
            ActiveSessionRequest activeSessionRequest = new ActiveSessionRequest();
            activeSessionRequest.parentId = arr[0] + "";
            activeSessionRequest.dbName = instDbValue + "";
            activeSessionRequest.sessionYear = session + "";

            // Stored before the request so the edit button has them once mappedFields is filled.
            PARENTID = "" + arr[0];
            DBNAME = instDbValue;
            SESSIONYEAR = session;

            RestClient.get().getStudentProfile(activeSessionRequest).enqueue(new Callback<StudentProfileResponse>() {
                @Override
                public void onResponse(Call<StudentProfileResponse> call, Response<StudentProfileResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        Log.e(">>>", response.body().nationality + "");
                        mappedFields = new ArrayList<>();
                        // Rebuilt from scratch on every successful response, so a reload through
                        // onResume replaces the rows rather than appending to them.
                        mappedFields = mapFieldsToValues(fieldsConfigResponse, response.body());

                        int defaultImage = R.drawable.male;

                        if (GENDER.equalsIgnoreCase("Male")) {
                            defaultImage = R.drawable.male;
                        } else {
                            defaultImage = R.drawable.female;
                        }
                        TITLE = "" + response.body().parentTitle;
                        PHOTOFOLDER = fieldsConfigResponse.info.photoFolder;
                        // The photo file is named by the parent id unless the config sets
                        // useGrNoInPhoto, then by the admission number; e.g. folder "A" and parent
                        // "123" give photos/A/123.JPG.
                        String photoName = PARENTID;
                        if (fieldsConfigResponse.info.useGrNoInPhoto) {
                            photoName = admissionNo + "";
                        }
                        // Both caches are skipped, so the photo is fetched again on each load; if
                        // loading fails, the gender-based drawable is shown.
                        Glide.with(ProfileActivity.this)
                                .asBitmap()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .load("https://schoolportal.example/photos/" + fieldsConfigResponse.info.photoFolder + "/" + photoName + ".JPG")
                                .error(defaultImage)
                                .into(imgProfilePic);

                        // A new adapter is set on each load rather than updating the old one.
                        adapter = new FieldAdapter(mappedFields);
                        recyclerView.setAdapter(adapter);

                    } else {
                        MDToast.makeText(ProfileActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                    }
                }

                @Override
                public void onFailure(Call<StudentProfileResponse> call, Throwable t) {
                    hideProgressDialog();
                    MDToast.makeText(ProfileActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the up arrow is handled; it closes the screen, and the item still goes on to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private List<MappedField> mapFieldsToValues(FieldsConfigResponse config, StudentProfileResponse profile) {
        List<MappedField> mappedFields = new ArrayList<>();

        // Null checks for input parameters
        if (config == null || config.fields == null || profile == null) {
            Log.e("TAG", "Invalid input: config=" + config + ", fields=" +
                    (config != null ? config.fields : null) + ", student=" + profile);
            return mappedFields;
        }

        // Get all fields from StudentProfileResponse once
        java.lang.reflect.Field[] profileFields = StudentProfileResponse.class.getDeclaredFields();

        for (FieldsConfigResponse.Field fieldConfig : config.fields) {
            if (fieldConfig == null || fieldConfig.id == null) {
                Log.w("ss", "Skipping null or invalid fieldConfig");
                continue;
            }

            String jsonPropertyName = fieldConfig.id;
            String fieldValue = null;

            // Find the matching field using @SerializedName
            for (java.lang.reflect.Field field : profileFields) {
                SerializedName annotation = field.getAnnotation(SerializedName.class);
                if (annotation != null && annotation.value().equals(jsonPropertyName)) {
                    try {
                        // setAccessible lets field.get read private fields; without it such a
                        // field would throw IllegalAccessException and its value would stay null.
                        field.setAccessible(true);
                        Object value = field.get(profile);
                        if (value != null) {
                            fieldValue = value.toString();
                        }
                    } catch (IllegalAccessException e) {
                        Log.e("sss", "Error accessing field " + field.getName() + ": " + e.getMessage());
                    }
                    // Only the first field whose annotation matches is used.
                    break; // Exit the loop once the field is found
                }
            }


            // Create and add MappedField instance
            mappedFields.add(new MappedField(fieldConfig, fieldValue));
            Log.d("kk", "Added MappedField: id=" + fieldConfig.id + ", value=" + fieldValue);
        }
        return mappedFields;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate and runs each time the screen returns to the front, e.g.
        // after the edit screen closes, so the whole chain is requested again.
        fetchConfig();

    }

}
