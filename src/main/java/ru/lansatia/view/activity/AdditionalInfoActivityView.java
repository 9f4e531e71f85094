/*
 * Fills a delivery task's detail screen from database cursors. It shows the address and metro
 * station, contact, note, time window and predicted time, one inflated row per product, and
 * ordered versus actual payment totals. Most text views are OldNewTextViews, so bind gives each
 * the current task's value and, from a second task cursor, an old value to compare against.
 * onFinishInflate must run before anything else, because it looks up every child, sets fonts and
 * wires the buttons to the listener. setEditable takes effect only at the next bind, and bind ends
 * by passing all three cursors to the finish buttons panel.
 */
package ru.lansatia.view.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import ru.lansatia.R;
import ru.lansatia.db.table.products.ProductsCursor;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceCursor;
import ru.lansatia.util.FontUtils;
import ru.lansatia.util.MoneyFormatter;
import ru.lansatia.util.PredictionTimeFormatter;
import ru.lansatia.view.FinishButtonsPanel;
import ru.lansatia.view.OldNewTextView;
import ru.lansatia.view.ProductListItem;

public class AdditionalInfoActivityView extends RelativeLayout {

    private ImageButton routeButton, mapButton, callButton, smsButton, deliveringTimeButton;

    /**
     * Views that hold both a current and an old value; bind sets each side with separate calls
     * (setText or setNewTextColor versus setOldText or setOldTextColor).
     */
    private OldNewTextView noteBody, metroStationView, deliveryAddressBody, deliveryTimeBody,
            paymentFormBody, paymentNeedPaymentTitle, contactPerson;
    private TextView deliveryPredictionTime;
    private TextView deliveryPaymentOfTaskSum, paymentOfDeliverySum, paymentSumSum,
            paymentFactSumSum;
    private View paymentFactSumContainer;
    private View metroIcon;
    private View productsContainer;
    private LinearLayout productsList, paymentFormLayout;
    private FinishButtonsPanel buttonsPanel;
    private View progressBar;

    /**
     * Created in onFinishInflate; supplies the prediction and interval texts, plus the colors and
     * clock icons used for on-time and late tasks.
     */
    private PredictionTimeFormatter formatter;

    /**
     * Read only in bind, so a change shows at the next bind; bind unboxes it, so a null value
     * would make bind throw.
     */
    private Boolean editable = true;

    public AdditionalInfoActivityView(Context context) {
        super(context);
    }

    public AdditionalInfoActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdditionalInfoActivityView(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        formatter = new PredictionTimeFormatter(getContext());

        deliveryPaymentOfTaskSum = (TextView) findViewById(R.id.delivery_payment_of_task_sum);
        paymentOfDeliverySum = (TextView) findViewById(R.id.payment_of_delivery_sum);
        paymentFormBody = (OldNewTextView) findViewById(R.id.payment_form_body);
        paymentSumSum = (TextView) findViewById(R.id.payment_payment_sum_sum);
        paymentFactSumSum = (TextView) findViewById(R.id.payment_payment_fact_sum_sum);
        paymentFactSumContainer = findViewById(R.id.payment_payment_fact_sum_container);
        deliveryAddressBody = (OldNewTextView) findViewById(R.id.delivery_address_body);
        routeButton = (ImageButton) findViewById(R.id.additional_activity_route_button);
        mapButton = (ImageButton) findViewById(R.id.additional_activity_map_button);
        callButton = (ImageButton) findViewById(R.id.additional_activity_call_button);
        smsButton = (ImageButton) findViewById(R.id.additional_activity_sms_button);
        deliveringTimeButton = (ImageButton) findViewById(R.id.set_delivering_time);

        paymentNeedPaymentTitle = (OldNewTextView) findViewById(R.id.payment_need_payment_title);
        paymentFormLayout = (LinearLayout) findViewById(R.id.payment_form_layout);
        metroStationView = (OldNewTextView) findViewById(R.id.delivery_adress_metropoliten_station);
        deliveryTimeBody = (OldNewTextView) findViewById(R.id.delivery_time_body);
        contactPerson = (OldNewTextView) findViewById(R.id.contact_person);
        noteBody = (OldNewTextView) findViewById(R.id.note_body);

        deliveryPredictionTime = (TextView) findViewById(R.id.delivery_prediction_time);
        metroIcon = findViewById(R.id.map_view_popup_metropoliten_ic);


        productsList = (LinearLayout) findViewById(R.id.products_list);
        productsContainer = findViewById(R.id.products_container);

        buttonsPanel = (FinishButtonsPanel) findViewById(R.id.additional_info_activity_finish_buttons_panel);

        progressBar = findViewById(R.id.progress_bar);


        // Title labels get the bold face and value texts the regular one; some value views are
        // reached again through their fields below.
        Typeface bodyTypeface = FontUtils.regularTypeface(getContext());
        Typeface titleTypeface = FontUtils.boldTypeface(getContext());


        ((TextView) findViewById(R.id.delivery_adress_title)).setTypeface(titleTypeface);
        ((TextView) findViewById(R.id.delivery_time_title)).setTypeface(titleTypeface);
        ((TextView) findViewById(R.id.products_title)).setTypeface(titleTypeface);
        ((TextView) findViewById(R.id.note_title)).setTypeface(titleTypeface);
        ((TextView) findViewById(R.id.delivery_payment_title)).setTypeface(titleTypeface);
        ((TextView) findViewById(R.id.contact_person_title)).setTypeface(titleTypeface);

        ((OldNewTextView) findViewById(R.id.delivery_address_body)).setTypeface(bodyTypeface);
        ((OldNewTextView) findViewById(R.id.delivery_time_body)).setTypeface(bodyTypeface);
        ((OldNewTextView) findViewById(R.id.delivery_adress_metropoliten_station))
                .setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.delivery_payment_of_task))
                .setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.payment_of_delivery)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.payment_form_title)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.payment_payment_sum)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.payment_payment_fact_sum)).setTypeface(bodyTypeface);

        ((OldNewTextView) findViewById(R.id.note_body)).setTypeface(bodyTypeface);
        ((OldNewTextView) findViewById(R.id.contact_person)).setTypeface(bodyTypeface);
        deliveryPaymentOfTaskSum.setTypeface(bodyTypeface);
        paymentOfDeliverySum.setTypeface(bodyTypeface);
        paymentSumSum.setTypeface(bodyTypeface);
        paymentFactSumSum.setTypeface(bodyTypeface);
        paymentNeedPaymentTitle.setTypeface(bodyTypeface);
        paymentFormBody.setTypeface(bodyTypeface);
        deliveryPredictionTime.setTypeface(bodyTypeface);

        // Each button only forwards to the listener; the null check makes taps before setListener
        // do nothing.
        deliveringTimeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onSetDeliveringTime();

            }
        });

        routeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listener != null)
                    listener.onRoute();

            }
        });

        mapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null)
                    listener.onMap();

            }
        });

        callButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null)
                    listener.onCall();

            }
        });

        smsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null)
                    listener.onSms();

            }
        });
    }

    /**
     * Null until setListener is called; every button handler above reads it at tap time, so a
     * later setListener takes effect without rewiring.
     */
    AdditionalInfoCallbacks listener;

    /**
     * Must follow inflation, because buttonsPanel is only found in onFinishInflate; the panel gets
     * the same callbacks, so all buttons report to one object.
     */
    public void setListener(AdditionalInfoCallbacks listener) {

        this.listener = listener;
        buttonsPanel.setListener(listener);
    }

    /**
     * Reads only the first row of tasks and oldTask. Any cursor may be null or empty, and then its
     * side of the screen is hidden or blanked. tasks is moved to its first row again before each
     * section that reads it.
     */
    public final void bind(TasksDistanceCursor tasks, ProductsCursor products, TasksCursor oldTask) {
        // The delivery-time button shows only for tasks of type 3 while editable; INVISIBLE keeps
        // its place in the layout.
        if (tasks != null && tasks.moveToFirst()) {
            if (tasks.getType() == 3 && editable)
                deliveringTimeButton.setVisibility(VISIBLE);
            else
                deliveringTimeButton.setVisibility(INVISIBLE);

            if (editable)
                mapButton.setVisibility(VISIBLE);
            else
                mapButton.setVisibility(INVISIBLE);

            // With a station, the station view shows it and the address gets its own line. Without
            // one, the address moves into the station view and the address line is hidden.
            if (!TextUtils.isEmpty(tasks.getStation())) {
                metroIcon.setVisibility(VISIBLE);
                metroStationView.setText(tasks.getStation());
                deliveryAddressBody.setVisibility(VISIBLE);
                deliveryAddressBody.setText(tasks.getFormattedAddress());
            } else {
                metroIcon.setVisibility(GONE);
                metroStationView.setText(tasks.getFormattedAddress());
                deliveryAddressBody.setVisibility(GONE);
            }

            // Only null hides the contact (and, below, the note); an empty string still makes the
            // view visible with no text, and INVISIBLE keeps its space.
            if (tasks.getContactInfo() != null) {
                contactPerson.setVisibility(VISIBLE);
                contactPerson.setText(tasks.getContactInfo());
            } else
                contactPerson.setVisibility(INVISIBLE);

            if (tasks.getNote() != null) {
                noteBody.setVisibility(VISIBLE);
                noteBody.setText(tasks.getNote());
            } else
                noteBody.setVisibility(INVISIBLE);


            // The payment form shows only when payment is due; the title text and its current-side
            // color, red or black, follow the same flag.
            if (tasks.isNeedToPay()) {
                paymentFormLayout.setVisibility(VISIBLE);
                paymentNeedPaymentTitle.setText(R.string.payment_need_payment_title);
                paymentNeedPaymentTitle.setNewTextColor(getResources().getColor(R.color.red_text));
            } else {
                paymentFormLayout.setVisibility(GONE);
                paymentNeedPaymentTitle.setText(R.string.payment_dont_need_payment_title);
                paymentNeedPaymentTitle.setNewTextColor(getResources().getColor(R.color.black_text));
            }

        } else {
            // No task row: hide or blank the current side of each field, so values from an earlier
            // bind don't stay on screen.
            deliveringTimeButton.setVisibility(INVISIBLE);
            metroIcon.setVisibility(GONE);
            metroStationView.setText("");
            deliveryAddressBody.setVisibility(GONE);
            contactPerson.setVisibility(INVISIBLE);
            noteBody.setVisibility(INVISIBLE);
            paymentFormLayout.setVisibility(GONE);
            paymentNeedPaymentTitle.setText("");
        }

        // Old values come only from oldTask's first row; when there is none, each old side is set
        // to an empty string so the previous bind's old text doesn't remain.
        if (oldTask != null && oldTask.moveToFirst()) {
            metroStationView.setOldText(oldTask.getStation());
            deliveryAddressBody.setOldText(oldTask.getFormattedAddress());

            contactPerson.setOldText(oldTask.getContactInfo());

            noteBody.setOldText(oldTask.getNote());

            // The payment form keeps the visibility that the current task set above.
            if (oldTask.isNeedToPay()) {
                paymentNeedPaymentTitle.setOldText(R.string.payment_need_payment_title);
                paymentNeedPaymentTitle.setOldTextColor(getResources().getColor(R.color.red_text));
            } else {
                paymentNeedPaymentTitle.setOldText(R.string.payment_dont_need_payment_title);
                paymentNeedPaymentTitle.setOldTextColor(getResources().getColor(R.color.black_text));
            }
        } else {
            metroStationView.setOldText("");
            deliveryAddressBody.setOldText("");

            contactPerson.setOldText("");

            noteBody.setOldText("");

            paymentNeedPaymentTitle.setOldText("");
        }

        if (tasks != null && tasks.moveToFirst()) {

            // The prediction line shows only for tasks of type 3, but its text is filled for any
            // task.
            if (tasks.getType() == 3)
                deliveryPredictionTime.setVisibility(VISIBLE);
            else
                deliveryPredictionTime.setVisibility(GONE);

            String predictionTime = formatter.formatPrediction(tasks);
            deliveryPredictionTime.setText(predictionTime);

            String timeInterval = formatter.formatInterval(tasks);

            deliveryTimeBody.setVisibility(VISIBLE);
            deliveryTimeBody.setText(timeInterval);

            // A task that isOnTime rejects turns both time texts red and gets the red clock.
            // Otherwise the formatter's label color and normal clock are set again, which a reused
            // view needs after showing a late task.
            if (!PredictionTimeFormatter.isOnTime(tasks)) {
                deliveryPredictionTime.setTextColor(Color.RED);
                deliveryTimeBody.setTextColor(Color.RED);
                deliveryTimeBody.setCompoundDrawablesWithIntrinsicBounds(formatter.redClocksIcon, null, null, null);
            } else {
                deliveryPredictionTime.setTextColor(formatter.labelColor);
                deliveryTimeBody.setTextColor(formatter.labelColor);
                deliveryTimeBody.setCompoundDrawablesWithIntrinsicBounds(formatter.clockIcon, null, null, null);
            }
        } else {
            deliveryPredictionTime.setVisibility(GONE);
            deliveryTimeBody.setVisibility(GONE);
        }
        // The old interval is set even when the current time line is hidden for lack of a task
        // row.
        if (oldTask != null && oldTask.moveToFirst()) {
            String oldTimeInterval = formatter.formatInterval(oldTask);

            deliveryTimeBody.setOldText(oldTimeInterval);
        } else
            deliveryTimeBody.setOldText("");

        // removeAllViews drops the rows of an earlier bind so repeated binds don't stack
        // duplicates.
        if (products != null && products.moveToFirst()) {
            productsContainer.setVisibility(VISIBLE);

            productsList.removeAllViews();

            while (!products.isAfterLast()) {
                // One row view per product, bound at the cursor's current position before it moves
                // on; the loop leaves products past its last row.
                ProductListItem visualItem = new ProductListItem(getContext());
                visualItem.bind(products);
                productsList.addView(visualItem);
                products.moveToNext();
            }
        } else {
            productsContainer.setVisibility(GONE);
        }


        // Sums need both a task row and at least one product; moveToFirst here also resets the
        // products cursor that the list loop ran past.
        if (tasks != null && tasks.moveToFirst() && products != null && products.moveToFirst()) {
            paymentFormBody.setText(tasks.getPaymentTypeName(getContext()));

            // Each amount is formatted by MoneyFormatter, placed into the rub string resource and
            // rendered as HTML.
            String deliveryPriceText = MoneyFormatter.format(deliveryPrice(tasks).doubleValue());
            paymentOfDeliverySum.setText(Html.fromHtml(getContext().getString(R.string.rub, deliveryPriceText)));

            String productsPriceText = MoneyFormatter.format(productsPrice(products).doubleValue());
            deliveryPaymentOfTaskSum.setText(Html.fromHtml(getContext().getString(R.string.rub, productsPriceText)));

            // Ordered total; deliveryPrice and productsPrice run again here, so the products
            // cursor is walked once more from its first row.
            BigDecimal paymentSum = deliveryPrice(tasks).add(productsPrice(products));
            String paymentSumSumText = MoneyFormatter.format(paymentSum.doubleValue());
            paymentSumSum.setText(Html.fromHtml(getContext().getString(R.string.rub, paymentSumSumText)));

            // actual sum: a changed quantity, where set, replaces the ordered one
            BigDecimal newDeliveryPrice = deliveryPrice(tasks);
            BigDecimal newProductsPrice = new BigDecimal(0);
            products.moveToFirst();
            while (!products.isAfterLast()) {
                // A newQuantity of -1 means the ordered quantity stands. Example: price 10.5 with
                // quantity 2 and newQuantity -1 adds 21; with newQuantity 3 the same row adds
                // 31.5.
                newProductsPrice = newProductsPrice.add(products.getNewQuantity() != -1 ? new BigDecimal(products.getPrice() * products.getNewQuantity()) : new BigDecimal(products.getPrice() * products.getQuantity()));
                products.moveToNext();
            }
            // Rounding to scale 2, as productsPrice does, matters because BigDecimal.equals also
            // compares scale, so 26.0 and 26.00 would count as different. Example: delivery 5.00
            // plus ordered 21.00 gives 26.00, actual 5.00 plus 31.50 gives 36.50, so the actual
            // row shows.
            newProductsPrice = newProductsPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
            BigDecimal newPaymentSum = newDeliveryPrice.add(newProductsPrice);
            // The actual-sum row appears only when the actual total differs from the ordered
            // total. In the empty-data branch below, it is cleared and hidden.
            if (!newPaymentSum.equals(paymentSum)) {
                String paymentFactSumSumText = MoneyFormatter.format(newPaymentSum.doubleValue());
                paymentFactSumSum.setText(Html.fromHtml(getContext().getString(R.string.rub, paymentFactSumSumText)));
                paymentFactSumContainer.setVisibility(View.VISIBLE);
            } else {
                paymentFactSumContainer.setVisibility(View.GONE);
            }


            // The old payment type comes from oldTask's first row, or is emptied when there is
            // none.
            if (oldTask != null && oldTask.moveToFirst())
                paymentFormBody.setOldText(oldTask.getPaymentTypeName(getContext()));
            else
                paymentFormBody.setOldText("");

        } else {
            // Task or products missing: blank the totals and the payment type.
            paymentSumSum.setText("");
            paymentFormBody.setText("");
            paymentOfDeliverySum.setText("");
            deliveryPaymentOfTaskSum.setText("");
            paymentFactSumSum.setText("");
            paymentFactSumContainer.setVisibility(View.GONE);
        }


        // Runs on every bind, whatever was empty, so the panel decides its buttons from the same
        // cursors; products may arrive positioned past its last row.
        buttonsPanel.updateButtons(tasks, products, oldTask);
    }


    /**
     * Rounded half-up to two decimals so it adds to productsPrice results at the same scale; for
     * example, 150 becomes 150.00.
     */
    private static BigDecimal deliveryPrice(TasksCursor tasks) {
        return new BigDecimal(tasks.getDeliveryPrice())
                .setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Ordered products total: price times quantity for every row from the first, rounded to two
     * decimals once at the end rather than per row. Leaves the cursor past its last row; an empty
     * cursor gives 0.00.
     */
    private static BigDecimal productsPrice(ProductsCursor products) {
        BigDecimal sum = new BigDecimal(0);
        products.moveToFirst();
        while (!products.isAfterLast()) {
            sum = sum.add(new BigDecimal(products.getPrice() * products.getQuantity()));
            products.moveToNext();
        }
        return sum.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden bar takes no space.
     */
    public final void setProgressVisible(boolean visible) {

        if (visible)
            progressBar.setVisibility(VISIBLE);
        else
            progressBar.setVisibility(GONE);
    }

    /**
     * Only stores the flag; call it before bind, because bind decides the map and delivery-time
     * buttons' visibility.
     */
    public void setEditable(Boolean editable_) {
        editable = editable_;
    }

}
