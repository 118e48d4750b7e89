/*
 * The callbacks a login presenter sends to its screen. Every method has an empty default body, so
 * an implementer overrides only the calls it reacts to, and any call it does not override is
 * dropped silently.
 */
package com.yf.smart.weloopx.module.login.presenter;

/**
 * What a login presenter reports to its screen; each screen overrides the calls it handles.
 */
public interface LoginView {

    default void onLoginSuccess() {
    }

    default void onLoginSuccess(String userId, String avatarUrl) {
    }

    default void startMainPage(String userId, String avatarUrl) {
    }

    default void onRegisterRequired() {
    }

    default void onLoginFailed() {
    }

    default void onLoginFailed(String message) {
    }

    default void onBindComplete() {
    }

    default void onLoginCanceled() {
    }

    default void onTokenExpired() {
    }

    default void showLoading() {
    }

    default void showLoading(String text) {
    }

    default void hideLoading() {
    }

    default void showToast(String message) {
    }

    default void showError(String message) {
    }

    default void showTip(String message) {
    }
}
