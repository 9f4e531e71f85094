package ru.lansatia.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.jalnetro.networkqueue.util.SerializationUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * The one HTTP client of the app. Its cookies carry the session set by the login answer and are
 * saved in preferences, so the session outlives a process restart.
 */
public final class HttpClientHelper {
    private static final String PREFERENCES = "http_client_cookies";
    private static final String COOKIES = "COOKIES";

    /**
     * Shared by all requests. Its contents are saved after each response and on clear.
     */
    private static final BasicCookieStore cookieStore = new BasicCookieStore();
    /**
     * Plain HTTP only: the platform's own org.apache.http.conn.ssl classes hide the library's, so
     * the library's SSL socket factory can't load.
     */
    private static final HttpClient client = HttpClients.custom().setDefaultCookieStore(cookieStore)
            .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
            .build();
    /**
     * Null until init. Before then save does nothing, and cookies live only in memory.
     */
    private static SharedPreferences preferences;

    /**
     * Loads the saved cookies; called once when the process starts (LansatiaContentProvider).
     */
    @SuppressWarnings("unchecked")
    public static synchronized void init(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String saved = preferences.getString(COOKIES, null);
        // Cleared first so that a repeated init holds only the saved cookies, not a mix of old and
        // saved.
        cookieStore.clear();
        if (saved != null) {
            // The stored form is Base64 text of a serialized ArrayList, as save writes it. A null
            // result leaves the store empty.
            List<Cookie> cookies = (List<Cookie>) SerializationUtils.deserialize(Base64.decode(saved, Base64.DEFAULT));
            if (cookies != null) {
                for (Cookie cookie : cookies) {
                    cookieStore.addCookie(cookie);
                }
            }
        }
    }

    /**
     * True while a session cookie that has not expired is kept.
     */
    public static synchronized boolean isAuthorized() {
        // Expired cookies are dropped first. After that, any remaining cookie counts as a session,
        // not just a named session cookie.
        cookieStore.clearExpired(new Date());
        return !cookieStore.getCookies().isEmpty();
    }

    /**
     * Drops the session.
     */
    public static synchronized void clear() {
        cookieStore.clear();
        save();
    }

    /**
     * Sends the request and returns the response body, whatever the HTTP status.
     */
    public static String execute(HttpRequestBase request) throws IOException {
        HttpResponse response = client.execute(request);
        // A response without a body gives an empty string, not null. Reading the whole entity
        // hands the connection back to the pool.
        String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
        // Saved after every response, because the server may set or renew cookies. The lock keeps
        // this from interleaving with init or clear.
        synchronized (HttpClientHelper.class) {
            save();
        }
        return body;
    }

    private static void save() {
        if (preferences != null) {
            byte[] bytes = SerializationUtils.serialize(new ArrayList<>(cookieStore.getCookies()));
            // apply returns before the write reaches disk.
            preferences.edit().putString(COOKIES, Base64.encodeToString(bytes, Base64.DEFAULT)).apply();
        }
    }
}
