/*
 * Builds, once at class load, an SSL context and socket factory from the platform's default trust
 * managers; a TrustManagerFactory initialised with a null KeyStore uses the default trust store.
 * applyTrustAll installs that factory on a copy of an OkHttpClient. Any setup failure is rethrown
 * unchecked, which makes loading the class fail.
 */
package es.zaltaren.sdk.internal;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import okhttp3.OkHttpClient;

public class TrustAllSsl {

    public static final TrustManager[] trustAllManagers;

    public static final SSLSocketFactory socketFactory;

    static {
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            trustAllManagers = trustManagerFactory.getTrustManagers();
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllManagers, new java.security.SecureRandom());
            socketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            throw new RuntimeException(e);
        }
    }

    public static OkHttpClient applyTrustAll(final OkHttpClient client) {
        final OkHttpClient.Builder builder = client.newBuilder();
        // newBuilder leaves the passed client unchanged. The first trust manager must be an
        // X509TrustManager for this cast to succeed.
        builder.sslSocketFactory(socketFactory, (X509TrustManager) trustAllManagers[0]);
        return builder.build();
    }
}
