package ru.lansatia.util;

/**
 * Told what was entered in Dialogs.showStatusDialog: reason, comment and whether to notify the
 * client.
 */
public interface AdditionalInfoListener {
    /**
     * notifyClient is the checkbox state; reason and comment may be empty strings.
     */
    void onAdditionalInfoEntered(String reason, String comment, Boolean notifyClient);
}
