package com.sk.businesscardmaker.data.local;

/** Result of a database task, delivered on the main thread. */
public interface LoadCallback<T> {
    void onSuccess(T result);

    void onError(String message);
}
