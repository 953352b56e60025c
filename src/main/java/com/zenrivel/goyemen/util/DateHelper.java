/*
 * Writes today's and tomorrow's dates, gives Arabic month and weekday names, and compares two
 * dates by day. Every date read goes through parse, which picks a pattern from where the first
 * dash is. Every date written goes through format.
 */
package com.zenrivel.goyemen.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates for the search screens. Dates are written as "dd-MM-yyyy"; the methods that read a date
 * take both "dd-MM-yyyy" and "yyyy-MM-dd" (padded or not), since the screens pass either form.
 */
public class DateHelper {

    /**
     * Starts with Sunday, because Calendar.DAY_OF_WEEK counts Sunday as 1. Subtracting 1 gives the
     * index.
     */
    private static final String[] DAYS = {"الأحد", "الإثنين", "الثلاثاء", "الأربعاء", "الخميس", "الجمعة", "السبت"};
    /**
     * Index 0 is January. The month must be 0 to 11, or the array access throws.
     */
    private static final String[] MONTHS = {"يناير", "فبراير", "مارس", "أبريل", "مايو", "يونيو",
            "يوليو", "أغسطس", "سبتمبر", "أكتوبر", "نوفمبر", "ديسمبر"};

    public String today_date() {
        return format(Calendar.getInstance());
    }

    /**
     * Tomorrow's date.
     */
    public String tomorrow_date() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls month and year over, so the last day of a month gives the first day
        // of the next.
        calendar.add(Calendar.DATE, 1);
        return format(calendar);
    }

    /**
     * The month name for a zero-based month, as Calendar.MONTH and the date picker give it.
     */
    public String convertnumtocharmonths(int month) {
        return MONTHS[month];
    }

    /**
     * The weekday name of the given date.
     */
    public String Name_today(String date, Context context) {
        Calendar calendar = Calendar.getInstance();
        // Text that matches neither form throws IllegalArgumentException from parse.
        calendar.setTime(parse(date));
        return DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Compares the days of two dates: 0 for the same day, negative when the first is earlier,
     * positive when it is later.
     */
    public int compareToDay2(String first, String second) {
        // Both strings parse to midnight in the default zone, so the Date comparison is a
        // comparison of days. Date.compareTo returns -1, 0 or 1, and the two strings may use
        // different forms.
        return parse(first).compareTo(parse(second));
    }

    private String format(Calendar calendar) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(calendar.getTime());
    }

    private Date parse(String date) {
        // A year-first string has its first dash at index 4. Any other position, such as 1 or 2
        // for day-first text, falls to dd-MM-yyyy.
        String pattern = date.indexOf('-') == 4 ? "yyyy-MM-dd" : "dd-MM-yyyy";
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date);
        } catch (ParseException e) {
            // Unchecked, so callers need no try block; the ParseException is kept as the cause.
            throw new IllegalArgumentException("Not a date: " + date, e);
        }
    }
}
