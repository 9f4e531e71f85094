/*
 * Stand-in for the kit's crash handler: an activity that shows a progress dialog while
 * BugReportTask reads the device log, keeps the log as a bug report in the application's files
 * (bug_report.txt), and ends the process.
 */
package ru.yandex.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import unnamed.BugReportTask;

public class CrashHandler extends Activity {
    private static File reportFile;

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
