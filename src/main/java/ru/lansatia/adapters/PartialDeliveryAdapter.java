/*
 * Lists a delivery's products with name, price, ordered count and unit, and shows a changed
 * delivered count beside the ordered one. putDeliveredCount stores counts by server id in a map
 * that outlives cursor swaps. bindView consults that map for each row and strikes through the
 * ordered count when a different delivered count is recorded. putDeliveredCount does not notify
 * the list, so a new count shows only on the row's next bind.
 */
package ru.lansatia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import java.util.HashMap;
import java.util.Map;

import ru.lansatia.R;
import ru.lansatia.db.table.products.ProductsCursor;

public final class PartialDeliveryAdapter extends CursorAdapter {

    /**
     * Inflater
     */
    private LayoutInflater inflater;

    /**
     * Fact count delivery
     */
    private Map<String, Integer> deliveredCounts = new HashMap<String, Integer>();

    /**
     * Constructor with parent context
     */
    public PartialDeliveryAdapter(Context context) {
        super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {

        View root = inflater.inflate(R.layout.list_item_partialy_delivering, parent, false);
        root.setTag(new PartialProductViewHolder(this, root));

        return root;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {

        ProductsCursor productsCursor = ProductsCursor.wrap(cursor);

        PartialProductViewHolder viewHolder = (PartialProductViewHolder)view.getTag();

        double realQuantity = productsCursor.getQuantity();

        // Whole quantities drop the decimal part: 3.0 shows as "3", while 2.5 stays "2.5".
        String formattedValue = (realQuantity % 1 == 0) ? Integer.toString((int)realQuantity) : Double.toString(realQuantity);

        viewHolder.productNameView.setText(productsCursor.getProductName());
        viewHolder.priceView.setText(String.valueOf(productsCursor.getPrice()));

        // The strike-through and the new count appear only when a count is recorded for this
        // product and it differs from the ordered quantity; recording the ordered number looks
        // like no change.
        if (viewHolder.adapter.deliveredCounts.get(productsCursor.getServerId()) != null
                && (viewHolder.adapter.deliveredCounts.get(productsCursor.getServerId()) != productsCursor.getQuantity())) {

            // setPaintFlags replaces every flag, and the other branch resets them to 0, so a
            // recycled row never keeps an old strike-through.
            viewHolder.countView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.countView.setText(formattedValue);
            viewHolder.newCountView.setText(String.valueOf(viewHolder.adapter.deliveredCounts.get(productsCursor.getServerId())));
        } else {
            viewHolder.countView.setPaintFlags(0);
            viewHolder.countView.setText(formattedValue);
            // Blanking the new count clears text left by a previous product in a reused row.
            viewHolder.newCountView.setText("");
        }

        viewHolder.unitsView.setText(productsCursor.getUnit());
    }

    public final void putDeliveredCount(String serverId, int deliveredCount) {
        // A second call for the same server id replaces the earlier count.
        deliveredCounts.put(serverId, deliveredCount);
    }
}
