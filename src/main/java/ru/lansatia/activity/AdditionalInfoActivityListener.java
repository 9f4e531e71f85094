/*
 * Bridges the additional-info entry callback to AdditionalInfoActivity: once reason, comment and
 * notify flag arrive, it sends the status update and then closes that activity.
 */
package ru.lansatia.activity;

import ru.lansatia.util.AdditionalInfoListener;

final class AdditionalInfoActivityListener implements AdditionalInfoListener {
  final AdditionalInfoActivity activity;

  AdditionalInfoActivityListener(
    AdditionalInfoActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onAdditionalInfoEntered(
    String reason,
    String comment,
    Boolean notifyClient) {
    activity.sendStatusUpdate(reason, comment, notifyClient);
    activity.finish();
  }
}
