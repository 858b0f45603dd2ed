// Stand-in for the bug-report/survey SDK's request (com.instabug.library:instabug is not served here): endpoint,
// method, headers, parameters (a JSON body, or form fields beside the file of a multipart upload).
package com.instabug.library.networkv2.request;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Request {
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_MULTI_PART = 2;

    public interface Callbacks<S, F> {
        void onSucceeded(S response);

        void onFailed(F error);
    }

    private final String endpoint;
    private final String method;
    private final int type;
    private final List<RequestParameter> headers;
    private final List<RequestParameter> parameters;
    private final FileToUpload fileToUpload;

    Request(Builder b) {
        endpoint = b.endpoint;
        method = b.method;
        type = b.type;
        headers = new ArrayList<>(b.headers);
        parameters = new ArrayList<>(b.parameters);
        fileToUpload = b.fileToUpload;
    }

    public String getEndpoint() { return endpoint; }
    public String getRequestMethod() { return method; }
    public int getType() { return type; }
    public List<RequestParameter> getHeaders() { return headers; }
    public List<RequestParameter> getParameters() { return parameters; }
    public FileToUpload getFileToUpload() { return fileToUpload; }

    /** The parameters as one JSON object. */
    public String getRequestBody() {
        JSONObject body = new JSONObject();
        try {
            for (RequestParameter p : parameters) {
                Object v = p.getValue();
                body.put(p.getKey(), v instanceof Enum ? v.toString() : v);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    public static class Builder {
        private String endpoint;
        private String method = "GET";
        private int type = TYPE_NORMAL;
        private final List<RequestParameter> headers = new ArrayList<>();
        private final List<RequestParameter> parameters = new ArrayList<>();
        private FileToUpload fileToUpload;

        public Builder endpoint(String endpoint) { this.endpoint = endpoint; return this; }
        public Builder method(String method) { this.method = method; return this; }
        public Builder type(int type) { this.type = type; return this; }
        public Builder addHeader(RequestParameter header) { headers.add(header); return this; }
        public Builder addParameter(RequestParameter parameter) { parameters.add(parameter); return this; }
        public Builder fileToUpload(FileToUpload file) { this.fileToUpload = file; return this; }

        public Request build() {
            return new Request(this);
        }
    }
}
