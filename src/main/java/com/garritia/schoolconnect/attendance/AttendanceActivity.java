/*
 * Shows a child's monthly attendance on a custom calendar. onCreate requests the current month,
 * and each navigation arrow press requests the month the calendar moves to. getAttendance sends
 * the institution value, the parent id, the month name and the year, all from the launching
 * intent, to the server through Retrofit. A "200" reply passes the records to fetchDates, with the
 * month turned into a zero-based index. fetchDates rebuilds three shared multimaps off the main
 * thread, then paints past days, per-day statuses and Sundays as coloured events on the main
 * thread.
 */
package com.garritia.schoolconnect.attendance;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.garritia.schoolconnect.BaseActivity;
import com.garritia.schoolconnect.Calendar.MyDynamicCalendar;
import com.garritia.schoolconnect.Calendar.OnNavinagtionArrowClickListener;
import com.garritia.schoolconnect.R;
import com.garritia.schoolconnect.WebViewActivity;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.AttendanceRequest;
import com.garritia.schoolconnect.api.responsepojos.AttendanceObject;
import com.garritia.schoolconnect.api.responsepojos.AttendanceResponse;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.helper.Functions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttendanceActivity extends BaseActivity {

    private MyDynamicCalendar myCalendar;
    Toolbar toolbar;
    TfTextView txtRfid;

    /**
     * Server statuses keyed by a day-month-year string; a ListMultimap keeps every status given
     * for the same key, so one date can hold several records.
     */
    private ListMultimap<String, String> multimap;
    /**
     * Every day of the displayed month up to and including today, keyed as dd-MM-yyyy with the
     * value "N". The background task and onPostExecute share all three maps, and each fetch
     * replaces them.
     */
    private ListMultimap<String, String> noAttendanceMultimap;
    /**
     * The subset of those past-or-today days that fall on a Sunday.
     */
    private ListMultimap<String, String> allSundayMultimap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);

        initToolbar();

        txtRfid = findViewById(R.id.txtRfid);

        // An empty rfid extra hides the portal link; any other value shows it.
        if (getIntent().getStringExtra("rfid").equalsIgnoreCase("")) {
            txtRfid.setVisibility(View.GONE);
        } else {
            txtRfid.setVisibility(View.VISIBLE);
        }

        txtRfid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String feesDbValue = getIntent().getStringExtra("feesDbValue");

                // The portal address is built when the link is tapped, from the parent id passed
                // through Functions.getPID and the fees database value, both read from the
                // launching intent.
                String url = "https://school-portal.example/Fees/student.do?action=viewStudentAttendance&parentId=" + Functions.getPID(getIntent().getStringExtra("pId")) + "&feesDb=" + feesDbValue;
                Log.e("url", "" + url);
                Intent intent = new Intent(AttendanceActivity.this, WebViewActivity.class);
                intent.putExtra("url", "" + url);
                startActivity(intent);
            }
        });

        setupCalendar();

        if (Functions.isConnected(AttendanceActivity.this)) {

            Calendar cal = Calendar.getInstance();
            // The "MMM" pattern is read in English whatever the device's language; uppercasing
            // gives keys like "MAR", matching the switch in getMonthInNumber and the server.
            SimpleDateFormat month_date = new SimpleDateFormat("MMM", Locale.ENGLISH);
            String month_name = month_date.format(cal.getTime());

            Calendar currentCal = Calendar.getInstance();
            int currentYear = currentCal.get(Calendar.YEAR);

            String month = month_name.toUpperCase();
            String year = "" + currentYear;

            // Only the first load uses the device's current month; later months come from the
            // calendar's navigation listener.
            getAttendance(month, year);

        } else {
            Functions.NoInternetToast(AttendanceActivity.this);
        }
    }

    private void setupCalendar() {

        myCalendar = findViewById(R.id.myCalendar);

        // Existing events are cleared and the grid redrawn before colours are set, so the calendar
        // shows no marks until attendance arrives.
        myCalendar.deleteAllEvent();
        myCalendar.refreshCalendar();

        myCalendar.setCalendarBackgroundColor("#ffffff");
        myCalendar.setHeaderBackgroundColor("#ffffff");
        myCalendar.setHeaderTextColor("#1E8402");
        myCalendar.setWeekDayLayoutBackgroundColor("#ffffff");
        myCalendar.setWeekDayLayoutTextColor("#000000");

        myCalendar.setExtraDatesOfMonthBackgroundColor("#ffffff");
        myCalendar.setExtraDatesOfMonthTextColor("#9E9E9E");

        myCalendar.setDatesOfMonthBackgroundColor("#ffffff");
        myCalendar.setDatesOfMonthTextColor("#9E9E9E");

        myCalendar.setBelowMonthEventTextColor("#425684");
        myCalendar.setBelowMonthEventDividerColor("#635478");

        // Each arrow press fetches the month and year the calendar now shows, but only while the
        // device is online.
        myCalendar.setOnNavinagtionArrowClickListener(new OnNavinagtionArrowClickListener() {
            @Override
            public void onNavigationClick(String month, String year) {

                if (Functions.isConnected(AttendanceActivity.this)) {
                    getAttendance(month, year);
                } else {
                    Functions.NoInternetToast(AttendanceActivity.this);
                }

            }
        });

        myCalendar.goToCurrentDate();
    }

    /**
     * Turns one month of server records into calendar colours. The month is the zero-based index
     * from getMonthInNumber and the year a decimal string; a year that won't parse throws inside
     * the background try and is only logged.
     */
    private void fetchDates(final ArrayList<AttendanceObject> attendanceObject, final int month, final String year) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // All three maps are rebuilt on each call, so marks computed for an earlier
                    // month don't carry into this one.
                    multimap = ArrayListMultimap.create();

                    if (noAttendanceMultimap != null) {
                        noAttendanceMultimap.clear();
                    }
                    noAttendanceMultimap = ArrayListMultimap.create();

                    if (allSundayMultimap != null) {
                        allSundayMultimap.clear();
                    }
                    allSundayMultimap = ArrayListMultimap.create();

                    for (int i = 0; i < attendanceObject.size(); i++) {
                        // The key is the record's date, then the one-based month, then the year: a
                        // record with date 7 for month index 2 gives "7-3-" followed by the year.
                        String selectedDate = "" + attendanceObject.get(i).date + "-" + (month + 1) + "-" + year;

                        multimap.put(selectedDate, attendanceObject.get(i).status);
                    }

                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

                    String todayText = formatter.format(new Date());
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.MONTH, month);
                    cal.set(Calendar.YEAR, Integer.valueOf(year));
                    // Day 1 is set before the maximum is read. Calendar defers recomputing fields,
                    // so leaving today's day 31 in place while moving to February would roll into
                    // March and report March's length.
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    // Days in the target month, for example 30 for month index 3.
                    int monthsDates = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                    System.out.print(formatter.format(cal.getTime()));
                    // mark every day of the month up to today, and separately the Sundays among them
                    int i = 0;
                    // i is incremented before use, so the loop visits days 1 through monthsDates.
                    while (i < monthsDates) {

                        i++;
                        cal.set(Calendar.DAY_OF_MONTH, i);
                        String dayText = formatter.format(cal.getTime());

                        // Both texts are parsed back through the same pattern, which drops the
                        // time of day so the comparison is by date alone; a day equal to today
                        // counts as reached.
                        Date dateSpecified = formatter.parse(todayText);
                        Date displayDate = formatter.parse(dayText);

                        if (dateSpecified.compareTo(displayDate) >= 0) {
                            noAttendanceMultimap.put(dayText, "N");
                        }

                        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                        // Sundays are collected only up to today as well, so future Sundays stay
                        // unmarked.
                        if (dateSpecified.compareTo(displayDate) >= 0 && dayOfWeek == Calendar.SUNDAY) {
                            allSundayMultimap.put(dayText, "N");
                        }

                    }
                } catch (Exception e) {
                    Log.e("###EXC Background", e.toString());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                for (String key : noAttendanceMultimap.keySet()) {
                    List<String> myList = noAttendanceMultimap.get(key);

                    // Every value in this map is "N", so each day up to today gets the light green
                    // mark.
                    if (myList.contains("N")) {
                        myCalendar.addCustomEvent(key, "#D9FDC5", "#000000");
                    }

                }

                for (String key : multimap.keySet()) {
                    List<String> myList = multimap.get(key);

                    // Statuses are checked in a fixed precedence: A in red, then H in orange, L in
                    // yellow and P in blue, so a day holding both P and A is shown red. Any other
                    // status gets the same light green as an unrecorded past day.
                    if (myList.contains("A")) {
                        myCalendar.addCustomEvent(key, "#EA2B22", "#000000");

                    } else if (myList.contains("H")) {
                        myCalendar.addCustomEvent(key, "#FE9A02", "#000000");

                    } else if (myList.contains("L")) {
                        myCalendar.addCustomEvent(key, "#FFFE03", "#000000");

                    } else if (myList.contains("P")) {
                        myCalendar.addCustomEvent(key, "#5BC4FF", "#000000");

                    } else {
                        myCalendar.addCustomEvent(key, "#D9FDC5", "#000000");
                    }

                }

                for (String key : allSundayMultimap.keySet()) {
                    myCalendar.addCustomEvent(key, "#D5D4D5", "#000000");
                }

                // The extra-date colours are applied again just before the month view is shown.
                myCalendar.setExtraDatesOfMonthBackgroundColor("#ffffff");
                myCalendar.setExtraDatesOfMonthTextColor("#9E9E9E");

                myCalendar.showMonthView();

            }
        }.execute();
    }

    private void getAttendance(final String month, final String year) {

        try {
            // The dialog is hidden in both callbacks, so each request has exactly one matching
            // hide.
            showProgressDialog(false);

            AttendanceRequest request = new AttendanceRequest();

            request.instDbValue = getIntent().getStringExtra("instDbValue");
            request.pId = Functions.getPID(getIntent().getStringExtra("pId"));
            request.month = month;
            request.year = year;

            // enqueue runs the request off the main thread and then delivers onResponse or
            // onFailure back on it.
            Call<AttendanceResponse> call = RestClient.get().getAttendance(request);
            call.enqueue(new Callback<AttendanceResponse>() {
                @Override
                public void onResponse(Call<AttendanceResponse> call, Response<AttendanceResponse> response) {

                    hideProgressDialog();

                    if (response.body() != null) {
                        // ResponseCode is compared as text; "200" means success, and any other
                        // code shows the server's ResponseMsg.
                        if (response.body().ResponseCode.equalsIgnoreCase("200")) {

                            // Month and year come from the response rather than from the request,
                            // so the painted month follows what the server reports.
                            fetchDates(response.body().attendance, Integer.valueOf(getMonthInNumber(response.body().month)), response.body().year);
                        } else {
                            MDToast.makeText(AttendanceActivity.this, response.body().ResponseMsg, Toast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }
                    } else {
                        // Retrofit leaves the body null for a non-success HTTP status as well as
                        // for an empty reply, and both cases end here.
                        MDToast.makeText(AttendanceActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                    }
                }

                @Override
                public void onFailure(Call<AttendanceResponse> call, Throwable t) {
                    hideProgressDialog();
                    MDToast.makeText(AttendanceActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                }
            });

        } catch (Exception e) {
            // Only exceptions raised while building or queuing the request land here; the
            // callbacks run later, outside this try.
            Log.e("EXC In Login", e.toString());
        }

    }

    // zero-based month index as used by Calendar.MONTH
    private String getMonthInNumber(String month) {

        // Any name outside the twelve cases keeps this default, which parses to index 1, February.
        String monthNumber = "01";
        switch (month) {
            case "JAN":
                // Integer.valueOf ignores leading zeros, so "0" gives 0 for January and "09" gives
                // 9 for October.
                monthNumber = "0";
                break;
            case "FEB":
                monthNumber = "01";
                break;
            case "MAR":
                monthNumber = "02";
                break;
            case "APR":
                monthNumber = "03";
                break;
            case "MAY":
                monthNumber = "04";
                break;
            case "JUN":
                monthNumber = "05";
                break;
            case "JUL":
                monthNumber = "06";
                break;
            case "AUG":
                monthNumber = "07";
                break;
            case "SEP":
                monthNumber = "08";
                break;
            case "OCT":
                monthNumber = "09";
                break;
            case "NOV":
                monthNumber = "10";
                break;
            case "DEC":
                monthNumber = "11";
                break;
        }

        return monthNumber;

    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TfTextView txtTitleAppBar = toolbar.findViewById(R.id.txtTitleAppBar);
        txtTitleAppBar.setTextSize(getResources().getDimension(R.dimen.padding_6));
        // The child name is uppercased and, if longer than 10 characters, cut to its first 10 and
        // followed by "...". A 14-letter name therefore shows 10 letters and three dots.
        String txtTitle = "" + getIntent().getStringExtra("childName").toUpperCase();

        if (txtTitle.length() > 10) {
            txtTitle = txtTitle.substring(0, 10) + "...";
        }
        txtTitleAppBar.setText("ATTENDANCE OF " + txtTitle.toUpperCase());
        setSupportActionBar(toolbar);
        // Enabling the home arrow routes its press to onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // The home arrow finishes this screen; the event is still passed on to the superclass
        // afterwards.
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
