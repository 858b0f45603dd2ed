/*
 * Holds one process-wide HTTP logging interceptor, created when the class is first loaded.
 */
package es.zaltaren.sdk.internal;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientHolder {

    public static HttpLoggingInterceptor loggingInterceptor;

    static {
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BASIC;
        loggingInterceptor = new HttpLoggingInterceptor();
    }
}
