// Stand-in for the xUtils 2 class HttpHandler, written for this app.
// Runs one request over HttpURLConnection on a background thread and reports to the
// callback on the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpHandler<T> {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final long PROGRESS_INTERVAL = 200;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils-http");
        t.setDaemon(true);
        return t;
    });

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final File target;
    private final RequestCallBack<T> callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled;
    private volatile boolean finished; // set on the main thread when a final callback has run
    private volatile HttpURLConnection connection;

    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, File target,
            RequestCallBack<T> callBack) {
        this.method = method == null ? HttpRequest.HttpMethod.GET : method;
        this.url = url;
        this.params = params;
        this.target = target;
        this.callBack = callBack;
    }

    public void start() {
        Runnable begin = () -> {
            if (cancelled) {
                return;
            }
            if (callBack != null) {
                callBack.onStart();
            }
            EXECUTOR.execute(this::run);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            begin.run();
        } else {
            mainHandler.post(begin);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        if (cancelled || finished) {
            return;
        }
        cancelled = true;
        final HttpURLConnection conn = connection;
        if (conn != null) {
            EXECUTOR.execute(conn::disconnect);
        }
        mainHandler.post(() -> {
            if (!finished) {
                finished = true;
                if (callBack != null) {
                    callBack.onCancelled();
                }
            }
        });
    }

    private void run() {
        HttpURLConnection conn = null;
        try {
            conn = open();
            int code = conn.getResponseCode();
            T result;
            if (code < 200 || code >= 300) {
                String message = conn.getResponseMessage();
                closeQuietly(conn.getErrorStream());
                throw new HttpException(code, message == null ? "HTTP " + code : message);
            } else if (target == null) {
                result = cast(readBody(conn));
            } else {
                result = cast(saveTo(conn));
            }
            final ResponseInfo<T> info = new ResponseInfo<T>(result);
            mainHandler.post(() -> {
                if (!finished && !cancelled) {
                    finished = true;
                    if (callBack != null) {
                        callBack.onSuccess(info);
                    }
                }
            });
        } catch (HttpException e) {
            fail(e, e.getMessage());
        } catch (IOException | RuntimeException e) {
            fail(new HttpException(0, e), String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private T cast(Object value) {
        return (T) value;
    }

    private HttpURLConnection open() throws IOException {
        boolean hasBody = method == HttpRequest.HttpMethod.POST;
        String fullUrl = url;
        if (!hasBody && params != null) {
            String query = params.toFormString();
            if (query.length() > 0) {
                fullUrl = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
        connection = conn;
        if (cancelled) {
            throw new IOException("cancelled");
        }
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        conn.setRequestMethod(method.name());
        if (target != null) {
            conn.setRequestProperty("Accept-Encoding", "identity");
        }
        if (hasBody) {
            conn.setDoOutput(true);
            if (params != null && params.hasFiles()) {
                writeMultipart(conn);
            } else {
                byte[] body = (params == null ? "" : params.toFormString()).getBytes(StandardCharsets.UTF_8);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
        }
        return conn;
    }

    private void writeMultipart(HttpURLConnection conn) throws IOException {
        String boundary = "----xutils" + Long.toHexString(System.nanoTime())
                + Long.toHexString(Double.doubleToLongBits(Math.random()));
        List<Object> parts = new ArrayList<Object>(); // byte[] or File, in order
        long total = 0;
        for (RequestParams.Param p : params.params) {
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary).append("\r\n");
            head.append("Content-Disposition: form-data; name=\"").append(quote(p.name)).append('"');
            if (p.value instanceof File) {
                File file = (File) p.value;
                String type = URLConnection.guessContentTypeFromName(file.getName());
                head.append("; filename=\"").append(quote(file.getName())).append("\"\r\n");
                head.append("Content-Type: ").append(type == null ? "application/octet-stream" : type);
                head.append("\r\n\r\n");
                parts.add(head.toString().getBytes(StandardCharsets.UTF_8));
                parts.add(file);
                total += file.length();
            } else {
                head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n");
                head.append((String) p.value);
                parts.add(head.toString().getBytes(StandardCharsets.UTF_8));
            }
            parts.add("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        parts.add(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        for (Object part : parts) {
            if (part instanceof byte[]) {
                total += ((byte[]) part).length;
            }
        }

        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(total);
        OutputStream out = conn.getOutputStream();
        try {
            long current = 0;
            for (Object part : parts) {
                if (part instanceof byte[]) {
                    out.write((byte[]) part);
                    current += ((byte[]) part).length;
                    continue;
                }
                InputStream in = new FileInputStream((File) part);
                try {
                    current = copy(in, out, total, current, true);
                } finally {
                    in.close();
                }
            }
            progress(total, current, true);
        } finally {
            out.close();
        }
    }

    private String readBody(HttpURLConnection conn) throws IOException {
        Charset charset = StandardCharsets.UTF_8;
        String type = conn.getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.US).startsWith("charset=")) {
                    try {
                        charset = Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                        // keep UTF-8
                    }
                }
            }
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                checkCancelled();
                bytes.write(buf, 0, n);
            }
            return new String(bytes.toByteArray(), charset);
        } finally {
            in.close();
        }
    }

    // Writes the body over the target from its start; total is -1 when the length is unknown.
    private File saveTo(HttpURLConnection conn) throws IOException {
        long total = conn.getContentLengthLong();
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        long current;
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(target);
        try {
            current = copy(in, out, total, 0, false);
        } finally {
            out.close();
            in.close();
        }
        if (current > 0) {
            progress(total < 0 ? current : total, current, false);
        }
        return target;
    }

    private long copy(InputStream in, OutputStream out, long total, long current, boolean uploading) throws IOException {
        byte[] buf = new byte[8192];
        long last = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            checkCancelled();
            out.write(buf, 0, n);
            current += n;
            long now = System.currentTimeMillis();
            if (current != total && now - last >= PROGRESS_INTERVAL) {
                last = now;
                progress(total, current, uploading);
            }
        }
        return current;
    }

    private void progress(final long total, final long current, final boolean uploading) {
        mainHandler.post(() -> {
            if (!finished && !cancelled && callBack != null) {
                callBack.onLoading(total, current, uploading);
            }
        });
    }

    private void fail(final HttpException error, final String msg) {
        mainHandler.post(() -> {
            if (!finished && !cancelled) {
                finished = true;
                if (callBack != null) {
                    callBack.onFailure(error, msg);
                }
            }
        });
    }

    private void checkCancelled() throws IOException {
        if (cancelled) {
            throw new IOException("cancelled");
        }
    }

    private static String quote(String s) {
        return s == null ? "" : s.replace("\"", "%22").replace("\r", "").replace("\n", "");
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
