package com.welnotro.app.network;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welnotro.app.utils.OtherUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP layer. Callbacks run on the main thread. The forum session travels as cookies:
 * those the servers set, and the saltkey and auth stored at login (under the stored cookie prefix).
 * The system property {@value #SERVER_PROPERTY}, when set to a base address such as
 * http://127.0.0.1:8080, sends every request there with its path and query kept (Glide's too, through {@link #getClient()}).
 */
public class OkManager {
    public static final String SERVER_PROPERTY = "welnotro.server";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static OkManager instance;

    private final Map<String, Map<String, Cookie>> cookieStore = new HashMap<>();
    private final SessionCookieJar cookieJar = new SessionCookieJar();
    private final OkHttpClient client;
    private final OkHttpClient noRedirectClient;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public interface Fun1 {
        void onComplete(ResponseData responseData);
    }

    public static class ResponseData {
        private final String response;
        private final boolean ok;
        private final String errorMsg;
        private final List<Cookie> cookie;

        ResponseData(String response, boolean ok, String errorMsg, List<Cookie> cookie) {
            this.response = response;
            this.ok = ok;
            this.errorMsg = errorMsg;
            this.cookie = cookie;
        }

        public String getResponse() {
            return response;
        }

        public boolean isOk() {
            return ok;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public List<Cookie> getCookie() {
            return cookie;
        }
    }

    public static synchronized OkManager getInstance() {
        if (instance == null) {
            instance = new OkManager();
        }
        return instance;
    }

    private OkManager() {
        client = new OkHttpClient.Builder().cookieJar(cookieJar).addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request().newBuilder().url(target(chain.request().url().toString())).build());
            }
        }).build();
        noRedirectClient = client.newBuilder().followRedirects(false).build();
    }

    private class SessionCookieJar implements CookieJar {
        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            Map<String, Cookie> hostCookies = cookieStore.get(url.host());
            if (hostCookies == null) {
                hostCookies = new LinkedHashMap<>();
                cookieStore.put(url.host(), hostCookies);
            }
            for (Cookie cookie : cookies) {
                hostCookies.put(cookie.name(), cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            Map<String, Cookie> cookies = new LinkedHashMap<>();
            Map<String, Cookie> hostCookies = cookieStore.get(url.host());
            if (hostCookies != null) {
                cookies.putAll(hostCookies);
            }
            String pre = OtherUtils.INSTANCE.getCooKiePre();
            addCookie(cookies, url, pre + "saltkey", OtherUtils.INSTANCE.getSaltKey());
            addCookie(cookies, url, pre + "auth", OtherUtils.INSTANCE.getAuth());
            return new ArrayList<>(cookies.values());
        }

        private void addCookie(Map<String, Cookie> cookies, HttpUrl url, String name, String value) {
            if (!TextUtils.isEmpty(value)) {
                cookies.put(name, new Cookie.Builder().domain(url.host()).name(name).value(value).build());
            }
        }
    }

    /** The client, its requests sent where the server setting says; Glide loads pictures through it (OkGlideModule). */
    public OkHttpClient getClient() {
        return client;
    }

    /** Forgets the cookies the servers set (logging out): requests then carry no session until the next login. */
    public void clearCookies() {
        synchronized (cookieJar) {
            cookieStore.clear();
        }
    }

    /** The url with scheme, host and port taken from the server setting, when it is set. */
    static String target(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl parsed = HttpUrl.parse(url);
        if (TextUtils.isEmpty(server) || parsed == null) {
            return url;
        }
        HttpUrl base = HttpUrl.get(server);
        return parsed.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }

    private void execute(OkHttpClient httpClient, Request.Builder builder, final String url, final Fun1 fun1) {
        final Request request = builder.url(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(fun1, new ResponseData(null, false, e.getMessage(), new ArrayList<Cookie>()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                List<Cookie> cookies = Cookie.parseAll(response.request().url(), response.headers());
                String location = response.header("Location");
                if (response.isRedirect() && location != null) {
                    // the redirect target, resolved against the url the caller gave
                    HttpUrl resolved = HttpUrl.get(url).resolve(location);
                    body = resolved == null ? location : resolved.toString();
                }
                boolean ok = response.isSuccessful() || response.isRedirect();
                deliver(fun1, new ResponseData(body, ok, ok ? "" : body, cookies));
            }
        });
    }

    private void deliver(final Fun1 fun1, final ResponseData data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                fun1.onComplete(data);
            }
        });
    }

    private RequestBody json(Map<String, ?> params) {
        return RequestBody.create(gson.toJson(params), JSON);
    }

    private FormBody form(Map<String, ?> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
        }
        return builder.build();
    }

    private RequestBody multipart(Map<String, ?> params, File file) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
        }
        builder.addFormDataPart("Filedata", file.getName(), RequestBody.create(file, MediaType.get("application/octet-stream")));
        return builder.build();
    }

    public void httpGet(String url, Fun1 fun1) {
        execute(client, new Request.Builder(), url, fun1);
    }

    /** The WeChat login call: a plain GET. */
    public void httpGetX(String url, Fun1 fun1) {
        httpGet(url, fun1);
    }

    /** A JSON post (the account and config services). */
    public void httpPost(String url, Map<String, ?> params, Fun1 fun1) {
        execute(client, new Request.Builder().post(json(params)), url, fun1);
    }

    /** A JSON post that carries the given cookie header. */
    public void httpPost3(String url, Map<String, ?> params, Fun1 fun1, String cookie) {
        execute(client, new Request.Builder().post(json(params)).header("Cookie", cookie), url, fun1);
    }

    /** A form post (the forum). */
    public void httpPost4(String url, Map<String, ?> params, Fun1 fun1) {
        execute(client, new Request.Builder().post(form(params)), url, fun1);
    }

    /** A form post that does not follow a redirect: the response is then the redirect's target. */
    public void httpPostSearch(String url, Map<String, ?> params, Fun1 fun1) {
        execute(noRedirectClient, new Request.Builder().post(form(params)), url, fun1);
    }

    public void httpDelete(String url, Map<String, ?> params, Fun1 fun1) {
        execute(client, new Request.Builder().delete(json(params)), url, fun1);
    }

    /** An attachment upload: the fields and the file as Filedata. */
    public void httpPostFile2(String url, Map<String, ?> params, File file, Fun1 fun1) {
        execute(client, new Request.Builder().post(multipart(params, file)), url, fun1);
    }

    public void httpPostFile3(String url, Map<String, ?> params, String path, Fun1 fun1) {
        httpPostFile2(url, params, new File(path), fun1);
    }

    /** The avatar in its three sizes as the hex of its PNG bytes (avatar1..3); empty without a bitmap. */
    public void httpPostFile4(String url, Bitmap bitmap, Fun1 fun1) {
        String hex = "";
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            StringBuilder builder = new StringBuilder();
            for (byte b : out.toByteArray()) {
                builder.append(String.format("%02X", b));
            }
            hex = builder.toString();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("avatar1", hex);
        params.put("avatar2", hex);
        params.put("avatar3", hex);
        httpPost4(url, params, fun1);
    }
}
