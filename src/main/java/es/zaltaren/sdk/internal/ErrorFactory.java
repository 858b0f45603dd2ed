/*
 * Builds AuthError objects for communication failures. Each factory method starts from
 * baseBuilder, which sets the COMMUNICATION domain, then sets a code and a message and, for some
 * errors, string extras.
 */
package es.zaltaren.sdk.internal;

import java.io.IOException;

import es.zaltaren.sdk.error.Error;

/**
 * Factory of communication errors.
 */
public class ErrorFactory {

  /**
   * Shared starting point for every factory method below, so all the errors it builds carry the
   * COMMUNICATION domain.
   */
  public static AuthError.Builder baseBuilder() {
    AuthError.Builder builder = new AuthError.Builder();
    builder.domain = Error.Domain.COMMUNICATION;
    return builder;
  }

  public static AuthError unreadableJsonError(Exception e) {
    AuthError.Builder builder = baseBuilder();
    // Fixed code for parse failures; the exception's own message goes into the DETAILED_MESSAGE
    // extra.
    builder.code = 4012;
    builder.message = "Server returned an unreadable JSON.";
    builder.extras.putString("DETAILED_MESSAGE", e.getMessage());
    return new AuthError(builder);
  }

  public static AuthError httpError(
      int httpResponseCode,
      String url,
      String method,
      String errorMessage) {
    AuthError.Builder builder = baseBuilder();
    // The HTTP status itself becomes the error code, so a 404 response yields code 404; the method
    // and URL are kept as extras.
    builder.code = httpResponseCode;
    builder.message = errorMessage;
    builder.extras.putString("METHOD", method);
    builder.extras.putString("URL", url);
    return new AuthError(builder);
  }

  public static AuthError connectionError() {
    AuthError.Builder builder = baseBuilder();
    builder.code = 3001;
    builder.message = "Connection error. Check the Internet connection";
    return new AuthError(builder);
  }

  public static AuthError exceptionError(Exception e) {
    AuthError.Builder builder = baseBuilder();
    // Generic exceptions get code 1 and IO exceptions get code 0; both take the exception message,
    // which may be null.
    builder.code = 1;
    builder.message = e.getMessage();
    return new AuthError(builder);
  }

  public static AuthError ioError(IOException e) {
    AuthError.Builder builder = baseBuilder();
    builder.code = 0;
    builder.message = e.getMessage();
    return new AuthError(builder);
  }

  public static AuthError invalidCredentialsError(String detail) {
    final String NO_DETAILS = "";
    AuthError.Builder builder = baseBuilder();
    builder.code = 401;
    builder.message = "User credentials are invalid";
    // A null detail is replaced by an empty string.
    builder.extras.putString("DETAILED_MESSAGE",
        detail != null ? detail : NO_DETAILS);
    return new AuthError(builder);
  }
}
