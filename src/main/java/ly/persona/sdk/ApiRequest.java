/*
 * Holds the parts of one HTTP call: method (GET unless given), base url, path, optional query
 * params, body, bearer token, tag and extra headers. applyHeaders writes the method, token and
 * headers onto an HttpURLConnection. toString joins base url, path and query into one line, with
 * the headers and body.
 */
package ly.persona.sdk;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.QueryParams;

/**
 * One call to the ad server: method, base url, path, query, body, token and headers.
 */
public class ApiRequest {
    /**
     * Insertion order is kept, so headers are set in the order added; putting a name again keeps
     * its place and takes the last value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String method = "GET";
    private String baseUrl = "";
    private String path = "";
    private QueryParams<String, Object> params;
    private String body;
    private String token;
    private String tag;

    public ApiRequest() {
    }

    public ApiRequest(String method, String path) {
        this.method = method;
        this.path = path;
    }

    /**
     * pathFormat follows String.format: ("GET", "/ads/%s", "x") gives the path "/ads/x". A bad
     * format throws IllegalFormatException.
     */
    public ApiRequest(String method, String pathFormat, Object... args) {
        this(method, String.format(pathFormat, args));
    }

    public String getMethod() {
        return method;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setParams(QueryParams<String, Object> params) {
        this.params = params;
    }

    /**
     * The query string with its leading "?", or "" without parameters.
     */
    public String getQuery() {
        return params == null ? "" : params.toQueryString();
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Both keys are overwritten on a repeat call, so calling it twice changes nothing.
     */
    public void addDefaultHeaders() {
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("Accept", "application/json");
    }

    /**
     * Must run before the connection connects: setting properties afterwards throws
     * IllegalStateException, and an unknown method throws ProtocolException.
     */
    public void applyHeaders(HttpURLConnection connection) throws Exception {
        connection.setRequestMethod(method);
        // The token is set before the loop, so an "Authorization" entry in headers replaces the
        // bearer value.
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
    }

    @Override
    public String toString() {
        // The token is left out of this text.
        return method + " " + baseUrl + path + getQuery() + " headers=" + headers + " body=" + body;
    }
}
