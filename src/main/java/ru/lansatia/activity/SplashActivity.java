/*
 * Splash screen that logs the user in and starts loading data. On resume, an already authorized
 * client goes straight to a location request; otherwise a login token is taken from the launching
 * intent's URI, then from the SMS inbox, and if none is found the server is asked to send one by
 * SMS. While the screen is resumed, incoming SMS messages are also parsed for a token. Each
 * network step runs on commandQueue with its own callback class, and those callbacks call back
 * into this activity and read its view and request flags.
 */
package ru.lansatia.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.jalnetro.networkqueue.tasks.AsyncTaskManager;
import com.jalnetro.networkqueue.tasks.ImmediateNetworkTask;

import ru.lansatia.R;
import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.location.currentLocation.CurrentLocationService;
import ru.lansatia.location.currentLocation.LocationCallback;
import ru.lansatia.network.HttpClientHelper;
import ru.lansatia.network.commands.SimpleNetworkCommand;
import ru.lansatia.network.commands.SimpleSaveToDbNetworkCommand;
import ru.lansatia.network.commands.tasks.GetAllTasksCommand;
import ru.lansatia.network.parser.authorization.LoginTokenParser;
import ru.lansatia.network.requests.authorization.GetTokenBySMSRequest;
import ru.lansatia.network.requests.authorization.LoginByTokenRequest;
import ru.lansatia.gcm.PlayServicesChecker;
import ru.lansatia.util.DebugLog;
import ru.lansatia.view.activity.SplashActivityView;

public class SplashActivity extends Activity {
  public static final String TAG = SplashActivity.class.getSimpleName();

  SplashActivityView view;
  /**
   * Set when an SMS token is requested; callbacks check it so authentication failures trigger at
   * most one SMS request per start. It is null until the first onStart.
   */
  Boolean smsRequested;
  /**
   * Limits person-info requests the same way; also cleared in onStart.
   */
  Boolean personInfoRequested;
  public static void start(Context context) {
    Intent intent = new Intent(context, SplashActivity.class);
    // NEW_TASK allows starting from a non-activity context; CLEAR_TOP removes activities above an
    // existing SplashActivity in the task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    view = (SplashActivityView) getLayoutInflater().inflate(
      R.layout.activity_splash_view, null);
    view.setController(this);
    setContentView(view);
    // One queue per activity instance; it is attached to this activity in onStart and detached in
    // onStop.
    commandQueue = new AsyncTaskManager();
  }

  AsyncTaskManager commandQueue;

  @Override
  protected void onStart() {
    super.onStart();
    commandQueue.attachContext(this);
    // Both flags are reset on every start, so returning to the screen allows a new SMS and
    // person-info request.
    smsRequested = false;
    personInfoRequested = false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (PlayServicesChecker.checkPlayServices(this)) {
      // An authorized client skips all token handling.
      if (HttpClientHelper.isAuthorized()) {
        DebugLog.trace();
        requestCurrentLocation();
      } else {
        String token = "";
        Uri data = getIntent().getData();
        if (data != null) {
          token = new LoginTokenParser().parse(data.toString());
          // Replacing the intent drops the URI, so a later onResume does not log in again with the
          // same link.
          setIntent(new Intent());
        }
        DebugLog.trace();

        // The inbox is scanned only when the URI gave no token.
        if (TextUtils.isEmpty(token)) {
          token = readTokenFromSms();
        }
        if (TextUtils.isEmpty(token)) {
          requestSmsToken();
        } else {
          view.setTokenText(token);
          loginByToken(token);
        }
      }

      IntentFilter filter = new IntentFilter();
      // SMS that arrive while the screen is resumed are parsed for a token; onPause unregisters
      // the receiver.
      filter.addAction("android.provider.Telephony.SMS_RECEIVED");
      registerReceiver(smsReceiver, filter);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    unregisterReceiver(smsReceiver);
  }

  @Override
  protected void onStop() {
    CurrentLocationService.cancelRequests(this);
    // Location requests are cancelled before the queue is detached.
    commandQueue.detachContext();
    super.onStop();
  }

  private BroadcastReceiver smsReceiver = new BroadcastReceiver() {

    @Override
    public final void onReceive(final Context context, final Intent intent) {
      final StringBuilder builder = new StringBuilder();
      final Bundle bundle = intent.getExtras();
      if (bundle != null) {
        // The pdus extra holds one byte array per message part; the bodies are concatenated, so a
        // token split across two parts is parsed as one text.
        final Object[] objectPdus = (Object[]) bundle.get("pdus");
        final SmsMessage[] messagePDUs = new SmsMessage[objectPdus.length];
        for (int i = 0; i < objectPdus.length; i++) {
          messagePDUs[i] = SmsMessage.createFromPdu((byte[]) objectPdus[i]);
        }
        for (final SmsMessage message : messagePDUs) {
          builder.append(message.getMessageBody());
        }
      }

      // Nothing is parsed when the intent has no extras or the bodies are empty.
      if (!TextUtils.isEmpty(builder)) {
        final String receivedToken = new LoginTokenParser()
          .parse(builder.toString());
        if (!TextUtils.isEmpty(receivedToken)) {
          view.setTokenText(receivedToken);
          loginByToken(receivedToken);
        }
      }
    }
  };

  /**
   * Walks the inbox rows in the provider's order and returns the token from the first body that
   * contains one; returns an empty string when the cursor is null or no row matches.
   */
  private String readTokenFromSms() {
    Cursor cursor = getContentResolver().query(Uri.parse("content://sms/inbox"),
      null, null, null, null);

    if (cursor != null && !cursor.isClosed()) {
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        String body = cursor.getString(cursor.getColumnIndex("body"));

        String token = new LoginTokenParser().parse(body);
        if (!TextUtils.isEmpty(token)) {
          DebugLog.trace();
          cursor.close();
          return token;
        }

        cursor.moveToNext();
      }
    }
    if (cursor != null) {
      cursor.close();
    }
    return "";
  }

  /**
   * The reply is stored through SimpleSaveToDbNetworkCommand and handled by LoginByTokenCallback.
   */
  public final void loginByToken(final String receivedToken) {
    view.hideKeyboard();
    view.showProgress(true);
    LoginByTokenRequest request = new LoginByTokenRequest(this, receivedToken);
    SimpleSaveToDbNetworkCommand command = new SimpleSaveToDbNetworkCommand(request);
    commandQueue.execute(new ImmediateNetworkTask(command), new LoginByTokenCallback(this));
  }

  /**
   * Only the first call per start sends a request; later calls do nothing, not even show progress.
   */
  final void requestSmsToken() {
    if (!smsRequested) {
      view.showProgress(true);
      smsRequested = true;

      GetTokenBySMSRequest request = new GetTokenBySMSRequest(this);
      SimpleNetworkCommand command = new SimpleNetworkCommand(request);
      commandQueue.execute(new ImmediateNetworkTask(command), new SmsTokenCallback(this));
    }
  }

  /**
   * Both outcomes send the same task command, with a null position when location is unavailable,
   * and InitialDataCallback continues the flow.
   */
  final void requestCurrentLocation() {
    CurrentLocationService.requestLocation(this, this, new LocationCallback() {
      @Override
      public void onLocation(final Location location) {
        GetAllTasksCommand command = new GetAllTasksCommand(SplashActivity.this, new LatLngSerializable(location));
        commandQueue.execute(new ImmediateNetworkTask(command), new InitialDataCallback(SplashActivity.this));
      }

      @Override
      public void onUnavailable() {
        GetAllTasksCommand command = new GetAllTasksCommand(SplashActivity.this, null);
        commandQueue.execute(new ImmediateNetworkTask(command), new InitialDataCallback(SplashActivity.this));
      }
    });
  }
}
