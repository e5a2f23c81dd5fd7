package com.galvafen.sdk.manager;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.CoreInnerSDK;
import com.galvafen.sdk.common.GalvaFenCode;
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
        // Any transport error is reported with CODE_SERVER_FAIL and the exception message, which may
        // be null.
        CoreInnerSDK.getInstance().onResult(
                GalvaFenCode.CODE_SERVER_FAIL,
                t.getMessage());
    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        // The body can be null on a non-success HTTP response, and onServerListReceived then
        // catches the error and reports CODE_SERVER_FAIL.
        JSONObject servers = response.body();
        owner.onServerListReceived(servers);
    }
}
