/*
 * Dumps the device log on a background thread and saves it before the process exits.
 * doInBackground runs logcat with -d, which prints the current log and ends, and joins its lines
 * into output. onPostExecute then passes output to CrashHandler.saveBug, dismisses the dialog,
 * finishes the handler activity and calls System.exit.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import ru.yandex.core.CrashHandler;

public final class BugReportTask extends AsyncTask<Object, Object, Void> {
    final CrashHandler handler;

    /**
     * Stays null if reading the log throws, and onPostExecute passes it to saveBug regardless.
     */
    String output;

    /**
     * Held so onCancelled can destroy the running logcat process.
     */
    Process process;

    final ProgressDialog dialog;

    public BugReportTask(CrashHandler handler, ProgressDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    protected final Void doInBackground(Object... params) {
        try {
            process = Runtime.getRuntime().exec(new String[] { "logcat", "-d",
                    "-v", "threadtime" });
            InputStream inputStream = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream), 8096);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            output = builder.toString();
        } catch (IOException e) {
            // A toast needs the main thread: onProgressUpdate shows it.
            publishProgress(e.toString());
        }
        return null;
    }

    protected final void onProgressUpdate(Object... values) {
        Toast.makeText(handler, (String) values[0], Toast.LENGTH_LONG).show();
    }

    protected final void onCancelled() {
        process.destroy();
    }

    protected final void onPostExecute(Void result) {
        CrashHandler.saveBug(output);
        dialog.dismiss();
        handler.finish();
        // Terminates the VM, so this must stay the last step, after the log is saved.
        System.exit(0);
    }
}
