/*
 * Builds the user-visible texts for a task's predicted arrival: the clock time of arrival, how far
 * it falls before or after the task's time window, the time left until a moment, and the window
 * itself. The prediction is a duration in milliseconds added to the current time. Window bounds
 * are moved onto today's date by toTodayMillis before comparing, so only their time of day counts.
 * The constructor loads all string templates, icons and the label colour once from resources, and
 * the formatting methods fill those templates with String.format.
 */
package ru.lansatia.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import ru.lansatia.R;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceCursor;

public class PredictionTimeFormatter {
    private static final String TAG = PredictionTimeFormatter.class.getSimpleName();

    private String noValueTemplate;
    private String predictionTemplate;
    private String lateTemplate;
    private String aheadTemplate;
    private String hhmmTemplate;
    private String hoursTemplate;
    private String minutesTemplate;
    private String emptyFieldText;
    private String errorTemplate;

    public Drawable grayClockIcon;
    public Drawable clockIcon;
    public Drawable redClocksIcon;
    public int labelColor;

    /**
     * Resources are read here once, so one instance can format many rows without further lookups;
     * the Context is needed only during construction.
     */
    public PredictionTimeFormatter(Context context) {
        noValueTemplate = context.getString(R.string.prediction_time_no_value_template);
        predictionTemplate = context.getString(R.string.prediction_time_template);
        lateTemplate = context.getString(R.string.prediction_time_late_template);
        aheadTemplate = context.getString(R.string.prediction_time_ahead_of_time_template);
        hhmmTemplate = context.getString(R.string.time_format_hhmm_template);
        hoursTemplate = context.getString(R.string.time_hours_template);
        minutesTemplate = context.getString(R.string.time_minutes_template);
        emptyFieldText = context.getString(R.string.field_is_empty);
        errorTemplate = context.getString(R.string.prediction_time_error_template);

        grayClockIcon = context.getResources().getDrawable(R.drawable.work_time_gray_icon);
        clockIcon = context.getResources().getDrawable(R.drawable.work_time_icon);
        redClocksIcon = context.getResources().getDrawable(R.drawable.ic_red_clocks);
        labelColor = context.getResources().getColor(R.color.delivery_time_label_color);
    }

    /**
     * Positive when predicted arrival (now plus prediction) is after today's end of window; e.g.
     * window ends 14:00, now 13:30, prediction 45 min gives 15 min late.
     */
    private static long lateMillis(TasksDistanceCursor tasksDistance) {
        long to = toTodayMillis(tasksDistance.getTimeTo());
        long predictionTime = System.currentTimeMillis() +
                tasksDistance.getPredictionTime();
        return predictionTime - to;
    }

    /**
     * Positive when predicted arrival comes before today's start of window, by the amount of early
     * arrival.
     */
    private static long aheadMillis(TasksDistanceCursor tasksDistance) {
        long from = toTodayMillis(tasksDistance.getTimeFrom());
        long predictionTime = System.currentTimeMillis() +
                tasksDistance.getPredictionTime();
        return from - predictionTime;
    }

    /**
     * On time means neither late nor early with boundaries included, so arriving exactly at either
     * bound counts as on time.
     */
    public static Boolean isOnTime(TasksDistanceCursor tasksDistance) {
        return !isLate(tasksDistance) && !isAhead(tasksDistance);
    }

    private static Boolean isLate(TasksDistanceCursor tasksDistance) {
        return lateMillis(tasksDistance) > 0;
    }

    private static Boolean isAhead(TasksDistanceCursor tasksDistance) {
        return aheadMillis(tasksDistance) > 0;
    }

    /**
     * Возвращает время, установленное в tasksDistance,
     * но переводит его в сегоднешнюю дату. Время указано в мс с эпохи.
     */
    private static long toTodayMillis(long timeFromTasksDistance) {
        // Only hour, minute and second are copied; the date and the milliseconds come from the
        // current clock, so 09:15:00 of any day maps to 09:15:00 today.
        Calendar calPrediction = Calendar.getInstance();
        calPrediction.setTimeInMillis(timeFromTasksDistance);

        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(System.currentTimeMillis());
        calNow.set(Calendar.HOUR_OF_DAY, calPrediction.get(Calendar.HOUR_OF_DAY));
        calNow.set(Calendar.MINUTE, calPrediction.get(Calendar.MINUTE));
        calNow.set(Calendar.SECOND, calPrediction.get(Calendar.SECOND));
        return calNow.getTimeInMillis();
    }

    /**
     * Возвращает отформатированное время планируемого прибытия.
     */
    public final String formatPrediction(TasksDistanceCursor tasksDistance) {
        String resultString;

        long predictionTime = tasksDistance.getPredictionTime();

        // A negative prediction shows the error template and zero shows the no-value template;
        // neither gets an early or late suffix. isNegativeOffset tests the same negative case.
        if (predictionTime < 0) {
            resultString = errorTemplate;

        } else if (predictionTime == 0) {
            resultString = noValueTemplate;

        } else {
            long predicted = System.currentTimeMillis() + predictionTime;

            String formattedTime = formatClock(predicted);
            resultString = String.format(predictionTemplate, formattedTime);
            // Если приезжаем раньше
            if (isAhead(tasksDistance)) {
                String formattedDiff = formatDuration(aheadMillis(tasksDistance));
                resultString += String.format(aheadTemplate, formattedDiff);
            } else // Если опаздываем
                if (isLate(tasksDistance)) {
                    String formattedDiff = formatDuration(lateMillis(tasksDistance));
                    resultString += String.format(lateTemplate, formattedDiff);
                }
        }
        return resultString;
    }

    /**
     * Возвращает отформатированное время (часы:минуты)
     */
    public static String formatTime(long time) {
        return formatClock(time);
    }

    /**
     * Возвращает отформатированную разницу во времени.
     * 1 час 25 минут
     */
    private String formatDuration(long time) {
        String resultString = "";
        // Whole hours plus the leftover minutes rounded up to a multiple of five; when rounding
        // reaches 60 it carries into the hours and no minutes are shown, e.g. 1 h 57 min gives 2
        // hours only.
        int hours = (int) (time / DateUtils.HOUR_IN_MILLIS);
        int minutes = TextTimeUtil.roundMinutes(time);
        if (minutes == 60) {
            hours++;
        }

        if (hours > 0) {
            resultString += String.format(hoursTemplate, hours);
        }
        if (minutes > 0 && minutes != 60) {
            resultString += String.format(minutesTemplate, minutes);
        }

        return resultString;
    }

    public final String formatTimeLeft(long time) {
        String resultString = "";
        // Counts from now to the given time; for a time already past both parts are non-positive
        // and the result is an empty string.
        time = time - System.currentTimeMillis();
        int hours = (int) (time / DateUtils.HOUR_IN_MILLIS);
        int minutes = TextTimeUtil.roundMinutes(time);

        if (hours > 0) {
            resultString += String.format(hoursTemplate, hours);
        }
        if (minutes > 0) {
            resultString += String.format(minutesTemplate, minutes);
        }

        return resultString;
    }

    /**
     * Formats in the default time zone as 24-hour H:mm with minutes padded and hours not, e.g.
     * 9:05 or 14:30.
     */
    private static String formatClock(long time) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Calendar.AM_PM, Calendar.PM);
        calendar.setTimeInMillis(time);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        String minutesString = "";
        if (minutes < 10) {
            minutesString = "0" + minutes;
        } else {
            minutesString = "" + minutes;
        }
        return "" + hours + ":" + minutesString;
    }

    public final String formatInterval(TasksCursor taskCursor) {
        // Empty only when both bounds are non-positive; if just one is set, the other shows the
        // empty marker.
        if (taskCursor.getTimeTo() <= 0 && taskCursor.getTimeFrom() <= 0) {
            return emptyFieldText;
        }
        StringBuilder sb = new StringBuilder();
        String timeFrom = taskCursor.getTimeFrom() > 0 ? formatClock(taskCursor.getTimeFrom()) : emptyFieldText;
        String timeTo = taskCursor.getTimeTo() > 0 ? formatClock(taskCursor.getTimeTo()) : emptyFieldText;

        sb.append(timeFrom).append("-").append(timeTo);
        return sb.toString();
    }

    public static boolean isNegativeOffset(TasksDistanceCursor tasksDistance) {
        return tasksDistance.getPredictionTime() < 0;
    }
}
