// Stand-in for the xUtils 2 class HttpUtils, written for this app.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {

    public HttpUtils() {
    }

    // No response cache is kept, so the expiry has no effect.
    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
            RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, null, callBack);
        handler.start();
        return handler;
    }

    // The app deletes the file before it downloads, so there is nothing to resume or rename:
    // autoResume and autoRename are ignored and the file is written from its start.
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null,
                new File(target), callBack);
        handler.start();
        return handler;
    }
}
