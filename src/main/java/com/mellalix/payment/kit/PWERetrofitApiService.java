/*
 * Declares a form-encoded POST to retryCancelled that reports a user cancellation for an
 * access_key and returns the raw body as a String.
 */
package com.mellalix.payment.kit;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PWERetrofitApiService {

    @FormUrlEncoded
    @POST("retryCancelled")
    Call<String> userCancelRequest(
            @Field("access_key") String accessKey,
            @Field("status") int status,
            @Field("cancellation_reason") String cancellationReason
    );
}
