/*
 * Stand-in for the com.zhy okhttputils library (not served by any registry): only the members this
 * app calls, handing on to okhttp3. One shared OkHttpClient with OkHttp's defaults, so the JVM's
 * standard proxy settings (http.proxyHost / http.proxyPort) keep being honoured. Requests run
 * asynchronously; the callback is told on the Android main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The builders here take only url, addParams, content and mediaType, unlike okhttputils, whose
 * builders also take headers, a tag and an id; every callback here gets id 0. There is also no
 * getInstance or initClient, so requests cannot be given their own OkHttpClient. One default
 * client, made on the first request, serves them all.
 */
public final class OkHttpUtils {

    private static final MediaType DEFAULT_TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static OkHttpClient client;
    private static Handler mainHandler;

    private OkHttpUtils() {
    }

    /** GET; parameters are appended to the URL's query string. */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    /** POST with the parameters as a form body. */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /** POST with a text body of the given media type. */
    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** The address and parameters of a GET or a form POST. */
    abstract static class ParamsBuilder<B extends ParamsBuilder<B>> {
        private String url;
        final Map<String, String> params = new LinkedHashMap<>();

        @SuppressWarnings("unchecked")
        public B url(String url) {
            this.url = url;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B addParams(String key, String value) {
            params.put(key, value);
            return (B) this;
        }

        public RequestCall build() {
            return new RequestCall(request(HttpUrl.get(url)));
        }

        abstract Request request(HttpUrl parsed);
    }

    public static final class GetBuilder extends ParamsBuilder<GetBuilder> {

        GetBuilder() {
        }

        @Override
        Request request(HttpUrl parsed) {
            HttpUrl.Builder b = parsed.newBuilder();
            if (parsed.encodedQuery() != null && parsed.encodedQuery().isEmpty()) {
                b.query(null); // "x.aspx?" + params gives "x.aspx?a=1", not "x.aspx?&a=1"
            }
            for (Map.Entry<String, String> p : params.entrySet()) {
                b.addQueryParameter(p.getKey(), orEmpty(p.getValue()));
            }
            return new Request.Builder().url(b.build()).get().build();
        }
    }

    public static final class PostFormBuilder extends ParamsBuilder<PostFormBuilder> {

        PostFormBuilder() {
        }

        @Override
        Request request(HttpUrl parsed) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                form.add(p.getKey(), orEmpty(p.getValue()));
            }
            return new Request.Builder().url(parsed).post(form.build()).build();
        }
    }

    public static final class PostStringBuilder {
        private String url;
        private String content;
        private MediaType mediaType;

        PostStringBuilder() {
        }

        public PostStringBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostStringBuilder content(String content) {
            this.content = content;
            return this;
        }

        public PostStringBuilder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public RequestCall build() {
            RequestBody body = RequestBody.create(
                    mediaType != null ? mediaType : DEFAULT_TEXT, orEmpty(content));
            return new RequestCall(new Request.Builder().url(url).post(body).build());
        }
    }

    /** A built request, ready to be sent. */
    public static final class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /** Sends the request in the background; the callback is told on the main thread. */
        public void execute(final StringCallback callback) {
            client().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliverError(callback, call, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            deliverError(callback, call, new IOException(
                                    "HTTP " + response.code() + " " + response.message()
                                            + " for " + call.request().url()));
                            return;
                        }
                        ResponseBody body = response.body();
                        final String text = body == null ? "" : body.string();
                        mainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onResponse(text, 0);
                                }
                            }
                        });
                    } catch (IOException e) {
                        deliverError(callback, call, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private static void deliverError(final StringCallback callback, final Call call,
                final Exception e) {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(call, e, 0);
                    }
                }
            });
        }
    }
}
