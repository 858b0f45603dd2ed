/*
 * Runs one HTTP request on whatever thread executes it and hands the result to the client's
 * dispatchCallback. The constructor opens a connection for the URL the client builds from
 * connectionId, wraps it with performance instrumentation, and sets the method, body mode and
 * headers. run sends the body, reads the status, headers and body, disconnects, and then
 * dispatches the callback with the stored callback id. Headers travel both in and out as flat
 * name/value sequences.
 */
package com.microsoft.cognitiveservices.speech.util;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class a_2 implements Runnable {
    private HttpURLConnection a;
    private byte[] b;
    private String c;
    private final HttpClient d;

    a_2(
            HttpClient client,
            String connectionId,
            String method,
            byte[] body,
            String callbackId,
            int[] headerLengths,
            byte[] headersData)
            throws IOException {

        this.d = client;
        a = (HttpURLConnection) FirebasePerfUrlConnection.instrument(client.newUrl(connectionId).openConnection());
        a.setRequestMethod(method);

        b = body;
        // An empty body leaves output off, so run sends nothing. Otherwise fixed-length streaming
        // sends the body length up front and streams the body without buffering it.
        if (body.length > 0) {
            a.setFixedLengthStreamingMode(body.length);
            a.setDoOutput(true);
        }

        this.c = callbackId;

        // headerLengths holds alternating name and value byte lengths, and headersData holds all
        // those bytes back to back; for example, lengths {6, 9} over the bytes of Accept followed
        // by text/html yield one header. The i + 1 bound ignores an odd trailing length.
        int headerDataShift = 0;
        for (int i = 0; i + 1 < headerLengths.length; i += 2) {
            String hName = new String(headersData, headerDataShift, headerLengths[i], StandardCharsets.UTF_8);
            headerDataShift += headerLengths[i];

            String hValue = new String(headersData, headerDataShift, headerLengths[i + 1], StandardCharsets.UTF_8);
            headerDataShift += headerLengths[i + 1];

            a.setRequestProperty(hName, hValue);
        }
    }

    @Override
    public void run() {
        int responseCode = 0;
        String[] responseHeaders = new String[0];
        byte[] responseBody = new byte[0];

        try {
            // Writing to the output stream sends the request, and getResponseCode then waits for
            // the reply.
            if (b.length > 0) {
                a.getOutputStream().write(b);
            }

            responseCode = a.getResponseCode();

            Map<String, List<String>> httpHeaders = a.getHeaderFields();

            Vector<String> headers = new Vector<String>();
            // Each value of a multi-valued header becomes its own name/value pair, so a header
            // with two values adds four strings.
            for (Map.Entry<String, List<String>> entry : httpHeaders.entrySet()) {
                // skip the one with a null key it's usually HTTP/1.1 200 OK
                if (entry.getKey() == null)
                    continue;

                for (String value : entry.getValue()) {
                    headers.add(entry.getKey());
                    headers.add(value);
                }
            }

            // toArray with the empty array as template returns a new array of the right size.
            responseHeaders = headers.toArray(responseHeaders);

            // A status of 300 or above reads the error stream, so error responses still yield a
            // body.
            InputStream inputStream = (responseCode >= 300) ? new BufferedInputStream(a.getErrorStream()) : new BufferedInputStream(a.getInputStream());

            byte[] buffer = new byte[1024];
            Vector<byte[]> bufferList = new Vector<byte[]>();
            int len = 0;
            int lenSum = 0;

            // Each read is copied out because buffer is reused. A read of 0 adds nothing, and -1
            // ends the loop.
            while ((len = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                if (len > 0) {
                    byte[] copyBuffer = Arrays.copyOfRange(buffer, 0, len);
                    bufferList.add(copyBuffer);
                    lenSum += len;
                }
            }
            // The chunks are joined into one array of the summed length; for example, reads of
            // 1024 and 200 bytes give a 1224-byte body.
            responseBody = new byte[lenSum];
            int k = 0;
            for (byte[] bs : bufferList) {
                for (byte value : bs) {
                    responseBody[k++] = value;
                }
            }
        } catch (Exception e) {
            // the callback still receives whatever was read before the failure
        }
        finally {
            // Disconnect runs whether or not the request failed.
            a.disconnect();
        }

        // responseCode, responseHeaders and responseBody keep 0 and empty arrays unless their
        // assignment completed before an exception.
        d.dispatchCallback(c, responseCode, responseHeaders, responseBody);
    }
}
