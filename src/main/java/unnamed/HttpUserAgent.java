/*
 * Always returns a fixed OkHttp-style user agent string.
 */
package unnamed;

public final class HttpUserAgent {

    public static String getUserAgent() {
        return "okhttp/3.9.0";
    }
}
