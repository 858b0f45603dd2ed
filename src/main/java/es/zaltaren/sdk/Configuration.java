package es.zaltaren.sdk;

import es.zaltaren.sdk.internal.ApiEndpoints;
import es.zaltaren.sdk.internal.AuthCredentials;
import es.zaltaren.sdk.internal.BuildingCacheManager;
import es.zaltaren.sdk.internal.BuildingFetcher;
import es.zaltaren.sdk.internal.HttpClient;
import es.zaltaren.sdk.internal.SdkState;
import es.zaltaren.sdk.internal.MarkerInterface;
import es.zaltaren.sdk.internal.TrustAllSsl;

import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;

/**
 * Class with the different configuration parameters that can be modified to adapt the behaviour of the SDK.
 */
@SuppressWarnings("WeakerAccess")
public class Configuration {

    public final BuildingFetcher components;
    public final HttpClient client;
    public final MarkerInterface services;
    public boolean useRemoteConfig;
    public boolean prioritizeIndoorOverGps;
    public long cacheMaxAge;

    /**
     * Create the configuration object.
     * @param components The fetcher whose HTTP client receives the SSL settings
     * @param client The client used to setup the credentials
     * @param services The storage that is told about the configured account
     */
    public Configuration(
            BuildingFetcher components,
            HttpClient client,
            MarkerInterface services) {
        this.components = components;
        this.client = client;
        this.services = services;
        setCacheMaxAge(5, TimeUnit.SECONDS);
    }

    /**
     * The maximum age of cached data.
     * @return The maximum allowed age for cached data, in milliseconds.
     */
    public long getCacheMaxAge() {
        return cacheMaxAge;
    }

    /**
     * The base URL used for API calls.
     * @return the current base URL
     */
    public synchronized String getDashboardURL() {
        return ApiEndpoints.BASE_URL.toUrl();
    }

    /**
     * Whether RemoteConfig should be used.
     * @return true if RemoteConfig is enabled
     */
    public boolean isUseRemoteConfig() {
        return useRemoteConfig;
    }

    /**
     * Whether indoor positions are sent instead of GPS ones while the user is in a building.
     * @return true if indoor positioning takes precedence over GPS
     */
    public boolean hasToPrioritizeIndoorOverGps() {
        return prioritizeIndoorOverGps;
    }

    /**
     * Establish the maximum age of cached data.
     * @param maxAge The maximum amount of time to keep the downloaded information.
     * @param timeUnit unit of maxAge
     * @return <code>true</code>
     */
    public synchronized boolean setCacheMaxAge(long maxAge, TimeUnit timeUnit) {
        if (maxAge < 0) {
            throw new IllegalArgumentException("maxAge was a negative number");
        }
        if (timeUnit == null) {
            throw new IllegalArgumentException("timeUnit was null");
        }
        this.cacheMaxAge = timeUnit.toMillis(maxAge);
        return true;
    }

    /**
     * Activate or not the use of the remote configuration.
     * @param useRemoteConfig true to use the remote configuration
     */
    public void setUseRemoteConfig(boolean useRemoteConfig) {
        this.useRemoteConfig = useRemoteConfig;
    }

    /**
     * Set the base URL used for API calls. A {@code null} value is ignored.
     */
    public synchronized void setDashboardURL(String dashboardURL) {
        if (dashboardURL == null) {
            return;
        }
        ApiEndpoints.BASE_URL.path = ApiEndpoints.BASE_URL.stripTrailingSlash(dashboardURL);
        SdkState.openDatabase(dashboardURL);
    }

    /**
     * Register the credentials used to authenticate against the API servers.
     * @param email email of the account
     * @param apiKey apiKey of the account
     * @return true if set properly
     * @throws IllegalArgumentException if the email or the apiKey is {@code null} or empty.
     */
    public synchronized boolean setApiKey(String email, String apiKey) {
        if (email == null || email.length() == 0) {
            throw new IllegalArgumentException("email was null or empty");
        }
        if (apiKey == null || apiKey.length() == 0) {
            throw new IllegalArgumentException("apiKey was null or empty");
        }
        AuthCredentials credentials = client.credentials;
        synchronized (credentials) {
            credentials.clear();
            credentials.activeAuthType = credentials.authType = AuthCredentials.AuthType.APIKEY;
            credentials.email = email;
            credentials.authorization = Credentials.basic(email, apiKey);
        }
        ((BuildingCacheManager) services).initialize(email);
        return true;
    }

    /**
     * Register the credentials used to authenticate against the API servers.
     * @param email email of the account
     * @param password password of the account
     * @return <code>true</code> if the credentials are stored properly
     * @throws IllegalArgumentException if any of the inputs are invalid (e.g. {@code null} or empty).
     */
    public synchronized boolean setUserPass(String email, String password) {
        if (email == null || email.length() == 0) {
            throw new IllegalArgumentException("email was null or empty");
        }
        if (password == null || password.length() == 0) {
            throw new IllegalArgumentException("password was null or empty");
        }
        AuthCredentials credentials = client.credentials;
        synchronized (credentials) {
            credentials.clear();
            credentials.activeAuthType = credentials.authType = AuthCredentials.AuthType.USERPASS;
            credentials.email = email;
            credentials.authorization = Credentials.basic(email, password);
        }
        ((BuildingCacheManager) services).initialize(email);
        return true;
    }

    /**
     * Enable or disable trusting invalid SSL certificates.
     * @param value true to accept invalid certificates or false to restore the default checks
     * @return true
     */
    public synchronized boolean allowInvalidSSLCertificate(boolean value) {
        synchronized (components) {
            synchronized (components.client) {
                if (value) {
                    components.client.sslSocketFactory =
                            TrustAllSsl.applyTrustAll(components.client.sslSocketFactory);
                    components.client.allowInvalidSsl = true;
                } else {
                    components.client.sslSocketFactory = components.client.defaultSocketFactory();
                    components.client.allowInvalidSsl = false;
                }
                synchronized (components.client.credentials) {
                    if (value) {
                        components.client.credentials.trustSocketFactory =
                                TrustAllSsl.applyTrustAll(components.client.credentials.trustSocketFactory);
                    } else {
                        components.client.credentials.resetTrust();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Checks if the SDK accepts invalid certificates.
     * @return true if invalid certificates are accepted; false otherwise
     */
    public boolean isAllowInvalidSSLCertificate() {
        synchronized (components) {
            return components.client.allowInvalidSsl;
        }
    }

    /**
     * Returns the email of the account currently configured.
     * @return the email of the current account
     */
    public synchronized String currentEmailAccount() {
        return client.credentials.email;
    }
}
