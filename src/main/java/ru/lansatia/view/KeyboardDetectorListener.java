package ru.lansatia.view;

/**
 * Told when the soft keyboard is shown or hidden.
 */
public interface KeyboardDetectorListener {
    void onKeyboardShow();

    void onKeyboardHide();
}
