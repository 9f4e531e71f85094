/*
 * Draws task icons as BitmapDrawables by copying a drawable resource into a mutable ARGB_8888
 * bitmap and painting on it. createTaskMarker picks a base and selection-mask pair from the
 * delivery flag and the type, and writes the order index only for type 3. The three yellow
 * variants share drawMarker, which always writes the index and always uses marker_selected_mask.
 * When selected, the mask is painted over the copy, then the base resource again on top, then the
 * index in color_index_marker.
 */
package ru.lansatia.map2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import ru.lansatia.R;
import ru.lansatia.db.table.tasks.TasksCursor;

public final class MarkerIconFactory {
    /**
     * Types 1, 3 and 5 have their own resources and any other value uses the rejected pair; for
     * example, delivery type 5 gives map_complite_marker with marker_selected_mask_complate, and
     * non-delivery type 2 gives map_rejected_marker_not_deliver.
     */
    public static BitmapDrawable createTaskMarker(Context context, TasksCursor task, Boolean selected) {
        int markerResId, maskResId;

        boolean delivery = task.getIsDelivery();
        int type = task.getType();

        if (delivery) {
            switch(type) {
                case 1:
                    markerResId = R.drawable.map_added_marker;
                    maskResId = R.drawable.marker_selected_mask_added;
                    break;
                case 3:
                    markerResId = R.drawable.map_progress_marker;
                    maskResId = R.drawable.marker_selected_mask;
                    break;
                case 5:
                    markerResId = R.drawable.map_complite_marker;
                    maskResId = R.drawable.marker_selected_mask_complate;
                    break;
                default:
                    markerResId = R.drawable.map_rejected_marker;
                    maskResId = R.drawable.marker_selected_mask_reject;
                    break;
            }
        } else {
            switch(type) {
                case 1:
                    markerResId = R.drawable.map_added_marker_not_deliver;
                    maskResId = R.drawable.marker_selected_mask_added;
                    break;
                case 3:
                    markerResId = R.drawable.map_progress_marker_not_deliver;
                    maskResId = R.drawable.marker_selected_mask;
                    break;
                case 5:
                    markerResId = R.drawable.map_complite_marker_not_deliver;
                    maskResId = R.drawable.marker_selected_mask_complate;
                    break;
                default:
                    markerResId = R.drawable.map_rejected_marker_not_deliver;
                    maskResId = R.drawable.marker_selected_mask_reject;
                    break;
            }
        }

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), markerResId);
        // Canvas can only draw into a mutable bitmap, so the decoded resource is copied.
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);

        Paint mTextPaint = createLabelPaint(context);

        Rect bounds = new Rect();
        // The label's measured width centres it horizontally: a 60-pixel-wide icon with a 14-pixel
        // label gives x = 30 - 7 = 23, and the vertical midpoint is used as the text baseline.
        mTextPaint.getTextBounds(Integer.toString(task.getOrderIndex()), 0, Integer.toString(task.getOrderIndex()).length(), bounds);
        int x = canvas.getWidth() / 2 - bounds.width() / 2;
        int y = canvas.getHeight() / 2;

        // The white index is drawn first and survives only when not selected, because the selected
        // path paints over it.
        if (task.getType() == 3) { //Task is in progress
            canvas.drawText(Integer.toString(task.getOrderIndex()), x, y, mTextPaint);
        }

        if (selected) {
            Bitmap selectionBitmap = BitmapFactory.decodeResource(context.getResources(), maskResId);
            Bitmap mutableSelectionBitmap = selectionBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // The mask is painted onto the copy, then the original base over it so the mask shows
            // only where the base is transparent; that hides the white index, which is why it is
            // drawn again below in the index colour.
            canvas.drawBitmap(mutableSelectionBitmap, 0, 0, null);
            canvas.drawBitmap(bitmap, 0, 0, null);

            if (task.getType() == 3) { //Task is in progress
                mTextPaint.setColor(context.getResources().getColor(R.color.color_index_marker));
                canvas.drawText(Integer.toString(task.getOrderIndex()), x, y, mTextPaint);
            }
        }

        return new BitmapDrawable(context.getResources(), mutableBitmap);
    }

    private static Paint createLabelPaint(Context context) {
        Paint mTextPaint = new Paint();
        mTextPaint.setColor(context.getResources().getColor(android.R.color.white));
        // Size 22 is in pixels and does not follow screen density.
        mTextPaint.setTextSize(22);
        mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        return mTextPaint;
    }

    /**
     * Same drawing as createTaskMarker, except that the index is always written and the mask is
     * always marker_selected_mask.
     */
    private static BitmapDrawable drawMarker(Context context, Boolean selected, TasksCursor task, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);

        Paint mTextPaint = createLabelPaint(context);

        Rect bounds = new Rect();
        mTextPaint.getTextBounds(Integer.toString(task.getOrderIndex()), 0, Integer.toString(task.getOrderIndex()).length(), bounds);
        int x = canvas.getWidth() / 2 - bounds.width() / 2;
        int y = canvas.getHeight() / 2;

        canvas.drawText(Integer.toString(task.getOrderIndex()), x, y, mTextPaint);

        if (selected) {
            Bitmap selectionBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker_selected_mask);
            Bitmap mutableSelectionBitmap = selectionBitmap.copy(Bitmap.Config.ARGB_8888, true);
            canvas.drawBitmap(mutableSelectionBitmap, 0, 0, null);
            canvas.drawBitmap(bitmap, 0, 0, null);

            mTextPaint.setColor(context.getResources().getColor(R.color.color_index_marker));
            canvas.drawText(Integer.toString(task.getOrderIndex()), x, y, mTextPaint);
        }

        return new BitmapDrawable(context.getResources(), mutableBitmap);
    }

    /**
     * Chosen when two or more delivery rows, and no non-delivery rows, share a coordinate.
     */
    public static BitmapDrawable createYellowMarker(Context context, Boolean selected, TasksCursor task) {
        return drawMarker(context, selected, task, R.drawable.map_yellow_marker);
    }

    /**
     * Chosen when two or more non-delivery rows, and no delivery rows, share a coordinate.
     */
    public static BitmapDrawable createYellowNotDeliverMarker(Context context, Boolean selected, TasksCursor task) {
        return drawMarker(context, selected, task, R.drawable.map_yellow_marker_not_deliver);
    }

    /**
     * Chosen when delivery and non-delivery rows share a coordinate.
     */
    public static BitmapDrawable createYellowMultiMarker(Context context, Boolean selected, TasksCursor task) {
        return drawMarker(context, selected, task, R.drawable.map_yellow_marker_multi);
    }
}
