/*
 * Static helpers that build AlertDialogs in code and report choices through listener interfaces.
 * showError has a single OK button, showStatusDialog feeds a two-field, one-checkbox form to
 * AdditionalInfoListener, and showTimePicker feeds TimeSetListener. Listeners are called only from
 * the OK button; cancelling calls nothing.
 */
package ru.lansatia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;

import ru.lansatia.R;
import ru.lansatia.view.TimePicker;

/**
 * The app's dialogs: an error message, the reject form and the time picker.
 */
public final class Dialogs {

    public static void showError(Activity activity, int messageId) {
        // The null click listener means OK only closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Asks for the reject reason, a comment and whether the client is to be told.
     */
    public static void showStatusDialog(Activity activity, final AdditionalInfoListener listener) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText reason = new EditText(activity);
        reason.setHint(R.string.dialog_reject_reason_hint);
        final EditText comment = new EditText(activity);
        comment.setHint(R.string.dialog_reject_comment_hint);
        final CheckBox notifyClient = new CheckBox(activity);
        notifyClient.setText(R.string.dialog_reject_notify_client);
        form.addView(reason);
        form.addView(comment);
        form.addView(notifyClient);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_reject_title)
                .setView(form)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The texts are read when OK is clicked, so they hold whatever was typed;
                        // an empty field gives an empty string. The checkbox state is boxed into
                        // the Boolean parameter.
                        listener.onAdditionalInfoEntered(reason.getText().toString(),
                                comment.getText().toString(), notifyClient.isChecked());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * A 24-hour picker starting at the given time, or now when it is 0.
     */
    public static void showTimePicker(Activity activity, String title, final TimeSetListener listener,
                                      long initialMillis) {
        final TimePicker picker = new TimePicker(activity, null);
        Calendar calendar = Calendar.getInstance();
        // A value of 0 or below keeps Calendar.getInstance's current time. So initialMillis 0
        // opens at now, while a positive value opens at that instant in the device's time zone.
        if (initialMillis > 0) {
            calendar.setTimeInMillis(initialMillis);
        }
        picker.setCalender(calendar);
        picker.setCurrentTimeFormat(24);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hour and minute are read from the picker when OK is pressed, not from
                        // the calendar it started with.
                        listener.onTimeSet(picker.getHour(), picker.getMinute());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
