/*
 * Looks up the five text views of one partial-delivery product row once and gives them all the
 * list typeface. The holder keeps those views together with the owning PartialDeliveryAdapter.
 */
package ru.lansatia.adapters;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import ru.lansatia.R;
import ru.lansatia.util.FontUtils;

final class PartialProductViewHolder {
    TextView productNameView;
    TextView countView;
    TextView priceView;
    TextView newCountView;
    TextView unitsView;
    /**
     * Final, and set only by the constructor.
     */
    final PartialDeliveryAdapter adapter;

    public PartialProductViewHolder(PartialDeliveryAdapter adapter, View view) {
        this.adapter = adapter;
        this.productNameView = (TextView) view.findViewById(R.id.partialy_product_name);
        this.countView = (TextView) view.findViewById(R.id.partialy_count_text_view);
        this.priceView = (TextView) view.findViewById(R.id.partialy_product_price);
        this.newCountView = (TextView) view.findViewById(R.id.partialy_new_count_text_view);
        this.unitsView = (TextView) view.findViewById(R.id.units_text_view);


        // The typeface is fetched once per holder from the row view's context and shared by all
        // five fields.
        final Typeface typeface = FontUtils.getListTypeface(view.getContext());
        this.productNameView.setTypeface(typeface);
        this.countView.setTypeface(typeface);
        this.priceView.setTypeface(typeface);
        this.newCountView.setTypeface(typeface);
        this.unitsView.setTypeface(typeface);
    }
}
