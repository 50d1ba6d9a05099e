package com.norrevex.genesisapp.services.handlers;

import java.util.List;

import okhttp3.Call;

/**
 * Outcome of a service call that answers with a list. Callbacks run on OkHttp's thread.
 */
public interface ResponseListHandler<T> {

    void onSuccess(List<T> objects);

    void onRequestFailure(Call call, Exception e);

    void onResponseFailure(String message, Exception e);
}
