/*
 * Handles the reply to the person-info request sent from the splash screen. On success it re-reads
 * the local person table and opens MainActivity when the first row has a non-empty person ID;
 * otherwise it may send one more request, answered by a new PersonInfoCallback, while the
 * activity's personInfoRequested flag is false. Failures unwrap a ParseException and map the cause
 * to an error dialog, to ErrorActivity, or, on a first authentication failure, to an SMS token
 * request. The progress indicator is hidden on every path except the one that opens MainActivity.
 */
package ru.lansatia.activity;

import android.text.TextUtils;

import com.jalnetro.networkqueue.NetworkCommandResult;
import com.jalnetro.networkqueue.exception.AuthenticationException;
import com.jalnetro.networkqueue.exception.ForbiddenException;
import com.jalnetro.networkqueue.exception.InternetConnectionException;
import com.jalnetro.networkqueue.exception.ParseException;
import com.jalnetro.networkqueue.exception.ThirdPartServiceUnavailableException;
import com.jalnetro.networkqueue.exception.TransportException;
import com.jalnetro.networkqueue.tasks.ImmediateNetworkTask;
import com.jalnetro.networkqueue.tasks.ResultHolder;

import org.json.JSONException;

import ru.lansatia.R;
import ru.lansatia.db.table.personInfo.PersonInfoCursor;
import ru.lansatia.db.table.personInfo.PersonInfoRows;
import ru.lansatia.db.table.personInfo.PersonInfoTable;
import ru.lansatia.network.commands.SimpleSaveToDbNetworkCommand;
import ru.lansatia.network.requests.settings.GetPersonInfoRequest;
import ru.lansatia.util.Dialogs;

final class PersonInfoCallback extends ResultHolder {
  final SplashActivity activity;

  PersonInfoCallback(
    SplashActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void publish(final Object result) {
    final NetworkCommandResult commandResult = (NetworkCommandResult) result;
    super.publish(commandResult);
    // The saved reply is read back from the database rather than from the result object.
    if (commandResult.getCommandStatus() == NetworkCommandResult.STATUS_OK) {
      PersonInfoCursor personInfo = PersonInfoCursor.wrap(
        new PersonInfoTable()
          .query(activity.getContentResolver()));
      if (personInfo != null) {
        // Requires a first row with a non-empty PERSON_ID; a null cursor, an empty table or an
        // empty ID fall through to the retry check.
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
      // onStart clears this flag and the senders in this code set it before queuing, so this only
      // sends again after a restart of the activity.
      if (!activity.personInfoRequested) {
        activity.personInfoRequested = true;
        activity.view.showProgress(true);
        GetPersonInfoRequest request = new GetPersonInfoRequest(activity);
        SimpleSaveToDbNetworkCommand command = new SimpleSaveToDbNetworkCommand(request);
        activity.commandQueue.execute(new ImmediateNetworkTask(command), new PersonInfoCallback(activity));
      }
    } else {
      Throwable exception = commandResult.getCauseException();
      // The real failure is the ParseException's cause, which picks the branch below.
      if (exception instanceof ParseException) {
        exception = exception.getCause();
      }
      if (exception instanceof AuthenticationException) {
        int message = R.string.error_activity_unknown_error_text;
        String type = exception.getMessage();
        if ("authentication failed".equals(type)) {
          message = R.string.error_activity_auth_error_text;
          // First authentication failure in this start asks for an SMS token instead of showing a
          // dialog.
          if (!activity.smsRequested) {
            activity.requestSmsToken();
            // requestSmsToken has just shown progress; it is hidden here because the return skips
            // the final hide below.
            activity.view.showProgress(false);
            return;
          }
        } else if ("user exists".equals(type)) {
          message = R.string.error_activity_auth_user_exist_text;
        }
        Dialogs.showError(activity, message);

      } else if (exception instanceof ThirdPartServiceUnavailableException) {
        Dialogs.showError(activity, R.string.error_activity_sms_dont_send);
      } else {
        int description;
        int image;
        // A null cause fails every instanceof test and ends in the unknown-error branch.
        if (exception instanceof InternetConnectionException) {
          description = R.string.error_activity_error_no_internet;
          image = R.drawable.splash_no_connection_image;
        } else if (exception instanceof TransportException) {
          description = R.string.error_activity_error_text_server_unavailable;
          image = R.drawable.splash_error_image;
        } else if (exception instanceof JSONException) {
          description = R.string.error_activity_error_text_gson_error;
          image = R.drawable.splash_error_image;
        } else if (exception instanceof ForbiddenException) {
          description = R.string.error_activity_person_not_assigned_text;
          image = R.drawable.splash_no_connection_image;
        } else {
          description = R.string.error_activity_unknown_error_text;
          image = R.drawable.splash_error_image;
        }
        ErrorActivity.start(activity, description, image);
      }
    }
    // Reached after both the retry request and every error path, so progress is hidden even while
    // a retried request is pending.
    activity.view.showProgress(false);
  }
}
