/*
 * OkHttp interceptor that copies a fixed header map onto every request before passing it down the
 * chain.
 */
package es.zaltaren.sdk.internal;

import java.io.IOException;
import java.util.Map;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeadersInterceptor implements Interceptor {

  /**
   * The header map is fetched once, when the interceptor is created, and reused for every request.
   */
  public final Map<String, String> headers = HttpHeaders.getHeaders();

  // Adds the default headers to every outgoing request
  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException{
    Request request = chain.request();
    Request.Builder b = request.newBuilder();

    for (Map.Entry<String, String> entry : this.headers.entrySet()) {
      // header() replaces any existing value with the same name instead of adding a second one.
      b.header(entry.getKey(), entry.getValue());
    }

    return chain.proceed(b.build());
  }
}
