package com.LorlaRel.ReverseCameraReverseVideo.api;

import com.LorlaRel.ReverseCameraReverseVideo.Model.AdCheck;
import com.LorlaRel.ReverseCameraReverseVideo.Model.AdItem;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The ads server's two answers, relative to ApiClientFactory.baseUrl.
 */
public interface AdsApi {

    @GET("adcheck")
    Call<AdCheck> getAdCheck();

    @GET("homeads")
    Call<List<AdItem>> getHomeAds();
}
