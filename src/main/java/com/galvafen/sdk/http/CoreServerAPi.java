/*
 * Retrofit declaration of three server calls. Paths come from Constant, and the configured
 * converter turns responses into a fastjson object or a VariableSetting.
 */
package com.galvafen.sdk.http;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.entity.VariableSetting;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * SDK 服务端接口
 */
public interface CoreServerAPi {

    @GET(Constant.SDK.URL.SEVERS_ENTRY)
    Call<JSONObject> getServiceList(@Query("app_id") String appId, @Query("package_id") String packageId);

    @GET(Constant.SDK.URL.CONFIG_INIT)
    Call<VariableSetting> getConfig(@Query("app_id") String appId, @Query("package_id") String packageId);

    /**
     * Sent as a form-encoded POST body, unlike the two GET calls that put the ids in the query
     * string.
     */
    @FormUrlEncoded
    @POST(Constant.SDK.URL.ACCOUNT_GUEST_LOGIN)
    Call<JSONObject> guestLogin(@Field("app_id") String appId, @Field("device_id") String deviceId,
                                @Field("package_id") String packageId);
}
