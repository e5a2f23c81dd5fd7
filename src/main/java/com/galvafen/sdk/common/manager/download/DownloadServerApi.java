/*
 * Retrofit API that fetches one range of a file. The full URL overrides the base URL, the caller's
 * headers carry the range, and @Streaming lets the body be read as it arrives instead of being
 * buffered in memory.
 */
package com.galvafen.sdk.common.manager.download;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadServerApi {

    // 按 Range 下载一个分片
    @Streaming
    @GET
    Call<ResponseBody> downFileBurst(@Url String url, @HeaderMap Map<String, String> headers);
}
