/*
 * Handles the result of the initial task-loading command sent from the splash screen, then decides
 * whether the user can go on to the main screen. It queues GPS option and company info downloads,
 * starts push registration in the background when Play Services are available, and runs the
 * person-info step. That step reads the local person table: a stored non-empty person ID opens
 * MainActivity, otherwise one person-info request is sent, guarded by the activity's
 * personInfoRequested flag, and its reply goes to PersonInfoCallback. Registration IDs are kept in
 * private shared preferences together with the app version that stored them.
 */
package ru.lansatia.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalnetro.networkqueue.NetworkCommandResult;
import com.jalnetro.networkqueue.QueueHelper;
import com.jalnetro.networkqueue.tasks.ImmediateNetworkTask;
import com.jalnetro.networkqueue.tasks.ResultHolder;

import java.io.IOException;

import ru.lansatia.R;
import ru.lansatia.db.table.personInfo.PersonInfoCursor;
import ru.lansatia.db.table.personInfo.PersonInfoRows;
import ru.lansatia.db.table.personInfo.PersonInfoTable;
import ru.lansatia.gcm.PlayServicesChecker;
import ru.lansatia.network.commands.SimpleNetworkCommand;
import ru.lansatia.network.commands.SimpleSaveToDbNetworkCommand;
import ru.lansatia.network.requests.settings.GetCompanyInfoRequest;
import ru.lansatia.network.requests.settings.GetGpsOptionsRequest;
import ru.lansatia.network.requests.settings.GetPersonInfoRequest;
import ru.lansatia.network.requests.settings.GetPushSubscriptionRequest;
import ru.lansatia.util.AppInfo;
import ru.lansatia.util.DebugLog;

final class InitialDataCallback extends ResultHolder {
  final SplashActivity activity;

  InitialDataCallback(
    SplashActivity activity) {

    this.activity = activity;
  }

  @Override
  public final void publish(Object result) {
    // The command status is never checked, so every step below runs on success and failure alike.
    final NetworkCommandResult commandResult = (NetworkCommandResult) result;
    super.publish(commandResult);
    // These go through QueueHelper, not the activity's commandQueue, and nothing here waits for
    // them before personInfoStep runs.
    QueueHelper.putCommandToQueue(activity,
      new SimpleSaveToDbNetworkCommand(new GetGpsOptionsRequest(activity)));
    QueueHelper.putCommandToQueue(activity,
      new SimpleSaveToDbNetworkCommand(new GetCompanyInfoRequest(activity)));
    if (PlayServicesChecker.checkPlayServices(activity)) {
      new AsyncTask() {
        @Override
        protected Object doInBackground(Object[] objects) {
          String msg = "";
          try {
            // An empty value means nothing was stored or it was stored by another app version;
            // both cases get a new registration ID.
            String registrationId = getRegistrationId(activity);
            if (TextUtils.isEmpty(registrationId)) {
              // The value returned for the sender id resource is saved and used below as the
              // registration ID.
              registrationId = com.google.android.gms.a.a_2.a(activity).a(activity.getString(R.string.gcm_sender_id));
              msg = "Device registered, registration ID=" + registrationId;
              storeRegistrationId(activity, registrationId);
            } else {
              msg = "Device already registered, registration ID=" + registrationId;
            }
            // The subscription is sent in both branches, so the server receives the current ID
            // every time this runs.
            GetPushSubscriptionRequest request = new GetPushSubscriptionRequest(activity, registrationId);
            QueueHelper.putCommandToQueue(activity, new SimpleNetworkCommand(request));

          } catch (IOException ex) {
            // On IOException no subscription is sent; the message only becomes the task's result
            // and nothing retries.
            msg = "Error :" + ex.getMessage();
          }
          return msg;
        }
      }.execute(null, null, null);
    } else {
      DebugLog.logPlayServicesMissing();
    }

    // Runs on the calling thread right after the background task starts, without waiting for push
    // registration.
    personInfoStep();
  }

  private String getRegistrationId(
    Context context) {
    final SharedPreferences prefs = context
      .getSharedPreferences("storage_lansatia", Context.MODE_PRIVATE);
    // An empty default makes a missing key read as not registered.
    String registrationId = prefs.getString("GCM_REGISTRATION_ID", "");
    if (TextUtils.isEmpty(registrationId)) {
      return "";
    }
    // A registration ID stored by another app version is not reused.
    int registeredVersion = prefs.getInt("GCM_APP_VERSION", Integer.MIN_VALUE);
    // A missing version key reads as Integer.MIN_VALUE, so the stored ID is reused only when it
    // matches the current getAppVersion result.
    int currentVersion = AppInfo.getAppVersion(context);
    if (registeredVersion != currentVersion) {
      return "";
    }
    return registrationId;
  }
  private void storeRegistrationId(
    Context context,
    String regId) {
    final SharedPreferences prefs = context
      .getSharedPreferences("storage_lansatia", Context.MODE_PRIVATE);
    int appVersion = AppInfo.getAppVersion(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("GCM_REGISTRATION_ID", regId);
    editor.putInt("GCM_APP_VERSION", appVersion);
    // apply writes to disk in the background, but later reads of these preferences in the same
    // process already see the new values.
    editor.apply();
  }

  /**
   * The first row must hold a non-empty PERSON_ID to skip the network request; a null cursor, an
   * empty table or an empty ID all fall through to the request.
   */
  private void personInfoStep() {
    PersonInfoCursor personInfo = PersonInfoCursor.wrap(
      new PersonInfoTable()
        .query(activity.getContentResolver()));
    if (personInfo != null) {
      if (personInfo.moveToFirst()
        && !TextUtils.isEmpty(
        personInfo.getString(
          personInfo.getColumnIndex(
            PersonInfoRows.PERSON_ID
              .getName())))) {
        MainActivity.start(activity);
        personInfo.close();
        return;
      }
      personInfo.close();
    }
    // The flag is cleared in onStart, so at most one person-info request is sent from here per
    // start of the activity.
    if (!activity.personInfoRequested) {
      activity.personInfoRequested = true;
      activity.view.showProgress(true);
      GetPersonInfoRequest request = new GetPersonInfoRequest(activity);
      SimpleSaveToDbNetworkCommand command = new SimpleSaveToDbNetworkCommand(request);
      activity.commandQueue.execute(new ImmediateNetworkTask(command), new PersonInfoCallback(activity));
    }
  }
}
