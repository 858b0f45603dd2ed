// Stand-in for the bug-report/survey SDK's network manager (com.instabug.library:instabug is not served here): sends
// a request to the configured server (the app's default SharedPreferences "server_url") on an I/O thread; type 2
// posts the file as multipart/form-data. A non-2xx reply or a missing server is an error.
package com.instabug.library.networkv2;

import android.app.Application;
import android.preference.PreferenceManager;

import com.instabug.library.Instabug;
import com.instabug.library.networkv2.request.FileToUpload;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.networkv2.request.RequestParameter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class ReactiveNetworkManager {

    public Observable<RequestResponse> doRequest(int requestType, Request request) {
        return Observable.fromCallable(() -> send(requestType, request)).subscribeOn(Schedulers.io());
    }

    private static String serverUrl() throws IOException {
        Application app = Instabug.getApplication();
        // In this stub the base URL is read from the app's default SharedPreferences key
        // "server_url", and when that key is unset every request fails with an IOException. The
        // Instabug SDK instead sends its requests to its own service and needs no such setting.
        String base = app == null ? null : PreferenceManager.getDefaultSharedPreferences(app).getString("server_url", null);
        if (base == null || base.isEmpty()) throw new IOException("no report server configured (server_url)");
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    private static RequestResponse send(int requestType, Request request) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + request.getEndpoint()).openConnection();
        c.setRequestMethod(request.getRequestMethod());
        c.setConnectTimeout(15000);
        c.setReadTimeout(15000);
        for (RequestParameter h : request.getHeaders()) {
            c.setRequestProperty(h.getKey(), String.valueOf(h.getValue()));
        }
        boolean hasBody = !"GET".equals(request.getRequestMethod());
        if (hasBody) {
            c.setDoOutput(true);
            if (requestType == Request.TYPE_MULTI_PART || request.getType() == Request.TYPE_MULTI_PART) {
                String boundary = "----" + Long.toHexString(System.nanoTime());
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                try (DataOutputStream out = new DataOutputStream(c.getOutputStream())) {
                    writeMultipart(out, boundary, request);
                }
            } else {
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(request.getRequestBody().getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        int code = c.getResponseCode();
        InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
        String body = in == null ? null : read(in);
        c.disconnect();
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code + " for " + request.getEndpoint() + (body != null ? ": " + body : ""));
        }
        return new RequestResponse(code, body);
    }

    private static void writeMultipart(DataOutputStream out, String boundary, Request request) throws IOException {
        for (RequestParameter p : request.getParameters()) {
            out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n\r\n");
            out.write(String.valueOf(p.getValue()).getBytes(StandardCharsets.UTF_8));
            out.writeBytes("\r\n");
        }
        FileToUpload f = request.getFileToUpload();
        if (f != null) {
            out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getFilePartName()
                    + "\"; filename=\"" + f.getFileName() + "\"\r\nContent-Type: " + f.getFileType() + "\r\n\r\n");
            try (InputStream in = new FileInputStream(f.getFilePath())) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            out.writeBytes("\r\n");
        }
        out.writeBytes("--" + boundary + "--\r\n");
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream s = in) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = s.read(buf)) > 0; ) b.write(buf, 0, n);
            return b.toString("UTF-8");
        }
    }
}
