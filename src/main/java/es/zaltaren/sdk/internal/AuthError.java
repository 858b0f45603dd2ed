package es.zaltaren.sdk.internal;

import android.os.Bundle;

import es.zaltaren.sdk.error.Error;

/**
 * The SDK's concrete {@link Error}, made from a {@link Builder}.
 */
public class AuthError extends Error {

    public AuthError(Builder builder) {
        super(builder.domain, builder.code, builder.message, builder.extras);
    }

    /**
     * Fields are public so the error factories can fill them directly; an unset domain is INTERNAL.
     */
    public static class Builder {
        public Error.Domain domain = Error.Domain.INTERNAL;
        public int code;
        public String message;
        public Bundle extras = new Bundle();

        public Builder domain(Error.Domain domain) {
            this.domain = domain;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public AuthError build() {
            return new AuthError(this);
        }
    }
}
