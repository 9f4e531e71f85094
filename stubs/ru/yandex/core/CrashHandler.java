/*
 * Stand-in for the kit's crash handler: an activity, started when the process crashes, that shows
 * a progress dialog while BugReportTask reads the device log, keeps the log as a bug report in the
 * application's files (bug_report.txt), and ends its process.
 */
package ru.yandex.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import unnamed.BugReportTask;

public class CrashHandler extends Activity {
    private static File reportFile;
    private static boolean installed;

    /** Has each crash of the process reported through this activity, before the crash goes on. */
    public static synchronized void install(final Context context) {
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                context.startActivity(new Intent(context, CrashHandler.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                if (crash != null) {
                    crash.uncaughtException(thread, error);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportFile = new File(getFilesDir(), "bug_report.txt");
        ProgressDialog dialog = ProgressDialog.show(this, null, "Bug report…", true);
        new BugReportTask(this, dialog).execute();
    }

    /** Writes the report; nothing is written when the log couldn't be read. */
    public static void saveBug(String report) {
        if (report == null || reportFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(reportFile)) {
            writer.write(report);
        } catch (IOException e) {
        }
    }
}
