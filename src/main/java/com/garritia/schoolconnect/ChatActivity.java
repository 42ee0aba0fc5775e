/*
 * Screen where a parent starts a new message thread with school staff. Intent extras supply the
 * parent id, database, class, division and section, and onCreate loads the parent's roles into
 * spMain behind a leading "Select" entry. Picking a role with code "T" loads subject teachers into
 * spSubjectTeacher; any other role shows its teacher's name in txtTeacherTitle. The submit button
 * checks the role, subject and message, then sendCommunication posts a NewChatRequest built from
 * the stored extras and the two current selections, and closes the screen on success.
 */
package com.garritia.schoolconnect;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.NewChatRequest;
import com.garritia.schoolconnect.api.responsepojos.GetNewChatResponse;
import com.garritia.schoolconnect.api.responsepojos.GetParentRoleResponse;
import com.garritia.schoolconnect.api.responsepojos.GetSubjectRoleResponse;
import com.garritia.schoolconnect.api.responsepojos.ParentRoleObject;
import com.garritia.schoolconnect.api.responsepojos.SubjectRoleObject;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.helper.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatActivity extends BaseActivity {


    /**
     * Current choices of the two spinners, set by their item-selected listeners and read by
     * sendCommunication. selectedSubjectRoleObject is set only once a subject teacher has been
     * selected.
     */
    ParentRoleObject selectedParentRoleObject;
    SubjectRoleObject selectedSubjectRoleObject;
    Toolbar toolbar;
    TfTextView txtTitle;
    Spinner spMain, spSubjectTeacher;
    TfTextView txtSubmit, txtTeacherTitle;
    EditText etMessage, etSubject;
    /**
     * Values from the launching Intent; PID holds only the part of the "pid" extra before the
     * first '#'.
     */
    String PID, INSTA_DB, CLASS_NAME, DIV, SECTION;
    ArrayAdapter subjectRoleAdapter, roleAdapter;
    /**
     * Server lists behind the spinners. roleData keeps every row, including duplicates that the
     * spinner does not show.
     */
    ArrayList<ParentRoleObject> roleData;
    ArrayList<SubjectRoleObject> subjectRoleData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setShowBackMessage(false);
        String tempPID = getIntent().getStringExtra("pid");
        INSTA_DB = getIntent().getStringExtra("instadb");
        CLASS_NAME = getIntent().getStringExtra("class");

        DIV = getIntent().getStringExtra("div");
        SECTION = getIntent().getStringExtra("section");


        Log.e("new chat section", SECTION);

        // split("#")[0] keeps the text before the first '#', so "1045#2" gives "1045", and a value
        // without '#' is kept whole. sendCommunication later parses this as a long.
        PID = tempPID.split("#")[0];
        init();
        initToolbar();
        fetchParentRoles();
    }


    private void fetchParentRoles() {
        if (Functions.isConnected(ChatActivity.this)) {
            try {

                // The dialog is not cancellable, so the user waits until onResponse or onFailure
                // hides it.
                showProgressDialog(false);

                Call<GetParentRoleResponse> call = RestClient.get5().getParentRoles
                        (INSTA_DB, PID, CLASS_NAME, DIV, SECTION);
                call.enqueue(new Callback<GetParentRoleResponse>() {
                    @Override
                    public void onResponse(Call<GetParentRoleResponse> call, Response<GetParentRoleResponse> response) {
                        hideProgressDialog();

                        // With Retrofit, a non-success HTTP status gives a null body, which here
                        // only closes the dialog.
                        if (response.body() != null) {

                            if (!response.body().status.success || response.body().status.validationFailed) {
                                MDToast.makeText(ChatActivity.this, getString(R.string.err_something_went_wrong),
                                        Toast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();

                            } else {

                                Log.e("Login response", response.toString());

                                roleData = response.body().result;
                                ArrayList<ParentRoleObject> prevList = new ArrayList<ParentRoleObject>();
                                // Placeholder row at position 0. The spMain listener treats
                                // ROLE_NAME "Select" as no choice, and submit rejects a selected
                                // item whose text is "Select".
                                prevList.add(new ParentRoleObject("Select", "Select"));
                                // Keeps the first row for each ROLE_CODE, so codes T, P, T from
                                // the server appear as T, P after the placeholder, while roleData
                                // itself stays complete.
                                prevList.addAll(getListWithoutDuplicates(roleData, ParentRoleObject::getROLE_CODE));
                                roleAdapter = new ArrayAdapter<ParentRoleObject>
                                        (ChatActivity.this, R.layout.custom_spinner, prevList);

                                spMain.setAdapter(roleAdapter);


                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GetParentRoleResponse> call, Throwable t) {
                        // A network failure only hides the dialog, leaving spMain without role
                        // rows.
                        hideProgressDialog();
                    }
                });


            } catch (Exception ex) {
                // Only exceptions thrown while building or enqueuing the call reach this catch;
                // errors in the callbacks do not.
                Log.e("EXC In Login", ex.toString());
            }

        } else {
            Functions.NoInternetToast(ChatActivity.this);
        }
    }

    private void fetchSubjectTeachersRoles() {
        if (Functions.isConnected(ChatActivity.this)) {
            try {

                showProgressDialog(false);
                Call<GetSubjectRoleResponse> call = RestClient.get5().getSubjectTeacherRole
                        (INSTA_DB, PID, CLASS_NAME, DIV, SECTION);
                call.enqueue(new Callback<GetSubjectRoleResponse>() {
                    @Override
                    public void onResponse(Call<GetSubjectRoleResponse> call, Response<GetSubjectRoleResponse> response) {
                        hideProgressDialog();

                        if (response.body() != null) {

                            if (!response.body().status.success || response.body().status.validationFailed) {
                                MDToast.makeText(ChatActivity.this, getString(R.string.err_something_went_wrong),
                                        Toast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();

                            } else {

                                Log.e("Login response", response.toString());

                                // Unlike the role list, subject teachers are shown as returned,
                                // with no placeholder row and no de-duplication, so the spinner
                                // starts on the first teacher.
                                subjectRoleData = response.body().result;
                                subjectRoleAdapter = new ArrayAdapter<SubjectRoleObject>
                                        (ChatActivity.this, R.layout.custom_spinner, subjectRoleData);

                                spSubjectTeacher.setAdapter(subjectRoleAdapter);


                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GetSubjectRoleResponse> call, Throwable t) {
                        hideProgressDialog();
                    }
                });


            } catch (Exception ex) {
                Log.e("EXC In Login", ex.toString());
            }

        } else {
            Functions.NoInternetToast(ChatActivity.this);
        }
    }


    private void sendCommunication() {
        if (Functions.isConnected(ChatActivity.this)) {
            try {


                NewChatRequest request = new NewChatRequest();

                // Appending "" makes each field a String object even when the source is null; a
                // missing extra is sent as the text "null".
                request.schoolDB = INSTA_DB + "";
                // Throws NumberFormatException if PID is not numeric. The outer catch logs it, and
                // nothing is sent because the dialog has not been shown yet.
                request.parentid = Long.parseLong(PID);


                // Role code "T" (any case) takes the teacher role id and subject from the
                // subject-teacher spinner. Any other role uses its own ORG_TEACHER_ROLE_ID with
                // subject "NA". If no subject teacher has been chosen, the null field throws and
                // the catch logs it.
                if (selectedParentRoleObject.ROLE_CODE.equalsIgnoreCase("T")) {

                    request.teacherRoleID = Long.parseLong(selectedSubjectRoleObject.ORG_TEACHER_ROLE_ID);
                    request.subID = selectedSubjectRoleObject.SUB_ID;
                } else {
                    request.teacherRoleID = Long.parseLong(selectedParentRoleObject.ORG_TEACHER_ROLE_ID);
                    request.subID = "NA";
                }

                request.messageSubject = etSubject.getText().toString().trim() + "";
                request.messageDetail = etMessage.getText().toString().trim() + "";
                request.sectionName = SECTION + "";
                request.className = CLASS_NAME + "";
                request.division = DIV + "";


                Log.e("new chat req", request.toString());

                // The dialog appears only after the request is built, so a failure while building
                // it never leaves a dialog open.
                showProgressDialog(false);
                Call<GetNewChatResponse> call = RestClient.get5().startCommunication
                        (request);
                call.enqueue(new Callback<GetNewChatResponse>() {
                    @Override
                    public void onResponse(Call<GetNewChatResponse> call, Response<GetNewChatResponse> response) {
                        hideProgressDialog();

                        if (response.body() != null) {
                            Log.e("new chat res", response.body().toString());

                            if (!response.body().status.success || response.body().status.validationFailed) {
                                MDToast.makeText(ChatActivity.this, getString(R.string.err_something_went_wrong),
                                        Toast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();

                            } else {
                                MDToast.makeText(ChatActivity.this, "Message Sent successfully!",
                                        Toast.LENGTH_SHORT, MDToast.TYPE_SUCCESS).show();
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GetNewChatResponse> call, Throwable t) {
                        // Unlike the role fetches, a network failure here shows the generic error
                        // toast.
                        hideProgressDialog();
                        MDToast.makeText(ChatActivity.this, getString(R.string.err_something_went_wrong),
                                Toast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                    }
                });


            } catch (Exception ex) {
                Log.e("EXC In Login", ex.toString());
            }

        } else {
            Functions.NoInternetToast(ChatActivity.this);
        }
    }


    private void init() {
        txtTeacherTitle = (TfTextView) findViewById(R.id.txtTeacherTitle);
        txtSubmit = (TfTextView) findViewById(R.id.txtSubmit);
        etMessage = (EditText) findViewById(R.id.etMessage);
        etSubject = (EditText) findViewById(R.id.etSubject);
        spMain = (Spinner) findViewById(R.id.spMain);
        spSubjectTeacher = (Spinner) findViewById(R.id.spSubjectTeacher);

        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure: a role is chosen, then the
                // subject is non-empty, then the message is non-empty. Without loaded roles the
                // spinner has no item, which counts as no role chosen.
                if (spMain.getSelectedItem() == null || spMain.getSelectedItem().toString().equalsIgnoreCase("Select")) {
                    MDToast.makeText(ChatActivity.this, "Please select user type to chat",
                            Toast.LENGTH_SHORT, MDToast.TYPE_ERROR).show();

                } else if (etSubject.getText().toString().length() == 0) {
                    MDToast.makeText(ChatActivity.this, "Please enter subject",
                            Toast.LENGTH_SHORT, MDToast.TYPE_ERROR).show();

                } else if (etMessage.getText().toString().length() == 0) {
                    MDToast.makeText(ChatActivity.this, "Please enter message",
                            Toast.LENGTH_SHORT, MDToast.TYPE_ERROR).show();

                } else {
                    sendCommunication();
                }
            }
        });

        spMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Read through getSelectedItem and cast to ParentRoleObject. The placeholder is
                // also a ParentRoleObject, so the cast holds for every row.
                selectedParentRoleObject = (ParentRoleObject) adapterView.getSelectedItem();


                // ROLE_NAME "Select" marks the placeholder. The title is cleared, and
                // spSubjectTeacher keeps whatever visibility it had.
                if (selectedParentRoleObject.ROLE_NAME.equalsIgnoreCase("Select")) {
                    txtTeacherTitle.setText("");
                } else {
                    if (selectedParentRoleObject.ROLE_CODE.equalsIgnoreCase("T")) {
                        spSubjectTeacher.setVisibility(View.VISIBLE);

                        // Every selection of a "T" role requests the list again, replacing
                        // subjectRoleData and the spinner's adapter.
                        fetchSubjectTeachersRoles();

                    } else {
                        spSubjectTeacher.setVisibility(View.GONE);

                        // Scans the full roleData, including rows the spinner hides after
                        // de-duplication, and appends a name line starting with a newline for each
                        // row that has the chosen ROLE_CODE.
                        StringBuilder sb = new StringBuilder();
                        for (int x = 0; x < roleData.size(); x++) {
                            if (roleData.get(x).ROLE_CODE.equalsIgnoreCase
                                    (selectedParentRoleObject.ROLE_CODE)) {
                                sb.append("\n" + roleData.get(x).TECH_FIRST_NAME
                                        + " " + roleData.get(x).TECH_LAST_NAME);
                            }
                        }
                        txtTeacherTitle.setText("Message to " + selectedParentRoleObject.ROLE_NAME + " " + sb.toString());
                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        spSubjectTeacher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // subjectRoleData is assigned before this spinner's adapter is created, so the
                // loop below always has a list to scan.
                selectedSubjectRoleObject = (SubjectRoleObject) adapterView.getSelectedItem();

                StringBuilder sb = new StringBuilder();
                for (int x = 0; x < subjectRoleData.size(); x++) {
                    if (subjectRoleData.get(x).SUB_ID.equalsIgnoreCase
                            (selectedSubjectRoleObject.SUB_ID)) {
                        sb.append("\n" + subjectRoleData.get(x).TECH_FIRST_NAME
                                + " " + subjectRoleData.get(x).TECH_LAST_NAME);
                    }
                }
                txtTeacherTitle.setText("Message to " + selectedSubjectRoleObject.SUB_ID + sb.toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        txtTitle = (TfTextView) toolbar.findViewById(R.id.txtTitleAppBar);
        txtTitle.setTextSize(getResources().getDimension(R.dimen.padding_6));
        txtTitle.setText("Start New Chat");
        setSupportActionBar(toolbar);


        // Shows the up arrow; onOptionsItemSelected turns its android.R.id.home press into
        // finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up closes the screen without sending anything; super is still called for every item.
        if (item.getItemId() == android.R.id.home) {

            finish();

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Call function as getListWithoutDuplicates(list, String::toLowerCase, String::length)
     * Or getListWithoutDuplicates(list, User::getName)
     */
    @SafeVarargs
    public static <T> ArrayList<T> getListWithoutDuplicates(ArrayList<T> sourceList, Function<T, ?>... fun) {
        // Keeps the first element for each distinct combination of key values, in source order.
        // Each element maps to a List of the functions' results, and HashSet.add returns false for
        // a combination already seen, comparing with List.equals. Example with
        // ParentRoleObject::getROLE_CODE: codes T, P, T keep the first T and the P. An empty
        // source gives an empty list. With no functions, every key is the same empty list, so only
        // the first element survives.
        ArrayList<T> listWithoutDuplicates = new ArrayList<>();
        Set<List<?>> uniqueList = new HashSet<>();

        for (T t : sourceList) {
            List<?> subset = Arrays.stream(fun)
                    .map(f -> f.apply(t))
                    .collect(Collectors.toList());
            boolean added = uniqueList.add(subset);
            if (added) {
                listWithoutDuplicates.add(t);
            }
        }
        return listWithoutDuplicates;
    }
}
