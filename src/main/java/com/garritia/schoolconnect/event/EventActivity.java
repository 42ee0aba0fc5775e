/*
 * Shows a month calendar of school events for the child named in the launching intent, fetching
 * one month at a time from the server. At start and on each month-arrow tap, YEAR and MON are set
 * and getEvents posts a date-range request. A successful reply goes to fetchDates, which on a
 * background thread expands each event into one entry per day and lists the month's Sundays up to
 * today. Back on the UI thread those entries become coloured calendar marks. Tapping a mark opens
 * a dialog with that event's title and message.
 */
package com.garritia.schoolconnect.event;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.garritia.schoolconnect.BaseActivity;
import com.garritia.schoolconnect.Calendar.MyDynamicCalendar;
import com.garritia.schoolconnect.Calendar.OnEventClickListener;
import com.garritia.schoolconnect.Calendar.OnNavinagtionArrowClickListener;
import com.garritia.schoolconnect.R;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.EventRequest;
import com.garritia.schoolconnect.api.responsepojos.EventObject;
import com.garritia.schoolconnect.api.responsepojos.EventResponse;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.helper.Functions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventActivity extends BaseActivity {
    Toolbar toolbar;
    private MyDynamicCalendar myCalendar;
    /**
     * Text of the displayed year and zero-based month; both must be set before getEvents runs,
     * because fetchDates reads them to list that month's Sundays.
     */
    String YEAR = "", MON = "";
    /**
     * Keys are "dd-MM-yyyy#name#note", one per day an event covers; values are event types, so
     * equal keys from several events collect all their types.
     */
    private ListMultimap<String, String> multimap;
    /**
     * Sundays of the displayed month on or before today, keyed by their dd-MM-yyyy date with a
     * placeholder value; rebuilt on every fetch.
     */
    private ListMultimap<String, String> allSundayMultimap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        initToolbar();
        setupCalendar();
        if (Functions.isConnected(EventActivity.this)) {
            Calendar c = Calendar.getInstance();
            int month = c.get(Calendar.MONTH);
            // Calendar.MONTH counts from 0, so it is raised to 1 to 12 for the request dates,
            // which use no zero padding: month index 1 gives year-2-01.
            month++;
            int year = c.get(Calendar.YEAR);
            // MON keeps the zero-based month used by Calendar.MONTH
            MON = (month - 1) + "";
            YEAR = year + "";
            // getActualMaximum gives this month's length in this year, so the range ends on day
            // 28, 29, 30 or 31.
            int lastDate = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            String firstDay = year + "-" + month + "-" + "01";
            String lastDay = year + "-" + month + "-" + lastDate;
            getEvents(firstDay, lastDay);
        } else {
            Functions.NoInternetToast(EventActivity.this);
        }


    }

    /**
     * Clears existing marks, sets the colours and wires the arrow and event listeners, then moves
     * the calendar to today's month.
     */
    private void setupCalendar() {
        myCalendar = (MyDynamicCalendar) findViewById(R.id.myCalendar);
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

        myCalendar.setOnNavinagtionArrowClickListener(new OnNavinagtionArrowClickListener() {
            @Override
            public void onNavigationClick(String month, String year) {
                if (Functions.isConnected(EventActivity.this)) {
                    Calendar c = Calendar.getInstance();
                    // Day 1 is set before the month so that a current day such as 31 is not
                    // carried into a shorter month, which a lenient Calendar would roll into the
                    // following month.
                    c.set(Calendar.DAY_OF_MONTH, 1);
                    // getMonthInNumber returns a zero-based index as text; Integer.valueOf ignores
                    // its leading zero, so "01" becomes 1.
                    c.set(Calendar.MONTH, Integer.valueOf(getMonthInNumber(month)));
                    c.set(Calendar.YEAR, Integer.valueOf(year));
                    // MON and YEAR are updated before the request because fetchDates later reads
                    // them to find this month's Sundays.
                    MON = getMonthInNumber(month) + "";
                    YEAR = year + "";
                    int lastDate = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                    // Adding 1 turns the zero-based month back into 1 to 12 for the request,
                    // matching the format built in onCreate.
                    String firstDay = year + "-" + (c.get(Calendar.MONTH) + 1) + "-" + "01";
                    String lastDay = year + "-" + (c.get(Calendar.MONTH) + 1) + "-" + lastDate;
                    getEvents(firstDay, lastDay);
                } else {
                    Functions.NoInternetToast(EventActivity.this);
                }
            }
        });

        myCalendar.setOnEventClickListener(new OnEventClickListener() {
            @Override
            public void onClick(String title,String message) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EventActivity.this);

                // Concatenating with "" turns a null title or message into the text "null" instead
                // of failing.
                alertDialogBuilder.setTitle("" + title);

                alertDialogBuilder.setMessage("" + message).setCancelable(true);
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

                AlertDialog dialog = alertDialogBuilder.create();
                dialog.setCanceledOnTouchOutside(false);
                // With both cancel paths turned off, only the OK button, which an AlertDialog
                // positive button dismisses by default, closes the dialog.
                dialog.setCancelable(false);
                dialog.show();


            }

            @Override
            public void onLongClick() {

            }
        });
        myCalendar.goToCurrentDate();
    }

    // Every day from startDate up to and including endDate
    public static List<Date> getDaysBetweenDates(Date startDate, Date endDate) {
        List<Date> dates = new ArrayList<Date>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        // The cursor adds each day while strictly before endDate and endDate is appended
        // afterwards, so days 5 to 7 give 5, 6, 7, while equal dates, or a start after the end,
        // give endDate alone.
        while (calendar.getTime().before(endDate)) {
            dates.add(calendar.getTime());
            calendar.add(Calendar.DATE, 1);
        }
        dates.add(endDate);
        return dates;
    }

    /**
     * Expands the reply off the UI thread in doInBackground; onPostExecute then runs on the UI
     * thread and turns the two maps into calendar marks.
     */
    private void fetchDates(final ArrayList<EventObject> eventObjects) {
        new AsyncTask<Void, Void, Void>() {

            protected Void doInBackground(Void... voids) {

                try {

                    // Both maps are replaced on each call, so keys built from an earlier reply do
                    // not feed this pass.
                    multimap = ArrayListMultimap.create();
                    if (allSundayMultimap != null) {
                        allSundayMultimap.clear();
                    }
                    allSundayMultimap = ArrayListMultimap.create();
                    for (int i = 0; i < eventObjects.size(); i++) {
                        // Server dates are parsed as yyyy-MM-dd and re-formatted as dd-MM-yyyy,
                        // the form used in the calendar keys.
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                        Date start, end;
                        SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy");

                        List<Date> dates;
                        // A date that fails to parse throws, jumping to the catch below and
                        // leaving the remaining events unprocessed.
                        start = sdf1.parse(eventObjects.get(i).fromDate);
                        end = sdf1.parse(eventObjects.get(i).toDate);
                        dates = getDaysBetweenDates(start, end);
                        for (int j = 0; j < dates.size(); j++) {
                            String mDate = myFormat.format(dates.get(j));
                            // For an event spanning three days with name N and note T, three keys
                            // dd-MM-yyyy#N#T are added, each holding the event type.
                            multimap.put(mDate+"#"+eventObjects.get(i).eventName+"#"+eventObjects.get(i).eventNote, eventObjects.get(i).eventType);
                        }

                    }
                    SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy");
                    // Today is formatted here and parsed again in the loop, dropping the time of
                    // day, so the comparison below is by date alone and today's own Sunday counts.
                    String ctDate = myFormat.format(new Date());


                    Calendar mycal = Calendar.getInstance(); // Creates calendar
                    // MON and YEAR must already hold the displayed month, set by onCreate or the
                    // arrow listener.
                    mycal.set(Calendar.MONTH, Integer.valueOf(MON)); // Set Month
                    mycal.set(Calendar.YEAR, Integer.valueOf(YEAR));// Set Year
                    mycal.set(Calendar.DAY_OF_MONTH, 1);

                    // Number of days in the displayed month, bounding the loop from day 1 to the
                    // last day.
                    int daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);

                    System.out.print(myFormat.format(mycal.getTime()));

                    for (int i = 0; i < daysInMonth; ++i) {

                        mycal.set(Calendar.DAY_OF_MONTH, i + 1);


                        String sDate = myFormat.format(mycal.getTime());

                        Date today, day;

                        today = myFormat.parse(ctDate);
                        day = myFormat.parse(sDate);

                        int dayOfWeek = mycal.get(Calendar.DAY_OF_WEEK);

                        // Only Sundays on or before today are kept; later Sundays of the month get
                        // no entry.
                        if (today.compareTo(day) >= 0 && dayOfWeek == Calendar.SUNDAY) {

                            allSundayMultimap.put(sDate, "N");

                        }


                    }


                } catch (Exception exc) {
                    // Any failure is only logged; onPostExecute still runs with whatever the maps
                    // hold at that point.
                    Log.e("###EXC Background", exc.toString());
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // Each key is split back into date, name and note; the type list picks the colour
                // with Holiday first, then Information, then Event, and a key holding none of
                // these gets no mark.
                for (String key : multimap.keySet()) {
                    List<String> values = multimap.get(key);
                    // The -1 limit keeps an empty note as the third field.
                    String[] keyParts = key.split("#", -1);

                    if (values.contains("Holiday")) {
                        myCalendar.addCustomEvent2("" + keyParts[0], "#FE9A02","#000000", "" + keyParts[1], "" + keyParts[2]);
                    } else if (values.contains("Information")) {
                        myCalendar.addCustomEvent2("" + keyParts[0], "#FFFE03", "#000000","" + keyParts[1], "" + keyParts[2]);
                    }else if (values.contains("Event")) {
                        myCalendar.addCustomEvent2("" + keyParts[0], "#5BC4FF", "#000000","" + keyParts[1], "" + keyParts[2]);
                    }
                }


                //SUNDAY List

                for (String key : allSundayMultimap.keySet()) {

                    // Sundays are marked grey through addCustomEvent after all event marks have
                    // been added.
                    myCalendar.addCustomEvent("" + key, "#D5D4D5", "#000000");
                }

                myCalendar.setExtraDatesOfMonthBackgroundColor("#ffffff");

                myCalendar.setExtraDatesOfMonthTextColor("#9E9E9E");

                // Called once every mark has been added, after the extra-dates colours are set
                // again.
                myCalendar.showMonthView();

            }
        }.execute();


    }


    /**
     * Retrofit's enqueue returns at once and runs the callbacks later on the main thread; the
     * progress dialog shown here is hidden in both callbacks.
     */
    private void getEvents(String fromDate, String toDate) {
        try {
            showProgressDialog(false);
            EventRequest request = new EventRequest();
            // The institution value and pId come from the launching intent's extras; pId goes
            // through Functions.getPID first.
            request.instDbValue = getIntent().getStringExtra("instDbValue");
            request.pId = Functions.getPID(getIntent().getStringExtra("pId"));
            request.fromDate = fromDate;
            request.toDate = toDate;
            RestClient.get().getEvents(request).enqueue(new Callback<EventResponse>() {
                @Override
                public void onResponse(Call<EventResponse> call, Response<EventResponse> response) {
                    hideProgressDialog();
                    // A null body means Retrofit parsed no reply, as with a non-2xx HTTP status,
                    // and leads to the generic warning.
                    if (response.body() != null) {
                        // ResponseCode is text in the body, compared case-insensitively with
                        // "200"; any other code shows the server's ResponseMsg as an error toast.
                        if (response.body().ResponseCode.equalsIgnoreCase("200")) {

                            fetchDates(response.body().eventList);


                        } else {
                            MDToast.makeText(EventActivity.this, response.body().ResponseMsg, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
                        }
                    } else {
                        MDToast.makeText(EventActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                    }
                }

                // Runs when the call fails to complete, such as on a network error; only a generic
                // warning is shown.
                @Override
                public void onFailure(Call<EventResponse> call, Throwable t) {
                    hideProgressDialog();
                    MDToast.makeText(EventActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                }
            });
        } catch (Exception ignore) {
            // Catches failures while building or enqueuing the request; they are only logged.
            Log.e("EXC In Login", ignore.toString());
        }
    }

    /**
     * Maps an upper-case three-letter month name to the zero-based Calendar.MONTH index as text;
     * matching is case-sensitive and any other input returns "01".
     */
    private String getMonthInNumber(String month) {
        String monthInInt = "01"; // default
        switch (month) {
            case "JAN":
                // JAN gives "0" and the rest are zero-padded, which Integer.valueOf ignores, so
                // each parses to a value from 0 to 11.
                monthInInt = "0";
                break;
            case "FEB":
                monthInInt = "01";
                break;
            case "MAR":
                monthInInt = "02";
                break;
            case "APR":
                monthInInt = "03";
                break;
            case "MAY":
                monthInInt = "04";
                break;
            case "JUN":
                monthInInt = "05";
                break;
            case "JUL":
                monthInInt = "06";
                break;
            case "AUG":
                monthInInt = "07";
                break;
            case "SEP":
                monthInInt = "08";
                break;
            case "OCT":
                monthInInt = "09";
                break;
            case "NOV":
                monthInInt = "10";
                break;
            case "DEC":
                monthInInt = "11";
                break;
        }
        return monthInInt;

    }


    /**
     * Clears the default title, shows EVENTS FOR plus the upper-cased childName extra in the
     * custom title view, then enables the Up arrow handled in onOptionsItemSelected.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TfTextView toolbarTitle = toolbar.findViewById(R.id.txtTitleAppBar);
        toolbarTitle.setTextSize(getResources().getDimension(R.dimen.padding_6));
        toolbarTitle.setText("EVENTS FOR " + getIntent().getStringExtra("childName").toUpperCase());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's Up arrow arrives as android.R.id.home and closes this screen; every item
        // is still passed to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
