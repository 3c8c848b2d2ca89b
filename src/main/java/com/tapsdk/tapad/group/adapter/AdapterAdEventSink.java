/*
 * Declares every provider event an adapter session can report: show, clicks, close, render
 * outcome, view acquisition, video playback, reward verification and app download progress. A
 * session receives its sink through AdapterAdSession.setEventSink; in this code AdapterAdCandidate
 * and NativeProviderEventRelay implement it, overriding only the events they use.
 */
package com.tapsdk.tapad.group.adapter;

import android.view.View;

/**
 * Receives an adapter session's provider events. Every method does nothing unless overridden.
 */
public interface AdapterAdEventSink {
    /**
     * A shared instance that keeps every empty default, for places that need a sink but should
     * react to nothing.
     */
    AdapterAdEventSink NONE = new AdapterAdEventSink() {
    };

    default void onShow(View view) {
    }

    default void onClick(View view) {
    }

    default void onCreativeClick(View view) {
    }

    default void onClose() {
    }

    default void onRenderSuccess(View view, int width, int height) {
    }

    default void onRenderFailure(View view, int code, String message) {
    }

    default void onViewAcquired(View view) {
    }

    default void onVideoPrepared() {
    }

    default void onVideoStart() {
    }

    default void onVideoPause() {
    }

    default void onVideoComplete(long duration) {
    }

    default void onVideoFailure(int code, String message) {
    }

    /**
     * Same parameters, in the same order, as the app-facing
     * RewardAdInteractionListener.onRewardVerify.
     */
    default void onRewardVerify(boolean success, int amount, String name, int code, String message) {
    }

    default void onDownloadStart(long totalBytes, String packageName, String appName) {
    }

    default void onDownloadProgress(long totalBytes, long contentBytes, long currentBytes,
                                    String packageName, String appName) {
    }

    default void onDownloadPause(long totalBytes, long contentBytes, long currentBytes,
                                 String packageName, String appName) {
    }

    default void onDownloadFailure(long totalBytes, long contentBytes, long currentBytes,
                                   String packageName, String appName, int code, String message) {
    }

    default void onDownloadComplete(long totalBytes, long contentBytes, String packageName,
                                    String appName) {
    }

    default void onInstalled(long totalBytes, String packageName, String appName) {
    }
}
