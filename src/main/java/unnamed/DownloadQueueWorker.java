/*
 * Runs download jobs one at a time on a single background thread, using the job list as both the
 * queue and the lock and wait/notify monitor for the queue state. enqueue puts a job at the head
 * or tail and starts or wakes the thread through ensureThread. run picks a due job through
 * nextJob, adds lang, api_key and uuid parameters to its URL, optionally posts the job's bytes,
 * and hands the response code and body to the job. After each attempt the job is either removed or
 * given a later retry time. The thread ends on its own once it wakes to an empty list, and
 * cancelAll clears the list and sets stopped.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.conn.ConnectTimeoutException;

import ru.yandex.yandexmapkit.net.DownloadJob;
import ru.yandex.yandexmapkit.net.Downloader;
import ru.yandex.yandexmapkit.utils.Utils;

/**
 * Очередь загрузки для {@link DownloadJob}, обрабатываемая отдельным потоком.
 *
 */
public final class DownloadQueueWorker implements Runnable {

	/**
	 * Ссылка на объект {@link Downloader}
	 */
	private Downloader downloader;
	
	/**
	 * Список "джобов"
	 */
	private final ArrayList jobs;
	
	/**
	 * Текущий "джоб"
	 */
	private DownloadJob currentJob;
	
    /**
     * Индикатор того, что выполнение потока остановлено
     */
    private boolean stopped;
    
    /**
     * Ссылка на объект потока
     */
    private Thread thread;
    
    /**
     * Индикатор готовности
     */
    private volatile boolean ready;
    
    public DownloadQueueWorker(Downloader downloader) {
        this.downloader = downloader;
        this.jobs = new ArrayList();
        // ready is computed once here; after this only enqueue, wakeUp and the end of a job in run
        // change it.
        this.ready = (Downloader.e() != null);
    }
    
    /**
     * Возвращает следующий готовый к выполнению "джоб" или null, если такого нет
     */
    private DownloadJob nextJob() {
    	synchronized (jobs) {
    		// A job counts as due only when l() is strictly less than now, so a job whose l()
    		// equals now waits for a later check.
    		long now = System.currentTimeMillis();
			if (jobs.isEmpty()) {
				return null;
			} else {
				// While ready is false and Downloader.e() is still null, only the first due job
				// whose j() is Integer.MIN_VALUE can be returned, and every other job waits even
				// if it is due. Once e() is non-null, the flag is bypassed for this call without
				// being set.
				if (!ready) {
					if (Downloader.e() == null) {
						for (Iterator i = jobs.iterator(); i.hasNext();) {
							final DownloadJob job = (DownloadJob) i.next();
							if ((job.j() == Integer.MIN_VALUE) && (job.l() < now)) {
								return job;
							}
						}
						return null;
					}
				}
				// Returns the first due job in list order, not the earliest one, so priority-1
				// jobs inserted at index 0 are found first.
				for (int i = 0, j = jobs.size(); i < j; ++i) {
					final DownloadJob job = (DownloadJob) jobs.get(i);
					if (job.l() < now) {
				        return job;
					}
				}
				return null;
			}
		}
    }

    /**
     * Возвращает <tt>true</tt> если в очереди есть хотя бы один готовый к выполнению "джоб"
     */
    private boolean hasReadyJob() {
    	synchronized (jobs) {
    		// nextJob takes the same monitor again, which Java allows because intrinsic locks are
    		// reentrant.
    		return (nextJob() != null);
		}
    }
    
    /**
     * Запускает поток или будит уже работающий
     */
    private void ensureThread() {
    	synchronized (jobs) {
            // A thread that has finished or was never started is replaced. A live one is woken
            // from jobs.wait so it checks the queue again.
            if (thread == null || !thread.isAlive()) {
                thread = new Thread(this);
                thread.setName("ymm-downloader-data");
                thread.start();
            } else {
                jobs.notifyAll();
            }
		}
    }
    
    /**
     * Возобновляет выполнение потока
     */
    public final void resume() {
        // Clearing stopped lets enqueue accept every job again, whatever b() returns.
        stopped = false;
        ensureThread();
    }
    
    /**
     * Добавляет "джоб" в очередь
     * @param job "джоб"
     */
    public final void enqueue(DownloadJob job) {
        // While stopped, a job is dropped unless b() returns true.
        if (stopped && !job.b()) {
            return;
        }
        synchronized (jobs) {
            // Queuing any job whose j() is Integer.MIN_VALUE clears ready, so nextJob may again
            // restrict itself to such jobs until one finishes or wakeUp runs.
            if (job.j() == Integer.MIN_VALUE) {
                ready = false;
            	}
            // An existing entry is removed only when a() is false and it is not the job being
            // fetched. Otherwise the add below places a second entry for it.
            if (jobs.contains(job)) {
            	if (!job.a()) {
            		if (!job.equals(currentJob)) {
            			jobs.remove(job);
            			}
            		}
            	}
            job.b(0L);
            // Priority 1 goes to the front and is picked before older jobs. Every other priority
            // is appended.
            if (job.getPriority() == 1) {
                jobs.add(0, job);
            } else {
                jobs.add(job);
            	}
            ensureThread();
			}
    	}
    
    /**
     * Останавливает поток и очищает очередь
     */
    public final void cancelAll() {
        // Once the list is cleared, notifyAll wakes a waiting run loop, which finds the list empty
        // and ends the thread.
        stopped = true;
        synchronized (jobs) {
        	jobs.clear();
			jobs.notifyAll();
        	}
    	}
    
    /**
     * Будит поток
     */
    public final void wakeUp() {
        synchronized (jobs) {
        	// With ready set, nextJob can return any due job, not only those whose j() is
        	// Integer.MIN_VALUE.
        	ready = true;
        	jobs.notifyAll();
        	}
        }
    
    /**
     * Возвращает ссылку на объект потока
     */
    public final Thread getThread() {
        synchronized (jobs) {
            // Wakes the worker as a side effect. The returned reference is null after the worker
            // has exited.
            jobs.notifyAll();
        	}
        return this.thread;
        }
    
    @Override
    public final void run() {
        try {
            // The outer loop checks stopped again after every wait. The inner loops wait for a due
            // job, fetch it and then pause 10 ms.
            outter: while (true) {
                // Поток остановлен -- выходим
                if (stopped) {
                    break;
                }
                while (true) {
                    while (true) {
                        // Ждем, пока появятся готовые к выполнению `джобы`
                        while (!hasReadyJob()) {
                            synchronized (jobs) {
                                if (!hasReadyJob() && !stopped) {
                                    try {
                                        // Waits up to 60 s on an empty list and 500 ms otherwise,
                                        // so jobs that are queued but not yet due are checked
                                        // about twice a second. The check is repeated under the
                                        // lock so that a job added between the two checks is not
                                        // missed.
                                        jobs.wait(jobs.isEmpty() ? 60000 : 500);
                                    } catch (Exception e) {}
                                }
                                // Если очередь пуста, выходим из потока
                                // The thread is cleared under this lock, so a job queued once
                                // it is released starts a new thread.
                                if (jobs.isEmpty()) {
                                    thread = null;
                                    return;
                                }
                            }
                            // Возвращаемся во внешний цикл и заново проверяем флаг остановки
                            continue outter;
                        }
                        // nextJob is called again because the queue may have changed since
                        // hasReadyJob. If it now returns null, the loop goes back to waiting.
                        if ((currentJob = nextJob()) != null) {
                            break;
                        }
                    }
                    final DownloadJob job = currentJob;
                    HttpURLConnection request = null;
                    InputStream responseStream = null;
                    OutputStream os = null;

                    try {
                        fetch: {
                            // A job whose c() is 4 or more is not requested, and the finally block
                            // then removes it from the list.
                            if (job.c() >= 4) {
                                // Задание не запрашиваем, ниже оно будет удалено из очереди.
                                break fetch;
                            }
                            job.h();
                            // Устанавливаем параметры
                            final StringBuilder params = new StringBuilder(job.m());
                            if (downloader != null) {
                                // Picks the separator. A query after a '?' gets '&', a URL with no
                                // '?' gets '?', and a URL ending in '?' gets nothing. For example,
                                // base becomes base?lang=…, and base?x=1 becomes base?x=1&lang=…
                                if (params.indexOf("?") > 0 && !params.toString().endsWith("?")) {
                                	params.append("&");
                                } else if (params.indexOf("?") == -1) {
                                	params.append("?");
                                }
                                params.append("lang=").append(LocaleHelper.getLocaleTag(downloader.a()));
                                if (ApiConfig.isMobileApi()) {
                                    if (downloader.h() != null) {
                                        params.append("&api_key=").append(downloader.h());
                                    }
                                }
                                if (Downloader.getUUID() != null) {
                                    params.append("&uuid=").append(Downloader.getUUID());
                                }
                            }
                            // Готовим HTTP-запрос
                            request = (HttpURLConnection) new URL(params.toString()).openConnection();
                            // Both timeouts are 30 s. A timeout throws an exception that is caught
                            // below, and the finally block then chooses between removal and retry
                            // from c() and g().
                            request.setConnectTimeout(30000);
                            request.setReadTimeout(30000);
                            // A body is sent only when e() is 1 and n() is non-empty. The buffer
                            // is sized to the body, so it goes out in a single write.
                            if (job.e() == 1) {
                                if (job.n() != null && job.n().length > 0) {
                                   	request.setDoOutput(true);
                                   	request.setRequestProperty("Content-Type", "multipart/form-data; boundary=edge_here");
                                   	os = new BufferedOutputStream(request.getOutputStream(), job.n().length);
                                   	os.write(job.n());
                                   	os.flush();
                                }
                            }
                            // getResponseCode sends the request, and the code is passed to the job
                            // before any body is read. A 500 skips the body, and for other codes
                            // of 400 and above getInputStream throws an IOException that is caught
                            // below.
                            final int responseCode = request.getResponseCode();
                            job.b(responseCode);
                            if (responseCode == 500) {
                                break fetch;
                            }
                            // Читаем тело ответа
                            responseStream = new BufferedInputStream(request.getInputStream(), 8000);
                            job.a(Utils.a(responseStream));
                        }
                    } catch (SocketTimeoutException e) {
                    } catch (ConnectTimeoutException e) {
                	} catch (ConnectException e) {
                	} catch (IOException e) {
                	} finally {
                        // Each resource is closed separately so that one failing close does not
                        // stop the others.
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException ignored) {}
                        }
                        if (responseStream != null) {
                            try {
                                responseStream.close();
                            } catch (IOException ignored) {}
                        }
                        if (request != null) {
                            request.disconnect();
                        }
                        try {
                            // Runs after every attempt, including failed ones. When a job whose
                            // j() is Integer.MIN_VALUE finishes, ready is set so that other jobs
                            // can be chosen again.
                            if (job.c() >= 4 || job.g()) {
                                if (job.j() == Integer.MIN_VALUE) {
                                    ready = true;
                                }
                                synchronized (jobs) {
                                    jobs.remove(job);
                                    currentJob = null;
                                }
                            } else {
                                // Откладываем повторную попытку
                                job.b(System.currentTimeMillis() + job.d());
                                synchronized (jobs) {
                                    currentJob = null;
                                }
                                try {
                                    // The short sleep yields before the next pass over the queue.
                                    Thread.sleep(10);
                                } catch (Exception ignored) {}
                            }
                        } catch (Throwable ignored) {}
                    }
                    try {
                        Thread.sleep(10);
                    } catch (Exception ignored) {}
                }
            }
        } catch (Exception e) {
            // Любая ошибка завершает поток
        } catch (Error e) {
            // Любая ошибка завершает поток
        } finally {
            // Cleared under the lock, so ensureThread() sees no thread and starts a new one; a
            // thread already started in its place is kept.
            synchronized (jobs) {
                if (thread == Thread.currentThread()) {
                    thread = null;
                }
            }
        }
	} 

}
