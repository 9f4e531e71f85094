package ru.lansatia.view;

/**
 * Callbacks for a start and a stop; neither passes any data.
 */
public interface DeliveringInfoListener {
    void onStart();

    void onStop();
}
