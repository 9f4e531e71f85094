/*
 * Stand-in for the map kit's download handler: makes the job for a request, and is told when the
 * job starts and how each attempt ended.
 */
package ru.yandex.yandexmapkit.net;

public interface DownloadHandler {
    DownloadJob onCreateDownloadJob(int type);

    void onStartDownload(int type);

    /** True when the job is done with; lastAttempt tells the handler no retry follows. */
    boolean onFinishDownload(DownloadJob job, boolean lastAttempt);
}
