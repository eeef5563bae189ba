// Stand-in for the xUtils 2 class HttpRequest, written for this app (only the HttpMethod enum).
package com.lidroid.xutils.http.client;

public class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
