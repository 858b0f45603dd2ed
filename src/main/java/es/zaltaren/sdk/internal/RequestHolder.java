package es.zaltaren.sdk.internal;

/**
 * Class to hold a http request and its callback.
 * 
 * Use to pass both elements along the function calls.
 * 
 *
 * @param <T> Type of the object returned by the Http Request.
 */
public class RequestHolder<T> {
    
    /**
     * Http request that will use the parser.
     */
    public final HttpClient request;
    
    /**
     * Parser to build the objects of type T from the response of the http request.
     */
    public JsonParser<? extends T> callback;
    
    /**
     * URL Endpoint to call.
     */
    public ApiEndpoints.Endpoint listener;

    /**
     * Constructor.
     * @param request that we will hold.
     * @param listener endpoint that we will hold.
     * @param parser that we will hold.
     */
    public RequestHolder(HttpClient request, ApiEndpoints.Endpoint listener, JsonParser<? extends T> parser){
        super();
        this.request = request;
        // The endpoint is stored in listener and the parser in callback, so readers must use those
        // field names and not the constructor parameter names.
        this.listener = listener;
        this.callback = parser;
    }
    public static final int DEFAULT_FLAG = 0;
}
