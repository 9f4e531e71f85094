package ru.lansatia.view;

/**
 * Callbacks for confirm, cancel, reset, refresh and dismiss, all without arguments.
 */
public interface ActivityListener {
    void onConfirm();

    void onCancel();

    void onReset();

    void onRefresh();

    void onDismiss();
}
