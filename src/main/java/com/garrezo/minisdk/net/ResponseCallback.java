package com.garrezo.minisdk.net;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A 2xx answer goes to onSuccess; any other answer, or no answer, to onError.
 */
public abstract class ResponseCallback<T> implements Callback<T> {

    public abstract void onSuccess(T response);

    public abstract void onError(String message);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            // body is null for Call<Void> and for 204 or 205 answers.
            onSuccess(response.body());
        } else {
            onError("HTTP " + response.code());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // String.valueOf turns a null message into "null" rather than throwing.
        onError(String.valueOf(t.getMessage()));
    }

}
