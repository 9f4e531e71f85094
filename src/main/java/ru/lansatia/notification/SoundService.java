/*
 * Plays a repeating alert sound with vibration while the task overlay is shown, driven by the
 * start and stop intents that startMusic and stopMusic send. The player, vibrator, timer and
 * playing flag are static, so they outlive a single service instance. start prepares the player
 * asynchronously, and once it is prepared, if playing is still set, the listener starts a
 * repeating vibration and a timer that replays the sound every 14 seconds. stop clears the flag,
 * cancels the timer, releases the player, cancels the vibration and stops the service.
 */
package ru.lansatia.notification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Vibrator;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import ru.lansatia.R;
import ru.lansatia.util.DebugLog;

public class SoundService extends Service {
    private static final String TAG = SoundService.class.getSimpleName();

    /**
     * Static, so stop can reach what an earlier instance created.
     */
    static Vibrator vibrator;
    static MediaPlayer player;
    static Timer timer;
    /**
     * Set by start and cleared by stop; the prepared listener and the timer task read it to skip
     * playback once stopped.
     */
    static boolean playing;

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public synchronized void onPrepared(MediaPlayer mp) {
            try {
                if (playing) {
                    // Milliseconds alternating off and on, beginning with 0 ms off. Repeat index 0
                    // loops the whole pattern, which totals 14500 ms per cycle.
                    long[] sequence = {0, 500, 1000, 500, 1500, 500, 1000, 500, 9000};
                    vibrator.vibrate(sequence, 0);
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    // Checked again on each tick because stop may have run after
                                    // scheduling; the service's lock keeps stop from releasing
                                    // the player between the check and its use.
                                    synchronized (SoundService.this) {
                                        if (playing && player != null) {
                                            // Each tick restarts playback from 9500 ms into the
                                            // sound.
                                            player.seekTo(9500);
                                            player.start();
                                        }
                                    }
                                }
                            },
                            0, // start immediately
                            14000 // playing cycle once in 14 seconds
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sent as an intent, which also starts the service if it is not yet running.
     */
    public static void startMusic(Context context) {
        Intent intent = new Intent(context, SoundService.class);
        intent.setAction("ACTION_START_MUSIC");
        context.startService(intent);
    }

    /**
     * Starts the service if needed, only for stop to end it.
     */
    public static void stopMusic(Context context) {
        Intent intent = new Intent(context, SoundService.class);
        intent.setAction("ACTION_STOP_MUSIC");
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other action does nothing beyond returning.
        String action = intent.getAction();
        DebugLog.debug();
        if ("ACTION_START_MUSIC".equals(action)) {
            start();
        } else if ("ACTION_STOP_MUSIC".equals(action)) {
            stop();
        }
        // START_NOT_STICKY: if the process is killed, the service is not recreated and the sound
        // does not resume.
        return START_NOT_STICKY;
    }

    private synchronized void stop() {
        playing = false;
        // cancel stops further ticks, and purge drops the cancelled task from the timer's queue.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
        }
        // Nulled so the next start builds a fresh player.
        player = null;
        if (vibrator != null) {
            vibrator.cancel();
        }
        // The service stops itself only here; start leaves it running.
        stopSelf();
    }

    private synchronized void start() {
        playing = true;
        // Reuses an existing vibrator and player, so a second start while the player still exists
        // only sets the flag.
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        if (player == null) {
            player = new MediaPlayer();
            // The start offset and declared length pick the raw resource out of the package file.
            AssetFileDescriptor descriptor = getResources().openRawResourceFd(R.raw.test);
            try {
                player.reset();
                player.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(), descriptor.getDeclaredLength());
                descriptor.close();
            } catch (IllegalArgumentException e) {
                // Set-up errors are only logged, and the listener and prepareAsync still run
                // afterwards.
                DebugLog.error();
            } catch (IllegalStateException e) {
                DebugLog.error();
            } catch (IOException e) {
                DebugLog.error();
            }
            player.setOnPreparedListener(preparedListener);
            // Preparation happens off the caller's thread; playback begins in preparedListener,
            // which checks playing in case stop ran meanwhile.
            player.prepareAsync();
        }
    }

}
