// Stand-in for the bug-report/survey SDK's response (com.instabug.library:instabug is not served here).
package com.instabug.library.networkv2;

public class RequestResponse {
    private final int responseCode;
    private final Object responseBody;

    public RequestResponse(int responseCode, Object responseBody) {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
    }

    public int getResponseCode() { return responseCode; }

    public Object getResponseBody() { return responseBody; }
}
