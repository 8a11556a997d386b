package com.main.acube.olive.service;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {

    /**
     * The server's address, from the system property "olive.server". It is read each time a client
     * or an image URL is made.
     */
    public static String getServerUrl() {
        return System.getProperty("olive.server", "http://203.0.113.10:3030/");
    }

    /**
     * Sends the admin's access token, once GlobalApplication holds one, as the Authorization header.
     */
    public static Retrofit getClient(Context context) {
        final String accessToken = ((GlobalApplication) context.getApplicationContext()).getAccessToken();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                if (accessToken != null)
                    request = request.newBuilder().header("Authorization", accessToken).build();
                return chain.proceed(request);
            }
        }).build();

        return new Retrofit.Builder()
                .baseUrl(getServerUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }
}
