package com.belrevex.overseas.sdk.service;

import android.os.Handler;
import android.os.Looper;

import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.AccessHttpService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The SDK server calls: a form POST to a path under getBASE_URL() with the SDK's headers, sent on
 * OkHttp's thread and answered on the main thread. An answer is {"code":0,"msg":..,"data":..}: the
 * data goes to onNext as the asked type, a non-zero code to onError as a BelrevexException with
 * that code, and a failed or unreadable exchange as NETWORK_EXCEPTION.
 */
public abstract class AbstractHttpMethods {

    private static final Gson GSON = new Gson();
    private static final Type ANSWER = new TypeToken<Map<String, Object>>() {}.getType();

    private Api api;

    /** The one request the SDK server knows. */
    interface Api {
        @FormUrlEncoded
        @POST
        Call<ResponseBody> post(@Url String path, @FieldMap Map<String, String> fields,
                                @HeaderMap Map<String, String> headers);
    }

    protected abstract String getBASE_URL();

    /**
     * Posts the fields (null values left out); dataType null hands the whole answer, a
     * Map<String,Object> with its "code", to onNext.
     */
    protected <T> void post(String path, Map<String, ?> fields, final Type dataType,
                            final ObserverOnNextAndErrorListener<T> listener) {
        post(path, fields, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                T data;
                try {
                    JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    int code = answer.get("code").getAsInt();
                    if (code != 0) {
                        String msg = answer.has("msg") ? answer.get("msg").getAsString() : "error " + code;
                        listener.onError(new BelrevexException(code, new RuntimeException(msg)));
                        return;
                    }
                    data = dataType == null ? GSON.fromJson(answer, ANSWER) : GSON.fromJson(answer.get("data"), dataType);
                } catch (Exception e) {
                    listener.onError(new BelrevexException(BelrevexException.NETWORK_EXCEPTION, e));
                    return;
                }
                listener.onNext(data);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onError(new BelrevexException(BelrevexException.NETWORK_EXCEPTION, t));
            }
        });
    }

    /** Posts the fields and hands the raw answer to a Retrofit callback, on the main thread. */
    protected void post(String path, Map<String, ?> fields, Callback<ResponseBody> callback) {
        api().post(path, strings(fields), strings(AccessHttpService.getHeaders())).enqueue(callback);
    }

    private synchronized Api api() {
        if (api == null) {
            final Handler main = new Handler(Looper.getMainLooper());
            api = new Retrofit.Builder()
                    .baseUrl(getBASE_URL())
                    .callbackExecutor(main::post)
                    .build()
                    .create(Api.class);
        }
        return api;
    }

    private static Map<String, String> strings(Map<String, ?> map) {
        Map<String, String> strings = new HashMap<>();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                strings.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return strings;
    }
}
