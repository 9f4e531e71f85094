/*
 * Handles the reply to the request asking the server to send a login token by SMS. Progress is
 * hidden first on every path; success shows a toast saying the SMS was sent, and the token itself
 * arrives later through the splash screen's SMS receiver. Failures use the same mapping as the
 * other splash callbacks: a ParseException is unwrapped, authentication and SMS-service errors
 * show dialogs, and other causes open ErrorActivity with a matching text and image.
 */
package ru.lansatia.activity;

import com.jalnetro.networkqueue.NetworkCommandResult;
import com.jalnetro.networkqueue.exception.AuthenticationException;
import com.jalnetro.networkqueue.exception.ForbiddenException;
import com.jalnetro.networkqueue.exception.InternetConnectionException;
import com.jalnetro.networkqueue.exception.ParseException;
import com.jalnetro.networkqueue.exception.ThirdPartServiceUnavailableException;
import com.jalnetro.networkqueue.exception.TransportException;
import com.jalnetro.networkqueue.tasks.ResultHolder;

import org.json.JSONException;

import ru.lansatia.R;
import ru.lansatia.util.Dialogs;
import ru.lansatia.util.ToastUtils;

final class SmsTokenCallback extends ResultHolder {
  final SplashActivity activity;

  SmsTokenCallback(
    SplashActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void publish(final Object result) {
    final NetworkCommandResult commandResult = (NetworkCommandResult) result;
    super.publish(commandResult);
    activity.view.showProgress(false);
    if (commandResult.getCommandStatus() == NetworkCommandResult.STATUS_OK) {
      ToastUtils.show(activity, R.string.sms_was_sended_toast);
    } else {
      Throwable exception = commandResult.getCauseException();
      // The cause of a ParseException decides the branch, not the wrapper.
      if (exception instanceof ParseException) {
        exception = exception.getCause();
      }
      if (exception instanceof AuthenticationException) {
        int message = R.string.error_activity_unknown_error_text;
        String type = exception.getMessage();
        // Messages are compared exactly; any other authentication message keeps the unknown-error
        // text.
        if ("authentication failed".equals(type)) {
          message = R.string.error_activity_auth_error_text;
          // requestSmsToken sets smsRequested before creating this callback, so unless onStart has
          // cleared it in between, this falls through to the authentication error dialog.
          if (!activity.smsRequested) {
            activity.requestSmsToken();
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
        // A null cause matches none of these tests and ends in the unknown-error branch.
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
  }
}
