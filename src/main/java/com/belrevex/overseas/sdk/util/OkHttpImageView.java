/*
 * Fetches an image URL on okhttp's background threads, decodes the body into a Bitmap and always
 * posts exactly one callback to the main thread. Both the failure and the response path end in
 * deliver, which derives the success flag from whether a bitmap came out.
 */
package com.belrevex.overseas.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.belrevex.overseas.sdk.api.CommonCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads an image over HTTP with okhttp and hands it to a callback on the main thread:
 * callBack(true, bitmap) on success, callBack(false, null) on any failure.
 */
public class OkHttpImageView {

    /**
     * One client shared by every call, so image loads reuse its connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void loadingImage(String url, final CommonCallBack<Bitmap, Bitmap, Object> callBack) {
        // Bound to the main looper whatever thread calls loadingImage, so the callback runs on the
        // UI thread either way.
        final Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("image load failed: " + e.getMessage());
                // Network errors such as a bad host or a timeout reach the caller as
                // callBack(false, null).
                deliver(main, callBack, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Bitmap bitmap = null;
                // try-with-resources closes the body on every path. A non-2xx status, a missing
                // body or data BitmapFactory cannot decode leaves bitmap null.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        bitmap = BitmapFactory.decodeStream(body.byteStream());
                    }
                } catch (Exception e) {
                    LogUtil.e("image decode failed: " + e.getMessage());
                }
                // Delivered after the body is closed; the bitmap is already fully decoded in
                // memory by then.
                deliver(main, callBack, bitmap);
            }
        });
    }

    private static void deliver(Handler main, final CommonCallBack<Bitmap, Bitmap, Object> callBack, final Bitmap bitmap) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // The flag is true only for a non-null bitmap, so a 404 and an undecodable image
                // look the same to the caller.
                callBack.callBack(bitmap != null, bitmap);
            }
        });
    }
}
