/*
 * Builder for one HTTP request. Callers set the url, method, params and an optional progress
 * dialog, then call executeOnHttpTaskExecutor. Headers are fetched from AccessHttpService on the
 * calling thread, the request runs on a shared pool of daemon threads, and the result comes back
 * through a main-looper Handler, which also dismisses the dialog. Any exception, including a
 * non-200 status, becomes result code 0 with the exception text.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.belrevex.open.fastaccess.channel.AccessHttpService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One form-encoded HTTP request with the AccessHttpService headers. It runs on a background
 * executor and hands the answer to the AsyncHttpResponse on the main thread.
 */
public class HttpTask {

    private static final int TIMEOUT_MS = 10000;
    /**
     * A cached pool reuses idle threads and creates new ones on demand with no upper bound; daemon
     * threads do not keep the process's JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "fastaccess-http");
        thread.setDaemon(true);
        return thread;
    });

    private final Activity activity;
    private final AsyncHttpResponse response;
    private String url;
    private boolean post;
    /**
     * Starts empty, so a task without params sends no form. setParams replaces the map, and a null
     * map makes the request end with code 0.
     */
    private Map<String, String> params = new HashMap<>();
    private boolean showProgressDialog;

    /**
     * @param activity shows the progress dialog; may be null
     */
    public HttpTask(Activity activity, AsyncHttpResponse response) {
        this.activity = activity;
        this.response = response;
    }

    public HttpTask setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpTask setPost(boolean post) {
        this.post = post;
        return this;
    }

    public HttpTask setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public HttpTask setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
        return this;
    }

    /**
     * Must be called on the main thread. The answer is 1 with the body on HTTP 200, else 0 with
     * the error text.
     */
    public void executeOnHttpTaskExecutor() {
        // The dialog is shown only when requested and the activity is present and not finishing;
        // otherwise it stays null and the dismiss step is skipped.
        final ProgressDialog dialog = showProgressDialog && activity != null && !activity.isFinishing()
                ? ProgressDialog.show(activity, null, "Loading...") : null;
        // Headers are fetched here, before the background work starts.
        final Map<String, String> headers = AccessHttpService.getHeaders();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            int resultCode = 1;
            String msg;
            try {
                msg = request(headers);
            } catch (Exception e) {
                resultCode = 0;
                msg = e.toString();
            }
            LogUtil.d("HttpTask " + url + " -> " + resultCode + " " + msg);
            final int code = resultCode;
            final String answer = msg;
            // The dismiss and the callback both run on the main thread, where UI calls are
            // allowed.
            mainHandler.post(() -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                response.getMsg(code, answer);
            });
        });
    }

    private String request(Map<String, String> headers) throws IOException {
        String form = encode(params);
        String target = post || form.isEmpty() ? url : url + "?" + form;
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            // getResponseCode sends the request. Any status other than 200, such as 404 or 500, is
            // thrown here and reported to the callback as code 0.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            return Strings.readUtf8(connection.getInputStream());
        } finally {
            // Runs on both success and failure, so the connection is always released.
            connection.disconnect();
        }
    }

    /**
     * Null values are left out.
     */
    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The key is left out completely, so a null msg from EquipmentDataSender sends no msg
            // field at all.
            if (param.getValue() == null) continue;
            if (form.length() > 0) form.append('&');
            // URLEncoder uses form encoding, in which a space becomes '+', so {n=a b} encodes as
            // n=a+b.
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return form.toString();
    }
}
