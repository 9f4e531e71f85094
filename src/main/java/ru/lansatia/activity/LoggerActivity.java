/*
 * Lists the records DebugLog holds and narrows the list as the user types in the filter field.
 * Each edit passes the field's whole text to the adapter's filter, so filtering follows the text
 * rather than a button press.
 */
package ru.lansatia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import ru.lansatia.R;
import ru.lansatia.adapters.LoggerListAdapter;
import ru.lansatia.util.DebugLog;

/**
 * Shows the app log, filtered by the typed entry kind.
 */
public class LoggerActivity extends Activity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoggerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logger);

        // The adapter is final so the text watcher below can reach it, and it is built once over
        // the records returned at creation.
        final LoggerListAdapter adapter = new LoggerListAdapter(this, DebugLog.getRecords());
        ((ListView) findViewById(R.id.logger_list_view)).setAdapter(adapter);
        ((EditText) findViewById(R.id.logger_filter)).addTextChangedListener(new TextWatcher() {
            // TextWatcher requires all three callbacks, but only the after-change one is used.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, deletions included, so clearing the field passes empty
                // text to the filter. Android's Filter works off the UI thread and updates the
                // list when it finishes.
                adapter.getFilter().filter(s);
            }
        });
    }
}
