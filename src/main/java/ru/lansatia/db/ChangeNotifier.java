/*
 * Sends content-change notifications to a ContentResolver either at once or, after defer, by
 * collecting the URIs and sending each one once when flush runs. One shared instance holds the
 * deferred flag and the pending set. A batch caller calls defer, performs its writes, then calls
 * flush, which also switches deferral off again.
 */
package ru.lansatia.db;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

class ChangeNotifier {

    private static volatile ChangeNotifier instance;
    
    /**
     * While true, notifyUri queues URIs instead of notifying; only flush sets it back to false.
     */
    private Boolean deferred = false;
    
    /**
     * A set, so ten inserts on the same table URI during a batch produce a single notification on
     * flush.
     */
    private Set<Uri> pendingUris = new HashSet<Uri>();
    
    /**
     * Returns the singleton instance, creating it if
     * necessary.
     *
     * @return the singleton instance
     */
    public static ChangeNotifier getInstance(){
        ChangeNotifier _instance = instance;
        /*
         * This is known as a 'double-checked locking idiom' for lazy
         * initialization.
         */
        if (_instance == null) {
            synchronized (ChangeNotifier.class) {
                _instance = instance;
                if (_instance == null)
                    instance = _instance = new ChangeNotifier();
            }
        }
        return _instance;
    }
    
    public final void defer() {
        deferred = true;
    }
    
    public final void notifyUri(Uri uri, ContentResolver resolver) {
        if (!deferred) {
            resolver.notifyChange(uri, null);
        } else {
            pendingUris.add(uri);
        }
    }
    
    public final void flush(ContentResolver resolver) {
        for (Uri uri : pendingUris) {
            resolver.notifyChange(uri, null);
        }
        pendingUris.clear();
        deferred = false;
    }
}
