/*
 * Row that shows one product from a products cursor: a numbered name, quantity with unit, unit
 * price, line total, and optional weight and volume. Each constructor inflates the layout and
 * binds the children, giving the text views the FontUtils typeface. bind then fills every field
 * from the cursor's current row, so one instance can be rebound as the cursor moves.
 */
package ru.lansatia.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.lansatia.R;
import ru.lansatia.db.table.products.ProductsCursor;
import ru.lansatia.db.table.products.ProductsRows;
import ru.lansatia.util.FontUtils;
import ru.lansatia.util.MoneyFormatter;

public class ProductListItem extends RelativeLayout {

    private static final String TAG = ProductListItem.class.getSimpleName();
    private TextView nameView;
    private TextView countView;
    private TextView volumeView;
    private TextView priceView;
    private TextView weightView;
    private TextView sumView;
    /**
     * Shown or hidden as a whole in bind, depending on whether weight or volume is positive.
     */
    private View secondContainer;

    public ProductListItem(Context context) {
        super(context);
        inflate(getContext(), R.layout.product_list_item, this);
        initViews();
    }

    public ProductListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.product_list_item, this);
        initViews();
    }

    public ProductListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.product_list_item, this);
        initViews();
    }

    private void initViews() {
        countView = (TextView) findViewById(R.id.product_count);
        priceView = (TextView) findViewById(R.id.product_price);
        sumView = (TextView) findViewById(R.id.product_sum);
        weightView = (TextView) findViewById(R.id.product_weight);
        volumeView = (TextView) findViewById(R.id.product_volume);
        nameView = (TextView) findViewById(R.id.product_name);
        secondContainer = findViewById(R.id.product_second_container);

        Typeface typeface = FontUtils.getTypeface(getContext());
        nameView.setTypeface(typeface);
        volumeView.setTypeface(typeface);
        weightView.setTypeface(typeface);
        countView.setTypeface(typeface);
        priceView.setTypeface(typeface);
        sumView.setTypeface(typeface);
    }

    /**
     * The cursor must already sit on the product's row; its position supplies the number, e.g.
     * position 0 shows "1. " before the name.
     */
    public final void bind(ProductsCursor productsCursor) {
        nameView.setText((productsCursor.getPosition() + 1) + "." + " " + productsCursor.getProductName());
        // Quantity and unit are format arguments of the count string, so that resource decides
        // their order.
        countView.setText(getContext().getString(R.string.count, productsCursor.getQuantity(), productsCursor
                .getUnit()));
        // Price and sum both go through MoneyFormatter, so they are shown the same way.
        priceView.setText(getContext().getString(R.string.price, MoneyFormatter.format(productsCursor.getPrice())));
        double sum;
        double count = (productsCursor.getQuantity());
        // The sum keeps its kopecks and is rounded when formatted, e.g. price 100 times quantity
        // 2.5 gives 250.00, and 100 times 0.333 gives 33.30.
        sum = productsCursor.getPrice() * count;

        sumView.setText(getContext().getString(R.string.sum_price, MoneyFormatter.format(sum)));

        // Weight and volume are read straight from their columns by name, and a value of zero or
        // less counts as absent.
        float weight = productsCursor.getFloat(productsCursor.getColumnIndex(ProductsRows.WEIGHT.getName()));
        float volume = productsCursor.getFloat(productsCursor.getColumnIndex(ProductsRows.VOLUME.getName()));

        boolean hasWeight = weight > 0;
        boolean hasVolume = volume > 0;
        // With neither value the whole second row is hidden; otherwise each view is shown only for
        // a positive value, e.g. weight 2.5 with volume 0 shows the weight and hides the volume.
        if (!hasWeight && !hasVolume) {
            secondContainer.setVisibility(View.GONE);
        } else {
            secondContainer.setVisibility(View.VISIBLE);
            if (hasWeight) {
                weightView.setVisibility(VISIBLE);
                weightView.setText(getContext().getString(R.string.sum_weight, weight));
            } else {
                weightView.setVisibility(GONE);
            }

            if (hasVolume) {
                volumeView.setVisibility(VISIBLE);
                volumeView.setText(getContext().getString(R.string.sum_volume, volume));
            } else {
                volumeView.setVisibility(GONE);
            }
        }

    }
}
