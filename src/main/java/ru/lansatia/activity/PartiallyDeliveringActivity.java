/*
 * Loads one task's products into a list and lets the user enter a delivered count for any of them.
 * Done writes those counts in one batch and opens AdditionalInfoActivity for the same task. Counts
 * are kept in deliveredCounts, keyed by product server id, and are copied into the adapter so the
 * rows can show them. Only products the user entered are written.
 */
package ru.lansatia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.lansatia.R;
import ru.lansatia.adapters.PartialDeliveryAdapter;
import ru.lansatia.db.LansatiaContentProvider;
import ru.lansatia.db.table.products.ProductsCursor;
import ru.lansatia.db.table.products.ProductsRows;
import ru.lansatia.db.table.products.ProductsTable;

/**
 * Partial delivery: a tap on a product asks for the delivered count; done stores the counts as
 * the products' new quantities and goes back to the task card.
 */
public class PartiallyDeliveringActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String EXTRA_TASK_ID = "EXTRA_TASK_ID";
    private static final String EXTRA_TASK_NAME = "EXTRA_TASK_NAME";

    /**
     * Set from the intent in onCreate before initLoader, because onCreateLoader needs it to pick
     * the task's products.
     */
    private String taskId;
    private PartialDeliveryAdapter adapter;
    /**
     * Maps product server id to the entered count. A second entry for the same product replaces
     * the first. The map is held only by this activity instance.
     */
    private HashMap<String, Integer> deliveredCounts = new HashMap<String, Integer>();

    public static void start(Context context, String taskId, String taskName) {
        Intent intent = new Intent(context, PartiallyDeliveringActivity.class);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        intent.putExtra(EXTRA_TASK_NAME, taskName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partially_delivering);
        taskId = getIntent().getStringExtra(EXTRA_TASK_ID);
        setTitle(getIntent().getStringExtra(EXTRA_TASK_NAME));

        adapter = new PartialDeliveryAdapter(this);
        ListView list = (ListView) findViewById(R.id.partially_delivering_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item is cast to a Cursor for the tapped position and wrapped for
                // typed reads.
                askDeliveredCount(ProductsCursor.wrap((Cursor) adapter.getItem(position)));
            }
        });
        findViewById(R.id.partially_delivering_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDeliveredCounts();
            }
        });
        getLoaderManager().initLoader(0, null, this);
    }

    private void askDeliveredCount(ProductsCursor product) {
        // The server id is read now, while the cursor is on this row. The OK callback runs later,
        // when the shared cursor may be on another row.
        final String serverId = product.getServerId();
        final EditText input = new EditText(this);
        // The number input class takes digits only, with no sign.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(this)
                .setTitle(product.getProductName())
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty input changes nothing and keeps any earlier count. For example,
                        // typing 3 stores 3 for this product in both the map and the adapter.
                        if (!TextUtils.isEmpty(input.getText())) {
                            int count = Integer.parseInt(input.getText().toString());
                            deliveredCounts.put(serverId, count);
                            adapter.putDeliveredCount(serverId, count);
                            // The cursor itself did not change, so the list redraws only after
                            // this call.
                            adapter.notifyDataSetChanged();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void saveDeliveredCounts() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // One update per entered product. It matches rows by server id and writes the count into
        // the new-quantity column. Products with no entry keep their stored value, and with no
        // entries the batch is empty.
        for (Map.Entry<String, Integer> count : deliveredCounts.entrySet()) {
            operations.add(new ProductsTable().newUpdateOperation()
                    .withSelection(ProductsRows.SERVER_ID.getName() + " = ?", new String[]{count.getKey()})
                    .withValue(ProductsRows.NEW_QUANTITY.getName(), count.getValue()).build());
        }
        // The batch is applied before the next screen starts.
        LansatiaContentProvider.applyBatch(getContentResolver(), operations);
        AdditionalInfoActivity.start(this, taskId);
        // Finishing takes this screen off the back stack, so back from the next screen skips it.
        finish();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader is limited to this task's products.
        return new ProductsTable().createTaskLoader(this, taskId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the old cursor so the adapter stops reading it once the loader resets.
        adapter.swapCursor(null);
    }
}
