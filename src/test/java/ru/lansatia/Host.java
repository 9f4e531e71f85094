package ru.lansatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ru.lansatia.activity.MainActivity;
import ru.lansatia.activity.SplashActivity;
import ru.lansatia.db.DatabaseHelper;
import ru.lansatia.location.currentLocation.CurrentLocationService;
import standin.CompanyServer;

/**
 * The host's part that Robolectric leaves out: Android creates the manifest's content providers
 * when the process starts, runs the services that are started and stops them, starts the
 * activities asked for, and lets time pass.
 */
public final class Host {
    /**
     * Services are keyed by class name, so there is at most one running instance per service
     * class.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Activities started so far, in order. */
    public static final List<Activity> activities = new ArrayList<>();

    /** A new process: nothing held in memory by the last one, the providers created anew. */
    @SuppressWarnings("unchecked")
    public static Application start() throws Exception {
        services.clear();
        activities.clear();
        // These static fields are reached by name, so renaming one fails here with
        // NoSuchFieldException. Nulling helper makes the next use open the database anew.
        Field helper = DatabaseHelper.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
        Field callbacks = CurrentLocationService.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(null)).clear();
        // The device plays any sound it is given: a clip of ten and a half seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10500, 0));
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // Every provider the manifest declares is created again under its declared authority.
        for (ProviderInfo info : providers) {
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(info.name), info.authority);
        }
        return app;
    }

    /** Starts an activity as Android would for this intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        // The intent must name its component. An implicit intent fails here.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller.get());
        return controller.get();
    }

    /** The latest activity of that class started so far, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T activity(Class<T> type) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (type.isInstance(activities.get(i))) {
                return (T) activities.get(i);
            }
        }
        return null;
    }

    /** One step of the host: time passes, started services and activities run, stopped services end. */
    @SuppressWarnings("unchecked")
    public static void step() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each step is 100 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent intent;
        // Stopped services are destroyed first, so a start sent after the stop creates a new
        // instance below.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        // A service that stopped itself while time passed is gone before the starts sent meanwhile
        // reach it: each of those makes a new one.
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller != null && shadowOf(controller.get()).isStoppedBySelf()) {
                // Android has ended a service that stopped itself: a later start makes a new one.
                services.remove(name).destroy();
                controller = null;
            }
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
                // Receivers are noted before onCreate, so the ones that onCreate registers can be
                // told apart.
                List<ShadowApplication.Wrapper> registered = shadowOf(app).getRegisteredReceivers();
                controller.get().onCreate(); // as Android does, without running the queue after it
                services.put(name, controller);
                // The battery state is a sticky broadcast: the first message a new listener gets.
                Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                        .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100);
                for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
                    // Only receivers new since this onCreate get the battery state. Older ones
                    // have already had it.
                    if (!registered.contains(receiver) && receiver.intentFilter.matchAction(battery.getAction())) {
                        receiver.broadcastReceiver.onReceive(controller.get(), battery);
                    }
                }
            }
            // Every start is delivered with start id 1.
            controller.withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Only this app's activities are launched. Intents for other packages or without a
            // component are dropped.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(intent);
            }
        }
        // The real 10 ms pause lets background threads make progress between steps.
        Thread.sleep(10);
    }

    /** Runs the host until the condition holds; false if it never does within a minute of simulated time. */
    public static boolean until(BooleanSupplier condition) throws Exception {
        // 600 steps of 100 ms make 60 s of simulated time. The condition is checked once more
        // after the last step.
        for (int i = 0; i < 600; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            step();
        }
        return condition.getAsBoolean();
    }

    /** Logs in as the courier does (launcher, SMS token typed) and returns the main screen. */
    public static MainActivity login(CompanyServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        until(() -> !server.outbox().isEmpty());
        // The newest SMS is used, and its last six characters are the token typed in.
        String sms = server.outbox().get(server.outbox().size() - 1);
        ((EditText) splash.findViewById(R.id.splash_screen_login_edit_text)).setText(sms.substring(sms.length() - 6));
        splash.findViewById(R.id.splash_screen_login_button).performClick();
        until(() -> activity(MainActivity.class) != null);
        return activity(MainActivity.class);
    }

    /** The phone receives an SMS: the system broadcasts it to the apps that listen. */
    public static void receiveSms(String text) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus(text)));
    }

    /** The text as SMS-DELIVER PDUs (UCS-2, 70 characters each), as the radio hands them to the phone. */
    private static Object[] pdus(String text) {
        List<Object> pdus = new ArrayList<>();
        // Each part holds up to 70 characters, two bytes each, for 140 bytes. For example, 150
        // characters make parts of 70, 70 and 10.
        for (int start = 0; start < text.length(); start += 70) {
            byte[] body = text.substring(start, Math.min(text.length(), start + 70)).getBytes(StandardCharsets.UTF_16BE);
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            pdu.write(0x00); // no service centre address
            pdu.write(0x04); // SMS-DELIVER
            pdu.writeBytes(new byte[]{0x04, (byte) 0x81, 0x10, 0x32}); // sender "0123"
            pdu.write(0x00); // protocol
            pdu.write(0x08); // UCS-2
            pdu.writeBytes(new byte[]{0x62, 0x21, 0x21, 0x21, 0x00, 0x00, 0x00}); // time stamp
            // For UCS-2 the length counts bytes, so it is the body's byte count rather than its
            // character count.
            pdu.write(body.length);
            pdu.writeBytes(body);
            pdus.add(pdu.toByteArray());
        }
        return pdus.toArray();
    }

    /** The push service delivers a message with its "action": the system's broadcast to the app. */
    public static void push(String action) {
        Application app = RuntimeEnvironment.getApplication();
        // The category and the package both name the app, so only its own receiver gets the push.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("action", action));
    }

    /** Whether the service runs in the process now. */
    public static boolean running(Class<? extends Service> type) {
        // This is true only between a start handled by step() and the matching stop or self-stop.
        return services.containsKey(type.getName());
    }

    /** The device's GPS gets a fix now: accuracy in metres, speed in metres a second. */
    public static void fix(double latitude, double longitude, float accuracy, float speed) {
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        // Both the wall-clock time and the elapsed realtime are set, as a location is complete
        // only with both.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The alarm set for an intent with this action, or null. */
    public static org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        android.app.AlarmManager alarms = (android.app.AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ALARM_SERVICE);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The first alarm whose saved intent has this action is returned.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** The alarm goes off: its time has come. */
    public static void fire(org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm) {
        shadowOf((android.app.AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ALARM_SERVICE)).fireAlarm(alarm);
    }

    /**
     * Android tells an observer of a change to its URI or, when it asked for them, to the URIs
     * under it, path segment by segment; Robolectric compares the paths as strings, so that a change
     * to tasks_distance_view also reaches the observers of tasks. Tests that run the app's loaders
     * take this in @Config(shadows = Host.ContentObservers.class).
     */
    @org.robolectric.annotation.Implements(android.content.ContentResolver.class)
    public static class ContentObservers extends org.robolectric.shadows.ShadowContentResolver {
        @org.robolectric.annotation.Implementation
        protected void notifyChange(android.net.Uri uri, android.database.ContentObserver origin, int flags) {
            // These reflective field names depend on Robolectric's ShadowContentResolver
            // internals.
            List<?> entries = org.robolectric.util.ReflectionHelpers.getStaticField(org.robolectric.shadows.ShadowContentResolver.class, "contentObservers");
            for (Object entry : entries) {
                android.net.Uri watched = org.robolectric.util.ReflectionHelpers.getField(entry, "uri");
                android.database.ContentObserver observer = org.robolectric.util.ReflectionHelpers.getField(entry, "observer");
                List<String> segments = watched.getPathSegments();
                List<String> changed = uri.getPathSegments();
                // The changed path must be strictly longer and match segment by segment.
                // "tasks_distance_view" is therefore not under "tasks".
                boolean under = changed.size() > segments.size() && changed.subList(0, segments.size()).equals(segments)
                        && org.robolectric.util.ReflectionHelpers.<Boolean>getField(entry, "notifyForDescendants");
                // The observer that made the change is skipped, and the authority must match.
                if (observer != origin && watched.getAuthority().equals(uri.getAuthority()) && (changed.equals(segments) || under)) {
                    observer.dispatchChange(false, uri);
                }
            }
        }
    }

    /** What the device reports as the running task: the app's open activities, oldest at its base, latest on top. */
    public static void reportRunningTask() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        for (Activity activity : activities) {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                // The base is the first open activity and the top is the last one.
                task.baseActivity = task.baseActivity == null ? activity.getComponentName() : task.baseActivity;
                task.topActivity = activity.getComponentName();
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }
}
