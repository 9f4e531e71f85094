/*
 * Starts a call or an SMS to one of the phone numbers held in a phones cursor. Both public entry
 * points read every number from the cursor. With one number they open the dialer or messaging app
 * directly, and with several they let the user pick one from a dialog. Each launch also records
 * the device location tagged "call" or "sms". With no numbers only a toast is shown.
 */
package ru.lansatia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import ru.lansatia.R;
import ru.lansatia.db.table.phones.PhonesCursor;
import ru.lansatia.db.table.phones.PhonesRows;
import ru.lansatia.location.TrackingServiceLauncher;

public final class PhoneDialer {

    public static void callPhone(final Context context, PhonesCursor phonesCursor) {
        String scheme = "tel:";
        launchPhoneAction(context, scheme, getPhoneNumbers(phonesCursor), null);
    }

    public static void sendSms(Context context, final PhonesCursor phonesCursor, String body) {
        String scheme = "sms:";
        launchPhoneAction(context, scheme, getPhoneNumbers(phonesCursor), body);
    }

    private static void launchPhoneAction(final Context context, final String scheme,
                                          final ArrayList<String> phones, final String body) {
        if (phones == null || phones.isEmpty()) {
            ToastUtils.show(context, R.string.there_is_no_avalable_phones_numbers);
            return;
        }
        if (phones.size() == 1) {
            TrackingServiceLauncher.saveLocation(context, "tel:".equals(scheme) ? "call" : "sms");
            openIntent(context, Uri.parse(scheme + phones.get(0)), body);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.choise_phone_number);
        builder.setItems(phones.toArray(new String[phones.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs when the user taps an entry; which is an index into phones, whose order
                // matches the dialog's items.
                openIntent(context, Uri.parse(scheme + phones.get(which)), body);
                String action = "tel:".equals(scheme) ? "call" : "sms";
                TrackingServiceLauncher.saveLocation(context, action);
            }
        });
        builder.create().show();
    }

    private static ArrayList<String> getPhoneNumbers(PhonesCursor phonesCursor) {
        ArrayList<String> phonesArray = new ArrayList<>();
        // Rewinds to before the first row so every row is read whatever the cursor's current
        // position; the cursor is left after the last row.
        phonesCursor.moveToPosition(-1);
        while (phonesCursor.moveToNext()) {
            String number = phonesCursor.getString(phonesCursor.getColumnIndex(PhonesRows.PHONE.getName()));
            phonesArray.add(number);
        }
        return phonesArray;
    }

    static void openIntent(Context context, Uri uri, String body) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // Only sendSms passes a body; callPhone passes null, so tel: intents carry no sms_body
        // extra.
        if (body != null) {
            intent.putExtra("sms_body", body);
        }
        context.startActivity(intent);
    }
}
