/*
 * Receives the advertising id lookup's result, empty when none was found.
 */
package com.qk.ad.sdk.listener;

public interface IGetAdIdListener {
    void onReturn(String adId);
}
