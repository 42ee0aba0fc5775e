/*
 * Inflates a fixed layout, keeps the first day of the shown month in one Calendar and rebuilds a
 * flat list of dates from it on every refresh. A RecyclerView adapter colours each cell from one
 * of three sources: the defaults for days outside the month, a stored event for that day, or the
 * defaults for days inside the month. The arrows change the month, redraw, and then notify the
 * navigation listener. The colour setters also rebind the grid, while added or deleted events wait
 * for the next refresh. Taps and long presses reach the event listener only for days whose event
 * has a title.
 */
package com.garritia.schoolconnect.Calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garritia.schoolconnect.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Month calendar used by the attendance and event screens: a header with the month and two arrows,
 * a row of week-day names and a 7-column grid of dates (R.layout.my_dynamic_calendar, cells
 * R.layout.row_date). Days given through addCustomEvent/addCustomEvent2 are drawn in that event's
 * colours; a later call for the same day replaces the colours. Only the month view exists.
 */
public class MyDynamicCalendar extends LinearLayout {

    /**
     * Found once in the constructor from the inflated layout and used directly by the setters
     * below.
     */
    private TextView tv_month_year;
    private ImageView iv_previous, iv_next;
    private LinearLayout ll_week_day_layout;
    private RecyclerView recyclerView_dates;
    private DateAdapter dateAdapter;

    // First day of the month on screen.
    private Calendar shownMonth;
    // Events keyed by "dd-MM-yyyy".
    private HashMap<String, CalendarEvent> events = new HashMap<>();
    /**
     * Shared by putEvent and the adapter so stored keys and lookup keys have the same form; the
     * default lenient parsing rolls an out-of-range day such as 32 into the following month
     * instead of failing.
     */
    private SimpleDateFormat keyFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

    /**
     * Used for days of the shown month that have no event.
     */
    private int datesBackgroundColor = Color.WHITE, datesTextColor = Color.BLACK;
    /**
     * Used for the leading and trailing days of the neighbouring months, which never show event
     * colours.
     */
    private int extraDatesBackgroundColor = Color.WHITE, extraDatesTextColor = Color.GRAY;

    /**
     * Both listeners may stay null; every use checks first.
     */
    private OnNavinagtionArrowClickListener onNavinagtionArrowClickListener;
    private OnEventClickListener onEventClickListener;

    public MyDynamicCalendar(Context context) {
        // Delegates with no attributes, so calendars created in code go through the same setup.
        this(context, null);
    }

    public MyDynamicCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true adds the layout's views under this LinearLayout, which is why
        // findViewById on this view finds them next.
        LayoutInflater.from(context).inflate(R.layout.my_dynamic_calendar, this, true);

        tv_month_year = findViewById(R.id.tv_month_year);
        iv_previous = findViewById(R.id.iv_previous);
        iv_next = findViewById(R.id.iv_next);
        ll_week_day_layout = findViewById(R.id.ll_week_day_layout);
        recyclerView_dates = findViewById(R.id.recyclerView_dates);

        // Seven columns, one per week day starting on Sunday, which matches the offset computed in
        // refreshCalendar.
        recyclerView_dates.setLayoutManager(new GridLayoutManager(context, 7));
        recyclerView_dates.setNestedScrollingEnabled(false);
        dateAdapter = new DateAdapter();
        recyclerView_dates.setAdapter(dateAdapter);

        iv_previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(-1);
            }
        });
        iv_next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(1);
            }
        });

        // Sets shownMonth and draws the current month before any arrow or setter can need it.
        goToCurrentDate();
    }

    /**
     * Calendar.add carries across years, so moving forward from December shows January of the next
     * year. The listener is called after the redraw, with the new month as "JAN" and its year as
     * text.
     */
    private void moveMonth(int amount) {
        shownMonth.add(Calendar.MONTH, amount);
        refreshCalendar();
        if (onNavinagtionArrowClickListener != null) {
            String month = shownMonth.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH).toUpperCase(Locale.ENGLISH);
            onNavinagtionArrowClickListener.onNavigationClick(month, "" + shownMonth.get(Calendar.YEAR));
        }
    }

    public void goToCurrentDate() {
        // Setting day 1 keeps the current time of day, which does not matter because keys and
        // comparisons use only day, month and year.
        shownMonth = Calendar.getInstance();
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        refreshCalendar();
    }

    public void showMonthView() {
        refreshCalendar();
    }

    /**
     * Redraws the shown month: the grid starts on the Sunday on or before the 1st and ends on the
     * Saturday on or after the last day; days of the months around it are the "extra" dates.
     */
    public void refreshCalendar() {
        // Returns without drawing while no month is set.
        if (shownMonth == null) {
            return;
        }
        tv_month_year.setText(new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(shownMonth.getTime()).toUpperCase(Locale.ENGLISH));

        // SUNDAY is 1, so the offset counts the cells before the 1st: 0 when the month starts on
        // Sunday, 6 when it starts on Saturday.
        int offset = shownMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // Rounds the used cells up to whole weeks. A 31-day month starting on a Friday gives
        // offset 5, (5 + 31 + 6) / 7 = 6 rows and 42 cells; a 28-day month starting on a Sunday
        // gives (0 + 28 + 6) / 7 = 4 rows and 28 cells.
        int cells = ((offset + shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7) * 7;
        // A clone, so stepping through the grid leaves shownMonth on the 1st.
        Calendar cal = (Calendar) shownMonth.clone();
        cal.add(Calendar.DAY_OF_MONTH, -offset);

        // The adapter's list is refilled in place, and notifyDataSetChanged rebinds every cell,
        // which also picks up new events.
        dateAdapter.dates.clear();
        for (int i = 0; i < cells; i++) {
            dateAdapter.dates.add(cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        dateAdapter.notifyDataSetChanged();
    }

    /**
     * Colour-only event; neither this nor addCustomEvent2 redraws, so it shows after the next
     * refreshCalendar or showMonthView.
     */
    public void addCustomEvent(String date, String bgColor, String textColor) {
        putEvent(date, bgColor, textColor, null, null);
    }

    public void addCustomEvent2(String date, String bgColor, String textColor, String title, String message) {
        putEvent(date, bgColor, textColor, title, message);
    }

    /**
     * An unparsable date or colour throws before events.put, so the failure is only logged and the
     * stored events stay as they were.
     */
    private void putEvent(String date, String bgColor, String textColor, String title, String message) {
        try {
            // Parsing first makes "5-3-2024" and "05-03-2024" the same day.
            String key = keyFormat.format(keyFormat.parse(date));
            // Read before replacement so a colour-only call can inherit the old title and message.
            CalendarEvent old = events.get(key);
            CalendarEvent event = new CalendarEvent();
            event.bgColor = Color.parseColor(bgColor);
            event.textColor = Color.parseColor(textColor);
            // A colour-only event on a day that already has a title keeps that title.
            event.title = title == null && old != null ? old.title : title;
            // The message follows the title's rule, so a call with a title but a null message
            // clears the day's old message.
            event.message = title == null && old != null ? old.message : message;
            events.put(key, event);
        } catch (Exception e) {
            Log.e("MyDynamicCalendar", "addCustomEvent " + date + ": " + e.toString());
        }
    }

    /**
     * Does not redraw; the grid keeps the old event colours until the next refresh.
     */
    public void deleteAllEvent() {
        events.clear();
    }

    public void setOnNavinagtionArrowClickListener(OnNavinagtionArrowClickListener onNavinagtionArrowClickListener) {
        this.onNavinagtionArrowClickListener = onNavinagtionArrowClickListener;
    }

    public void setOnEventClickListener(OnEventClickListener onEventClickListener) {
        this.onEventClickListener = onEventClickListener;
    }

    public void setCalendarBackgroundColor(String color) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot read, and these
        // setters, unlike putEvent, do not catch it.
        setBackgroundColor(Color.parseColor(color));
    }

    public void setHeaderBackgroundColor(String color) {
        ((View) tv_month_year.getParent()).setBackgroundColor(Color.parseColor(color));
    }

    public void setHeaderTextColor(String color) {
        int headerTextColor = Color.parseColor(color);
        tv_month_year.setTextColor(headerTextColor);
        // The arrows are tinted with a colour filter so they match the header text.
        iv_previous.setColorFilter(headerTextColor);
        iv_next.setColorFilter(headerTextColor);
    }

    public void setWeekDayLayoutBackgroundColor(String color) {
        ll_week_day_layout.setBackgroundColor(Color.parseColor(color));
    }

    public void setWeekDayLayoutTextColor(String color) {
        int weekDayTextColor = Color.parseColor(color);
        // Each id must be a TextView inside the week-day row, because the loop casts it directly.
        int[] ids = {R.id.tv_sun, R.id.tv_mon, R.id.tv_tue, R.id.tv_wed, R.id.tv_thu, R.id.tv_fri, R.id.tv_sat};
        for (int id : ids) {
            ((TextView) ll_week_day_layout.findViewById(id)).setTextColor(weekDayTextColor);
        }
    }

    public void setExtraDatesOfMonthBackgroundColor(String color) {
        // Stored, and then every cell is rebound, so the change shows at once without
        // refreshCalendar.
        extraDatesBackgroundColor = Color.parseColor(color);
        dateAdapter.notifyDataSetChanged();
    }

    public void setExtraDatesOfMonthTextColor(String color) {
        extraDatesTextColor = Color.parseColor(color);
        dateAdapter.notifyDataSetChanged();
    }

    public void setDatesOfMonthBackgroundColor(String color) {
        datesBackgroundColor = Color.parseColor(color);
        dateAdapter.notifyDataSetChanged();
    }

    public void setDatesOfMonthTextColor(String color) {
        datesTextColor = Color.parseColor(color);
        dateAdapter.notifyDataSetChanged();
    }

    // The list of events below the month is not drawn, so these two have nothing to colour.
    public void setBelowMonthEventTextColor(String color) {
    }

    public void setBelowMonthEventDividerColor(String color) {
    }

    /**
     * One stored day: the colours are always set, while title and message stay null for days added
     * through addCustomEvent.
     */
    private static class CalendarEvent {
        int bgColor, textColor;
        String title, message;
    }

    private class DateAdapter extends RecyclerView.Adapter<DateAdapter.DateHolder> {

        /**
         * Filled only by refreshCalendar, so its size is a multiple of seven.
         */
        ArrayList<Date> dates = new ArrayList<>();

        @Override
        public DateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DateHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_date, parent, false));
        }

        @Override
        public void onBindViewHolder(DateHolder holder, int position) {
            // A fresh Calendar per cell, in the default time zone, reads the day and month from
            // the stored Date.
            Calendar cal = Calendar.getInstance();
            cal.setTime(dates.get(position));
            holder.tv_month_date.setText("" + cal.get(Calendar.DAY_OF_MONTH));

            // A cell is extra when its month differs from the shown month; extra days ignore any
            // event stored for that date.
            boolean extra = cal.get(Calendar.MONTH) != shownMonth.get(Calendar.MONTH);
            // Final, so the click listeners below capture this cell's event.
            final CalendarEvent event = extra ? null : events.get(keyFormat.format(cal.getTime()));
            holder.tv_month_date.setBackgroundColor(extra ? extraDatesBackgroundColor : event != null ? event.bgColor : datesBackgroundColor);
            holder.tv_month_date.setTextColor(extra ? extraDatesTextColor : event != null ? event.textColor : datesTextColor);

            // Only days carrying an addCustomEvent2 title answer a tap.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (event != null && event.title != null && onEventClickListener != null) {
                        onEventClickListener.onClick(event.title, event.message);
                    }
                }
            });
            // Both listeners are replaced on every bind, because a recycled holder would otherwise
            // keep another day's event.
            holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (event != null && event.title != null && onEventClickListener != null) {
                        onEventClickListener.onLongClick();
                        return true;
                    }
                    // Returning false leaves the long press unhandled on days without a titled
                    // event.
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            return dates.size();
        }

        /**
         * Holds the date TextView from R.layout.row_date, while the whole row is the click target.
         */
        class DateHolder extends RecyclerView.ViewHolder {
            TextView tv_month_date;

            DateHolder(View itemView) {
                super(itemView);
                tv_month_date = itemView.findViewById(R.id.tv_month_date);
            }
        }
    }
}
