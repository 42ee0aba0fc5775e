package com.garritia.schoolconnect.Calendar;

/**
 * Told by MyDynamicCalendar after an arrow moved the shown month. The month is the three-letter
 * English name in upper case ("JAN".."DEC") and the year is "yyyy".
 */
public interface OnNavinagtionArrowClickListener {

    void onNavigationClick(String month, String year);
}
