/*
 * Retrofit interface with a single GET whose path comes from each call's url.
 */
package com.quaredex.sup.myads;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface AdService {

    // url is resolved against the client's base address; an empty one asks the base address itself
    @GET
    Call<AdResponse> getAds(@Url String url);
}
