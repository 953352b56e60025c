/*
 * Turns two clock times into an elapsed "hours:minutes" string with an Arabic hours suffix.
 */
package com.zenrivel.goyemen.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Travel time between a trip's start and end times.
 */
public class TimeCalculator {

    /**
     * Both times are "HH:mm" (seconds after them are ignored). An end earlier than the start is
     * taken as the next day. For example "22:15" to "03:45" gives "5:30 ساعة".
     */
    public String Calculate_the_time_between_two_times(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        try {
            // Both times parse onto the same base day, so the millisecond difference divided by
            // 60000 is whole minutes: "08:00" to "10:30" gives 150.
            long minutes = (format.parse(end).getTime() - format.parse(start).getTime()) / 60000;
            if (minutes < 0) {
                // "23:00" to "01:00" gives -1320, which becomes 120. Equal times give "0:00".
                minutes += 24 * 60;
            }
            // Hours are not padded but minutes are, so 125 gives "2:05".
            return String.format(Locale.US, "%d:%02d ساعة", minutes / 60, minutes % 60);
        } catch (ParseException e) {
            return "";
        }
    }
}
