package es.zaltaren.sdk.internal;

import java.io.IOException;
import java.util.Map;

public class HeadersInterceptor implements jk.x_2 {

  /**
   * The header map is read once, when the interceptor is built, and reused for every request.
   */
  public final Map<String, String> headers = HttpHeaders.getHeaders();

  // Adds the default headers to every outgoing request
  @Override
  public jk.e0_2 intercept(jk.x_2.a_2 chain) throws IOException{
    jk.c0_2 request = chain.e();
    jk.c0_2.a_2 b = request.i();

    for (Map.Entry<String, String> entry : this.headers.entrySet()) {
      b.c(entry.getKey(), entry.getValue());
    }

    return chain.b(b.a());
  }
}
