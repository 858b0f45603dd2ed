package es.zaltaren.sdk.internal;

import okhttp3.OkHttpClient;

/**
 * The account the SDK signs in with: the Basic authorization made from the e-mail and the API key
 * or password, and the access token the server hands back for it.
 */
public class AuthCredentials {

    public enum AuthType {
        APIKEY, USERPASS
    }

    public AuthType authType;
    public AuthType activeAuthType;
    public String email;
    public String authorization;
    public volatile String accessToken;
    /**
     * The client of the token calls; Configuration.allowInvalidSSLCertificate swaps it.
     */
    public OkHttpClient trustSocketFactory = new OkHttpClient();

    /**
     * Forgets the account and its token.
     */
    public synchronized void clear() {
        authType = null;
        activeAuthType = null;
        email = null;
        authorization = null;
        accessToken = null;
    }

    public synchronized boolean hasCredentials() {
        return authorization != null;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void resetTrust() {
        trustSocketFactory = new OkHttpClient();
    }
}
