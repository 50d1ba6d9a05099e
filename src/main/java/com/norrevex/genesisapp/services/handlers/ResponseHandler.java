package com.norrevex.genesisapp.services.handlers;

import okhttp3.Call;

/**
 * Outcome of a service call: the answer, a refusal with the service's message, or no answer.
 */
public interface ResponseHandler<T> {

    void onSuccess(T response);

    void onResponseFailure(String message, Exception e);

    /** The call is null for a Volley request. */
    void onRequestFailure(Call call, Exception e);
}
