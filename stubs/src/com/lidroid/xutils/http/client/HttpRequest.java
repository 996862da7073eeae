/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only the members this app calls. */
package com.lidroid.xutils.http.client;

/** Holds the request-method enum the app names as HttpRequest.HttpMethod. */
public final class HttpRequest {
    private HttpRequest() {
    }

    /**
     * xUtils 2 also has PUT, DELETE and more.
     */
    public enum HttpMethod {
        GET, POST
    }
}
