package com.galvafen.sdk.manager;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.CoreInnerSDK;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ServerListCallback implements Callback<JSONObject> {

    final ServerListManager owner;

    ServerListCallback(ServerListManager owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Call<JSONObject> call, Throwable t) {
        // Any transport error is reported with code 1000025 and the exception message, which may
        // be null.
        CoreInnerSDK.getInstance().onResult(
                1000025,
                t.getMessage());
    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        // The body can be null on a non-success HTTP response, and onServerListReceived then
        // catches the error and reports 1000025.
        JSONObject servers = response.body();
        owner.onServerListReceived(servers);
    }
}
