// Stand-in for the xUtils 2 class RequestParams, written for this app.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    static final class Param {
        final String name;
        final Object value; // String or File

        Param(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    final List<Param> params = new ArrayList<Param>();

    public RequestParams() {
    }

    public void addBodyParameter(String name, String value) {
        // A null value is stored as an empty string, so it encodes as "name="; xUtils keeps the
        // null in a BasicNameValuePair instead.
        params.add(new Param(name, value == null ? "" : value));
    }

    public void addBodyParameter(String name, File file) {
        if (file != null) {
            params.add(new Param(name, file));
        }
    }

    boolean hasFiles() {
        for (Param p : params) {
            if (p.value instanceof File) {
                return true;
            }
        }
        return false;
    }

    String toFormString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Param p : params) {
                if (p.value instanceof File) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.name, "UTF-8")).append('=')
                        .append(URLEncoder.encode((String) p.value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
