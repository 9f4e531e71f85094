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
import ru.lansatia.activity.MainActivity;
import ru.lansatia.activity.SplashActivity;
import ru.lansatia.db.DatabaseHelper;
import ru.lansatia.location.currentLocation.CurrentLocationService;
import standin.CompanyServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.widget.EditText;

import java.lang.reflect.Field;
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
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Activities started so far, in order. */
    public static final List<Activity> activities = new ArrayList<>();

    /** A new process: nothing held in memory by the last one, the providers created anew. */
    @SuppressWarnings("unchecked")
    public static Application start() throws Exception {
        services.clear();
        activities.clear();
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
        for (ProviderInfo info : providers) {
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(info.name), info.authority);
        }
        return app;
    }

    /** Starts an activity as Android would for this intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller != null && shadowOf(controller.get()).isStoppedBySelf()) {
                services.remove(name).destroy(); // it stopped itself before this start: Android ends it and makes a new one
                controller = null;
            }
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
                controller.get().onCreate(); // as Android does, without running the queue after it
                services.put(name, controller);
                // The battery state is a sticky broadcast: the first message a new listener gets.
                Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                        .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100);
                for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(battery)) {
                    receiver.onReceive(controller.get(), battery);
                }
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(intent);
            }
        }
        Thread.sleep(10);
    }

    /** Runs the host until the condition holds; false if it never does within a minute of simulated time. */
    public static boolean until(BooleanSupplier condition) throws Exception {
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
        String sms = server.outbox().get(server.outbox().size() - 1);
        ((EditText) splash.findViewById(R.id.splash_screen_login_edit_text)).setText(sms.substring(sms.length() - 6));
        splash.findViewById(R.id.splash_screen_login_button).performClick();
        until(() -> activity(MainActivity.class) != null);
        return activity(MainActivity.class);
    }

    /** What the device reports as the running task: the app's open activities, oldest at its base, latest on top. */
    public static void reportRunningTask() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        for (Activity activity : activities) {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                task.baseActivity = task.baseActivity == null ? activity.getComponentName() : task.baseActivity;
                task.topActivity = activity.getComponentName();
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }
}
