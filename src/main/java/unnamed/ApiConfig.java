/*
 * Keeps static host and API-version settings. resolveHost stores a flag-chosen host in the host
 * field but returns the fixed default host unless that constant starts with "$". isMobileApi calls
 * resolveHost once and caches whether the result contains "api.mobile".
 */
package unnamed;

public final class ApiConfig {
    private static final String DEFAULT_HOST = "http://api.mobile.maps.yandex.net/mapkit";
    private static final String API_VERSION = "201";
    private static final String TEST_HOST = "$test_host";
    public static String defaultHost = "http://api.mobile.maps.yandex.net/mapkit";

    public static boolean useDefaultHost = true;
    public static boolean useTestHost = false;
    public static String host = defaultHost;

    /**
     * -1 means unchecked; afterwards 1 or 0 caches the answer, so later flag changes no longer
     * affect isMobileApi.
     */
    private static int apiHostCheck = -1;

    public static String getApiVersion()
    {
        return API_VERSION.startsWith("$") ? "300" : "201";
    }

    public static String resolveHost()
    {
        if (useTestHost) {
            host = TEST_HOST;
        } else if (useDefaultHost) {
            host = defaultHost;
        } else {
            host = DEFAULT_HOST;
        }

        return DEFAULT_HOST.startsWith("$") ? host : DEFAULT_HOST;
    }

    public static boolean isMobileApi() {
        if (apiHostCheck == -1) {
            apiHostCheck = resolveHost().contains("api.mobile") ? 1 : 0;
        }
        return apiHostCheck == 1;
    }
}
