package ru.lansatia;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.CompanyServer;
import standin.DirectionsServer;
import standin.MapServer;

/**
 * The README's start command: the server stand-ins start, Robolectric (the app's host) starts the
 * launcher activity from the manifest, the phone receives the login SMS the server sends, and the
 * screen shown at the end is saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The servers are stopped in finally, so a failed run still releases their ports.
        CompanyServer server = CompanyServer.start(CompanyServer.PORT);
        DirectionsServer directions = DirectionsServer.start(DirectionsServer.PORT);
        MapServer maps = MapServer.start(MapServer.PORT);
        try {
            Application app = Host.start();
            Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // This waits for the server to send the login SMS. It gives up after a simulated
            // minute.
            Host.until(() -> !server.outbox().isEmpty());
            Host.receiveSms(server.outbox().get(0));
            // This never holds, so the host runs all 600 steps (a minute of simulated time) before
            // the screen is captured.
            Host.until(() -> false);

            // The last activity launched is the one on screen.
            Activity shown = Host.activities.get(Host.activities.size() - 1);
            View screen = shown.getWindow().getDecorView();
            // The decor view must be laid out by now, since createBitmap rejects a width or height
            // of 0.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen shown: " + shown.getClass().getSimpleName() + ", saved to " + png);
        } finally {
            maps.stop();
            directions.stop();
            server.stop();
        }
    }
}
