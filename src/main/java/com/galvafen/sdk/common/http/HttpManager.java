/*
 * Builds one shared OkHttpClient with 15-second timeouts and a server-redirect interceptor, and
 * one Retrofit on top of it whose base URL is the gateway. create returns API proxies from that
 * Retrofit. getClient lets other code, such as the download manager, reuse the same client and
 * interceptor.
 */
package com.galvafen.sdk.common.http;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.utils.DeviceUtils2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The one HTTP client and Retrofit of the SDK.
 */
public class HttpManager {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(new ServerInterceptor())
            .build();

    /**
     * Retrofit tries converters in the order added. Scalars therefore handles String and primitive
     * bodies, and fastjson handles everything else.
     */
    private static final Retrofit RETROFIT = new Retrofit.Builder()
            .baseUrl(Constant.DomainGateway)
            .client(CLIENT)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(Retrofit2ConverterFactory.create())
            .build();

    public static <T> T create(Class<T> api) {
        return RETROFIT.create(api);
    }

    public static OkHttpClient getClient() {
        return CLIENT;
    }

    /**
     * When the setting galvafen_server is set, every request goes to its scheme, host and port,
     * path and query kept.
     */
    private static class ServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The setting is read on every request, so a change takes effect on the next call
            // without rebuilding the client.
            String server = DeviceUtils2.getT("galvafen_server", "");
            // HttpUrl.parse returns null for text it cannot parse, so an empty or invalid setting
            // leaves the request as it was.
            HttpUrl target = server.isEmpty() ? null : HttpUrl.parse(server);
            if (target != null) {
                // For example, a request for /pay?id=1 keeps /pay?id=1, and only its scheme, host
                // and port come from the setting. When the setting names no port, the scheme's
                // default port is used.
                HttpUrl url = request.url().newBuilder()
                        .scheme(target.scheme())
                        .host(target.host())
                        .port(target.port())
                        .build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }
}
