package com.garritia.schoolconnect.Calendar;

/**
 * Told by MyDynamicCalendar when a day carrying an addCustomEvent2 event is tapped (onClick with
 * that event's title and message) or long-pressed (onLongClick).
 */
public interface OnEventClickListener {

    void onClick(String title, String message);

    void onLongClick();
}
