/*
 * Small helpers around the package manager, logging and Google's advertising id. The meta-data and
 * version lookups turn a missing value or a failed lookup into an empty string, so callers can
 * pass results on without null checks. setGoogleAdId is the only asynchronous one, and it answers
 * through IGetAdIdListener.
 */
package com.qk.ad.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.qk.ad.sdk.QkAdSdk;
import com.qk.ad.sdk.listener.IGetAdIdListener;

public class SdkUtils {

    /** The application's meta-data value of that name, empty when absent. */
    public static String getMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares none; a non-string value, such as an
            // integer, comes back as its toString text.
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            printThrowableInfo(e);
            return "";
        }
    }

    public static void printThrowableInfo(Throwable throwable) {
        Log.e(QkAdSdk.TAG, "error", throwable);
    }

    /**
     * Looks the Google advertising id up off the main thread (the lookup refuses the main thread)
     * and hands it to the listener on the main thread, empty when Google Play services can't give it.
     */
    public static void setGoogleAdId(final Activity activity, final IGetAdIdListener listener) {
        final Context context = activity.getApplicationContext();
        // A new thread for each call, because the lookup blocks; nothing waits for it to finish.
        new Thread(() -> {
            String adId = "";
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (info != null && info.getId() != null) {
                    adId = info.getId();
                }
            } catch (Throwable e) {
                Log.d(QkAdSdk.TAG, "no advertising id: " + e);
            }
            // A final copy is needed because the lambda posted below can't capture the reassigned
            // adId.
            final String result = adId;
            new Handler(Looper.getMainLooper()).post(() -> listener.onReturn(result));
        }).start();
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // versionCode is the int form, so 12 becomes "12".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            printThrowableInfo(e);
            return null;
        }
    }
}
