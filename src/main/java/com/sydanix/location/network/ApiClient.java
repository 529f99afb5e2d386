/*
 * Builds one shared Retrofit implementation of ApiImpl in the static initializer and returns it
 * from getApi. Every request passes through an interceptor that adds bearer headers from the
 * tokens held in GlobalSetting. The interceptor also writes any token headers from the response
 * back into GlobalSetting, so all calls share that token state. Replies are parsed by a Gson
 * instance through LenientGsonConverterFactory.
 */
package com.sydanix.location.network;

import com.sydanix.location.application.MyApplication;
import com.sydanix.location.factory.LenientGsonConverterFactory;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.utils.MyDns;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class ApiClient {

    /**
     * Built once when the class is first initialized, so the base URL from MyApplication.getApiUrl
     * and the client settings stay fixed after that.
     */
    private static final ApiImpl api;

    static {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        OkHttpClient client = httpClient
                .addInterceptor(chain -> {
                    Request original = chain.request();
                    Request.Builder requestBuilder = original.newBuilder();
                    // Headers are added only for tokens that are non-null.
                    if (GlobalSetting.getInstance().getAccessToken() != null) {
                        requestBuilder.addHeader("Authorization", "Bearer " + GlobalSetting.getInstance().getAccessToken());
                    }
                    if (GlobalSetting.getInstance().getxAccessToken() != null) {
                        requestBuilder.addHeader("X-Authorization", "Bearer " + GlobalSetting.getInstance().getxAccessToken());
                    }
                    Response response = chain.proceed(requestBuilder.build());
                    // A token is replaced only when the response carries its header; for example,
                    // a reply with access-token X makes later requests send Authorization: Bearer
                    // X.
                    if (response.header("access-token") != null) {
                        GlobalSetting.getInstance().setAccessToken(response.header("access-token"));
                    }
                    if (response.header("x-access-token") != null) {
                        GlobalSetting.getInstance().setxAccessToken(response.header("x-access-token"));
                    }
                    return response;
                })
                .retryOnConnectionFailure(true)
                .dns(new MyDns(60))
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Passing modifiers replaces Gson's default of skipping transient and static fields, so
        // final fields are also skipped, both when reading and when writing JSON.
        gsonBuilder.excludeFieldsWithModifiers(
                Modifier.FINAL,
                Modifier.TRANSIENT,
                Modifier.STATIC);
        Gson gson = gsonBuilder.create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(MyApplication.getApiUrl())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(LenientGsonConverterFactory.create(gson))
                .client(client)
                .build();
        api = retrofit.create(ApiImpl.class);
    }

    public static ApiImpl getApi() {
        return api;
    }
}
