/*
 * Button actions the additional-info view forwards, on top of ActivityListener's own.
 */
package ru.lansatia.view.activity;

import ru.lansatia.view.ActivityListener;

public interface AdditionalInfoCallbacks extends ActivityListener {

    void onSetDeliveringTime();

    void onRoute();

    void onMap();

    void onCall();

    void onSms();
}
