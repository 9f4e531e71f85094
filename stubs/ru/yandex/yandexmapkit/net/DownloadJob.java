/*
 * Stand-in for the map kit's download job: one HTTP request that DownloadQueueWorker runs, under
 * the short names the worker calls. It is tried up to four times, a second apart and then more;
 * its handler hears of each attempt and says when the job is done.
 */
package ru.yandex.yandexmapkit.net;

public class DownloadJob {
    private static final int ATTEMPTS = 4;

    private final int type;
    private final String url;
    private final DownloadHandler handler;
    private int failures;
    private int responseCode;
    private byte[] data;
    private Object tag;
    private long runAt;

    public DownloadJob(int type, String url, DownloadHandler handler) {
        this.type = type;
        this.url = url;
        this.handler = handler;
    }

    /** The type the handler made the job for; the startup job's is Integer.MIN_VALUE. */
    public int j() {
        return type;
    }

    /** 1 puts the job at the head of the queue: the startup job goes first. */
    public int getPriority() {
        return type == Integer.MIN_VALUE ? 1 : 0;
    }

    /** Whether the job may stand in the queue twice. */
    public boolean a() {
        return false;
    }

    /** Whether the job is taken even after the queue was cancelled. */
    public boolean b() {
        return type == Integer.MIN_VALUE;
    }

    public String m() {
        return url;
    }

    /** The request method: 1 posts the body n(), anything else is a GET. */
    public int e() {
        return 0;
    }

    public byte[] n() {
        return null;
    }

    /** Failed attempts so far; at four the job is given up. */
    public int c() {
        return failures;
    }

    /** The wait before the next attempt, in milliseconds. */
    public long d() {
        return 1000L * failures;
    }

    /** An attempt begins. */
    public void h() {
        responseCode = 0;
        data = null;
        handler.onStartDownload(type);
    }

    /** An attempt ended: true when the handler is done with the job. */
    public boolean g() {
        boolean done = handler.onFinishDownload(this, failures + 1 >= ATTEMPTS);
        if (!done) {
            failures++;
        }
        return done;
    }

    public void b(int responseCode) {
        this.responseCode = responseCode;
    }

    public int f() {
        return responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void a(byte[] data) {
        this.data = data;
    }

    public byte[] k() {
        return data;
    }

    public byte[] getData() {
        return data;
    }

    /** What the handler keeps with the job. */
    public void a(Object tag) {
        this.tag = tag;
    }

    public Object i() {
        return tag;
    }

    /** The time before which the job isn't run. */
    public void b(long runAt) {
        this.runAt = runAt;
    }

    public long l() {
        return runAt;
    }
}
