package com.garrezo.minisdk;

/**
 * Answers a request of the game: onSucceed with the result, or onFailed.
 */
public interface ResultCallback<T> {

    void onSucceed(T result);

    /**
     * Callers queue the answer in a one-slot queue; answering twice would throw.
     */
    void onFailed();

}
