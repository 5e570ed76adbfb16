/*
 * Builds a Retrofit instance for the given base URL, with 100-second read and write timeouts and a
 * converter that reads bodies as strings.
 */
package com.mellalix.payment.kit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class PWERetrofitclient {
        /**
         * Replaced on every getClient call, so each call builds a new client and the field keeps
         * only the last one.
         */
        private static Retrofit pwe_retrofit;

        public static Retrofit getClient(String baseUrl) {
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .readTimeout(100, TimeUnit.SECONDS)
                        .writeTimeout(100, TimeUnit.SECONDS)
                        .build();


                pwe_retrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl).addConverterFactory(new ToStringConverterFactory())
                        .client(okHttpClient).build();


                return pwe_retrofit;
        }
}
