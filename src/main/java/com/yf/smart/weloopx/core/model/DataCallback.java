package com.yf.smart.weloopx.core.model;

/**
 * Result of a data request; errors are given to onError, which passes them to onFailure.
 */
public interface DataCallback<T> {

    void onSuccess(T data);

    default void onError(int code, String message) {
        onFailure(code, message);
    }

    default void onFailure(int code, String message) {
    }
}
