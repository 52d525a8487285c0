package com.megvii.livenesslib;

import com.facepp.demo.DetectResponse;
import com.facepp.demo.FaceResponse;
import com.facepp.demo.util.Util;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class HttpClient {
    private static FaceppService sFaceAPI;
    private static String sBaseUrl;

    public interface FaceppService {
        @FormUrlEncoded
        @POST("facepp/v3/detect")
        Call<DetectResponse> detect(@Field("api_key") String apiKey, @Field("api_secret") String apiSecret,
                                    @Field("image_base64") String image);

        @FormUrlEncoded
        @POST("facepp/v3/compare")
        Call<FaceResponse> compareImagePerson(@Field("api_key") String apiKey, @Field("api_secret") String apiSecret,
                                              @Field("image_base64_1") String image1, @Field("image_base64_2") String image2);
    }

    public static synchronized FaceppService getFaceAPI() {
        if (sFaceAPI == null || !Util.BASE_URL.equals(sBaseUrl)) {
            sBaseUrl = Util.BASE_URL;
            sFaceAPI = new Retrofit.Builder()
                    .baseUrl(sBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(FaceppService.class);
        }
        return sFaceAPI;
    }
}
