/*
 * Callbacks from AccountInfoPresenter to its screen. Because each is empty by default, the
 * presenter can call any of them without checks. Its release method relies on this: it substitutes
 * an anonymous instance overriding nothing, which turns every later callback into a no-op.
 */
package com.yf.smart.weloopx.module.login.presenter;

import android.graphics.Bitmap;

import com.yf.smart.weloopx.module.personal.entity.AccountInfoField;

import java.io.File;

/**
 * What AccountInfoPresenter tells its screen. The first-profile wizard and the profile editor
 * each implement their own set, so every method is a default no-op.
 */
public interface AccountInfoView {

    default void showHeadBitmap(Bitmap bitmap) {
    }

    default void openCropper(String path) {
    }

    default void showHeadImage(String url, File file) {
    }

    default void onUserInfoChanged(String name, int sex) {
    }

    default void onRegisterSuccess() {
    }

    default void onSaveError(String message) {
    }

    default void showMessage(String message) {
    }

    default void onFileReady(File file) {
    }

    default void onItemSelected(int position, AccountInfoField field) {
    }

    default void showHeadPic(Bitmap bitmap) {
    }

    default void openCrop(String path) {
    }

    default void onFieldChanged(int value, AccountInfoField field) {
    }

    default void onLoadingFinished() {
    }

    default void onExitRequested() {
    }

    default void onError(String message) {
    }

    default void onToast(String message) {
    }

    default void setPhotoFile(File file) {
    }

    /**
     * saveAccountInfo is the only caller here and always passes 0, after onLoadingFinished and
     * onExitRequested.
     */
    default void onSaveSuccess(int result) {
    }
}
