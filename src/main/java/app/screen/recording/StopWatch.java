/*
 * Logs the wall-clock time between a start call and a stop call under a tag the caller gives. One
 * static start time is shared, so only one measurement runs at a time, and stop resets it to 0.
 * formatDuration renders the elapsed milliseconds as clock time.
 */
package app.screen.recording;

import android.util.Log;

import app.render.Engine;

import java.util.concurrent.TimeUnit;

public class StopWatch {
    private static long startTime;

    public static void stop(Engine engine, String tag) {
        long endTime = System.currentTimeMillis();

        Log.v(tag, "End Time = " + endTime);
        Log.v(tag, "Duration = " + formatDuration(endTime - startTime));
        startTime = 0;
    }

    public static void start(Engine engine, String tag, String description) {
        Log.v(tag, description);
        startTime = System.currentTimeMillis();
        Log.v(tag, "Start Time = " + startTime);
    }

    private static String formatDuration(long duration) {
        long days = TimeUnit.MILLISECONDS.toDays(duration);
        // Each unit subtracts the whole larger units already counted: 90,061,001 ms gives 1 day, 1
        // h, 1 min, 1 s and 1 ms, shown as "1d 01:01:01.001".
        long hours = TimeUnit.MILLISECONDS.toHours(duration) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(duration));
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration));
        long milli = TimeUnit.MILLISECONDS.toMillis(duration) - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(duration));

        // Under one day the day field is left out, so 61,500 ms gives "00:01:01.500".
        if (days == 0) {
            return String.format("%02d:%02d:%02d.%03d",
                    hours,
                    minutes,
                    seconds,
                    milli);
        } else {
            return String.format("%dd %02d:%02d:%02d.%03d",
                    days,
                    hours,
                    minutes,
                    seconds,
                    milli);
        }
    }
}
