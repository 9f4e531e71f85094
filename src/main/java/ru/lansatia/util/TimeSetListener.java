package ru.lansatia.util;

/**
 * Told the time chosen in Dialogs.showTimePicker.
 */
public interface TimeSetListener {
    /**
     * Called only when OK is pressed; Cancel gives no call.
     */
    void onTimeSet(int hourOfDay, int minute);
}
