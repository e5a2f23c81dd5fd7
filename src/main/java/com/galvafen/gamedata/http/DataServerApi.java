/*
 * Retrofit interface for the data server: two POSTs go to a full URL given by the caller, and two
 * GETs go to fixed paths whose JSON bodies SyncTimeWork and NetIpWork read.
 */
package com.galvafen.gamedata.http;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.common.Constant;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 数据上报服务接口
 */
public interface DataServerApi {

    @POST
    Call<String> socketLog(@Url String url, @HeaderMap Map<String, Object> headers, @Body Map params);

    /**
     * Used by ReportTask.sendReport, which counts any non-empty string body as success.
     */
    @POST
    Call<String> report(@Url String url, @Body Map params);

    /**
     * {"timestamp": 秒}
     */
    @GET(Constant.DATA.URL.GET_SEVER_TIME)
    Call<JSONObject> getServerTime();

    /**
     * {"ip": "..."}
     */
    @GET(Constant.DATA.URL.GET_IP)
    Call<JSONObject> getClientIp();
}
