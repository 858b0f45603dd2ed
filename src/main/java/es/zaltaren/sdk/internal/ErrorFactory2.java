/*
 * Builds an AuthError in the INTERNAL domain whose message is the given cause prefixed with
 * "Internal error: ".
 */
package es.zaltaren.sdk.internal;

public class ErrorFactory2 {

  public static AuthError internalError(String cause) {
    AuthError.Builder builder = new AuthError.Builder();
    builder.domain = es.zaltaren.sdk.error.Error.Domain.INTERNAL;
    builder.message = "Internal error: " + cause;
    return new AuthError(builder);
  }
}
