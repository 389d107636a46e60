package app.media.model;

import java.util.HashMap;
import java.util.Map;

/** Method, path, query and headers of the request as they enter the canonical request. */
public class CanonicalRequest {
    private String method = "";
    private String path = "";
    private String query = "";
    private Map<String, String> headers = new HashMap<>();

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
