/*
 * Compound time widget that keeps its time in a Calendar and shows it in two disabled edit texts
 * beside plus and minus buttons for hours and minutes, plus an AM/PM toggle. Every button handler
 * changes the calendar first and then calls updateDisplay, which rewrites all visible texts from
 * the calendar. timeFormat chooses between the 12-hour HOUR field and the 24-hour HOUR_OF_DAY
 * field for reading, writing and stepping hours. The format setter and setCalender also rebuild
 * the range filters on the two edit texts.
 */
package ru.lansatia.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.Calendar;

import ru.lansatia.R;
import ru.lansatia.util.DebugLog;

public class TimePicker extends LinearLayout {
    EditText hourDisplay;
    EditText minuteDisplay;
    /**
     * Holds the time the widget works on; setCalender stores the caller's instance itself, so
     * later clicks change that same Calendar object.
     */
    Calendar calendar;
    private View pickerView;
    private Button amPmButton;

    /**
     * Calendar.add carries into the larger fields, so in 12-hour mode 11:30 AM plus one hour
     * becomes 12:30 PM, which is shown as hour 0 with the button reading PM.
     */
    View.OnClickListener hourPlusListener = new View.OnClickListener() {
        public final void onClick(View v) {
            hourDisplay.requestFocus();
            try {
                if (timeFormat == 12) {
                    calendar.add(Calendar.HOUR, 1);
                } else {
                    calendar.add(Calendar.HOUR_OF_DAY, 1);
                }
                updateDisplay();
            } catch (Exception e) {
                DebugLog.logError();
            }
        }
    };

    View.OnClickListener hourMinusListener = new View.OnClickListener() {
        public final void onClick(View v) {
            hourDisplay.requestFocus();
            try {
                if (timeFormat == 12) {
                    calendar.add(Calendar.HOUR, -1);
                } else {
                    calendar.add(Calendar.HOUR_OF_DAY, -1);
                }
                updateDisplay();
            } catch (Exception e) {
                DebugLog.logError();
            }
        }
    };

    View.OnClickListener minPlusListener = new View.OnClickListener() {
        public final void onClick(View v) {
            minuteDisplay.requestFocus();
            // Steps the minute up to the next multiple of five: minute 7 gives 8, which lies in
            // (5, 10], so 10. Minute 10 gives 11, so 15. Minute 57 gives 58, which is above 55, so
            // 0. Calendar.set does not carry into the hour, so that wrap stays in the same hour.
            int diffminute = calendar.get(Calendar.MINUTE);
            diffminute = diffminute + 1;
            try {
                if (diffminute < 0) {
                    diffminute = 59;
                }
                // round up to the next multiple of five
                int[] minutes = {0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55};
                int finalMin = 0;
                for (int i = 0; i < minutes.length; i++) {
                    if (i == 11) {
                        if (diffminute > minutes[i]){
                            finalMin = minutes[0];
                            break;
                        }
                    } else {
                        if (diffminute > minutes[i] && diffminute <= minutes[i + 1]) {
                            finalMin = minutes[i + 1];
                            break;
                        }
                    }
                }
                calendar.set(Calendar.MINUTE, finalMin);
                updateDisplay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener minMinusListener = new View.OnClickListener() {
        public final void onClick(View v) {
            minuteDisplay.requestFocus();
            // Steps the minute down to the previous multiple of five: minute 12 gives 11, so 10,
            // and minute 10 gives 9, so 5. Minute 0 gives -1, which becomes 59 and then 55, still
            // in the same hour.
            int diffminute = calendar.get(Calendar.MINUTE);
            diffminute = diffminute - 1;
            try {
                if (diffminute < 0) {
                    diffminute = 59;
                }
                // round down to the previous multiple of five
                int[] minutes = {0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55};
                int finalMin = 0;
                for (int i = 0; i < minutes.length; i++) {
                    if (i == 11) {
                        if (diffminute >= minutes[i]) {
                            finalMin = minutes[i];
                            break;
                        }
                    } else {
                        if (diffminute >= minutes[i] && diffminute < minutes[i + 1]) {
                            finalMin = minutes[i];
                            break;
                        }
                    }
                }
                calendar.set(Calendar.MINUTE, finalMin);
                updateDisplay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Setting AM_PM keeps the 12-hour HOUR, so the toggle moves the time by twelve hours; for
     * example, 3:15 AM becomes 3:15 PM.
     */
    View.OnClickListener amPmListener = new View.OnClickListener() {
        public final void onClick(View v) {
            try {
                if (calendar.get(Calendar.AM_PM) == Calendar.AM)
                    calendar.set(Calendar.AM_PM, Calendar.PM);
                else
                    calendar.set(Calendar.AM_PM, Calendar.AM);
                updateDisplay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private TimePickerListener timeChangedListener = null;
    private boolean ampmVisible = true;
    /**
     * 12 or 24; any other value is handled like 24 by every branch that checks for 12.
     */
    int timeFormat = 12;

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent and then added as this view's only child.
        pickerView = inflater.inflate(R.layout.timepicker, null);
        addView(pickerView);
        //------ hour plus
        ImageButton hourPlusButton = (ImageButton) pickerView.findViewById(R.id.hour_plus);
        hourPlusButton.setOnClickListener(hourPlusListener);
        //------ hour text
        hourDisplay = (EditText) pickerView.findViewById(R.id.hour_display);
        // Both edit texts are disabled, so the time changes only through the buttons and the
        // setters.
        hourDisplay.setEnabled(false);
        //------ hour minus
        ImageButton hourMinusButton = (ImageButton) pickerView.findViewById(R.id.hour_minus);
        hourMinusButton.setOnClickListener(hourMinusListener);
        //------ min plus
        ImageButton minutePlusButton = (ImageButton) pickerView.findViewById(R.id.min_plus);
        minutePlusButton.setOnClickListener(minPlusListener);
        // -------min text
        minuteDisplay = (EditText) pickerView.findViewById(R.id.min_display);
        minuteDisplay.setEnabled(false);
        // -------min minus
        ImageButton minuteMinusButton = (ImageButton) pickerView.findViewById(R.id.min_minus);
        minuteMinusButton.setOnClickListener(minMinusListener);
        // -------am pm
        amPmButton = (Button) pickerView.findViewById(R.id.am_pm);
        amPmButton.setOnClickListener(amPmListener);
        // initialize to current time
        calendar = Calendar.getInstance();
        // set hour can also get am_pm.
        if (timeFormat == 12) {
            hourDisplay.setText(String.valueOf(calendar.get(Calendar.HOUR)));
            updateDisplay();
        } else {
            hourDisplay.setText(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        }
        minuteDisplay.setText(String.valueOf(calendar.get(Calendar.MINUTE)));

        updateInputFilters();
    }

    public int getCurrentTimeFormat() {
        return timeFormat;
    }

    /**
     * Choosing 24 hides the AM/PM button and stops updateDisplay from changing its text. Switching
     * back to 12 afterwards does not show the button again.
     */
    public void setCurrentTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
        if (this.timeFormat == 24) {
            ampmVisible = false;
            amPmButton.setVisibility(View.GONE);
        }
        updateInputFilters();
        updateDisplay();
    }

    public void setAMPMVisible(boolean ampmVisible) {
        this.ampmVisible = ampmVisible;
        if (!this.ampmVisible)
            amPmButton.setVisibility(View.GONE);
    }

    public void setCalender(Calendar cal) {
        this.calendar = cal;
        updateInputFilters();
        updateDisplay();
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * Returns 0–11 in 12-hour mode and 0–23 otherwise.
     */
    public int getHour() {
        if (timeFormat == 12)
            return calendar.get(Calendar.HOUR);
        else
            return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public void setCurrentMinute(int currentMinute) {
        calendar.set(Calendar.MINUTE, currentMinute);
        updateDisplay();
    }

    /**
     * In 12-hour mode the current AM/PM is kept, so passing 3 while the time is PM gives 15:00.
     */
    public void setCurrentHour(int currentHour) {
        if (timeFormat == 12)
            calendar.set(Calendar.HOUR, currentHour);
        else
            calendar.set(Calendar.HOUR_OF_DAY, currentHour);
        updateDisplay();
    }

    public void setTimeChangedListener(TimePickerListener l) {
        this.timeChangedListener = l;
    }

    /**
     * Rebuilt whenever the format or the calendar changes: hours are limited to 0–11 or 0–23, and
     * minutes to 0–59.
     */
    private void updateInputFilters() {
        // Limit the hour and minute fields to their valid ranges.
        try {
            if (timeFormat == 12) {
                hourDisplay.setFilters(new InputFilter[]{new RangeInputFilter(this, 11)});
            } else {
                hourDisplay.setFilters(new InputFilter[]{new RangeInputFilter(this, 23)});
            }
            minuteDisplay.setFilters(new InputFilter[]{new RangeInputFilter(this, 59)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the input fields according to the time set in calendar.
     */
    final void updateDisplay() {
        DebugLog.log();
        DebugLog.log();
        if (timeFormat == 12) {
            hourDisplay.setText(String.valueOf(calendar.get(Calendar.HOUR)));
        } else {
            hourDisplay.setText(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        }

        if (calendar.get(Calendar.MINUTE) == 0) {
            minuteDisplay.setText("00");
        } else {
            minuteDisplay.setText(String.valueOf(calendar.get(Calendar.MINUTE)));
        }
        if (ampmVisible) {
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                amPmButton.setText("AM");
            } else {
                amPmButton.setText("PM");
            }
        }
    }
}
